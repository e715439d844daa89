package com.pelronor;

import java.io.File;

public class FileHelper {

    /**
     * Deletes everything inside the folder (the folder stays).
     *
     * @return false when something could not be deleted
     */
    public static Boolean deleteFiles(String dirPath) {
        return deleteContent(new File(dirPath));
    }

    private static boolean deleteContent(File dir) {
        File[] files = dir.listFiles();
        boolean deleted = true;
        // listFiles gives null when dirPath is no readable folder; that counts as success.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children go first, because a folder deletes only once it is empty.
                    deleted &= deleteContent(file);
                }
                deleted &= file.delete();
            }
        }
        return deleted;
    }
}
