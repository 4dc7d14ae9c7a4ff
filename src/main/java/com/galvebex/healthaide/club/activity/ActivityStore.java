/*
 * Opens the store inside a WebView once a store session id is set as the "sp_sid" cookie for the
 * store's base address. The id comes from a local database cache keyed by the address plus the
 * user id. If none is cached, requestData posts a signed login, and on success it sets the cookie,
 * loads the mall page and caches the id. A failed login shows a failure panel whose retry button
 * runs requestData again. The back key steps back through web history before it closes the screen.
 */
package com.galvebex.healthaide.club.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.model.ItemUser;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.common.util.volleyimagecache.MD5Utils;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;
import com.galvebex.healthaide.fitness.inter.GetDbData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "商城"页面
 */
public class ActivityStore extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys for the store's base address and the header title.
     */
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_TITLE = "INTENT_TITLE";

    private String mUrl;
    private String mTitle;
    private WebView mWebView;
    private View layClose;
    private ProgressBar pbLoading;
    private TextView tvTitle;
    private LinearLayout layFail;
    private LinearLayout layTryAgain;

    private RequestQueue mQueue;

    private Dialog dialogWait;
    private ItemUser user;
    private CookieManager manager;

    /**
     * An empty address shows a toast and starts nothing.
     */
    public static void redirectToActivity(Context context, String url,String title) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("错误的地址");
            return;
        }
        Intent intent = new Intent(context, ActivityStore.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        initVariable();
        initView();
        setListener();
        init();
    }


    private void initVariable() {
        mUrl = getIntent().getStringExtra(INTENT_URL);
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mTitle = getIntent().getStringExtra(INTENT_TITLE);
        user = SPUtils.getInstance().getCurrentUser();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.wv_browser_content);
        layClose = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        pbLoading = (ProgressBar) findViewById(R.id.pb_browser_progress);
        layFail = (LinearLayout) findViewById(R.id.lay_store_fail);
        layTryAgain = (LinearLayout) findViewById(R.id.lay_store_try);
        // Matches the 0–100 range that onProgressChanged reports.
        pbLoading.setMax(100);
    }

    private void setListener() {
        layClose.setOnClickListener(this);
        layTryAgain.setOnClickListener(this);
    }

    private void init() {
        tvTitle.setText(mTitle);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Left empty, so the header keeps the title passed in the intent instead of the page's
            // own title.
            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while loading and hides when progress reaches 100.
                pbLoading.setProgress(newProgress);
                if (pbLoading != null && newProgress != 100) {
                    pbLoading.setVisibility(View.VISIBLE);
                } else if (pbLoading != null){
                    pbLoading.setVisibility(View.GONE);
                }
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Every page load goes to the network and never uses the WebView's cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Together with overview mode below, a page wider than the screen is zoomed out to fit its
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //Mobile Safari/533.1 yunsite/2
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.6; zh-cn; GT-S5660 Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1 yunsite/2");

        // createInstance must run before the CookieSyncManager.getInstance() calls that sync
        // cookies below.
        CookieSyncManager.createInstance(this);
        manager = CookieManager.getInstance();

        // The cache key is the address with the user id appended, so each user gets a separate
        // session. An empty result means nothing is cached and a login is needed.
        DBCacheUtils.getData(mUrl + user.id, new GetDbData() {
            @Override
            public void getData(String result) {
                if (TextUtils.isEmpty(result)) {
                    requestData();
                } else {
                    // The cookie is set on the base address, and the page is then loaded from the
                    // mall path under it.
                    manager.setCookie(mUrl, "sp_sid=" + result);
                    CookieSyncManager.getInstance().sync();
                    mWebView.loadUrl(mUrl + "/wxapps/mall/");
                }
            }
        });

    }

    private void requestData() {
        // The wait dialog is created once and reused on each retry.
        if (dialogWait == null) {
            dialogWait = DialogUtils.createWaitProgressDialog(this, null);
        }
        dialogWait.show();
        HashMap<String, String> baseHttpParams = VolleyUtils.getBaseHttpParams();
        int id = SPUtils.getInstance().getCurrentUser().id;
        baseHttpParams.put("userId", id + "");
        long time = System.currentTimeMillis();
        baseHttpParams.put("time", time + "");
        // The user id and the time are appended to a fixed prefix with no separator and MD5-hashed
        // into the sign parameter; the same time is also sent as its own parameter.
        baseHttpParams.put("sign", MD5Utils.md5("SIGN_SECRET_PLACEHOLDER&userId=" + id + time));

        VolleyUtils.post(mQueue, mUrl + "/wxapps/fitone/login", baseHttpParams, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Dismissed first, so the dialog closes whatever the response holds.
                dialogWait.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    int code = jObj.getInt("code");
                    // Code 0 means the login worked, and the "message" field holds the session id.
                    if (code == 0) { // 登录成功
                        String message = jObj.getString("message");
                        manager.setCookie(mUrl, "sp_sid=" + message);
                        CookieSyncManager.getInstance().sync();
                        // Brings the WebView back in case an earlier failure swapped it for the
                        // failure panel.
                        mWebView.setVisibility(View.VISIBLE);
                        layFail.setVisibility(View.GONE);
                        mWebView.loadUrl(mUrl + "/wxapps/mall/");
                        // Caches the id so the next open skips the login.
                        DBCacheUtils.saveData(mUrl + user.id, message);
                    } else {
                        // A nonzero code is handled like a network error: the failure panel and
                        // its retry button show.
                        mWebView.setVisibility(View.GONE);
                        layFail.setVisibility(View.VISIBLE);
                        ToastUtils.show(R.string.toast_network_error);
                    }
                } catch (JSONException e) {
                    // Malformed JSON only shows a toast, and the views stay as they were.
                    ToastUtils.show(R.string.toast_network_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                // A transport error shows the same failure panel as a rejected login.
                mWebView.setVisibility(View.GONE);
                layFail.setVisibility(View.VISIBLE);
                ToastUtils.show(R.string.toast_network_error);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Steps back through web history first; only when there is none left does the key go
            // on to close the screen.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_store_try:
                // A retry runs the login again and does not check the cache first.
                requestData();
                break;
        }
    }
}
