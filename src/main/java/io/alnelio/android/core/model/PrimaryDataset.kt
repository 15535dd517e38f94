/*
 * Puts a profile's four contact fields into a parameter map whose keys are readable labels with
 * spaces, not snake_case.
 */
package io.alnelio.android.core.model

/**
 * Model for the primary dataset of a profile.
 */
data class PrimaryDataset(
    val userFullName: String,
    val userCorporateEmail: String,
    val userPersonalEmail: String,
    val userPhone: String
) : ApiParamsModel {

    override fun toParamsMap(): Map<String, Any> {
        // mutableMapOf keeps insertion order, so the entries come out in the order they are put
        // below.
        val paramsMap = mutableMapOf<String, Any>()
        paramsMap[PARAM_KEY_USER_FULL_NAME] = userFullName
        paramsMap[PARAM_KEY_USER_CORPORATE_EMAIL] = userCorporateEmail
        paramsMap[PARAM_KEY_USER_PERSONAL_EMAIL] = userPersonalEmail
        paramsMap[PARAM_KEY_USER_PHONE] = userPhone
        return paramsMap
    }

    /**
     * These labels are the literal map keys, so changing one changes the key that anything reading
     * the map must use.
     */
    companion object {
        const val PARAM_KEY_USER_FULL_NAME = "Full Name"
        const val PARAM_KEY_USER_CORPORATE_EMAIL = "Corporate Email"
        const val PARAM_KEY_USER_PERSONAL_EMAIL = "Personal Email"
        const val PARAM_KEY_USER_PHONE = "Phone Number"
    }
}
