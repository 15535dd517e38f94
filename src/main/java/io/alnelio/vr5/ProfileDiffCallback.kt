package io.alnelio.vr5

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same profile when their ids match, and unchanged when all their fields match.
 */
object ProfileDiffCallback : DiffUtil.ItemCallback<Profile>() {

    override fun areItemsTheSame(oldItem: Profile, newItem: Profile): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Profile, newItem: Profile): Boolean = oldItem == newItem
}
