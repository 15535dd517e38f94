/*
 * Derives profile values: a SHA-256 hex user id from an organization id and corporate email, and a
 * seed from an OSM code.
 */
package io.alnelio.android.core.common.domain

import io.alnelio.android.core.common.domain.dto.OSMCode
import io.alnelio.android.core.cryptography.sha256HexString

class Profile {
    companion object {
        fun generateUserId(organizationId: String, userCorporateEmail: String): String =
            sha256HexString("corp:email:$organizationId:$userCorporateEmail")

        /**
         * Joins the on-screen, SMS and email codes in that order with no separator, then encodes
         * the result as UTF-8.
         */
        fun generateSeed(osmCode: OSMCode) = osmCode.run {
            "$onscreenCode$smsCode$emailCode".toByteArray(Charsets.UTF_8)
        }
    }
}
