/*
 * Default ports per mail protocol, plain and encrypted: 25 and 465 for SMTP, 143 and 993 for IMAP.
 */
package com.elnoren.email.enums;

public enum ServerType {
    SMTP(25, 465),
    IMAP(143, 993);

    private final int defaultPort;
    private final int defaultEncryptPort;

    ServerType(int defaultPort, int defaultEncryptPort) {
        this.defaultPort = defaultPort;
        this.defaultEncryptPort = defaultEncryptPort;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public int getDefaultEncryptPort() {
        return defaultEncryptPort;
    }
}
