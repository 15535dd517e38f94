/*
 * Combines a user ID, an organization ID and the three codes held in an OSMCode into one flat
 * request parameter map.
 */
package io.alnelio.android.core.model

internal data class VerifyProfileParams(
    val userId: String,
    val organizationId: String,
    val osmCode: OSMCode
) : ApiParamsModel {

    override fun toParamsMap(): Map<String, Any> {
        return mapOf(
            PARAM_KEY_ONSCREEN_CODE to this.osmCode.onscreenCode,
            PARAM_KEY_SMS_CODE to this.osmCode.smsCode,
            PARAM_KEY_EMAIL_CODE to this.osmCode.emailCode,
            PARAM_KEY_USER_ID to this.userId,
            PARAM_KEY_ORGANIZATION_ID to this.organizationId
        )
    }

    companion object {
        const val PARAM_KEY_ONSCREEN_CODE = "onscreen_code"
        const val PARAM_KEY_SMS_CODE = "sms_code"
        const val PARAM_KEY_EMAIL_CODE = "email_code"
        /**
         * The user ID is sent under the key emp_id, so the wire name differs from the property
         * name.
         */
        const val PARAM_KEY_USER_ID = "emp_id"
        const val PARAM_KEY_ORGANIZATION_ID = "organization_id"
    }
}
