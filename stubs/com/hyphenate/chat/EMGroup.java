/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): a joined group. With no server
 * its name and description stay empty.
 */
package com.hyphenate.chat;

public class EMGroup {

    private final String groupId;
    private final String groupName = "";
    private final String description = "";
    private volatile boolean msgBlocked;

    EMGroup(String groupId) {
        this.groupId = groupId;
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

    public boolean isMsgBlocked() {
        return msgBlocked;
    }

    void setMsgBlocked(boolean msgBlocked) {
        this.msgBlocked = msgBlocked;
    }
}
