/*
 * Singleton holding a list of activities. popActivity removes the given one, and removing an
 * activity that is not in the list leaves the list unchanged.
 */
package com.galvebex.healthaide.chat.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面公共部分：在前台显示的页面（ActivityMain 停止时移除自己）。
 * 新消息通知时用来判断应用是否在前台；聊天客户端收不到外来消息，目前没有通知读取它
 */
public class EaseUI {

    private static EaseUI instance;

    private List<Activity> activityList = new ArrayList<>();

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }
}
