package app.appointment.dao

import androidx.lifecycle.LiveData

import app.medical.Doctor

interface MedicationDao {
    fun getAllMedications(): LiveData<List<Doctor>>

    /**
     * Completes with the number of doctors.
     */
    suspend fun getAllMedicationsList(): Int

    /**
     * Returns the list directly, without suspending, unlike the other reads.
     */
    fun getAllDoctorsSync(): List<Doctor>

    suspend fun getMedicationById(id: Int): Doctor?

    suspend fun getMedicationsByName(search: String, type: String): Doctor?

    /**
     * Medication writes take a Doctor entity as declared here.
     */
    suspend fun insertMedication(medication: Doctor): Long

    suspend fun updateMedication(medicationReminder: Doctor): Int

    suspend fun updateMedicationDose(medicineName: String, newDose: Int): Doctor?

    suspend fun deleteMedication(medicationReminder: Doctor)

    suspend fun deleteMedicationById(id: Int): Int

    suspend fun deleteAllMedications(): List<String>

    suspend fun getMedicationsByDate(startDate: String, endDate: String): Boolean
}
