/*
 * Maps rows of the myappointment SQLite table to and from Appointment objects through Room, and
 * wraps each database call in a Sentry child span when a parent span is active. Writes use one
 * insertion adapter, one whole-row update adapter and three shared SQL statements built in the
 * constructor. Each write runs in its own Room transaction through CoroutinesRoom, so Kotlin
 * callers can suspend on it. Reads either run once as suspending calls that release their pooled
 * query afterwards, or return LiveData that reruns the query whenever Room reports a change to
 * myappointment. All row-returning reads share the same thirteen-column mapping into Appointment.
 */
package app.appointment.dao;

import app.medical.Appointment;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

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
 * Room implementation of the AppointmentDao interface. Every database
 * operation on the myappointment table is traced as a Sentry child span.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppointmentDaoImpl implements AppointmentDao {

    // Database that every adapter and shared statement below is bound to. Each method uses it for
    // three things: beginning and ending transactions, opening cursors through DBUtil.query, and
    // reaching the invalidation tracker that drives the LiveData queries. It is passed in once and
    // never replaced, so all work in this class goes through one Room database instance.
    private final RoomDatabase __db;

    // Reused for every call to insertAppointmentEntity. Room compiles its SQL the first time the
    // adapter is used and keeps the compiled statement for later inserts, so the column list and
    // the bind order in its anonymous subclass must stay in step with each other.
    private final EntityInsertionAdapter<Appointment> __insertionAdapterOfAppointment;

    // Shared statement that changes only the appointment_taken column of one row, chosen by id.
    // updateAppointmentStatus acquires it, binds the status and then the id, and must release it
    // afterwards so the next caller can reuse the compiled form.
    private final SharedSQLiteStatement __preparedStmtOfUpdateTakenStatus;

    // Shared statement that removes one row chosen by its id column. deleteAppointmentById is its
    // only user and releases it in a finally block after running it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAppointment;

    // Shared statement that rewrites the doctor name, phone number and email on every row carrying
    // a given doctor_id. One call can therefore change zero, one or many appointments, unlike the
    // other write statements, which address a single row by id.
    private final SharedSQLiteStatement __preparedStmtOfUpdateDoctor;

    // Whole-row update adapter used by updateAppointment. It writes all thirteen columns of the
    // row whose id equals the entity's id. It does nothing when no row has that id, because its
    // UPDATE simply matches nothing.
    private final EntityDeletionOrUpdateAdapter<Appointment> __updateAdapterOfAppointment;


    // Builds the two entity adapters and the three shared statements, but compiles no SQL yet.
    // Room calls each createQuery override the first time the matching statement is acquired, so
    // constructing this DAO does not touch the database file.
    public AppointmentDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        // Anonymous adapter: createQuery supplies the INSERT text and bind copies one Appointment
        // into its thirteen placeholders, in column order.
        this.__insertionAdapterOfAppointment = new EntityInsertionAdapter<Appointment>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // When the bound id is 0, nullif turns it into NULL, so the row is inserted
                // without an explicit id and SQLite chooses one if id is an integer primary key.
                // Any other id is inserted exactly as given. OR ABORT makes a constraint conflict,
                // such as an id that already exists, fail the statement with an exception rather
                // than replace the old row. In insertAppointmentEntity that exception also rolls
                // back the surrounding transaction.
                return "INSERT OR ABORT INTO `myappointment` (`id`,`doctor_name`,`doctor_phone_number`,`appointment_date`,`appointment_time`,`appointment_reminder`,`appointment_note`,`appointment_snooze`,`appointment_taken`,`doctor_email_address`,`appointment_alarm_and_vibration`,`appointment_key`,`doctor_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 13 in the same order as the column list in createQuery
            // above, so adding, removing or reordering a column means changing both places
            // together. For example, placeholder 1 carries the id that passes through nullif,
            // placeholder 12 the appointment key and placeholder 13 the doctor id.
            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                                @NonNull final Appointment entity) {
                // The id is bound with no special case; a zero here reaches nullif in the SQL and
                // becomes NULL there, not in Java.
                statement.bindLong(1, entity.getAppointmentId());
                // Each nullable text column binds SQL NULL explicitly, because the framework's
                // bindString throws on a null argument instead of storing NULL.
                if (entity.getDoctorName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getDoctorName());
                }
                if (entity.getDoctorPhoneNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDoctorPhoneNumber());
                }
                // Date and time are primitive longs on the entity, so they are always bound as
                // numbers; this adapter never writes NULL into either column.
                statement.bindLong(4, entity.getAppointmentDate());
                statement.bindLong(5, entity.getActualAppointmentTime());
                if (entity.getAppointmentReminder() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getAppointmentReminder());
                }
                if (entity.getAppointmentNote() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getAppointmentNote());
                }
                // Snooze and taken statuses are ints widened to long for bindLong. Whatever value
                // the entity holds is stored unchanged, with no range check.
                statement.bindLong(8, entity.getAppointmentSnoozeStatus());
                statement.bindLong(9, entity.getTakenStatus());
                if (entity.getDoctorEmailAddress() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getDoctorEmailAddress());
                }
                if (entity.getAppointmentAlarmAndVibration() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getAppointmentAlarmAndVibration());
                }
                // The appointment key is a primitive long and is always bound as given.
                statement.bindLong(12, entity.getAppointmentKey());
                // The doctor id is a boxed Integer: null stores SQL NULL, meaning the row is
                // linked to no doctor_id. Any other value is unboxed and widened to long. Rows
                // stored with NULL here are never matched by the doctor_id filters in
                // updateDoctorDetails or getUpComingAppointmentsByDoctorId.
                if (entity.getDoctorId() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getDoctorId());
                }
            }
        };
        // Anonymous update adapter: binds the same thirteen values as the insertion adapter and
        // adds a fourteenth for the WHERE clause.
        this.__updateAdapterOfAppointment = new EntityDeletionOrUpdateAdapter<Appointment>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // Sets every column, including id, on the row whose id equals placeholder 14.
                // Because placeholders 1 and 14 come from the same getter, the id is rewritten to
                // its existing value and never changes through this statement. An Appointment
                // whose id has no row updates nothing and raises no error. OR ABORT makes a
                // constraint failure throw instead of being skipped.
                return "UPDATE OR ABORT `myappointment` SET `id` = ?,`doctor_name` = ?,`doctor_phone_number` = ?,`appointment_date` = ?,`appointment_time` = ?,`appointment_reminder` = ?,`appointment_note` = ?,`appointment_snooze` = ?,`appointment_taken` = ?,`doctor_email_address` = ?,`appointment_alarm_and_vibration` = ?,`appointment_key` = ?,`doctor_id` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                                @NonNull final Appointment entity) {
                // Placeholders 1 to 13 follow the SET list in the same order as the insertion
                // adapter's bind, so any change to the columns must be applied to both adapters.
                statement.bindLong(1, entity.getAppointmentId());
                if (entity.getDoctorName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getDoctorName());
                }
                if (entity.getDoctorPhoneNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDoctorPhoneNumber());
                }
                statement.bindLong(4, entity.getAppointmentDate());
                statement.bindLong(5, entity.getActualAppointmentTime());
                if (entity.getAppointmentReminder() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getAppointmentReminder());
                }
                if (entity.getAppointmentNote() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getAppointmentNote());
                }
                statement.bindLong(8, entity.getAppointmentSnoozeStatus());
                statement.bindLong(9, entity.getTakenStatus());
                if (entity.getDoctorEmailAddress() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getDoctorEmailAddress());
                }
                if (entity.getAppointmentAlarmAndVibration() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getAppointmentAlarmAndVibration());
                }
                statement.bindLong(12, entity.getAppointmentKey());
                if (entity.getDoctorId() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getDoctorId());
                }
                // Placeholder 14 feeds WHERE id = ?. It reads the same id as placeholder 1, which
                // is what keeps the row's id unchanged. For example, an entity with id 12 runs SET
                // id = 12 ... WHERE id = 12.
                statement.bindLong(14, entity.getAppointmentId());
            }
        };
        // Shared statement for the status-only update; Room compiles it the first time
        // updateAppointmentStatus acquires it.
        this.__preparedStmtOfUpdateTakenStatus = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Placeholder 1 is the new appointment_taken value and placeholder 2 the row id;
                // the caller must bind them in that order.
                final String _query = "update myappointment set appointment_taken = ? where id = ?";
                return _query;
            }
        };
        // Shared statement for removing a single row by id.
        this.__preparedStmtOfDeleteAppointment = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Matches only the id column, so at most one row is removed when ids are unique,
                // and none when the id is absent.
                final String _query = "DELETE FROM myappointment WHERE id = ?";
                return _query;
            }
        };
        // Shared statement for rewriting the doctor fields on all rows that share a doctor_id.
        this.__preparedStmtOfUpdateDoctor = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Placeholders 1 to 3 are the new name, phone number and email, and placeholder 4
                // is the doctor_id to match. Rows whose doctor_id is NULL are never updated,
                // because NULL = ? is not true in SQL. The leading and trailing newlines and
                // spaces are whitespace only and have no effect on the SQL.
                final String _query = "\n" +
                        "    UPDATE myappointment\n" +
                        "    SET \n" +
                        "        doctor_name = ?,\n" +
                        "        doctor_phone_number = ?,\n" +
                        "        doctor_email_address = ?\n" +
                        "    WHERE doctor_id = ?\n";
                return _query;
            }
        };
    }

    // Returns an empty list because every column maps directly to a primitive, String or Integer,
    // so this DAO needs no Room type converter.
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Suspending insert. Passing true runs the Callable through Room's transaction path, and the
    // Continuation resumes with the row id returned by insertAndReturnId. A conflicting id throws
    // from the insert, the transaction rolls back, and the exception reaches the caller instead of
    // a result.
    @Override
    public Object insertAppointmentEntity(@NonNull final Appointment appointment,
                                          @NonNull final Continuation<? super Long> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @NonNull
            @Override
            public Long call() {
                // Sentry.getSpan returns the span active for the current scope, or null when none
                // is active. With null, no child span is made and every span call below is skipped
                // by its null check.
                final var _sentryTracer = Sentry.getSpan();
                ISpan iSpan = null;
                if (_sentryTracer != null) {
                    // Each database call gets a child span with operation db.sql.room and one
                    // fixed description. Every method in this class uses the same pair, so Sentry
                    // tells these spans apart only by their parent and timing.
                    iSpan = _sentryTracer.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentDao");
                }
                // The insert runs inside an explicit transaction. setTransactionSuccessful must be
                // called before endTransaction, or the insert is rolled back even though it
                // executed.
                __db.beginTransaction();
                try {
                    // Binds the entity through the adapter, executes the INSERT and returns the
                    // new row id, boxed as Long for the Continuation.
                    final Long _result = __insertionAdapterOfAppointment.insertAndReturnId(appointment);
                    // Reached only if the insert did not throw. Marking the transaction successful
                    // here means an exception above skips this line, so endTransaction rolls back.
                    __db.setTransactionSuccessful();
                    // The span is marked OK only on this success path; after an exception it is
                    // finished with no status set.
                    if (iSpan != null) {
                        iSpan.setStatus(SpanStatus.OK);
                    }
                    return _result;
                } finally {
                    // endTransaction in finally either commits or rolls back, depending on whether
                    // the success flag was set. The span is finished after it so that the recorded
                    // duration includes the commit.
                    __db.endTransaction();
                    if (iSpan != null) {
                        iSpan.finish();
                    }
                }
            }
        }, $completion);
    }

    // Suspending write that sets appointment_taken on one row. It runs through the transaction
    // path and resumes with Unit. An id with no matching row changes nothing and still completes
    // normally.
    @Override
    public Object updateAppointmentStatus(final int appointmentId, final int status,
                                          @NonNull final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true,
                new Callable<Unit>() {
                    @NonNull
                    @Override
                    public Unit call() {
                        // Same tracing setup as the insert: a null current span disables the child
                        // span for this call.
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer.startChild("db.sql.room",
                                    "selnerex.com.selnerex.roomdb.dao" + ".AppointmentDao");
                        }
                        // acquire hands back the cached compiled statement, or a new one if
                        // another caller currently holds it. Every acquire must be paired with the
                        // release in the outer finally below.
                        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTakenStatus.acquire();
                        int _argIndex = 1;
                        // Placeholder 1 receives the status and placeholder 2 the id, matching the
                        // statement's SQL. For example, updateAppointmentStatus(5, 1) executes
                        // update myappointment set appointment_taken = 1 where id = 5. Swapping
                        // the two binds would update the wrong row.
                        _stmt.bindLong(_argIndex, status);
                        _argIndex = 2;
                        _stmt.bindLong(_argIndex, appointmentId);
                        // Two nested try blocks keep cleanup independent: the inner one ends the
                        // transaction and the span, and the outer one returns the statement to its
                        // owner even if beginTransaction itself throws.
                        try {
                            __db.beginTransaction();
                            try {
                                // executeUpdateDelete returns the number of changed rows, which is
                                // dropped. Callers therefore cannot tell an update of one row from
                                // an id that matched nothing.
                                _stmt.executeUpdateDelete();
                                __db.setTransactionSuccessful();
                                if (iSpan1 != null) {
                                    iSpan1.setStatus(SpanStatus.OK);
                                }
                                // Unit.INSTANCE is the value the Kotlin caller's Continuation
                                // expects for a function with no result.
                                return Unit.INSTANCE;
                            } finally {
                                __db.endTransaction();
                                if (iSpan1 != null) {
                                    iSpan1.finish();
                                }
                            }
                        } finally {
                            // Releasing unlocks the shared statement so the next acquire can reuse
                            // it instead of compiling a new one.
                            __preparedStmtOfUpdateTakenStatus.release(_stmt);
                        }
                    }
                }, $completion);
    }

    // Returns LiveData whose value is a List of Appointment, although the declared type is raw, so
    // callers must cast or rely on unchecked generics. The query is bound once here, and the
    // Callable reruns it each time Room invalidates myappointment while the LiveData has
    // observers.
    @Override
    public LiveData getTodaysFreeAppointment(final long startDate, final long endDate) {
        // The inner join keeps only rows whose id is among the ids returned by the subquery, and
        // that subquery returns at most two ids with no ORDER BY. So the list holds at most two
        // appointments, and which two ids take part is not fixed by the SQL. Among those rows,
        // only appointment_taken 0 or 2 is kept. BETWEEN includes both ends: with startDate 100
        // and endDate 200, rows dated 100 and 200 both qualify. Results come out by ascending
        // appointment_date.
        final var _sql =
                "\n" + "        SELECT * FROM myappointment m1 \n" +
                        "        inner join (SELECT id FROM  myappointment LIMIT 2 ) c on " +
                        "m1.id == c.id \n" + "        where ( appointment_taken == 0 OR " +
                        "appointment_taken ==  2) \n" + "        and ( appointment_date  between " +
                        "?  and  ?) \n" + "        Order by appointment_date ASC \n" + "    ";
        // The query object is taken from Room's pool, sized for two arguments. It is not released
        // at the end of call, because the LiveData may run call again on every table change; it is
        // released in finalize instead.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 2);
        var _argIndex = 1;
        // startDate fills the lower BETWEEN bound and endDate the upper one. If startDate is
        // greater than endDate, no row matches and the list is empty.
        _statement.bindLong(_argIndex, startDate);
        _argIndex = 2;
        _statement.bindLong(_argIndex, endDate);
        // createLiveData observes only myappointment, so changes to other tables do not rerun this
        // query. The false argument runs the Callable without opening a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"myappointment"}, false,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        // A fresh child span is started on each rerun, so every refresh of the
                        // LiveData shows up as its own span.
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // Opens the cursor with no cursor copy and no cancellation signal, so this
                        // read cannot be cancelled once started.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // getColumnIndexOrThrow raises IllegalArgumentException when a column
                            // is missing, so a schema change surfaces on the first run rather than
                            // as wrong values. The join also adds c.id to SELECT *, but the join
                            // condition makes it equal to m1.id, so whichever id column is found
                            // yields the same value.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // The list is presized to the cursor's row count. With at most two
                            // rows possible here it stays tiny.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            // moveToNext walks rows in the SQL's ORDER BY order, and the list
                            // keeps that order.
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // The id is read without a null check because Appointment takes it
                                // as a primitive int.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                // Each nullable text column is checked with isNull first, so SQL
                                // NULL becomes Java null rather than whatever getString would
                                // return.
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                // Date and time are read as longs, matching how the adapters bind
                                // them.
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                // Snooze and taken statuses come back as ints with no check; any
                                // stored value is passed through unchanged.
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                // The appointment key is read as a long, to match its primitive
                                // field.
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // The doctor id stays boxed, so a NULL column becomes a null
                                // Integer instead of a numeric default.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Arguments are positional and must follow Appointment's
                                // constructor order: id, doctor name, phone, date, time, reminder,
                                // note, snooze, taken, email, alarm and vibration, key, doctor id.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // This list becomes the LiveData value. When no row matches, it is an
                            // empty list, never null.
                            return _result;
                        } finally {
                            // Only the cursor is closed here. The pooled statement must stay alive
                            // for later reruns, so it is not released in this block.
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                        }
                    }

                    // Runs when the Callable is garbage-collected, which happens after the
                    // LiveData is no longer referenced. Only then is the bound query returned to
                    // Room's pool.
                    @Override
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }

    // Suspending one-shot read of rows dated strictly before date_, newest first. The query is
    // bound here, and the Callable runs once, so it releases the query itself when done.
    @Override
    public Object getAppointmentsBefore(final long date_,
                                        @NonNull final Continuation<? super List<Appointment>> $completion) {
        // Uses a strict less-than with descending order. For example, with date_ = 1000 and rows
        // dated 1000, 999 and 500, the result is [999, 500]: the row at exactly 1000 is excluded.
        final var _sql = "SELECT * FROM myappointment  WHERE appointment_date  < ?  Order by " +
                "appointment_date DESC";
        // Pooled query with a single argument slot, filled by date_ just below.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 1);
        var _argIndex = 1;
        _statement.bindLong(_argIndex, date_);
        // Created here and handed to CoroutinesRoom.execute, which cancels it when the calling
        // coroutine is cancelled.
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        // The false argument runs the read without a transaction, on Room's query executor.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // The cursor itself is opened with a null signal, the same way as in the
                        // LiveData reads.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Column lookup is done once per call, before the row loop, and throws
                            // if the schema no longer has a column.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // Rows arrive newest first because of the DESC ordering, and the list
                            // keeps that order.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Each row is mapped the same way as in getTodaysFreeAppointment:
                                // primitives are read directly, and nullable columns are checked
                                // with isNull.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // A NULL doctor_id stays a null Integer in the returned entity.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Positional constructor call; its argument order must match
                                // Appointment's constructor exactly.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // Returns an empty list, not null, when nothing is dated before date_.
                            return _result;
                        } finally {
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                            // Because this Callable runs exactly once, the pooled query is
                            // released in its finally block, after the cursor closes and the span
                            // ends.
                            _statement.release();
                        }
                    }
                }, $completion);
    }

    // Suspending one-shot read of rows dated strictly after date_, soonest first. It mirrors
    // getAppointmentsBefore with the comparison and the sort direction reversed.
    @Override
    public Object getAppointmentsAfter(final long date_,
                                       @NonNull final Continuation<? super List<Appointment>> $completion) {
        // Uses a strict greater-than with ascending order. For example, with date_ = 1000 and rows
        // dated 1000, 1500 and 1200, the result is [1200, 1500]: the row at exactly 1000 is
        // excluded.
        final var _sql = "SELECT * FROM myappointment  WHERE appointment_date  > ?  Order by " +
                "appointment_date ASC";
        // Single-argument pooled query, released in the finally block below once the one run is
        // over.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 1);
        var _argIndex = 1;
        _statement.bindLong(_argIndex, date_);
        // Cancelled by CoroutinesRoom.execute if the caller's coroutine is cancelled.
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // Opened without a cursor copy; the cursor is closed in finally whether
                        // mapping succeeds or throws.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Index lookup happens once per call and fails fast if any column is
                            // missing.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // Presized to the cursor's row count so that adding rows does not make
                            // the list grow.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Same row mapping as the other list queries, kept field for field
                                // in the Appointment constructor order.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // A NULL doctor_id is kept as a null Integer, not converted to 0.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Positional constructor arguments; keep them aligned with
                                // Appointment's constructor.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // An empty list results when no row is dated after date_.
                            return _result;
                        } finally {
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                            // Released only after the cursor is closed, because the cursor was
                            // produced from this query.
                            _statement.release();
                        }
                    }
                }, $completion);
    }

    // LiveData of rows for one doctor_id dated strictly after date_, soonest first. The declared
    // type is raw, and the value is a List of Appointment. The query reruns whenever myappointment
    // is invalidated.
    @Override
    public LiveData getUpComingAppointmentsByDoctorId(final int doctor_id, final long date_) {
        // Placeholder 1 is the date and placeholder 2 the doctor id. Rows with a NULL doctor_id
        // never match the equality test.
        final var _sql =
                "SELECT * FROM myappointment  WHERE appointment_date  > ? AND doctor_id = ?  " +
                        "Order by appointment_date ASC";
        final var _statement = RoomSQLiteQuery.acquire(_sql, 2);
        var _argIndex = 1;
        // The binding order follows the SQL: date_ first, then doctor_id. For example,
        // getUpComingAppointmentsByDoctorId(4, 1000) returns rows with doctor_id 4 and
        // appointment_date 1001 or later, in ascending date order.
        _statement.bindLong(_argIndex, date_);
        _argIndex = 2;
        _statement.bindLong(_argIndex, doctor_id);
        // Observes myappointment only, runs without a transaction, and reuses the bound query on
        // every rerun.
        return __db.getInvalidationTracker().createLiveData(new String[]{"myappointment"}, false,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        // Each rerun opens its own child span under whatever span is current at
                        // that time.
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // Opens the cursor with no cancellation signal; each rerun opens and
                        // closes its own cursor.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Columns are resolved by name once per run, and a missing column
                            // throws before any row is read.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // The list starts at the cursor's row count and fills in ascending
                            // date order.
                            final List<Appointment> _result =
                                    new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Same field-by-field mapping as the other reads; primitive
                                // columns get no null check.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // A NULL doctor_id cannot actually appear here because the WHERE
                                // clause requires a match, but the mapping still checks for it
                                // like every other read.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // The argument order must match Appointment's constructor exactly.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // An empty list is the value when the doctor has no later
                            // appointments.
                            return _result;
                        } finally {
                            // Only the cursor and span are closed; the bound query must outlive
                            // this run because the LiveData may run it again.
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                        }
                    }

                    // Returns the pooled query to Room only when this Callable is
                    // garbage-collected.
                    @Override
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }

    // Suspending write that rewrites the doctor name, phone number and email on every row whose
    // doctor_id equals the id parameter. The parameter is matched against doctor_id, not against
    // the appointment's own id. For example, updateDoctorDetails(3, name, phone, email) updates
    // all of doctor 3's appointments at once, and none if doctor 3 has none.
    @Override
    public Object updateDoctorDetails(final int id, @NonNull final String doctor_name,
                                      @NonNull final String phone_number,
                                      @NonNull final String email,
                                      @NonNull final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @NonNull
            @Override
            public Unit call() {
                // A null current span disables tracing for this call, as in the other writes.
                final var _sentryTracer = Sentry.getSpan();
                ISpan iSpan = null;
                if (_sentryTracer != null) {
                    iSpan = _sentryTracer.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentDao");
                }
                // Acquires the shared doctor-update statement; the outer finally returns it
                // whatever happens.
                final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDoctor.acquire();
                int _argIndex = 1;
                // The three strings fill placeholders 1 to 3 in SET order. They are declared
                // NonNull because bindString rejects null.
                _stmt.bindString(_argIndex, doctor_name);
                _argIndex = 2;
                _stmt.bindString(_argIndex, phone_number);
                _argIndex = 3;
                _stmt.bindString(_argIndex, email);
                _argIndex = 4;
                // The id goes into placeholder 4, which is the WHERE doctor_id = ? test.
                _stmt.bindLong(_argIndex, id);
                try {
                    // The whole multi-row update commits or rolls back as one unit.
                    __db.beginTransaction();
                    try {
                        // The affected row count is discarded, so a doctor id with no rows
                        // completes silently.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        if (iSpan != null) {
                            iSpan.setStatus(SpanStatus.OK);
                        }
                        return Unit.INSTANCE;
                    } finally {
                        // Commits if the success flag was set, otherwise rolls back; the span is
                        // then finished so its duration covers the commit.
                        __db.endTransaction();
                        if (iSpan != null) {
                            iSpan.finish();
                        }
                    }
                } finally {
                    // Unlocks the shared statement for the next caller. This runs even when
                    // beginTransaction throws.
                    __preparedStmtOfUpdateDoctor.release(_stmt);
                }
            }
        }, $completion);
    }

    // LiveData over a date window given by the caller, skipping rows whose appointment_taken is 1
    // or 3. The method name suggests a seven-day span, but from and to are used exactly as passed,
    // and nothing here computes them.
    @Override
    public LiveData getAppointmentsForNextSevenDays(final long from, final long to) {
        // The filter drops only the values 1 and 3, so any other value, such as 0, 2 or 4, passes.
        // This is broader than the 0-or-2 rule in getTodaysFreeAppointment. A NULL
        // appointment_taken would fail both != tests and be dropped. BETWEEN includes both ends.
        // For example, with from 100 and to 200, rows dated 100 and 200 qualify when their status
        // is neither 1 nor 3.
        final var _sql =
                "SELECT * FROM myappointment where (" + "  appointment_taken != 1" + "  AND   " +
                        "appointment_taken != 3 )" + " and appointment_date  between ?  and  ?" + " " +
                        "Order by appointment_date ASC";
        // Two-slot pooled query, kept alive across reruns and released in finalize.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 2);
        var _argIndex = 1;
        // from is the lower bound and to the upper bound; if from is greater than to, the list is
        // empty.
        _statement.bindLong(_argIndex, from);
        _argIndex = 2;
        _statement.bindLong(_argIndex, to);
        // Reruns when myappointment changes, with no transaction around the read.
        return __db.getInvalidationTracker().createLiveData(new String[]{"myappointment"}, false,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        // Each rerun is traced separately when a span is active.
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // Each run opens a fresh cursor on the same bound query.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Column positions are looked up by name and cached for the row loop
                            // below.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // The list follows ascending appointment_date order from the SQL.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Same row mapping as the other list reads.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // A NULL doctor_id is kept as a null Integer.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Positional arguments must stay in Appointment's constructor
                                // order.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // The returned list is the new LiveData value, and it is empty rather
                            // than null when no row falls in the window.
                            return _result;
                        } finally {
                            // The bound query is not released here, so later reruns can still use
                            // it.
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                        }
                    }

                    // Releases the pooled query once this Callable is garbage-collected.
                    @Override
                    protected void finalize() {
                        _statement.release();
                    }
                });
    }

    // Suspending count of all rows in myappointment, resumed with a boxed Integer.
    @Override
    public Object getAppointmentCount(@NonNull final Continuation<? super Integer> $completion) {
        final var _sql = "SELECT COUNT(*) FROM myappointment";
        // Takes a pooled query with zero argument slots, since the SQL has no placeholders.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        // A read-only call with no transaction. The cancellation signal is tied to the calling
        // coroutine.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
            @NonNull
            @Override
            public Integer call() {
                final var _sentryTracer = Sentry.getSpan();
                ISpan iSpan = null;
                if (_sentryTracer != null) {
                    iSpan = _sentryTracer.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentDao");
                }
                // Opens the cursor with no cancellation signal and no cursor copy.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // COUNT(*) always yields one row, so the fallback to 0 only guards against an
                    // empty cursor. On an empty table the count itself is 0.
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        // Column 0 is the only column the COUNT query returns.
                        _tmp = _cursor.getInt(0);
                        _result = _tmp;
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (iSpan != null) {
                        iSpan.finish();
                    }
                    // Released after the span finishes, because this Callable runs only once.
                    _statement.release();
                }
            }
        }, $completion);
    }

    // Suspending lookup of one row whose doctor_name matches a LIKE pattern, choosing the one with
    // the greatest appointment_date. It resumes with null when no row matches.
    @Override
    public Object getLatestAppointmentByDoctorName(@NonNull final String doctor_name,
                                                   @NonNull final Continuation<? super Appointment> $completion) {
        // The argument is a LIKE pattern, not an exact name: % and _ inside it act as wildcards,
        // and SQLite's default LIKE ignores case for ASCII letters, so "smith" also matches
        // "Smith". If several rows share the newest date, the SQL does not fix which one comes
        // first.
        final var _sql =
                "SELECT * from myappointment WHERE doctor_name LIKE ? ORDER BY " +
                        "appointment_date DESC";
        final var _statement = RoomSQLiteQuery.acquire(_sql, 1);
        var _argIndex = 1;
        // The name is bound as a string. The caller must add wildcards itself; without them the
        // LIKE behaves like a case-insensitive equality test.
        _statement.bindString(_argIndex, doctor_name);
        // Cancelled by CoroutinesRoom.execute when the caller's coroutine is cancelled.
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Appointment>() {
            @Nullable
            @Override
            public Appointment call() {
                final var _sentryTracer = Sentry.getSpan();
                var iSpan1 = (ISpan) null;
                if (_sentryTracer != null) {
                    iSpan1 = _sentryTracer
                            .startChild("db.sql.room", "selnerex.com.selnerex" +
                                    ".roomdb.dao" + ".AppointmentDao");
                }
                // The cursor holds every matching row, but only the first is read.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are resolved before checking for a row, so a missing column
                    // throws even when no row matches.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDoctorName =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                    final int _cursorIndexOfDoctorPhoneNumber =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                    final int _cursorIndexOfAppointmentDate =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_date");
                    final int _cursorIndexOfAppointmentTime =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_time");
                    final int _cursorIndexOfAppointmentReminder =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_reminder");
                    final int _cursorIndexOfAppointmentNote =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                    final int _cursorIndexOfAppointmentSnooze =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_snooze");
                    final int _cursorIndexOfAppointmentTaken =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                    final int _cursorIndexOfDoctorEmailAddress =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_email_address");
                    final int _cursorIndexOfAppointmentAlarmAndVibration =
                            CursorUtil.getColumnIndexOrThrow(_cursor,
                                    "appointment_alarm_and_vibration");
                    final int _cursorIndexOfAppointmentKey =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                    final int _cursorIndexOfDoctorId =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                    final Appointment _result;
                    // moveToFirst selects the newest row under the DESC ordering. It returns false
                    // on an empty result, which leads to the null branch.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        // Same field mapping as the list reads, applied to this single row.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDoctorName;
                        if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                            _tmpDoctorName = null;
                        } else {
                            _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                        }
                        final String _tmpDoctorPhoneNumber;
                        if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                            _tmpDoctorPhoneNumber = null;
                        } else {
                            _tmpDoctorPhoneNumber = _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                        }
                        final long _tmpAppointmentDate;
                        _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                        final long _tmpActualAppointmentTime;
                        _tmpActualAppointmentTime = _cursor.getLong(_cursorIndexOfAppointmentTime);
                        final String _tmpAppointmentReminder;
                        if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                            _tmpAppointmentReminder = null;
                        } else {
                            _tmpAppointmentReminder = _cursor.getString(_cursorIndexOfAppointmentReminder);
                        }
                        final String _tmpAppointmentNote;
                        if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                            _tmpAppointmentNote = null;
                        } else {
                            _tmpAppointmentNote = _cursor.getString(_cursorIndexOfAppointmentNote);
                        }
                        final int _tmpAppointmentSnoozeStatus;
                        _tmpAppointmentSnoozeStatus = _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                        final int _tmpTakenStatus;
                        _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                        final String _tmpDoctorEmailAddress;
                        if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                            _tmpDoctorEmailAddress = null;
                        } else {
                            _tmpDoctorEmailAddress = _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                        }
                        final String _tmpAppointmentAlarmAndVibration;
                        if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                            _tmpAppointmentAlarmAndVibration = null;
                        } else {
                            _tmpAppointmentAlarmAndVibration =
                                    _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                        }
                        final long _tmpAppointmentKey;
                        _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                        final Integer _tmpDoctorId;
                        if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                            _tmpDoctorId = null;
                        } else {
                            _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                        }
                        // Argument order must match Appointment's constructor.
                        _result = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                _tmpAppointmentDate, _tmpActualAppointmentTime, _tmpAppointmentReminder,
                                _tmpAppointmentNote, _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration, _tmpAppointmentKey,
                                _tmpDoctorId);
                    } else {
                        // null is the only result when nothing matches, which is why call is
                        // marked Nullable.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (iSpan1 != null) {
                        iSpan1.finish();
                    }
                    // Released in finally, after closing the cursor and finishing the span.
                    _statement.release();
                }
            }
        }, $completion);
    }

    // Suspending read of every row in myappointment, in a single one-shot query.
    @Override
    public Object getAllAppointments(@NonNull final Continuation<? super List<Appointment>> $completion) {
        // Sorts by appointment_time alone, and appointment_date plays no part in the order. Rows
        // with equal time values come back in an order the SQL does not fix.
        final var _sql = "SELECT * FROM myappointment ORDER BY appointment_time ASC";
        // Zero argument slots, since the SQL has no placeholders.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        // Runs outside a transaction, and coroutine cancellation cancels the signal.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // Reads the whole table through one cursor, so memory use grows with the
                        // number of rows.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Columns are looked up once, and the call throws if the schema lacks
                            // any of them.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // Presized to the full row count of the table.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Same row mapping as the other list reads.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // A NULL doctor_id maps to a null Integer.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Keep these positional arguments aligned with Appointment's
                                // constructor.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // An empty table yields an empty list.
                            return _result;
                        } finally {
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                            // The one-shot query is released after use.
                            _statement.release();
                        }
                    }
                }, $completion);
    }

    // Suspending whole-row update through the update adapter. It runs through the transaction path
    // and resumes with Unit.
    @Override
    public Object updateAppointment(@NonNull final Appointment appointment,
                                    @NonNull final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @NonNull
            @Override
            public Unit call() {
                // Tracing is skipped when no span is active.
                final var _sentryTracer = Sentry.getSpan();
                ISpan iSpan = null;
                if (_sentryTracer != null) {
                    iSpan = _sentryTracer.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentDao");
                }
                // The update runs in its own transaction, which commits only if the success flag
                // is set below.
                __db.beginTransaction();
                try {
                    // handle binds all fourteen values from the entity and executes the UPDATE
                    // once. The returned count of changed rows is discarded, so an unknown id is
                    // not reported to the caller.
                    __updateAdapterOfAppointment.handle(appointment);
                    __db.setTransactionSuccessful();
                    if (iSpan != null) {
                        iSpan.setStatus(SpanStatus.OK);
                    }
                    return Unit.INSTANCE;
                } finally {
                    // Rolls back if handle threw, otherwise commits; the span finishes afterwards.
                    __db.endTransaction();
                    if (iSpan != null) {
                        iSpan.finish();
                    }
                }
            }
        }, $completion);
    }

    // Suspending lookup of one row by its id. It resumes with null when no row has that id.
    @Override
    public Object getAppointmentById(final int appointment_id,
                                     @NonNull final Continuation<? super Appointment> $completion) {
        // Matches the id column exactly, with no ordering. If duplicate ids existed, only the
        // first returned row would be used.
        final var _sql = "SELECT * FROM myappointment  WHERE  id  =  ?";
        final var _statement = RoomSQLiteQuery.acquire(_sql, 1);
        var _argIndex = 1;
        // appointment_id is widened to long for the single placeholder.
        _statement.bindLong(_argIndex, appointment_id);
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        // Read-only and outside a transaction; cancellation of the caller cancels the signal.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Appointment>() {
            @Nullable
            @Override
            public Appointment call() {
                final var _sentryTracer = Sentry.getSpan();
                var iSpan1 = (ISpan) null;
                if (_sentryTracer != null) {
                    iSpan1 = _sentryTracer
                            .startChild("db.sql.room", "selnerex.com.selnerex" +
                                    ".roomdb.dao" + ".AppointmentDao");
                }
                // The cursor is expected to hold at most one row.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are resolved first, so a schema mismatch throws even for an absent
                    // id.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDoctorName =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                    final int _cursorIndexOfDoctorPhoneNumber =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                    final int _cursorIndexOfAppointmentDate =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_date");
                    final int _cursorIndexOfAppointmentTime =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_time");
                    final int _cursorIndexOfAppointmentReminder =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_reminder");
                    final int _cursorIndexOfAppointmentNote =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                    final int _cursorIndexOfAppointmentSnooze =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_snooze");
                    final int _cursorIndexOfAppointmentTaken =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                    final int _cursorIndexOfDoctorEmailAddress =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_email_address");
                    final int _cursorIndexOfAppointmentAlarmAndVibration =
                            CursorUtil.getColumnIndexOrThrow(_cursor,
                                    "appointment_alarm_and_vibration");
                    final int _cursorIndexOfAppointmentKey =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                    final int _cursorIndexOfDoctorId =
                            CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                    final Appointment _result;
                    // moveToFirst returns false when the id is unknown, which selects the null
                    // branch.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        // Same single-row mapping as getLatestAppointmentByDoctorName.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDoctorName;
                        if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                            _tmpDoctorName = null;
                        } else {
                            _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                        }
                        final String _tmpDoctorPhoneNumber;
                        if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                            _tmpDoctorPhoneNumber = null;
                        } else {
                            _tmpDoctorPhoneNumber = _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                        }
                        final long _tmpAppointmentDate;
                        _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                        final long _tmpActualAppointmentTime;
                        _tmpActualAppointmentTime = _cursor.getLong(_cursorIndexOfAppointmentTime);
                        final String _tmpAppointmentReminder;
                        if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                            _tmpAppointmentReminder = null;
                        } else {
                            _tmpAppointmentReminder = _cursor.getString(_cursorIndexOfAppointmentReminder);
                        }
                        final String _tmpAppointmentNote;
                        if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                            _tmpAppointmentNote = null;
                        } else {
                            _tmpAppointmentNote = _cursor.getString(_cursorIndexOfAppointmentNote);
                        }
                        final int _tmpAppointmentSnoozeStatus;
                        _tmpAppointmentSnoozeStatus = _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                        final int _tmpTakenStatus;
                        _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                        final String _tmpDoctorEmailAddress;
                        if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                            _tmpDoctorEmailAddress = null;
                        } else {
                            _tmpDoctorEmailAddress = _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                        }
                        final String _tmpAppointmentAlarmAndVibration;
                        if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                            _tmpAppointmentAlarmAndVibration = null;
                        } else {
                            _tmpAppointmentAlarmAndVibration =
                                    _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                        }
                        final long _tmpAppointmentKey;
                        _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                        final Integer _tmpDoctorId;
                        if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                            _tmpDoctorId = null;
                        } else {
                            _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                        }
                        // Positional arguments follow Appointment's constructor order.
                        _result = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                _tmpAppointmentDate, _tmpActualAppointmentTime, _tmpAppointmentReminder,
                                _tmpAppointmentNote, _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration, _tmpAppointmentKey,
                                _tmpDoctorId);
                    } else {
                        // A missing id gives null rather than an exception.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (iSpan1 != null) {
                        iSpan1.finish();
                    }
                    // Released once, because this Callable runs only once.
                    _statement.release();
                }
            }
        }, $completion);
    }

    // Suspending read of rows that have any doctor_email_address value, sorted by doctor name.
    @Override
    public Object getAppointmentsWithDoctorEmail(@NonNull final Continuation<? super List<Appointment>> $completion) {
        // IS NOT NULL keeps empty strings as well as real addresses, because only SQL NULL is
        // excluded. In ascending order SQLite puts NULL doctor names before all text values.
        final var _sql = "SELECT * from  myappointment  WHERE  doctor_email_address  IS NOT NULL" +
                " ORDER BY doctor_name asc";
        // Pooled query with no argument slots.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        // Runs outside a transaction, with the signal tied to the calling coroutine.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // Opens one cursor over every row that has an email.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Columns are resolved once, and the call throws if any column is
                            // missing.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // Rows are appended in doctor_name order.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Same row mapping as the other list reads.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                // The isNull check is kept here even though the WHERE clause
                                // already excludes NULL emails.
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Argument order must match Appointment's constructor.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // Empty when no row has an email.
                            return _result;
                        } finally {
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                            // The query is released after the single run.
                            _statement.release();
                        }
                    }
                }, $completion);
    }

    // Suspending delete of the row whose id column equals the argument. Although the parameter is
    // named doctor_id, it is matched against the appointment's own id. For example,
    // deleteAppointmentById(9) removes the row with id 9, whatever its doctor_id is.
    @Override
    public Object deleteAppointmentById(final int doctor_id,
                                        @NonNull final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @NonNull
            @Override
            public Unit call() {
                // No span is created when none is active.
                final var _sentryTracer = Sentry.getSpan();
                ISpan iSpan = null;
                if (_sentryTracer != null) {
                    iSpan = _sentryTracer.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentDao");
                }
                // Acquires the shared delete statement; it is released in the outer finally.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppointment.acquire();
                var _argIndex = 1;
                // The argument fills the single WHERE id = ? placeholder.
                _stmt.bindLong(_argIndex, doctor_id);
                try {
                    // The delete commits only if the success flag is set after it runs.
                    __db.beginTransaction();
                    try {
                        // The number of deleted rows is discarded, so an unknown id completes
                        // normally with nothing removed.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        if (iSpan != null) {
                            iSpan.setStatus(SpanStatus.OK);
                        }
                        return Unit.INSTANCE;
                    } finally {
                        // Commits or rolls back, then finishes the span so its duration includes
                        // the commit.
                        __db.endTransaction();
                        if (iSpan != null) {
                            iSpan.finish();
                        }
                    }
                } finally {
                    // Unlocks the shared statement for reuse, even if an earlier step threw.
                    __preparedStmtOfDeleteAppointment.release(_stmt);
                }
            }
        }, $completion);
    }

    // Suspending read-only query that resumes with a count; no row is removed. The bound value is
    // compared with the ids returned by the subquery, not with any doctor_id column.
    @Override
    public Object deleteAppointmentsByDoctorId(final int doctor_id,
                                               @NonNull final Continuation<? super Integer> $completion) {
        // The join pairs every row of myappointment with each of up to two subquery ids equal to
        // the bound value. The count is therefore the table's row count when the value is among
        // those ids, and 0 otherwise. For example, with five rows whose subquery yields ids 1 and
        // 2, binding 2 gives 5 and binding 4 gives 0. The ORDER BY does not affect a single
        // aggregate row.
        final var _sql =
                "SELECT COUNT(*) FROM myappointment m1 inner join (SELECT id FROM myappointment " +
                        "LIMIT 2 ) c on ?  == c.id Order by appointment_date ASC ";
        // One argument slot, filled by the parameter below.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 1);
        var _argIndex = 1;
        _statement.bindLong(_argIndex, doctor_id);
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        // The false argument means no transaction is opened, which is consistent with the query
        // only reading.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
            @NonNull
            @Override
            public Integer call() {
                final var _sentryTracer = Sentry.getSpan();
                ISpan iSpan = null;
                if (_sentryTracer != null) {
                    iSpan = _sentryTracer.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao" +
                            ".AppointmentDao");
                }
                // Opens one cursor, which yields a single aggregate row.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // COUNT always yields one row, so the 0 fallback covers only an empty cursor.
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        // Column 0 holds the COUNT result.
                        _tmp = _cursor.getInt(0);
                        _result = _tmp;
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (iSpan != null) {
                        iSpan.finish();
                    }
                    // The one-shot query is released after the span finishes.
                    _statement.release();
                }
            }
        }, $completion);
    }

    // Suspending read of every row, sorted only by doctor_name.
    @Override
    public Object getAppointmentsOrderedByDoctorName(@NonNull final Continuation<? super List<Appointment>> $completion) {
        // In ascending order, rows with a NULL doctor_name come first in SQLite. The order among
        // rows with equal names is not fixed.
        final var _sql = "SELECT * from myappointment ORDER BY doctor_name ASC";
        final var _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Cancelled along with the calling coroutine.
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // Reads the whole table through one cursor.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Columns are resolved once per call.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // Presized to the full row count.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Same row mapping as the other list reads.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // A NULL doctor_id is kept as a null Integer.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Argument order must match Appointment's constructor.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // An empty table yields an empty list.
                            return _result;
                        } finally {
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                            // The query is released after its single use.
                            _statement.release();
                        }
                    }
                }, $completion);
    }

    // One-shot suspending form of getTodaysFreeAppointment: it uses the same SQL and bounds but
    // returns the list once instead of through LiveData. Because it runs once, it releases its
    // query in finally rather than in finalize.
    @Override
    public Object getTodaysFreeAppointmentMutableList(final long from, final long to,
                                                      @NonNull final Continuation<? super List<Appointment>> $completion) {
        // Same rules as the LiveData variant. Only ids from the at-most-two-row subquery take
        // part, appointment_taken must be 0 or 2, and both date bounds are inclusive. For example,
        // with from 100 and to 200, a row dated 200 with status 2 is included if its id is among
        // the subquery's ids.
        final var _sql =
                "\n" + "        SELECT * FROM myappointment m1 \n" +
                        "        inner join (SELECT id FROM  myappointment LIMIT 2 ) c on " +
                        "m1.id == c.id \n" + "        where ( appointment_taken == 0 OR " +
                        "appointment_taken ==  2) \n" + "        and ( appointment_date  between " +
                        "?  and  ?) \n" + "        Order by appointment_date ASC \n" + "    ";
        // Two argument slots, for the lower and upper date bounds.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 2);
        var _argIndex = 1;
        // from is the lower bound and to the upper bound. A reversed pair matches nothing.
        _statement.bindLong(_argIndex, from);
        _argIndex = 2;
        _statement.bindLong(_argIndex, to);
        // Cancelled when the calling coroutine is cancelled.
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // The cursor holds at most two rows because of the join.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // The join's extra id column equals m1.id, so looking up id by name
                            // gives the same value whichever column is found.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // A tiny list at most, in ascending date order.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Same row mapping as the other list reads.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // A NULL doctor_id maps to a null Integer.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Argument order must match Appointment's constructor.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // Empty when no qualifying row exists.
                            return _result;
                        } finally {
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                            // Released here because this Callable never runs twice.
                            _statement.release();
                        }
                    }
                }, $completion);
    }

    // One-shot suspending form of getAppointmentsForNextSevenDays: the same window and status
    // filter, returned once instead of through LiveData.
    @Override
    public Object getAppointmentsForNextSevenDaysMutableList(final long from, final long to,
                                                             @NonNull final Continuation<? super List<Appointment>> $completion) {
        // Excludes only appointment_taken 1 and 3; every other status passes, and both date bounds
        // are inclusive. For example, with from 100 and to 200, a row dated 150 with status 4 is
        // included, but one with status 3 is not.
        final var _sql =
                "SELECT * FROM myappointment where (" + "  appointment_taken != 1" + "  AND   " +
                        "appointment_taken != 3 )" + " and appointment_date  between ?  and  ?" + " " +
                        "Order by appointment_date ASC";
        // Two argument slots for the inclusive date window.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 2);
        var _argIndex = 1;
        // from fills the lower BETWEEN bound and to the upper one.
        _statement.bindLong(_argIndex, from);
        _argIndex = 2;
        _statement.bindLong(_argIndex, to);
        // Tied to the calling coroutine's cancellation.
        final var _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal,
                new Callable<List<Appointment>>() {
                    @Override
                    public List<Appointment> call() {
                        final var _sentryTracer = Sentry.getSpan();
                        var iSpan1 = (ISpan) null;
                        if (_sentryTracer != null) {
                            iSpan1 = _sentryTracer
                                    .startChild("db.sql.room", "selnerex.com.selnerex" +
                                            ".roomdb.dao" + ".AppointmentDao");
                        }
                        // Opens one cursor over the window, ordered by date.
                        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                        try {
                            // Columns are resolved once, and the call throws if any is missing.
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfDoctorName =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_name");
                            final int _cursorIndexOfDoctorPhoneNumber =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_phone_number");
                            final int _cursorIndexOfAppointmentDate =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_date");
                            final int _cursorIndexOfAppointmentTime =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_time");
                            final int _cursorIndexOfAppointmentReminder =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_reminder");
                            final int _cursorIndexOfAppointmentNote =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_note");
                            final int _cursorIndexOfAppointmentSnooze =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_snooze");
                            final int _cursorIndexOfAppointmentTaken =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_taken");
                            final int _cursorIndexOfDoctorEmailAddress =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "doctor_email_address");
                            final int _cursorIndexOfAppointmentAlarmAndVibration =
                                    CursorUtil.getColumnIndexOrThrow(_cursor,
                                            "appointment_alarm_and_vibration");
                            final int _cursorIndexOfAppointmentKey =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_key");
                            final int _cursorIndexOfDoctorId =
                                    CursorUtil.getColumnIndexOrThrow(_cursor, "doctor_id");
                            // Rows are appended in ascending appointment_date order.
                            final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final Appointment _item;
                                final int _tmpId;
                                // Same row mapping as the other list reads.
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                final String _tmpDoctorName;
                                if (_cursor.isNull(_cursorIndexOfDoctorName)) {
                                    _tmpDoctorName = null;
                                } else {
                                    _tmpDoctorName = _cursor.getString(_cursorIndexOfDoctorName);
                                }
                                final String _tmpDoctorPhoneNumber;
                                if (_cursor.isNull(_cursorIndexOfDoctorPhoneNumber)) {
                                    _tmpDoctorPhoneNumber = null;
                                } else {
                                    _tmpDoctorPhoneNumber =
                                            _cursor.getString(_cursorIndexOfDoctorPhoneNumber);
                                }
                                final long _tmpAppointmentDate;
                                _tmpAppointmentDate = _cursor.getLong(_cursorIndexOfAppointmentDate);
                                final long _tmpActualAppointmentTime;
                                _tmpActualAppointmentTime =
                                        _cursor.getLong(_cursorIndexOfAppointmentTime);
                                final String _tmpAppointmentReminder;
                                if (_cursor.isNull(_cursorIndexOfAppointmentReminder)) {
                                    _tmpAppointmentReminder = null;
                                } else {
                                    _tmpAppointmentReminder =
                                            _cursor.getString(_cursorIndexOfAppointmentReminder);
                                }
                                final String _tmpAppointmentNote;
                                if (_cursor.isNull(_cursorIndexOfAppointmentNote)) {
                                    _tmpAppointmentNote = null;
                                } else {
                                    _tmpAppointmentNote =
                                            _cursor.getString(_cursorIndexOfAppointmentNote);
                                }
                                final int _tmpAppointmentSnoozeStatus;
                                _tmpAppointmentSnoozeStatus =
                                        _cursor.getInt(_cursorIndexOfAppointmentSnooze);
                                final int _tmpTakenStatus;
                                _tmpTakenStatus = _cursor.getInt(_cursorIndexOfAppointmentTaken);
                                final String _tmpDoctorEmailAddress;
                                if (_cursor.isNull(_cursorIndexOfDoctorEmailAddress)) {
                                    _tmpDoctorEmailAddress = null;
                                } else {
                                    _tmpDoctorEmailAddress =
                                            _cursor.getString(_cursorIndexOfDoctorEmailAddress);
                                }
                                final String _tmpAppointmentAlarmAndVibration;
                                if (_cursor.isNull(_cursorIndexOfAppointmentAlarmAndVibration)) {
                                    _tmpAppointmentAlarmAndVibration = null;
                                } else {
                                    _tmpAppointmentAlarmAndVibration =
                                            _cursor.getString(_cursorIndexOfAppointmentAlarmAndVibration);
                                }
                                final long _tmpAppointmentKey;
                                _tmpAppointmentKey = _cursor.getLong(_cursorIndexOfAppointmentKey);
                                // A NULL doctor_id is kept as a null Integer.
                                final Integer _tmpDoctorId;
                                if (_cursor.isNull(_cursorIndexOfDoctorId)) {
                                    _tmpDoctorId = null;
                                } else {
                                    _tmpDoctorId = _cursor.getInt(_cursorIndexOfDoctorId);
                                }
                                // Argument order must match Appointment's constructor.
                                _item = new Appointment(_tmpId, _tmpDoctorName, _tmpDoctorPhoneNumber,
                                        _tmpAppointmentDate, _tmpActualAppointmentTime,
                                        _tmpAppointmentReminder, _tmpAppointmentNote,
                                        _tmpAppointmentSnoozeStatus, _tmpTakenStatus,
                                        _tmpDoctorEmailAddress, _tmpAppointmentAlarmAndVibration,
                                        _tmpAppointmentKey, _tmpDoctorId);
                                _result.add(_item);
                            }
                            // Empty when no row falls in the window with an allowed status.
                            return _result;
                        } finally {
                            _cursor.close();
                            if (iSpan1 != null) {
                                iSpan1.finish();
                            }
                            // The query is released after its one run, once the cursor is closed
                            // and the span has finished.
                            _statement.release();
                        }
                    }
                }, $completion);
    }

}
