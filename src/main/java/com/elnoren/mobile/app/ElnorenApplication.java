/*
 * At process start, starts AcceptFileService, has ChatManager load the IM account, then runs
 * MailManager.init, each with the application as context.
 */
package com.elnoren.mobile.app;

import android.app.Application;
import android.content.Intent;

import com.elnoren.booktransfer.AcceptFileService;
import com.elnoren.email.db.MailManager;
import com.elnoren.mobile.chat.manager.ChatManager;

/**
 * The app: starts what runs without a screen.
 */
public class ElnorenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, AcceptFileService.class));
        ChatManager.getInstance(this).loadImAccount();
        MailManager.init(this);
    }
}
