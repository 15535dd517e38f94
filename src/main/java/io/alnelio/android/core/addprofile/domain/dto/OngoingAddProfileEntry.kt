/*
 * Holds the state of a profile being added. Only organizationId and userId are needed at the
 * start. Every other field defaults to null until a later step fills it, as profile verification
 * does through copy.
 */
package io.alnelio.android.core.addprofile.domain.dto

import io.alnelio.android.core.common.domain.dto.OSMCode
import io.alnelio.android.core.common.domain.dto.PrimaryDataset

data class OngoingAddProfileEntry (val organizationId: String,
                                   val userId: String,
                                   val userFullName: String? = null,
                                   val organizationName: String? = null,
                                   val primaryDataset: PrimaryDataset? = null,
                                   val osmCode: OSMCode? = null,
                                   val datasets: List<Dataset>? = null,
                                   val organizationPublicKey: String? = null
                                   )
