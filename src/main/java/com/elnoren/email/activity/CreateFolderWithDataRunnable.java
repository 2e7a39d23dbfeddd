/*
 * Creates a folder named by params.folderName. createFolder also receives the folder record that
 * MailManager holds under the same name, which is looked up just before the call.
 */
package com.elnoren.email.activity;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.db.MailManager;
import com.elnoren.email.utils.Log;

import javax.mail.MessagingException;

class CreateFolderWithDataRunnable implements Runnable {
    final FolderSyncParams params;

    CreateFolderWithDataRunnable(FolderSyncParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        try {
            params.activity.folderManager.createFolder(params.folderName, params.activity, MailManager.getInstance().getFolder(params.folderName));
        } catch (MessagingException e) {
            params.activity.dismissProgress();
            Log.error("CreateFolderActivity.class", ExceptionUtil.getStackTraceString(e));
        }
    }
}
