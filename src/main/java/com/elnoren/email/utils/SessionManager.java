/*
 * Process-wide holder of one javax.mail Session, null until setSession is called; it does no
 * synchronization.
 */
package com.elnoren.email.utils;

import javax.mail.Session;

/**
 * Holds the session of the bound account.
 */
public class SessionManager {

	private static final SessionManager INSTANCE = new SessionManager();

	private Session session;

	public static SessionManager getInstance() {
		return INSTANCE;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
