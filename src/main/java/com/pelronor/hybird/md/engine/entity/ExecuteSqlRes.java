/*
 * Collects a SQL call's outcome through setters and turns it into JSON only when toString is
 * called.
 */
package com.pelronor.hybird.md.engine.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The answer to executeSql and selectSql; toString() is the JSON the page gets:
 * {"status":..,"msg":..,"data":[rows]}.
 */
public class ExecuteSqlRes {
    private boolean status;
    private String msg;
    private String data;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The true flag keeps insertion order, so the keys come out as status, msg, data.
        JSONObject object = new JSONObject(true);
        object.put("status", status);
        object.put("msg", msg);
        // data holds JSON text and is parsed back, so rows nest as real JSON; for example
        // "[{\"id\":1}]" becomes an array, not a quoted string.
        object.put("data", data == null ? null : JSON.parse(data));
        return object.toJSONString();
    }
}
