package app.alarm

import selnerex.com.selnerex.roomdb.SelneRexRoomDB

suspend fun rescheduleAllAlarms(db: SelneRexRoomDB) {
    val todaysMedicineTrackersList = db.appointmentQueueDao
        .getAll()
    // With an empty list no query runs; each pair's key is written to the history row at its dose time.
    if (!todaysMedicineTrackersList.isEmpty()) {
        for (i in todaysMedicineTrackersList.indices) {
            db.medicationDao.updateHistoryKey(
                todaysMedicineTrackersList[i].todaysMedicine.medicationKey,
                todaysMedicineTrackersList[i].todaysMedicine.timingList
            )
        }
    }
}
