/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): the callback that reports the
 * end of a chat call (log out, a message send).
 */
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
