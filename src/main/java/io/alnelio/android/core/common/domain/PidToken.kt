package io.alnelio.android.core.common.domain

import io.alnelio.android.core.cryptography.sha256HexString
import java.util.Calendar
import java.util.TimeZone

class PidToken {
    companion object {
        /**
         * Divisor applied to the timestamp when picking the offset into the token.
         */
        private const val TIMEFRAME = 6

        /**
         * Step between possible offsets into the token.
         */
        private const val BASE_ANGLE = 10

        /**
         * Generates the token by hashing the profile seed with the current UTC time,
         * rounded down to the half minute, and then cutting 12 characters out of the hash.
         * @param profileSeed profile seed
         * @return cut profile and app token
         */
        fun generate(profileSeed: String): String {
            // Seconds are cut to 0 or 30 and milliseconds to 0, so 12:00:47.300 UTC becomes
            // 12:00:30 and callers in the same half minute get the same token.
            val ts = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                set(Calendar.SECOND, if (get(Calendar.SECOND) < 30) 0 else 30)
                set(Calendar.MILLISECOND, 0)
            }.let { it.timeInMillis / 1000 }
            // The seed is hashed with the epoch seconds written as decimal text.
            return stripToken(sha256HexString(profileSeed + ts), ts)
        }

        private fun stripToken(originalToken: String, timestamp: Long): String {
            // The offset is (ts mod 6) * 10, at most 50, so start + 12 is at most 62 and fits
            // within the 64-character SHA-256 hex string.
            val start = ((timestamp % TIMEFRAME).toInt() * BASE_ANGLE)
            return originalToken.substring(start, start + 12)
        }
    }
}
