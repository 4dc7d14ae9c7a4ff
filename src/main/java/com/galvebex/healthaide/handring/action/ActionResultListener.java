/*
 * Callback base that each action's result listener extends for failure and progress notices.
 */
package com.galvebex.healthaide.handring.action;

public interface ActionResultListener {
    void onActionFailed();
    void onActionProgress();
}
