/*
 * Implements the SelneRexRoomDB database for Room over eight entity tables plus Room's own
 * bookkeeping table. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and
 * validates the schema at version 11, and the framework calls that delegate as the database file
 * is first opened. Its onOpen step stores the handle and starts invalidation tracking over the
 * same eight tables that createInvalidationTracker lists. clearAllTables empties all eight tables
 * in one transaction and then compacts the file. Each DAO getter lazily builds one implementation
 * bound to this database and caches it in a volatile field, so callers share a single DAO instance
 * per database.
 */
package selnerex.com.selnerex.roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.appointment.dao.AppointmentDao;
import app.appointment.dao.AppointmentDao2;
import app.appointment.dao.AppointmentDaoImpl;
import app.appointment.dao.AppointmentReceiverIntentQueueDao;
import app.appointment.dao.AppointmentReceiverIntentQueueDaoImpl;
import app.appointment.dao.CombinedDao;
import app.appointment.dao.CombinedDataSource;
import app.appointment.dao.DoctorDaoImpl;
import app.appointment.dao.HistoryDaoImpl;
import app.appointment.dao.MedicationDao;
import app.appointment.dao.MedicationDao2;
import app.appointment.dao.MedicationDaoImpl;
import app.appointment.dao.MedicineReceiverIntentQueueDaoImpl;
import app.appointment.dao.MyInformationDao;
import app.appointment.dao.MyInformationDaoImpl;
import app.appointment.dao.ReminderDao;
import app.appointment.dao.TodaysMedicineDao;
import app.appointment.dao.TodaysMedicineDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's builder instantiates this final subclass and calls createOpenHelper and
 * createInvalidationTracker during initialisation, before any DAO getter is used, so the fields
 * below start null.
 */
public final class SelneRexRoomDB_Impl extends SelneRexRoomDB {

    /**
     * Cached AppointmentDaoImpl from getAppointmentDao. It is volatile so that a thread which sees
     * it non-null outside the lock also sees a fully constructed object.
     */
    private volatile AppointmentDao appointmentDao;

    /**
     * Holds the DoctorDaoImpl that getHistoryDao builds, typed as MedicationDao.
     */
    private volatile MedicationDao doctorDao;

    /**
     * Holds the MedicationDaoImpl that getUserInformationDao builds, typed as MedicationDao2.
     */
    private volatile MedicationDao2 medicationDao;

    /**
     * Holds the HistoryDaoImpl that getMedicationDao builds, typed as AppointmentDao2.
     */
    private volatile AppointmentDao2 historyDao;

    /**
     * Holds the MyInformationDaoImpl that getDoseDao builds.
     */
    private volatile MyInformationDao myInformationDao;

    /**
     * Holds the TodaysMedicineDaoImpl that getAppointmentQueueDao builds.
     */
    private volatile TodaysMedicineDao todaysMedicineDao;

    /**
     * Holds the CombinedDao that getCombinedDataSource builds, typed as CombinedDataSource.
     */
    private volatile CombinedDataSource combinedDao;

    /**
     * Holds the MedicineReceiverIntentQueueDaoImpl that getTodaysMedicineDao builds, typed as
     * ReminderDao.
     */
    private volatile ReminderDao medicineReceiverIntentQueueDao;

    /**
     * Holds the AppointmentReceiverIntentQueueDaoImpl that getMedicineReceiverQueueDao builds.
     */
    private volatile AppointmentReceiverIntentQueueDao appointmentReceiverIntentQueueDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 11 passed to the delegate is the schema version. RoomOpenHelper compares it with the
        // version stored in the file to decide whether to create, migrate or simply open. It also
        // receives the identity hash that createAllTables writes, plus a legacy hash, and checks
        // the stored hash against them on open.
        final RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Runs when the file is new, and again after dropAllTables on a destructive
                // migration; IF NOT EXISTS keeps a repeat from failing. Every NOT NULL column here
                // matches a notNull=true Column in onValidateSchema, so a column change must be
                // made in both places or the next open fails validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `myappointment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `doctor_name` TEXT, `doctor_phone_number` TEXT, `appointment_date` INTEGER NOT NULL, `appointment_time` INTEGER NOT NULL, `appointment_reminder` TEXT, `appointment_note` TEXT, `appointment_snooze` INTEGER NOT NULL, `appointment_taken` INTEGER NOT NULL, `doctor_email_address` TEXT, `appointment_alarm_and_vibration` TEXT, `appointment_key` INTEGER NOT NULL, `doctor_id` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `doctorList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `doctor_name` TEXT, `doctor_number` TEXT, `doctor_email` TEXT, `doctor_speciality` TEXT, `doctor_address` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `myhistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `history_name` TEXT, `history_type` INTEGER NOT NULL, `history_date` INTEGER NOT NULL, `history_time` INTEGER NOT NULL, `history_med_quantity` REAL NOT NULL, `history_med_quantity_type` INTEGER NOT NULL, `history_med_action` INTEGER NOT NULL, `history_instruction_or_note` TEXT, `history_group_date` TEXT, `history_dosage_unit` TEXT, `history_key` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `mymedication` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medicine_name` TEXT, `medicine_shape` TEXT, `medicine_color` INTEGER NOT NULL, `medicine_dosage` REAL NOT NULL, `medicine_interval` INTEGER NOT NULL, `medicine_start_time` INTEGER NOT NULL, `medicine_end_time` INTEGER NOT NULL, `medicine_instruction` TEXT, `medicine_start_date` INTEGER NOT NULL, `medicine_end_date` INTEGER NOT NULL, `medicine_duration` INTEGER NOT NULL, `medicine_timings` TEXT, `medicine_interval_values` TEXT, `every_x_days` INTEGER NOT NULL, `medicine_dosage_unit` TEXT, `doctor_id` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `myinformation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT, `userprofilephoto` TEXT, `user_phone_number` TEXT, `user_dob` INTEGER NOT NULL, `gender` TEXT, `bloodgroup` TEXT, `user_weight` TEXT, `user_height` TEXT, `medical_insurance` TEXT, `medical_insurance_id` TEXT, `weight_unit` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `mytodaysmedicine` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medicine_id` INTEGER NOT NULL, `medicine_taken_or_not` INTEGER NOT NULL, `medication_request_code` INTEGER NOT NULL, `medicine_time_list` INTEGER NOT NULL, `medication_end_date` INTEGER NOT NULL, `medication_taken_time` INTEGER NOT NULL, `medication_week_day` INTEGER NOT NULL, `medication_is_snooze_alarm` INTEGER NOT NULL, `medication_key` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `medicine_receiver_intent_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medicine_request_code` INTEGER NOT NULL, `medicine_intent_data` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `appointment_receiver_intent_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appointment_request_code` INTEGER NOT NULL, `appointment_intent_data` TEXT NOT NULL)");
                // Room's bookkeeping table sits outside the entity list. dropAllTables,
                // clearAllTables and the invalidation tracker all leave it untouched.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row at key 42, so recreating the tables
                // overwrites that row rather than adding another. The hash literal is the same
                // identity hash passed to RoomOpenHelper, which reads this row on later opens and
                // refuses to open on a mismatch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f0cb61c19fd084c64d9922a16099a44')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the eight entity tables; room_master_table stays, and the following
                // createAllTables replaces its hash row.
                db.execSQL("DROP TABLE IF EXISTS `myappointment`");
                db.execSQL("DROP TABLE IF EXISTS `doctorList`");
                db.execSQL("DROP TABLE IF EXISTS `myhistory`");
                db.execSQL("DROP TABLE IF EXISTS `mymedication`");
                db.execSQL("DROP TABLE IF EXISTS `myinformation`");
                db.execSQL("DROP TABLE IF EXISTS `mytodaysmedicine`");
                db.execSQL("DROP TABLE IF EXISTS `medicine_receiver_intent_queue`");
                db.execSQL("DROP TABLE IF EXISTS `appointment_receiver_intent_queue`");
                // mCallbacks is the inherited list of registered RoomDatabase.Callback objects and
                // is null when none were added. Each callback is told that all data was wiped; the
                // list size is read once before the loop.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables when the file is first created and before onOpen, so
                // callbacks can seed the empty tables.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            // mDatabase must be set before internalInitInvalidationTracker, because it works on the open
            // database and sets up invalidation tracking. User callbacks run last, so they get a
            // fully initialized database.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // no op
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Runs after the migrations finish. None of the tables here is an FTS table, since
                // the tracker's shadow-table map is empty; this call removes any FTS content-sync
                // triggers still left in the file.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Builds the expected shape of each table in turn and compares it with what the
                // file holds. The first table that differs ends validation with a failed result,
                // so the tables after it are not checked. The map capacity equals the column
                // count, 13 here. In each Column the boolean is notNull and the integer is the
                // primary-key position: 1 for id, 0 for every other column. The null means no
                // default value is declared.
                final HashMap<String, TableInfo.Column> _columnsMyappointment = new HashMap<String, TableInfo.Column>(13);
                _columnsMyappointment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("doctor_name", new TableInfo.Column("doctor_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("doctor_phone_number", new TableInfo.Column("doctor_phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("appointment_date", new TableInfo.Column("appointment_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("appointment_time", new TableInfo.Column("appointment_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("appointment_reminder", new TableInfo.Column("appointment_reminder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("appointment_note", new TableInfo.Column("appointment_note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("appointment_snooze", new TableInfo.Column("appointment_snooze", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("appointment_taken", new TableInfo.Column("appointment_taken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("doctor_email_address", new TableInfo.Column("doctor_email_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("appointment_alarm_and_vibration", new TableInfo.Column("appointment_alarm_and_vibration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("appointment_key", new TableInfo.Column("appointment_key", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyappointment.put("doctor_id", new TableInfo.Column("doctor_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty because the CREATE statement declares no foreign keys or
                // indices. Equals compares these sets too, so an index added to the entity also
                // needs an entry here.
                final HashSet<TableInfo.ForeignKey> _foreignKeysMyappointment = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMyappointment = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMyappointment = new TableInfo("myappointment", _columnsMyappointment, _foreignKeysMyappointment, _indicesMyappointment);
                // Reads the live columns, foreign keys and indices of the table as stored in the
                // file. A table that does not exist comes back with no columns and so never
                // matches.
                final TableInfo _existingMyappointment = TableInfo.read(db, "myappointment");
                // Example: if the file's myappointment table lacks doctor_id, 12 columns are found
                // against 13 expected. Equals is false, and the message prints both shapes under
                // the entity class name.
                if (!_infoMyappointment.equals(_existingMyappointment)) {
                    return new RoomOpenHelper.ValidationResult(false, "myappointment(selnerex.com.selnerex.model.tables.Appointment).\n"
                            + " Expected:\n" + _infoMyappointment + "\n"
                            + " Found:\n" + _existingMyappointment);
                }
                // doctorList follows the same pattern: the primary key id plus five nullable TEXT
                // columns.
                final HashMap<String, TableInfo.Column> _columnsDoctorList = new HashMap<String, TableInfo.Column>(6);
                _columnsDoctorList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDoctorList.put("doctor_name", new TableInfo.Column("doctor_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDoctorList.put("doctor_number", new TableInfo.Column("doctor_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDoctorList.put("doctor_email", new TableInfo.Column("doctor_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDoctorList.put("doctor_speciality", new TableInfo.Column("doctor_speciality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDoctorList.put("doctor_address", new TableInfo.Column("doctor_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDoctorList = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDoctorList = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDoctorList = new TableInfo("doctorList", _columnsDoctorList, _foreignKeysDoctorList, _indicesDoctorList);
                final TableInfo _existingDoctorList = TableInfo.read(db, "doctorList");
                if (!_infoDoctorList.equals(_existingDoctorList)) {
                    return new RoomOpenHelper.ValidationResult(false, "doctorList(selnerex.com.selnerex.model.tables.Doctor).\n"
                            + " Expected:\n" + _infoDoctorList + "\n"
                            + " Found:\n" + _existingDoctorList);
                }
                // In myhistory, history_key is the only nullable INTEGER (notNull false). The
                // other INTEGER columns and the REAL quantity are NOT NULL, as in the CREATE
                // statement.
                final HashMap<String, TableInfo.Column> _columnsMyhistory = new HashMap<String, TableInfo.Column>(12);
                _columnsMyhistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_name", new TableInfo.Column("history_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_type", new TableInfo.Column("history_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_date", new TableInfo.Column("history_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_time", new TableInfo.Column("history_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_med_quantity", new TableInfo.Column("history_med_quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_med_quantity_type", new TableInfo.Column("history_med_quantity_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_med_action", new TableInfo.Column("history_med_action", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_instruction_or_note", new TableInfo.Column("history_instruction_or_note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_group_date", new TableInfo.Column("history_group_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_dosage_unit", new TableInfo.Column("history_dosage_unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyhistory.put("history_key", new TableInfo.Column("history_key", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMyhistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMyhistory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMyhistory = new TableInfo("myhistory", _columnsMyhistory, _foreignKeysMyhistory, _indicesMyhistory);
                final TableInfo _existingMyhistory = TableInfo.read(db, "myhistory");
                if (!_infoMyhistory.equals(_existingMyhistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "myhistory(selnerex.com.selnerex.model.tables.History).\n"
                            + " Expected:\n" + _infoMyhistory + "\n"
                            + " Found:\n" + _existingMyhistory);
                }
                // mymedication is checked with 17 columns. doctor_id is its only nullable INTEGER,
                // like the doctor_id column of myappointment, and medicine_dosage is the only REAL
                // column.
                final HashMap<String, TableInfo.Column> _columnsMymedication = new HashMap<String, TableInfo.Column>(17);
                _columnsMymedication.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_name", new TableInfo.Column("medicine_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_shape", new TableInfo.Column("medicine_shape", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_color", new TableInfo.Column("medicine_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_dosage", new TableInfo.Column("medicine_dosage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_interval", new TableInfo.Column("medicine_interval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_start_time", new TableInfo.Column("medicine_start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_end_time", new TableInfo.Column("medicine_end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_instruction", new TableInfo.Column("medicine_instruction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_start_date", new TableInfo.Column("medicine_start_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_end_date", new TableInfo.Column("medicine_end_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_duration", new TableInfo.Column("medicine_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_timings", new TableInfo.Column("medicine_timings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_interval_values", new TableInfo.Column("medicine_interval_values", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("every_x_days", new TableInfo.Column("every_x_days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("medicine_dosage_unit", new TableInfo.Column("medicine_dosage_unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMymedication.put("doctor_id", new TableInfo.Column("doctor_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMymedication = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMymedication = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMymedication = new TableInfo("mymedication", _columnsMymedication, _foreignKeysMymedication, _indicesMymedication);
                final TableInfo _existingMymedication = TableInfo.read(db, "mymedication");
                if (!_infoMymedication.equals(_existingMymedication)) {
                    return new RoomOpenHelper.ValidationResult(false, "mymedication(selnerex.com.selnerex.model.tables.Medication).\n"
                            + " Expected:\n" + _infoMymedication + "\n"
                            + " Found:\n" + _existingMymedication);
                }
                // In myinformation, user_dob and weight_unit are the only NOT NULL columns besides
                // id. Weight and height are stored as nullable TEXT.
                final HashMap<String, TableInfo.Column> _columnsMyinformation = new HashMap<String, TableInfo.Column>(12);
                _columnsMyinformation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("userprofilephoto", new TableInfo.Column("userprofilephoto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("user_phone_number", new TableInfo.Column("user_phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("user_dob", new TableInfo.Column("user_dob", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("bloodgroup", new TableInfo.Column("bloodgroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("user_weight", new TableInfo.Column("user_weight", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("user_height", new TableInfo.Column("user_height", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("medical_insurance", new TableInfo.Column("medical_insurance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("medical_insurance_id", new TableInfo.Column("medical_insurance_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMyinformation.put("weight_unit", new TableInfo.Column("weight_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMyinformation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMyinformation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMyinformation = new TableInfo("myinformation", _columnsMyinformation, _foreignKeysMyinformation, _indicesMyinformation);
                final TableInfo _existingMyinformation = TableInfo.read(db, "myinformation");
                if (!_infoMyinformation.equals(_existingMyinformation)) {
                    return new RoomOpenHelper.ValidationResult(false, "myinformation(selnerex.com.selnerex.model.tables.MyInformationModel).\n"
                            + " Expected:\n" + _infoMyinformation + "\n"
                            + " Found:\n" + _existingMyinformation);
                }
                // Every column of mytodaysmedicine is a NOT NULL INTEGER, so the entity must give
                // each field a value on insert.
                final HashMap<String, TableInfo.Column> _columnsMytodaysmedicine = new HashMap<String, TableInfo.Column>(10);
                _columnsMytodaysmedicine.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medicine_id", new TableInfo.Column("medicine_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medicine_taken_or_not", new TableInfo.Column("medicine_taken_or_not", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medication_request_code", new TableInfo.Column("medication_request_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medicine_time_list", new TableInfo.Column("medicine_time_list", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medication_end_date", new TableInfo.Column("medication_end_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medication_taken_time", new TableInfo.Column("medication_taken_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medication_week_day", new TableInfo.Column("medication_week_day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medication_is_snooze_alarm", new TableInfo.Column("medication_is_snooze_alarm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMytodaysmedicine.put("medication_key", new TableInfo.Column("medication_key", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMytodaysmedicine = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMytodaysmedicine = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMytodaysmedicine = new TableInfo("mytodaysmedicine", _columnsMytodaysmedicine, _foreignKeysMytodaysmedicine, _indicesMytodaysmedicine);
                final TableInfo _existingMytodaysmedicine = TableInfo.read(db, "mytodaysmedicine");
                if (!_infoMytodaysmedicine.equals(_existingMytodaysmedicine)) {
                    return new RoomOpenHelper.ValidationResult(false, "mytodaysmedicine(selnerex.com.selnerex.model.tables.TodaysMedicine).\n"
                            + " Expected:\n" + _infoMytodaysmedicine + "\n"
                            + " Found:\n" + _existingMytodaysmedicine);
                }
                // The two queue tables share one layout: id, a NOT NULL INTEGER request code and
                // NOT NULL TEXT intent data. These two checks are the last ones made.
                final HashMap<String, TableInfo.Column> _columnsMedicineReceiverIntentQueue = new HashMap<String, TableInfo.Column>(3);
                _columnsMedicineReceiverIntentQueue.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMedicineReceiverIntentQueue.put("medicine_request_code", new TableInfo.Column("medicine_request_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMedicineReceiverIntentQueue.put("medicine_intent_data", new TableInfo.Column("medicine_intent_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMedicineReceiverIntentQueue = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMedicineReceiverIntentQueue = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMedicineReceiverIntentQueue = new TableInfo("medicine_receiver_intent_queue", _columnsMedicineReceiverIntentQueue, _foreignKeysMedicineReceiverIntentQueue, _indicesMedicineReceiverIntentQueue);
                final TableInfo _existingMedicineReceiverIntentQueue = TableInfo.read(db, "medicine_receiver_intent_queue");
                if (!_infoMedicineReceiverIntentQueue.equals(_existingMedicineReceiverIntentQueue)) {
                    return new RoomOpenHelper.ValidationResult(false, "medicine_receiver_intent_queue(selnerex.com.selnerex.model.tables.MedicineReceiverIntentQueue).\n"
                            + " Expected:\n" + _infoMedicineReceiverIntentQueue + "\n"
                            + " Found:\n" + _existingMedicineReceiverIntentQueue);
                }
                final HashMap<String, TableInfo.Column> _columnsAppointmentReceiverIntentQueue = new HashMap<String, TableInfo.Column>(3);
                _columnsAppointmentReceiverIntentQueue.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppointmentReceiverIntentQueue.put("appointment_request_code", new TableInfo.Column("appointment_request_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppointmentReceiverIntentQueue.put("appointment_intent_data", new TableInfo.Column("appointment_intent_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppointmentReceiverIntentQueue = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppointmentReceiverIntentQueue = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppointmentReceiverIntentQueue = new TableInfo("appointment_receiver_intent_queue", _columnsAppointmentReceiverIntentQueue, _foreignKeysAppointmentReceiverIntentQueue, _indicesAppointmentReceiverIntentQueue);
                final TableInfo _existingAppointmentReceiverIntentQueue = TableInfo.read(db, "appointment_receiver_intent_queue");
                if (!_infoAppointmentReceiverIntentQueue.equals(_existingAppointmentReceiverIntentQueue)) {
                    return new RoomOpenHelper.ValidationResult(false, "appointment_receiver_intent_queue(selnerex.com.selnerex.model.tables.AppointmentReceiverIntentQueue).\n"
                            + " Expected:\n" + _infoAppointmentReceiverIntentQueue + "\n"
                            + " Found:\n" + _existingAppointmentReceiverIntentQueue);
                }
                // Reached only when all eight tables match. A false result from any check above
                // makes RoomOpenHelper throw instead of opening the database.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5f0cb61c19fd084c64d9922a16099a44", "f71aeedb97946130b2eacb8f98aed749");
        // A null name gives an in-memory database. The callback is the RoomOpenHelper above, so
        // schema creation, migration and validation happen when the helper first opens the file,
        // not here.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build();
        // The factory comes from the builder's configuration, and the helper it returns has not
        // opened the database yet.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The schema has no FTS shadow tables and no views, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These names must match the created table names exactly, because the tracker rejects
        // observers registered on a table name it does not know. room_master_table is deliberately
        // absent.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "myappointment","doctorList","myhistory","mymedication","myinformation","mytodaysmedicine","medicine_receiver_intent_queue","appointment_receiver_intent_queue");
    }

    @Override
    public void clearAllTables() {
        // Fails fast on the main thread because the deletes, the checkpoint and VACUUM below all
        // block on disk I/O.
        super.assertNotMainThread();
        // The handle is taken before the transaction starts so that the finally block can still
        // use it after endTransaction.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // super.beginTransaction goes through the database object, so the invalidation tracker
            // sees these deletes and notifies observers of the affected tables once the
            // transaction ends.
            super.beginTransaction();
            // No table declares a foreign key, so the order of these deletes has no constraint to
            // respect. None of them touches room_master_table, so the identity hash survives.
            _db.execSQL("DELETE FROM `myappointment`");
            _db.execSQL("DELETE FROM `doctorList`");
            _db.execSQL("DELETE FROM `myhistory`");
            _db.execSQL("DELETE FROM `mymedication`");
            _db.execSQL("DELETE FROM `myinformation`");
            _db.execSQL("DELETE FROM `mytodaysmedicine`");
            _db.execSQL("DELETE FROM `medicine_receiver_intent_queue`");
            _db.execSQL("DELETE FROM `appointment_receiver_intent_queue`");
            // Without this mark, endTransaction rolls back every delete above, which is what
            // happens when one of the execSQL calls throws.
            super.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure alike, so the transaction is closed before the
            // cleanup steps that follow.
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log back into the main file. The returned
            // cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction. When the caller already held an outer
            // transaction, the rows are deleted but the file is not compacted.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports needing.
        // Room checks these lists against the converters supplied to the builder.
        final HashMap<Class<?>, List<Class<?>>> _daoFactoryMap = new HashMap<Class<?>, List<Class<?>>>();
        _daoFactoryMap.put(AppointmentDao.class, AppointmentDaoImpl.getRequiredConverters());
        // MedicationDao takes DoctorDaoImpl's list, the class that getHistoryDao builds for that
        // interface.
        _daoFactoryMap.put(MedicationDao.class, DoctorDaoImpl.getRequiredConverters());
        _daoFactoryMap.put(AppointmentDao2.class, (List) HistoryDaoImpl.emptyList());
        // MedicationDao2 takes MedicationDaoImpl's list, matching the class that
        // getUserInformationDao builds.
        _daoFactoryMap.put(MedicationDao2.class, MedicationDaoImpl.getRequiredConverters());
        _daoFactoryMap.put(MyInformationDao.class, MyInformationDaoImpl.getRequiredConverters());
        _daoFactoryMap.put(TodaysMedicineDao.class, TodaysMedicineDaoImpl.getRequiredConverters());
        // Like most entries, this list comes from CombinedDao.getRequiredConverters. The
        // appointment queue entry below does the same with its own class.
        _daoFactoryMap.put(CombinedDataSource.class, CombinedDao.getRequiredConverters());
        // ReminderDao takes MedicineReceiverIntentQueueDaoImpl's list, the class that
        // getTodaysMedicineDao builds for it.
        _daoFactoryMap.put(ReminderDao.class, MedicineReceiverIntentQueueDaoImpl.getRequiredConverters());
        _daoFactoryMap.put(AppointmentReceiverIntentQueueDao.class, AppointmentReceiverIntentQueueDaoImpl.getRequiredConverters());
        return _daoFactoryMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared, so the set is empty and Room has none to
        // instantiate.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations exist. Moving from an older version relies on migrations given to the
        // builder, or on the destructive path through dropAllTables if the builder allows it.
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public AppointmentDao getAppointmentDao() {
        // Double-checked lazy initialisation. The volatile field is read without locking on the
        // fast path, and only the first callers take the lock. The second null check inside the
        // lock stops two racing threads from each building an AppointmentDaoImpl.
        if (appointmentDao != null) {
            return appointmentDao;
        } else {
            // Every getter locks the same monitor, this database object, so building one DAO
            // briefly blocks the first creation of any other.
            synchronized(this) {
                if(appointmentDao == null) {
                    appointmentDao = new AppointmentDaoImpl(this);
                }
                return appointmentDao;
            }
        }
    }

    @Override
    public AppointmentReceiverIntentQueueDao getMedicineReceiverQueueDao() {
        // Returns the AppointmentReceiverIntentQueueDaoImpl cached in
        // appointmentReceiverIntentQueueDao, built once with the same double-checked pattern.
        if (appointmentReceiverIntentQueueDao != null) {
            return appointmentReceiverIntentQueueDao;
        } else {
            synchronized(this) {
                if(appointmentReceiverIntentQueueDao == null) {
                    appointmentReceiverIntentQueueDao = new AppointmentReceiverIntentQueueDaoImpl(this);
                }
                return appointmentReceiverIntentQueueDao;
            }
        }
    }

    @Override
    public CombinedDataSource getCombinedDataSource() {
        // Builds a CombinedDao once and passes it this database, as every getter does for its
        // implementation.
        if (combinedDao != null) {
            return combinedDao;
        } else {
            synchronized(this) {
                if(combinedDao == null) {
                    combinedDao = new CombinedDao(this);
                }
                return combinedDao;
            }
        }
    }

    @Override
    public MedicationDao getHistoryDao() {
        // Builds and caches a DoctorDaoImpl in doctorDao and returns it as a MedicationDao.
        if (doctorDao != null) {
            return doctorDao;
        } else {
            synchronized(this) {
                if(doctorDao == null) {
                    doctorDao = new DoctorDaoImpl(this);
                }
                return doctorDao;
            }
        }
    }

    @Override
    public AppointmentDao2 getMedicationDao() {
        // Builds and caches a HistoryDaoImpl in historyDao and returns it as an AppointmentDao2.
        if (historyDao != null) {
            return historyDao;
        } else {
            synchronized(this) {
                if(historyDao == null) {
                    historyDao = new HistoryDaoImpl(this);
                }
                return historyDao;
            }
        }
    }

    @Override
    public MedicationDao2 getUserInformationDao() {
        // Builds and caches a MedicationDaoImpl in medicationDao and returns it as a
        // MedicationDao2.
        if (medicationDao != null) {
            return medicationDao;
        } else {
            synchronized(this) {
                if(medicationDao == null) {
                    medicationDao = new MedicationDaoImpl(this);
                }
                return medicationDao;
            }
        }
    }

    @Override
    public ReminderDao getTodaysMedicineDao() {
        // Builds and caches a MedicineReceiverIntentQueueDaoImpl in medicineReceiverIntentQueueDao
        // and returns it as a ReminderDao.
        if (medicineReceiverIntentQueueDao != null) {
            return medicineReceiverIntentQueueDao;
        } else {
            synchronized(this) {
                if(medicineReceiverIntentQueueDao == null) {
                    medicineReceiverIntentQueueDao = new MedicineReceiverIntentQueueDaoImpl(this);
                }
                return medicineReceiverIntentQueueDao;
            }
        }
    }

    @Override
    public MyInformationDao getDoseDao() {
        // Builds and caches a MyInformationDaoImpl in myInformationDao and returns that same
        // instance on every later call.
        if (myInformationDao != null) {
            return myInformationDao;
        } else {
            synchronized(this) {
                if(myInformationDao == null) {
                    myInformationDao = new MyInformationDaoImpl(this);
                }
                return myInformationDao;
            }
        }
    }

    @Override
    public TodaysMedicineDao getAppointmentQueueDao() {
        // Builds and caches a TodaysMedicineDaoImpl in todaysMedicineDao. As with the other
        // getters, every later call returns the same instance.
        if (todaysMedicineDao != null) {
            return todaysMedicineDao;
        } else {
            synchronized(this) {
                if(todaysMedicineDao == null) {
                    todaysMedicineDao = new TodaysMedicineDaoImpl(this);
                }
                return todaysMedicineDao;
            }
        }
    }
}
