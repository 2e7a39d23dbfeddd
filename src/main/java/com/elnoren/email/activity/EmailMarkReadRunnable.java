/*
 * Marks one mail as read: the database and the handler are updated first, and then SEEN is set on
 * the server. On failure the handler gets a second readStatusChanged message, with arg1 0 and a
 * READ FailedQueueInfo for retry. The database keeps the read state.
 */
package com.elnoren.email.activity;

import android.os.Message;
import android.text.TextUtils;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.Log;

import javax.mail.Flags;

class EmailMarkReadRunnable implements Runnable {
    final EmailDetailActivity activity;
    final Email email;

    EmailMarkReadRunnable(EmailDetailActivity activity, Email email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void run() {
        try {
            activity.emailDb.setRead(email, 1);

            Message message = activity.handler.obtainMessage(AppConfig.readStatusChanged);
            message.arg1 = 1;
            message.sendToTarget();
            // The mail is addressed by message number when its UID string is empty, otherwise by
            // the UID parsed as a long.
            if (TextUtils.isEmpty(email.getMsgUID())) {
                activity.mailOperator.setFlags(activity.folderName, email.getMessageNum(), Flags.Flag.SEEN);
            } else {
                activity.mailOperator.setFlags(activity.folderName, Long.parseLong(email.getMsgUID()), Flags.Flag.SEEN);
            }
        } catch (Exception exception) {
            Log.error("EmailDetailActivity", ExceptionUtil.getStackTraceString(exception));
            FailedQueueInfo info = EmailDetailActivity.buildFailedQueueInfo(activity, email, FailedOptionType.READ.getType());
            info.setOptParam1(activity.folderName);
            info.setType(1);
            info.setFailTime(System.currentTimeMillis());
            Message message = activity.handler.obtainMessage(AppConfig.readStatusChanged);
            message.arg1 = 0;
            // A single record goes in obj here, not a list as in the batch read action.
            message.obj = info;
            message.sendToTarget();
        }
    }
}
