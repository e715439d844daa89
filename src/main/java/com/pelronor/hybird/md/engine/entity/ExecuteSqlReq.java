package com.pelronor.hybird.md.engine.entity;

/**
 * executeSql and selectSql: the database (name, path) and the statement.
 */
public class ExecuteSqlReq {
    public String name;
    public String path;
    /**
     * A single SQL string, run against the database given by name and path.
     */
    public String sql;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSql() {
        return sql;
    }
}
