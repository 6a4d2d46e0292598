/*
 * Builds a version-8 medical_reminder database by hand with raw SQL, then opens it through
 * SelneRexRoomDB.getInstance so Room migrates it to version 11. Order matters: the instance is
 * reset and the old file deleted before the tables are made. The SQLite handle is given version 8
 * and closed before getInstance runs. The rows are read back through the DAOs, and one alarm must
 * be armed again after the migration.
 */
package selnerex.com.selnerex.roomdb

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.BackgroundHost

@RunWith(RobolectricTestRunner::class)
class MigrationJobTest {
    private val context = BackgroundHost.context

    @After
    fun end() = BackgroundHost.stop()

    /** A version-8 database opens through getInstance at version 11 with its rows; the migration broadcast re-arms alarms. */
    @Test
    fun version8DatabaseMigratesTo11KeepingRows(): Unit = runBlocking {
        BackgroundHost.start()
        // Reset before the file is removed and rebuilt, so the later getInstance call opens the
        // file written here.
        SelneRexRoomDB.resetDatabase()
        context.deleteDatabase("medical_reminder")
        // Granted so that a broadcast sent with this permission can be delivered in this run.
        shadowOf(context as Application).grantPermissions("com.medical_reminder.LOCAL_BROADCAST")
        val at = System.currentTimeMillis() + 86_400_000L
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("medical_reminder"), null).apply {
            // Each INSERT below lists its values in this column order, so changing a column list
            // means changing its INSERT too.
            execSQL("CREATE TABLE myappointment (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, doctor_name TEXT, doctor_phone_number TEXT, appointment_date INTEGER NOT NULL, appointment_time INTEGER NOT NULL, appointment_reminder TEXT, appointment_note TEXT, appointment_snooze INTEGER NOT NULL, appointment_taken INTEGER NOT NULL, doctor_email_address TEXT, appointment_alarm_and_vibration TEXT, appointment_key INTEGER NOT NULL)")
            execSQL("CREATE TABLE doctorList (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, doctor_name TEXT, doctor_number TEXT, doctor_email TEXT)")
            execSQL("CREATE TABLE myhistory (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, history_name TEXT, history_type INTEGER NOT NULL, history_date INTEGER NOT NULL, history_time INTEGER NOT NULL, history_med_quantity REAL NOT NULL, history_med_quantity_type INTEGER NOT NULL, history_med_action INTEGER NOT NULL, history_instruction_or_note TEXT, history_group_date TEXT, history_dosage_unit TEXT, history_key INTEGER)")
            execSQL("CREATE TABLE mymedication (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, medicine_name TEXT, medicine_shape TEXT, medicine_color INTEGER NOT NULL, medicine_dosage REAL NOT NULL, medicine_interval INTEGER NOT NULL, medicine_start_time INTEGER NOT NULL, medicine_end_time INTEGER NOT NULL, medicine_instruction TEXT, medicine_start_date INTEGER NOT NULL, medicine_end_date INTEGER NOT NULL, medicine_duration INTEGER NOT NULL, medicine_timings TEXT, medicine_interval_values TEXT, every_x_days INTEGER NOT NULL, medicine_dosage_unit TEXT)")
            execSQL("CREATE TABLE myinformation (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, userprofilephoto TEXT, username TEXT, user_phone_number TEXT, user_dob INTEGER NOT NULL, gender TEXT, bloodgroup TEXT, user_weight TEXT, user_height TEXT, weight_unit INTEGER NOT NULL, medical_insurance TEXT, medical_insurance_id TEXT)")
            execSQL("CREATE TABLE mytodaysmedicine (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, medicine_id INTEGER NOT NULL, medicine_time_list INTEGER NOT NULL, medicine_taken_or_not INTEGER NOT NULL, medication_request_code INTEGER NOT NULL, medication_end_date INTEGER NOT NULL, medication_week_day INTEGER NOT NULL, medication_is_snooze_alarm INTEGER NOT NULL, medication_taken_time INTEGER NOT NULL, medication_key INTEGER NOT NULL)")
            execSQL("INSERT INTO myappointment VALUES (1, 'Dr Lee', '+1 650-253-0000', $at, $at, '1', 'bring notes', 0, 0, 'lee@example.com', '1,1', 77)")
            // This number has spaces around it and dashes inside. After migration it reads as US:
            // followed by its ten digits, with the +1 and the punctuation gone.
            execSQL("INSERT INTO doctorList VALUES (1, 'Dr Lee', ' +1 650-253-0000 ', 'lee@example.com')")
            // The name must survive migration even with NULL number and email.
            execSQL("INSERT INTO doctorList VALUES (2, 'Dr Kim', NULL, NULL)") // saved without a number
            execSQL("INSERT INTO myhistory VALUES (1, 'Aspirin', 1, 0, 0, 1.0, 1, 1, '', '01-Jan-2026', 'mg', 5)")
            // Color 3 written here reads back as 2 after migration.
            execSQL("INSERT INTO mymedication VALUES (1, 'Aspirin', 'abc', 3, 1.0, 2, 0, 0, '', 0, $at, 2, '', '', 0, 'mg')")
            execSQL("INSERT INTO myinformation VALUES (1, '', 'Ann', '', 0, 'F', 'A+', '60', '170', 1, '', '')")
            // Request code 1111 and medication_key 5, the same key as the history row's
            // history_key.
            execSQL("INSERT INTO mytodaysmedicine VALUES (1, 1, $at, 0, 1111, $at, 0, 0, 0, 5)")
            // Setting version writes SQLite's user_version, which Room reads to pick the
            // migrations that start from 8.
            version = 8
            close()
        }

        val db = SelneRexRoomDB.getInstance(context)
        // The file's user_version must now read 11.
        assertEquals(11, db.openHelper.readableDatabase.version)
        val appointment = db.appointmentDao.getAllAppointments().single()
        val doctor = db.historyDao.getDoctorById(1)!!
        assertEquals("US:6502530000", doctor.doctorNumber)
        assertEquals("Dr Kim", db.historyDao.getDoctorById(2)!!.doctorName)
        // The appointment gains doctorId 1, the doctorList row with the same name, and its phone
        // is rewritten the same way as the doctor's.
        assertEquals(listOf(1, "US:6502530000", "bring notes"), listOf(appointment.doctorId, appointment.doctorPhoneNumber, appointment.appointmentNote))
        assertEquals(listOf("Aspirin" to 2), db.userInformationDao.getAllMedicationsSync().map { it.medicineName to it.medicineColor })
        assertEquals(1, db.medicationDao.getHistoryCount())
        assertEquals("Ann", db.doseDao.getAllInformation().single().userName)
        assertEquals(1111, db.appointmentQueueDao.getAll().single().todaysMedicine.requestCode)
        // The one alarm re-armed after migration carries request code 1, the appointment's row id,
        // not the queue row's 1111.
        assertEquals(listOf(1), BackgroundHost.await({ BackgroundHost.alarms().map { shadowOf(it.operation).requestCode } }) { it.isNotEmpty() })
    }
}
