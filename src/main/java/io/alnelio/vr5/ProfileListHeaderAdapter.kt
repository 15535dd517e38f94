/*
 * Supplies a RecyclerView with exactly one header row, inflated from item_header_profile_list. The
 * row shows only what its layout defines, so the adapter holds no data.
 */
package io.alnelio.vr5

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ProfileListHeaderAdapter :
    RecyclerView.Adapter<ProfileListHeaderAdapter.ProfileListHeaderViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileListHeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_header_profile_list,
                parent, false
            )
        return ProfileListHeaderViewHolder(view)
    }

    // The header is always a single static row.
    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Left empty because the header has no per-position data to bind.
     */
    override fun onBindViewHolder(holder: ProfileListHeaderViewHolder, position: Int) {
    }

    class ProfileListHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
