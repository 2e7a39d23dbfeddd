package com.elnoren.mobile.app;

import android.app.Application;

import com.elnoren.email.db.MailManager;

/**
 * The app: starts what runs without a screen.
 */
public class ElnorenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MailManager.init(this);
    }
}
