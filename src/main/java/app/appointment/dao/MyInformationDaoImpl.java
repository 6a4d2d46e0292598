/*
 * Persists and reads UserProfile rows in the myinformation table through Room. Writes go through
 * an insert adapter that replaces conflicting rows and an update adapter keyed by id, each run
 * inside an explicit transaction on Room's transaction executor. Reads take pooled queries, map
 * cursor columns to UserProfile by name, and return null, an empty list or 0 when the table is
 * empty. Nullable text fields are written as SQL NULL and read back as Java null, while date of
 * birth and weight unit are always bound as numbers. Each call opens a Sentry child span when a
 * span is active and finishes it in a finally block.
 */
package app.appointment.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

import app.medical.UserProfile;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * {@link MyInformationDao} 的实现，用于提供对表 `myinformation` 的访问。
 *
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyInformationDaoImpl implements MyInformationDao {
    // The database that every adapter and statement is bound to; it also provides the transactions
    // and cursors used below.
    private final RoomDatabase database;

    // Used by saveInformation; on a key conflict it replaces the existing row instead of failing.
    private final EntityInsertionAdapter<UserProfile> insertionAdapter;

    // Used by updateInformation; it locates the target row by the profile's id.
    private final EntityDeletionOrUpdateAdapter<UserProfile> updateAdapter;

    // Shared statement that deletes every profile row.
    private final SharedSQLiteStatement deleteAllStatement;

    // Its SQL writes the phone number only into the row whose id is 1, no matter what other rows
    // exist.
    private final SharedSQLiteStatement updatePhoneNumberStatement;

    public MyInformationDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UserProfile>(database) {
            @Override
            protected String createQuery() {
                // Twelve placeholders in column order. nullif(?, 0) stores an id of 0 as NULL, so
                // with an integer primary key SQLite picks the id; a non-zero id such as 1 is kept
                // and, through OR REPLACE, overwrites the existing row with id 1.
                return "INSERT OR REPLACE INTO `myinformation` (`id`,`username`,`userprofilephoto`,`user_phone_number`,`user_dob`,`gender`,`bloodgroup`,`user_weight`,`user_height`,`medical_insurance`,`medical_insurance_id`,`weight_unit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, UserProfile value) {
                statement.bindLong(1, (long) value.getId());
                // Each String field is tested for null and bound with bindNull when absent, so a
                // missing value is stored as SQL NULL; the same pattern repeats for every text
                // column.
                if (value.getUserName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserName());
                }
                if (value.getUserProfilePic() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUserProfilePic());
                }
                if (value.getUserPhoneNumber() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getUserPhoneNumber());
                }
                // Date of birth is a long and weight unit an int, so both are bound directly and
                // are never NULL when written through this adapter.
                statement.bindLong(5, value.getDateOfBirth());
                if (value.getGender() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getGender());
                }
                if (value.getBloodGroup() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getBloodGroup());
                }
                if (value.getWeight() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getWeight());
                }
                if (value.getHeight() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getHeight());
                }
                if (value.getMedicalInsurance() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getMedicalInsurance());
                }
                if (value.getMedicalInsuranceId() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getMedicalInsuranceId());
                }
                statement.bindLong(12, (long) value.getWeightUnitType());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserProfile>(database) {
            @Override
            protected String createQuery() {
                // The id appears twice: SET `id` = ? rewrites it and the final ? in WHERE selects
                // the row. OR ABORT makes a constraint violation abort the statement with an
                // exception.
                return "UPDATE OR ABORT `myinformation` SET `id` = ?,`username` = ?,`userprofilephoto` = ?,`user_phone_number` = ?,`user_dob` = ?,`gender` = ?,`bloodgroup` = ?,`user_weight` = ?,`user_height` = ?,`medical_insurance` = ?,`medical_insurance_id` = ?,`weight_unit` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, UserProfile value) {
                statement.bindLong(1, (long) value.getId());
                if (value.getUserName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserName());
                }
                if (value.getUserProfilePic() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUserProfilePic());
                }
                if (value.getUserPhoneNumber() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getUserPhoneNumber());
                }
                statement.bindLong(5, value.getDateOfBirth());
                if (value.getGender() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getGender());
                }
                if (value.getBloodGroup() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getBloodGroup());
                }
                if (value.getWeight() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getWeight());
                }
                if (value.getHeight() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getHeight());
                }
                if (value.getMedicalInsurance() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getMedicalInsurance());
                }
                if (value.getMedicalInsuranceId() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getMedicalInsuranceId());
                }
                statement.bindLong(12, (long) value.getWeightUnitType());
                // Parameter 13 feeds the WHERE clause with the same getId() as parameter 1, so an
                // update never moves a row to a new id. If no row has this id, nothing changes and
                // no error is raised.
                statement.bindLong(13, (long) value.getId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No condition, so every profile row is removed.
                return "DELETE FROM myinformation";
            }
        };
        this.updatePhoneNumberStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update myinformation set user_phone_number = ? where id = 1";
            }
        };
    }

    @Override
    public Object saveInformation(final UserProfile userProfile, Continuation<? super Unit> p1) {
        // true runs the Callable on Room's transaction executor; the explicit transaction below
        // does the commit or rollback.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // A child span is started only under an active span; ttlSpan stays null otherwise
                // and is checked before each use.
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MyInformationDao");
                }
                database.beginTransaction();
                try {
                    // Inserts or replaces the profile. If it throws, setTransactionSuccessful is
                    // skipped and endTransaction rolls the write back.
                    insertionAdapter.insert(userProfile);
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
        }, p1);
    }

    @Override
    public Object getInformation(Continuation<? super UserProfile> p1) {
        // Selects all rows with no ORDER BY or LIMIT and keeps only the first, so with several
        // rows SQL leaves open which profile comes back; for example, rows with ids 1 and 2 may
        // yield either.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT  * FROM myinformation", 0);
        // Lets Room cancel the running query if the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<UserProfile>() {
            @Override
            public UserProfile call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MyInformationDao");
                }
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are found by name, so the mapping does not depend on column order; a
                    // missing column makes getColumnIndexOrThrow throw.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
                    final int _cursorIndexOfUserProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "userprofilephoto");
                    final int _cursorIndexOfUserPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "user_phone_number");
                    final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "user_dob");
                    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
                    final int _cursorIndexOfBloodGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodgroup");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "user_weight");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "user_height");
                    final int _cursorIndexOfMedicalInsurance = CursorUtil.getColumnIndexOrThrow(_cursor, "medical_insurance");
                    final int _cursorIndexOfMedicalInsuranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "medical_insurance_id");
                    final int _cursorIndexOfWeightUnitType = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_unit");
                    final UserProfile _result;
                    // An empty table leaves moveToFirst false, and the method returns null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpUserName;
                        // isNull is checked before getString so that a NULL column becomes Java
                        // null; the same guard covers every nullable text column below.
                        if (_cursor.isNull(_cursorIndexOfUserName)) {
                            _tmpUserName = null;
                        } else {
                            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                        }
                        final String _tmpUserProfilePic;
                        if (_cursor.isNull(_cursorIndexOfUserProfilePic)) {
                            _tmpUserProfilePic = null;
                        } else {
                            _tmpUserProfilePic = _cursor.getString(_cursorIndexOfUserProfilePic);
                        }
                        final String _tmpUserPhoneNumber;
                        if (_cursor.isNull(_cursorIndexOfUserPhoneNumber)) {
                            _tmpUserPhoneNumber = null;
                        } else {
                            _tmpUserPhoneNumber = _cursor.getString(_cursorIndexOfUserPhoneNumber);
                        }
                        final long _tmpDateOfBirth;
                        // Read with getLong and no null check, matching the plain long that both
                        // adapters bind.
                        _tmpDateOfBirth = _cursor.getLong(_cursorIndexOfDateOfBirth);
                        final String _tmpGender;
                        if (_cursor.isNull(_cursorIndexOfGender)) {
                            _tmpGender = null;
                        } else {
                            _tmpGender = _cursor.getString(_cursorIndexOfGender);
                        }
                        final String _tmpBloodGroup;
                        if (_cursor.isNull(_cursorIndexOfBloodGroup)) {
                            _tmpBloodGroup = null;
                        } else {
                            _tmpBloodGroup = _cursor.getString(_cursorIndexOfBloodGroup);
                        }
                        final String _tmpWeight;
                        if (_cursor.isNull(_cursorIndexOfWeight)) {
                            _tmpWeight = null;
                        } else {
                            _tmpWeight = _cursor.getString(_cursorIndexOfWeight);
                        }
                        final String _tmpHeight;
                        if (_cursor.isNull(_cursorIndexOfHeight)) {
                            _tmpHeight = null;
                        } else {
                            _tmpHeight = _cursor.getString(_cursorIndexOfHeight);
                        }
                        final String _tmpMedicalInsurance;
                        if (_cursor.isNull(_cursorIndexOfMedicalInsurance)) {
                            _tmpMedicalInsurance = null;
                        } else {
                            _tmpMedicalInsurance = _cursor.getString(_cursorIndexOfMedicalInsurance);
                        }
                        final String _tmpMedicalInsuranceId;
                        if (_cursor.isNull(_cursorIndexOfMedicalInsuranceId)) {
                            _tmpMedicalInsuranceId = null;
                        } else {
                            _tmpMedicalInsuranceId = _cursor.getString(_cursorIndexOfMedicalInsuranceId);
                        }
                        final int _tmpWeightUnitType;
                        // Read as a plain int, like the value bound at parameter 12 by the
                        // adapters.
                        _tmpWeightUnitType = _cursor.getInt(_cursorIndexOfWeightUnitType);
                        // Constructor arguments follow the same field order the adapters bind,
                        // from id through weight unit.
                        _result = new UserProfile(_tmpId,_tmpUserName,_tmpUserProfilePic,_tmpUserPhoneNumber,_tmpDateOfBirth,_tmpGender,_tmpBloodGroup,_tmpWeight,_tmpHeight,_tmpMedicalInsurance,_tmpMedicalInsuranceId,_tmpWeightUnitType);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor closes, the span finishes and the pooled query is released on
                    // every exit, including when mapping throws.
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
    public Object getAllInformation(Continuation<? super List<UserProfile>> p1) {
        // Same query as getInformation, but every row is mapped; an empty table gives an empty
        // list rather than null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT  * FROM myinformation", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<UserProfile>>() {
            @Override
            public List<UserProfile> call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MyInformationDao");
                }
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
                    final int _cursorIndexOfUserProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "userprofilephoto");
                    final int _cursorIndexOfUserPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "user_phone_number");
                    final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "user_dob");
                    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
                    final int _cursorIndexOfBloodGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodgroup");
                    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "user_weight");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "user_height");
                    final int _cursorIndexOfMedicalInsurance = CursorUtil.getColumnIndexOrThrow(_cursor, "medical_insurance");
                    final int _cursorIndexOfMedicalInsuranceId = CursorUtil.getColumnIndexOrThrow(_cursor, "medical_insurance_id");
                    final int _cursorIndexOfWeightUnitType = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_unit");
                    // Presized to the cursor's row count, so adding one profile per row never
                    // grows the list.
                    final List<UserProfile> _result = new ArrayList<UserProfile>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UserProfile _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpUserName;
                        if (_cursor.isNull(_cursorIndexOfUserName)) {
                            _tmpUserName = null;
                        } else {
                            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                        }
                        final String _tmpUserProfilePic;
                        if (_cursor.isNull(_cursorIndexOfUserProfilePic)) {
                            _tmpUserProfilePic = null;
                        } else {
                            _tmpUserProfilePic = _cursor.getString(_cursorIndexOfUserProfilePic);
                        }
                        final String _tmpUserPhoneNumber;
                        if (_cursor.isNull(_cursorIndexOfUserPhoneNumber)) {
                            _tmpUserPhoneNumber = null;
                        } else {
                            _tmpUserPhoneNumber = _cursor.getString(_cursorIndexOfUserPhoneNumber);
                        }
                        final long _tmpDateOfBirth;
                        _tmpDateOfBirth = _cursor.getLong(_cursorIndexOfDateOfBirth);
                        final String _tmpGender;
                        if (_cursor.isNull(_cursorIndexOfGender)) {
                            _tmpGender = null;
                        } else {
                            _tmpGender = _cursor.getString(_cursorIndexOfGender);
                        }
                        final String _tmpBloodGroup;
                        if (_cursor.isNull(_cursorIndexOfBloodGroup)) {
                            _tmpBloodGroup = null;
                        } else {
                            _tmpBloodGroup = _cursor.getString(_cursorIndexOfBloodGroup);
                        }
                        final String _tmpWeight;
                        if (_cursor.isNull(_cursorIndexOfWeight)) {
                            _tmpWeight = null;
                        } else {
                            _tmpWeight = _cursor.getString(_cursorIndexOfWeight);
                        }
                        final String _tmpHeight;
                        if (_cursor.isNull(_cursorIndexOfHeight)) {
                            _tmpHeight = null;
                        } else {
                            _tmpHeight = _cursor.getString(_cursorIndexOfHeight);
                        }
                        final String _tmpMedicalInsurance;
                        if (_cursor.isNull(_cursorIndexOfMedicalInsurance)) {
                            _tmpMedicalInsurance = null;
                        } else {
                            _tmpMedicalInsurance = _cursor.getString(_cursorIndexOfMedicalInsurance);
                        }
                        final String _tmpMedicalInsuranceId;
                        if (_cursor.isNull(_cursorIndexOfMedicalInsuranceId)) {
                            _tmpMedicalInsuranceId = null;
                        } else {
                            _tmpMedicalInsuranceId = _cursor.getString(_cursorIndexOfMedicalInsuranceId);
                        }
                        final int _tmpWeightUnitType;
                        _tmpWeightUnitType = _cursor.getInt(_cursorIndexOfWeightUnitType);
                        // Built with the same argument order as in getInformation, so both reads
                        // yield identical objects for the same row.
                        _item = new UserProfile(_tmpId,_tmpUserName,_tmpUserProfilePic,_tmpUserPhoneNumber,_tmpDateOfBirth,_tmpGender,_tmpBloodGroup,_tmpWeight,_tmpHeight,_tmpMedicalInsurance,_tmpMedicalInsuranceId,_tmpWeightUnitType);
                        _result.add(_item);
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
    public Object updateInformation(final UserProfile userProfile, Continuation<? super Unit> p1) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MyInformationDao");
                }
                database.beginTransaction();
                try {
                    // handle binds the profile into the UPDATE and runs it. The changed-row count
                    // is discarded, so updating a missing id returns normally.
                    updateAdapter.handle(userProfile);
                    // Commits only when handle returned; an OR ABORT failure throws before this
                    // line, and endTransaction rolls back.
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
        }, p1);
    }

    @Override
    public Object getInformationCount(Continuation<? super Integer> p1) {
        // COUNT(*) always yields one row, so the else branch below runs only if the cursor has
        // none.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM myinformation", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() {
                ISpan span = Sentry.getSpan();
                ISpan ttlSpan = null;
                if (span != null) {
                    ttlSpan = span.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.MyInformationDao");
                }
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        // The count is the cursor's only column, read at index 0; for example, a
                        // table holding one profile yields 1.
                        _tmp = _cursor.getInt(0);
                        _result = _tmp;
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    // The same cleanup order as the other reads: close the cursor, finish the
                    // span, then release the query.
                    _cursor.close();
                    if (ttlSpan != null) {
                        ttlSpan.finish();
                    }
                    _statement.release();
                }
            }
        }, p1);
    }

    // No converter classes are declared, since every column maps directly to an int, a long or a
    // String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
