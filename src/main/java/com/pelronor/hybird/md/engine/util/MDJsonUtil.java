package com.pelronor.hybird.md.engine.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * fastjson wrapper, for the requests that carry free-form JSON objects (MDRequest).
 */
public class MDJsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static JSONObject parseStrToJSONObj(String json) {
        return JSON.parseObject(json);
    }

    /**
     * The top-level members of a JSON object as strings (nested values as JSON text); empty text
     * gives an empty map.
     */
    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        // Unlike MDGsonUtil.jsonToMap, malformed text throws here.
        JSONObject object = MDTextUtil.isEmpty(json) ? null : JSON.parseObject(json);
        if (object != null) {
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                Object value = entry.getValue();
                // Strings are kept without quotes, other values become JSON text (the number 1
                // becomes "1"), and JSON null stays null.
                map.put(entry.getKey(), value == null ? null
                        : value instanceof String ? (String) value : JSON.toJSONString(value));
            }
        }
        return map;
    }
}
