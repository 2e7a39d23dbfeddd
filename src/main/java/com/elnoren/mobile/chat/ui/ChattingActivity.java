/*
 * An activity class carrying one static flag that is shared process-wide through the class, not
 * through any instance.
 */
package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.app.BaseActivity;

public class ChattingActivity extends BaseActivity {
    public static boolean isConnectionConflict;
}
