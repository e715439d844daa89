package com.pelronor;

import java.util.HashMap;
import java.util.Map;

/**
 * What a background task is asked to do: its kind and its values by name.
 */
public class TaskParams {
    public int taskType;
    public Map<String, Object> params = new HashMap<>();

    /**
     * A later put with the same key replaces the earlier value.
     */
    public void put(String key, Object value) {
        params.put(key, value);
    }
}
