/*
 * Deletes the selected mails as a batch and reports the outcome to the activity's progressHandler.
 * When the open folder matches the name stored under sp_delete_folder_name, the selected IDs are
 * flagged DELETED where they are; otherwise they are moved into AppConfig.deletedFolder. Success
 * posts batchDeleted with no payload. Any exception posts deleteFailed with a list of
 * FailedQueueInfo records, one per selected mail, for a later retry.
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

class BatchDeleteRunnable implements Runnable {
    final BatchEditingEmailActivity activity;

    BatchDeleteRunnable(BatchEditingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The match is a case-sensitive equals on folderName, so a folder name that differs
            // only in case takes the move branch.
            if (activity.folderName.equals(activity.settings.getString("sp_delete_folder_name"))) {
                activity.mailOperator.setFlags(activity.folderName, activity.getSelectedIds(), Flags.Flag.DELETED);
            } else {
                activity.mailOperator.moveEmails(activity.folderName, activity.getSelectedIds(), AppConfig.deletedFolder);
            }
            // Sent only after the server call returns. A throw from setFlags or moveEmails skips
            // it, and the catch block posts deleteFailed instead.
            activity.progressHandler.obtainMessage(AppConfig.batchDeleted).sendToTarget();
        } catch (Exception e) {
            Log.error("BatchEditingEmailActivity.class", "批量删除失败== " + ExceptionUtil.getStackTraceString(e));
            List list = new ArrayList();
            // There is one entry per selected mail, matching the branch above. DELETE puts the
            // trash name in optParam1. MOVE puts the source in optParam1 and the trash in
            // optParam2. The settings value is reread for each item, and an empty selection
            // yields an empty list.
            List<Email> selected = activity.selectedEmails();
            if (!CollectionUtils.isEmpty(selected)) {
                for (int i = 0; i < selected.size(); i++) {
                    Email email = selected.get(i);
                    if (activity.folderName.equals(activity.settings.getString("sp_delete_folder_name"))) {
                        FailedQueueInfo info = activity.buildFailedInfo(email, FailedOptionType.DELETE.getType());
                        info.setFailTime(System.currentTimeMillis());
                        info.setOptParam1(AppConfig.deletedFolder);
                        list.add(info);
                    } else {
                        FailedQueueInfo info = activity.buildFailedInfo(email, FailedOptionType.MOVE.getType());
                        info.setOptParam1(activity.folderName);
                        info.setFailTime(System.currentTimeMillis());
                        info.setOptParam2(AppConfig.deletedFolder);
                        list.add(info);
                    }
                }
            }

            // The list is sent even when it is empty, so on failure the handler always gets a
            // deleteFailed message.
            Message message = activity.progressHandler.obtainMessage(AppConfig.deleteFailed);
            message.obj = list;
            message.sendToTarget();
        }
    }
}
