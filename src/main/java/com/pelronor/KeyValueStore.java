/*
 * Declares a string-to-string store with single-key and bulk reads and removals.
 */
package com.pelronor;

import java.util.Map;

public interface KeyValueStore {

    boolean put(String key, String val);

    String get(String key);

    boolean remove(String key);

    Map<String, String> getAll();

    boolean removeAll();

}
