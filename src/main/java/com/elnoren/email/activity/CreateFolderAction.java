/*
 * Reads both fields on the UI thread and hands the work to a new thread. The branches follow a
 * fixed priority: a parent name wins even when MailManager already knows the folder.
 */
package com.elnoren.email.activity;

import android.view.View;

import com.elnoren.email.db.MailManager;

/**
 * The create button: a folder under the given parent, a stored folder again from its record, or
 * a new one.
 */
class CreateFolderAction implements View.OnClickListener {
    final CreateFolderActivity activity;

    CreateFolderAction(CreateFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Stored on the activity so the runnables can read it.
        activity.folderName = activity.nameView.getText().toString().trim();
        String parentName = activity.parentView.getText().toString().trim();
        // A name that is blank after trimming does nothing, and no progress shows.
        if (activity.folderName.length() == 0) {
            return;
        }
        activity.progress.setVisibility(View.VISIBLE);
        Runnable task;
        if (parentName.length() > 0) {
            task = new CreateFolderWithParentRunnable(new CreateFolderParams(activity, parentName));
        } else if (MailManager.getInstance().getFolder(activity.folderName) != null) {
            task = new CreateFolderWithDataRunnable(new FolderSyncParams(activity, activity.folderName));
        } else {
            task = new CreateFolderRunnable(this);
        }
        new Thread(task).start();
    }
}
