/*
 * Defines a suspending contract that sends an organization id, user id and OSMCode for
 * verification, returning a sealed result that callers must branch on.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.addprofile.domain.dto.Dataset
import io.alnelio.android.core.common.domain.dto.OSMCode

internal interface ProfileVerificationGateway {

    suspend fun verifyProfile(
        profileVerificationRequest: ProfileVerificationRequest
    ): ProfileVerificationResult

    data class ProfileVerificationRequest(
        val organizationId: String,
        val userId: String,
        val osmCode: OSMCode
    )

    /**
     * Sealed, so a `when` over the result can cover Success and Error without an else branch;
     * Success echoes an OSMCode and adds the organization's name, public key and datasets.
     */
    sealed class ProfileVerificationResult {
        data class Success(
            val osmCode: OSMCode,
            val organizationName: String,
            val organizationPublicKey: String,
            val datasets: List<Dataset>
        ) : ProfileVerificationResult()

        data class Error(
            val message: String
        ) : ProfileVerificationResult()
    }
}
