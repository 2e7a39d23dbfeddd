/*
 * Looks up a stored mail by its numeric server UID within the owner's current folder on a worker
 * thread. It then hands the result to ShowFetchedMailRunnable on the UI thread. A bad UID or a
 * lookup error is only logged, and nothing is posted.
 */
package com.elnoren.email.fragment;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Email;
import com.elnoren.email.utils.Log;

class FetchMailRunnable implements Runnable {
    final EmailPullFragment owner;
    final String mailUid;
    final int position;

    FetchMailRunnable(final EmailPullFragment owner,
                      final String mailUid,
                      final int position) {
        this.owner = owner;
        this.mailUid = mailUid;
        this.position = position;
    }


    @Override
    public void run() {
        try {
            // currentFolder is read when the task runs, not when it is built, so a folder switch
            // in between changes which folder is searched.
            final Email email = owner.mailDao.findByUid(
                    Long.parseLong(mailUid),
                    owner.currentFolder);
            this.owner.getHostActivity().runOnUiThread(
                    //UI操作要在主线程执行
                    new ShowFetchedMailRunnable(this, email));
        } catch (Exception e) {
            Log.e("EmailPullFragment.class", ExceptionUtil.getStackTrace(e));
        }
    }


}
