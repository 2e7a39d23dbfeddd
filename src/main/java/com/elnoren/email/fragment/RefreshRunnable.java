package com.elnoren.email.fragment;

import com.elnoren.core.util.ExceptionUtil;

/**
 * Asks the server for the list folder's mails above the newest stored one and fetches them.
 */
class RefreshRunnable implements Runnable {
    final EmailPullFragment owner;

    RefreshRunnable(EmailPullFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            String folder = owner.listFolder();
            long[] uids = owner.mailService.getNewUids(folder, owner.mailDao.getNewestUid(folder));
            if (uids.length > 0) {
                new Thread(new FetchNewMailRunnable(owner, uids)).start();
            }
        } catch (Exception e) {
            owner.logError("getNewUids err==" + ExceptionUtil.getStackTrace(e));
        }
    }
}
