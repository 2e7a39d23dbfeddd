// Stand-in for the IM SDK's group.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    String groupName;
    String description;
    final List<String> members;
    int memberCount;

    public EMGroup(String groupId, String groupName, String description, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.members = new ArrayList<>(members);
        this.memberCount = members.size();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getAffiliationsCount() {
        return memberCount;
    }
}
