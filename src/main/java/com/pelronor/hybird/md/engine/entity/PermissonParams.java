package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * BuildConfig PERMISS_CONTENT: the permission groups that were not selected when the app was
 * packaged, each with its Android permissions.
 */
public class PermissonParams {
    public List<permissonItem> unSelect;

    public static class permissonItem {
        /**
         * Full Android permission strings, as in Manifest.permission.
         */
        public List<String> permissions;
    }
}
