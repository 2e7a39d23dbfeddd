/*
 * A plain bean for one server's settings. AppConfig holds one each for SMTP and IMAP.
 */
package com.elnoren.email.bean;

/**
 * One mail server of an account: where to connect and how to log in (a ServerTable row).
 */
public class ServerInfo {

    /**
     * For the SMTP server this is also the From address of every mail sent by EditEmailActivity.
     */
    private String loginName;
    /**
     * Kept in plain form, as the javax.mail PasswordAuthentication that PasswordAuth builds
     * expects.
     */
    private String password;
    private int connectionType;
    private String serverName;
    /**
     * Stored and returned as given; nothing here checks its range.
     */
    private int port;
    private int protocol;
    private boolean validate;
    /**
     * For AppConfig.currentAccount this is the account id that MailDao uses for every query
     * without a login name.
     */
    private int uid;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
