package com.pelronor;

import java.io.File;

/**
 * Loader mode: whether the pages have been synced into the widget folder yet.
 */
public class HtmlSyncState {

    public static boolean isSynced() {
        // config.json alone decides; other files without it count as not synced.
        return new File(AppLoaderWidget.getPath(), "config.json").exists();
    }
}
