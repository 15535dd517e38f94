/*
 * Shows Profile items as cards, each with the name's first character as an icon next to the full
 * name. ListAdapter, given ProfileDiffCallback, holds the submitted list that getItem reads. Each
 * holder keeps its last bound profile, so a tap on the card reports that profile's id through the
 * adapter's onClick.
 */
package io.alnelio.vr5

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class ProfilesAdapter(private val onClick: (Long) -> Unit) :
    ListAdapter<Profile, ProfilesAdapter.ProfileViewHolder>(ProfileDiffCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_profile_card, parent, false)
        return ProfileViewHolder(view, onClick)
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val profile = getItem(position)
        holder.bind(profile)
    }

    class ProfileViewHolder(itemView: View, val onClick: (Long) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        private val iconTextView: TextView =
            itemView.findViewById(R.id.item_profile_card_text_view_icon)
        private val nameTextView: TextView =
            itemView.findViewById(R.id.item_profile_card_text_view_name)

        /**
         * Set by bind. The click listener is created once, so a recycled holder reports whichever
         * profile it was bound to last; before the first bind it is null and taps are ignored.
         */
        private var currentProfile: Profile? = null

        init {
            itemView.setOnClickListener { currentProfile?.let { onClick(it.id) } }
        }

        fun bind(profile: Profile) {
            currentProfile = profile
            // Takes character 0, so bind needs a non-empty name.
            iconTextView.text = profile.name[0].toString()
            nameTextView.text = profile.name
        }
    }
}
