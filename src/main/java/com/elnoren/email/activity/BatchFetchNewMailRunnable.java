package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.Log;

import java.util.List;

class BatchFetchNewMailRunnable implements Runnable {
    final BatchEditingEmailActivity activity;
    final long[] newSets;

    BatchFetchNewMailRunnable(BatchEditingEmailActivity batcheditingemailactivity, long[] al) {
        activity = batcheditingemailactivity;
        newSets = al;
    }

    @Override
    public void run() {
        try {
            // newSets is passed straight to fetchNewMail for the current folder. On failure only a
            // log entry is written and no message reaches mainHandler.
            List<MailParser> list = activity.mailOperator.fetchNewMail(activity.folderName, newSets);
            Message message1 = activity.mainHandler.obtainMessage(AppConfig.newMailFetched);
            message1.obj = list;
            message1.sendToTarget();
        } catch (Exception e) {
            Log.error("BatchEditingEmailActivity.class", (new StringBuilder()).append("getNewMailMsg err== ").append(ExceptionUtil.getStackTraceString(e)).toString());
        }
    }
}
