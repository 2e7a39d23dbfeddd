package com.elnoren.email.activity;

/**
 * Sends what the edit screen holds, off the UI thread.
 */
class EditSendRunnable implements Runnable {
    final EditEmailActivity activity;
    final String to;
    final String subject;
    final String body;

    EditSendRunnable(EditEmailActivity activity, String to, String subject, String body) {
        this.activity = activity;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public void run() {
        activity.send(to, subject, body);
    }
}
