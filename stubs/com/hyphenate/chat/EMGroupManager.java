/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): the groups the logged-in user has
 * joined, kept in memory, with their message-block state, and the name and description the IM
 * server holds for each group.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    private final EMClient client;
    private final Map<String, EMGroup> groups =
            Collections.synchronizedMap(new LinkedHashMap<String, EMGroup>());
    // 服务器上的群：id -> {名称, 描述}，换用户登录也保留；和 groups 一起锁
    private final Map<String, String[]> serverGroups = new HashMap<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /**
     * @return the joined group with this id, or null
     */
    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /**
     * @return the group as the IM server holds it (a joined group is brought up to date), or null
     */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        checkLogin();
        synchronized (groups) {
            String[] info = serverGroups.get(groupId);
            if (info == null) {
                return null;
            }
            EMGroup group = groups.get(groupId);
            if (group == null) {
                group = new EMGroup(groupId);
            }
            group.setInfo(info[0], info[1]);
            return group;
        }
    }

    public List<EMGroup> getAllGroups() {
        synchronized (groups) {
            return new ArrayList<>(groups.values());
        }
    }

    public void joinGroup(String groupId) throws HyphenateException {
        checkLogin();
        if (groupId == null || groupId.isEmpty()) {
            throw new HyphenateException(EMClient.ERROR_INVALID_PARAM, "group id is empty");
        }
        synchronized (groups) {
            if (!groups.containsKey(groupId)) {
                EMGroup group = new EMGroup(groupId);
                String[] info = serverGroups.get(groupId);
                if (info != null) {
                    group.setInfo(info[0], info[1]);
                }
                groups.put(groupId, group);
            }
        }
    }

    /**
     * There is no IM server: a run plays it here, as when the backend makes a room or changes it,
     * and the server then holds this name and description for the group. A joined group shows
     * them at once.
     */
    public void putGroupOnServer(String groupId, String groupName, String description) {
        synchronized (groups) {
            serverGroups.put(groupId, new String[]{groupName, description});
            EMGroup group = groups.get(groupId);
            if (group != null) {
                group.setInfo(groupName, description);
            }
        }
    }

    public void blockGroupMessage(String groupId) throws HyphenateException {
        joinedGroup(groupId).setMsgBlocked(true);
    }

    public void unblockGroupMessage(String groupId) throws HyphenateException {
        joinedGroup(groupId).setMsgBlocked(false);
    }

    private EMGroup joinedGroup(String groupId) throws HyphenateException {
        checkLogin();
        EMGroup group = groupId == null ? null : groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(EMClient.ERROR_GROUP_NOT_JOINED, "not a member of group " + groupId);
        }
        return group;
    }

    private void checkLogin() throws HyphenateException {
        if (!client.isLoggedInBefore()) {
            throw new HyphenateException(EMClient.ERROR_USER_NOT_LOGIN, "not logged in");
        }
    }

    void clear() {
        groups.clear();
    }
}
