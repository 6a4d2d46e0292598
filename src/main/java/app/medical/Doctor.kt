/*
 * Holds one doctor's contact record and implements Parcelable, so it can be written to a Parcel
 * and rebuilt from one. writeToParcel writes the id first and then the five strings. The Parcel
 * constructor, which the CREATOR companion calls, reads them back in that same order. equals,
 * hashCode and toString each cover all six properties.
 */
package app.medical

import android.os.Parcel
import android.os.Parcelable

class Doctor(var doctorId: Int, var doctorName: String?, var doctorNumber: String?, var doctorEmail: String?, var doctorSpeciality: String?,
             var doctorAddress: String?) : Parcelable {

    /**
     * The read order must match writeToParcel exactly: an Int, then name, number, email,
     * speciality and address. If any two swap, fields are silently mixed up. readString can return
     * null, which the nullable properties accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Doctor) return false
        val that = o
        // doctorId takes part in the comparison, so the same doctor before and after being given
        // an id counts as two different values.
        if (doctorId != that.doctorId) return false
        if (doctorName != that.doctorName) return false
        if (doctorNumber != that.doctorNumber) return false
        if (doctorEmail != that.doctorEmail) return false
        if (doctorSpeciality != that.doctorSpeciality) return false
        return doctorAddress == that.doctorAddress
    }

    /**
     * Uses the same six fields as equals with the multiplier 31, and a null string contributes 0.
     */
    override fun hashCode(): Int {
        var result = doctorId
        result = 31 * result + (doctorName?.hashCode() ?: 0)
        result = 31 * result + (doctorNumber?.hashCode() ?: 0)
        result = 31 * result + (doctorEmail?.hashCode() ?: 0)
        result = 31 * result + (doctorSpeciality?.hashCode() ?: 0)
        result = 31 * result + (doctorAddress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Doctor(id=$doctorId, doctorName=$doctorName, doctorNumber=$doctorNumber, doctorEmail=$doctorEmail, doctorSpeciality=$doctorSpeciality, doctorAddress=$doctorAddress)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(doctorId)
        parcel.writeString(doctorName)
        parcel.writeString(doctorNumber)
        parcel.writeString(doctorEmail)
        parcel.writeString(doctorSpeciality)
        parcel.writeString(doctorAddress)
    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that it is exposed as the static CREATOR field that
     * Parcelable readers look up.
     */
    companion object CREATOR : Parcelable.Creator<Doctor> {
        override fun createFromParcel(parcel: Parcel): Doctor {
            return Doctor(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Doctor?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Accepts only non-null strings and sets doctorId to 0.
     */
    constructor(doctorName: String, doctorNumber: String,
                doctorEmail: String, doctorSpeciality: String, doctorAddress: String) : this(0, doctorName, doctorNumber, doctorEmail, doctorSpeciality, doctorAddress)
}
