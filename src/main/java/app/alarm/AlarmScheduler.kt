/*
 * Sets and cancels exact medicine-reminder alarms through AlarmManager, and records each medicine
 * alarm it sets as a TodaysMedicine row in the Room database. Every medicine alarm is a broadcast
 * PendingIntent to MyMedicineBroadcastReceiver that carries the medicine id, the request code and
 * the original timing. The request code is built by joining an index offset with the medicine id,
 * plus the weekday for weekly alarms, so the cancel methods must rebuild the same digits to reach
 * the same alarm. The public schedulers choose the fire time from whether the timing has passed,
 * the flag argument and durationType, and the suspend ones also write to the database. The private
 * helpers read the shared pendingIntent and medicalRoomDB fields, so the caller must set both
 * before calling them.
 */
package app.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.medical.TodaysMedicine
import app.medical.TodaysMedicineMedicationPair
import java.util.Calendar
import selnerex.com.selnerex.receivers.MyAppointmentBroadCastReceiver
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

object AlarmScheduler {
    /**
     * Assigned by scheduleDailyAlarms, scheduleEveryXDays, scheduleEveryXDaysForTimings and
     * cancelAllAlarms. The private helpers only read it, so calling one before any of those has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var medicalRoomDB: SelneRexRoomDB

    /**
     * Holds the PendingIntent built most recently by any scheduler in this object. The private
     * schedule helpers fire whatever is stored here, so it must be set for the current request
     * code just before they run.
     */
    private var pendingIntent: PendingIntent? = null

    // Parameters for scheduleEveryXDays
    data class AlarmEveryXDaysParams(
        val context: Context,
        val medId: Int,
        val timingList: ArrayList<Long>,
        val numOfDays: Int,
        val durationType: Int,
        val mAlarmStartDate: Long,
        val mAlarmEndDate: Long,
        val isAfterRestoreBackup: Boolean
    )

    /**
     * Sets one exact alarm per timing and stores one TodaysMedicine row for it. A timing already
     * in the past is moved forward by exactly one day, e.g. 08:00 today seen at 09:00 becomes
     * 08:00 tomorrow (timing + 86,400,000 ms). durationType 1 stores the fixed end value, 2 and 3
     * store endDate, and any other value sets and stores nothing.
     */
    suspend fun scheduleDailyAlarms(context: Context, medId: Int, timingList: ArrayList<Long>, durationType: Int, startDate: Long, endDate: Long) {
        val TAG = ("TAG");
        Log.d(TAG, "alarmDaily: notificationIssue")

        val myIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        medicalRoomDB = SelneRexRoomDB.getInstance(context)

        when(durationType) {
            1 -> {
                for (index in timingList.indices) {
                    // The same Intent is reused on every loop pass. Each putExtra overwrites the
                    // previous value, and FLAG_UPDATE_CURRENT writes the new extras into the
                    // PendingIntent for this request code.
                    myIntent.putExtra("my_medicine_id", medId)
                    // Daily request code is index + 111 followed by the medicine id digits, e.g.
                    // index 0 and medId 42 give "111" + "42" = 11142, and index 1 gives 11242.
                    // parseInt throws NumberFormatException when the joined digits exceed Int
                    // range, e.g. medId 12345678 gives 11112345678.
                    val requestCode = Integer.parseInt(((index + 111).toString() +"" +medId))
                    myIntent.putExtra("my_medicine_request_code",requestCode)
                    myIntent.putExtra("my_medicine_alarm_time", timingList[index])

                    if (timingList[index] < System.currentTimeMillis()) {

                        Log.d(TAG,"alarmDaily: notificationIssue in if time less than current time ${timingList[index] + AlarmManager.INTERVAL_DAY}")

                        // The request code, not the extras, keeps each timing's PendingIntent
                        // separate, since extras take no part in PendingIntent matching.
                        pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        val alarmTime = timingList[index] + AlarmManager.INTERVAL_DAY

                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)
                        // The row stores the shifted time, so it matches the alarm that was
                        // actually set.
                        val todayAlarm = TodaysMedicine(medId, startDate, alarmTime, requestCode, 999999999999999999L, 0)
                        // These rows keep the request code of each alarm; cancelAllAlarms reads
                        // them back to cancel the alarms.
                        medicalRoomDB.appointmentQueueDao.insert(todayAlarm)

                    } else {
                        Log.d(TAG,"alarmDaily: notificationIssue in else time greater than current time ${timingList[index]}")

                        pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timingList[index], pendingIntent!!)
                        val todayAlarm = TodaysMedicine(medId, startDate, timingList[index], requestCode, 999999999999999999L, 0)
                        medicalRoomDB.appointmentQueueDao.insert(todayAlarm)
                    }
                }
            }

            // Same as type 1, except that each row keeps endDate as its end value.
            2, 3 -> {
                for (index in timingList.indices) {
                    myIntent.putExtra("my_medicine_id", medId)
                    val requestCode = Integer.parseInt(((index + 111).toString() +"" +medId))
                    myIntent.putExtra("my_medicine_request_code",requestCode)
                    myIntent.putExtra("my_medicine_alarm_time", timingList[index])
                    pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                    if (timingList[index] < System.currentTimeMillis()) {

                        Log.d(TAG, "alarmDaily: notificationIssue in if time less than current time duration num days or end date ${timingList[index] + AlarmManager.INTERVAL_DAY}")

                        val alarmTime = timingList[index] + AlarmManager.INTERVAL_DAY

                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)
                        val todayAlarm = TodaysMedicine(medId, startDate, alarmTime, requestCode, endDate, 0)
                        medicalRoomDB.appointmentQueueDao.insert(todayAlarm)

                    } else {

                        Log.d(TAG,"alarmDaily: notificationIssue in else time greater than current time duration num days or end date ${timingList[index]}")

                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timingList[index], pendingIntent!!)
                        val todayAlarm = TodaysMedicine(medId, startDate, timingList[index], requestCode, endDate, 0)
                        medicalRoomDB.appointmentQueueDao.insert(todayAlarm)
                    }
                }
            }
        }
    }

    /**
     * Re-arms one alarm under a request code supplied by the caller, without writing to the
     * database. It fires at alarmTime when that is still ahead and flag is not 1; otherwise it
     * fires one day later. Both handled duration branches compute the same time, and durationType
     * values other than 1, 2 and 3 set nothing.
     */
    fun scheduleTodayAlarmOnUpdate(context: Context, medId: Int, alarmTime: Long, durationType: Int, requestCode: Int, flag: Int) {
        val alarmIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        when(durationType) {
            1 -> {
                alarmIntent.putExtra("my_medicine_id", medId)
                alarmIntent.putExtra("my_medicine_request_code",requestCode)
                alarmIntent.putExtra("my_medicine_alarm_time", alarmTime)

                pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                // flag 1 forces the next-day time even for a future alarmTime, e.g. alarmTime at
                // 20:00 today with flag 1 fires at 20:00 tomorrow.
                if (alarmTime >= System.currentTimeMillis() && flag != 1) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)
                    Log.d("TAG","notificationIssue notificationIssue 1049alarmDailyForTodaysWhenUpdate: $alarmTime")

                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime + AlarmManager.INTERVAL_DAY, pendingIntent!!)
                    Log.d("TAG","notificationIssue notificationIssue 1035 alarmDailyForTodaysWhenUpdate: ${alarmTime + AlarmManager.INTERVAL_DAY}")

                }
            }
            2, 3 -> {
                alarmIntent.putExtra("my_medicine_id", medId)
                alarmIntent.putExtra("my_medicine_request_code",requestCode)
                alarmIntent.putExtra("my_medicine_alarm_time", alarmTime)

                pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                if (alarmTime >= System.currentTimeMillis() && flag != 1) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)

                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime + AlarmManager.INTERVAL_DAY, pendingIntent!!)
                }
            }
        }
    }

    /**
     * Sets the first alarm of an every-numOfDays schedule for each timing. A future timing is set
     * as it is and stored with the fixed end value for durationType 1, or with endDate otherwise.
     * A past timing goes to dispatchSchedule. Request codes use the same 111-based daily scheme,
     * so cancelAlarms rebuilds them too.
     */
    suspend fun scheduleEveryXDays(params: AlarmEveryXDaysParams) {
        val context = params.context
        val medId = params.medId
        val timingList = params.timingList
        val durationType = params.durationType
        val startDate = params.mAlarmStartDate
        val endDate = params.mAlarmEndDate

        val myIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        medicalRoomDB = SelneRexRoomDB.getInstance(context)

        for (index in timingList.indices) {
            myIntent.putExtra("my_medicine_id", medId)
            val requestCode = Integer.parseInt(((index + 111).toString() +"" +medId))
            myIntent.putExtra("my_medicine_request_code",requestCode)
            myIntent.putExtra("my_medicine_alarm_time", timingList[index])
            // This assignment must stay before dispatchSchedule, whose helpers fire the shared
            // pendingIntent instead of building their own.
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // A past timing is never set as it is here; dispatchSchedule always moves it forward
            // by whole numOfDays periods.
            if (timingList[index] < System.currentTimeMillis()) {
                Log.d("TAG","alarmEveryXDays: notificationIssue in if time less than current time ${AlarmManager.INTERVAL_DAY * params. numOfDays + timingList[index]}")
                dispatchSchedule(alarmManager, params, index, requestCode, timingList[index])

            } else {

                Log.d("TAG","alarmEveryXDays: notificationIssue in else time greater than current time ${timingList[index]}")

                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timingList[index], pendingIntent!!)
                val todayAlarm = TodaysMedicine(medId, startDate, timingList[index], requestCode, if (durationType==1) 999999999999999999L else endDate, 0)
                medicalRoomDB.appointmentQueueDao.insert(todayAlarm)
            }
        }
    }

     /**
      * Sets one alarm for every pair of weekday and timing, at the next date on that weekday as
      * given by nextOccurrence with flag 0, and stores a row for each. durationType 1 stores the
      * fixed end value and every other type stores endDate. With 2 weekdays and 3 timings it sets
      * 6 alarms with 6 distinct request codes.
      */
     suspend fun scheduleEveryXDaysForTimings(context: Context, medId: Int, timingList: ArrayList<Long>, weekdays: ArrayList<Int>, durationType: Int, startDate: Long, endDate: Long) {
        val myIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        medicalRoomDB = SelneRexRoomDB.getInstance(context)

        for (weekDayIndex in weekdays.indices) {
            for (index in timingList.indices) {

                // Weekdays use Calendar.DAY_OF_WEEK numbering, 1 for Sunday to 7 for Saturday,
                // which nextOccurrence compares against today's value.
                val loopNextAlarmTime = nextOccurrence(weekdays[weekDayIndex], timingList[index], 0)

                myIntent.putExtra("my_medicine_id", medId)
                // The weekly code starts at 121 and appends the weekday, e.g. index 0, medId 42 and
                // weekday 3 give 121423, so it never equals a daily code (111 + medId).
                // cancelWeeklyAlarms rebuilds this same string.
                val requestCode = Integer.parseInt(((index + 121).toString() +"" +medId+weekdays[weekDayIndex]))
                myIntent.putExtra("my_medicine_request_code",requestCode)
                myIntent.putExtra("my_medicine_alarm_time", timingList[index])

                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, loopNextAlarmTime, PendingIntent.getBroadcast(context, requestCode, myIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                val todayAlarm = TodaysMedicine(medId, startDate, loopNextAlarmTime, requestCode, if (durationType==1) 999999999999999999L else endDate, 0)
                medicalRoomDB.appointmentQueueDao.insert(todayAlarm)
            }
        }
    }

    /**
     * Works like scheduleTodayAlarmOnUpdate, but the fallback adds numOfDays days instead of one,
     * e.g. numOfDays 3 moves a passed alarmTime by 259,200,000 ms. With numOfDays 0 the fallback
     * time equals alarmTime. Nothing is written to the database.
     */
    fun scheduleAlarm(context: Context, medId: Int, alarmTime: Long, numOfDays: Int, durationType: Int, requestCode: Int, flag: Int) {
        val myIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        when(durationType) {
            1 -> {
                myIntent.putExtra("my_medicine_id", medId)
                myIntent.putExtra("my_medicine_request_code",requestCode)
                myIntent.putExtra("my_medicine_alarm_time", alarmTime)

                pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                if (alarmTime >= System.currentTimeMillis() && flag != 1) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)

                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime + AlarmManager.INTERVAL_DAY * numOfDays, pendingIntent!!)

                }
            }
            2,3 -> {
                myIntent.putExtra("my_medicine_id", medId)
                myIntent.putExtra("my_medicine_request_code",requestCode)
                myIntent.putExtra("my_medicine_alarm_time", alarmTime)

                pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                if (alarmTime >= System.currentTimeMillis() && flag != 1) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)

                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime + AlarmManager.INTERVAL_DAY * numOfDays, pendingIntent!!)
                }
            }
        }
    }

    /**
     * Re-arms a weekly alarm on today's weekday. Today is always 1 to 7, so nextOccurrence never
     * takes its zero branch here: it returns timeInMillis when that is still ahead and flag is not
     * 1, and otherwise timeInMillis plus seven days.
     */
    fun scheduleNextOccurrence(context: Context, medId: Int, timeInMillis: Long, requestCode: Int, flag: Int) {
        val myIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)

        val nextTimeInMillis = nextOccurrence(today, timeInMillis, flag)
        myIntent.putExtra("my_medicine_id", medId)
        myIntent.putExtra("my_medicine_request_code", requestCode)
        // The extra keeps the unshifted timing, not the computed fire time.
        myIntent.putExtra("my_medicine_alarm_time", timeInMillis)

        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTimeInMillis, PendingIntent.getBroadcast(context, requestCode, myIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }

    /**
     * Cancels the system alarm for every stored medicine row and every appointment, then clears
     * all of the app's notifications. Database rows are left in place; only alarms and pending
     * intents are removed.
     */
    suspend fun cancelAllAlarms(context: Context) {

        medicalRoomDB = SelneRexRoomDB.getInstance(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val myIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        // Each row keeps its own requestCode, so daily and weekly alarms are both reached without
        // rebuilding their codes.
        val todayMedicationAlarms: List<TodaysMedicineMedicationPair> = medicalRoomDB.appointmentQueueDao.getAll()

        for( todayMedicationAlarm in todayMedicationAlarms) {
            // myIntent carries no extras, yet it still matches the scheduled intents, because
            // intent matching compares component, action and similar fields but not extras.
            val pendingIntent = PendingIntent.getBroadcast(context, todayMedicationAlarm.todaysMedicine.requestCode, myIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
        }

        val appointments = medicalRoomDB.appointmentDao.getAllAppointments()
        for (an_appointment in appointments) {
            val appointmentIntent = Intent(context, MyAppointmentBroadCastReceiver::class.java)
            // The action takes part in intent matching, so it must equal the action the
            // appointment alarm was set with; otherwise the cancel does not reach that alarm.
            appointmentIntent.action = "com.appointment.alarmgeneration"
            appointmentIntent.putExtra("my_appointment_id_alarm", an_appointment.appointmentId)
            val appointmentPendingIntent = PendingIntent.getBroadcast(context, an_appointment.appointmentId, appointmentIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            alarmManager.cancel(appointmentPendingIntent)
            appointmentPendingIntent.cancel()
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    /**
     * Cancels one appointment alarm and removes the notification whose id equals the appointment
     * id.
     */
    fun cancelAppointmentAlarm(context: Context, appointmentId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val myIntent = Intent(context, MyAppointmentBroadCastReceiver::class.java)
        myIntent.action = "com.appointment.alarmgeneration"
        myIntent.putExtra("my_appointment_id_alarm", appointmentId)
        val pendingIntent = PendingIntent.getBroadcast(context, appointmentId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(appointmentId)
    }

    /**
     * Cancels the daily-scheme alarms for a medicine by rebuilding the 111-based request codes.
     * timingList is read only for its size, so it must have as many entries as when the alarms
     * were set. On Android 10 and above it also removes the notification posted under each request
     * code.
     */
    fun cancelAlarms(context: Context, medId: Int, timingList: ArrayList<Long>) {
        val myIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            for (index in timingList.indices) {
                val requestCode = Integer.parseInt(((index + 111).toString() +"" + medId).toString())
                val pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cancelNotification(context, requestCode)
                }
            }
        } catch (e: Exception) {
            // Any exception, such as NumberFormatException from an over-long code, ends the loop
            // here and leaves the remaining indices uncancelled.
            Log.d("TAG", "cancelAlarm: " + e.localizedMessage)
        }
    }

    fun cancelNotification(context: Context, notificationId: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
    }

    /**
     * Cancels weekly alarms by rebuilding the 121-based codes set by scheduleEveryXDaysForTimings.
     * weekdays and timingList must match the lists used when scheduling, in both content and
     * order, because each code depends on the index and the weekday.
     */
    fun cancelWeeklyAlarms(context: Context, medId: Int, timingList: ArrayList<Long>, weekdays: ArrayList<Int>) {
        val myIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        for (weekDayIndex in weekdays.indices) {
            for (index in timingList.indices) {
                val calendar = Calendar.getInstance()
                calendar[Calendar.DAY_OF_WEEK] = weekdays[weekDayIndex]
                calendar.timeInMillis = timingList[index]
                val requestCode = Integer.parseInt((index + 121).toString() +"" +medId+weekdays[weekDayIndex])
                val pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cancelNotification(context, requestCode)
                }
            }
        }
    }

    /**
     * Deletes the stored queue rows for one medicine. System alarms are not touched, so a caller
     * that also needs them stopped must call cancelAlarms or cancelWeeklyAlarms as well.
     */
    suspend fun resetMedicineAlarms(db: SelneRexRoomDB, medId: Int) {
        db.userInformationDao.getMedicationById(medId)
        db.appointmentQueueDao.deleteByMedicineId(medId)
    }

    /**
     * Re-arms one daily alarm after a restart, without writing to the database. A future timing is
     * set as it is; a past one is moved to the same clock time today, or to tomorrow if that has
     * also passed.
     */
    fun setDailyAlarmAfterRestart(context: Context, medId: Int, timingList: Long, requestCode: Int) {
        val alarmIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val today = Calendar.getInstance()

        alarmIntent.putExtra("my_medicine_id", medId)
        alarmIntent.putExtra("my_medicine_request_code",requestCode)
        alarmIntent.putExtra("my_medicine_alarm_time", timingList)

        if (timingList < System.currentTimeMillis()) {

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timingList

            // set(year, month, day) keeps the clock time from timingList but moves the date to
            // today. Adding one day when that time has already passed today gives tomorrow at that
            // time, e.g. 08:00 three days ago seen at 09:00 becomes 08:00 tomorrow.
            calendar[today[Calendar.YEAR], today[Calendar.MONTH]] = today[Calendar.DAY_OF_MONTH]
            if (calendar.timeInMillis < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }


            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent!!)

        } else {
            // FLAG_CANCEL_CURRENT first discards any existing PendingIntent for this code, then
            // builds a new one with the current extras.
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timingList, pendingIntent!!)

        }
        Log.d("Daily", "setDailyAlarmAfterDeviceRestart: i'm started 1")
    }

    /**
     * Re-arms an every-numOfDays alarm after a restore, without storing a row. For example, with
     * numOfDays 2 and a timing 5 days 1 hour ago, the remainder by 2 days is 1 day 1 hour. The
     * alarm then fires 2 days minus that from now, 23 hours away, which is the timing plus 6 days.
     * When the elapsed time is an exact multiple, the remainder is 0 and the alarm is a full
     * period away. A future timing is set unchanged.
     */
    fun scheduleAlarmAfterRestore(context: Context, medId: Int, timingList: Long, numOfDays: Int, requestCode: Int) {

        val alarmIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        alarmIntent.putExtra("my_medicine_id", medId)
        alarmIntent.putExtra("my_medicine_request_code",requestCode)
        alarmIntent.putExtra("my_medicine_alarm_time", timingList)
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        if (timingList < System.currentTimeMillis()) {

            val today = Calendar.getInstance().timeInMillis

            // A Long remainder by zero throws ArithmeticException, so numOfDays must not be 0. The
            // new time is the first one after now that lies whole numOfDays periods after timingList.
            val extraDays = (today - timingList) % (AlarmManager.INTERVAL_DAY * numOfDays)

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                today + AlarmManager.INTERVAL_DAY * numOfDays - extraDays, pendingIntent!!)

        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timingList, pendingIntent!!)
        }

    }

    /**
     * Re-arms a weekly alarm after a restart, without storing a row. A past timing gets exactly
     * seven days added once, e.g. a timing 2 days ago fires 5 days from now.
     */
    fun setWeeklyAlarmAfterRestart(context: Context, medId: Int, timingList: Long, requestCode: Int) {

        val alarmIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        alarmIntent.putExtra("my_medicine_id", medId)
        alarmIntent.putExtra("my_medicine_request_code",requestCode)
        alarmIntent.putExtra("my_medicine_alarm_time", timingList)

        if (timingList < System.currentTimeMillis()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timingList + AlarmManager.INTERVAL_DAY*7, PendingIntent.getBroadcast(context, requestCode,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timingList, PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        Log.d("weekly", "setDailyAlarmAfterDeviceRestart: i'm started 2")

    }


    /**
     * Fires the shared pendingIntent numOfDays days after the given timing and stores the row with
     * endDate, e.g. numOfDays 3 adds 259,200,000 ms.
     */
    private suspend fun scheduleRepeatingAlarm(alarmManager: AlarmManager, medId: Int, timingList: Long, numOfDays: Int, requestCode: Int, startDate: Long, endDate: Long) {
        val alarmTime = timingList + AlarmManager.INTERVAL_DAY * numOfDays
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)
        val todayAlarm = TodaysMedicine(medId, startDate, alarmTime, requestCode, endDate, 0)
        medicalRoomDB.appointmentQueueDao.insert(todayAlarm)
    }

    /**
     * Same as scheduleRepeatingAlarm, but the row gets the fixed end value instead of an end date.
     */
    private suspend fun scheduleRepeatingAlarmForever(alarmManager: AlarmManager, medId: Int, timingList: Long, numOfDays: Int,
                                                      requestCode: Int, startDate: Long) {
        val alarmTime = timingList + AlarmManager.INTERVAL_DAY * numOfDays
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)
        val todayAlarm = TodaysMedicine(medId, startDate, alarmTime, requestCode, 999999999999999999L, 0)
        medicalRoomDB.appointmentQueueDao.insert(todayAlarm)
    }

    /**
     * Same shared-state rule. The new time is the first one after now on the stored timing's cycle.
     */
    private suspend fun scheduleFromLastTiming(alarmManager: AlarmManager, medId: Int, index: Int, timingList: ArrayList<Long>, numOfDays: Int, requestCode: Int,
                                               startDate: Long) {
        val today = Calendar.getInstance().timeInMillis
        // E.g. numOfDays 3 and a timing 7 days 2 hours ago: the remainder by 3 days is 1 day 2
        // hours, so alarmTime is now plus 1 day 22 hours, which is the timing plus 9 days.
        val extraDays = (today - timingList[index]) % (AlarmManager.INTERVAL_DAY * numOfDays)
        val alarmTime = today + AlarmManager.INTERVAL_DAY * numOfDays - extraDays
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)
        val todayAlarm = TodaysMedicine(medId, startDate, alarmTime, requestCode, 999999999999999999L, 0)
        medicalRoomDB.appointmentQueueDao.insert(todayAlarm)
    }

    /**
     * Uses the same cycle calculation as scheduleFromLastTiming but takes the start and end from
     * the map; a missing key becomes 0L.
     */
    private suspend fun scheduleWithDateRange(alarmManager: AlarmManager, medId: Int, index: Int, timingList: ArrayList<Long>, numOfDays: Int, requestCode: Int,
                                              dateRange: Map<String, Long>) {
        val startDate = dateRange["startDate"] ?: 0L
        val endDate = dateRange["endDate"] ?: 0L
        val today = Calendar.getInstance().timeInMillis
        val extraDays = (today - timingList[index]) % (AlarmManager.INTERVAL_DAY * numOfDays)
        val alarmTime = today + AlarmManager.INTERVAL_DAY * numOfDays - extraDays
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent!!)
        val todayAlarm = TodaysMedicine(medId, startDate, alarmTime, requestCode, endDate, 0)
        medicalRoomDB.appointmentQueueDao.insert(todayAlarm)
    }

    /**
     * Picks one of four helpers for a timing that has already passed. The restore helpers read
     * timingList[index], and the others use timingListAtIndex, which scheduleEveryXDays passes as
     * that same element.
     */
    private suspend fun dispatchSchedule(alarmManager: AlarmManager, params: AlarmEveryXDaysParams, index: Int, requestCode: Int, timingListAtIndex: Long) {
        val medId = params.medId
        val timingList = params.timingList
        val numOfDays = params.numOfDays
        val durationType = params.durationType
        val startDate = params.mAlarmStartDate
        val endDate = params.mAlarmEndDate
        val isAfterRestoreBackup = params.isAfterRestoreBackup

        // After a backup restore the next time is the first one after now on the timing's cycle; otherwise it is numOfDays after
        // the timing itself. durationType 1 takes the fixed end value, and every other type uses
        // endDate.
        if (isAfterRestoreBackup) {
            when(durationType) {
                1 -> scheduleFromLastTiming(alarmManager, medId, index, timingList, numOfDays, requestCode, startDate)
                else -> scheduleWithDateRange(alarmManager, medId, index, timingList, numOfDays, requestCode, mapOf("startDate" to startDate, "endDate" to endDate))
            }
        } else {
            when(durationType) {
                1-> scheduleRepeatingAlarmForever(alarmManager, medId, timingListAtIndex, numOfDays, requestCode, startDate)
                else -> scheduleRepeatingAlarm(alarmManager, medId, timingListAtIndex, numOfDays, requestCode, startDate, endDate)
            }
        }
    }

    // Next time on the given day of week; 0 when no day is given
    private fun nextOccurrence(medicationDay: Int, actualTiming: Long, flag: Int): Long {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)

        var daysUntilNextOccurrence: Long = 0

        if (medicationDay != 0) {
            if (medicationDay == today) {
                // On the medication day itself, a timing that is still ahead is used as it is
                // unless flag is 1; otherwise it moves a full week on.
                if (actualTiming > System.currentTimeMillis() && flag != 1) {
                    return actualTiming
                } else
                    daysUntilNextOccurrence = 7L
            } else if (medicationDay > today) {
                // Later this week: e.g. today Tuesday (3) and medicationDay Friday (6) give 3
                // days.
                daysUntilNextOccurrence = (medicationDay - today).toLong()
            } else {
                // Wraps into next week: e.g. today Friday (6) and medicationDay Tuesday (3) give 7
                // - 6 + 3 = 4 days.
                daysUntilNextOccurrence = (7 - today + medicationDay).toLong()
            }
        } else {
            return 0
        }
        // The days are added to actualTiming itself, so the result lands on medicationDay only
        // when actualTiming falls on today's date.
        return actualTiming + daysUntilNextOccurrence * AlarmManager.INTERVAL_DAY
    }
}
