package com.elnoren.email.fragment;

import com.elnoren.email.bean.Email;

/**
 * Opens a mail that FetchMailRunnable found, on the UI thread.
 */
class ShowFetchedMailRunnable implements Runnable {
    final FetchMailRunnable fetcher;
    final Email email;

    ShowFetchedMailRunnable(FetchMailRunnable fetcher, Email email) {
        this.fetcher = fetcher;
        this.email = email;
    }

    @Override
    public void run() {
        fetcher.owner.openEmail(email, fetcher.position);
    }
}
