package io.alnelio.android.core.swiftlogin.domain

/**
 * Contract for parsing Swift login data into a [SwiftLoginToken].
 */
interface ParseSwiftLoginData {

    /**
     * Parses the string [ParseSwiftLoginDataRequest.swiftLoginData] into a
     * [SwiftLoginToken].
     *
     * The data format determines the token type:
     * - Prefixed with `"1:"` — online Swift login
     * - Prefixed with `"2:"` — offline Swift login
     *
     * @param parseSwiftLoginDataRequest the request containing the raw login data string.
     * @return [ParseSwiftLoginDataResult.Success] with the parsed token, or
     *         [ParseSwiftLoginDataResult.InvalidData] if the data is malformed.
     */
    suspend operator fun invoke(
        parseSwiftLoginDataRequest: ParseSwiftLoginDataRequest
    ): ParseSwiftLoginDataResult

    /**
     * Input to [invoke].
     *
     * @property swiftLoginData the raw login data string.
     */
    data class ParseSwiftLoginDataRequest(
        val swiftLoginData: String
    )

    /** Outcome of a [ParseSwiftLoginData] operation. */
    sealed class ParseSwiftLoginDataResult {

        /**
         * The data was successfully parsed.
         *
         * @property swiftLoginToken the parsed login token (online or offline).
         */
        data class Success(
            val swiftLoginToken: SwiftLoginToken
        ) : ParseSwiftLoginDataResult()

        /**
         * The data could not be parsed because of missing fields or an unknown format.
         *
         * @property data the string that failed to parse.
         */
        data class InvalidData(val data: String) : ParseSwiftLoginDataResult()
    }
}
