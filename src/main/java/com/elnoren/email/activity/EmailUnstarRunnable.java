/*
 * Removes the star from the open mail, following the same steps as the star action. Memory,
 * database and handler (what 0) are updated first, and then the flag is cleared on the server by
 * message number or by UID. On failure the handler gets what 101 with a STAR FailedQueueInfo.
 */
package com.elnoren.email.activity;

import android.os.Message;
import android.text.TextUtils;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.Log;

class EmailUnstarRunnable implements Runnable {
    final EmailDetailActivity activity;

    EmailUnstarRunnable(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.email.setStar(false);
            activity.emailDb.setStarred(activity.email.getMailID(), 0);
            activity.handler.obtainMessage(0).sendToTarget();
            if (TextUtils.isEmpty(activity.msgUid)) {
                activity.mailOperator.unflag(activity.folderName, activity.email.getMessageNum());
            } else {
                activity.mailOperator.unflagByUid(activity.folderName, Long.parseLong(activity.msgUid));
            }
        } catch (Exception exception) {
            FailedQueueInfo info = EmailDetailActivity.buildFailedQueueInfo(activity, activity.email, FailedOptionType.STAR.getType());
            // Type 0 marks this STAR record as an unstar, as against 1 in EmailStarRunnable. No
            // folder is set on this record.
            info.setType(0);

            Message message = activity.handler.obtainMessage(101);
            message.obj = info;
            message.sendToTarget();
            Log.error("EmailDetailActivity", "取消标星失败== " + ExceptionUtil.getStackTraceString(exception));
        }
    }
}
