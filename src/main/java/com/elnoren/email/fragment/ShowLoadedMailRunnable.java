package com.elnoren.email.fragment;

import com.elnoren.email.bean.Email;

/**
 * Opens a mail that LoadMailRunnable found, on the UI thread.
 */
class ShowLoadedMailRunnable implements Runnable {
    final LoadMailRunnable loader;
    final Email email;

    ShowLoadedMailRunnable(LoadMailRunnable loader, Email email) {
        this.loader = loader;
        this.email = email;
    }

    @Override
    public void run() {
        loader.owner.openEmail(email, loader.position);
    }
}
