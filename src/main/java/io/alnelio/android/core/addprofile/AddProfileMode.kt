/*
 * Lists the two ways a profile can be added and makes them Parcelable, so the mode can travel as
 * an intent extra.
 */
package io.alnelio.android.core.addprofile

import android.os.Parcel
import android.os.Parcelable

enum class AddProfileMode: Parcelable {
    QR_SCAN,
    MANUAL;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Written by constant name, so the parcel does not depend on ordinal order.
        out.writeString(this.name)
    }

    companion object CREATOR : Parcelable.Creator<AddProfileMode> {
        override fun createFromParcel(parcel: Parcel): AddProfileMode {
            // valueOf throws IllegalArgumentException for any name that is not a constant here.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AddProfileMode?> {
            return arrayOfNulls(size)
        }
    }
}
