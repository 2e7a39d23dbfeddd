/*
 * Extracts a zip archive with zip4j on a new background thread and reports the outcome to the
 * callback on the main thread. onStart runs on the caller's thread before the worker starts.
 * Success or failure is posted through a main-looper handler once extraction ends. The callback is
 * read when each report runs, so a callback set or cleared meanwhile receives the later reports.
 */
package com.elnoren.mobile.util;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.util.ExceptionUtil;

import net.lingala.zip4j.ZipFile;

import java.io.File;

/**
 * Unzips a (password) zip on a thread of its own and tells its callback on the main thread.
 */
public class ZipExtractor {

    public interface Callback {
        void onStart();

        void onSuccess();

        void onFailure(Exception e);
    }

    private Callback callback;
    /**
     * Bound to the main looper, so results reach the callback on the UI thread whichever thread
     * calls unzip.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Extracts zip into dir; with deleteZip the zip is deleted once it is extracted.
     */
    public void unzip(final File zip, final String dir, final String password, final boolean deleteZip) {
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    ZipFile zipFile = new ZipFile(zip);
                    // The password is applied only to encrypted archives, so a plain zip works
                    // with a null password; an encrypted one with a null password fails through
                    // the catch below.
                    if (zipFile.isEncrypted()) {
                        zipFile.setPassword(password.toCharArray());
                    }
                    zipFile.extractAll(dir);
                    if (deleteZip) {
                        // Runs only after extractAll returns, so a failed extraction keeps the
                        // zip.
                        FileHelper.deleteFile(zip);
                    }
                } catch (Exception e) {
                    // Any exception, such as a wrong password or a missing file, is logged and
                    // passed on as the failure.
                    ExceptionUtil.error("ZipExtractor", "unzip " + zip, e);
                    failure = e;
                }
                // Copied into a final local so that the posted runnable can capture it.
                final Exception result = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the callback was cleared during extraction, the result is dropped.
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }).start();
    }
}
