/*
 * Stars the selected mails by setting FLAGGED on the server, and reports through progressHandler
 * with what set to batchStarred. It follows the same sequence as the batch read action: an arg1 1
 * message goes out before the server call. On failure an arg1 0 message follows, whose obj is a
 * list of STAR FailedQueueInfo records, one per selected mail.
 */
package com.elnoren.email.activity;

import android.os.Message;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.Log;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;

class BatchMarkStarRunnable implements Runnable {
    final BatchEditingEmailActivity activity;

    BatchMarkStarRunnable(BatchEditingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Posted before setFlags, so a failed flag call leaves the handler with two
            // batchStarred messages: first arg1 1, then arg1 0.
            Message message = activity.progressHandler.obtainMessage(AppConfig.batchStarred);
            message.arg1 = 1;
            message.sendToTarget();
            activity.mailOperator.setFlags(activity.folderName, activity.getSelectedIds(), Flags.Flag.FLAGGED);
        } catch (Exception e) {
            Log.error("BatchEditingEmailActivity.class", "批量标星失败== " + ExceptionUtil.getStackTraceString(e));
            List list = new ArrayList();

            // On failure every selected mail gets a STAR entry with type 1, the folder and the fail
            // time. An empty selection yields an empty list.
            List<Email> selected = activity.selectedEmails();
            if (!CollectionUtils.isEmpty(selected)) {
                for (int i = 0; i < selected.size(); i++) {
                    Email email = selected.get(i);
                    FailedQueueInfo info = activity.buildFailedInfo(email, FailedOptionType.STAR.getType());
                    info.setOptParam1(activity.folderName);
                    // Type 1 matches the value EmailStarRunnable uses when setting a star, while
                    // EmailUnstarRunnable uses 0 when removing one.
                    info.setType(1);
                    info.setFailTime(System.currentTimeMillis());
                    list.add(info);
                }

            }

            Message message = activity.progressHandler.obtainMessage(AppConfig.batchStarred);
            message.obj = list;
            message.arg1 = 0;
            message.sendToTarget();
        }
    }
}
