/*
 * Loads the next page of mails for the current folder, replaces the shown list with it and posts
 * reloaded to mainHandler. Errors are logged and shown through showErrorMessage.
 */
package com.elnoren.email.activity;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.Log;

class BatchReloadRunnable implements Runnable {
    final BatchEditingEmailActivity activity;

    BatchReloadRunnable(BatchEditingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.pageEmails.clear();
            // The index advances before the load, so a pageIndex of 2 requests page 3. If
            // loadEmails throws, the index stays advanced and no reloaded message is sent.
            activity.pageIndex = activity.pageIndex + 1;
            activity.pageEmails = activity.mailLoader.loadEmails(activity.folderName, activity.pageIndex, true);
            activity.emailList.clear();
            if (!CollectionUtils.isEmpty(activity.pageEmails)) {
                activity.emailList.addAll(activity.pageEmails);
            }
            activity.mainHandler.obtainMessage(AppConfig.reloaded).sendToTarget();
        } catch (Exception e) {
            Log.error("BatchEditingEmailActivity.class", ExceptionUtil.getStackTraceString(e));
            BatchEditingEmailActivity.showErrorMessage(activity, e.getLocalizedMessage());
        }
    }
}
