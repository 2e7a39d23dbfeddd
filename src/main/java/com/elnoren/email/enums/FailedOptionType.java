/*
 * Fixed numeric codes, from 1 to 4, for kinds of mail operation, read through getType.
 */
package com.elnoren.email.enums;

public enum FailedOptionType {
    DELETE(1),
    MOVE(2),
    READ(3),
    STAR(4);

    private final int type;

    FailedOptionType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
