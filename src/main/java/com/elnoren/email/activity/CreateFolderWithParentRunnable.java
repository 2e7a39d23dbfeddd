/*
 * Creates a folder under the parent named in params, using the activity's folderName as the new
 * folder's name.
 */
package com.elnoren.email.activity;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.utils.Log;

import javax.mail.MessagingException;

class CreateFolderWithParentRunnable implements Runnable {
    final CreateFolderParams params;

    CreateFolderWithParentRunnable(CreateFolderParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        try {
            params.activity.folderManager.createFolder(params.parentName, params.activity.folderName, params.activity);
        } catch (MessagingException e) {
            params.activity.dismissProgress();
            Log.error("CreateFolderActivity.class", ExceptionUtil.getStackTraceString(e));
        }
    }
}
