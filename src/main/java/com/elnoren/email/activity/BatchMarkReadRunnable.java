/*
 * Marks the selected mails as read by setting SEEN on the server, and reports through
 * progressHandler with what set to batchRead. arg1 carries the outcome: 1 is sent before the
 * server call. On failure 0 is sent, together with a list of READ FailedQueueInfo records for
 * retry.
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

class BatchMarkReadRunnable implements Runnable {
    final BatchEditingEmailActivity activity;

    BatchMarkReadRunnable(BatchEditingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The arg1 1 message goes out before setFlags runs. So when setFlags throws, the
            // handler first sees arg1 1 and then arg1 0 with the list.
            Message message = activity.progressHandler.obtainMessage(AppConfig.batchRead);
            message.arg1 = 1;
            message.sendToTarget();
            activity.mailOperator.setFlags(activity.folderName, activity.getSelectedIds(), Flags.Flag.SEEN);
        } catch (Exception e) {
            Log.error("BatchEditingEmailActivity.class", "批量标记已读失败== " + ExceptionUtil.getStackTraceString(e));
            List list = new ArrayList();

            // On failure one READ entry is built for every selected mail. An empty selection
            // yields an empty list.
            List<Email> selected = activity.selectedEmails();
            if (!CollectionUtils.isEmpty(selected)) {
                for (int i = 0; i < selected.size(); i++) {
                    Email email = selected.get(i);
                    FailedQueueInfo info = activity.buildFailedInfo(email, FailedOptionType.READ.getType());
                    info.setOptParam1(activity.folderName);
                    info.setType(1);
                    info.setFailTime(System.currentTimeMillis());
                    list.add(info);
                }

            }

            Message message = activity.progressHandler.obtainMessage(AppConfig.batchRead);
            message.obj = list;
            // Only the arg1 0 message carries a list in obj; obj is left unset on the arg1 1
            // message.
            message.arg1 = 0;
            message.sendToTarget();
        }
    }
}
