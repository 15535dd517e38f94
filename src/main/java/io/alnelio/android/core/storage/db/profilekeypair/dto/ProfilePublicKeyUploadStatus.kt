/*
 * Holds the upload flag, filled through the uploaded column alias.
 */
package io.alnelio.android.core.storage.db.profilekeypair.dto

data class ProfilePublicKeyUploadStatus(
    val uploaded: Boolean
)
