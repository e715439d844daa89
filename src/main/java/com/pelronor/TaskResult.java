package com.pelronor;

import java.util.HashMap;
import java.util.Map;

/**
 * What a background task came to: its kind (code), whether it worked and its values by name.
 */
public class TaskResult {
    public int code;
    public boolean success;
    public Map<String, Object> values = new HashMap<>();

    /**
     * A later put with the same key replaces the earlier value.
     */
    public void put(String key, Object value) {
        values.put(key, value);
    }
}
