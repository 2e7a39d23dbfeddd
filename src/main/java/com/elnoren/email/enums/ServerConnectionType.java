/*
 * Numeric codes for a plain connection, 0, and an encrypted one, 1.
 */
package com.elnoren.email.enums;

public enum ServerConnectionType {
    NONENCRYPTION(0),
    ENCRYPTION(1);

    private final int connectionType;

    ServerConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return connectionType;
    }
}
