/*
 * Contract for the SQLite operations, each addressed by database name and path. Only openDatabase
 * takes a JSON argument, and the query returns rows as column-name maps.
 */
package com.pelronor;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 数据库操作接口：打开、关闭、事务、执行与查询
 */
public interface DatabaseOperator {
    boolean openDatabase(Context context, String data) throws JSONException;
    boolean closeDatabase(String dbName, String dbPath,Context context);
    boolean transaction(String dbName, String dbPath, String command,Context context);
    boolean executeSql(String dbName, String dbPath, String argument,Context context)throws Exception;
    List<Map<String, Object>> selectSql(String dbName, String dbPath, String argument,Context context)throws Exception ;
}
