/*
 * Builds the app's single Room database file, "medical_reminder", and carries existing files
 * forward from version 8 through 11. getInstance creates the shared instance on first use with the
 * three migrations registered, and resetDatabase closes it and clears it so the next getInstance
 * builds a fresh one. The 8→9 step rebuilds six tables from the lazily built tableSchemas and
 * then, on the main thread, registers a receiver and sends it a package-restricted broadcast. The
 * 9→10 step adds two queue tables. The 10→11 step adds doctor columns, rewrites stored doctor
 * numbers, links appointments to doctors and remaps medicine color and shape values.
 */
package selnerex.com.selnerex.roomdb

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteException
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.appointment.dao.AppointmentDao
import app.appointment.dao.AppointmentDao2
import app.appointment.dao.AppointmentReceiverIntentQueueDao
import app.appointment.dao.CombinedDataSource
import app.appointment.dao.MedicationDao
import app.appointment.dao.MedicationDao2
import app.appointment.dao.MyInformationDao
import app.appointment.dao.ReminderDao
import app.appointment.dao.TodaysMedicineDao
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.receivers.BootCompletedBroadcastReceiver
import schema.TableSchema
import app.alarm.ReminderUtils

/**
 * Room generates the concrete subclass and the body of every abstract DAO getter below, so these
 * properties hold no state of their own.
 */
abstract class SelneRexRoomDB : RoomDatabase() {

    abstract val appointmentDao: AppointmentDao

    abstract val historyDao: MedicationDao

    abstract val medicationDao: AppointmentDao2

    abstract val userInformationDao: MedicationDao2

    abstract val todaysMedicineDao: ReminderDao

    abstract val doseDao: MyInformationDao

    abstract val medicineReceiverQueueDao: AppointmentReceiverIntentQueueDao

    abstract val appointmentQueueDao: TodaysMedicineDao

    abstract val combinedDataSource: CombinedDataSource
    /**
     * Each table in tableSchemas is rebuilt in list order, and only then are the post-migration
     * tasks queued. Any failure is logged and rethrown, so the upgrade fails instead of opening a
     * partly migrated file.
     */
    class Migration8To9 : Migration(8, 9) {

        override fun migrate(db: SupportSQLiteDatabase) {
            try {
                // Touching tableSchemas here is the first use of the lazy list, so it is built
                // during this migration.
                tableSchemas.forEach { table ->
                    migrateTable(
                        db,
                        table.name,
                        table.definition,
                        table.columns
                    )
                }
                // This runs only after every table copy succeeded, because an exception above
                // skips it.
                schedulePostMigrationTasks()
            } catch (e: Exception) {
                Log.d("SelneRexRoomDB", "migrate: e = ${e.localizedMessage}")
                throw e
            }
        }

        // Rebuilds the table with the new schema and copies the existing rows over
        private fun migrateTable(
            db: SupportSQLiteDatabase,
            tableName: String,
            newTableSchema: String,
            existingColumns: String
        ) {
            // The four statements must run in this order. Creating new_X first keeps the old rows
            // readable for the copy, and the drop must come before the rename, because new_X
            // cannot take the name X while X still exists. Every name in existingColumns must
            // exist in both the old table and the new definition, or the INSERT throws.
            try {
                executeSqlQuery(db, "CREATE TABLE new_$tableName ($newTableSchema)")
                executeSqlQuery(
                    db,
                    """
                    INSERT INTO new_$tableName ($existingColumns)
                    SELECT $existingColumns FROM $tableName
                   """.trimIndent()
                )
                // After this drop, the copied rows in new_X are the only ones left, so a failure
                // at the rename leaves the data under the new_ name.
                executeSqlQuery(db, "DROP TABLE $tableName")
                executeSqlQuery(db, "ALTER TABLE new_$tableName RENAME TO $tableName")
            } catch (e: SQLiteException) {
                Log.d("SelneRexRoomDB", "migrateTable: e: ${e.localizedMessage}")
                throw e
            }
        }

        /**
         * Every statement in migrateTable goes through here, so a failing SQL string is logged
         * once here and again by each caller up the chain before the exception leaves migrate.
         */
        private fun executeSqlQuery(db: SupportSQLiteDatabase, sqlQuery: String) {
            try {
                db.execSQL(sqlQuery)
            } catch (e: SQLiteException) {
                Log.d("SelneRexRoomDB", "executeSqlQuery: e = ${e.localizedMessage}")
                throw e
            }
        }

        private fun schedulePostMigrationTasks() {
            // Posting to the main looper defers the broadcast until after migrate has returned and
            // the main thread is free, rather than sending it from whatever thread is opening the
            // database.
            Handler(Looper.getMainLooper()).post {
                performPostMigrationTasks()
            }
        }

        private fun performPostMigrationTasks() {
            // getContext() is forced non-null here, so this throws if the application context has
            // not been set by the time the posted task runs.
            val context = MyApplication.getContext()!!
            // The receiver is registered on the application context with RECEIVER_NOT_EXPORTED, so
            // it only accepts broadcasts from this app. It must be registered before the
            // sendBroadcast below, or the broadcast has no listener.
            ContextCompat.registerReceiver(
                context,
                BootCompletedBroadcastReceiver(),
                IntentFilter("com.medical_reminder.MIGRATION"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            Log.d("TAG", "performPostMigrationTasks: ")
            // The intent is limited to this package, and the second argument requires that
            // receivers hold the named permission.
            MyApplication.getContext()?.sendBroadcast(
                Intent("com.medical_reminder.MIGRATION")
                    .setPackage(MyApplication.getContext()!!.packageName),
                "com.medical_reminder.LOCAL_BROADCAST"
            )
        }

    }

    /**
     * Both tables use CREATE TABLE IF NOT EXISTS, so running this step against a file that already
     * has them leaves those tables and their rows untouched.
     */
    class Migration9To10 : Migration(9, 10) {
        override fun migrate(db: SupportSQLiteDatabase) {
            try {
                db.execSQL(
                    """
                CREATE TABLE IF NOT EXISTS medicine_receiver_intent_queue (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    medicine_request_code INTEGER NOT NULL,
                    medicine_intent_data TEXT NOT NULL
                )""".trimIndent()
                )

                // This table has the same shape as the medicine queue above: an autoincrement id,
                // an integer request code and text intent data, all NOT NULL.
                db.execSQL(
                    """
                CREATE TABLE IF NOT EXISTS appointment_receiver_intent_queue (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    appointment_request_code INTEGER NOT NULL,
                    appointment_intent_data TEXT NOT NULL
                )""".trimIndent()
                )
            } catch (e: SQLiteException) {
                Log.d("SelneRexRoomDB", "migrate: e = ${e.localizedMessage}")
                throw e
            }
        }
    }

    class Migration10To11 : Migration(10, 11) {
        override fun migrate(db: SupportSQLiteDatabase) {

            // The four new columns are nullable with DEFAULT NULL, so existing rows get NULL in
            // each without needing a value.
            db.execSQL("ALTER TABLE mymedication ADD COLUMN doctor_id INTEGER DEFAULT NULL")
            db.execSQL("ALTER TABLE myappointment ADD COLUMN doctor_id INTEGER DEFAULT NULL")
            db.execSQL("ALTER TABLE doctorList ADD COLUMN doctor_speciality TEXT DEFAULT NULL")
            db.execSQL("ALTER TABLE doctorList ADD COLUMN doctor_address TEXT DEFAULT NULL")

            // Normalize doctor numbers and link existing appointments to their doctor
            db.query("SELECT id, doctor_number, doctor_name FROM doctorList").use { cursor ->
            while (cursor.moveToNext()) {
                // Each doctorList row yields its id, its name and its stored number.
                val doctorId = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                val doctorName = cursor.getString(cursor.getColumnIndexOrThrow("doctor_name"))
                // Rows whose doctor_number is NULL are skipped, so their number is not rewritten
                // and no appointment is linked to them.
                val rawNumber = cursor.getString(cursor.getColumnIndexOrThrow("doctor_number")) ?: continue

                val trimmedNumber = rawNumber.trim()
                // The normalized form is written back to doctorList, but appointments are matched
                // below against only the trimmed form. Matching must use the trimmed form because
                // appointment numbers still hold their old text.
                val normalizedNumber = ReminderUtils.normalizePhone(trimmedNumber)

                db.execSQL(
                    "UPDATE doctorList SET doctor_number = ? WHERE id = ?",
                    arrayOf(normalizedNumber, doctorId)
                )

                // For an appointment to be linked, its trimmed doctor name must equal the doctor's
                // trimmed name, and its trimmed phone must equal the trimmed raw number. On a
                // match, the appointment gets doctor_id and the normalized number. A NULL
                // doctor_name makes TRIM return NULL, so that comparison is never true and the row
                // stays unlinked.
                db.execSQL(
                    """
                UPDATE myappointment
                SET doctor_id = ?, doctor_phone_number = ?
                WHERE TRIM(doctor_name) = TRIM(?) AND TRIM(doctor_phone_number) = ?
                """.trimIndent(),
                    arrayOf(doctorId, normalizedNumber, doctorName, trimmedNumber)
                )
            }

            }

            // Lowers medicine_color by one only for rows with a positive color whose shape is
            // non-NULL and does not begin with a digit (GLOB '[0-9]*' matches a leading digit).
            // For example, shape "oval" with color 3 becomes 2, while shape "2" with color 3 keeps
            // 3.
            db.execSQL(
                """
                UPDATE mymedication
                SET medicine_color = medicine_color - 1
                WHERE medicine_color > 0
                AND medicine_shape IS NOT NULL
                AND medicine_shape NOT GLOB '[0-9]*'
                """.trimIndent()
            )

            // This runs after the color update, so rows rewritten here from '2' to '1' were
            // already excluded from the decrement by their leading digit.
            db.execSQL(
                """
                UPDATE mymedication
                SET medicine_shape = '1'
                WHERE medicine_shape = '2'
                """.trimIndent()
            )
        }
    }

    /**
     * This companion object holds the singleton and one shared object for each migration step.
     */
    companion object {
        @Volatile
        private var INSTANCE: SelneRexRoomDB? = null

        private val MIGRATION_8_9 = Migration8To9()

        private val MIGRATION_9_10 = Migration9To10()

        private val MIGRATION_10_11 = Migration10To11()

        /**
         * Each entry pairs a table name with its new column definitions and the comma-separated
         * column list to copy. The list is used only by Migration8To9.
         */
        private val tableSchemas by lazy {
            listOf(
                TableSchema(
                    name = "myappointment",
                    definition = """
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    doctor_name TEXT,
                    doctor_phone_number TEXT,
                    appointment_date INTEGER NOT NULL,
                    appointment_time INTEGER NOT NULL,
                    appointment_reminder TEXT,
                    appointment_note TEXT,
                    appointment_snooze INTEGER NOT NULL,
                    appointment_taken INTEGER NOT NULL,
                    doctor_email_address TEXT,
                    appointment_alarm_and_vibration TEXT,
                    appointment_key INTEGER NOT NULL
                """,
                    columns = """
                    id, doctor_name, doctor_phone_number, appointment_date, appointment_time, appointment_reminder, appointment_note, appointment_snooze, appointment_taken, doctor_email_address, appointment_alarm_and_vibration, appointment_key
                """
                ),
                TableSchema(
                    name = "doctorList",
                    definition = """
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    doctor_name TEXT,
                    doctor_number TEXT,
                    doctor_email TEXT
                """,
                    columns = """
                    id, doctor_name, doctor_number, doctor_email
                """
                ),
                TableSchema(
                    name = "myhistory",
                    definition = """
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    history_name TEXT,
                    history_type INTEGER NOT NULL,
                    history_date INTEGER NOT NULL,
                    history_time INTEGER NOT NULL,
                    history_med_quantity REAL NOT NULL,
                    history_med_quantity_type INTEGER NOT NULL,
                    history_med_action INTEGER NOT NULL,
                    history_instruction_or_note TEXT,
                    history_group_date TEXT,
                    history_dosage_unit TEXT,
                    history_key INTEGER
                """,
                    columns = """
                    id, history_name, history_type, history_date, history_time, history_med_quantity, history_med_quantity_type, history_med_action, history_instruction_or_note, history_group_date, history_dosage_unit, history_key
                """
                ),
                TableSchema(
                    name = "mymedication",
                    definition = """
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    medicine_name TEXT,
                    medicine_shape TEXT,
                    medicine_color INTEGER NOT NULL,
                    medicine_dosage REAL NOT NULL,
                    medicine_interval INTEGER NOT NULL,
                    medicine_start_time INTEGER NOT NULL,
                    medicine_end_time INTEGER NOT NULL,
                    medicine_instruction TEXT,
                    medicine_start_date INTEGER NOT NULL,
                    medicine_end_date INTEGER NOT NULL,
                    medicine_duration INTEGER NOT NULL,
                    medicine_timings TEXT,
                    medicine_interval_values TEXT,
                    every_x_days INTEGER NOT NULL,
                    medicine_dosage_unit TEXT
                """,
                    columns = """
                    id, medicine_name, medicine_shape, medicine_color, medicine_dosage, medicine_interval, medicine_start_time, medicine_end_time, medicine_instruction, medicine_start_date, medicine_end_date, medicine_duration, medicine_timings, medicine_interval_values, every_x_days, medicine_dosage_unit
                """
                ),
                TableSchema(
                    name = "myinformation",
                    definition = """
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    userprofilephoto TEXT,
                    username TEXT,
                    user_phone_number TEXT,
                    user_dob INTEGER NOT NULL,
                    gender TEXT,
                    bloodgroup TEXT,
                    user_weight TEXT,
                    user_height TEXT,
                    weight_unit INTEGER NOT NULL,
                    medical_insurance TEXT,
                    medical_insurance_id TEXT
                """,
                    columns = """
                    id, userprofilephoto, username, user_phone_number, user_dob, gender, bloodgroup, user_weight, user_height, weight_unit, medical_insurance, medical_insurance_id
                """
                ),
                TableSchema(
                    name = "mytodaysmedicine",
                    definition = """
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    medicine_id INTEGER NOT NULL,
                    medicine_time_list INTEGER NOT NULL,
                    medicine_taken_or_not INTEGER NOT NULL,
                    medication_request_code INTEGER NOT NULL,
                    medication_end_date INTEGER NOT NULL,
                    medication_week_day INTEGER NOT NULL,
                    medication_is_snooze_alarm INTEGER NOT NULL,
                    medication_taken_time INTEGER NOT NULL,
                    medication_key INTEGER NOT NULL
                """,
                    columns = """
                    id, medicine_id, medicine_time_list, medicine_taken_or_not, medication_request_code, medication_end_date, medication_week_day, medication_is_snooze_alarm, medication_taken_time, medication_key
                """
                )
            )
        }


        /**
         * Uses double-checked locking: the outer check avoids locking once INSTANCE is set, and
         * the inner check stops two threads that both saw null from building two databases.
         */
        fun getInstance(context: Context): SelneRexRoomDB {
            if (INSTANCE == null) {
                synchronized(SelneRexRoomDB::class.java) {
                    if (INSTANCE == null) {
                        val appContext = context.applicationContext
                        // Room applies the registered migrations in sequence, for example
                        // 8→9→10→11 for a version-8 file. When no path exists from the file's
                        // version, fallbackToDestructiveMigration makes Room drop and recreate the
                        // tables instead of throwing.
                        INSTANCE =
                            Room.databaseBuilder(
                                context.applicationContext,
                                SelneRexRoomDB::class.java,
                                "medical_reminder"
                            )
                                .fallbackToDestructiveMigration()
                                .addMigrations(
                                    MIGRATION_8_9,
                                    MIGRATION_9_10,
                                    MIGRATION_10_11
                                )
                                .addCallback(object : RoomDatabase.Callback() {
                                    // This callback runs each time the database opens. It deletes
                                    // the file by name through the application context when the
                                    // reported version is below 8, while the instance already
                                    // built stays assigned.
                                    override fun onOpen(db: SupportSQLiteDatabase) {
                                        super.onOpen(db)
                                        // Databases older than version 8 are discarded
                                        if (db.version < 8) {
                                            appContext.deleteDatabase("medical_reminder")
                                        }
                                    }
                                })
                                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                                .build()
                    }
                }
            }
            // This cannot be null here, because both branches above either found INSTANCE set or
            // assigned it under the lock.
            return INSTANCE!!
        }

        /**
         * This locks the companion object, whereas getInstance locks the class object.
         */
        @Synchronized
        fun resetDatabase() {
            // If close throws, the exception is only logged, and INSTANCE is left unchanged
            // because the line that clears it is skipped.
            try {
                val database = INSTANCE
                if (database != null) {
                    if (database.isOpen) {
                        database.close()
                    }
                    // Clearing the reference makes the next getInstance call build a new database
                    // object.
                    INSTANCE = null
                }
            } catch (e: Exception) {
                Log.d("TAG", "resetDatabase: ${e.localizedMessage}")
            }
        }

    }
}
