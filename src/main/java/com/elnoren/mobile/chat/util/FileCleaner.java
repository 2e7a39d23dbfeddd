/*
 * Deletes the file at each given path and ignores whether each delete succeeded; File.delete does
 * not remove folders that still hold files.
 */
package com.elnoren.mobile.chat.util;

import java.io.File;
import java.util.List;

public class FileCleaner {

    private FileCleaner() {
    }

    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
