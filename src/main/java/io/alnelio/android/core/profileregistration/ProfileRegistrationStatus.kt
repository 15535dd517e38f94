package io.alnelio.android.core.profileregistration

/**
 * Flow order is ADDING, ADDED, VERIFIED, SAVED. CANCELLED ends it without saving.
 */
enum class ProfileRegistrationStatus {
    ADDING,
    ADDED,
    VERIFIED,
    SAVED,
    CANCELLED
}
