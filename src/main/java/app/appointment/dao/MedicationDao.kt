/*
 * Declares access to doctors. getAllDoctors returns an observable list and getAllDoctorsSync a
 * plain one. The suspend methods insert, update, delete and look up doctors by id, by name and
 * number, or by name nearest an id, and they list or check doctor names.
 */
package app.appointment.dao

import androidx.lifecycle.LiveData

import app.medical.Doctor

interface MedicationDao {
    fun getAllDoctors(): LiveData<List<Doctor>>

    /**
     * Completes with the number of doctors.
     */
    suspend fun getAllMedicationsList(): Int

    /**
     * Returns the list directly, without suspending, unlike the other reads.
     */
    fun getAllDoctorsSync(): List<Doctor>

    suspend fun getDoctorById(id: Int): Doctor?

    suspend fun getDoctorByNameAndNumber(doctorName: String, doctorNumber: String): Doctor?

    suspend fun insertDoctor(doctor: Doctor): Long

    suspend fun updateDoctor(doctor: Doctor): Int

    suspend fun getDoctorByNameNearestId(doctorName: String, id: Int): Doctor?

    suspend fun deleteDoctor(doctor: Doctor)

    suspend fun deleteMedicationById(id: Int): Int

    suspend fun getDoctorNames(): List<String>

    suspend fun doctorExists(doctorName: String, doctorNumber: String): Boolean
}
