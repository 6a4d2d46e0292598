/*
 * Cancels the medicine alarm with the given id, then, only when ReminderUtils reports no group
 * notification, stops the alarm sound and refreshes alarms.
 */
package app.alarm

import android.content.Context
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

suspend fun rescheduleMedicineAlarm(db: SelneRexRoomDB, alarmId: Int, context: Context) {
    MyMedicineBroadcastReceiver.cancelMedicineAlarm(db, alarmId)
    if (!ReminderUtils.hasGroupNotification(context)) {
        ReminderUtils.stopAlarmSound(context)
        ReminderUtils.refreshAlarmsAsync(context, db, true)
    }
}
