/*
 * Stores and reads queued medicine receiver entries in the medicine_receiver_intent_queue table
 * through Room; each row holds an id, a request code and a string of intent data. Every method
 * wraps its work in a Callable and hands it to CoroutinesRoom.execute, which gives suspending
 * callers the Object result. Writes pass true and also open an explicit transaction around the
 * SQL. The constructor builds one insert adapter and two shared delete statements on the same
 * RoomDatabase, and the methods reuse them, acquiring and releasing a shared statement on each
 * call. Each operation runs under a Sentry child span whenever a span is active.
 */
package app.appointment.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.medical.MedicineReceiverIntentQueue;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements ReminderDao over the queue table; every public method returns whatever
 * CoroutinesRoom.execute returns for its Callable.
 */
@SuppressWarnings({"all"})
public final class MedicineReceiverIntentQueueDaoImpl implements ReminderDao {
    // The database that the adapters and statements are bound to; it also supplies the
    // transactions and the cursors used by every method.
    private final RoomDatabase database;

    // Writes one MedicineReceiverIntentQueue row per insert; insertReminder is its only user.
    private final EntityInsertionAdapter<MedicineReceiverIntentQueue> insertionAdapter;

    // Reusable DELETE with one request-code parameter; each acquire must be paired with a release
    // so the next call can reuse the compiled statement.
    private final SharedSQLiteStatement deleteByRequestCodeStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public MedicineReceiverIntentQueueDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<MedicineReceiverIntentQueue>(database) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE makes a row that clashes on a unique key, such as an equal id,
                // replace the old row instead of failing. nullif(?, 0) writes an id of 0 as NULL,
                // so with an integer primary key SQLite picks the id, while an id of 5 is kept and
                // replaces any existing row with id 5.
                return "INSERT OR REPLACE INTO `medicine_receiver_intent_queue` (`id`,`medicine_request_code`,`medicine_intent_data`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, MedicineReceiverIntentQueue value) {
                // Parameter positions follow the column list above: 1 is the id, 2 the request
                // code, 3 the intent data.
                statement.bindLong(1, (long) value.getQueueId());
                statement.bindLong(2, (long) value.getRequestCode());
                statement.bindString(3, value.getIntentData());
            }
        };
        this.deleteByRequestCodeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row with the given request code, so duplicate request codes are
                // all deleted together.
                return "DELETE FROM medicine_receiver_intent_queue WHERE medicine_request_code = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so this empties the whole table.
                return "DELETE FROM medicine_receiver_intent_queue";
            }
        };
    }

    @Override
    public Object deleteReminderByRequestCode(final int requestCode, Continuation<? super Unit> p1) {
        // true selects Room's transaction executor for the Callable; the transaction itself is
        // opened inside call().
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // A child span is opened only when a span is already active; otherwise ttlSpan
                // stays null, and every later use checks for that.
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicineReceiverIntentQueueDao");
                }
                // The statement is bound before the transaction begins; the outer finally releases
                // it even if the delete or the transaction throws.
                final SupportSQLiteStatement stmt = deleteByRequestCodeStatement.acquire();
                stmt.bindLong(1, (long) requestCode);
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        // Marking success before endTransaction commits the delete; if
                        // executeUpdateDelete throws, this line is skipped and endTransaction
                        // rolls back. The deleted-row count is discarded, so an unknown request
                        // code simply succeeds with no change.
                        database.setTransactionSuccessful();
                        if (ttlSpan != null) {
                            // The OK status is set only on the success path; after a failure the
                            // finally still finishes the span, but without this status.
                            ttlSpan.setStatus(SpanStatus.OK);
                        }
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                        if (ttlSpan != null) {
                            ttlSpan.finish();
                        }
                    }
                } finally {
                    deleteByRequestCodeStatement.release(stmt);
                }
            }
        }, p1);
    }

    @Override
    public Object getAllReminders(Continuation<? super List<MedicineReceiverIntentQueue>> p1) {
        // A pooled query with zero arguments; it is released in the Callable's finally after the
        // cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM medicine_receiver_intent_queue", 0);
        // Lets Room cancel the running query when the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false means this read runs without a transaction.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<MedicineReceiverIntentQueue>>() {
            @Override
            public List<MedicineReceiverIntentQueue> call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicineReceiverIntentQueueDao");
                }
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are looked up by name because SELECT * returns columns in schema
                    // order; if a column is missing, getColumnIndexOrThrow throws instead of
                    // reading the wrong column.
                    final int _cursorIndexOfQueueId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_request_code");
                    final int _cursorIndexOfIntentData = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_intent_data");
                    // Presized to the row count; an empty table gives an empty list, never null.
                    final List<MedicineReceiverIntentQueue> _result = new ArrayList<MedicineReceiverIntentQueue>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpQueueId;
                        _tmpQueueId = _cursor.getInt(_cursorIndexOfQueueId);
                        final int _tmpRequestCode;
                        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
                        final String _tmpIntentData;
                        _tmpIntentData = _cursor.getString(_cursorIndexOfIntentData);
                        _result.add(new MedicineReceiverIntentQueue(_tmpQueueId,_tmpRequestCode,_tmpIntentData));
                    }
                    return _result;
                } finally {
                    // The cursor closes before the span finishes and the query goes back to the
                    // pool, whether the loop succeeded or threw.
                    _cursor.close();
                    if (ttlSpan != null) {
                        ttlSpan.finish();
                    }
                    _statement.release();
                }
            }
        }, p1);
    }

    @Override
    public Object deleteAllReminders(Continuation<? super Unit> p1) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicineReceiverIntentQueueDao");
                }
                // No parameters to bind for this statement.
                final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        // Deletes every row; on an empty table it changes nothing and still
                        // commits.
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        if (ttlSpan != null) {
                            ttlSpan.setStatus(SpanStatus.OK);
                        }
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                        if (ttlSpan != null) {
                            ttlSpan.finish();
                        }
                    }
                } finally {
                    deleteAllStatement.release(stmt);
                }
            }
        }, p1);
    }

    @Override
    public Object getFirstReminder(Continuation<? super MedicineReceiverIntentQueue> p1) {
        // Ordering by id ascending with LIMIT 1 picks the smallest id; for example, rows with ids
        // 3, 7 and 12 yield the row with id 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM medicine_receiver_intent_queue ORDER BY id ASC LIMIT 1", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<MedicineReceiverIntentQueue>() {
            @Override
            public MedicineReceiverIntentQueue call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicineReceiverIntentQueueDao");
                }
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfQueueId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_request_code");
                    final int _cursorIndexOfIntentData = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_intent_data");
                    final MedicineReceiverIntentQueue _result;
                    // moveToFirst is false on an empty table, so the method then returns null
                    // rather than throwing.
                    if (_cursor.moveToFirst()) {
                        final int _tmpQueueId;
                        _tmpQueueId = _cursor.getInt(_cursorIndexOfQueueId);
                        final int _tmpRequestCode;
                        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
                        final String _tmpIntentData;
                        _tmpIntentData = _cursor.getString(_cursorIndexOfIntentData);
                        _result = new MedicineReceiverIntentQueue(_tmpQueueId,_tmpRequestCode,_tmpIntentData);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (ttlSpan != null) {
                        ttlSpan.finish();
                    }
                    _statement.release();
                }
            }
        }, p1);
    }

    @Override
    public Object getReminderByRequestCode(final int requestCode, Continuation<? super MedicineReceiverIntentQueue> p2) {
        // One placeholder, so the query is acquired with argument count 1 and bound at index 1
        // before the Callable runs. With no ORDER BY, when several rows share the request code,
        // SQLite may return any one of them.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM medicine_receiver_intent_queue WHERE medicine_request_code = ? LIMIT 1", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, (long) requestCode);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<MedicineReceiverIntentQueue>() {
            @Override
            public MedicineReceiverIntentQueue call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicineReceiverIntentQueueDao");
                }
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfQueueId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_request_code");
                    final int _cursorIndexOfIntentData = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_intent_data");
                    final MedicineReceiverIntentQueue _result;
                    // No matching request code leaves the cursor empty, and the result is null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpQueueId;
                        _tmpQueueId = _cursor.getInt(_cursorIndexOfQueueId);
                        final int _tmpRequestCode;
                        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
                        final String _tmpIntentData;
                        _tmpIntentData = _cursor.getString(_cursorIndexOfIntentData);
                        _result = new MedicineReceiverIntentQueue(_tmpQueueId,_tmpRequestCode,_tmpIntentData);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (ttlSpan != null) {
                        ttlSpan.finish();
                    }
                    _statement.release();
                }
            }
        }, p2);
    }

    @Override
    public Object insertReminder(final MedicineReceiverIntentQueue reminder, Continuation<? super Unit> p2) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MedicineReceiverIntentQueueDao");
                }
                // The insert runs inside its own begin/end pair, so an insert that throws is
                // rolled back and leaves nothing written.
                database.beginTransaction();
                try {
                    // The adapter acquires its statement, fills it through bind() above, executes
                    // it and releases it.
                    insertionAdapter.insert(reminder);
                    database.setTransactionSuccessful();
                    if (ttlSpan != null) {
                        ttlSpan.setStatus(SpanStatus.OK);
                    }
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    if (ttlSpan != null) {
                        ttlSpan.finish();
                    }
                }
            }
        }, p2);
    }

    // No converter classes are declared, since every column maps directly to an int or a String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
