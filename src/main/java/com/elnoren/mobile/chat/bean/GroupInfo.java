/*
 * Immutable id and display name of a group, the form GroupCache stores.
 */
package com.elnoren.mobile.chat.bean;

public class GroupInfo {
    private final String id;
    private final String name;

    public GroupInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
