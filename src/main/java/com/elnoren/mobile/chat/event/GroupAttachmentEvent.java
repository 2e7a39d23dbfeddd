/*
 * An immutable event carrying an attachment string and the id of the group it belongs to.
 */
package com.elnoren.mobile.chat.event;

public class GroupAttachmentEvent {
    private final String attachment;
    private final String groupId;

    public GroupAttachmentEvent(String attachment, String groupId) {
        this.attachment = attachment;
        this.groupId = groupId;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getGroupId() {
        return groupId;
    }
}
