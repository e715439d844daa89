/*
 * Times each database transaction from begin to end, keyed by path plus name, and logs both ends
 * through Logger. Both methods are synchronized on the single instance, so the shared map is only
 * changed by one thread at a time.
 */
package com.pelronor;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs each database transaction: which database, and how long it stayed open.
 */
public class OperationLog {
    private static final OperationLog instance = new OperationLog();
    private final Map<String, Long> beginTimes = new HashMap<>();

    public static OperationLog getInstance() {
        return instance;
    }

    public synchronized void onTransactionBegin(String dbName, String dbPath) {
        beginTimes.put(dbPath + "/" + dbName, System.currentTimeMillis());
        Logger.log("", 0, "transaction begin: " + dbPath + "/" + dbName, 0);
    }

    public synchronized void onTransactionEnd(String dbName, String dbPath, SQLiteDatabase db) {
        Long begin = beginTimes.remove(dbPath + "/" + dbName);
        // An end with no matching begin logs 0 ms. Because remove drops the key, a second end for
        // the same transaction also logs 0. For example, a begin at 1000 and an end at 1250 give
        // 250 ms.
        long time = begin == null ? 0 : System.currentTimeMillis() - begin;
        Logger.log("", 1, "transaction end: " + db.getPath() + ", " + time + " ms", 0);
    }
}
