/*
 * Parcelable upgrade page: writeToParcel writes the icon, title, description and premium flag, and
 * the private constructor reached through CREATOR reads them back in that order.
 */
package com.example.commoncodelibrary.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One page of the upgrade pager: its image, title and description, and whether it shows a premium
 * plan.
 */
data class SubscriptionPojo(
    val icon: Int,
    val title: String,
    val description: String,
    val isPremium: Boolean
) : Parcelable {

    /**
     * The field order must match writeToParcel exactly; a null string read back becomes an empty
     * one.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(icon)
        dest.writeString(title)
        dest.writeString(description)
        // The flag is stored as an int, 1 or 0, and the constructor reads any nonzero int back as
        // true.
        dest.writeInt(if (isPremium) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubscriptionPojo> {
        override fun createFromParcel(parcel: Parcel): SubscriptionPojo = SubscriptionPojo(parcel)
        override fun newArray(size: Int): Array<SubscriptionPojo?> = arrayOfNulls(size)
    }
}
