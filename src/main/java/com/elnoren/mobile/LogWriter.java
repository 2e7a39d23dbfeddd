/*
 * Singleton that appends each text plus a newline in UTF-8 to app.log, opening and closing the
 * file on every call. write is synchronized so lines from several threads do not interleave. An IO
 * failure is reported through ExceptionUtil and is not thrown.
 */
package com.elnoren.mobile;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.util.AppCredentials;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends lines to the app's log file, log/app.log under the app's root folder.
 */
public class LogWriter {
    private static final LogWriter instance = new LogWriter();

    public static LogWriter getInstance() {
        return instance;
    }

    public synchronized void write(String text) {
        File file = new File(AppCredentials.ROOT_PATH + File.separator + "log", "app.log");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write((text + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            ExceptionUtil.error("LogWriter", "write failed", e);
        }
    }
}
