/*
 * Holds the key of a preference a page asks to read.
 */
package com.pelronor.hybird.md.engine.entity;

public class GetPrefsReq {
    public String key;

    public String getKey() {
        return key;
    }
}
