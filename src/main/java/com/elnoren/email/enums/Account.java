package com.elnoren.email.enums;

/**
 * The isCurrent values of a bound account: the default value marks the account in use.
 */
public enum Account {
    CURRENT(1, 0);

    private final int defaultValue;
    private final int currentValue;

    Account(int defaultValue, int currentValue) {
        this.defaultValue = defaultValue;
        this.currentValue = currentValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }
}
