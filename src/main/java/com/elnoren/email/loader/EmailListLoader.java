/*
 * Loads one page of mails for an account and folder from the local MailDao off the UI thread. Each
 * start forces a new query, and each stop cancels the running one. Any exception is logged, and
 * the result is then null rather than a list.
 */
package com.elnoren.email.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.Email;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.utils.Log;

import java.util.List;

public class EmailListLoader extends AsyncTaskLoader<List<Email>> {

    private String loginName;
    private String folderName;
    private boolean starredOnly;     // 是否只加载星标邮件
    private boolean unreadOnly;      // 是否只加载未读邮件
    private int pageIndex;
    private MailDao mailDao;

    @Override
    public List<Email> loadInBackground() {
        return loadEmails();
    }

    public EmailListLoader(Context context, String loginName, String folderName, int pageIndex, boolean starredOnly, boolean unreadOnly) {
        super(context);
        this.loginName = loginName;
        this.starredOnly = starredOnly;
        this.unreadOnly = unreadOnly;
        this.folderName = folderName;
        this.pageIndex = pageIndex;
        // The DAO is created once per loader and is reused by each reload.
        mailDao = new MailDao(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    public List<Email> loadEmails() {
        List<Email> emailList = null;
        try {
            // starredOnly takes precedence: when both flags are true, only getStarredEmails runs.
            // unreadOnly matters only when starredOnly is false, and with both false the plain
            // page query runs.
            if (starredOnly) {
                emailList = mailDao.getStarredEmails(loginName, folderName, pageIndex);
            } else if (unreadOnly) {
                emailList = mailDao.getUnreadEmails(loginName, folderName, pageIndex);
            } else {
                emailList = mailDao.getEmails(loginName, folderName, pageIndex);
            }

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), ExceptionUtil.getStackTrace(e));
        }

        return emailList;
    }

}
