/*
 * Verifies a profile being added by passing the entry's organization and user ids, plus the
 * on-screen, email and SMS codes, to the gateway. It then maps the gateway's reply back into this
 * use case's own result types. On success it returns a copy of the incoming entry with the
 * organization name, code, datasets and public key filled in. On error only the message is passed
 * on.
 */
package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.addprofile.domain.dto.OngoingAddProfileEntry
import io.alnelio.android.core.common.domain.dto.OSMCode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class VerifyProfileImpl (private val profileVerificationGateway: ProfileVerificationGateway, private val workDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    VerifyProfile {
    override suspend operator fun invoke(profileVerificationRequest: VerifyProfile.ProfileVerificationRequest) : VerifyProfile.ProfileVerificationResult {
        // The gateway call and the mapping run on workDispatcher, which is Dispatchers.Default
        // unless another is injected; the value of the when becomes the block's result.
        return withContext(workDispatcher) {
            val res = profileVerificationGateway.verifyProfile(
                ProfileVerificationGateway.ProfileVerificationRequest(
                    organizationId = profileVerificationRequest.ongoingAddProfileEntry.organizationId,
                    userId = profileVerificationRequest.ongoingAddProfileEntry.userId,
                    osmCode = OSMCode(
                        onscreenCode = profileVerificationRequest.onscreenCode,
                        emailCode = profileVerificationRequest.emailCode,
                        smsCode = profileVerificationRequest.smsCode
                    )
                )
            )
            // Fields the gateway does not return, such as userFullName and primaryDataset, keep
            // the values from the incoming entry because copy changes only the four named fields.
            when(res) {
                is ProfileVerificationGateway.ProfileVerificationResult.Success -> VerifyProfile.ProfileVerificationResult.Success(
                    ongoingAddProfileEntry = profileVerificationRequest.ongoingAddProfileEntry.copy(
                        organizationName = res.organizationName,
                        osmCode = res.osmCode,
                        datasets = res.datasets,
                        organizationPublicKey = res.organizationPublicKey)
                )
                is ProfileVerificationGateway.ProfileVerificationResult.Error -> VerifyProfile.ProfileVerificationResult.Error(
                    message = res.message
                )
            }
        }
    }
}
