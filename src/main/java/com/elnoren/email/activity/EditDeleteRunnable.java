/*
 * Flags the open mail as DELETED on the server, addressed by its UID.
 */
package com.elnoren.email.activity;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.utils.Log;

import javax.mail.Flags;
import javax.mail.MessagingException;

class EditDeleteRunnable implements Runnable {
    final EditEmailActivity activity;

    EditDeleteRunnable(EditEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // msgUid must hold a decimal number. Otherwise Long.parseLong throws
            // NumberFormatException, which the MessagingException catch does not cover.
            activity.mailOperator.setFlags(activity.folderName, Long.parseLong(activity.msgUid), Flags.Flag.DELETED);
        } catch (MessagingException messagingexception) {
            Log.error("EditEmailActivity.class", ExceptionUtil.getStackTraceString(messagingexception));
        }
    }
}
