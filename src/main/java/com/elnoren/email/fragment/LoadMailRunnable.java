/*
 * Looks up a stored mail by its UID string alone, with no folder, on a worker thread. It then
 * posts ShowLoadedMailRunnable with the result to the UI thread. Any exception is only logged, so
 * nothing is shown.
 */
package com.elnoren.email.fragment;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Email;
import com.elnoren.email.utils.Log;

class LoadMailRunnable implements Runnable {
    final EmailPullFragment owner;
    final String mailUid;
    final int position;

    LoadMailRunnable(final EmailPullFragment owner, final String mailUid, final int position) {
        this.owner = owner;
        this.mailUid = mailUid;
        this.position = position;
    }


    @Override
    public void run() {

        try {
            final Email email = owner.mailDao.findEmail(mailUid);

            this.owner.getHostActivity().runOnUiThread(new ShowLoadedMailRunnable(this, email));

        } catch (Exception e) {
            Log.e("EmailPullFragment.class", ExceptionUtil.getStackTrace(e));
        }
    }
}
