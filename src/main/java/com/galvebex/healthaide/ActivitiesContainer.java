/*
 * Keeps one process-wide list of open activities in the order they were added, so the last element
 * is the top of the stack. Callers can look up the top activity or the nearest ActivityMain. They
 * can also close everything above the main page, or everything except login pages.
 * getActivityStack hands out the list itself, so every caller shares and can change the same
 * instance.
 */
package com.galvebex.healthaide;

import android.app.Activity;

import com.galvebex.healthaide.entance.login.ActivityLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的 Activity 栈，最后加入的在栈顶。BaseActivity 在创建时加入、销毁时移除。
 */
public class ActivitiesContainer {

    private static ActivitiesContainer instance;

    /**
     * The list is not synchronized; only getInstance is.
     */
    private List<Activity> mActivityStack = new ArrayList<>();

    public static synchronized ActivitiesContainer getInstance() {
        if (instance == null) {
            instance = new ActivitiesContainer();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * 栈顶的 Activity，栈为空时返回 null。
     */
    public Activity getCurrentActivity() {
        if (mActivityStack.isEmpty()) {
            return null;
        }
        return mActivityStack.get(mActivityStack.size() - 1);
    }

    public List<Activity> getActivityStack() {
        return mActivityStack;
    }

    /**
     * 栈里的主页，没有时返回 null。
     */
    public ActivityMain isMainActivityInStack() {
        // Scans from the top down, so when several ActivityMain instances are open the most
        // recently added one is returned.
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            if (mActivityStack.get(i) instanceof ActivityMain) {
                return (ActivityMain) mActivityStack.get(i);
            }
        }
        return null;
    }

    /**
     * 关闭主页上面的所有 Activity。
     */
    public void finishAllActivitiesUntilHomePage() {
        // Walks from the top and stops at the first ActivityMain; if there is none, every activity
        // in the stack is finished.
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            Activity activity = mActivityStack.get(i);
            if (activity instanceof ActivityMain) {
                break;
            }
            activity.finish();
        }
    }

    /**
     * 关闭登录页以外的所有 Activity（退出登录后调用）。
     */
    public void finishAllActivitiesUntilLoginPage() {
        // Iterates over a copy so the loop is not disturbed if the stack changes while activities
        // are being finished; each ActivityLogin instance stays open.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            if (!(activity instanceof ActivityLogin)) {
                activity.finish();
            }
        }
    }
}
