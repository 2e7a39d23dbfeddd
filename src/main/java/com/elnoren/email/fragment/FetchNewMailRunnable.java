/*
 * The fetch runs off the UI thread. The parsed list travels in msg.obj of a GET_NEW_MAIL_LIST
 * message. On any exception the error goes to owner.logError and no message is sent, so the
 * handler hears nothing about the failure.
 */
package com.elnoren.email.fragment;

import android.os.Message;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailParser;

import java.util.List;

/**
 * Downloads the given UIDs from the list's folder and passes the parsed mails to mailHandler.
 */
class FetchNewMailRunnable implements Runnable {
    final EmailPullFragment owner;
    final long[] uids;

    FetchNewMailRunnable(final EmailPullFragment owner, final long[] uids) {
        this.owner = owner;
        this.uids = uids;
    }

    @Override
    public void run() {

        try {
            // listFolder() is evaluated at run time, so the folder used is the owner's folder when
            // the task starts, not when it was queued.
            final List<MailParser> newMailList = owner.mailService.fetchNewMail(owner.listFolder(), uids);

            Message msg = owner.mailHandler.obtainMessage(AppConfig.GET_NEW_MAIL_LIST);
            msg.obj = newMailList;
            msg.sendToTarget();

        } catch (final Exception e) {
            owner.logError("getNewMailMsg err==" + ExceptionUtil.getStackTrace(e));
        }
    }
}
