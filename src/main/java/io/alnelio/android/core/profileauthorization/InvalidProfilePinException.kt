package io.alnelio.android.core.profileauthorization

/**
 * Thrown if the PIN is not a valid correct PIN.
 */
class InvalidProfilePinException: IllegalArgumentException {

    override val message: String

    constructor(message: String) : super(message) {
        this.message = message
    }
}
