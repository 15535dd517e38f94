/*
 * Builds the login request map from the login request id and a list of per-dataset maps, each
 * pairing a public id with its data.
 */
package io.alnelio.android.core.model

data class SwiftOnlineLoginParams(
    val loginRequestId: String,
    val datasets: List<LoginDataset>,
) : ApiParamsModel {

    override fun toParamsMap(): Map<String, Any> {
        val paramsMap = mutableMapOf<String, Any>()
        paramsMap[PARAM_KEY_LOGIN_REQUEST_ID] = loginRequestId
        // Each dataset becomes its own map; an empty list gives an empty list under the key, not a
        // missing key.
        paramsMap[PARAM_KEY_DATASETS] = datasets.map { it.toParamsMap() }
        return paramsMap
    }

    data class LoginDataset(
        val publicId: String,
        val data: String,
    ) : ApiParamsModel {

        override fun toParamsMap(): Map<String, Any> {
            val paramsMap = mutableMapOf<String, Any>()
            paramsMap[PARAM_KEY_PUBLIC_ID] = publicId
            paramsMap[PARAM_KEY_DATA] = data
            return paramsMap
        }

        companion object {
            const val PARAM_KEY_PUBLIC_ID = "public_id"
            const val PARAM_KEY_DATA = "data"
        }
    }

    companion object {
        /**
         * The property is named loginRequestId, but the key put in the map is qr_id.
         */
        const val PARAM_KEY_LOGIN_REQUEST_ID = "qr_id"
        const val PARAM_KEY_DATASETS = "datasets"
    }
}
