package selnerex.com.selnerex.worker

internal class LoadMedicinesAction(private val worker: TodaysMedicineWorker) {

    /**
     * Refreshes today's medicine queue in the database.
     */

    suspend fun run() {
        // medicalRoomDB is lateinit. This must run only after doWork has assigned it.
        val db = worker.medicalRoomDB
        val dao = db.appointmentQueueDao
        dao.deleteAll()
    }
}
