/*
 * Runs on a worker thread and starts the fetch on yet another thread, but only when at least one
 * new UID came back.
 */
package com.elnoren.email.activity;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.utils.Log;

/**
 * Asks the server for the folder's mails above the newest stored one and fetches them.
 */
class BatchRefreshRunnable implements Runnable {
    final BatchEditingEmailActivity activity;

    BatchRefreshRunnable(BatchEditingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            long[] uids = activity.mailOperator.getNewUids(activity.folderName, activity.mailLoader.getNewestUid(activity.folderName));
            if (uids.length > 0) {
                new Thread(new BatchFetchNewMailRunnable(activity, uids)).start();
            }
        } catch (Exception e) {
            // Any exception, from the database or the server, is logged and quietly ends the
            // refresh.
            Log.error("BatchEditingEmailActivity.class", ExceptionUtil.getStackTraceString(e));
        }
    }
}
