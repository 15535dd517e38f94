/*
 * Builds the parameter map for adding a profile, with the primary dataset's own map nested under
 * its key.
 */
package io.alnelio.android.core.model

data class AddProfileParams(
    val organizationId: String,
    val primaryDataset: PrimaryDataset
) : ApiParamsModel {

    override fun toParamsMap(): Map<String, Any> {
        val paramsMap = mutableMapOf<String, Any>()
        paramsMap[PARAM_KEY_ORGANIZATION_ID] = organizationId
        // The dataset is stored as its own map, so the result is two levels of maps.
        paramsMap[PARAM_KEY_PRIMARY_DATASET] = primaryDataset.toParamsMap()
        return paramsMap
    }

    companion object {
        const val PARAM_KEY_ORGANIZATION_ID = "organization_id"
        const val PARAM_KEY_PRIMARY_DATASET = "primary_dataset"
    }
}
