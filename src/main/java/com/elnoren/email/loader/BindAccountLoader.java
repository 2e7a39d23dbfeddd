/*
 * Logs in on a background thread. It builds server info from the name and password, creates a mail
 * Session, stores it in the shared AppConfig.session, and records login and IMAP details. When a
 * session results, it optionally saves an account binding, initialises the account and registers
 * the session with SessionManager. Each start forces a fresh login attempt, and each stop cancels
 * the one in flight. The session, or null, is the loader's result.
 */
package com.elnoren.email.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.manager.UserInfoManager;
import com.elnoren.email.utils.DataCollect;
import com.elnoren.email.utils.Log;
import com.elnoren.email.utils.PrefStore;
import com.elnoren.email.utils.SessionFactory;
import com.elnoren.email.utils.SessionManager;

import javax.mail.Session;

public class BindAccountLoader extends AsyncTaskLoader<Session> {

    /**
     * Each loader builds its own factory.
     */
    private SessionFactory sessionProvider = new SessionFactory();
    private BindListener listener;
    private boolean bindAfterLogin; // LOGIN成功后就给我绑定
    private String userName;
    private String password;
    @Override
    public Session loadInBackground() {
        return loadSession();
    }

    public BindAccountLoader(Context context, String userName, String password, boolean bindAfterLogin) {
        super(context);
        this.userName = userName;
        this.password = password;
        this.bindAfterLogin = bindAfterLogin;

    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is cached, so every start logs in again.
        forceLoad();
    }

    /**
     * AppConfig.session is a shared field that this method always overwrites. If a step throws,
     * the field is cleared and null is returned. If createSession returns null, null is returned
     * and no binding is saved.
     */
    public Session loadSession() {

        try {
            AppConfig.session = sessionProvider.createSession(DataCollect.buildServerInfo(userName, password));
            // These two calls run even when createSession returned null.
            DataCollect.setLoginInfo(userName, password);
            DataCollect.prepareImapInfo();

            if (AppConfig.session != null) {
                if (bindAfterLogin) {
                    // The binding is saved before initAccount runs. Any exception from either step
                    // clears AppConfig.session and makes the result null, even though the session
                    // itself was created.
                    saveAccountBind();
                }
                DataCollect.initAccount(getContext());

                SessionManager.getInstance().setSession(AppConfig.session);
            }

        } catch (Exception e) {
            Log.e("BindAccountLoader.java", ExceptionUtil.getStackTrace(e));
            AppConfig.session = null;
        }

        return AppConfig.session;

    }

    /**
     * The uid and login name come from the spConfigInfo preferences rather than from this loader's
     * userName, so the record reflects whatever those preferences hold at this moment. The record
     * is always saved as the current account.
     */
    private void saveAccountBind() {
        PrefStore prefStore = new PrefStore(getContext(), "spConfigInfo");
        AccountBindDao accountBindDao = new AccountBindDao(getContext());
        // AccountBind 保存用户的绑定信息
        AccountBind accountBind = new AccountBind();
        accountBind.setCurrent(Account.CURRENT.getDefaultValue());
        accountBind.setUid(prefStore.getInt("sp_uid"));
        accountBind.setStudyUid(UserInfoManager.getInstance().getStudyUid(getContext()));
        accountBind.setLoginName(prefStore.getString("sp_userName"));
        accountBindDao.save(accountBind);
    }

    public void setListener(BindListener listener) {
        this.listener = listener;
    }

    public interface BindListener {
        void onBindFinished();
    }
}
