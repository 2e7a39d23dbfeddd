/*
 * Carries one uid that can be read but has no setter.
 */
package com.elnoren.mobile.group;

public class AtToInfo {
    private String uid;

    public String getUid() {
        return uid;
    }
}
