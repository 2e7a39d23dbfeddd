/*
 * Ties one unzip run to its dialog. The dialog shows when unzipping starts and is dismissed on
 * either outcome; success then leads to image extraction and opening, and failure hands over to
 * the owner's failure dialog.
 */
package com.elnoren.mobile.downloadcenter;

import android.app.Activity;

import com.elnoren.core.widget.CustomDialog;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.util.ZipExtractor;

/**
 * Shows the dialog while a package unzips, then opens it, or offers a retry.
 */
class UnzipCallback implements ZipExtractor.Callback {

    private final OfflineSubscriptManager owner;
    private final CustomDialog dialog;
    private final DownloadTask task;
    private final Activity context;

    UnzipCallback(OfflineSubscriptManager owner, CustomDialog dialog, DownloadTask task, Activity context) {
        this.owner = owner;
        this.dialog = dialog;
        this.task = task;
        this.context = context;
    }

    @Override
    public void onStart() {
        dialog.show();
    }

    @Override
    public void onSuccess() {
        // The dialog is dismissed first, then images are extracted for the task id before the
        // package is opened.
        dialog.dismiss();
        owner.extractImages(task.getId());
        owner.open(context, task);
    }

    @Override
    public void onFailure(Exception e) {
        // The exception itself is not shown to the user; the owner's failure dialog takes over.
        dialog.dismiss();
        owner.showUnzipFailedDialog(task, context);
    }
}
