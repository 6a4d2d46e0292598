/*
 * Builds alarm-style Android notifications for appointment and medication reminders out of custom
 * RemoteViews layouts. Each public builder first makes sure the single shared channel id exists,
 * creating it only when missing. It then picks layouts from the stored device height and
 * ScreenUtils.isTablet, fills in text and attaches PendingIntents. Button taps, dismissal and
 * snooze go as broadcasts to NotificationButton, while tapping the body opens an activity. The
 * finished Notification is returned to the caller, which is expected to post it.
 */
package notifications

import app.alarm.AppSettings
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.common.EncryptedPrefs
import app.common.ScreenUtils
import app.medical.Appointment
import app.medical.Medication
import java.security.SecureRandom
import java.util.Calendar
import selnerex.com.selnerex.activities.MedicationAlarmTriggeredScreen
import selnerex.com.selnerex.receivers.NotificationButton

/**
 * Holds no fields, so every call depends only on its arguments, shared preferences and system
 * services, and the builders can be called in any order.
 */
object ReminderNotifier {

    /**
     * Creates a new RemoteViews on each call, so one notification's views are never reused by
     * another; the boolean alone picks between the two layouts.
     */
    private fun appointmentExpandedViews(context: Context, isSmallScreen: Boolean): RemoteViews {
        return if (isSmallScreen) {
            RemoteViews(context.packageName, 2131558586)
        } else {
            RemoteViews(context.packageName, 2131558589)
        }
    }

    /**
     * In the true case this returns the same layout as appointmentExpandedViews does for true.
     */
    private fun appointmentCompactViews(context: Context, isSmallScreen: Boolean): RemoteViews {
        return if (isSmallScreen) {
            RemoteViews(context.packageName, 2131558586)
        } else {
            RemoteViews(context.packageName, 2131558584)
        }
    }

    /**
     * Its true case uses the same layout that medicationCompactViews uses for false.
     */
    private fun medicationExpandedViews(context: Context, isSmallScreen: Boolean): RemoteViews {
        return if (isSmallScreen) {
            RemoteViews(context.packageName, 2131558585)
        } else {
            RemoteViews(context.packageName, 2131558589)
        }
    }

    private fun medicationCompactViews(context: Context, isSmallScreen: Boolean): RemoteViews {
        return if (isSmallScreen) {
            RemoteViews(context.packageName, 2131558587)
        } else {
            RemoteViews(context.packageName, 2131558585)
        }
    }

    /**
     * Both builders call this only after getNotificationChannel returns null for the fixed id.
     * Whichever builder runs first therefore sets the channel's name, and later names are never
     * applied. The channel is set up silent and without vibration, matching the builders' null
     * sound and vibrate. Callers ignore the returned channel.
     */
    private fun createChannel(notificationManager: NotificationManager, channelName: String): NotificationChannel {
        val channel = NotificationChannel("com.selnerex.notification.group.id", channelName, 4).apply {
            enableLights(true)
            lightColor = -65536
            setSound(null, null)
            enableVibration(false)
            importance = NotificationManager.IMPORTANCE_HIGH
            lockscreenVisibility = 1
            vibrationPattern = longArrayOf(0L)
            // setBypassDnd can throw SecurityException; catching it here means the channel is
            // still registered on the next line, just without that setting.
            try {
                setBypassDnd(true)
            } catch (securityException: SecurityException) {
                Log.d("TAG", "createNotificationChannel: " + securityException.localizedMessage)
            }
        }
        notificationManager.createNotificationChannel(channel)
        return channel
    }

    /**
     * Joins name, formatted dosage and shape title with spaces, and appends the instruction after
     * a comma only when it is non-empty and differs from a fixed resource string. For example,
     * "Aspirin", a dosage, "tablet" and "after meals" give "Aspirin <dosage> tablet, after meals",
     * while an empty instruction drops the comma part.
     */
    private fun buildMedicationTitle(
        context: Context,
        name: String,
        dosageCount: Float,
        shapeTitle: String,
        instruction: String
    ): String {
        val dosageLabel = ReminderUtils.formatNumber(dosageCount)
        if (instruction.length > 0 && instruction != context.getString(2131952165)) {
            return "$name $dosageLabel $shapeTitle, $instruction"
        }
        return "$name $dosageLabel $shapeTitle"
    }

    /**
     * Zeroes four fields of the current calendar, then clones it and moves the clone forward one
     * unit. The result has the form "<relative> <connector> <formatted time>".
     */
    private fun buildAppointmentTimeText(context: Context, appointment: Appointment): CharSequence {
        val calendar = Calendar.getInstance()
        calendar.set(11, 0)
        calendar.set(12, 0)
        calendar.set(13, 0)
        calendar.set(14, 0)
        val tomorrow = calendar.clone() as Calendar
        tomorrow.add(5, 1)
        val paddedName = SpannableString(appointment.doctorName ?: "")
        paddedName.setSpan(StyleSpan(1), 0, paddedName.length, 33)
        // Compares epoch millis; a date exactly equal to the clone's time falls into the second
        // string.
        val relative = if (appointment.appointmentDate < tomorrow.timeInMillis) {
            context.getString(2131952388)
        } else {
            context.getString(2131952390)
        }
        return "$relative ${context.getString(2131951708)} ${TimeFormatter.formatTime(appointment.appointmentDate, context)}"
    }

    /**
     * Parses medicineShape as an int, using 0 when it is null or not numeric, and returns the
     * position of the first option whose minValue matches. For example, shape "3" with option
     * minValues 0, 2, 3 gives 2, and shape "x" looks for 0. When nothing matches, the -1 from
     * indexOfFirst is turned into 0.
     */
    private fun findMedicationTypeIndex(context: Context, medication: Medication): Int {
        val typeMin = medication.medicineShape?.let {
            it.toIntOrNull()
        } ?: 0
        return AppSettings.createOptionItems(context).indexOfFirst {
            it.minValue == typeMin
        }.takeIf {
            it >= 0
        } ?: 0
    }

    /**
     * Uses an inclusive threshold on the stored height: 4.5 counts as small and 5.0 does not. A
     * missing key reads as 0.0, which also counts as small. Any exception while opening or reading
     * the preferences yields false instead.
     */
    private fun isSmallScreen(context: Context): Boolean {
        return try {
            val prefs = EncryptedPrefs(context, "SelneRexPrefs", "SelneRex")
            prefs.getFloat("device_height", 0.0f) <= 4.5f
        } catch (securityException: Exception) {
            false
        }
    }

    /**
     * Creates two broadcasts that share appointmentId as the request code. Their different actions
     * keep them apart as separate PendingIntents. The same two view ids are wired on both
     * RemoteViews passed in.
     */
    private fun bindAppointmentButtons(
        context: Context,
        expandedViews: RemoteViews,
        compactViews: RemoteViews,
        appointmentId: Int
    ) {
        val willGoIntent = Intent(context, NotificationButton::class.java).apply {
            action = "appointment_action_i_will_go"
            putExtra("my_appointment_id_alarm", appointmentId)
            putExtra("my_appointment_triggered", true)
        }
        val willGoPendingIntent = PendingIntent.getBroadcast(context, appointmentId, willGoIntent, 335544320)

        val skipIntent = Intent(context, NotificationButton::class.java).apply {
            action = "appointment_action_skip"
            putExtra("my_appointment_id_alarm", appointmentId)
            putExtra("my_appointment_triggered", true)
        }
        val skipPendingIntent = PendingIntent.getBroadcast(context, appointmentId, skipIntent, 335544320)

        expandedViews.setOnClickPendingIntent(2131362775, willGoPendingIntent)
        compactViews.setOnClickPendingIntent(2131362775, willGoPendingIntent)
        expandedViews.setOnClickPendingIntent(2131362774, skipPendingIntent)
        compactViews.setOnClickPendingIntent(2131362774, skipPendingIntent)
    }

    /**
     * Works like bindAppointmentButtons, but the extras carry timesCount and requestCode so the
     * receiver can tell which dose the button refers to.
     */
    private fun bindMedicationButtons(
        context: Context,
        expandedViews: RemoteViews,
        compactViews: RemoteViews,
        timesCount: Int,
        requestCode: Int
    ) {
        val takenIntent = Intent(context, NotificationButton::class.java).apply {
            action = "action_i_have_taken"
            putExtra("medication_alarm_daily", timesCount)
            putExtra("my_medicine_request_code", requestCode)
        }
        val takenPendingIntent = PendingIntent.getBroadcast(context, requestCode, takenIntent, 335544320)

        val skipIntent = Intent(context, NotificationButton::class.java).apply {
            action = "action_skip"
            putExtra("medication_alarm_daily", timesCount)
            putExtra("my_medicine_request_code", requestCode)
        }
        val skipPendingIntent = PendingIntent.getBroadcast(context, requestCode, skipIntent, 335544320)

        expandedViews.setOnClickPendingIntent(2131362775, takenPendingIntent)
        compactViews.setOnClickPendingIntent(2131362775, takenPendingIntent)
        expandedViews.setOnClickPendingIntent(2131362774, skipPendingIntent)
        compactViews.setOnClickPendingIntent(2131362774, skipPendingIntent)
    }

    /**
     * Builds the appointment reminder. It ensures the channel exists, chooses layouts, writes
     * title and time text, creates the content and snooze PendingIntents, and binds the buttons
     * before building the notification.
     */
    fun buildAppointmentNotification(
        context: Context,
        appointment: Appointment,
        appointmentId: Int,
        triggeredIntent: Intent
    ): Notification {
        val notificationManager = context.getSystemService("notification") as NotificationManager
        if (notificationManager.getNotificationChannel("com.selnerex.notification.group.id") == null) {
            createChannel(notificationManager, context.getString(2131951692))
        }

        val smallScreen = isSmallScreen(context)
        val tablet = ScreenUtils.isTablet(context)
        val appointmentTitle = context.getString(2131952440)
        val doctorName = appointment.doctorName ?: ""
        val appointmentNote = appointment.appointmentNote ?: ""
        // With a doctor name of "<doctor>", a tablet gives "<title> <doctor>" and other devices
        // give "<title> \n<doctor>".
        val separator = if (tablet) " " else " \n"
        val compactTitle = "$appointmentTitle$separator$doctorName"

        var timeText: CharSequence = buildAppointmentTimeText(context, appointment)
        // The note is only added when it is non-empty, which gives "<time text>, <note>".
        if (appointmentNote.length > 0) {
            timeText = "$timeText, $appointmentNote"
        }

        val compactViews = appointmentCompactViews(context, smallScreen)
        val expandedViews = appointmentExpandedViews(context, tablet)
        val heads_upViews = RemoteViews(context.packageName, 2131558588)

        // The two branches write to different view ids. On tablets the compact view hides the
        // element that the other branch fills with the doctor name.
        if (tablet) {
            expandedViews.setTextViewText(2131362720, timeText)
            expandedViews.setTextViewText(2131362776, compactTitle)
            compactViews.setTextViewText(2131362776, compactTitle)
            compactViews.setViewVisibility(2131362720, 8)
        } else {
            expandedViews.setTextViewText(2131362773, timeText)
            expandedViews.setTextViewText(2131362775, context.getString(2131951968))
            expandedViews.setTextViewText(2131362776, appointmentTitle)
            compactViews.setTextViewText(2131362776, appointmentTitle)
            compactViews.setTextViewText(2131362720, doctorName)
        }

        // Small-screen compact layouts never receive the time text.
        if (!smallScreen) {
            compactViews.setTextViewText(2131362773, timeText)
        }

        heads_upViews.apply {
            setTextViewText(2131362776, compactTitle)
            setTextViewText(2131362773, timeText)
            setTextViewText(2131362775, context.getString(2131951968))
        }

        // A random request code gives each notification its own activity PendingIntent rather than
        // updating one created earlier.
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            SecureRandom().nextInt(),
            triggeredIntent,
            201326592
        )

        // This intent is passed to setDeleteIntent below, so dismissing the notification
        // broadcasts the snooze action. The full-screen slot reuses contentPendingIntent instead.
        val fullScreenIntent = Intent(context, NotificationButton::class.java).apply {
            action = "appointment_action_snooze"
            putExtra("my_appointment_id_alarm", appointmentId)
            putExtra("my_appointment_triggered", true)
        }
        val fullScreenPendingIntent = PendingIntent.getBroadcast(context, appointmentId, fullScreenIntent, 335544320)

        // Buttons are bound on expandedViews and heads_upViews only; compactViews gets no click
        // targets from this call.
        bindAppointmentButtons(context, expandedViews, heads_upViews, appointmentId)

        // compactViews becomes the content view, expandedViews the heads-up view and heads_upViews
        // the big view. setAutoCancel(false) keeps the notification after its body is tapped.
        return NotificationCompat.Builder(
            context,
            "com.selnerex.notification.group.id"
        ).setSmallIcon(2131231320)
            .setContentIntent(contentPendingIntent)
            .setPriority(1)
            .setCategory("alarm")
            .setWhen(System.currentTimeMillis())
            .setVisibility(1)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(compactViews)
            .setCustomHeadsUpContentView(expandedViews)
            .setCustomBigContentView(heads_upViews)
            .setAutoCancel(false)
            .setDeleteIntent(fullScreenPendingIntent)
            .setFullScreenIntent(contentPendingIntent, true).setSound(null)
            .setVibrate(null)
            .build()
    }

    /**
     * Builds the medication reminder in the same order as the appointment builder. The content
     * intent here is built locally and opens MedicationAlarmTriggeredScreen with the dose extras.
     */
    fun buildMedicationNotification(
        context: Context,
        medication: Medication,
        requestCode: Int,
        timesCount: Int
    ): Notification {
        val notificationManager = context.getSystemService("notification") as NotificationManager
        if (notificationManager.getNotificationChannel("com.selnerex.notification.group.id") == null) {
            createChannel(notificationManager, context.getString(2131952053))
        }

        val contentIntent = Intent(context, MedicationAlarmTriggeredScreen::class.java).apply {
            putExtra("medication_alarm_daily", timesCount)
            putExtra("my_medicine_request_code", requestCode)
            addFlags(268435456)
        }

        val name = medication.medicineName ?: ""
        val instruction = medication.medicineInstruction ?: ""
        val shapeStr = medication.medicineShape ?: ""
        // The shape title is looked up only when AppSettings.isInteger accepts the shape string;
        // otherwise it stays empty. findMedicationTypeIndex parses the value again and maps a
        // missing match to index 0 in the freshly created option list.
        val shapeTitle = if (AppSettings.isInteger(shapeStr)) {
            val index = findMedicationTypeIndex(context, medication)
            val shapes = AppSettings.createOptionItems(context)
            shapes[index].shapeName
        } else {
            ""
        }

        val smallScreen = isSmallScreen(context)
        val tablet = ScreenUtils.isTablet(context)
        val compactViews = medicationCompactViews(context, smallScreen)
        val expandedViews = medicationExpandedViews(context, tablet)
        val heads_upViews = RemoteViews(context.packageName, 2131558588)

        val title = buildMedicationTitle(
            context,
            name,
            medication.medicineDosageCount,
            shapeTitle,
            instruction
        )

        // All three layouts show the same title at the same view id.
        compactViews.setTextViewText(2131362773, title)
        expandedViews.setTextViewText(2131362773, title)
        heads_upViews.setTextViewText(2131362773, title)

        val contentPendingIntent = PendingIntent.getActivity(
            context,
            SecureRandom().nextInt(),
            contentIntent,
            201326592
        )

        val fullScreenIntent = Intent(context, NotificationButton::class.java).apply {
            action = "medication_action_snooze"
            putExtra("medication_alarm_daily", timesCount)
            putExtra("my_medicine_request_code", requestCode)
        }
        // This shares requestCode with the taken and skip broadcasts, and only its action tells
        // them apart.
        val fullScreenPendingIntent = PendingIntent.getBroadcast(context, requestCode, fullScreenIntent, 335544320)

        bindMedicationButtons(context, expandedViews, heads_upViews, timesCount, requestCode)

        // Unlike the appointment builder, this marks the notification ongoing. setChannelId
        // repeats the id already given to the Builder constructor.
        return NotificationCompat.Builder(
            context,
            "com.selnerex.notification.group.id"
        ).setSmallIcon(2131231398)
            .setContentIntent(contentPendingIntent)
            .setPriority(1)
            .setCategory("alarm")
            .setChannelId("com.selnerex.notification.group.id")
            .setWhen(System.currentTimeMillis())
            .setVisibility(1)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(compactViews)
            .setCustomHeadsUpContentView(expandedViews)
            .setCustomBigContentView(heads_upViews)
            .setOngoing(true)
            .setAutoCancel(false)
            .setDeleteIntent(fullScreenPendingIntent)
            .setFullScreenIntent(contentPendingIntent, true)
            .setSound(null)
            .setVibrate(null)
            .build()
    }
}
