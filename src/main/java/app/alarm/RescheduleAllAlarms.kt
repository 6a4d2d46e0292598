package app.alarm

import selnerex.com.selnerex.roomdb.SelneRexRoomDB

suspend fun rescheduleAllAlarms(db: SelneRexRoomDB) {
    val todaysMedicineTrackersList = db.appointmentQueueDao
        .getTodaysMedicineMedicationPairs()
    // With an empty list no query runs; each pair's start and end times bound one lookup.
    if (!todaysMedicineTrackersList.isEmpty()) {
        for (i in todaysMedicineTrackersList.indices) {
            db.medicationDao.getAppointmentsBetween(
                todaysMedicineTrackersList[i].todaysMedicine.startTime,
                todaysMedicineTrackersList[i].todaysMedicine.endTime
            )
        }
    }
}
