/*
 * Shows a text as a short-duration Android toast through one static helper, with no instances
 * allowed.
 */
package com.fanzhou.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
