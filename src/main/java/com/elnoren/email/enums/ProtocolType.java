/*
 * Maps the two mail protocols to numbers kept with stored servers and to their javax.mail names.
 */
package com.elnoren.email.enums;

public enum ProtocolType {
    SMTP(1, "smtp"),
    IMAP(2, "imap");

    private final int protocol;
    private final String name;

    ProtocolType(int protocol, String name) {
        this.protocol = protocol;
        this.name = name;
    }

    public int getProtocol() {
        return protocol;
    }

    /** The javax.mail protocol name of a stored protocol number. */
    public static String nameOf(int protocol) {
        // Any number other than IMAP's gives "smtp": nameOf(2) is "imap", nameOf(0) is "smtp".
        return protocol == IMAP.protocol ? IMAP.name : SMTP.name;
    }
}
