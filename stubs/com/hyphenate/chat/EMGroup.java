/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): a joined group, with the name and
 * description the IM server holds for it (empty until a run puts them there, see EMGroupManager).
 */
package com.hyphenate.chat;

public class EMGroup {

    private final String groupId;
    private volatile String groupName = "";
    private volatile String description = "";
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

    void setInfo(String groupName, String description) {
        this.groupName = groupName;
        this.description = description;
    }

    void setMsgBlocked(boolean msgBlocked) {
        this.msgBlocked = msgBlocked;
    }
}
