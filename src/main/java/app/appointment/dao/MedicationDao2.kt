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

    suspend fun getMedicationByNameAndDoctor(name: String, doctor: String)

    suspend fun deleteMedicationById(medicationId: Int): Int

    suspend fun deleteMedication(medicationId: Int)

    suspend fun insertMedications(medications: List<Medication>): List<Long>

    suspend fun updateMedications(medications: List<Medication>)

    suspend fun getMedicationsByInterval(intervalType: Int): List<Medication>

    suspend fun getFirstTwoMedications(): List<Medication>

    suspend fun getMedicationByDoctorAndName(doctor: Int, name: String)

    /**
     * For callers that omit currentTime, it defaults to the current time in milliseconds.
     * doctorId is always passed through unchanged.
     */
    fun getUpcomingMedicationsByDoctorId(doctor: Int, currentTime: Long = System.currentTimeMillis()): LiveData<List<Medication>>

    fun getPastMedicationsByDoctorId(doctor: Int, currentTime: Long = System.currentTimeMillis()): LiveData<List<Medication>>

    suspend fun getMedicationCount(): Int

    suspend fun getAllMedications(): List<Medication>

    suspend fun deleteMedicationsByDoctorId(doctorId: Int): Medication?

    suspend fun updateMedication(medication: Medication)

    fun getMedicationsByDoctorLive(doctor: Int): LiveData<List<Medication>>

    suspend fun getMedicationsByDoctorId(doctorId: Int)

    suspend fun getMedicationsBefore(beforeTime: Long): List<Medication>

    suspend fun deleteMedicationsBefore(beforeTime: Long): List<Medication>
}
