/*
 * A web view that turns on JavaScript and DOM storage when built, and whose loadNewUrl loads the
 * given address or, for a null or empty one, stops loading and shows a blank page.
 */
package com.galvebex.healthaide.widget.x5webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 应用内网页控件：默认开启 JavaScript 和 DOM 存储（页面通过 JS 弹窗与应用交互）
 */
public class X5WebView extends WebView {

    /**
     * The only constructor takes attributes, so the view is built from layout XML.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * 在当前控件中加载新的网址；空网址时停止加载并显示空白页（关闭界面时停掉页面里的声音和视频）
     */
    public void loadNewUrl(String url) {
        // True for both null and "".
        if (TextUtils.isEmpty(url)) {
            stopLoading();
            loadUrl("about:blank");
        } else {
            loadUrl(url);
        }
    }
}
