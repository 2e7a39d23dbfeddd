/*
 * A javax.mail Authenticator that answers every credential request with the fixed login name and
 * password given to its constructor.
 */
package com.elnoren.email.bean;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class PasswordAuth extends Authenticator {

    private final String loginName;
    private final String password;

    public PasswordAuth(String loginName, String password) {
        this.loginName = loginName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // A new PasswordAuthentication is built on each request from the same two values.
        return new PasswordAuthentication(loginName, password);
    }
}
