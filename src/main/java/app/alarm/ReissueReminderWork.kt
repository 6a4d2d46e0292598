/*
 * Gives every queued appointment row a new key from ReminderUtils.getRandomDelayMillis, matched by
 * its todaysMedicine request code.
 */
package app.alarm

import selnerex.com.selnerex.roomdb.SelneRexRoomDB

suspend fun reissueReminderWork(db: SelneRexRoomDB) {
    val todaysMedicineTrackersList = db.appointmentQueueDao
        .getAll()
    // An empty queue issues no updates.
    if (!todaysMedicineTrackersList.isEmpty()) {
        for (i in todaysMedicineTrackersList.indices) {
            db.appointmentQueueDao.updateMedicationKey(
                todaysMedicineTrackersList[i].todaysMedicine.requestCode,
                ReminderUtils.getRandomDelayMillis()
            )
        }
    }
}
