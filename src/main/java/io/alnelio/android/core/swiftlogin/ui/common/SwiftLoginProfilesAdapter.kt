/*
 * Shows SwiftLoginProfile items as rows with the profile name and passes a tapped profile to the
 * onClick callback given at construction. Updates go through ListAdapter with
 * SwiftLoginProfileDiffCallback. Each view holder keeps the profile it last bound, so a recycled
 * row reports the item it currently shows.
 */
package io.alnelio.android.core.swiftlogin.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.alnelio.android.core.R

class SwiftLoginProfilesAdapter(
    private val onClick: (SwiftLoginProfile) -> Unit,
) : ListAdapter<SwiftLoginProfile, SwiftLoginProfilesAdapter.SwiftLoginProfileViewHolder>(SwiftLoginProfileDiffCallback) {

    class SwiftLoginProfileViewHolder(itemView: View,
                          val onClick: (SwiftLoginProfile) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val nameTextView: TextView = itemView.findViewById(R.id.item_select_swift_login_profile_text_view_name)
        /**
         * Null until the first bind; a tap before then is ignored.
         */
        private var currentProfile : SwiftLoginProfile? = null

        init {
            // Set once per holder rather than in bind; it reads currentProfile when tapped, so
            // rebinding needs no new listener.
            itemView.setOnClickListener {
                currentProfile?.let {
                    onClick(it)
                }
            }
        }

        fun bind(swiftLoginProfile: SwiftLoginProfile) {
            currentProfile = swiftLoginProfile
            nameTextView.text = swiftLoginProfile.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwiftLoginProfileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_swift_login_profile, parent, false)
        return SwiftLoginProfileViewHolder(view, onClick)
    }

    override fun onBindViewHolder(holder: SwiftLoginProfileViewHolder, position: Int) {
        val current = getItem(position)
        holder.bind(current)
    }
}
