// Stand-in for the IM SDK's group manager: the server's groups and this client's copies, in memory.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> server = new HashMap<>();
    private final Map<String, EMGroup> groups = new HashMap<>();

    EMGroupManager() {
    }

    /** The server side. */
    public synchronized void putServerGroup(EMGroup group) {
        server.put(group.getGroupId(), group);
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    /**
     * Empty here, whereas the SDK loads the locally stored groups into memory.
     */
    public void loadAllGroups() {
    }

    public synchronized EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        EMGroup remote = serverGroup(groupId);
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId, remote.groupName, remote.description, new ArrayList<String>());
            groups.put(groupId, group);
        }
        group.groupName = remote.groupName;
        group.description = remote.description;
        group.memberCount = remote.memberCount;
        if (fetchMembers) {
            synchronized (group) {
                group.members.clear();
                group.members.addAll(remote.members);
            }
        }
        return group;
    }

    public synchronized EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize)
            throws HyphenateException {
        EMGroup remote = serverGroup(groupId);
        EMGroup group = getGroupFromServer(groupId, false);
        int from = cursor == null ? 0 : Integer.parseInt(cursor);
        int to = Math.min(from + pageSize, remote.members.size());
        synchronized (group) {
            if (from == 0) {
                group.members.clear();
            }
            group.members.addAll(remote.members.subList(from, to));
        }
        return new EMCursorResult<>(to < remote.members.size() ? String.valueOf(to) : null);
    }

    private EMGroup serverGroup(String groupId) throws HyphenateException {
        EMGroup remote = server.get(groupId);
        if (remote == null) {
            throw new HyphenateException("group not found: " + groupId);
        }
        return remote;
    }
}
