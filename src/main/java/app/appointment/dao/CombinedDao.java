package app.appointment.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;

import kotlin.coroutines.Continuation;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import io.sentry.ISpan;
import io.sentry.Sentry;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CombinedDao implements CombinedDataSource {
    private final RoomDatabase database;

    public CombinedDao(RoomDatabase __db) {
        this.database = __db;
    }

    static RoomDatabase getDatabase(CombinedDao dao) {
        return dao.database;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object hasAnyData(Continuation continuation) {
        // Each EXISTS stops at its first row, and CASE stops at the first table that has one, so
        // the cost does not grow with row counts. A new table needs its own WHEN line.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT CASE \n         WHEN EXISTS(SELECT 1 FROM mymedication) THEN 1\n         WHEN EXISTS(SELECT 1 FROM myappointment) THEN 1\n         WHEN EXISTS(SELECT 1 FROM myinformation) THEN 1\n         WHEN EXISTS(SELECT 1 FROM myhistory) THEN 1\n         WHEN EXISTS(SELECT 1 FROM doctorList) THEN 1\n         ELSE 0\n       END\n    ", 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "selnerex.com.selnerex.roomdb.dao.CombinedDao");
                }
                Cursor _cursor = DBUtil.query(CombinedDao.getDatabase(CombinedDao.this), _statement, false, null);
                try {
                    // Defaults to false if the query returns no row.
                    Boolean bool = Boolean.FALSE;
                    if (_cursor.moveToFirst()) {
                        int _tmp = _cursor.getInt(0);
                        // Any nonzero value counts as data present.
                        bool = Boolean.valueOf(_tmp != 0);
                    }
                    return bool;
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
