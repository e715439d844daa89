package com.pelronor.hybird.md.engine.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson wrapper: page JSON to entities and back.
 */
public class MDGsonUtil {
    private static final MDGsonUtil instance = new MDGsonUtil();
    private final Gson gson = new Gson();

    public static MDGsonUtil getInstance() {
        return instance;
    }

    /**
     * Null for empty text.
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        // Malformed text throws Gson's JsonSyntaxException; only jsonToMap catches parse errors.
        return gson.fromJson(json, clazz);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The top-level members of a JSON object as strings: nested objects and arrays as their JSON
     * text, JSON null as null. Empty or non-object text gives an empty map.
     */
    public static HashMap<String, String> jsonToMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        if (MDTextUtil.isEmpty(json)) {
            return map;
        }
        JsonElement root;
        try {
            // Malformed JSON gives an empty map instead of throwing.
            root = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return map;
        }
        if (root.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                String text = null;
                if (value.isJsonPrimitive()) {
                    // Primitives lose their JSON form: the number 1 and the string "1" both become
                    // "1".
                    text = value.getAsString();
                } else if (!value.isJsonNull()) {
                    text = value.toString();
                }
                map.put(entry.getKey(), text);
            }
        }
        return map;
    }

    public static JsonObject mapToJson(Map<?, ?> map) {
        // Throws when the map doesn't serialize to an object; a null map, for one, gives JsonNull.
        return instance.gson.toJsonTree(map).getAsJsonObject();
    }
}
