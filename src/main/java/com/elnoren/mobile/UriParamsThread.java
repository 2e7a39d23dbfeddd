package com.elnoren.mobile;

import android.net.Uri;

/**
 * Resolves a share link's id to the original link off the main thread, opens it and closes the
 * activity. A failure is shown by the activity's notifier.
 */
class UriParamsThread extends Thread {
    private final OpenShareActivity owner;
    private final Uri uri;

    UriParamsThread(OpenShareActivity owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void run() {
        String params = owner.fetchRealParams(uri.getQueryParameter("id"));
        if (params != null) {
            owner.openUri(Uri.parse(params));
            owner.finish();
        }
    }
}
