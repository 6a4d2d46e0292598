package app.alarm

import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * Returns whatever deleteAllReminders yields; no argument narrows which reminders go.
 */
suspend fun awaitSecondDaoQuery(db: SelneRexRoomDB) = db.todaysMedicineDao.deleteAllReminders()
