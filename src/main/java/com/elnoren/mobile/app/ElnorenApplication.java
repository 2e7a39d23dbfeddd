package com.elnoren.mobile.app;

import android.app.Application;

/**
 * The app: starts what runs without a screen.
 */
public class ElnorenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new android.content.Intent(this, com.elnoren.booktransfer.AcceptFileService.class));
    }
}
