package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.Log;

import java.util.List;

class BatchFetchNewMailRunnable implements Runnable {
    final BatchEditingEmailActivity activity;
    final long[] uids;

    BatchFetchNewMailRunnable(BatchEditingEmailActivity activity, long[] uids) {
        this.activity = activity;
        this.uids = uids;
    }

    @Override
    public void run() {
        try {
            // uids is passed straight to fetchNewMail for the current folder. On failure only a
            // log entry is written and no message reaches mainHandler.
            List<MailParser> list = activity.mailOperator.fetchNewMail(activity.folderName, uids);
            Message message = activity.mainHandler.obtainMessage(AppConfig.newMailFetched);
            message.obj = list;
            message.sendToTarget();
        } catch (Exception e) {
            Log.error("BatchEditingEmailActivity.class", "getNewMailMsg err== " + ExceptionUtil.getStackTraceString(e));
        }
    }
}
