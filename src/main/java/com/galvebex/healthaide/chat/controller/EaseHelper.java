/*
 * Singleton that ties the chat client to the app's login state. init stores the application
 * context and creates a Notifier. It then logs in with the current user id and saved session, but
 * only when both exist and the client is not already logged in as that account. logout clears the
 * chat notification before logging the client out. asyncFetchGroupFromServer looks a group up on a
 * new thread and reports the result through an optional callback. Notifier.reset only acts after
 * init has stored a context.
 */
package com.galvebex.healthaide.chat.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 聊天（环信）的初始化、登录和退出。
 * 环信账号为 Constant.CHAT_PREFIX + 用户id，密码为登录后保存的会话 user_sess；
 * 应用里没有别处登录聊天服务器：启动时（已保存会话）和登录成功后（HealthAideApplication.reInitEaseHelper）在 init 中登录。
 */
public class EaseHelper {

    private static final String TAG = "EaseHelper";

    /**
     * 新消息通知的id
     */
    private static final int NOTIFY_ID_CHAT_MESSAGE = 9012;

    /**
     * Error code passed to the callback when the server call does not throw but returns no group.
     */
    private static final int ERROR_GROUP_NOT_FOUND = 600;

    private static EaseHelper instance;

    private Context appContext;
    private Notifier notifier;

    public static synchronized EaseHelper getInstance() {
        if (instance == null) {
            instance = new EaseHelper();
        }
        return instance;
    }

    /**
     * 在 Application.onCreate 和登录成功后调用
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton never holds an
        // activity.
        appContext = context.getApplicationContext();
        // Every init call creates a new Notifier, but an older one still works because it reads
        // the shared appContext.
        notifier = new Notifier();
        loginIfNeeded();
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * 用当前应用用户登录聊天服务器（没有登录应用或已经登录时不做任何事）
     */
    private void loginIfNeeded() {
        int userId = SPUtils.getInstance().getCurrentUserId();
        String password = SPUtils.getInstance().getString("user_sess", "");
        // A user id of 0 or an empty session counts as logged out of the app, so no chat login is
        // tried.
        if (userId == 0 || TextUtils.isEmpty(password)) {
            return;
        }
        String userName = Constant.CHAT_PREFIX + userId;
        // Skips the login when the client already holds this account, for example after a second
        // init for user 42.
        if (userName.equals(EMClient.getInstance().getCurrentUser())) {
            return;
        }
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "chat login success");
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "chat login failed: " + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 退出聊天服务器，并清除新消息通知
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        if (notifier != null) {
            notifier.reset();
        }
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    /**
     * 在子线程获取群组信息，callback 可以为 null
     */
    public void asyncFetchGroupFromServer(final String groupId, final EMCallBack callback) {
        // Both callbacks run on this new background thread, so a caller that updates views has to
        // switch threads itself.
        new Thread() {
            @Override
            public void run() {
                EMGroup group;
                try {
                    group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                } catch (HyphenateException e) {
                    if (callback != null) {
                        callback.onError(e.getErrorCode(), e.getMessage());
                    }
                    return;
                }
                // Without a callback the fetched group is simply dropped.
                if (callback == null) {
                    return;
                }
                if (group != null) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERROR_GROUP_NOT_FOUND, "group " + groupId + " not found");
                }
            }
        }.start();
    }

    /**
     * 新消息通知
     */
    public class Notifier {
        /**
         * 清除聊天新消息的通知
         */
        public void reset() {
            // Returns early until init has stored a context.
            if (appContext == null) {
                return;
            }
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(NOTIFY_ID_CHAT_MESSAGE);
            }
        }
    }
}
