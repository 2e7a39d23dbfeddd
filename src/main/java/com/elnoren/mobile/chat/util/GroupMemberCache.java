/*
 * Remembers, for the life of the process, which group ids have been marked as loaded, in one
 * shared set that is never cleared.
 */
package com.elnoren.mobile.chat.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GroupMemberCache {
    private static final GroupMemberCache instance = new GroupMemberCache();
    /**
     * The synchronized wrapper lets contains and add be called from any thread.
     */
    private final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

    public static GroupMemberCache getInstance() {
        return instance;
    }

    public boolean isLoaded(String groupId) {
        return loaded.contains(groupId);
    }

    public void markLoaded(String groupId) {
        loaded.add(groupId);
    }
}
