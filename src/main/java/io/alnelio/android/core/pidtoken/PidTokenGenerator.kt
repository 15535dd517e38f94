package io.alnelio.android.core.pidtoken

import io.alnelio.android.core.cryptography.sha256HexString
import java.util.Calendar
import java.util.TimeZone

interface PidTokenGenerator {

    fun generateToken(seed: String): String

    class Default : PidTokenGenerator {

        /**
         *
         * The algorithm for generating pid token:
         *
         * The token is generated using a seed, and current UTC timestamp at which it is generated, rounded down
         * to the nearest half minute. The SHA-256 hex digest of both is then stripped off to 12 characters,
         * at an offset that depends on the timestamp.
         *
         */
        override fun generateToken(seed: String): String {

            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            val secondsAtMoment = calendar.get(Calendar.SECOND)

            // round the seconds down to 0 or 30
            when {

                // [0_30)
                secondsAtMoment < 30 -> calendar.set(Calendar.SECOND, 0)

                // (30_60)
                secondsAtMoment > 30 -> calendar.set(Calendar.SECOND, 30)
            }

            // set milliseconds to 0, reset it to zero because we don't care about milliseconds
            calendar.set(Calendar.MILLISECOND, 0)

            // get seconds since Jan 1st 1970 00:00:00
            val seconds = calendar.timeInMillis / 1000

            // generate the original token of fixed length using seed and seconds of the moment
            val originalToken =
                "$seed$seconds".sha256HexString()

            // strip the original token to 12 characters
            return originalToken.stripToken(seconds)
        }

        /**
         * The original token (the receiver) is stripped to 12 characters
         * @param time: The timestamp in seconds that selects the offset of the stripped part
         */
        private fun String.stripToken(time: Long): String {
            val portion = (time % 6).toInt()
            val start = portion * 10
            return this.substring(start, start + 12)
        }
    }
}
