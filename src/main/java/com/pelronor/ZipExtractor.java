package com.pelronor;

import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDFileUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives: the app's widget (assets/widget.zip) and those pages ask for.
 */
public class ZipExtractor {

    /**
     * Unpacks assets/widget.zip into the release widget folder.
     */
    public static Boolean extract(Context context) {
        try {
            // An empty asset, or one that is not a zip, gives false because unzip finds no
            // entries.
            return unzip(context.getAssets().open("widget.zip"), MDFileUtil.getRealseWidgetPath(context));
        } catch (IOException e) {
            // A missing asset ends here as false and never as an exception.
            return false;
        }
    }

    /**
     * Unpacks the archive at zipPath into targetPath, or into its folder fileName when one is
     * given. Both paths may be page paths (fs://...).
     */
    public static Boolean extract(Context context, String zipPath, String targetPath, String fileName) {
        // Null or empty paths give false before any file is touched.
        if (MDTextUtil.isEmpty(zipPath) || MDTextUtil.isEmpty(targetPath)) {
            return false;
        }
        File target = new File(MDModlueUtil.getRealFilePath(targetPath, context));
        if (!MDTextUtil.isEmpty(fileName)) {
            target = new File(target, fileName);
        }
        try {
            return unzip(new FileInputStream(MDModlueUtil.getRealFilePath(zipPath, context)), target);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return false when the stream is not a zip archive or could not be written out
     */
    private static boolean unzip(InputStream archive, File target) {
        ZipInputStream zip = new ZipInputStream(archive);
        // This stays false when no entry is found, which is how input that is not a zip shows.
        boolean any = false;
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                any = true;
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives may omit directory entries, so parent folders are made before each
                // file.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    // Here -1 marks the end of the current entry, not of the archive.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    // The file is closed even when a write fails.
                    out.close();
                }
            }
            return any;
        } catch (IOException e) {
            // An error midway returns false but leaves the files already written.
            return false;
        } finally {
            try {
                // Closing the ZipInputStream also closes the stream it wraps.
                zip.close();
            } catch (IOException e) {
                // already read
            }
        }
    }
}
