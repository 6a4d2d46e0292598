package app.alarm

import android.content.Context
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

// Returns a unit label only when the stored weight has no unit text and is neither blank nor "0".
suspend fun resolveStatusMessage(context: Context): String {
    var statusMessage = ""
    val db = SelneRexRoomDB.getInstance(context)
    // Only the first dose record is read; with no record or a null weight there is no label.
    if (db.doseDao.getAllInformation().firstOrNull()?.weight == null) {
        return statusMessage
    }
    if (db.doseDao.getAllInformation().get(0).weight!!.contains(context.getString(R.string.kg_units))) {
        return statusMessage
    } else {
        if (db.doseDao.getAllInformation().get(0).weight!!.contains(context.getString(R.string.pound_units))) {
            return statusMessage
        } else {
            if (db.doseDao.getAllInformation().get(0).weight!!.contains(context.getString(R.string.st_units))) {
                return statusMessage
            } else {
                val weight = db.doseDao.getAllInformation().get(0).weight!!
                // The trim drops every character at or below space, so control-only text counts as
                // blank.
                if (weight.trim { it <= ' ' }.length == 0) {
                    return statusMessage
                } else {
                    if (weight.trim { it <= ' ' }.equals("0")) {
                        return statusMessage
                    } else {
                        // Unit type 3 gives the kg label and 4 the stone label; any other type
                        // returns the empty string.
                        if (db.doseDao.getAllInformation().get(0).weightUnitType == 3) {
                            statusMessage = context.getString(R.string.kg_units)
                        } else {
                            if (db.doseDao.getAllInformation().get(0).weightUnitType == 4) {
                                statusMessage = context.getString(R.string.st_units)
                            }
                        }
                        return statusMessage
                    }
                }
            }
        }
    }
}
