/*
 * Data access for the mytodaysmedicine table: scheduled dose entries, each tied to a mymedication
 * row through medicine_id. The constructor prepares one insert adapter and five reusable
 * update/delete statements. Those statements run inside write transactions on coroutines through
 * CoroutinesRoom. Reads map each cursor row onto a TodaysMedicine. The joined reads then collect
 * the distinct medicine ids and call queryMedicationRelations to load the matching Medication rows
 * in one IN query. Each result row is then paired with its Medication. Every operation opens a
 * child Sentry span when a parent span is active and finishes it whether the work succeeds or
 * throws.
 */
package app.appointment.dao;

import app.medical.Medication;
import app.medical.TodaysMedicine;
import app.medical.TodaysMedicineMedicationPair;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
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
 * Holds no mutable state beyond the prepared statements, so one instance can serve every caller of
 * the shared RoomDatabase.
 */
public final class TodaysMedicineDaoImpl implements TodaysMedicineDao {
    /**
     * Every statement, cursor query and transaction below goes through this database; the LiveData
     * methods also use its invalidation tracker.
     */
    private final RoomDatabase db;
    /**
     * Used only by insert; binds all ten entity columns in the order of its INSERT column list.
     */
    private final EntityInsertionAdapter<TodaysMedicine> insertionAdapter;
    /**
     * Compiled once and reused by deleteAll; acquire and release must be paired so the cached
     * statement can be handed out again.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Bound as (snooze status, request code) by updateSnoozeAlarm.
     */
    private final SharedSQLiteStatement updateSnoozeStatement;
    /**
     * Bound as (taken flag, taken time, request code) by updateTakenStatus; both columns change in
     * the same statement, so they can never be updated apart.
     */
    private final SharedSQLiteStatement updateTakenStatement;
    /**
     * Bound as (key, request code) by updateMedicationKey.
     */
    private final SharedSQLiteStatement updateKeyStatement;
    /**
     * Bound with a single medicine id by deleteByMedicineId; removes every dose row for that
     * medication at once.
     */
    private final SharedSQLiteStatement deleteByMedicineStatement;

    /**
     * Only builds the SQL holders here; nothing is compiled or run against the database until a
     * statement is first acquired.
     */
    public TodaysMedicineDaoImpl(final RoomDatabase __db) {
        this.db = __db;
        // Anonymous adapter that turns one TodaysMedicine into one row of mytodaysmedicine.
        this.insertionAdapter = new EntityInsertionAdapter<TodaysMedicine>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh row id. For
                // example, id 0 gets the next free id, while id 7 is stored as 7. OR ABORT makes a
                // clash with an existing id fail the statement instead of replacing the row.
                return "INSERT OR ABORT INTO `mytodaysmedicine` (`id`,`medicine_id`,`medicine_taken_or_not`,`medication_request_code`,`medicine_time_list`,`medication_end_date`,`medication_taken_time`,`medication_week_day`,`medication_is_snooze_alarm`,`medication_key`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement stmt, final TodaysMedicine value) {
                // Placeholder positions 1 to 10 must follow the column list in createQuery
                // exactly; adding a column means changing both the list and these indices
                // together.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getMedicationId());
                stmt.bindLong(3, value.getTakenOrNot());
                stmt.bindLong(4, value.getRequestCode());
                stmt.bindLong(5, value.getTimingList());
                stmt.bindLong(6, value.getEndDate());
                stmt.bindLong(7, value.getMedicationTakenTime());
                stmt.bindLong(8, value.getWeekDayAlarm());
                stmt.bindLong(9, value.getSnoozeStatus());
                stmt.bindLong(10, value.getMedicationKey());
            }
        };
        // Unfiltered delete: it clears every dose entry, whatever medication it belongs to.
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM mytodaysmedicine";
                return _query;
            }
        };
        // Matches rows by medication_request_code, not by id, so every row sharing that request
        // code gets the same snooze value.
        this.updateSnoozeStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "update mytodaysmedicine set medication_is_snooze_alarm = ? where medication_request_code = ?";
                return _query;
            }
        };
        // Sets the taken flag and the taken time together for every row with the given request
        // code.
        this.updateTakenStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "update mytodaysmedicine set medicine_taken_or_not = ?, medication_taken_time = ? where medication_request_code = ?";
                return _query;
            }
        };
        // Also keyed by medication_request_code; callers pass the request code in the parameter
        // named id.
        this.updateKeyStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "update mytodaysmedicine set medication_key = ? where medication_request_code = ?";
                return _query;
            }
        };
        // Deletes by medicine_id, the link to mymedication, so all dose rows of one medication go
        // in one statement.
        this.deleteByMedicineStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM mytodaysmedicine WHERE medicine_id = ?";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because every column here maps to a primitive or a String, so no
     * custom type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Fills the values of _map in place. On entry each key is a mymedication id mapped to null. On
     * return each key that matched a row holds a new Medication. Keys with no matching row stay
     * null, and callers pair that null with the dose row.
     */
    private void queryMedicationRelations(LongSparseArray<Medication> _map) {
        // Nothing to look up, so no query is issued; an empty IN () list would not be needed.
        if (_map.isEmpty()) {
            return;
        }
        // Too many keys for one statement: fetch the relation in chunks
        if (_map.size() > 999) {
            // The keys are split into batches of at most 999, and this method runs again on each
            // batch, with results copied back into _map. For example, 2,500 keys become batches of
            // 999, 999 and 502.
            RelationUtil.recursiveFetchLongSparseArray(_map, false, map -> {
                queryMedicationRelations(map);
                return Unit.INSTANCE;
            });
            return;
        }
        // Builds the IN list dynamically because the number of ids changes on every call.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `id`,`medicine_name`,`medicine_shape`,`medicine_color`,`medicine_dosage`,`medicine_interval`,`medicine_start_time`,`medicine_end_time`,`medicine_instruction`,`medicine_start_date`,`medicine_end_date`,`medicine_duration`,`medicine_timings`,`medicine_interval_values`,`every_x_days`,`medicine_dosage_unit`,`doctor_id` FROM `mymedication` WHERE `id` IN (");
        int _inputSize = _map.size();
        // Appends one "?" per key, separated by commas. For three keys the SQL ends in WHERE `id`
        // IN (?,?,?), and _argCount is 3.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        RoomSQLiteQuery _stmt;
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQLite bind indices start at 1, and keys are bound in the map's own order; the order
        // does not matter for an IN test.
        int _argIndex = 1;
        for (int _i = 0; _i < _map.size(); ++_i) {
            long _item = _map.keyAt(_i);
            _stmt.bindLong(_argIndex, _item);
            ++_argIndex;
        }
        // Runs outside any coroutine wrapper; callers invoke this while their own transaction is
        // open, so it reads the same state as their main query.
        Cursor cursor = DBUtil.query(this.db, _stmt, false, null);
        try {
            // The key column is looked up by name to match results back to map keys. If it is
            // absent, the method leaves every value null rather than throwing.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                final long _tmpKey = cursor.getLong(_itemKeyIndex);
                // Skips any row whose id is not one of the requested keys; with the IN filter this
                // acts as a guard.
                if (_map.containsKey(_tmpKey)) {
                    final Medication _item_1;
                    final int _tmpId;
                    // Columns are read by position 0 to 16, which is valid only because these
                    // positions follow the explicit SELECT list above. Reordering that list
                    // requires changing every index here.
                    _tmpId = cursor.getInt(0);
                    final String _tmpMedicineName;
                    // Text columns may be NULL in the table and are kept as null rather than read
                    // as empty strings.
                    if (cursor.isNull(1)) {
                        _tmpMedicineName = null;
                    } else {
                        _tmpMedicineName = cursor.getString(1);
                    }
                    final String _tmpMedicineShape;
                    if (cursor.isNull(2)) {
                        _tmpMedicineShape = null;
                    } else {
                        _tmpMedicineShape = cursor.getString(2);
                    }
                    final int _tmpMedicineColor;
                    // Numeric columns are read with getInt, getLong or getFloat without a null
                    // check, so a NULL stored there reads as 0.
                    _tmpMedicineColor = cursor.getInt(3);
                    final float _tmpMedicineDosage;
                    _tmpMedicineDosage = cursor.getFloat(4);
                    final int _tmpMedicineInterval;
                    _tmpMedicineInterval = cursor.getInt(5);
                    final long _tmpMedicineStartTime;
                    _tmpMedicineStartTime = cursor.getLong(6);
                    final long _tmpMedicineEndTime;
                    _tmpMedicineEndTime = cursor.getLong(7);
                    final String _tmpMedicineInstruction;
                    if (cursor.isNull(8)) {
                        _tmpMedicineInstruction = null;
                    } else {
                        _tmpMedicineInstruction = cursor.getString(8);
                    }
                    final long _tmpMedicineStartDate;
                    _tmpMedicineStartDate = cursor.getLong(9);
                    final long _tmpMedicineEndDate;
                    _tmpMedicineEndDate = cursor.getLong(10);
                    final int _tmpMedicineDuration;
                    _tmpMedicineDuration = cursor.getInt(11);
                    final String _tmpMedicineTimings;
                    if (cursor.isNull(12)) {
                        _tmpMedicineTimings = null;
                    } else {
                        _tmpMedicineTimings = cursor.getString(12);
                    }
                    final String _tmpMedicineIntervalValues;
                    if (cursor.isNull(13)) {
                        _tmpMedicineIntervalValues = null;
                    } else {
                        _tmpMedicineIntervalValues = cursor.getString(13);
                    }
                    final int _tmpEveryXDays;
                    _tmpEveryXDays = cursor.getInt(14);
                    final String _tmpMedicineDosageUnit;
                    if (cursor.isNull(15)) {
                        _tmpMedicineDosageUnit = null;
                    } else {
                        _tmpMedicineDosageUnit = cursor.getString(15);
                    }
                    // The doctor link is the one nullable numeric field, so it is boxed as Integer
                    // to keep NULL apart from 0.
                    final Integer _tmpDoctorId;
                    if (cursor.isNull(16)) {
                        _tmpDoctorId = null;
                    } else {
                        _tmpDoctorId = cursor.getInt(16);
                    }
                    // The constructor arguments follow the same column order as the SELECT list; a
                    // mismatch would silently swap fields of the same type.
                    _item_1 = new Medication(_tmpId, _tmpMedicineName, _tmpMedicineShape, _tmpMedicineColor, _tmpMedicineDosage, _tmpMedicineInterval, _tmpMedicineStartTime, _tmpMedicineEndTime, _tmpMedicineInstruction, _tmpMedicineStartDate, _tmpMedicineEndDate, _tmpMedicineDuration, _tmpMedicineTimings, _tmpMedicineIntervalValues, _tmpEveryXDays, _tmpMedicineDosageUnit, _tmpDoctorId);
                    // Replaces the null placeholder for this key; a second row with the same id
                    // would simply overwrite the first.
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when a read or a constructor
            // throws.
            cursor.close();
        }
    }

    /**
     * Returns all dose rows for one medication, without loading the Medication itself. It runs as
     * a suspending call that completes with the list through cont.
     */
    @Override
    public Object getByMedicineId(int medicineId, Continuation<? super List<TodaysMedicine>> cont) {
        // The query is acquired and bound on the caller's thread, before the coroutine runs, and
        // is released at the end of call().
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from mytodaysmedicine where medicine_id = ?", 1);
        _statement.bindLong(1, medicineId);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        final RoomSQLiteQuery roomSQLiteQuery = _statement;
        final TodaysMedicineDaoImpl todaysMedicineDaoImpl = this;
        // false here means no transaction is opened, which is enough because only a single SELECT
        // runs.
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<List<TodaysMedicine>>() {
            @Override
            public List<TodaysMedicine> call() {
                ISpan span;
                // A child span is created only when a Sentry span is already active. Otherwise
                // span stays null and every later span call is skipped.
                ISpan parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                } else {
                    span = null;
                }
                // Reads through the captured outer instance rather than
                // TodaysMedicineDaoImpl.this; both refer to the same DAO.
                Cursor _cursor = DBUtil.query(todaysMedicineDaoImpl.db, roomSQLiteQuery, false, null);
                try {
                    // getColumnIndexOrThrow fails fast if the table no longer has one of these
                    // columns, rather than returning wrong data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMedicineId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_id");
                    final int _cursorIndexOfTakenOrNot = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_taken_or_not");
                    final int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_request_code");
                    final int _cursorIndexOfTimingList = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_time_list");
                    final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_end_date");
                    final int _cursorIndexOfMedicationTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_taken_time");
                    final int _cursorIndexOfWeekDayAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_week_day");
                    final int _cursorIndexOfSnoozeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_is_snooze_alarm");
                    final int _cursorIndexOfMedicationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_key");
                    // Pre-sizes the list to the row count; an empty result produces an empty list,
                    // never null.
                    final List<TodaysMedicine> _result = new ArrayList<>(_cursor.getCount());
                    // Reads rows until moveToNext reports the end; each row becomes one
                    // TodaysMedicine filled through its setters.
                    while (true) {
                        final boolean _tmp;
                        _tmp = _cursor.moveToNext();
                        if (!_tmp) {
                            break;
                        }
                        final TodaysMedicine _item;
                        _item = new TodaysMedicine();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final int _tmpMedicineId;
                        _tmpMedicineId = _cursor.getInt(_cursorIndexOfMedicineId);
                        _item.setMedicationId(_tmpMedicineId);
                        final int _tmpTakenOrNot;
                        _tmpTakenOrNot = _cursor.getInt(_cursorIndexOfTakenOrNot);
                        _item.setTakenOrNot(_tmpTakenOrNot);
                        final int _tmpRequestCode;
                        _tmpRequestCode = _cursor.getInt(_cursorIndexOfRequestCode);
                        _item.setRequestCode(_tmpRequestCode);
                        final long _tmpTimingList;
                        _tmpTimingList = _cursor.getLong(_cursorIndexOfTimingList);
                        _item.setTimingList(_tmpTimingList);
                        final long _tmpEndDate;
                        _tmpEndDate = _cursor.getLong(_cursorIndexOfEndDate);
                        _item.setEndDate(_tmpEndDate);
                        final long _tmpMedicationTakenTime;
                        _tmpMedicationTakenTime = _cursor.getLong(_cursorIndexOfMedicationTakenTime);
                        _item.setMedicationTakenTime(_tmpMedicationTakenTime);
                        final int _tmpWeekDayAlarm;
                        _tmpWeekDayAlarm = _cursor.getInt(_cursorIndexOfWeekDayAlarm);
                        _item.setWeekDayAlarm(_tmpWeekDayAlarm);
                        final int _tmpSnoozeStatus;
                        _tmpSnoozeStatus = _cursor.getInt(_cursorIndexOfSnoozeStatus);
                        _item.setSnoozeStatus(_tmpSnoozeStatus);
                        final long _tmpMedicationKey;
                        _tmpMedicationKey = _cursor.getLong(_cursorIndexOfMedicationKey);
                        _item.setMedicationKey(_tmpMedicationKey);
                        _result.add(_item);
                    }
                    // Returning from inside try still runs the finally block, so the cursor and
                    // query are released before the value reaches cont.
                    return _result;
                } finally {
                    _cursor.close();
                    if (span != null) {
                        span.finish();
                    }
                    // Releases the pooled query object last, after its cursor is closed, so it can
                    // be reused for a later acquire.
                    roomSQLiteQuery.release();
                }
            }
        }, cont);
    }

    /**
     * Sets medication_key on every row whose request code equals id, inside a write transaction
     * run on a coroutine.
     */
    @Override
    public Object updateMedicationKey(int id, long medicationKey, Continuation<? super Unit> cont) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                }
                SupportSQLiteStatement _stmt = TodaysMedicineDaoImpl.this.updateKeyStatement.acquire();
                // Index 1 is the new key and index 2 is the request code, matching the
                // SET-then-WHERE order of the statement.
                _stmt.bindLong(1, medicationKey);
                _stmt.bindLong(2, id);
                Unit result = null;
                try {
                    // The update runs in its own transaction so its change is committed as one
                    // unit and Room notifies observers of mytodaysmedicine afterwards.
                    TodaysMedicineDaoImpl.this.db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        // Marking success before endTransaction makes the change commit. If
                        // executeUpdateDelete throws, this line is skipped and endTransaction
                        // rolls the change back.
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                        // Completes the coroutine with Unit only on success; a thrown exception
                        // passes through the finally blocks to the caller instead.
                        result = Unit.INSTANCE;
                    } finally {
                        // endTransaction always runs, committing or rolling back, and the span is
                        // finished in both outcomes.
                        TodaysMedicineDaoImpl.this.db.endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    // Returns the shared statement in the outer finally, so it is released even if
                    // beginTransaction itself throws.
                    TodaysMedicineDaoImpl.this.updateKeyStatement.release(_stmt);
                }
                return result;
            }
        }, cont);
    }

    /**
     * Observable version of getActiveMedicines. It re-runs the same joined query and relation
     * lookup whenever mymedication or mytodaysmedicine changes.
     */
    @Override
    public LiveData<List<TodaysMedicineMedicationPair>> getActiveMedicinesLive(long currentStartTime, long currentEndTime) {
        // The subquery keeps only the two mymedication ids with the earliest medicine_start_date,
        // and the join ties both m and mt to those ids. A row passes if its time falls in the
        // window or its snooze flag is 1, and in either case its time must not be past its end
        // date. For a window of 1000 to 2000, a snoozed row at 500 with end date 3000 is included.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT  mt.*,m.* from mymedication m,mytodaysmedicine mt inner join ( SELECT id FROM mymedication order by medicine_start_date ASC LIMIT 2 ) c on c.id == mt.medicine_id AND c.id == m.id  where (medicine_time_list between ? and ?  or medication_is_snooze_alarm = 1 ) and medicine_time_list <= medication_end_date  order by medicine_time_list  ASC ", 2);
        _statement.bindLong(1, currentStartTime);
        _statement.bindLong(2, currentEndTime);
        // Both tables are listed so a change to either one invalidates the LiveData. true runs
        // each refresh inside a transaction.
        return this.db.getInvalidationTracker().createLiveData(new String[]{"mymedication", "mytodaysmedicine"}, true, new Callable<List<TodaysMedicineMedicationPair>>() {
            @Override
            public List<TodaysMedicineMedicationPair> call() {
                ISpan span;
                ISpan parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                } else {
                    span = null;
                }
                // The main query and the relation query share one transaction, so both see the
                // same snapshot of the two tables.
                TodaysMedicineDaoImpl.this.db.beginTransaction();
                List<TodaysMedicineMedicationPair> _result;
                try {
                    // true asks for a cursor that may be read more than once, which the two passes
                    // below need.
                    Cursor _cursor = DBUtil.query(TodaysMedicineDaoImpl.this.db, _statement, true, null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        int _cursorIndexOfMedicineId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_id");
                        int _cursorIndexOfTakenOrNot = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_taken_or_not");
                        int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_request_code");
                        int _cursorIndexOfTimingList = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_time_list");
                        int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_end_date");
                        int _cursorIndexOfMedicationTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_taken_time");
                        int _cursorIndexOfWeekDayAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_week_day");
                        int _cursorIndexOfSnoozeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_is_snooze_alarm");
                        int _cursorIndexOfMedicationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_key");
                        // First pass: collect each distinct medicine_id as a key with a null
                        // value. Rows with medicine ids 4, 4 and 9 give the keys {4, 9}, so the
                        // relation query binds only two placeholders.
                        LongSparseArray<Medication> _medicationMap = new LongSparseArray<>();
                        while (_cursor.moveToNext()) {
                            _medicationMap.put(_cursor.getLong(_cursorIndexOfMedicineId), null);
                        }
                        // Rewinds to before the first row so the second loop starts again at row
                        // 0.
                        _cursor.moveToPosition(-1);
                        // Runs while the transaction is still open; afterwards each key maps to
                        // its Medication, or to null if none was found.
                        queryMedicationRelations(_medicationMap);
                        _result = new ArrayList<>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            TodaysMedicine _item = new TodaysMedicine();
                            _item.setId(_cursor.getInt(_cursorIndexOfId));
                            _item.setMedicationId(_cursor.getInt(_cursorIndexOfMedicineId));
                            _item.setTakenOrNot(_cursor.getInt(_cursorIndexOfTakenOrNot));
                            _item.setRequestCode(_cursor.getInt(_cursorIndexOfRequestCode));
                            _item.setTimingList(_cursor.getLong(_cursorIndexOfTimingList));
                            _item.setEndDate(_cursor.getLong(_cursorIndexOfEndDate));
                            _item.setMedicationTakenTime(_cursor.getLong(_cursorIndexOfMedicationTakenTime));
                            _item.setWeekDayAlarm(_cursor.getInt(_cursorIndexOfWeekDayAlarm));
                            _item.setSnoozeStatus(_cursor.getInt(_cursorIndexOfSnoozeStatus));
                            _item.setMedicationKey(_cursor.getLong(_cursorIndexOfMedicationKey));
                            // Looks up the Medication loaded for this row's medicine_id; the pair
                            // holds null when no mymedication row matched.
                            Medication _medication = _medicationMap.get(_cursor.getLong(_cursorIndexOfMedicineId));
                            _result.add(new TodaysMedicineMedicationPair(_item, _medication));
                        }
                        // Only a read happens here; marking success keeps endTransaction from
                        // treating the block as failed.
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.db.endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
                // Returned only after the finally blocks have closed the cursor and ended the
                // transaction.
                return _result;
            }

            // The query is reused on every refresh of the LiveData, so it is only released here
            @Override
            protected void finalize() {
                // The window bound at creation stays fixed for the life of this LiveData. Watching
                // a different window needs a new call.
                _statement.release();
            }
        });
    }

    /**
     * Loads every dose row with its Medication in one suspending call; no filter is applied.
     */
    @Override
    public Object getAll(Continuation<? super List<TodaysMedicineMedicationPair>> cont) {
        // Zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from mytodaysmedicine ", 0);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Runs under a transaction, like the other paired reads, so the dose rows and the
        // medication rows come from one snapshot.
        return CoroutinesRoom.execute(this.db, true, _cancellationSignal, new Callable<List<TodaysMedicineMedicationPair>>() {
            @Override
            public List<TodaysMedicineMedicationPair> call() {
                ISpan span;
                ISpan parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                } else {
                    span = null;
                }
                TodaysMedicineDaoImpl.this.db.beginTransaction();
                List<TodaysMedicineMedicationPair> _result;
                try {
                    Cursor _cursor = DBUtil.query(TodaysMedicineDaoImpl.this.db, _statement, true, null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        int _cursorIndexOfMedicineId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_id");
                        int _cursorIndexOfTakenOrNot = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_taken_or_not");
                        int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_request_code");
                        int _cursorIndexOfTimingList = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_time_list");
                        int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_end_date");
                        int _cursorIndexOfMedicationTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_taken_time");
                        int _cursorIndexOfWeekDayAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_week_day");
                        int _cursorIndexOfSnoozeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_is_snooze_alarm");
                        int _cursorIndexOfMedicationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_key");
                        LongSparseArray<Medication> _medicationMap = new LongSparseArray<>();
                        while (_cursor.moveToNext()) {
                            _medicationMap.put(_cursor.getLong(_cursorIndexOfMedicineId), null);
                        }
                        _cursor.moveToPosition(-1);
                        queryMedicationRelations(_medicationMap);
                        _result = new ArrayList<>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            TodaysMedicine _item = new TodaysMedicine();
                            _item.setId(_cursor.getInt(_cursorIndexOfId));
                            _item.setMedicationId(_cursor.getInt(_cursorIndexOfMedicineId));
                            _item.setTakenOrNot(_cursor.getInt(_cursorIndexOfTakenOrNot));
                            _item.setRequestCode(_cursor.getInt(_cursorIndexOfRequestCode));
                            _item.setTimingList(_cursor.getLong(_cursorIndexOfTimingList));
                            _item.setEndDate(_cursor.getLong(_cursorIndexOfEndDate));
                            _item.setMedicationTakenTime(_cursor.getLong(_cursorIndexOfMedicationTakenTime));
                            _item.setWeekDayAlarm(_cursor.getInt(_cursorIndexOfWeekDayAlarm));
                            _item.setSnoozeStatus(_cursor.getInt(_cursorIndexOfSnoozeStatus));
                            _item.setMedicationKey(_cursor.getLong(_cursorIndexOfMedicationKey));
                            Medication _medication = _medicationMap.get(_cursor.getLong(_cursorIndexOfMedicineId));
                            _result.add(new TodaysMedicineMedicationPair(_item, _medication));
                        }
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                    } finally {
                        _cursor.close();
                        // Released in the inner finally because this query runs once per call,
                        // unlike the LiveData variants that keep theirs alive.
                        _statement.release();
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.db.endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
                return _result;
            }
        }, cont);
    }

    /**
     * Returns dose rows in the time window whose medication has the given medicine_interval, each
     * paired with its Medication and sorted by time.
     */
    @Override
    public Object getByTimeAndInterval(long currentStartTime, long currentEndTime, int interval, Continuation<? super List<TodaysMedicineMedicationPair>> cont) {
        // Uses a plain join on m.id == mt.medicine_id with no two-row limit; medicine_interval is
        // a mymedication column, so the filter applies to the medication, not the dose. BETWEEN
        // includes both ends: with a window of 1000 to 2000, a dose at exactly 2000 is returned.
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT mt.*,m.* from mymedication m,mytodaysmedicine mt where m.id==mt.medicine_id AND ( medicine_time_list between ? and ? and medicine_time_list <= medication_end_date and medicine_interval == ?) order by medicine_time_list ASC ", 3);
        // Binds start, end and interval to the three placeholders in the order they appear in the
        // WHERE clause.
        roomSQLiteQuery.bindLong(1, currentStartTime);
        roomSQLiteQuery.bindLong(2, currentEndTime);
        roomSQLiteQuery.bindLong(3, interval);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.db, true, _cancellationSignal, new Callable<List<TodaysMedicineMedicationPair>>() {
            @Override
            public List<TodaysMedicineMedicationPair> call() {
                ISpan span;
                ISpan parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                } else {
                    span = null;
                }
                TodaysMedicineDaoImpl.this.db.beginTransaction();
                List<TodaysMedicineMedicationPair> _result;
                try {
                    Cursor _cursor = DBUtil.query(TodaysMedicineDaoImpl.this.db, roomSQLiteQuery, true, null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        int _cursorIndexOfMedicineId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_id");
                        int _cursorIndexOfTakenOrNot = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_taken_or_not");
                        int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_request_code");
                        int _cursorIndexOfTimingList = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_time_list");
                        int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_end_date");
                        int _cursorIndexOfMedicationTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_taken_time");
                        int _cursorIndexOfWeekDayAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_week_day");
                        int _cursorIndexOfSnoozeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_is_snooze_alarm");
                        int _cursorIndexOfMedicationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_key");
                        LongSparseArray<Medication> _medicationMap = new LongSparseArray<>();
                        while (_cursor.moveToNext()) {
                            _medicationMap.put(_cursor.getLong(_cursorIndexOfMedicineId), null);
                        }
                        _cursor.moveToPosition(-1);
                        queryMedicationRelations(_medicationMap);
                        _result = new ArrayList<>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            TodaysMedicine _item = new TodaysMedicine();
                            _item.setId(_cursor.getInt(_cursorIndexOfId));
                            _item.setMedicationId(_cursor.getInt(_cursorIndexOfMedicineId));
                            _item.setTakenOrNot(_cursor.getInt(_cursorIndexOfTakenOrNot));
                            _item.setRequestCode(_cursor.getInt(_cursorIndexOfRequestCode));
                            _item.setTimingList(_cursor.getLong(_cursorIndexOfTimingList));
                            _item.setEndDate(_cursor.getLong(_cursorIndexOfEndDate));
                            _item.setMedicationTakenTime(_cursor.getLong(_cursorIndexOfMedicationTakenTime));
                            _item.setWeekDayAlarm(_cursor.getInt(_cursorIndexOfWeekDayAlarm));
                            _item.setSnoozeStatus(_cursor.getInt(_cursorIndexOfSnoozeStatus));
                            _item.setMedicationKey(_cursor.getLong(_cursorIndexOfMedicationKey));
                            Medication _medication = _medicationMap.get(_cursor.getLong(_cursorIndexOfMedicineId));
                            _result.add(new TodaysMedicineMedicationPair(_item, _medication));
                        }
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                    } finally {
                        _cursor.close();
                        roomSQLiteQuery.release();
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.db.endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
                return _result;
            }
        }, cont);
    }

    /**
     * Observable form of getMedicinesBetween. It holds one bound query and re-runs it after every
     * change to either table.
     */
    @Override
    public LiveData<List<TodaysMedicineMedicationPair>> getMedicinesBetweenLive(long currentStartTime, long currentEndTime) {
        // Same filter as getMedicinesBetween: inside the inclusive window and not past the row's
        // end date. There is no snooze exception and no limit on medications.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT mt.*,m.* from mymedication m,mytodaysmedicine mt where m.id==mt.medicine_id AND ( medicine_time_list between ? and ? and medicine_time_list <= medication_end_date ) order by medicine_time_list ASC ", 2);
        _statement.bindLong(1, currentStartTime);
        _statement.bindLong(2, currentEndTime);
        // The table list decides which writes trigger a refresh; a table read by the query but
        // missing here would leave the LiveData stale.
        return this.db.getInvalidationTracker().createLiveData(new String[]{"mymedication", "mytodaysmedicine"}, true, new Callable<List<TodaysMedicineMedicationPair>>() {
            @Override
            public List<TodaysMedicineMedicationPair> call() {
                ISpan span;
                ISpan parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                } else {
                    span = null;
                }
                TodaysMedicineDaoImpl.this.db.beginTransaction();
                List<TodaysMedicineMedicationPair> _result;
                try {
                    Cursor _cursor = DBUtil.query(TodaysMedicineDaoImpl.this.db, _statement, true, null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        int _cursorIndexOfMedicineId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_id");
                        int _cursorIndexOfTakenOrNot = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_taken_or_not");
                        int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_request_code");
                        int _cursorIndexOfTimingList = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_time_list");
                        int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_end_date");
                        int _cursorIndexOfMedicationTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_taken_time");
                        int _cursorIndexOfWeekDayAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_week_day");
                        int _cursorIndexOfSnoozeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_is_snooze_alarm");
                        int _cursorIndexOfMedicationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_key");
                        LongSparseArray<Medication> _medicationMap = new LongSparseArray<>();
                        while (_cursor.moveToNext()) {
                            _medicationMap.put(_cursor.getLong(_cursorIndexOfMedicineId), null);
                        }
                        _cursor.moveToPosition(-1);
                        queryMedicationRelations(_medicationMap);
                        _result = new ArrayList<>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            TodaysMedicine _item = new TodaysMedicine();
                            _item.setId(_cursor.getInt(_cursorIndexOfId));
                            _item.setMedicationId(_cursor.getInt(_cursorIndexOfMedicineId));
                            _item.setTakenOrNot(_cursor.getInt(_cursorIndexOfTakenOrNot));
                            _item.setRequestCode(_cursor.getInt(_cursorIndexOfRequestCode));
                            _item.setTimingList(_cursor.getLong(_cursorIndexOfTimingList));
                            _item.setEndDate(_cursor.getLong(_cursorIndexOfEndDate));
                            _item.setMedicationTakenTime(_cursor.getLong(_cursorIndexOfMedicationTakenTime));
                            _item.setWeekDayAlarm(_cursor.getInt(_cursorIndexOfWeekDayAlarm));
                            _item.setSnoozeStatus(_cursor.getInt(_cursorIndexOfSnoozeStatus));
                            _item.setMedicationKey(_cursor.getLong(_cursorIndexOfMedicationKey));
                            Medication _medication = _medicationMap.get(_cursor.getLong(_cursorIndexOfMedicineId));
                            _result.add(new TodaysMedicineMedicationPair(_item, _medication));
                        }
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.db.endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
                return _result;
            }

            // The query is reused on every refresh of the LiveData, so it is only released here
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Clears the whole table in one write transaction; the statement has no arguments to bind.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> cont) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                }
                // Nothing needs binding before execution, unlike the other shared statements.
                SupportSQLiteStatement _stmt = TodaysMedicineDaoImpl.this.deleteAllStatement.acquire();
                Unit result = null;
                try {
                    TodaysMedicineDaoImpl.this.db.beginTransaction();
                    try {
                        // The number of deleted rows is discarded; the caller only learns that the
                        // call finished.
                        _stmt.executeUpdateDelete();
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                        result = Unit.INSTANCE;
                    } finally {
                        TodaysMedicineDaoImpl.this.db.endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.deleteAllStatement.release(_stmt);
                }
                return result;
            }
        }, cont);
    }

    /**
     * Returns the single TodaysMedicine with this request code, or null when none exists.
     */
    @Override
    public Object getByRequestCode(int requestCode, Continuation<? super TodaysMedicine> cont) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from mytodaysmedicine where medication_request_code  = ?", 1);
        _statement.bindLong(1, requestCode);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        final RoomSQLiteQuery roomSQLiteQuery = _statement;
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<TodaysMedicine>() {
            @Override
            public TodaysMedicine call() {
                TodaysMedicine _result;
                ISpan span;
                ISpan parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                } else {
                    span = null;
                }
                Cursor _cursor = DBUtil.query(TodaysMedicineDaoImpl.this.db, roomSQLiteQuery, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfMedicineId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_id");
                    int _cursorIndexOfTakenOrNot = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_taken_or_not");
                    int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_request_code");
                    int _cursorIndexOfTimingList = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_time_list");
                    int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_end_date");
                    int _cursorIndexOfMedicationTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_taken_time");
                    int _cursorIndexOfWeekDayAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_week_day");
                    int _cursorIndexOfSnoozeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_is_snooze_alarm");
                    int _cursorIndexOfMedicationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_key");
                    // Only the first row is read. If several rows share the request code, which
                    // one comes first is not fixed by the query because it has no ORDER BY.
                    if (_cursor.moveToFirst()) {
                        _result = new TodaysMedicine();
                        _result.setId(_cursor.getInt(_cursorIndexOfId));
                        _result.setMedicationId(_cursor.getInt(_cursorIndexOfMedicineId));
                        _result.setTakenOrNot(_cursor.getInt(_cursorIndexOfTakenOrNot));
                        _result.setRequestCode(_cursor.getInt(_cursorIndexOfRequestCode));
                        _result.setTimingList(_cursor.getLong(_cursorIndexOfTimingList));
                        _result.setEndDate(_cursor.getLong(_cursorIndexOfEndDate));
                        _result.setMedicationTakenTime(_cursor.getLong(_cursorIndexOfMedicationTakenTime));
                        _result.setWeekDayAlarm(_cursor.getInt(_cursorIndexOfWeekDayAlarm));
                        _result.setSnoozeStatus(_cursor.getInt(_cursorIndexOfSnoozeStatus));
                        _result.setMedicationKey(_cursor.getLong(_cursorIndexOfMedicationKey));
                    } else {
                        // An empty result completes the coroutine with null rather than throwing.
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    if (span != null) {
                        span.finish();
                    }
                    roomSQLiteQuery.release();
                }
            }
        }, cont);
    }

    /**
     * Suspending one-shot version of getActiveMedicinesLive with the same SQL, filters and pairing
     * logic.
     */
    @Override
    public Object getActiveMedicines(long currentStartTime, long currentEndTime, Continuation<? super List<TodaysMedicineMedicationPair>> cont) {
        // Must stay identical to the query in getActiveMedicinesLive if both are to return the
        // same rows for the same window.
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT  mt.*,m.* from mymedication m,mytodaysmedicine mt inner join ( SELECT id FROM mymedication order by medicine_start_date ASC LIMIT 2 ) c on c.id == mt.medicine_id AND c.id == m.id  where (medicine_time_list between ? and ?  or medication_is_snooze_alarm = 1 ) and medicine_time_list <= medication_end_date  order by medicine_time_list  ASC ", 2);
        roomSQLiteQuery.bindLong(1, currentStartTime);
        roomSQLiteQuery.bindLong(2, currentEndTime);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.db, true, _cancellationSignal, new Callable<List<TodaysMedicineMedicationPair>>() {
            @Override
            public List<TodaysMedicineMedicationPair> call() {
                ISpan span;
                ISpan parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                } else {
                    span = null;
                }
                TodaysMedicineDaoImpl.this.db.beginTransaction();
                List<TodaysMedicineMedicationPair> _result;
                try {
                    Cursor _cursor = DBUtil.query(TodaysMedicineDaoImpl.this.db, roomSQLiteQuery, true, null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        int _cursorIndexOfMedicineId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_id");
                        int _cursorIndexOfTakenOrNot = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_taken_or_not");
                        int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_request_code");
                        int _cursorIndexOfTimingList = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_time_list");
                        int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_end_date");
                        int _cursorIndexOfMedicationTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_taken_time");
                        int _cursorIndexOfWeekDayAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_week_day");
                        int _cursorIndexOfSnoozeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_is_snooze_alarm");
                        int _cursorIndexOfMedicationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_key");
                        LongSparseArray<Medication> _medicationMap = new LongSparseArray<>();
                        while (_cursor.moveToNext()) {
                            _medicationMap.put(_cursor.getLong(_cursorIndexOfMedicineId), null);
                        }
                        _cursor.moveToPosition(-1);
                        queryMedicationRelations(_medicationMap);
                        _result = new ArrayList<>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            TodaysMedicine _item = new TodaysMedicine();
                            _item.setId(_cursor.getInt(_cursorIndexOfId));
                            _item.setMedicationId(_cursor.getInt(_cursorIndexOfMedicineId));
                            _item.setTakenOrNot(_cursor.getInt(_cursorIndexOfTakenOrNot));
                            _item.setRequestCode(_cursor.getInt(_cursorIndexOfRequestCode));
                            _item.setTimingList(_cursor.getLong(_cursorIndexOfTimingList));
                            _item.setEndDate(_cursor.getLong(_cursorIndexOfEndDate));
                            _item.setMedicationTakenTime(_cursor.getLong(_cursorIndexOfMedicationTakenTime));
                            _item.setWeekDayAlarm(_cursor.getInt(_cursorIndexOfWeekDayAlarm));
                            _item.setSnoozeStatus(_cursor.getInt(_cursorIndexOfSnoozeStatus));
                            _item.setMedicationKey(_cursor.getLong(_cursorIndexOfMedicationKey));
                            Medication _medication = _medicationMap.get(_cursor.getLong(_cursorIndexOfMedicineId));
                            _result.add(new TodaysMedicineMedicationPair(_item, _medication));
                        }
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                    } finally {
                        _cursor.close();
                        roomSQLiteQuery.release();
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.db.endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
                return _result;
            }
        }, cont);
    }

    /**
     * Writes the snooze flag for all rows with the given request code in one transaction.
     * getActiveMedicines and getActiveMedicinesLive include rows whose flag is 1 even outside
     * their time window.
     */
    @Override
    public Object updateSnoozeAlarm(int requestCode, int snoozeStatus, Continuation<? super Unit> cont) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                }
                SupportSQLiteStatement _stmt = TodaysMedicineDaoImpl.this.updateSnoozeStatement.acquire();
                // Index 1 is the new status and index 2 the request code; passing them swapped
                // would update the wrong rows without any error.
                _stmt.bindLong(1, snoozeStatus);
                _stmt.bindLong(2, requestCode);
                Unit result = null;
                try {
                    TodaysMedicineDaoImpl.this.db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                        result = Unit.INSTANCE;
                    } finally {
                        TodaysMedicineDaoImpl.this.db.endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.updateSnoozeStatement.release(_stmt);
                }
                return result;
            }
        }, cont);
    }

    /**
     * Removes every dose row belonging to one medication; a medicine id with no rows simply
     * deletes nothing.
     */
    @Override
    public Object deleteByMedicineId(int medicineId, Continuation<? super Unit> cont) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                }
                SupportSQLiteStatement _stmt = TodaysMedicineDaoImpl.this.deleteByMedicineStatement.acquire();
                _stmt.bindLong(1, medicineId);
                Unit result = null;
                try {
                    TodaysMedicineDaoImpl.this.db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                        result = Unit.INSTANCE;
                    } finally {
                        TodaysMedicineDaoImpl.this.db.endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.deleteByMedicineStatement.release(_stmt);
                }
                return result;
            }
        }, cont);
    }

    /**
     * Returns dose rows in the inclusive window that are not past their end date, paired with
     * their Medication and ordered by time.
     */
    @Override
    public Object getMedicinesBetween(long currentStartTime, long currentEndTime, Continuation<? super List<TodaysMedicineMedicationPair>> cont) {
        // The plain join drops dose rows whose medicine_id has no mymedication row, so every pair
        // returned here should carry a non-null Medication.
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT mt.*,m.* from mymedication m,mytodaysmedicine mt where m.id==mt.medicine_id AND ( medicine_time_list between ? and ? and medicine_time_list <= medication_end_date ) order by medicine_time_list ASC ", 2);
        roomSQLiteQuery.bindLong(1, currentStartTime);
        roomSQLiteQuery.bindLong(2, currentEndTime);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.db, true, _cancellationSignal, new Callable<List<TodaysMedicineMedicationPair>>() {
            @Override
            public List<TodaysMedicineMedicationPair> call() {
                ISpan span;
                ISpan parentSpan = Sentry.getSpan();
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                } else {
                    span = null;
                }
                TodaysMedicineDaoImpl.this.db.beginTransaction();
                List<TodaysMedicineMedicationPair> _result;
                try {
                    Cursor _cursor = DBUtil.query(TodaysMedicineDaoImpl.this.db, roomSQLiteQuery, true, null);
                    try {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        int _cursorIndexOfMedicineId = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_id");
                        int _cursorIndexOfTakenOrNot = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_taken_or_not");
                        int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_request_code");
                        int _cursorIndexOfTimingList = CursorUtil.getColumnIndexOrThrow(_cursor, "medicine_time_list");
                        int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_end_date");
                        int _cursorIndexOfMedicationTakenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_taken_time");
                        int _cursorIndexOfWeekDayAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_week_day");
                        int _cursorIndexOfSnoozeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_is_snooze_alarm");
                        int _cursorIndexOfMedicationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "medication_key");
                        LongSparseArray<Medication> _medicationMap = new LongSparseArray<>();
                        while (_cursor.moveToNext()) {
                            _medicationMap.put(_cursor.getLong(_cursorIndexOfMedicineId), null);
                        }
                        _cursor.moveToPosition(-1);
                        queryMedicationRelations(_medicationMap);
                        _result = new ArrayList<>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            TodaysMedicine _item = new TodaysMedicine();
                            _item.setId(_cursor.getInt(_cursorIndexOfId));
                            _item.setMedicationId(_cursor.getInt(_cursorIndexOfMedicineId));
                            _item.setTakenOrNot(_cursor.getInt(_cursorIndexOfTakenOrNot));
                            _item.setRequestCode(_cursor.getInt(_cursorIndexOfRequestCode));
                            _item.setTimingList(_cursor.getLong(_cursorIndexOfTimingList));
                            _item.setEndDate(_cursor.getLong(_cursorIndexOfEndDate));
                            _item.setMedicationTakenTime(_cursor.getLong(_cursorIndexOfMedicationTakenTime));
                            _item.setWeekDayAlarm(_cursor.getInt(_cursorIndexOfWeekDayAlarm));
                            _item.setSnoozeStatus(_cursor.getInt(_cursorIndexOfSnoozeStatus));
                            _item.setMedicationKey(_cursor.getLong(_cursorIndexOfMedicationKey));
                            Medication _medication = _medicationMap.get(_cursor.getLong(_cursorIndexOfMedicineId));
                            _result.add(new TodaysMedicineMedicationPair(_item, _medication));
                        }
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                    } finally {
                        _cursor.close();
                        roomSQLiteQuery.release();
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.db.endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
                return _result;
            }
        }, cont);
    }

    /**
     * Inserts one TodaysMedicine and completes with the row id SQLite assigned or kept.
     */
    @Override
    public Object insert(TodaysMedicine object, Continuation<? super Long> cont) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Long>() {
            @Override
            public Long call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                }
                TodaysMedicineDaoImpl.this.db.beginTransaction();
                try {
                    // insertAndReturnId returns the new rowid. With an id of 0 this is the id
                    // SQLite picked, which callers need because the object passed in is not
                    // updated here.
                    long _result = TodaysMedicineDaoImpl.this.insertionAdapter.insertAndReturnId(object);
                    TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                    if (span != null) {
                        span.setStatus(SpanStatus.OK);
                    }
                    // Returned inside try so that endTransaction still commits. A failure such as
                    // an OR ABORT conflict instead propagates as an exception.
                    return Long.valueOf(_result);
                } finally {
                    TodaysMedicineDaoImpl.this.db.endTransaction();
                    if (span != null) {
                        span.finish();
                    }
                }
            }
        }, cont);
    }

    /**
     * Records taken status and time for every row with the given request code, in one transaction.
     */
    @Override
    public Object updateTakenStatus(int requestCode, int takenOrNot, long takenOrNotTime, Continuation<? super Unit> cont) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.TodaysMedicineDao");
                }
                SupportSQLiteStatement _stmt = TodaysMedicineDaoImpl.this.updateTakenStatement.acquire();
                // Placeholder order is taken flag, then time, then request code, matching the SET
                // list and then the WHERE clause.
                _stmt.bindLong(1, takenOrNot);
                _stmt.bindLong(2, takenOrNotTime);
                _stmt.bindLong(3, requestCode);
                Unit result = null;
                try {
                    TodaysMedicineDaoImpl.this.db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        TodaysMedicineDaoImpl.this.db.setTransactionSuccessful();
                        if (span != null) {
                            span.setStatus(SpanStatus.OK);
                        }
                        result = Unit.INSTANCE;
                    } finally {
                        TodaysMedicineDaoImpl.this.db.endTransaction();
                        if (span != null) {
                            span.finish();
                        }
                    }
                } finally {
                    TodaysMedicineDaoImpl.this.updateTakenStatement.release(_stmt);
                }
                return result;
            }
        }, cont);
    }
}
