package selnerex.com.selnerex.worker

import app.alarm.ReminderUtils
import app.backup.HomeFragment
import app.common.CoroutineDispatchers
import app.medical.Medication
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Waits, refreshes today's medicine queue and then schedules alarms of the medications set.
 * */


internal class ScheduleAlarms(
    private val medications: List<Medication>,
    private val worker: TodaysMedicineWorker
) {
    suspend fun run() {
        // Waits 30 s (30000 ms) before the queue refresh and any scheduling.
        delay(30000L)
        withContext(CoroutineDispatchers.io()) {
            LoadMedicinesAction(worker).run()
        }
        val size = medications.size

        var currentIndex = 0
        // Both branches advance the index, so every medication is visited once.
        while (currentIndex < size) {
            val medicationDetails: Medication =medications[currentIndex]
            //we will check whether medication endDate is passed or not
            if (medicationDetails.medicineEndDate >= System.currentTimeMillis()) {
                //we will check for every medication and based on timings includes alarms submission
               val occurrences = arrayListOf<Long>()
                val jsonTimingList = arrayListOf<Int>()

                // occurrences and jsonTimingList pass through buildTimingsJson before
                // scheduleMedication receives them, so that order must stay.
                val timingsJson = ReminderUtils.buildTimingsJson(medicationDetails, occurrences, jsonTimingList)
                worker.medicalRoomDB.userInformationDao.updateMedicationTimings(medicationDetails.id,timingsJson)

                ReminderUtils.scheduleMedication(worker.context, medicationDetails, occurrences, jsonTimingList)
                currentIndex++
            }
            else{
                currentIndex++
            }
        }

        // Set only after every medication has been processed.
        HomeFragment.requestRefresh(true)
    }
}
