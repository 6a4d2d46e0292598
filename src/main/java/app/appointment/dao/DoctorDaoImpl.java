/*
 * Stores and reads doctor rows in the doctorList table of a RoomDatabase, mapping each row to a
 * Doctor built from an int id and five nullable text columns. Writes go through three adapters
 * built once in the constructor, and each runs inside its own transaction on a coroutine. Reads
 * bind their arguments into a pooled RoomSQLiteQuery and run in one of three ways: on a coroutine,
 * as LiveData that re-queries whenever doctorList changes (getAllDoctors), or on the calling
 * thread (getAllDoctorsSync). Every method opens a Sentry child span when a parent span is active
 * and finishes it in a finally block. Each row-reading method looks up column indexes by name
 * once, then converts SQL NULL to Java null field by field.
 */
package app.appointment.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.medical.Doctor;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements MedicationDao against the doctorList table. Its only state is the database and three
 * write adapters fixed at construction, so one instance serves every call and no call depends on
 * an earlier one having run.
 */
public final class DoctorDaoImpl implements MedicationDao {
    /**
     * Shared by every method as the source of cursors, transactions and the invalidation tracker
     * that drives the LiveData query.
     */
    private final RoomDatabase database;

    /**
     * Holds one INSERT OR REPLACE statement that is rebound for each Doctor passed to
     * insertDoctor.
     */
    private final EntityInsertionAdapter<Doctor> insertionAdapter;

    /**
     * Holds one DELETE statement keyed on id, used by deleteDoctor.
     */
    private final EntityDeletionOrUpdateAdapter<Doctor> deletionAdapter;

    /**
     * Holds one UPDATE statement keyed on id, used by updateDoctor.
     */
    private final EntityDeletionOrUpdateAdapter<Doctor> updateAdapter;

    /**
     * Only builds the three adapters; no SQL runs here, since each adapter prepares its statement
     * when first used.
     */
    public DoctorDaoImpl(@NonNull final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<Doctor>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a fresh Doctor with id 0 is inserted
                // with no explicit key, while a nonzero id is written as given. For example, id 0
                // stores NULL in id, and id 7 stores 7. With OR REPLACE, a row that clashes with
                // the new one on a unique key is removed first.
                return "INSERT OR REPLACE INTO `doctorList` (`id`,`doctor_name`,`doctor_number`,`doctor_email`,`doctor_speciality`,`doctor_address`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final Doctor entity) {
                // Position 1 feeds the nullif, and positions 2 to 6 follow the column list order.
                // Each nullable string is bound as NULL when absent rather than handed to
                // bindString.
                statement.bindLong(1, entity.getDoctorId());
                if (entity.getDoctorName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getDoctorName());
                }
                if (entity.getDoctorNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDoctorNumber());
                }
                if (entity.getDoctorEmail() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDoctorEmail());
                }
                if (entity.getDoctorSpeciality() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getDoctorSpeciality());
                }
                if (entity.getDoctorAddress() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getDoctorAddress());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Doctor>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // Matches on id alone, so the text fields of the Doctor passed in play no part in
                // choosing the row to delete.
                return "DELETE FROM `doctorList` WHERE `id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final Doctor entity) {
                // Only the id is bound. A Doctor whose id matches no row deletes nothing, and no
                // error is raised.
                statement.bindLong(1, entity.getDoctorId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Doctor>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // OR ABORT makes a constraint violation fail this statement with an error, unlike
                // the insert's REPLACE. The row to change is chosen by the trailing WHERE id.
                return "UPDATE OR ABORT `doctorList` SET `id` = ?,`doctor_name` = ?,`doctor_number` = ?,`doctor_email` = ?,`doctor_speciality` = ?,`doctor_address` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final Doctor entity) {
                // Position 1 writes id back to the row and position 7 is the WHERE key. Both come
                // from getDoctorId, so an update never moves a row to a new id. For example, a
                // Doctor with id 4 rewrites the five text columns of row 4, and touches nothing if
                // no row 4 exists.
                statement.bindLong(1, entity.getDoctorId());
                if (entity.getDoctorName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getDoctorName());
                }
                if (entity.getDoctorNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDoctorNumber());
                }
                if (entity.getDoctorEmail() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDoctorEmail());
                }
                if (entity.getDoctorSpeciality() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getDoctorSpeciality());
                }
                if (entity.getDoctorAddress() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getDoctorAddress());
                }
                // Must stay in step with position 1; binding a different value here would update a
                // different row.
                statement.bindLong(7, entity.getDoctorId());
            }
        };
    }

    /**
     * Returns LiveData that holds every doctor row and is refreshed whenever doctorList is written
     * through this database.
     */
    @Override
    public LiveData<List<Doctor>> getAllDoctors() {
        final String _sql = "SELECT * FROM doctorList";
        // Acquired once per LiveData and reused by every refresh, because the query has no
        // arguments to rebind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table array tells the invalidation tracker which writes trigger a re-run. false
        // means each re-run does not open a transaction. The callable runs again on each change
        // while the LiveData is observed.
        return database.getInvalidationTracker().createLiveData(new String[]{"doctorList"}, false, new Callable<List<Doctor>>() {
            @NonNull
            @Override
            public List<Doctor> call() {
                // A child span is made only when Sentry has an active span on this thread;
                // otherwise no tracing work happens.
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                // The cursor comes straight from the database without copying, and no cancellation
                // signal is passed, so a refresh runs to completion.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are resolved by column name once per query rather than per row.
                    // getColumnIndexOrThrow throws if a column is absent, so a schema without one
                    // of these six columns fails here instead of returning half-filled Doctors.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDoctorName = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                    final int _cursorIndexOfDoctorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_number");
                    final int _cursorIndexOfDoctorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_email");
                    final int _cursorIndexOfDoctorSpeciality = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_speciality");
                    final int _cursorIndexOfDoctorAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_address");
                    // Sized to the cursor's row count so the list never grows while filling. An
                    // empty table gives an empty list, never null.
                    final List<Doctor> _result = new ArrayList<Doctor>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Doctor _item;
                        final int _tmpDoctorId;
                        // The id is read as an int, to match the int the Doctor constructor takes
                        // here.
                        _tmpDoctorId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDoctorName;
                        // Checking isNull first keeps an SQL NULL as a Java null in the Doctor;
                        // the same pattern repeats for the other four text columns.
                        if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                            _tmpDoctorName = null;
                        } else {
                            _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                        }
                        final String _tmpDoctorNumber;
                        if (_cursor.isNull(_cursorIndexOfDoctorNumber)) {
                            _tmpDoctorNumber = null;
                        } else {
                            _tmpDoctorNumber = _cursor.getString(_cursorIndexOfDoctorNumber);
                        }
                        final String _tmpDoctorEmail;
                        if (_cursor.isNull(_cursorIndexOfDoctorEmail)) {
                            _tmpDoctorEmail = null;
                        } else {
                            _tmpDoctorEmail = _cursor.getString(_cursorIndexOfDoctorEmail);
                        }
                        final String _tmpDoctorSpeciality;
                        if (_cursor.isNull(_cursorIndexOfDoctorSpeciality)) {
                            _tmpDoctorSpeciality = null;
                        } else {
                            _tmpDoctorSpeciality = _cursor.getString(_cursorIndexOfDoctorSpeciality);
                        }
                        final String _tmpDoctorAddress;
                        if (_cursor.isNull(_cursorIndexOfDoctorAddress)) {
                            _tmpDoctorAddress = null;
                        } else {
                            _tmpDoctorAddress = _cursor.getString(_cursorIndexOfDoctorAddress);
                        }
                        // The argument order must match the Doctor constructor: id, name, number,
                        // email, speciality, address.
                        _item = new Doctor(_tmpDoctorId,_tmpDoctorName,_tmpDoctorNumber,_tmpDoctorEmail,_tmpDoctorSpeciality,_tmpDoctorAddress);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or mapping
                    // throws, and the span is finished on the same path.
                    _cursor.close();
                    if (_span != null) {
                        _span.finish();
                    }
                }
            }

            @Override
            protected void finalize() {
                // The statement is released here, not in call's finally, because call runs again
                // on every invalidation and each run needs the same statement.
                _statement.release();
            }
        });
    }

    /**
     * Suspends until the row with the given id is read, and yields null when there is none.
     */
    @Override
    public Object getDoctorById(final int id, final Continuation<? super Doctor> $completion) {
        final String _sql = "SELECT * FROM doctorList WHERE id = ?";
        // The 1 reserves one argument slot, filled by the id on the next lines.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Passed to CoroutinesRoom.execute so cancelling the calling coroutine can cancel the
        // running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false means the read runs without a transaction.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Doctor>() {
            @Override
            @Nullable
            public Doctor call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDoctorName = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                    final int _cursorIndexOfDoctorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_number");
                    final int _cursorIndexOfDoctorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_email");
                    final int _cursorIndexOfDoctorSpeciality = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_speciality");
                    final int _cursorIndexOfDoctorAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_address");
                    final Doctor _result;
                    // Only the first row is read, and the id lookup matches at most one row when
                    // ids are unique. An empty cursor takes the else branch and returns null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpDoctorId;
                        _tmpDoctorId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDoctorName;
                        if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                            _tmpDoctorName = null;
                        } else {
                            _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                        }
                        final String _tmpDoctorNumber;
                        if (_cursor.isNull(_cursorIndexOfDoctorNumber)) {
                            _tmpDoctorNumber = null;
                        } else {
                            _tmpDoctorNumber = _cursor.getString(_cursorIndexOfDoctorNumber);
                        }
                        final String _tmpDoctorEmail;
                        if (_cursor.isNull(_cursorIndexOfDoctorEmail)) {
                            _tmpDoctorEmail = null;
                        } else {
                            _tmpDoctorEmail = _cursor.getString(_cursorIndexOfDoctorEmail);
                        }
                        final String _tmpDoctorSpeciality;
                        if (_cursor.isNull(_cursorIndexOfDoctorSpeciality)) {
                            _tmpDoctorSpeciality = null;
                        } else {
                            _tmpDoctorSpeciality = _cursor.getString(_cursorIndexOfDoctorSpeciality);
                        }
                        final String _tmpDoctorAddress;
                        if (_cursor.isNull(_cursorIndexOfDoctorAddress)) {
                            _tmpDoctorAddress = null;
                        } else {
                            _tmpDoctorAddress = _cursor.getString(_cursorIndexOfDoctorAddress);
                        }
                        _result = new Doctor(_tmpDoctorId,_tmpDoctorName,_tmpDoctorNumber,_tmpDoctorEmail,_tmpDoctorSpeciality,_tmpDoctorAddress);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (_span != null) {
                        _span.finish();
                    }
                    // Released in finally because this callable runs once, so the pooled statement
                    // goes back to the pool after its single use, whether the read succeeds or
                    // throws.
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Suspends until the Doctor is written, and yields the row id that insertAndReturnId reports
     * for the new row.
     */
    @Override
    public Object insertDoctor(final Doctor medication, final Continuation<? super Long> $completion) {
        // true asks CoroutinesRoom to run the callable in a transaction context; the explicit
        // begin and end below wrap the insert itself.
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            @NonNull
            public Long call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                // A transaction is opened before the adapter runs so that the insert is either
                // committed whole or rolled back.
                database.beginTransaction();
                try {
                    final Long _result = insertionAdapter.insertAndReturnId(medication);
                    // Marking success before endTransaction is what commits. If insertAndReturnId
                    // throws, this line is skipped and endTransaction rolls the insert back.
                    database.setTransactionSuccessful();
                    if (_span != null) {
                        // OK is set only on the success path, so a failed insert finishes its span
                        // with no status set.
                        _span.setStatus(SpanStatus.OK);
                    }
                    return _result;
                } finally {
                    database.endTransaction();
                    if (_span != null) {
                        _span.finish();
                    }
                }
            }
        }, $completion);
    }

    /**
     * Suspends until the number of rows in doctorList is counted.
     */
    @Override
    public Object getAllMedicationsList(final Continuation<? super Integer> $completion) {
        final String _sql = "SELECT COUNT(*) FROM doctorList";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            @NonNull
            public Integer call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    // COUNT(*) returns one row even for an empty table, so an empty table yields 0
                    // through getInt. The else branch also gives 0 if no row comes back.
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        _result = _tmp;
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (_span != null) {
                        _span.finish();
                    }
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Suspends until it finds a doctor whose name and number both equal the arguments exactly, or
     * returns null when none matches.
     */
    @Override
    public Object getDoctorByNameAndNumber(final String doctorName, final String doctorNumber,
            final Continuation<? super Doctor> $completion) {
        // There is no ORDER BY, so when several rows match, which one moveToFirst lands on is left
        // to SQLite.
        final String _sql = "SELECT * FROM doctorList WHERE doctor_name = ? AND doctor_number = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Both strings are bound in the order their placeholders appear: name first, then number.
        _statement.bindString(_argIndex, doctorName);
        _argIndex = 2;
        _statement.bindString(_argIndex, doctorNumber);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Doctor>() {
            @Override
            @Nullable
            public Doctor call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDoctorName = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                    final int _cursorIndexOfDoctorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_number");
                    final int _cursorIndexOfDoctorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_email");
                    final int _cursorIndexOfDoctorSpeciality = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_speciality");
                    final int _cursorIndexOfDoctorAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_address");
                    final Doctor _result;
                    // Only the first matching row is mapped. A row whose name or number is NULL
                    // never matches, because = with NULL is never true in SQL.
                    if (_cursor.moveToFirst()) {
                        final int _tmpDoctorId;
                        _tmpDoctorId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDoctorName;
                        if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                            _tmpDoctorName = null;
                        } else {
                            _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                        }
                        final String _tmpDoctorNumber;
                        if (_cursor.isNull(_cursorIndexOfDoctorNumber)) {
                            _tmpDoctorNumber = null;
                        } else {
                            _tmpDoctorNumber = _cursor.getString(_cursorIndexOfDoctorNumber);
                        }
                        final String _tmpDoctorEmail;
                        if (_cursor.isNull(_cursorIndexOfDoctorEmail)) {
                            _tmpDoctorEmail = null;
                        } else {
                            _tmpDoctorEmail = _cursor.getString(_cursorIndexOfDoctorEmail);
                        }
                        final String _tmpDoctorSpeciality;
                        if (_cursor.isNull(_cursorIndexOfDoctorSpeciality)) {
                            _tmpDoctorSpeciality = null;
                        } else {
                            _tmpDoctorSpeciality = _cursor.getString(_cursorIndexOfDoctorSpeciality);
                        }
                        final String _tmpDoctorAddress;
                        if (_cursor.isNull(_cursorIndexOfDoctorAddress)) {
                            _tmpDoctorAddress = null;
                        } else {
                            _tmpDoctorAddress = _cursor.getString(_cursorIndexOfDoctorAddress);
                        }
                        _result = new Doctor(_tmpDoctorId,_tmpDoctorName,_tmpDoctorNumber,_tmpDoctorEmail,_tmpDoctorSpeciality,_tmpDoctorAddress);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (_span != null) {
                        _span.finish();
                    }
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Suspends until the name column of every row is read, newest id first.
     */
    @Override
    public Object getDoctorNames(final Continuation<? super List<String>> $completion) {
        // ORDER BY id DESC lists higher ids first. For example, rows with ids 1, 3 and 2 come back
        // as the names for 3, 2 and 1.
        final String _sql = "SELECT doctor_name FROM doctorList ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<String>>() {
            @Override
            @NonNull
            public List<String> call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Sized from the row count; an empty table gives an empty list.
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // Column 0 is the only selected column, so no index lookup by name is
                        // needed.
                        _item = _cursor.getString(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (_span != null) {
                        _span.finish();
                    }
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Suspends until it finds, among rows with the given name, the one whose id is numerically
     * closest to the second argument, or returns null when the name is not present.
     */
    @Override
    public Object getDoctorByNameNearestId(final String medicationName, final int timestamp,
            final Continuation<? super Doctor> $completion) {
        // ABS(id - ?) ranks matching rows by distance from the bound value, and LIMIT 1 keeps the
        // closest. For example, rows named alike with ids 2, 9 and 15 and a bound value of 10 give
        // distances 8, 1 and 5, so row 9 is returned. Ties such as ids 8 and 12 against 10 have no
        // fixed order.
        final String _sql = "\n"
                + "        SELECT * FROM doctorList \n"
                + "        WHERE doctor_name = ? \n"
                + "        ORDER BY ABS(id - ?) \n"
                + "        LIMIT 1\n"
                + "    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindString(_argIndex, medicationName);
        _argIndex = 2;
        // The int is widened to long by bindLong, so its value is compared unchanged against id.
        _statement.bindLong(_argIndex, timestamp);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Doctor>() {
            @Override
            @Nullable
            public Doctor call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDoctorName = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                    final int _cursorIndexOfDoctorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_number");
                    final int _cursorIndexOfDoctorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_email");
                    final int _cursorIndexOfDoctorSpeciality = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_speciality");
                    final int _cursorIndexOfDoctorAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_address");
                    final Doctor _result;
                    // LIMIT 1 leaves at most one row. An empty cursor means no row carries that
                    // name, and the result is null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpDoctorId;
                        _tmpDoctorId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDoctorName;
                        if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                            _tmpDoctorName = null;
                        } else {
                            _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                        }
                        final String _tmpDoctorNumber;
                        if (_cursor.isNull(_cursorIndexOfDoctorNumber)) {
                            _tmpDoctorNumber = null;
                        } else {
                            _tmpDoctorNumber = _cursor.getString(_cursorIndexOfDoctorNumber);
                        }
                        final String _tmpDoctorEmail;
                        if (_cursor.isNull(_cursorIndexOfDoctorEmail)) {
                            _tmpDoctorEmail = null;
                        } else {
                            _tmpDoctorEmail = _cursor.getString(_cursorIndexOfDoctorEmail);
                        }
                        final String _tmpDoctorSpeciality;
                        if (_cursor.isNull(_cursorIndexOfDoctorSpeciality)) {
                            _tmpDoctorSpeciality = null;
                        } else {
                            _tmpDoctorSpeciality = _cursor.getString(_cursorIndexOfDoctorSpeciality);
                        }
                        final String _tmpDoctorAddress;
                        if (_cursor.isNull(_cursorIndexOfDoctorAddress)) {
                            _tmpDoctorAddress = null;
                        } else {
                            _tmpDoctorAddress = _cursor.getString(_cursorIndexOfDoctorAddress);
                        }
                        _result = new Doctor(_tmpDoctorId,_tmpDoctorName,_tmpDoctorNumber,_tmpDoctorEmail,_tmpDoctorSpeciality,_tmpDoctorAddress);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (_span != null) {
                        _span.finish();
                    }
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Suspends until the matching row is rewritten, and yields the number of rows changed: 1 when
     * a row has the Doctor's id, 0 when none does.
     */
    @Override
    public Object updateDoctor(final Doctor medication,
            final Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            @NonNull
            public Integer call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                database.beginTransaction();
                try {
                    // handle binds the Doctor into the shared UPDATE and returns the affected-row
                    // count, which becomes the result.
                    final int _total = updateAdapter.handle(medication);
                    // Without this call, endTransaction would roll back the update even though
                    // handle returned a count.
                    database.setTransactionSuccessful();
                    if (_span != null) {
                        _span.setStatus(SpanStatus.OK);
                    }
                    return _total;
                } finally {
                    database.endTransaction();
                    if (_span != null) {
                        _span.finish();
                    }
                }
            }
        }, $completion);
    }

    /**
     * Suspends until the row with the Doctor's id is deleted. The count from handle is not
     * returned, so callers cannot tell whether a row existed.
     */
    @Override
    public Object deleteDoctor(final Doctor medication,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                // The delete runs inside its own transaction, and an exception from handle skips
                // setTransactionSuccessful so the delete is rolled back.
                database.beginTransaction();
                try {
                    deletionAdapter.handle(medication);
                    database.setTransactionSuccessful();
                    if (_span != null) {
                        _span.setStatus(SpanStatus.OK);
                    }
                    // Unit.INSTANCE is the value the suspending caller receives on success.
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    if (_span != null) {
                        _span.finish();
                    }
                }
            }
        }, $completion);
    }

    /**
     * Suspends until the count query below is run for the given id; this method runs only a SELECT
     * and writes nothing.
     */
    @Override
    public Object deleteMedicationById(final int id, final Continuation<? super Integer> $completion) {
        // The subquery takes up to two ids from doctorList, with no ORDER BY to fix which two. The
        // join pairs every d1 row with each of those ids that equals the bound value. For example,
        // with three rows whose subquery ids include the bound id once, the count is 3; if the
        // bound id is not among them, the count is 0.
        final String _sql = "SELECT COUNT(*) FROM doctorList d1 inner join (SELECT id FROM doctorList LIMIT 2) c on ? == c.id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            @NonNull
            public Integer call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    // COUNT(*) always gives one row, so 0 comes from getInt when nothing joins.
                    // The else branch returns 0 only if no row comes back.
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        _result = _tmp;
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (_span != null) {
                        _span.finish();
                    }
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Suspends until it checks whether any row has exactly this name and number, without reading
     * the matching row itself.
     */
    @Override
    public Object doctorExists(final String doctorName, final String doctorNumber,
            final Continuation<? super Boolean> $completion) {
        // EXISTS stops at the first match and always yields a single 0 or 1, which is cheaper than
        // fetching a Doctor just to test for null.
        final String _sql = "SELECT EXISTS(SELECT 1 FROM doctorList WHERE doctor_name = ? AND doctor_number = ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindString(_argIndex, doctorName);
        _argIndex = 2;
        _statement.bindString(_argIndex, doctorNumber);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Boolean>() {
            @Override
            @NonNull
            public Boolean call() {
                final ISpan _parentSpan = Sentry.getSpan();
                final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Boolean _result;
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        // Any nonzero value counts as true, so the 1 that EXISTS gives on a match
                        // becomes true.
                        _result = _tmp != 0;
                    } else {
                        // Reached only if the cursor has no row; false then means no match was
                        // seen.
                        _result = false;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (_span != null) {
                        _span.finish();
                    }
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Reads every row on the calling thread and blocks until the list is built; unlike
     * getAllDoctors, it does not update when the table changes.
     */
    @Override
    public List<Doctor> getAllDoctorsSync() {
        final ISpan _parentSpan = Sentry.getSpan();
        // The span is opened before the statement is acquired, so its timing covers the query
        // setup as well as the read.
        final ISpan _span = _parentSpan != null ? _parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.DoctorDao") : null;
        final String _sql = "SELECT * FROM doctorList";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Throws if the current thread is inside a suspending transaction, where a blocking read
        // could wait on a connection the coroutine already holds.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDoctorName = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
            final int _cursorIndexOfDoctorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_number");
            final int _cursorIndexOfDoctorEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_email");
            final int _cursorIndexOfDoctorSpeciality = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_speciality");
            final int _cursorIndexOfDoctorAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_address");
            // Sized from the row count, and returned empty rather than null for an empty table.
            final List<Doctor> _result = new ArrayList<Doctor>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Doctor _item;
                final int _tmpDoctorId;
                _tmpDoctorId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpDoctorName;
                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                    _tmpDoctorName = null;
                } else {
                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                }
                final String _tmpDoctorNumber;
                if (_cursor.isNull(_cursorIndexOfDoctorNumber)) {
                    _tmpDoctorNumber = null;
                } else {
                    _tmpDoctorNumber = _cursor.getString(_cursorIndexOfDoctorNumber);
                }
                final String _tmpDoctorEmail;
                if (_cursor.isNull(_cursorIndexOfDoctorEmail)) {
                    _tmpDoctorEmail = null;
                } else {
                    _tmpDoctorEmail = _cursor.getString(_cursorIndexOfDoctorEmail);
                }
                final String _tmpDoctorSpeciality;
                if (_cursor.isNull(_cursorIndexOfDoctorSpeciality)) {
                    _tmpDoctorSpeciality = null;
                } else {
                    _tmpDoctorSpeciality = _cursor.getString(_cursorIndexOfDoctorSpeciality);
                }
                final String _tmpDoctorAddress;
                if (_cursor.isNull(_cursorIndexOfDoctorAddress)) {
                    _tmpDoctorAddress = null;
                } else {
                    _tmpDoctorAddress = _cursor.getString(_cursorIndexOfDoctorAddress);
                }
                _item = new Doctor(_tmpDoctorId,_tmpDoctorName,_tmpDoctorNumber,_tmpDoctorEmail,_tmpDoctorSpeciality,_tmpDoctorAddress);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            if (_span != null) {
                _span.finish();
            }
            // Released after the cursor is closed, because this statement serves one call only.
            _statement.release();
        }
    }

    /**
     * Returns an empty list because every column here maps to an int or a String, so no type
     * converter is needed.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
