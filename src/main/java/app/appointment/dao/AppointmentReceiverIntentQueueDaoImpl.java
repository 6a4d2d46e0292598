package app.appointment.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import app.medical.AppointmentReceiverIntentQueue;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each method wraps its work in a Sentry child span, but only when a parent span exists.
 */
public final class AppointmentReceiverIntentQueueDaoImpl implements AppointmentReceiverIntentQueueDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final SharedSQLiteStatement deleteByRequestCodeStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public AppointmentReceiverIntentQueueDaoImpl(RoomDatabase __db) {
        this.database = __db;
        EntityInsertionAdapter adapter = new EntityInsertionAdapter(__db) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE overwrites a row that conflicts on a key. nullif turns a queue
                // id of 0 into NULL, so the id is left to the table.
                return "INSERT OR REPLACE INTO `appointment_receiver_intent_queue` (`id`,`appointment_request_code`,`appointment_intent_data`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bind(statement, (AppointmentReceiverIntentQueue) entity);
            }

            protected void bind(SupportSQLiteStatement statement, AppointmentReceiverIntentQueue entity) {
                statement.bindLong(1, entity.getQueueId());
                statement.bindLong(2, entity.getRequestCode());
                statement.bindString(3, entity.getIntentData());
            }
        };
        this.insertionAdapter = adapter;
        // Shared statements are reused across calls, so every acquire() must be matched by
        // release().
        SharedSQLiteStatement deleteByCodeStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM appointment_receiver_intent_queue WHERE appointment_request_code = ?";
            }
        };
        this.deleteByRequestCodeStatement = deleteByCodeStatement;
        SharedSQLiteStatement deleteEverythingStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM appointment_receiver_intent_queue";
            }
        };
        this.deleteAllStatement = deleteEverythingStatement;
    }

    /**
     * Static accessors used by the anonymous callables below.
     */
    static RoomDatabase getDatabase(AppointmentReceiverIntentQueueDaoImpl dao) {
        return dao.database;
    }

    static EntityInsertionAdapter getInsertionAdapter(AppointmentReceiverIntentQueueDaoImpl dao) {
        return dao.insertionAdapter;
    }

    static SharedSQLiteStatement getDeleteAllStatement(AppointmentReceiverIntentQueueDaoImpl dao) {
        return dao.deleteAllStatement;
    }

    static SharedSQLiteStatement getDeleteByRequestCodeStatement(AppointmentReceiverIntentQueueDaoImpl dao) {
        return dao.deleteByRequestCodeStatement;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteByRequestCode(final int requestCode, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                Unit unit;
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentReceiverIntentQueueDao");
                }
                SupportSQLiteStatement _stmt = AppointmentReceiverIntentQueueDaoImpl.getDeleteByRequestCodeStatement(AppointmentReceiverIntentQueueDaoImpl.this).acquire();
                // Bound before the transaction starts. The outer finally releases the statement
                // even if beginTransaction throws.
                _stmt.bindLong(1, requestCode);
                try {
                    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                    // endTransaction closes an unmarked transaction.
                    AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).setTransactionSuccessful();
                        if (span != null) {
                            // OK is set only on success. A failing call finishes the span with no
                            // status.
                            span.setStatus(SpanStatus.OK);
                        }
                        unit = Unit.INSTANCE;
                        return unit;
                    } finally {
                        AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    // Released after endTransaction, so the statement can be reused by the next
                    // call.
                    AppointmentReceiverIntentQueueDaoImpl.getDeleteByRequestCodeStatement(AppointmentReceiverIntentQueueDaoImpl.this).release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation continuation) {
        // The query takes no arguments. It is released in the callable's finally, after the cursor
        // closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM appointment_receiver_intent_queue", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<List<AppointmentReceiverIntentQueue>>() {
            @Override
            public List<AppointmentReceiverIntentQueue> call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentReceiverIntentQueueDao");
                }
                Cursor _cursor = DBUtil.query(AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this), _statement, false, null);
                try {
                    // A missing column throws here rather than returning wrong data.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_request_code");
                    int _cursorIndexOfIntentData = CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_intent_data");
                    // Capacity is preset to the row count. An empty table gives an empty list, not
                    // null.
                    List<AppointmentReceiverIntentQueue> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new AppointmentReceiverIntentQueue(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfRequestCode), _cursor.getString(_cursorIndexOfIntentData)));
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
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                Unit unit;
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentReceiverIntentQueueDao");
                }
                SupportSQLiteStatement _stmt = AppointmentReceiverIntentQueueDaoImpl.getDeleteAllStatement(AppointmentReceiverIntentQueueDaoImpl.this).acquire();
                try {
                    AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).beginTransaction();
                    try {
                        // Deletes every queued row in one statement. An empty table is not an
                        // error.
                        _stmt.executeUpdateDelete();
                        AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                        unit = Unit.INSTANCE;
                        return unit;
                    } finally {
                        AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    AppointmentReceiverIntentQueueDaoImpl.getDeleteAllStatement(AppointmentReceiverIntentQueueDaoImpl.this).release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertQueuedItem(final AppointmentReceiverIntentQueue appointmentReceiverIntentQueue, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                Unit unit;
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentReceiverIntentQueueDao");
                }
                // The insert runs in its own transaction, so a failing insert is not marked
                // successful.
                AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).beginTransaction();
                try {
                    AppointmentReceiverIntentQueueDaoImpl.getInsertionAdapter(AppointmentReceiverIntentQueueDaoImpl.this).insert(appointmentReceiverIntentQueue);
                    AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).setTransactionSuccessful();
                    if (span != null) {
                        span.setStatus(SpanStatus.OK);
                    }
                    unit = Unit.INSTANCE;
                    return unit;
                } finally {
                    AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this).endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
            }
        }, continuation);
    }

    @Override
    public Object getByRequestCode(int requestCode, Continuation continuation) {
        // With duplicate request codes, LIMIT 1 without ORDER BY returns one matching row, and
        // which one is not specified.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM appointment_receiver_intent_queue WHERE appointment_request_code = ? LIMIT 1", 1);
        _statement.bindLong(1, requestCode);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<AppointmentReceiverIntentQueue>() {
            @Override
            public AppointmentReceiverIntentQueue call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentReceiverIntentQueueDao");
                }
                Cursor _cursor = DBUtil.query(AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this), _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_request_code");
                    int _cursorIndexOfIntentData = CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_intent_data");
                    // Stays null when no row matches.
                    AppointmentReceiverIntentQueue _result = null;
                    if (_cursor.moveToFirst()) {
                        _result = new AppointmentReceiverIntentQueue(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfRequestCode), _cursor.getString(_cursorIndexOfIntentData));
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
        }, continuation);
    }

    @Override
    public Object getFirstQueuedItem(Continuation continuation) {
        // Ascending id returns the oldest queued item. The result is null on an empty table.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM appointment_receiver_intent_queue ORDER BY id ASC LIMIT 1", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<AppointmentReceiverIntentQueue>() {
            @Override
            public AppointmentReceiverIntentQueue call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.AppointmentReceiverIntentQueueDao");
                }
                Cursor _cursor = DBUtil.query(AppointmentReceiverIntentQueueDaoImpl.getDatabase(AppointmentReceiverIntentQueueDaoImpl.this), _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_request_code");
                    int _cursorIndexOfIntentData = CursorUtil.getColumnIndexOrThrow(_cursor, "appointment_intent_data");
                    AppointmentReceiverIntentQueue _result = null;
                    if (_cursor.moveToFirst()) {
                        _result = new AppointmentReceiverIntentQueue(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfRequestCode), _cursor.getString(_cursorIndexOfIntentData));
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
        }, continuation);
    }
}
