package com.pelronor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

// SQLite 数据库操作，按路径缓存已打开的数据库连接
public class DatabaseHelper implements DatabaseOperator {
    public static final String TAG = "MDDBHelper";

    AtomicInteger opCount = new AtomicInteger(0);
    /**
     * 已打开的数据库，键为数据库完整路径的 hashCode
     */
    private Map<String, SQLiteDatabase> openDatabases = MDConstants.dbMap;
    /**
     * Set to the connection opened by the latest successful openDatabase call; the other
     * operations fetch their connection from the map instead.
     */
    private SQLiteDatabase database;

    /**
     * A single start time for the whole helper, written on begin and reset to zero on commit or
     * rollback, so overlapping transactions on two databases share it.
     */
    long transactionStartTime;

    /**
     * 打开数据库，已打开则直接返回 true
     *
     * @param context  上下文
     * @param argument JSON 参数，包含 name（数据库名称）与 path（数据库路径）
     * @return 是否打开成功
     */
    @Override
    public boolean openDatabase(Context context, String argument) throws JSONException {
        JSONObject calldata = new JSONObject(argument);
        // 数据库名称
        String name = calldata.optString("name");

        if (MDTextUtil.isEmpty(name)) {
            Logger.log("", 2, "数据库名称不能为空", 0);
            return false;
        }
        String dbPath = calldata.optString("path");

        // The directory that ensureDbFile creates if missing; it comes from the raw path argument,
        // not from the resolved file path.
        String dbDirectory = MDModlueUtil.getRealFilePath(dbPath, context);

        // 将传入的参数转换成具体的数据库路径
        String absoluteDbPath = resolveDbPath(name, calldata.optString("path"), context);

        // 判断此数据库是否已经打开过，如果打开过则不做任何操作直接返回true
        String cacheKey = hashKey(absoluteDbPath);
        // Checked before any copying, so reopening a registered database touches no files and
        // never replaces the cached connection.
        if (openDatabases.containsKey(cacheKey)) {
            return true;
        }

        File dbFile = null;
        String widgetPath = absoluteDbPath;
        // 路径以 wgt:// 开头时，从 assets 的 widget 目录拷贝到应用数据库目录后打开
        if (absoluteDbPath.startsWith("wgt://")) {
            widgetPath = absoluteDbPath.substring(6);
            absoluteDbPath = copyAssetDatabase(name, context, "widget/" + widgetPath);
        }
        dbFile = new File(absoluteDbPath);

        // 文件仍不存在且原始路径为 wgt:// 时，按原始路径再拷贝一次
        if (!dbFile.exists() && dbPath.startsWith("wgt://")) {
            widgetPath = dbPath.substring(6);
            absoluteDbPath = copyAssetDatabase(name, context, "widget/" + new File(widgetPath, name).getPath());
            dbFile = new File(absoluteDbPath);
        }

        if (!ensureDbFile(absoluteDbPath, dbDirectory)) {
            return false;
        }
        // openOrCreateDatabase creates the file when it is absent and throws SQLiteException when
        // it cannot open it. On success the connection is cached under the key computed before any
        // copying.
        database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        if (database != null) {
            openDatabases.put(cacheKey, database);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断文件夹是否存在,不存在就创建
     */
    public boolean ensureDbFile(String path, String address) {
        File file = new File(path);
        File destDir = new File(address);
        // The file is created only when the directory itself was missing; if the directory already
        // exists nothing is created here and the result is still true.
        if (!destDir.exists()) {
            destDir.mkdirs();
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 将 assets 中的数据库拷贝到应用内部的数据库目录，目标文件已存在时不拷贝
     *
     * @return 目标数据库文件路径
     */
    public String copyAssetDatabase(String databaseName, Context context, String assets_path) {
        // The target is the app's databases directory plus the given name, e.g.
        // /data/data/<package>/databases/a.db. Copying happens only when that directory or that
        // file is missing.
        String outFileName = "/data/data/" +
                context.getPackageName() +
                "/databases/" + databaseName;
        String databasesDirName = "/data/data/" +
                context.getPackageName() +
                "/databases/";
        File databasesDir = new File(databasesDirName);
        File outFile = new File(outFileName);
        // Both branches stream the asset in 1024-byte chunks. On IOException the partly written
        // file is deleted, yet the same target path is still returned at the end.
        if (!databasesDir.exists()) {
            try {
                databasesDir.mkdirs();
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(outFileName);
                InputStream is = context.getAssets().open(assets_path);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }

                is.close();
                fos.close();

                return outFileName;
            } catch (IOException e) {
                e.printStackTrace();
                outFile.delete();
            }
        } else {
            // An existing target file is left as is, so a changed asset is not copied over a
            // database already on disk.
            if (!outFile.exists()) {
                try {
                    outFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(outFileName);
                    InputStream is = context.getAssets().open(assets_path);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }

                    is.close();
                    fos.close();
                    return outFileName;
                } catch (IOException e) {
                    e.printStackTrace();
                    outFile.delete();
                }
            }
        }

        return outFileName;
    }

    /**
     * 用来将传入的参数转换成具体的数据库路径
     *
     * @param databaseName 数据库名称
     * @param path         数据库路径
     * @param context      上下文
     * @return 数据库完整路径
     */
    private String resolveDbPath(String databaseName, String path, Context context) {
        // Example: name a.db with an empty path gives the app SD-card path, a separator, then
        // a.db. With path dir it gives the real path of dir, a separator, then a.db.
        StringBuffer sb = new StringBuffer();
        // 数据库路径为空时使用应用 SD 卡目录
        if (TextUtils.isEmpty(path)) {
            sb.append(MDFileUtil.getAppSdcardPath());
            sb.append(File.separator);
            // 传入了路径时先转换为实际路径，传入路径不以分隔符结尾时补上分隔符
        } else {
            String dbPath = MDModlueUtil.getRealFilePath(path, context);
            if (!path.endsWith(File.separator)) {
                dbPath += File.separator;
            }
            sb.append(dbPath);
        }
        // 在路径后面拼接数据库名称
        sb.append(databaseName);
        return sb.toString();
    }

    private String hashKey(String path) {
        // Every operation must build the path through resolveDbPath with the same name and path
        // that openDatabase used, or this key will not match the cached one.
        return String.valueOf(path.hashCode());
    }

    /**
     * 关闭数据库
     *
     * @param dbName 数据库名称
     * @param dbPath 数据库路径
     */
    @Override
    public boolean closeDatabase(String dbName, String dbPath,Context context) {
        String key = hashKey(resolveDbPath(dbName, dbPath,context));
        // Closes the connection, then drops it from the shared map, so a later openDatabase with
        // the same name and path opens a fresh one.
        if (openDatabases.containsKey(key)) {
            openDatabases.get(key).close();
            openDatabases.remove(key);
            return true;
        }
        return false;
    }

    /**
     * 事务操作
     *
     * @param dbName  数据库名称
     * @param dbPath  数据库路径
     * @param command 命令：begin / commit / rollback
     */
    @Override
    public boolean transaction(String dbName, String dbPath, String command,Context context) {
        String key = hashKey(resolveDbPath(dbName, dbPath,context));
        if (openDatabases.containsKey(key)) {
            SQLiteDatabase database = openDatabases.get(key);
            // begin logs the operation before starting the transaction, and notes the start time
            // used by the duration log on commit or rollback.
            if ("begin".equals(command)) {
                OperationLog.getInstance().onTransactionBegin(dbName, dbPath);
                database.beginTransaction();
                transactionStartTime = System.currentTimeMillis();
                return true;
            }

            if ("commit".equals(command)) {
                OperationLog.getInstance().onTransactionEnd(dbName, dbPath, database);
                // setTransactionSuccessful must come before endTransaction; without it
                // endTransaction rolls back, which is what the rollback branch relies on.
                database.setTransactionSuccessful();
                database.endTransaction();
                MDModlueUtil.log("执行一次事务时长 --- " + (System.currentTimeMillis() - transactionStartTime));
                transactionStartTime = 0;
                return true;
            }

            if ("rollback".equals(command)) {
                OperationLog.getInstance().onTransactionEnd(dbName, dbPath, database);
                // Ending without marking success discards every change made since begin.
                database.endTransaction();
                MDModlueUtil.log("执行一次事务时长 --- " + (System.currentTimeMillis() - transactionStartTime));
                transactionStartTime = 0;
                return true;
            }
        }
        // An unopened database, or any command other than begin, commit or rollback, returns
        // false.
        return false;
    }

    /**
     * 执行SQL语句  update delete 等
     */
    @Override
    public boolean executeSql(String dbName, String dbPath, String argument,Context context) throws Exception {
        String key = hashKey(resolveDbPath(dbName, dbPath,context));
        if (openDatabases.containsKey(key)) {
            SQLiteDatabase database = openDatabases.get(key);
            // execSQL runs one statement that returns no rows; SQL errors reach the caller as
            // exceptions.
            database.execSQL(argument);
            return true;
        }
        return false;
    }

    @Override
    public List<Map<String, Object>> selectSql(String dbName, String dbPath, String argument,Context context) throws Exception {
        List<Map<String, Object>> result = new ArrayList<>();
        String key = hashKey(resolveDbPath(dbName, dbPath,context));
        if (openDatabases.containsKey(key)) {
            SQLiteDatabase database = openDatabases.get(key);
            Cursor cursor = database.rawQuery(argument, null);
            // Each row becomes one map keyed by column name, with integers stored as Long and
            // floats as Double.
            while (cursor.moveToNext()) {
                Map<String, Object> objectMap = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // 按列类型取值，NULL 与 BLOB 列跳过
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_STRING:
                            objectMap.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            objectMap.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            objectMap.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                    }
                }
                result.add(objectMap);
            }
            cursor.close();
        } else {
            // null means the database was not open, which the caller can tell apart from a query
            // with no rows (an empty list).
            return null;
        }

        return result;
    }

    /**
     * 将查询结果拼接为 JSON 数组字符串，数据库未打开时返回 null
     */
    public String selectJson(String dbName, String dbPath, String argument,Context context) throws Exception {
        StringBuilder sb = new StringBuilder();
        String key = hashKey(resolveDbPath(dbName, dbPath,context));
        if (openDatabases.containsKey(key)) {
            SQLiteDatabase database = openDatabases.get(key);
            Cursor cursor = database.rawQuery(argument, null);
            sb.append("[");
            // 首次不添加分割
            boolean isFirst = true;
            while (cursor.moveToNext()) {
                if (!isFirst) sb.append(",");
                sb.append("{");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // 按列类型拼接，NULL 与 BLOB 列跳过
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_STRING:
                            // Text is trimmed and its newlines removed. Backslashes are then
                            // doubled before quotes are escaped, so the quote escapes are not
                            // doubled again. For example, say "hi" becomes say \"hi\", and one
                            // backslash becomes two.
                            String text = cursor.getString(i) == null ? "" : cursor.getString(i).trim();
                            text = text.replace("\n", "").replace("\\", "\\\\").replace("\"", "\\\"");
                            sb.append("\"");
                            sb.append(cursor.getColumnName(i));
                            sb.append("\"");
                            sb.append(":");
                            sb.append("\"");
                            sb.append(text);
                            sb.append("\"");
                            // Each value adds a comma unless it is the last column, so a trailing
                            // NULL or BLOB column leaves a stray comma behind.
                            if (i != cursor.getColumnCount() - 1)
                                sb.append(",");
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            sb.append("\"");
                            sb.append(cursor.getColumnName(i));
                            sb.append("\"");
                            sb.append(":");
                            sb.append(cursor.getLong(i));
                            if (i != cursor.getColumnCount() - 1) {
                                sb.append(",");
                            }
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            sb.append("\"");
                            sb.append(cursor.getColumnName(i));
                            sb.append("\"");
                            sb.append(":");
                            sb.append(cursor.getDouble(i));
                            if (i != cursor.getColumnCount() - 1)
                                sb.append(",");
                            break;

                    }
                }
                // Removes that stray comma: for columns id INTEGER and note NULL the row reads
                // {"id":1, and becomes {"id":1}.
                if (sb.substring(sb.length() - 1).equals(","))
                    sb.deleteCharAt(sb.length() - 1);
                sb.append("}");
                // Every row after the first is preceded by a comma; a query with no rows yields
                // [].
                isFirst = false;
            }
            cursor.close();

            sb.append("]");
            return sb.toString();
        } else {
            return null;
        }
    }

}
