package io.alnelio.android.core.swiftlogin.ui.common

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same profile when their ids match, and unchanged when all their fields match.
 */
object SwiftLoginProfileDiffCallback : DiffUtil.ItemCallback<SwiftLoginProfile>() {

    override fun areItemsTheSame(oldItem: SwiftLoginProfile, newItem: SwiftLoginProfile): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: SwiftLoginProfile, newItem: SwiftLoginProfile): Boolean =
        oldItem == newItem
}
