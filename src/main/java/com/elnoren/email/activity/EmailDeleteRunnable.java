/*
 * Deletes the mail open in the detail screen, local copy first. The database row and the emailList
 * entry at position are removed, and emailDeleted is posted with the mail ID. Only then is the
 * server told, either by flagging the mail DELETED or by moving it to the trash folder. A failure
 * posts deleteFailed with a single FailedQueueInfo for retry.
 */
package com.elnoren.email.activity;

import android.os.Message;
import android.text.TextUtils;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.enums.FailedOptionType;
import com.elnoren.email.utils.Log;

import javax.mail.Flags;

class EmailDeleteRunnable implements Runnable {
    final EmailDetailActivity activity;

    EmailDeleteRunnable(EmailDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // When the current folder is the one stored under sp_delete_folder_name, the mail is
            // flagged DELETED in place. Otherwise it is moved to AppConfig.deletedFolder.
            if (activity.folderName.equals(activity.settings.getString("sp_delete_folder_name"))) {
                activity.emailDb.deleteMail(activity.email.getMailID());
                // position must still index this mail in emailList. The removal happens before the
                // server call, so a later server failure does not put the entry back here.
                activity.emailList.remove(activity.position);
                Message message = activity.handler.obtainMessage(AppConfig.emailDeleted);
                message.obj = activity.email.getMailID();
                message.sendToTarget();
                // An empty UID string falls back to the message number. Otherwise the UID is
                // parsed as a long, so a non-numeric UID throws and ends up in the catch.
                if (TextUtils.isEmpty(activity.email.getMsgUID())) {
                    activity.mailOperator.setFlags(activity.folderName, activity.email.getMessageNum(), Flags.Flag.DELETED);
                } else {
                    activity.mailOperator.setFlags(activity.folderName, Long.parseLong(activity.email.getMsgUID()), Flags.Flag.DELETED);
                }
            } else {
                activity.emailDb.deleteMail(activity.email.getMailID());
                activity.emailList.remove(activity.position);
                Message message = activity.handler.obtainMessage(AppConfig.emailDeleted);
                message.obj = activity.email.getMailID();
                message.sendToTarget();
                if (TextUtils.isEmpty(activity.email.getMsgUID())) {
                    activity.mailOperator.moveEmail(activity.folderName, activity.email.getMessageNum(), AppConfig.deletedFolder);
                } else {
                    activity.mailOperator.moveEmail(activity.folderName, Long.parseLong(activity.email.getMsgUID()), AppConfig.deletedFolder);
                }
            }
        } catch (Exception exception) {
            // The catch rereads the setting to pick the same branch, and builds the record the way
            // the batch delete does: DELETE with the trash name in optParam1, or MOVE with the
            // source in optParam1 and the trash in optParam2.
            FailedQueueInfo info;
            if (activity.folderName.equals(activity.settings.getString("sp_delete_folder_name"))) {
                info = EmailDetailActivity.buildFailedQueueInfo(activity, activity.email, FailedOptionType.DELETE.getType());
                info.setFailTime(System.currentTimeMillis());
                info.setOptParam1(AppConfig.deletedFolder);
            } else {
                info = EmailDetailActivity.buildFailedQueueInfo(activity, activity.email, FailedOptionType.MOVE.getType());
                info.setOptParam1(activity.folderName);
                info.setFailTime(System.currentTimeMillis());
                info.setOptParam2(AppConfig.deletedFolder);
            }
            Log.error("EmailDetailActivity", "delete email" + ExceptionUtil.getStackTraceString(exception));

            Message message = activity.handler.obtainMessage(AppConfig.deleteFailed);
            message.obj = info;
            message.sendToTarget();
        }
    }
}
