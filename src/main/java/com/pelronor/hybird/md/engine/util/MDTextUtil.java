package com.pelronor.hybird.md.engine.util;

public class MDTextUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
