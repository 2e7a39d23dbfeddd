/*
 * A process-wide map from group id to a GroupInfo snapshot of id and name, backed by
 * ConcurrentHashMap so threads can put and read at the same time.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.bean.GroupInfo;
import com.hyphenate.chat.EMGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class GroupCache {
    private static final GroupCache instance = new GroupCache();
    private final Map<String, GroupInfo> groups = new ConcurrentHashMap<>();

    static GroupCache getInstance() {
        return instance;
    }

    /**
     * Null groups are ignored; a later put for the same id replaces the stored name.
     */
    void put(EMGroup group) {
        if (group != null) {
            groups.put(group.getGroupId(), new GroupInfo(group.getGroupId(), group.getGroupName()));
        }
    }

    GroupInfo getGroupInfo(String groupId) {
        // Returns null for a group that was never put.
        return groups.get(groupId);
    }
}
