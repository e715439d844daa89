/*
 * Collects a request's parts in insertion-ordered maps; the getters return those same maps, so
 * changes made through a getter change the request itself.
 */
package com.pelronor.hybird.md.engine.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a request sends besides its url: form values, headers, files (by field name) and a raw
 * body.
 */
public class RequestParam {
    private final Map<String, String> valueParams = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, List<String>> fileParams = new LinkedHashMap<>();
    /**
     * Null until setBodyStr is called.
     */
    private String bodyStr;

    /**
     * A repeated key replaces the earlier value but keeps its first position.
     */
    public void addValueParam(String key, String value) {
        valueParams.put(key, value);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Unlike values, a repeated field name adds another path, so one field can carry several files
     * in the order they were added.
     */
    public void addFileParam(String name, String path) {
        if (!fileParams.containsKey(name)) {
            fileParams.put(name, new ArrayList<String>());
        }
        fileParams.get(name).add(path);
    }

    public void setBodyStr(String bodyStr) {
        this.bodyStr = bodyStr;
    }

    public Map<String, String> getReqValueParams() {
        return valueParams;
    }

    public Map<String, String> getReqHeaders() {
        return headers;
    }

    public Map<String, List<String>> getReqFileParams() {
        return fileParams;
    }

    public String getBodyStr() {
        return bodyStr;
    }
}
