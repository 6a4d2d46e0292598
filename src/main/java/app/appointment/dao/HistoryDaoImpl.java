/*
 * Implements AppointmentDao2 on a Room database, reading and writing History rows in the myhistory
 * table. The constructor builds one insertion adapter, one update adapter and three shared
 * statements, and the methods below reuse them. Every suspend method runs its work through
 * CoroutinesRoom.execute: reads run without a transaction, and writes run between
 * beginTransaction, setTransactionSuccessful and endTransaction. Each read binds its arguments
 * into a pooled RoomSQLiteQuery, maps cursor rows to History objects by column name, and releases
 * the query in a finally block, except the LiveData query, which keeps its query for repeated
 * refreshes. Each callable also opens a Sentry child span when a parent span is active, and
 * finishes it in finally.
 */
package app.appointment.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.medical.History;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.lifecycle.LiveData;

import android.database.Cursor;
import android.os.CancellationSignal;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * All fields are final and set once in the constructor. Per-call state lives in locals and in
 * statements that are acquired and released within each call, so calls share only the database
 * handle, the two adapters and the three shared statements.
 */
public final class HistoryDaoImpl implements AppointmentDao2 {

        /**
         * Database handle that every adapter, shared statement, query and transaction in this
         * class is bound to. Transactions begin and end on it, and the LiveData query reaches its
         * invalidation tracker through it.
         */
        private final RoomDatabase __db;

        /**
         * Compiled once and reused by insertHistory. Its bind method fills the twelve placeholders
         * of its INSERT from one History, in the same column order as the statement text.
         */
        private final EntityInsertionAdapter<History> __insertionAdapterOfAppointmentEntity;

        /**
         * Reused by updateHistory. It binds thirteen values: twelve columns to SET, plus the id
         * again for the WHERE clause that picks the row to overwrite.
         */
        private final EntityDeletionOrUpdateAdapter<History> __updateAdapterOfAppointmentEntity;

        /**
         * Shared statement whose SQL deletes every row of myhistory. No method in this class
         * acquires it; only the constructor creates it.
         */
        private final SharedSQLiteStatement __preparedStmtOfClearAllAppointments;

        /**
         * Shared statement used by deleteHistoryById. It is acquired per call, bound with the id,
         * and released in an outer finally, so one compiled statement serves repeated deletes.
         */
        private final SharedSQLiteStatement __preparedStmtOfDeleteAppointmentById;

        /**
         * Shared statement used by updateHistoryKey. It takes two placeholders: the first sets
         * history_key, and the second matches history_time among rows whose history_med_action is
         * 0.
         */
        private final SharedSQLiteStatement __preparedStmtOfUpdateAppointmentKey;

        /**
         * Wires each adapter and shared statement to the same database. Each createQuery supplies
         * the SQL that Room compiles when the statement is first needed, so building this object
         * runs no SQL by itself.
         */
        public HistoryDaoImpl(@NonNull final RoomDatabase __db) {
            this.__db = __db;
            // Converts a History into positional arguments for one INSERT. The bind order below
            // must match the column list in createQuery one to one; a shift would write values
            // into the wrong columns without any error from SQLite.
            this.__insertionAdapterOfAppointmentEntity = new EntityInsertionAdapter<History>(__db) {
                @Override
                @NonNull
                protected String createQuery() {
                    // nullif(?, 0) turns an id of 0 into NULL, so a History built with id 0 gets a
                    // key chosen by SQLite when id is an integer primary key. A nonzero id, for
                    // example 7, is inserted as given, and a clash with an existing row makes OR
                    // ABORT throw and undo the statement.
                    return "INSERT OR ABORT INTO `myhistory` (`id`,`history_name`,`history_type`,`history_date`,`history_time`,`history_med_quantity`,`history_med_quantity_type`,`history_med_action`,`history_instruction_or_note`,`history_group_date`,`history_dosage_unit`,`history_key`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
                }

                // Called once per inserted entity, with stmt already cleared of earlier bindings.
                // Each nullable getter is checked first because the bindString and bindLong
                // overloads used here take no null.
                @Override
                protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final History value) {
                    // Placeholder 1 feeds nullif, so 0 here means "let SQLite assign the id", as
                    // described for the INSERT text.
                    stmt.bindLong(1, value.getHistoryId());
                    // A null name is stored as SQL NULL. The reader methods map that back to a
                    // null name through isNull, so the round trip keeps null and empty string
                    // apart.
                    if (value.getHistoryName() == null) {
                        stmt.bindNull(2);
                    } else {
                        stmt.bindString(2, value.getHistoryName());
                    }
                    // Type, date, time, quantity type and action are primitive getters, so they
                    // are always bound as numbers and never as NULL.
                    stmt.bindLong(3, value.getHistoryType());
                    stmt.bindLong(4, value.getHistoryDate());
                    stmt.bindLong(5, value.getHistoryTime());
                    // The quantity is bound with bindDouble, but every reader here reads it back
                    // with getFloat. A value stored from 0.1f therefore returns as the nearest
                    // float, not as the double closest to 0.1.
                    stmt.bindDouble(6, value.getHistoryMedQuantity());
                    stmt.bindLong(7, value.getHistoryMedQuantityType());
                    stmt.bindLong(8, value.getHistoryMedAction());
                    if (value.getHistoryInstructionOrNote() == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, value.getHistoryInstructionOrNote());
                    }
                    if (value.getHistoryGroupDate() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, value.getHistoryGroupDate());
                    }
                    if (value.getHistoryDosageUnit() == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11, value.getHistoryDosageUnit());
                    }
                    // history_key is the one nullable numeric column: a null key becomes SQL NULL.
                    // getHistoryByKey and hasHistoryKey never match such rows, because NULL = ? is
                    // never true in SQLite.
                    if (value.getHistoryKey() == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindLong(12, value.getHistoryKey());
                    }
                }
            };
            // Builds the UPDATE used by updateHistory. Room's handle method binds each entity and
            // runs the statement, and a History whose id matches no row changes nothing and raises
            // no error.
            this.__updateAdapterOfAppointmentEntity = new EntityDeletionOrUpdateAdapter<History>(__db) {
                @Override
                @NonNull
                protected String createQuery() {
                    // Every column, id included, is rewritten from the entity. The row is chosen
                    // by the last placeholder, so writing id back to the same value leaves the key
                    // unchanged. OR ABORT throws if the new values break a constraint.
                    return "UPDATE OR ABORT `myhistory` SET `id` = ?,`history_name` = ?,`history_type` = ?,`history_date` = ?,`history_time` = ?,`history_med_quantity` = ?,`history_med_quantity_type` = ?,`history_med_action` = ?,`history_instruction_or_note` = ?,`history_group_date` = ?,`history_dosage_unit` = ?,`history_key` = ? WHERE `id` = ?";
                }

                // Placeholders 1 to 12 repeat the insert's binding order exactly; only placeholder
                // 13 is extra.
                @Override
                protected void bind(@NonNull final SupportSQLiteStatement stmt,
                        @NonNull final History value) {
                    stmt.bindLong(1, value.getHistoryId());
                    if (value.getHistoryName() == null) {
                        stmt.bindNull(2);
                    } else {
                        stmt.bindString(2, value.getHistoryName());
                    }
                    stmt.bindLong(3, value.getHistoryType());
                    stmt.bindLong(4, value.getHistoryDate());
                    stmt.bindLong(5, value.getHistoryTime());
                    stmt.bindDouble(6, value.getHistoryMedQuantity());
                    stmt.bindLong(7, value.getHistoryMedQuantityType());
                    stmt.bindLong(8, value.getHistoryMedAction());
                    if (value.getHistoryInstructionOrNote() == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, value.getHistoryInstructionOrNote());
                    }
                    if (value.getHistoryGroupDate() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, value.getHistoryGroupDate());
                    }
                    if (value.getHistoryDosageUnit() == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11, value.getHistoryDosageUnit());
                    }
                    if (value.getHistoryKey() == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindLong(12, value.getHistoryKey());
                    }
                    // Placeholder 13 is the WHERE id. With getHistoryId() returning 5, the
                    // statement becomes SET id = 5, … WHERE id = 5.
                    stmt.bindLong(13, value.getHistoryId());
                }
            };
            // Its query takes no arguments, so acquiring it would need no binding before
            // execution.
            this.__preparedStmtOfClearAllAppointments = new SharedSQLiteStatement(__db) {
                @Override
                @NonNull
                public String createQuery() {
                    // A DELETE with no WHERE clause removes every row of myhistory at once.
                    final String _query = "DELETE FROM myhistory";
                    return _query;
                }
            };
            // Compiled once and rebound on each call. A SharedSQLiteStatement hands out its cached
            // statement when it is free and makes a fresh one otherwise.
            this.__preparedStmtOfDeleteAppointmentById = new SharedSQLiteStatement(__db) {
                @Override
                @NonNull
                public String createQuery() {
                    // Matches at most one row when id is the primary key. An id with no row
                    // deletes nothing and raises no error.
                    final String _query = "DELETE FROM myhistory WHERE id = ?";
                    return _query;
                }
            };
            // The shared update for updateHistoryKey, which binds its first argument to
            // history_key and its second to history_time.
            this.__preparedStmtOfUpdateAppointmentKey = new SharedSQLiteStatement(__db) {
                @Override
                @NonNull
                public String createQuery() {
                    // Only rows whose history_med_action is exactly 0 and whose history_time
                    // equals the second argument are changed. With arguments (100, 200), every row
                    // with action 0 and time 200 gets history_key 100, and all other rows stay as
                    // they are.
                    final String _query = "UPDATE myhistory SET history_key = ?  WHERE history_med_action  =  0  AND history_time = ?";
                    return _query;
                }
            };
        }

        /**
         * Returns the row count as an Integer, or 0 on the fallback branch below. The query runs
         * off the caller's thread when execute suspends the coroutine.
         */
        @Override
        public Object getHistoryCount(final Continuation<? super Integer> $completion) {
            final String _sql = "SELECT COUNT(*) FROM myhistory";
            // The 0 is the number of bind arguments. acquire draws from Room's pool of query
            // objects, and the release in the finally block below returns it there.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
            // CoroutinesRoom.execute cancels this signal if the calling coroutine is cancelled.
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            // false means no transaction is opened for this read. The Callable runs on Room's
            // query executor, and its result resumes $completion.
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                                                                                                      // span stays null unless a transaction or span is
                                                                                                      // already active on the current Sentry scope, so
                                                                                                      // tracing costs nothing when no parent exists.
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          // The child span has operation "db.sql.room" and a
                                                                                                          // fixed description, and it is finished in the
                                                                                                          // finally block whether the query succeeds or
                                                                                                          // throws. Read methods never set a status on it.
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    // With maybeCopy false the cursor is not copied into memory first, and null
                    // means no cancellation signal is given to this query call. The cursor must be
                    // closed, which the finally block does.
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                                                                                                                                                                                                                                                                                                                        final Integer _result;
                    // COUNT(*) with no GROUP BY always yields exactly one row, even on an empty
                    // table (value 0). moveToFirst therefore succeeds here, and the else branch
                    // only runs if the cursor comes back empty.
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        _result = _tmp;
                    } else {
                        // Fallback so the caller never receives null from this method.
                        _result = 0;
                    }
                    return _result;
                                                                                                      } finally {
                    // Closing the cursor first, then finishing the span, then releasing the query
                    // keeps the pooled query from being reused while its cursor is still open.
                    _cursor.close();
                                                                                                          if (span != null) {
                                                                                                          span.finish();
                                                                                                        }
                    // Releasing returns the query to Room's pool. Without it, every call would
                    // leave one pooled object unreturned.
                    _statement.release();
                                                                                                        }
                }
            }, $completion);
        }

        /**
         * Returns every row whose history_group_date equals the given string, as a list that is
         * empty when nothing matches.
         */
        @Override
        public Object getHistoryByGroupDate(final String history_group_date,
                final Continuation<? super List<History>> $completion) {
            // All rows already share one history_group_date, so ordering by it first changes
            // nothing. The effective order is by history_time, newest first: times 300, 100 and
            // 200 come back as 300, 200, 100.
            final String _sql = "SELECT *  from myhistory where history_group_date = ? order by  history_group_date  DESC, history_time DESC";
            // One placeholder, matching the single ? in the WHERE clause.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
            int _argIndex = 1;
            // The match is exact string equality, so the caller's string must be formatted the
            // same way as the stored history_group_date values.
            _statement.bindString(_argIndex, history_group_date);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            // Reads every matching row into a new ArrayList. The callable runs once per call and
            // does not observe later changes.
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<History>>() {
                @Override
                public List<History> call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                    // Indexes are looked up by column name once before the loop, so the mapping
                    // does not depend on the column order SELECT * returns. A renamed or missing
                    // column makes getColumnIndexOrThrow throw IllegalArgumentException.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfHistoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "history_name");
                    final int _cursorIndexOfHistoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_type");
                    final int _cursorIndexOfHistoryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_date");
                    final int _cursorIndexOfHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "history_time");
                    final int _cursorIndexOfHistoryMedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity");
                    final int _cursorIndexOfHistoryMedQuantityType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity_type");
                    final int _cursorIndexOfHistoryMedAction = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_action");
                    final int _cursorIndexOfHistoryInstructionOrNote = CursorUtil.getColumnIndexOrThrow(_cursor, "history_instruction_or_note");
                    final int _cursorIndexOfHistoryGroupDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_group_date");
                    final int _cursorIndexOfHistoryDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "history_dosage_unit");
                    final int _cursorIndexOfHistoryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "history_key");
                    // getCount makes the cursor count its rows before any is read, and that number
                    // sizes the list so that adding every row never regrows it.
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    // moveToNext starts before the first row, so the loop visits each row once and
                    // does nothing on an empty result.
                    while (_cursor.moveToNext()) {
                        final History _item;
                        final int _tmpId;
                        // id is read with getInt, so a stored id above Integer.MAX_VALUE would not
                        // survive as an int value.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpHistoryName;
                        // Each nullable text column is tested with isNull before getString, so SQL
                        // NULL becomes a Java null.
                        if (_cursor.isNull(_cursorIndexOfHistoryName)) {
                            _tmpHistoryName = null;
                        } else {
                            _tmpHistoryName = _cursor.getString(_cursorIndexOfHistoryName);
                        }
                        final int _tmpHistoryType;
                        _tmpHistoryType = _cursor.getInt(_cursorIndexOfHistoryType);
                        final long _tmpHistoryDate;
                        _tmpHistoryDate = _cursor.getLong(_cursorIndexOfHistoryDate);
                        final long _tmpHistoryTime;
                        _tmpHistoryTime = _cursor.getLong(_cursorIndexOfHistoryTime);
                        final float _tmpHistoryMedQuantity;
                        // Read as a float, so the double bound on insert loses precision here.
                        _tmpHistoryMedQuantity = _cursor.getFloat(_cursorIndexOfHistoryMedQuantity);
                        final int _tmpHistoryMedQuantityType;
                        _tmpHistoryMedQuantityType = _cursor.getInt(_cursorIndexOfHistoryMedQuantityType);
                        final int _tmpHistoryMedAction;
                        _tmpHistoryMedAction = _cursor.getInt(_cursorIndexOfHistoryMedAction);
                        final String _tmpHistoryInstructionOrNote;
                        if (_cursor.isNull(_cursorIndexOfHistoryInstructionOrNote)) {
                            _tmpHistoryInstructionOrNote = null;
                        } else {
                            _tmpHistoryInstructionOrNote = _cursor.getString(_cursorIndexOfHistoryInstructionOrNote);
                        }
                        final String _tmpHistoryGroupDate;
                        if (_cursor.isNull(_cursorIndexOfHistoryGroupDate)) {
                            _tmpHistoryGroupDate = null;
                        } else {
                            _tmpHistoryGroupDate = _cursor.getString(_cursorIndexOfHistoryGroupDate);
                        }
                        final String _tmpHistoryDosageUnit;
                        if (_cursor.isNull(_cursorIndexOfHistoryDosageUnit)) {
                            _tmpHistoryDosageUnit = null;
                        } else {
                            _tmpHistoryDosageUnit = _cursor.getString(_cursorIndexOfHistoryDosageUnit);
                        }
                        // history_key is read into a boxed Long, so NULL stays null instead of
                        // turning into 0.
                        final Long _tmpHistoryKey;
                        if (_cursor.isNull(_cursorIndexOfHistoryKey)) {
                            _tmpHistoryKey = null;
                        } else {
                            _tmpHistoryKey = _cursor.getLong(_cursorIndexOfHistoryKey);
                        }
                        // History is built positionally: the twelve arguments must stay in the
                        // same order as the constructor's parameters, or fields of the same type,
                        // such as the long date and time, would swap without any compile error.
                        _item = new History(_tmpId,_tmpHistoryName,_tmpHistoryType,_tmpHistoryDate,_tmpHistoryTime,_tmpHistoryMedQuantity,_tmpHistoryMedQuantityType,_tmpHistoryMedAction,_tmpHistoryInstructionOrNote,_tmpHistoryGroupDate,_tmpHistoryDosageUnit,_tmpHistoryKey);
                        _result.add(_item);
                    }
                    return _result;
                                                                                                      } finally {
                    _cursor.close();
                                                                                                          if (span != null) {
                                                                                                          span.finish();
                                                                                                        }
                    // Runs after the list is returned or after a read throws, so the pooled query
                    // goes back to the pool on both paths.
                    _statement.release();
                                                                                                        }
                }
            }, $completion);
        }

        /**
         * Looks up one History by its history_key and returns null when no row has that key.
         */
        @Override
        public Object getHistoryByKey(final long key,
                final Continuation<? super History> $completion) {
            // There is no LIMIT or ORDER BY: all matching rows are fetched, but only the first is
            // mapped. If several rows share a key, SQLite decides which one comes first.
            final String _sql = "SELECT * FROM myhistory WHERE history_key = ?";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
            int _argIndex = 1;
            _statement.bindLong(_argIndex, key);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<History>() {
                @Override
                public History call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfHistoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "history_name");
                    final int _cursorIndexOfHistoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_type");
                    final int _cursorIndexOfHistoryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_date");
                    final int _cursorIndexOfHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "history_time");
                    final int _cursorIndexOfHistoryMedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity");
                    final int _cursorIndexOfHistoryMedQuantityType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity_type");
                    final int _cursorIndexOfHistoryMedAction = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_action");
                    final int _cursorIndexOfHistoryInstructionOrNote = CursorUtil.getColumnIndexOrThrow(_cursor, "history_instruction_or_note");
                    final int _cursorIndexOfHistoryGroupDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_group_date");
                    final int _cursorIndexOfHistoryDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "history_dosage_unit");
                    final int _cursorIndexOfHistoryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "history_key");
                    final History _result;
                    // Only the first row is read. An empty result leaves _result null, which the
                    // caller receives as a null History.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpHistoryName;
                        if (_cursor.isNull(_cursorIndexOfHistoryName)) {
                            _tmpHistoryName = null;
                        } else {
                            _tmpHistoryName = _cursor.getString(_cursorIndexOfHistoryName);
                        }
                        final int _tmpHistoryType;
                        _tmpHistoryType = _cursor.getInt(_cursorIndexOfHistoryType);
                        final long _tmpHistoryDate;
                        _tmpHistoryDate = _cursor.getLong(_cursorIndexOfHistoryDate);
                        final long _tmpHistoryTime;
                        _tmpHistoryTime = _cursor.getLong(_cursorIndexOfHistoryTime);
                        final float _tmpHistoryMedQuantity;
                        _tmpHistoryMedQuantity = _cursor.getFloat(_cursorIndexOfHistoryMedQuantity);
                        final int _tmpHistoryMedQuantityType;
                        _tmpHistoryMedQuantityType = _cursor.getInt(_cursorIndexOfHistoryMedQuantityType);
                        final int _tmpHistoryMedAction;
                        _tmpHistoryMedAction = _cursor.getInt(_cursorIndexOfHistoryMedAction);
                        final String _tmpHistoryInstructionOrNote;
                        if (_cursor.isNull(_cursorIndexOfHistoryInstructionOrNote)) {
                            _tmpHistoryInstructionOrNote = null;
                        } else {
                            _tmpHistoryInstructionOrNote = _cursor.getString(_cursorIndexOfHistoryInstructionOrNote);
                        }
                        final String _tmpHistoryGroupDate;
                        if (_cursor.isNull(_cursorIndexOfHistoryGroupDate)) {
                            _tmpHistoryGroupDate = null;
                        } else {
                            _tmpHistoryGroupDate = _cursor.getString(_cursorIndexOfHistoryGroupDate);
                        }
                        final String _tmpHistoryDosageUnit;
                        if (_cursor.isNull(_cursorIndexOfHistoryDosageUnit)) {
                            _tmpHistoryDosageUnit = null;
                        } else {
                            _tmpHistoryDosageUnit = _cursor.getString(_cursorIndexOfHistoryDosageUnit);
                        }
                        final Long _tmpHistoryKey;
                        if (_cursor.isNull(_cursorIndexOfHistoryKey)) {
                            _tmpHistoryKey = null;
                        } else {
                            _tmpHistoryKey = _cursor.getLong(_cursorIndexOfHistoryKey);
                        }
                        // Same positional constructor call as in the list readers, so any change
                        // to History's parameter order has to be made in every reader in this
                        // class.
                        _result = new History(_tmpId,_tmpHistoryName,_tmpHistoryType,_tmpHistoryDate,_tmpHistoryTime,_tmpHistoryMedQuantity,_tmpHistoryMedQuantityType,_tmpHistoryMedAction,_tmpHistoryInstructionOrNote,_tmpHistoryGroupDate,_tmpHistoryDosageUnit,_tmpHistoryKey);
                    } else {
                        _result = null;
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
            }, $completion);
        }

        /**
         * Returns the smallest history_time in the table as a Long.
         */
        @Override
        public Object getEarliestHistoryTime(final Continuation<? super Long> $completion) {
            // MIN without GROUP BY always yields one row. On an empty table that row holds NULL,
            // which getLong converts to a number instead of returning null.
            final String _sql = "SELECT MIN(history_time) FROM myhistory";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
                @Override
                public Long call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                                                                                                                                                                                                                                                                                                                        final Long _result;
                    // Because the aggregate always returns a row, this branch runs whenever the
                    // query succeeds, and the 0L fallback below covers only a cursor with no rows.
                    if (_cursor.moveToFirst()) {
                        final long _tmp;
                        _tmp = _cursor.getLong(0);
                        _result = _tmp;
                    } else {
                        // 0L stands in for "no row" so the boxed result is never null.
                        _result = 0L;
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
            }, $completion);
        }

        /**
         * Mirrors getEarliestHistoryTime, returning the largest history_time instead of the
         * smallest.
         */
        @Override
        public Object getLatestHistoryTime(final Continuation<? super Long> $completion) {
            // MAX on an empty table yields one NULL row, read through getLong as for MIN.
            final String _sql = "SELECT MAX(history_time) FROM myhistory";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
                @Override
                public Long call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                                                                                                                                                                                                                                                                                                                        final Long _result;
                    if (_cursor.moveToFirst()) {
                        final long _tmp;
                        _tmp = _cursor.getLong(0);
                        _result = _tmp;
                    } else {
                        _result = 0L;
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
            }, $completion);
        }

        /**
         * Filters by group date and history_type together. The int parameter named limit is what
         * fills the history_type placeholder; the query has no LIMIT clause.
         */
        @Override
        public Object getHistoryByGroupDateAndType(final String history_group_date, final int limit,
                final Continuation<? super List<History>> $completion) {
            // Ordering works as in getHistoryByGroupDate: every row shares the group date, so rows
            // come back newest history_time first.
            final String _sql = "SELECT *  from myhistory where history_group_date = ? and history_type = ? order by  history_group_date  DESC, history_time DESC";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
            int _argIndex = 1;
            _statement.bindString(_argIndex, history_group_date);
            _argIndex = 2;
            // Placeholder 2 is history_type, so passing 2 as limit returns only rows whose
            // history_type is 2.
            _statement.bindLong(_argIndex, limit);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<History>>() {
                @Override
                public List<History> call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfHistoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "history_name");
                    final int _cursorIndexOfHistoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_type");
                    final int _cursorIndexOfHistoryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_date");
                    final int _cursorIndexOfHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "history_time");
                    final int _cursorIndexOfHistoryMedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity");
                    final int _cursorIndexOfHistoryMedQuantityType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity_type");
                    final int _cursorIndexOfHistoryMedAction = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_action");
                    final int _cursorIndexOfHistoryInstructionOrNote = CursorUtil.getColumnIndexOrThrow(_cursor, "history_instruction_or_note");
                    final int _cursorIndexOfHistoryGroupDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_group_date");
                    final int _cursorIndexOfHistoryDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "history_dosage_unit");
                    final int _cursorIndexOfHistoryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "history_key");
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final History _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpHistoryName;
                        if (_cursor.isNull(_cursorIndexOfHistoryName)) {
                            _tmpHistoryName = null;
                        } else {
                            _tmpHistoryName = _cursor.getString(_cursorIndexOfHistoryName);
                        }
                        final int _tmpHistoryType;
                        _tmpHistoryType = _cursor.getInt(_cursorIndexOfHistoryType);
                        final long _tmpHistoryDate;
                        _tmpHistoryDate = _cursor.getLong(_cursorIndexOfHistoryDate);
                        final long _tmpHistoryTime;
                        _tmpHistoryTime = _cursor.getLong(_cursorIndexOfHistoryTime);
                        final float _tmpHistoryMedQuantity;
                        _tmpHistoryMedQuantity = _cursor.getFloat(_cursorIndexOfHistoryMedQuantity);
                        final int _tmpHistoryMedQuantityType;
                        _tmpHistoryMedQuantityType = _cursor.getInt(_cursorIndexOfHistoryMedQuantityType);
                        final int _tmpHistoryMedAction;
                        _tmpHistoryMedAction = _cursor.getInt(_cursorIndexOfHistoryMedAction);
                        final String _tmpHistoryInstructionOrNote;
                        if (_cursor.isNull(_cursorIndexOfHistoryInstructionOrNote)) {
                            _tmpHistoryInstructionOrNote = null;
                        } else {
                            _tmpHistoryInstructionOrNote = _cursor.getString(_cursorIndexOfHistoryInstructionOrNote);
                        }
                        final String _tmpHistoryGroupDate;
                        if (_cursor.isNull(_cursorIndexOfHistoryGroupDate)) {
                            _tmpHistoryGroupDate = null;
                        } else {
                            _tmpHistoryGroupDate = _cursor.getString(_cursorIndexOfHistoryGroupDate);
                        }
                        final String _tmpHistoryDosageUnit;
                        if (_cursor.isNull(_cursorIndexOfHistoryDosageUnit)) {
                            _tmpHistoryDosageUnit = null;
                        } else {
                            _tmpHistoryDosageUnit = _cursor.getString(_cursorIndexOfHistoryDosageUnit);
                        }
                        final Long _tmpHistoryKey;
                        if (_cursor.isNull(_cursorIndexOfHistoryKey)) {
                            _tmpHistoryKey = null;
                        } else {
                            _tmpHistoryKey = _cursor.getLong(_cursorIndexOfHistoryKey);
                        }
                        _item = new History(_tmpId,_tmpHistoryName,_tmpHistoryType,_tmpHistoryDate,_tmpHistoryTime,_tmpHistoryMedQuantity,_tmpHistoryMedQuantityType,_tmpHistoryMedAction,_tmpHistoryInstructionOrNote,_tmpHistoryGroupDate,_tmpHistoryDosageUnit,_tmpHistoryKey);
                        _result.add(_item);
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
            }, $completion);
        }

        /**
         * Inserts one History inside a transaction. Suspends until the write commits, and throws
         * if the INSERT aborts.
         */
        @Override
        public Object insertHistory(final History appointment,
                final Continuation<? super Unit> $completion) {
            // true makes CoroutinesRoom run the callable on Room's transaction executor. This
            // overload takes no cancellation signal, and the explicit transaction below also sits
            // around the insert.
            return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
                @Override
                public Unit call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    // A transaction begun here is committed only if setTransactionSuccessful runs
                    // before endTransaction; on any exception it is rolled back.
                    __db.beginTransaction();
                                                                                                      try {
                    // Binds through the insertion adapter and executes the INSERT. A conflict on
                    // id throws here, which skips the success marking below.
                    __insertionAdapterOfAppointmentEntity.insert(appointment);
                    // Must come after the insert succeeds and before endTransaction, which commits
                    // only when this flag is set.
                    __db.setTransactionSuccessful();
                                    if (span != null) {
                                      // Status OK is set only on the success path. If the insert
                                      // throws, the span still finishes in finally, but with no
                                      // status set.
                                      span.setStatus(SpanStatus.OK);
                                    }
                    return Unit.INSTANCE;
                                                                                                      } finally {
                    // Ends the transaction on every path, committing on success and rolling back
                    // otherwise, before the span is finished.
                    __db.endTransaction();
                                                                                                          if (span != null) {
                                                                                                          span.finish();
                                                                                                        }
                                                                                                        }
                }
            }, $completion);
        }

        /**
         * Sets history_key on the action-0 rows whose history_time matches. Despite the parameter
         * names, startOfDay becomes the new key and endOfDay is compared for equality with
         * history_time; no range is involved.
         */
        @Override
        public Object updateHistoryKey(final long startOfDay, final long endOfDay,
                final Continuation<? super Unit> $completion) {
            // Runs on Room's transaction executor, like the other write methods.
            return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
                @Override
                public Unit call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    // Acquired before the transaction and before binding. The outer try releases
                    // it even if beginTransaction or the update throws.
                    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppointmentKey.acquire();
                    int _argIndex = 1;
                    // First placeholder, the value written into history_key.
                    _stmt.bindLong(_argIndex, startOfDay);
                    _argIndex = 2;
                    // Second placeholder, compared with history_time using =, so only rows at
                    // exactly that instant are changed.
                    _stmt.bindLong(_argIndex, endOfDay);
                                        try {
                    // The transaction is nested inside the statement's try, so it always ends
                    // before the shared statement is released.
                    __db.beginTransaction();
                                                                                                          try {
                    // Returns the number of rows changed, which is discarded here. Zero matches is
                    // not an error.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                                            if (span != null) {
                                              span.setStatus(SpanStatus.OK);
                                            }
                    return Unit.INSTANCE;
                                                                                                          } finally {
                    __db.endTransaction();
                                                                                                              if (span != null) {
                                                                                                              span.finish();
                                                                                                            }
                                                                                                            }
                                        } finally {
                    // Returns the compiled statement to its SharedSQLiteStatement so the next call
                    // can reuse it instead of compiling again.
                    __preparedStmtOfUpdateAppointmentKey.release(_stmt);
                                        }
                }
            }, $completion);
        }

        /**
         * Overwrites the stored row that has the entity's id with all of the entity's fields,
         * inside a transaction.
         */
        @Override
        public Object updateHistory(final History appointment,
                final Continuation<? super Unit> $completion) {
            return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
                @Override
                public Unit call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    __db.beginTransaction();
                                                                                                      try {
                    // handle binds the entity through the update adapter and runs the UPDATE. If
                    // no row has that id, nothing is written and the transaction still commits.
                    __updateAdapterOfAppointmentEntity.handle(appointment);
                    __db.setTransactionSuccessful();
                                    if (span != null) {
                                      span.setStatus(SpanStatus.OK);
                                    }
                    return Unit.INSTANCE;
                                                                                                      } finally {
                    __db.endTransaction();
                                                                                                          if (span != null) {
                                                                                                          span.finish();
                                                                                                        }
                                                                                                        }
                }
            }, $completion);
        }

        /**
         * Deletes the row with the given id, if there is one, inside a transaction.
         */
        @Override
        public Object deleteHistoryById(final int appointmentId,
                final Continuation<? super Unit> $completion) {
            return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
                @Override
                public Unit call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    // The statement is acquired, bound, executed and released within one call, so
                    // concurrent deletes each get a statement of their own or wait on the shared
                    // one, as Room's SharedSQLiteStatement decides.
                    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppointmentById.acquire();
                    int _argIndex = 1;
                    _stmt.bindLong(_argIndex, appointmentId);
                                        try {
                    __db.beginTransaction();
                                                                                                          try {
                    // Deletes zero or one row. The count it returns is not passed to the caller.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                                            if (span != null) {
                                              span.setStatus(SpanStatus.OK);
                                            }
                    return Unit.INSTANCE;
                                                                                                          } finally {
                    __db.endTransaction();
                                                                                                              if (span != null) {
                                                                                                              span.finish();
                                                                                                            }
                                                                                                            }
                                        } finally {
                    // Released after endTransaction, in the outer finally, on both the success and
                    // the failure path.
                    __preparedStmtOfDeleteAppointmentById.release(_stmt);
                                        }
                }
            }, $completion);
        }

        /**
         * Returns rows whose history_time lies in an inclusive range, newest first.
         */
        @Override
        public Object getHistoryBetween(final long startOfDay, final long endOfDay,
                final Continuation<? super List<History>> $completion) {
            // BETWEEN includes both ends: with 1000 and 2000, rows at 1000, 1500 and 2000 all
            // match. If startOfDay is greater than endOfDay, nothing matches.
            final String _sql = "SELECT * from myhistory WHERE  history_time  BETWEEN  ? AND ?  order by  history_time desc";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
            int _argIndex = 1;
            // Bound as plain longs, so they must use the same unit and epoch as the stored
            // history_time values.
            _statement.bindLong(_argIndex, startOfDay);
            _argIndex = 2;
            _statement.bindLong(_argIndex, endOfDay);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<History>>() {
                @Override
                public List<History> call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfHistoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "history_name");
                    final int _cursorIndexOfHistoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_type");
                    final int _cursorIndexOfHistoryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_date");
                    final int _cursorIndexOfHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "history_time");
                    final int _cursorIndexOfHistoryMedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity");
                    final int _cursorIndexOfHistoryMedQuantityType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity_type");
                    final int _cursorIndexOfHistoryMedAction = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_action");
                    final int _cursorIndexOfHistoryInstructionOrNote = CursorUtil.getColumnIndexOrThrow(_cursor, "history_instruction_or_note");
                    final int _cursorIndexOfHistoryGroupDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_group_date");
                    final int _cursorIndexOfHistoryDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "history_dosage_unit");
                    final int _cursorIndexOfHistoryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "history_key");
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final History _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpHistoryName;
                        if (_cursor.isNull(_cursorIndexOfHistoryName)) {
                            _tmpHistoryName = null;
                        } else {
                            _tmpHistoryName = _cursor.getString(_cursorIndexOfHistoryName);
                        }
                        final int _tmpHistoryType;
                        _tmpHistoryType = _cursor.getInt(_cursorIndexOfHistoryType);
                        final long _tmpHistoryDate;
                        _tmpHistoryDate = _cursor.getLong(_cursorIndexOfHistoryDate);
                        final long _tmpHistoryTime;
                        _tmpHistoryTime = _cursor.getLong(_cursorIndexOfHistoryTime);
                        final float _tmpHistoryMedQuantity;
                        _tmpHistoryMedQuantity = _cursor.getFloat(_cursorIndexOfHistoryMedQuantity);
                        final int _tmpHistoryMedQuantityType;
                        _tmpHistoryMedQuantityType = _cursor.getInt(_cursorIndexOfHistoryMedQuantityType);
                        final int _tmpHistoryMedAction;
                        _tmpHistoryMedAction = _cursor.getInt(_cursorIndexOfHistoryMedAction);
                        final String _tmpHistoryInstructionOrNote;
                        if (_cursor.isNull(_cursorIndexOfHistoryInstructionOrNote)) {
                            _tmpHistoryInstructionOrNote = null;
                        } else {
                            _tmpHistoryInstructionOrNote = _cursor.getString(_cursorIndexOfHistoryInstructionOrNote);
                        }
                        final String _tmpHistoryGroupDate;
                        if (_cursor.isNull(_cursorIndexOfHistoryGroupDate)) {
                            _tmpHistoryGroupDate = null;
                        } else {
                            _tmpHistoryGroupDate = _cursor.getString(_cursorIndexOfHistoryGroupDate);
                        }
                        final String _tmpHistoryDosageUnit;
                        if (_cursor.isNull(_cursorIndexOfHistoryDosageUnit)) {
                            _tmpHistoryDosageUnit = null;
                        } else {
                            _tmpHistoryDosageUnit = _cursor.getString(_cursorIndexOfHistoryDosageUnit);
                        }
                        final Long _tmpHistoryKey;
                        if (_cursor.isNull(_cursorIndexOfHistoryKey)) {
                            _tmpHistoryKey = null;
                        } else {
                            _tmpHistoryKey = _cursor.getLong(_cursorIndexOfHistoryKey);
                        }
                        _item = new History(_tmpId,_tmpHistoryName,_tmpHistoryType,_tmpHistoryDate,_tmpHistoryTime,_tmpHistoryMedQuantity,_tmpHistoryMedQuantityType,_tmpHistoryMedAction,_tmpHistoryInstructionOrNote,_tmpHistoryGroupDate,_tmpHistoryDosageUnit,_tmpHistoryKey);
                        _result.add(_item);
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
            }, $completion);
        }

        /**
         * Reports whether any row has the given history_key. The parameter is called startTime,
         * but it is compared with history_key, not with history_time.
         */
        @Override
        public Object hasHistoryKey(final long startTime,
                final Continuation<? super Boolean> $completion) {
            // EXISTS stops at the first match and always returns one row holding 0 or 1.
            final String _sql = "SELECT EXISTS(SELECT 1 FROM myhistory WHERE history_key = ?)";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
            int _argIndex = 1;
            _statement.bindLong(_argIndex, startTime);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                                                                                                                                                                                                                                                                                                                        final Boolean _result;
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        // Any nonzero value counts as true. EXISTS yields 1 on a match, so a key
                        // present in three rows still gives true.
                        _result = _tmp != 0;
                    } else {
                        _result = false;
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
            }, $completion);
        }

        /**
         * Lists the distinct group dates of rows in an inclusive history_time range with one
         * history_type. The third argument, named limit, fills the history_type placeholder; the
         * query has no LIMIT clause.
         */
        @Override
        public Object getGroupDatesBetweenByType(final long startDate, final long endDate,
                final int limit, final Continuation<? super List<String>> $completion) {
            // DISTINCT collapses the rows to one per history_group_date. The ORDER BY names
            // history_time, a column the SELECT does not return.
            final String _sql = " SELECT DISTINCT history_group_date from myhistory WHERE history_time BETWEEN ? AND ?  And history_type  = ? order by history_time asc";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
            int _argIndex = 1;
            _statement.bindLong(_argIndex, startDate);
            _argIndex = 2;
            _statement.bindLong(_argIndex, endDate);
            _argIndex = 3;
            // Placeholder 3 is the history_type filter.
            _statement.bindLong(_argIndex, limit);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                    // One entry per distinct group date. The list is empty when the range holds no
                    // rows of that type.
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // getString on a NULL history_group_date adds a null element instead of
                        // skipping the row.
                        _item = _cursor.getString(0);
                        _result.add(_item);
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
            }, $completion);
        }

        /**
         * Same as getGroupDatesBetweenByType but without the history_type filter, so every row in
         * the inclusive time range contributes its group date.
         */
        @Override
        public Object getGroupDatesBetween(final long startDate, final long endDate,
                final Continuation<? super List<String>> $completion) {
            // Two placeholders for the inclusive history_time range. DISTINCT and ORDER BY work as
            // in the typed variant.
            final String _sql = " SELECT DISTINCT history_group_date from myhistory WHERE history_time BETWEEN ? AND ? order by history_time asc";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
            int _argIndex = 1;
            _statement.bindLong(_argIndex, startDate);
            _argIndex = 2;
            _statement.bindLong(_argIndex, endDate);
            final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
            return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        _item = _cursor.getString(0);
                        _result.add(_item);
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
            }, $completion);
        }

        /**
         * Returns LiveData rather than suspending: Room runs the callable when the LiveData
         * becomes active and again whenever myhistory is written while it is observed.
         */
        @Override
        public LiveData<List<History>> getAppointmentsHistoryByName(final String type, final long time) {
            // history_type is fixed at 2 in the SQL. The String parameter named type is compared
            // with history_name, and time is compared strictly with history_date, so a row whose
            // history_date equals time is excluded.
            final String _sql = "SELECT * FROM myhistory WHERE history_type = 2 AND history_name = ? AND history_date < ?";
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
            int _argIndex = 1;
            // Placeholder 1 is history_name, which must match exactly, case included under
            // SQLite's default collation.
            _statement.bindString(_argIndex, type);
            _argIndex = 2;
            _statement.bindLong(_argIndex, time);
            // Registers the query on the myhistory table with the invalidation tracker. false
            // means each refresh runs outside a transaction.
            return __db.getInvalidationTracker().createLiveData(new String[]{"myhistory"}, false, new Callable<List<History>>() {
                @Override
                public List<History> call() throws Exception {
                                                                                                      ISpan span = null;
                                                                                                      final ISpan parentSpan = Sentry.getSpan();
                                                                                                      if (parentSpan != null) {
                                                                                                          span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.HistoryDao");
                                                                                                        };
                    // The same pooled query and its bindings are run on every refresh, so the
                    // arguments given at creation stay fixed for the life of this LiveData.
                    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                                                                                                      try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfHistoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "history_name");
                    final int _cursorIndexOfHistoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_type");
                    final int _cursorIndexOfHistoryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_date");
                    final int _cursorIndexOfHistoryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "history_time");
                    final int _cursorIndexOfHistoryMedQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity");
                    final int _cursorIndexOfHistoryMedQuantityType = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_quantity_type");
                    final int _cursorIndexOfHistoryMedAction = CursorUtil.getColumnIndexOrThrow(_cursor, "history_med_action");
                    final int _cursorIndexOfHistoryInstructionOrNote = CursorUtil.getColumnIndexOrThrow(_cursor, "history_instruction_or_note");
                    final int _cursorIndexOfHistoryGroupDate = CursorUtil.getColumnIndexOrThrow(_cursor, "history_group_date");
                    final int _cursorIndexOfHistoryDosageUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "history_dosage_unit");
                    final int _cursorIndexOfHistoryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "history_key");
                    final List<History> _result = new ArrayList<History>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final History _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpHistoryName;
                        if (_cursor.isNull(_cursorIndexOfHistoryName)) {
                            _tmpHistoryName = null;
                        } else {
                            _tmpHistoryName = _cursor.getString(_cursorIndexOfHistoryName);
                        }
                        final int _tmpHistoryType;
                        _tmpHistoryType = _cursor.getInt(_cursorIndexOfHistoryType);
                        final long _tmpHistoryDate;
                        _tmpHistoryDate = _cursor.getLong(_cursorIndexOfHistoryDate);
                        final long _tmpHistoryTime;
                        _tmpHistoryTime = _cursor.getLong(_cursorIndexOfHistoryTime);
                        final float _tmpHistoryMedQuantity;
                        _tmpHistoryMedQuantity = _cursor.getFloat(_cursorIndexOfHistoryMedQuantity);
                        final int _tmpHistoryMedQuantityType;
                        _tmpHistoryMedQuantityType = _cursor.getInt(_cursorIndexOfHistoryMedQuantityType);
                        final int _tmpHistoryMedAction;
                        _tmpHistoryMedAction = _cursor.getInt(_cursorIndexOfHistoryMedAction);
                        final String _tmpHistoryInstructionOrNote;
                        if (_cursor.isNull(_cursorIndexOfHistoryInstructionOrNote)) {
                            _tmpHistoryInstructionOrNote = null;
                        } else {
                            _tmpHistoryInstructionOrNote = _cursor.getString(_cursorIndexOfHistoryInstructionOrNote);
                        }
                        final String _tmpHistoryGroupDate;
                        if (_cursor.isNull(_cursorIndexOfHistoryGroupDate)) {
                            _tmpHistoryGroupDate = null;
                        } else {
                            _tmpHistoryGroupDate = _cursor.getString(_cursorIndexOfHistoryGroupDate);
                        }
                        final String _tmpHistoryDosageUnit;
                        if (_cursor.isNull(_cursorIndexOfHistoryDosageUnit)) {
                            _tmpHistoryDosageUnit = null;
                        } else {
                            _tmpHistoryDosageUnit = _cursor.getString(_cursorIndexOfHistoryDosageUnit);
                        }
                        final Long _tmpHistoryKey;
                        if (_cursor.isNull(_cursorIndexOfHistoryKey)) {
                            _tmpHistoryKey = null;
                        } else {
                            _tmpHistoryKey = _cursor.getLong(_cursorIndexOfHistoryKey);
                        }
                        _item = new History(_tmpId,_tmpHistoryName,_tmpHistoryType,_tmpHistoryDate,_tmpHistoryTime,_tmpHistoryMedQuantity,_tmpHistoryMedQuantityType,_tmpHistoryMedAction,_tmpHistoryInstructionOrNote,_tmpHistoryGroupDate,_tmpHistoryDosageUnit,_tmpHistoryKey);
                        _result.add(_item);
                    }
                    return _result;
                                                                                                      } finally {
                    _cursor.close();
                                                                                                          if (span != null) {
                                                                                                          span.finish();
                                                                                                        }
                                                                                                        }
                }

                // The query is reused on every LiveData refresh, so it is released only when the callable is collected.
                @Override
                protected void finalize() {
                    _statement.release();
                }
            });
        }

        /**
         * Returns the JDK's shared immutable empty list: calling add on the result throws
         * UnsupportedOperationException, and each call returns the same instance.
         */
        public static List<?> emptyList() {
            return Collections.emptyList();
        }
}
