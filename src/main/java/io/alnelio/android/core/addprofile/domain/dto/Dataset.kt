/*
 * One dataset with its name, type, schema and signature; data may be absent, and verified defaults
 * to false.
 */
package io.alnelio.android.core.addprofile.domain.dto

data class Dataset(val name: String,
              val type: String,
              val schema: String,
              val data: ByteArray? = null,
              val signature: String,
              val verified: Boolean = false,
              val publicId: String)
