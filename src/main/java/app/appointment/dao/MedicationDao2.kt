package app.appointment.dao

import androidx.lifecycle.LiveData

import app.medical.Medication

/**
 * Access to Medication records. Suspend methods deliver their result type through the
 * coroutine, while the three LiveData methods return their holder directly.
 */
interface MedicationDao2 {

    suspend fun insertMedication(medication: Medication): Long

    suspend fun getAllMedicationsSync(): List<Medication>

    suspend fun updateDosageUnit(oldDosageUnit: String, newDosageUnit: String)

    suspend fun deleteMedicationById(medicationId: Int): Int

    suspend fun deleteMedication(medicationId: Int)

    suspend fun insertMedications(medications: List<Medication>): List<Long>

    suspend fun updateMedications(medications: List<Medication>)

    suspend fun getMedicationsByInterval(intervalType: Int): List<Medication>

    suspend fun getFirstTwoMedications(): List<Medication>

    suspend fun updateMedicationTimings(medicationId: Int, timings: String)

    /**
     * For callers that omit currentTime, it defaults to the current time in milliseconds.
     * doctorId is always passed through unchanged.
     */
    fun getUpcomingMedicationsByDoctorId(doctor: Int, currentTime: Long = System.currentTimeMillis()): LiveData<List<Medication>>

    fun getPastMedicationsByDoctorId(doctor: Int, currentTime: Long = System.currentTimeMillis()): LiveData<List<Medication>>

    suspend fun getMedicationCount(): Int

    suspend fun getAllMedications(): List<Medication>

    suspend fun getMedicationById(medicationId: Int): Medication?

    suspend fun updateMedication(medication: Medication)

    fun getMedicationsByDoctorLive(doctor: Int): LiveData<List<Medication>>

    suspend fun clearDoctorId(doctorId: Int)

    suspend fun getUpcomingMedications(currentTime: Long): List<Medication>

    suspend fun getPastMedications(currentTime: Long): List<Medication>
}
