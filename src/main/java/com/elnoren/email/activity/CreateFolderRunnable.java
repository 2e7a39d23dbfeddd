/*
 * Creates a folder named by the activity's folderName through its folderManager, passing the
 * activity along.
 */
package com.elnoren.email.activity;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.utils.Log;

import javax.mail.MessagingException;

class CreateFolderRunnable implements Runnable {
    final CreateFolderAction action;

    CreateFolderRunnable(CreateFolderAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        try {
            action.activity.folderManager.createFolder(action.activity.folderName, action.activity);
        } catch (MessagingException e) {
            action.activity.dismissProgress();
            Log.error("CreateFolderActivity.class", ExceptionUtil.getStackTraceString(e));
        }
    }
}
