package com.elnoren.email.enums;

/**
 * Mail providers told apart by the text in the login's domain; the value is the server name, or
 * the prefix put before the domain.
 */
public enum MailboxType {
    QQ("qq", "smtp.qq.com"),
    GMAIL("gmail", "smtp.gmail.com"),
    OUTLOOK("outlook", "smtp-mail."),
    ELNOREN("elnoren", "smtp.elnoren.com"),
    NORMAL("", "smtp.");

    private final String text;
    private final String value;

    MailboxType(String text, String value) {
        this.text = text;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}
