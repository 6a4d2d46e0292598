package app.alarm

import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * Returns whatever getFirstReminder yields: the queued reminder with the lowest id, or null.
 */
suspend fun awaitSecondDaoQuery(db: SelneRexRoomDB) = db.todaysMedicineDao.getFirstReminder()
