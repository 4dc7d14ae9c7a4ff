/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): an in-process chat client with no
 * server. It keeps the login state the app sets, and the conversations, messages and groups that
 * the app's own calls create and change, in memory for the logged-in user.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {

    // 错误码
    static final int ERROR_INVALID_PARAM = 205;
    static final int ERROR_USER_NOT_LOGIN = 201;
    static final int ERROR_GROUP_NOT_JOINED = 602;
    static final int ERROR_ATTRIBUTE_NOT_FOUND = 500;

    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private volatile String currentUser;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * There is no server to check the password: any non-empty name and password log in. A new
     * user starts with no conversations and no groups.
     */
    public synchronized void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_PARAM, "user name or password is empty");
            }
            return;
        }
        if (!userName.equals(currentUser)) {
            chatManager.clear();
            groupManager.clear();
        }
        currentUser = userName;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Ends the session and drops the user's conversations and groups.
     */
    public synchronized void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        chatManager.clear();
        groupManager.clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
