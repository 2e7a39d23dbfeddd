/*
 * Static file helpers: a delete that retries with short waits, reading and writing a UTF-8 text
 * file in the app's private storage, and formatting byte counts in megabytes or gigabytes. The
 * private constructor prevents instantiation.
 */
package com.elnoren.mobile.downloadcenter.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;

public class FileUtil {

    private FileUtil() {
    }

    private static final String TAG = "FileUtil";

    /* 尝试删除文件(或文件夹)的次数 */
    private static final int MAX_TIMES = 10;

    /**
     * 强行删除文件(或文件夹). 删除不成功, wait, 然后再试, 反复 10 次.
     **/
    public static boolean forceDelete(File file) {
        // Makes up to 10 attempts and waits 200 ms after each failure, so a total failure takes
        // about 2 s. Because of the post-increment, the logged count is 1 after a first-try
        // success and 11 after 10 failures.
        boolean result = false;
        int tryCount = 0;
        while (!result && tryCount++ < MAX_TIMES) {
            result = file.delete(); // 尝试删除

            if (!result) { // 删除不成功，等一会再试
                try {
                    // Object.wait requires holding the object's monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized (file) {
                        file.wait(200);
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait is only logged, and the loop goes on to the next
                    // attempt.
                    Logger.e("FileUtil.forceDeleteFile", "", e);
                }
            }
        }
        Logger.d("FileUtil.forceDeleteFile", "tryCount = " + tryCount);
        return result;
    }

    public static String readFile(Context context, String dataFileName) {

        try {

            // Opens the named file in the app's private files directory and appends it one decoded
            // character at a time.
            FileInputStream fIn = context.openFileInput(dataFileName);
            StringBuffer text = new StringBuffer();
            int ch;
            // The text is read as UTF-8, as writeFile stores it. Any error returns "".
            InputStreamReader in = new InputStreamReader(fIn, "UTF-8");
            while ((ch = in.read()) != -1)
                text.append((char) ch);
            in.close();

            return text.toString();

        } catch (FileNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        }

        return "";
    }

    public static void writeFile(Context context, String dataFileName, String data) {

        try {

            // MODE_PRIVATE replaces any existing content. The finally closes the stream even if
            // the write fails. Errors are only logged, so the caller cannot tell that a write
            // failed.
            FileOutputStream fOut = context.openFileOutput(dataFileName, Context.MODE_PRIVATE);
            try {
                fOut.write(data.getBytes("UTF-8"));
                fOut.flush();
            } finally {
                fOut.close();
            }

        } catch (FileNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        }

    }

    public static String formatSize(long size) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(1);
        // Below 1024 MB the size is shown in megabytes, otherwise in gigabytes, with at most one
        // fraction digit and a trailing space. For example, 1572864 bytes gives "1.5M " and
        // 2147483648 gives "2G ". Separators follow the default locale.
        if((double) size / 1024 / 1024 < 1024)
            return format.format((double) size / 1024 / 1024) + "M ";
        else
            return format.format((double) size / 1024 / 1024 / 1024) + "G ";

    }
}
