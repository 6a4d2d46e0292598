/*
 * Makes the comparison row Parcelable: writeToParcel writes three strings, and the private
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.example.commoncodelibrary.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of the free-versus-premium comparison: the feature and what each tier gets.
 */
data class PremiumFeatureIntroPojo(
    val title: String,
    val freeValue: String,
    val premiumValue: String
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them; a null string read back becomes an
     * empty one.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(freeValue)
        dest.writeString(premiumValue)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PremiumFeatureIntroPojo> {
        override fun createFromParcel(parcel: Parcel): PremiumFeatureIntroPojo = PremiumFeatureIntroPojo(parcel)
        /**
         * arrayOfNulls gives the sized, empty array that Parcelable.Creator.newArray must return.
         */
        override fun newArray(size: Int): Array<PremiumFeatureIntroPojo?> = arrayOfNulls(size)
    }
}
