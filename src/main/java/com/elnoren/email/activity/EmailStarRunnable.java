/*
 * Stars the open mail. The in-memory mail, the database and the handler (what 1) are updated
 * before FLAGGED is set on the server. On failure the handler gets what 100 with a STAR
 * FailedQueueInfo carrying the folder and type 1.
 */
package com.elnoren.email.activity;

import android.os.Message;
import android.text.TextUtils;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.Log;

import javax.mail.Flags;

class EmailStarRunnable implements Runnable {
    final EmailDetailActivity activity;

    EmailStarRunnable(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.email.setStar(true);
            activity.emailDb.setStarred(activity.email.getMailID(), 1);
            activity.handler.obtainMessage(1).sendToTarget();
            // The choice is based on the activity's msgUid, not on the mail's own UID field as in
            // the delete and read actions.
            if (TextUtils.isEmpty(activity.msgUid)) {
                activity.mailOperator.setFlags(activity.folderName, activity.email.getMessageNum(), Flags.Flag.FLAGGED);
            } else {
                activity.mailOperator.setFlags(activity.folderName, Long.parseLong(activity.msgUid), Flags.Flag.FLAGGED);
            }
        } catch (Exception exception) {
            FailedQueueInfo info = EmailDetailActivity.buildFailedQueueInfo(activity, activity.email, FailedOptionType.STAR.getType());
            info.setOptParam1(activity.folderName);
            info.setType(1);

            // The local star state set above is not reverted in this block.
            Message message = activity.handler.obtainMessage(100);
            message.obj = info;
            message.sendToTarget();
            Log.error("EmailDetailActivity", "标星失败== " + ExceptionUtil.getStackTraceString(exception));
        }
    }
}
