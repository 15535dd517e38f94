@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.alnelio.android.core.addprofile.domain

import io.alnelio.android.core.cryptography.decodeBase64String
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class DefaultAddProfileDataParserInvoke2(
    private val parseAddProfileDataRequest: ParseAddProfileData.ParseAddProfileDataRequest,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<ParseAddProfileData.ParseAddProfileDataResult>, Any?> {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()

        // Expects a "0" marker followed by the Base64-encoded organization id and user details.
        val data = parseAddProfileDataRequest.inputData
        val initialSplit = data.split(*charArrayOf())
        if (initialSplit.isEmpty() || initialSplit.size != 2 || initialSplit[0] != "0") {
            return ParseAddProfileData.ParseAddProfileDataResult.DataIsInvalid(data)
        }

        val secondSplit = initialSplit[1].split(*charArrayOf())
        if (secondSplit.isEmpty() || secondSplit.size != 2) {
            return ParseAddProfileData.ParseAddProfileDataResult.DataIsInvalid(data)
        }

        try {
            val organizationId = String(decodeBase64String(secondSplit[0]), Charsets.UTF_8)
            val userDetails = String(decodeBase64String(secondSplit[1]), Charsets.UTF_8)
                .split(*charArrayOf())

            if (userDetails.isEmpty() || userDetails.size != 4) {
                return ParseAddProfileData.ParseAddProfileDataResult.DataIsInvalid(data)
            }

            return ParseAddProfileData.ParseAddProfileDataResult.Success(
                addProfileData = ParseAddProfileData.ParseAddProfileDataResult.Success.AddProfileData(
                    organizationId = organizationId,
                    userFullName = userDetails[0],
                    userCorporateEmail = userDetails[1],
                    userPersonalEmail = userDetails[2],
                    userPhone = userDetails[3]
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return ParseAddProfileData.ParseAddProfileDataResult.DataIsInvalid(data)
        }
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        DefaultAddProfileDataParserInvoke2(parseAddProfileDataRequest, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, continuation: Continuation<ParseAddProfileData.ParseAddProfileDataResult>): Any? =
        (create(scope, continuation) as DefaultAddProfileDataParserInvoke2).invokeSuspend(Result.success(Unit))

}
