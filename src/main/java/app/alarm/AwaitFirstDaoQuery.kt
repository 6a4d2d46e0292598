/*
 * Returns the medication count from the user information DAO.
 */
package app.alarm

import selnerex.com.selnerex.roomdb.SelneRexRoomDB

suspend fun awaitFirstDaoQuery(db: SelneRexRoomDB) = db.userInformationDao.getMedicationCount()
