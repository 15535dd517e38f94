/*
 * Holds a user's contact details and converts them to and from one delimited byte array.
 */
package io.alnelio.android.core.common.domain.dto

data class PrimaryDataset(
    val userFullName: String,
    val userCorporateEmail: String,
    val userPersonalEmail: String,
    val userPhone: String
) {
    val data: ByteArray
        get() {
            // Joins fields with ';' in constructor order, e.g. "Ann;a@c;a@p;555", then encodes as
            // UTF-8.
            return (StringBuilder().append(userFullName)
                .append(";")
                .append(userCorporateEmail)
                .append(";")
                .append(userPersonalEmail)
                .append(";")
                .append(userPhone))
                .toString()
                .toByteArray()
        }
    companion object {
        fun fromData(data: ByteArray): PrimaryDataset {
            val datasets = String(data).split(";")
            // Parts map back by position, so fields must not contain ';'; fewer than four parts
            // throws IndexOutOfBoundsException.
            return PrimaryDataset(datasets[0], datasets[1], datasets[2], datasets[3])
        }
    }
}
