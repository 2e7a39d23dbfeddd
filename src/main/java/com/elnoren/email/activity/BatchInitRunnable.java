/*
 * Loads the batch screen by reading the stored selection into activity.selection, then setting up
 * and refreshing the list in that order. Any exception stops the sequence, is logged and is shown
 * through showErrorMessage with its localized message.
 */
package com.elnoren.email.activity;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.utils.Log;

class BatchInitRunnable implements Runnable {
    final BatchEditingEmailActivity activity;

    BatchInitRunnable(BatchEditingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.selection = activity.loadSelection();
            activity.setupList();
            activity.refreshList();
        } catch (Exception e) {
            Log.error("BatchEditingEmailActivity.class", ExceptionUtil.getStackTraceString(e));
            BatchEditingEmailActivity.showErrorMessage(activity, e.getLocalizedMessage());
        }
    }
}
