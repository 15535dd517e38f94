/*
 * Carries one of two login payloads as Parcelable values for a Bundle or Intent. The online form
 * holds organization, authentication and dataset ids, and the offline form holds organization,
 * challenge and ephemeral public key. Each subclass writes its fields to a Parcel in a fixed
 * order, and its CREATOR reads them back in the same order.
 */
package io.alnelio.android.core.swiftlogin.ui.common

import android.os.Parcel
import android.os.Parcelable

sealed class SwiftLoginUiToken : Parcelable {

    data class SwiftOnlineLoginUiToken (val organizationId: String,
                                        val authenticationId: String,
                                        val requiredDatasetsIds: List<String>): SwiftLoginUiToken() {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order must match createFromParcel; reordering either side silently swaps the
         * two ids.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(organizationId)
            parcel.writeString(authenticationId)
            parcel.writeStringList(requiredDatasetsIds)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel looks up
         * when unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<SwiftOnlineLoginUiToken> {
            override fun createFromParcel(parcel: Parcel): SwiftOnlineLoginUiToken {
                // The fields are non-null, so the !! checks only fail on a parcel not written by
                // writeToParcel; an empty dataset list comes back empty.
                return SwiftOnlineLoginUiToken(parcel.readString()!!, parcel.readString()!!,
                    parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<SwiftOnlineLoginUiToken?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class SwiftOfflineLoginUiToken (val organizationId: String,
                                         val challenge: String,
                                         val ephemeralPublicKey: String): SwiftLoginUiToken() {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Three strings in a row, so the order here and in createFromParcel must stay identical.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(organizationId)
            parcel.writeString(challenge)
            parcel.writeString(ephemeralPublicKey)
        }

        companion object CREATOR : Parcelable.Creator<SwiftOfflineLoginUiToken> {
            override fun createFromParcel(parcel: Parcel): SwiftOfflineLoginUiToken {
                return SwiftOfflineLoginUiToken(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SwiftOfflineLoginUiToken?> {
                return arrayOfNulls(size)
            }
        }
    }
}
