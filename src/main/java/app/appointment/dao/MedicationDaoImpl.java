/*
 * Reads and writes mymedication rows through Room, binding Medication fields into SQLite
 * statements and mapping cursor rows back into Medication objects. The constructor builds one
 * insertion adapter, one update adapter and several shared statements against one RoomDatabase,
 * and the write methods draw on them. Writes run as suspend calls through CoroutinesRoom.execute
 * and bracket their statement with beginTransaction, setTransactionSuccessful and endTransaction.
 * Suspend reads acquire a pooled RoomSQLiteQuery, map the cursor and release the query; three
 * LiveData readers keep theirs bound and re-run it whenever Room reports the table changed. Each
 * DAO method records its work in a child Sentry span when a parent span exists.
 */
package app.appointment.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.medical.Medication;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * All fields are final and assigned once in the constructor, and no method below assigns any of
 * them, so the object's own state never changes after construction. Every method works only
 * through these fields and its own arguments.
 */
public final class MedicationDaoImpl implements MedicationDao2 {
    /**
     * The one database that every adapter, shared statement, transaction call, query and LiveData
     * in this class goes through. The write methods call beginTransaction,
     * setTransactionSuccessful and endTransaction on it directly rather than through a helper.
     */
    private final RoomDatabase database;
    /**
     * Runs the seventeen-column INSERT built in the constructor. In the code here,
     * insertMedication and insertMedications are the callers, through insertAndReturnId and
     * insertAndReturnIdsList, and both read it straight from this field.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Runs the full-row UPDATE keyed by id. updateMedication passes one Medication to handle and
     * updateMedications passes a list to handleMultiple; neither looks at the row count the
     * adapter reports.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Backs deleteMedication. Its single placeholder takes the medication id, and an id with no
     * row simply deletes nothing.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    /**
     * Backs updateMedicationTimings. It rewrites medicine_timings alone and leaves the other
     * sixteen columns of the row as they were.
     */
    private final SharedSQLiteStatement updateTimingsStatement;
    /**
     * Backs updateDosageUnit. Unlike the other shared statements it matches on a column value
     * rather than on id, so one execution can rewrite many rows at once.
     */
    private final SharedSQLiteStatement updateDosageUnitStatement;
    /**
     * Backs clearDoctorId, which detaches rows from a doctor by setting doctor_id to NULL instead
     * of deleting the rows.
     */
    private final SharedSQLiteStatement clearDoctorStatement;

    /**
     * Every adapter and statement is built against the same database passed in here. Each
     * anonymous subclass only supplies its SQL through createQuery() and, for the two adapters, how a
     * Medication is bound.
     */
    public MedicationDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter =
                new EntityInsertionAdapter(database) {
                    @Override
                    protected String createQuery() {
                        // Seventeen columns and seventeen placeholders, in the same order the bind
                        // method below uses. nullif(?, 0) stores NULL in id when the bound id is 0
                        // and keeps any other value, so a bound 7 inserts 7. OR ABORT makes a
                        // constraint failure abort this statement with an error; inside
                        // insertMedication that error escapes before setTransactionSuccessful, so
                        // the transaction is rolled back.
                        return "INSERT OR ABORT INTO `mymedication` (`id`,`medicine_name`,`medicine_shape`,`medicine_color`,`medicine_dosage`,`medicine_interval`,`medicine_start_time`,`medicine_end_time`,`medicine_instruction`,`medicine_start_date`,`medicine_end_date`,`medicine_duration`,`medicine_timings`,`medicine_interval_values`,`every_x_days`,`medicine_dosage_unit`,`doctor_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    protected void bind(SupportSQLiteStatement statement, Object value) {
                        // Room calls this untyped overload; the cast routes the work to the
                        // Medication overload below. Passing anything that is not a Medication
                        // fails here with a ClassCastException before any value is bound.
                        bind(statement, (Medication) value);
                    }

                    // Indices 1 to 17 follow the column list of the INSERT above. Adding or moving
                    // a column means renumbering every later index. Nullable text fields and
                    // doctor_id take the bindNull branch when null, so the value branch never receives
                    // null.
                    protected void bind(SupportSQLiteStatement statement, Medication value) {
                        // The id is bound as a plain long with no special case; the 0 case is
                        // handled in the SQL by nullif, not here.
                        statement.bindLong(1, value.getId());
                        if (value.getMedicineName() == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, value.getMedicineName());
                        }
                        if (value.getMedicineShape() == null) {
                            statement.bindNull(3);
                        } else {
                            statement.bindString(3, value.getMedicineShape());
                        }
                        // Color, interval type, start and end times, start and end dates, duration
                        // type and every_x_days are bound directly with no null branch, unlike the
                        // text fields and doctor id.
                        statement.bindLong(4, value.getMedicineColor());
                        // The dosage goes in through bindDouble, while every read path in this
                        // class takes it back out with getFloat, so a reader sees the value at
                        // float precision. A stored 0.5 reads back exactly, since 0.5 is
                        // representable as a float.
                        statement.bindDouble(5, value.getMedicineDosageCount());
                        statement.bindLong(6, value.getMedicineIntervalType());
                        statement.bindLong(7, value.getMedicineStartTime());
                        statement.bindLong(8, value.getMedicineEndTime());
                        if (value.getMedicineInstruction() == null) {
                            statement.bindNull(9);
                        } else {
                            statement.bindString(9, value.getMedicineInstruction());
                        }
                        statement.bindLong(10, value.getMedicineStartDate());
                        statement.bindLong(11, value.getMedicineEndDate());
                        statement.bindLong(12, value.getMedicineDurationType());
                        // Timings and interval values are stored as whatever text the Medication
                        // holds; no format inside them is parsed or checked here.
                        if (value.getTimingsArray() == null) {
                            statement.bindNull(13);
                        } else {
                            statement.bindString(13, value.getTimingsArray());
                        }
                        if (value.getIntervalValues() == null) {
                            statement.bindNull(14);
                        } else {
                            statement.bindString(14, value.getIntervalValues());
                        }
                        statement.bindLong(15, value.getEveryXDays());
                        if (value.getMedicineDosageUnit() == null) {
                            statement.bindNull(16);
                        } else {
                            statement.bindString(16, value.getMedicineDosageUnit());
                        }
                        if (value.getDoctorId() == null) {
                            statement.bindNull(17);
                        } else {
                            // intValue() unboxes the doctor id and bindLong widens it, so a doctor
                            // id of 12 is stored as the integer 12. A null doctor id took the
                            // bindNull branch above and never reaches this line.
                            statement.bindLong(17, value.getDoctorId().intValue());
                        }

                    }
                };
        this.updateAdapter =
                new EntityDeletionOrUpdateAdapter(database) {
                    @Override
                    protected String createQuery() {
                        // Eighteen placeholders: seventeen for the SET list, in the same column
                        // order as the INSERT, and one for the WHERE. Because id also appears in
                        // SET, the bind below writes the row's own id back over itself. A
                        // Medication whose id matches no row updates nothing and raises no error.
                        return "UPDATE OR ABORT `mymedication` SET `id` = ?,`medicine_name` = ?,`medicine_shape` = ?,`medicine_color` = ?,`medicine_dosage` = ?,`medicine_interval` = ?,`medicine_start_time` = ?,`medicine_end_time` = ?,`medicine_instruction` = ?,`medicine_start_date` = ?,`medicine_end_date` = ?,`medicine_duration` = ?,`medicine_timings` = ?,`medicine_interval_values` = ?,`every_x_days` = ?,`medicine_dosage_unit` = ?,`doctor_id` = ? WHERE `id` = ?";
                    }

                    @Override
                    protected void bind(SupportSQLiteStatement statement, Object value) {
                        // Same bridge as in the insertion adapter; a non-Medication value fails
                        // the cast before anything is bound.
                        bind(statement, (Medication) value);
                    }

                    protected void bind(SupportSQLiteStatement statement, Medication value) {
                        // Indices 1 to 17 repeat the insertion adapter's binding value for value,
                        // so both bind methods must be changed together when a column is added,
                        // removed or moved.
                        statement.bindLong(1, value.getId());
                        if (value.getMedicineName() == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, value.getMedicineName());
                        }
                        if (value.getMedicineShape() == null) {
                            statement.bindNull(3);
                        } else {
                            statement.bindString(3, value.getMedicineShape());
                        }
                        statement.bindLong(4, value.getMedicineColor());
                        statement.bindDouble(5, value.getMedicineDosageCount());
                        statement.bindLong(6, value.getMedicineIntervalType());
                        statement.bindLong(7, value.getMedicineStartTime());
                        statement.bindLong(8, value.getMedicineEndTime());
                        if (value.getMedicineInstruction() == null) {
                            statement.bindNull(9);
                        } else {
                            statement.bindString(9, value.getMedicineInstruction());
                        }
                        statement.bindLong(10, value.getMedicineStartDate());
                        statement.bindLong(11, value.getMedicineEndDate());
                        statement.bindLong(12, value.getMedicineDurationType());
                        if (value.getTimingsArray() == null) {
                            statement.bindNull(13);
                        } else {
                            statement.bindString(13, value.getTimingsArray());
                        }
                        if (value.getIntervalValues() == null) {
                            statement.bindNull(14);
                        } else {
                            statement.bindString(14, value.getIntervalValues());
                        }
                        statement.bindLong(15, value.getEveryXDays());
                        if (value.getMedicineDosageUnit() == null) {
                            statement.bindNull(16);
                        } else {
                            statement.bindString(16, value.getMedicineDosageUnit());
                        }
                        if (value.getDoctorId() == null) {
                            statement.bindNull(17);
                        } else {
                            statement.bindLong(17, value.getDoctorId().intValue());
                        }
                        // Index 18 feeds WHERE id = ?. It reads the same getId() as index 1, so
                        // with id 7 the statement becomes SET id = 7 ... WHERE id = 7 and the key
                        // never changes through this adapter.
                        statement.bindLong(18, value.getId());
                    }
                };
        this.deleteAllStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM mymedication";
                    }
                };
        this.deleteByIdStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // One placeholder for the id. Deleting an id that is not present affects
                        // zero rows and is not an error.
                        return "DELETE FROM mymedication WHERE id = ?";
                    }
                };
        this.updateTimingsStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // Placeholder order is timings first, then id, which is why
                        // updateMedicationTimings binds index 1 with the string and index 2 with
                        // the id.
                        return "update mymedication set medicine_timings = ? where id = ?";
                    }
                };
        this.updateDosageUnitStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // SET takes the new unit and WHERE the old one. With old mg and new ml,
                        // each row whose unit is mg becomes ml. Rows with a NULL unit never
                        // satisfy the equality and stay NULL.
                        return "UPDATE mymedication SET medicine_dosage_unit = ? WHERE medicine_dosage_unit = ?";
                    }
                };
        this.clearDoctorStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // Only rows holding this exact doctor id change; rows of other doctors and
                        // rows already NULL are left alone, and all other columns keep their
                        // values.
                        return "UPDATE mymedication SET doctor_id = NULL WHERE doctor_id = ?";
                    }
                };
    }

    // This DAO needs no type converters.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * These accessors return the instance stored in the field, not a new one. Every acquire() and release()
     * pair in the callables therefore acts on the shared statement.
     */
    static RoomDatabase getDatabase(MedicationDaoImpl dao) {
        return dao.database;
    }

    static EntityInsertionAdapter getInsertionAdapter(MedicationDaoImpl dao) {
        return dao.insertionAdapter;
    }

    static SharedSQLiteStatement getDeleteByIdStatement(MedicationDaoImpl dao) {
        return dao.deleteByIdStatement;
    }

    static SharedSQLiteStatement getClearDoctorStatement(MedicationDaoImpl dao) {
        return dao.clearDoctorStatement;
    }

    static SharedSQLiteStatement getUpdateDosageUnitStatement(MedicationDaoImpl dao) {
        return dao.updateDosageUnitStatement;
    }

    static SharedSQLiteStatement getUpdateTimingsStatement(MedicationDaoImpl dao) {
        return dao.updateTimingsStatement;
    }

    static EntityDeletionOrUpdateAdapter getUpdateAdapter(MedicationDaoImpl dao) {
        return dao.updateAdapter;
    }

    @Override
    public Object deleteMedication(final int id, Continuation continuation) {
        // The true argument asks CoroutinesRoom.execute to run the callable in a transaction
        // context. The callable still opens its own transaction with beginTransaction, so the
        // delete is committed or rolled back as one unit.
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                true,
                new Callable<Unit>() {
                    @Override // java.util.concurrent.Callable
                    public Unit call() throws Exception {
                        // Child span of the current Sentry span, if any
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            // The child span uses the operation name db.sql.room and a fixed
                            // description. When no parent span is active, span stays null, and
                            // each later span call in this callable is guarded by a null check, so
                            // the database work runs the same way either way.
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        // The statement is acquired and bound before the try. The release() call in the
                        // outer finally hands it back whether executeUpdateDelete() succeeds or throws.
                        SupportSQLiteStatement _stmt = MedicationDaoImpl.getDeleteByIdStatement(MedicationDaoImpl.this).acquire();
                        _stmt.bindLong(1, id);
                        try {
                            // beginTransaction(), setTransactionSuccessful() and endTransaction()
                            // bracket the write. setTransactionSuccessful() is reached only when
                            // executeUpdateDelete() returns without throwing, and endTransaction()
                            // runs in the finally on every path.
                            MedicationDaoImpl.this.database.beginTransaction();
                            try {
                                // executeUpdateDelete returns the number of rows removed, which is
                                // ignored here. Deleting an id that does not exist still commits
                                // and still marks the span OK.
                                _stmt.executeUpdateDelete();
                                MedicationDaoImpl.this.database.setTransactionSuccessful();
                                if (span != null) {
                                    span.setStatus(SpanStatus.OK);
                                }
                                // Returning from inside the inner try still runs both finally
                                // blocks first, inner before outer: endTransaction, then span
                                // finish, then statement release.
                                return Unit.INSTANCE;
                            } finally {
                                // endTransaction() runs before the span is finished, so the span's duration
                                // includes it.
                                MedicationDaoImpl.this.database.endTransaction();
                                if (span != null) {
                                    // The span is finished in the inner finally, so a failed
                                    // delete still closes its span, only without the OK status
                                    // that the success path sets.
                                    span.finish();
                                }
                            }
                        } finally {
                            MedicationDaoImpl.getDeleteByIdStatement(MedicationDaoImpl.this).release(_stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object deleteMedicationById(final int medicationId, Continuation continuation) {
        // The bound value is compared with c.id only, never with m1. c holds the ids of up to two
        // rows with the earliest medicine_start_date. If the bound id equals one id in c, each row
        // of m1 pairs with that c row and the count equals the table's row count: with five rows
        // and a matching id the result is 5, with a non-matching id it is 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM mymedication  m1 inner join (SELECT id FROM mymedication order by medicine_start_date ASC LIMIT 2 ) c on  ? == c.id Order by medicine_start_date  ASC ", 1);
        // The argument count of 1 given to acquire matches the single placeholder bound here at
        // index 1.
        _statement.bindLong(1, medicationId);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        // The false argument means this read does not run in a transaction context.
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<Integer>() {
                    @Override // java.util.concurrent.Callable
                    public Integer call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        // The false argument asks DBUtil.query not to copy the cursor, so values
                        // are read straight from the live cursor before it is closed in the
                        // finally.
                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            Integer _result = null;
                            // COUNT(*) yields one row. The moveToFirst check and the null default
                            // below still make an empty cursor return 0 rather than null.
                            if (_cursor.moveToFirst()) {
                                int _tmp = _cursor.getInt(0);
                                _result = Integer.valueOf(_tmp);
                            }
                            if (_result == null) {
                                _result = 0;
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                            // The pooled query is released last, after the cursor built from it is
                            // closed. Once released it can be handed to another caller by the
                            // pool, so _statement must not be touched after this line.
                            _statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object updateMedication(final Medication medication, Continuation continuation) {
        // Writes every column of one Medication over the row with the same id, inside its own
        // transaction.
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                true,
                new Callable<Unit>() {
                    @Override // java.util.concurrent.Callable
                    public Unit call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        // beginTransaction is called before the try so that endTransaction in the
                        // finally only runs for a transaction that was actually opened.
                        MedicationDaoImpl.this.database.beginTransaction();
                        try {
                            // handle binds all eighteen values through the update adapter and
                            // executes the statement. Its row count is not returned, so the caller
                            // cannot tell an update from a miss.
                            MedicationDaoImpl.getUpdateAdapter(MedicationDaoImpl.this).handle(medication);
                            // Reached only if handle returned normally. An ABORT raised by a
                            // constraint skips this call, and endTransaction then rolls the change
                            // back.
                            MedicationDaoImpl.this.database.setTransactionSuccessful();
                            if (span != null) {
                                span.setStatus(SpanStatus.OK);
                            }
                            return Unit.INSTANCE;
                        } finally {
                            MedicationDaoImpl.this.database.endTransaction();
                            if (span != null) {
                                span.finish();
                            }
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object updateMedications(final List medications, Continuation continuation) {
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                true,
                new Callable<Unit>() {
                    @Override // java.util.concurrent.Callable
                    public Unit call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        MedicationDaoImpl.this.database.beginTransaction();
                        try {
                            // handleMultiple runs the update once per element of the list inside
                            // the single transaction opened above, so if one element throws, none
                            // of the updates persist. An empty list executes nothing and still
                            // commits.
                            MedicationDaoImpl.getUpdateAdapter(MedicationDaoImpl.this).handleMultiple(medications);
                            MedicationDaoImpl.this.database.setTransactionSuccessful();
                            if (span != null) {
                                span.setStatus(SpanStatus.OK);
                            }
                            return Unit.INSTANCE;
                        } finally {
                            MedicationDaoImpl.this.database.endTransaction();
                            if (span != null) {
                                span.finish();
                            }
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object getPastMedications(final long timestamp, Continuation continuation) {
        // Past means medicine_end_date strictly below the timestamp. With timestamp 1000, a row
        // ending at 999 is returned and a row ending at 1000 is not; that row appears in
        // getUpcomingMedications instead. Results come newest start date first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mymedication WHERE  medicine_end_date  < ?  Order by  medicine_start_date  DESC", 1);
        _statement.bindLong(1, timestamp);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            // Column indexes are looked up by name once per run, before the loop.
                            // getColumnIndexOrThrow raises an exception when a column is missing,
                            // so renaming a table column without updating these strings fails on
                            // the first query instead of reading the wrong field.
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // getCount only sizes the list. Rows are still added one by one as
                            // moveToNext walks the cursor, and a query with no matches gives an
                            // empty list, never null.
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                // Declared inside the loop, so each row starts with a null doctor
                                // id and a value from the previous row cannot leak into this one.
                                Integer _tmpDoctorId = null;
                                // Text columns are checked with isNull first, so a NULL in SQLite
                                // becomes a Java null; the numeric columns below are read without
                                // such a check.
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                // Read as float regardless of the double bound when the row was
                                // written.
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                // Only a non-NULL doctor_id is boxed into an Integer; otherwise
                                // the Medication gets null, mirroring the bindNull branch used
                                // when writing.
                                if (!_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                }
                                // Arguments follow the constructor's order, which matches the
                                // INSERT column order from id first to doctor id last. Swapping
                                // two arguments of the same type, such as the start and end dates,
                                // would still compile and silently mix the fields up.
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId));
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                            // Released after the span finishes. A suspend read runs its callable
                            // once, so the query can go back to the pool at the end of this call.
                            _statement.release();
                        }

                    }
                },
                continuation);
    }

    @Override
    public Object getUpcomingMedications(final long timestamp, Continuation continuation) {
        // Upcoming means medicine_end_date at or after the timestamp, the complement of
        // getPastMedications for the same timestamp: each row with a non-NULL end date lands in
        // exactly one of the two lists.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mymedication WHERE  medicine_end_date  >= ?  Order by  medicine_start_date  DESC", 1);
        _statement.bindLong(1, timestamp);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            // The row mapping is the same as in getPastMedications; a change to
                            // the Medication constructor has to be made in each copy of this loop
                            // in the class.
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                Integer _tmpDoctorId = null;
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                if (!_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                }
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId));
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                            _statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public LiveData<List<Medication>> getUpcomingMedicationsByDoctorId(final int doctorId, final long timestamp) {
        // Two placeholders: index 1 takes the timestamp and index 2 the doctor id, in their order
        // in the SQL. Both are bound once, when the LiveData is created, so every later refresh
        // reuses them; a LiveData created with timestamp T keeps filtering on T for as long as it
        // is observed. A row with a NULL doctor_id never matches doctor_id = ?.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mymedication WHERE  medicine_end_date  >= ? AND doctor_id = ?  Order by  medicine_start_date  DESC", 2);
        _statement.bindLong(1, timestamp);
        _statement.bindLong(2, doctorId);
        // createLiveData watches the mymedication table and runs the callable again whenever Room
        // invalidates that table, for example after an insert, update or delete through this DAO.
        // The false argument means the query does not run in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"mymedication"}, false,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // The list is rebuilt from scratch on each run, so observers receive a
                            // new list object every time the table changes.
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                Integer _tmpDoctorId = null;
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                if (!_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                }
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId));
                            }
                            return _result;
                        } finally {
                            // Unlike the suspend reads, this finally does not release _statement:
                            // the callable runs again on each refresh and needs the same bound
                            // query every time.
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                        }
                    }

                    // The pooled query goes back to the pool only when this callable object is
                    // finalized by the garbage collector, which can happen once the LiveData
                    // holding it is no longer referenced. When that happens is up to the
                    // collector.
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }

    @Override
    public LiveData<List<Medication>> getPastMedicationsByDoctorId(final int doctorId, final long timestamp) {
        // Same as getUpcomingMedicationsByDoctorId but with the end date strictly below the
        // timestamp, so the two split one doctor's rows at the same boundary. Index 1 is the
        // timestamp and index 2 the doctor id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mymedication WHERE  medicine_end_date  < ? AND doctor_id = ?  Order by  medicine_start_date  DESC", 2);
        _statement.bindLong(1, timestamp);
        _statement.bindLong(2, doctorId);
        // Refreshes on changes to mymedication like the upcoming variant, with the bound timestamp
        // and doctor id fixed for the LiveData's lifetime.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"mymedication"}, false,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                Integer _tmpDoctorId = null;
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                if (!_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                }
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId));
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                        }
                    }

                    // Same deferred release as in getUpcomingMedicationsByDoctorId, for the same
                    // reason.
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }

    @Override
    public Object insertMedication(final Medication medication, Continuation continuation) {
        // Inserts one Medication in its own transaction and returns the new row id as a Long.
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                true,
                new Callable<Long>() {
                    @Override // java.util.concurrent.Callable
                    public Long call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        // Same order as updateMedication: the transaction opens before the try and
                        // ends in the finally.
                        MedicationDaoImpl.this.database.beginTransaction();
                        try {
                            // insertAndReturnId executes the INSERT with the bound Medication and
                            // gives back the row id of the new row. For a Medication whose id is
                            // 0, nullif stores NULL in id, and the value returned is the rowid
                            // SQLite chose for the row.
                            Long _result = MedicationDaoImpl.this.insertionAdapter.insertAndReturnId(medication);
                            MedicationDaoImpl.this.database.setTransactionSuccessful();
                            if (span != null) {
                                span.setStatus(SpanStatus.OK);
                            }
                            return _result;
                        } finally {
                            MedicationDaoImpl.this.database.endTransaction();
                            if (span != null) {
                                span.finish();
                            }
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object insertMedications(final List medications, Continuation continuation) {
        // Inserts a whole list in one transaction and returns the row ids the adapter reports.
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                true,
                new Callable<List<Long>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Long> call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        MedicationDaoImpl.this.database.beginTransaction();
                        try {
                            // One new row id per medication, in list order.
                            List<Long> _result = MedicationDaoImpl.this.insertionAdapter.insertAndReturnIdsList(medications);
                            // Reached only when all elements were inserted. If the third of five
                            // fails, the exception skips this call and endTransaction rolls back
                            // the first two, so no partial list is stored.
                            MedicationDaoImpl.this.database.setTransactionSuccessful();
                            if (span != null) {
                                span.setStatus(SpanStatus.OK);
                            }
                            return _result;
                        } finally {
                            MedicationDaoImpl.this.database.endTransaction();
                            if (span != null) {
                                span.finish();
                            }
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object updateDosageUnit(final String oldDosageUnit, final String newDosageUnit, Continuation continuation) {
        // Renames one dosage unit across all rows that carry it, in a single statement and
        // transaction.
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                true,
                new Callable<Unit>() {
                    @Override // java.util.concurrent.Callable
                    public Unit call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        SupportSQLiteStatement _stmt = MedicationDaoImpl.getUpdateDosageUnitStatement(MedicationDaoImpl.this).acquire();
                        // Index 1 is the new unit and index 2 the old one, matching SET before
                        // WHERE; swapping the two binds would rename in the opposite direction.
                        _stmt.bindString(1, newDosageUnit);
                        _stmt.bindString(2, oldDosageUnit);
                        try {
                            MedicationDaoImpl.this.database.beginTransaction();
                            try {
                                // The affected row count is ignored; an old unit that no row uses
                                // changes nothing and still commits with an OK span.
                                _stmt.executeUpdateDelete();
                                MedicationDaoImpl.this.database.setTransactionSuccessful();
                                if (span != null) {
                                    span.setStatus(SpanStatus.OK);
                                }
                                return Unit.INSTANCE;
                            } finally {
                                MedicationDaoImpl.this.database.endTransaction();
                                if (span != null) {
                                    span.finish();
                                }
                            }
                        } finally {
                            // Hands the shared statement back even when the update throws, so a
                            // later call can acquire it again.
                            MedicationDaoImpl.getUpdateDosageUnitStatement(MedicationDaoImpl.this).release(_stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object getAllMedications(Continuation continuation) {
        // All rows, newest medicine_start_date first, with no filter and no placeholders, which is
        // why acquire is given an argument count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT *  from mymedication ORDER BY medicine_start_date desc", 0);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            // Declared once outside the loop, unlike most other list readers. It
                            // is reset to null at the end of each iteration and never assigned
                            // anything else, so it is null whenever it is read.
                            Integer _tmpDoctorId = null;
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                // When doctor_id is NULL the hoisted _tmpDoctorId is used, which
                                // is null here, so NULL in the column gives a null doctor id and 4
                                // gives Integer 4, the same as in the other readers.
                                Integer _tmpDoctorId2 = _cursor.isNull(_cursorIndexOfDoctorId) ? _tmpDoctorId : Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId2));
                                // Keeps the hoisted variable null for the next row.
                                _tmpDoctorId = null;
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                            _statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object getFirstTwoMedications(Continuation continuation) {
        // c picks the ids of the two rows with the earliest medicine_start_date, and the join
        // returns those full rows, earliest first. With fewer than two rows in the table the list
        // holds one row or none. SELECT * over the join also returns c.id next to the columns of
        // m1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mymedication m1 inner join (SELECT id FROM mymedication order by medicine_start_date ASC LIMIT 2 ) c on  m1.id == c.id Order by medicine_start_date  ASC ", 0);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            // The joined cursor has two columns named id, one from m1 and one from
                            // c. The join condition makes them equal, so whichever one
                            // getColumnIndexOrThrow returns, the id read is the same.
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                Integer _tmpDoctorId = null;
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                if (!_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                }
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId));
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                            _statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object getMedicationsByInterval(final int intervalType, Continuation continuation) {
        // == is SQLite's equality, the same as =. Only rows whose medicine_interval equals the
        // bound intervalType are returned, newest start date first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT  * FROM mymedication WHERE medicine_interval == ? ORDER BY medicine_start_date DESC", 1);
        _statement.bindLong(1, intervalType);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                Integer _tmpDoctorId = null;
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                if (!_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                }
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId));
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                            _statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object clearDoctorId(final int doctorId, Continuation continuation) {
        // Detaches all medications of one doctor in one transaction, keeping the rows themselves.
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                true,
                new Callable<Unit>() {
                    @Override // java.util.concurrent.Callable
                    public Unit call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        SupportSQLiteStatement _stmt = MedicationDaoImpl.getClearDoctorStatement(MedicationDaoImpl.this).acquire();
                        // The single placeholder takes the doctor id; rows of other doctors keep
                        // their doctor_id.
                        _stmt.bindLong(1, doctorId);
                        try {
                            MedicationDaoImpl.this.database.beginTransaction();
                            try {
                                // The affected count is ignored; a doctor with no medications
                                // changes nothing and the transaction still commits.
                                _stmt.executeUpdateDelete();
                                MedicationDaoImpl.this.database.setTransactionSuccessful();
                                if (span != null) {
                                    span.setStatus(SpanStatus.OK);
                                }
                                return Unit.INSTANCE;
                            } finally {
                                MedicationDaoImpl.this.database.endTransaction();
                                if (span != null) {
                                    span.finish();
                                }
                            }
                        } finally {
                            MedicationDaoImpl.getClearDoctorStatement(MedicationDaoImpl.this).release(_stmt);
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object getAllMedicationsSync(Continuation continuation) {
        // Same rows and order as getAllMedications. It is also a suspend read run through
        // CoroutinesRoom.execute with the caller's Continuation.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT  * FROM mymedication ORDER BY medicine_start_date DESC", 0);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            // Same hoisted null doctor id as in getAllMedications, reset at the
                            // end of each iteration so the NULL branch below yields null.
                            Integer _tmpDoctorId = null;
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                Integer _tmpDoctorId2 = _cursor.isNull(_cursorIndexOfDoctorId) ? _tmpDoctorId : Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId2));
                                _tmpDoctorId = null;
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                            _statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object getMedicationById(final int medicationId, Continuation continuation) {
        // Looks up one row by id; the Medication returned is null when no row has that id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mymedication WHERE id = ?", 1);
        _statement.bindLong(1, medicationId);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<Medication>() {
                    @Override // java.util.concurrent.Callable
                    public Medication call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            Medication _result = null;
                            // moveToFirst reads at most one row, so only the first row of the
                            // cursor is mapped.
                            if (_cursor.moveToFirst()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                // Here the doctor id is mapped with an inline ternary rather than
                                // a preset null, with the same result: NULL gives null, any number
                                // gives that Integer.
                                Integer _tmpDoctorId = _cursor.isNull(_cursorIndexOfDoctorId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                _result = new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId);
                            }
                            // _result stays null when the cursor is empty, and that null is what
                            // the caller receives.
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                            _statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public LiveData<List<Medication>> getMedicationsByDoctorLive(final int doctorId) {
        // Matches this doctor's rows plus rows with no doctor. With doctorId 3, rows with
        // doctor_id 3 and rows with doctor_id NULL are returned, while rows of doctor 5 are not.
        // Rows detached by clearDoctorId therefore show up here for every doctor id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM mymedication WHERE doctor_id = ? OR doctor_id IS NULL OR doctor_id = '' ORDER BY medicine_start_date DESC", 1);
        // Only doctorId is bound; the other two tests on doctor_id take no arguments, hence the
        // argument count of 1.
        _statement.bindLong(1, doctorId);
        // The LiveData refreshes on any change to mymedication, so a call such as clearDoctorId or
        // insertMedication makes every observer of this method, whatever its doctor id, receive a
        // fresh list.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"mymedication"}, false,
                new Callable<List<Medication>>() {
                    @Override // java.util.concurrent.Callable
                    public List<Medication> call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            int _cursorIndexOfMedicineName = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_name");
                            int _cursorIndexOfMedicineShape = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_shape");
                            int _cursorIndexOfMedicineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_color");
                            int _cursorIndexOfMedicineDosageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage");
                            int _cursorIndexOfMedicineIntervalType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval");
                            int _cursorIndexOfMedicineStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_time");
                            int _cursorIndexOfMedicineEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_time");
                            int _cursorIndexOfMedicineInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_instruction");
                            int _cursorIndexOfMedicineStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_start_date");
                            int _cursorIndexOfMedicineEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_end_date");
                            int _cursorIndexOfMedicineDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_duration");
                            int _cursorIndexOfMedicineTimings = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_timings");
                            int _cursorIndexOfMedicineIntervalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_interval_values");
                            int _cursorIndexOfEveryXDays = CursorUtil.getColumnIndexOrThrow(_cursor, "every_x_days");
                            int _cursorIndexOfMedicineDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_dosage_unit");
                            int _cursorIndexOfDoctorId = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // A fresh list is built on each refresh; no results give an empty list
                            // rather than null.
                            List<Medication> _result = new ArrayList<>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                                Integer _tmpDoctorId = null;
                                String _tmpMedicineName = _cursor.isNull(_cursorIndexOfMedicineName) ? null : _cursor.getString(_cursorIndexOfMedicineName);
                                String _tmpMedicineShape = _cursor.isNull(_cursorIndexOfMedicineShape) ? null : _cursor.getString(_cursorIndexOfMedicineShape);
                                int _tmpMedicineColor = _cursor.getInt(_cursorIndexOfMedicineColor);
                                float _tmpMedicineDosageCount = _cursor.getFloat(_cursorIndexOfMedicineDosageCount);
                                int _tmpMedicineIntervalType = _cursor.getInt(_cursorIndexOfMedicineIntervalType);
                                long _tmpMedicineStartTime = _cursor.getLong(_cursorIndexOfMedicineStartTime);
                                long _tmpMedicineEndTime = _cursor.getLong(_cursorIndexOfMedicineEndTime);
                                String _tmpMedicineInstruction = _cursor.isNull(_cursorIndexOfMedicineInstruction) ? null : _cursor.getString(_cursorIndexOfMedicineInstruction);
                                long _tmpMedicineStartDate = _cursor.getLong(_cursorIndexOfMedicineStartDate);
                                long _tmpMedicineEndDate = _cursor.getLong(_cursorIndexOfMedicineEndDate);
                                int _tmpMedicineDurationType = _cursor.getInt(_cursorIndexOfMedicineDurationType);
                                String _tmpMedicineTimings = _cursor.isNull(_cursorIndexOfMedicineTimings) ? null : _cursor.getString(_cursorIndexOfMedicineTimings);
                                String _tmpMedicineIntervalValues = _cursor.isNull(_cursorIndexOfMedicineIntervalValues) ? null : _cursor.getString(_cursorIndexOfMedicineIntervalValues);
                                int _tmpEveryXDays = _cursor.getInt(_cursorIndexOfEveryXDays);
                                String _tmpMedicineDosageUnit = _cursor.isNull(_cursorIndexOfMedicineDosageUnit) ? null : _cursor.getString(_cursorIndexOfMedicineDosageUnit);
                                if (!_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = Integer.valueOf(_cursor.getInt(_cursorIndexOfDoctorId));
                                }
                                _result.add(new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosageCount, _tmpMedicineIntervalType, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDurationType, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId));
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                span.finish();
                            }
                        }
                    }

                    // Deferred release, as in the other LiveData readers, because the callable
                    // keeps using the bound query across refreshes.
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }

    @Override
    public Object getMedicationCount(Continuation continuation) {
        // Counts all rows of the table; no placeholders, so the argument count is 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM mymedication", 0);
        final CancellationSignal _cancellationSignal =
                DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                false,
                _cancellationSignal,
                new Callable<Integer>() {
                    @Override // java.util.concurrent.Callable
                    public Integer call() throws Exception {

                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }

                        Cursor _cursor = DBUtil.query(MedicationDaoImpl.this.database,
                                _statement, false, null);
                        try {
                            Integer _result = null;
                            if (_cursor.moveToFirst()) {
                                int _tmp = _cursor.getInt(0);
                                _result = Integer.valueOf(_tmp);
                            }
                            // The fallback to 0 keeps the Integer result non-null even if the
                            // cursor came back without a row.
                            if (_result == null) {
                                _result = 0;
                            }
                            return _result;
                        } finally {
                            _cursor.close();
                            if (span != null) {
                                // The span is finished in the finally whether or not the query
                                // throws; read methods finish their span without setting a status.
                                span.finish();
                            }
                            _statement.release();
                        }
                    }
                },
                continuation);
    }

    @Override
    public Object updateMedicationTimings(final int medicationId, final String timings, Continuation continuation) {
        // Replaces only the medicine_timings text of one row, inside its own transaction.
        return CoroutinesRoom.execute(
                MedicationDaoImpl.this.database,
                true,
                new Callable<Unit>() {
                    @Override // java.util.concurrent.Callable
                    public Unit call() throws Exception {
                        ISpan parentSpan = Sentry.getSpan();
                        ISpan span = null;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicationDao");
                        }
                        SupportSQLiteStatement _stmt = MedicationDaoImpl.getUpdateTimingsStatement(MedicationDaoImpl.this).acquire();
                        // Placeholder 1 is the new medicine_timings text. Placeholder 2 is matched
                        // against id and takes medicationId.
                        _stmt.bindString(1, timings);
                        _stmt.bindLong(2, medicationId);
                        try {
                            MedicationDaoImpl.this.database.beginTransaction();
                            try {
                                // The affected count is discarded; a medicationId with no row
                                // updates nothing and still commits with an OK span.
                                _stmt.executeUpdateDelete();
                                MedicationDaoImpl.this.database.setTransactionSuccessful();
                                if (span != null) {
                                    span.setStatus(SpanStatus.OK);
                                }
                                return Unit.INSTANCE;
                            } finally {
                                MedicationDaoImpl.this.database.endTransaction();
                                if (span != null) {
                                    span.finish();
                                }
                            }
                        } finally {
                            // Released in the outer finally, so a failure inside the transaction
                            // still returns the shared statement for the next acquire.
                            MedicationDaoImpl.getUpdateTimingsStatement(MedicationDaoImpl.this).release(_stmt);
                        }
                    }
                },
                continuation);
    }
}
