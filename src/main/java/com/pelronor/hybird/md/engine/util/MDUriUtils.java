/*
 * Resolves a Uri to a file path: file Uris give their path directly, and other Uris are resolved
 * by querying the content resolver for the DATA column.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MDUriUtils {

    /**
     * The file behind a picked file or media Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The query requests a single column, so index 0 below is DATA.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null. The finally block closes the cursor on every path,
            // including when getString throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
