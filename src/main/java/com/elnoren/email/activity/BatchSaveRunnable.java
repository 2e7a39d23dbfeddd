/*
 * Saves a given list of mails under the current folder through mailLoader, then posts batchSaved
 * to mainHandler.
 */
package com.elnoren.email.activity;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.Log;

import java.util.List;

class BatchSaveRunnable implements Runnable {
    final BatchEditingEmailActivity activity;
    final List emails;

    BatchSaveRunnable(BatchEditingEmailActivity activity, List emails) {
        this.activity = activity;
        this.emails = emails;
    }

    @Override
    public void run() {
        try {
            activity.mailLoader.saveEmails(emails, activity.folderName);
        } catch (Exception e) {
            Log.error("BatchEditingEmailActivity.class", ExceptionUtil.getStackTraceString(e));
        }
        // This line sits outside the try, so batchSaved is posted whether or not saveEmails threw.
        activity.mainHandler.obtainMessage(AppConfig.batchSaved).sendToTarget();
    }
}
