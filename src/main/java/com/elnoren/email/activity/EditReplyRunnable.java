/*
 * Marks the open mail as answered by setting ANSWERED on the server by message number. It then
 * updates the mail object and its database record, and sends an action_reply_refresh_list
 * broadcast carrying the messageNum.
 */
package com.elnoren.email.activity;

import android.content.Intent;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.utils.Log;

import javax.mail.Flags;

class EditReplyRunnable implements Runnable {
    final EditEmailActivity activity;

    EditReplyRunnable(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The server call runs first, so if it fails the local reply state stays unchanged and
            // no broadcast is sent.
            activity.mailOperator.setFlags(activity.folderName, activity.email.getMessageNum(), Flags.Flag.ANSWERED);
            activity.email.setReplysign(true);
            activity.emailDb.updateReplyStatus(activity.email, 1);
            Intent intent = new Intent("action_reply_refresh_list");
            intent.putExtra("messageNum", activity.email.getMessageNum());
            activity.sendBroadcast(intent);
        } catch (Exception exception) {
            Log.error("EditEmailActivity.class", ExceptionUtil.getStackTraceString(exception));
        }
    }
}
