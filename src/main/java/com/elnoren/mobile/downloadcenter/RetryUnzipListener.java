/*
 * A dialog button listener that runs the owner's unzip-and-open step again for the same download
 * and activity when clicked; it does not check which button was pressed.
 */
package com.elnoren.mobile.downloadcenter;

import android.app.Activity;
import android.content.DialogInterface;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

/**
 * Unzips a package again after a failed unzip.
 */
class RetryUnzipListener implements DialogInterface.OnClickListener {

    private final OfflineSubscriptManager owner;
    private final DownloadTask task;
    private final Activity context;

    RetryUnzipListener(OfflineSubscriptManager owner, DownloadTask task, Activity context) {
        this.owner = owner;
        this.task = task;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.unzipAndOpen(task, context);
    }
}
