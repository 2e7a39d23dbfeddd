package com.elnoren.email.activity;

import android.app.Activity;
import android.view.View;

import com.fanzhou.util.ToastUtil;

/**
 * Shows a screen's result on the UI thread: hides its progress view when given one, shows the text
 * and closes the screen when asked.
 */
class ToastRunnable implements Runnable {
    final Activity activity;
    final String text;
    final boolean finish;
    final View progress;

    ToastRunnable(Activity activity, String text, boolean finish, View progress) {
        this.activity = activity;
        this.text = text;
        this.finish = finish;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        ToastUtil.show(activity, text);
        if (finish) {
            activity.finish();
        }
    }
}
