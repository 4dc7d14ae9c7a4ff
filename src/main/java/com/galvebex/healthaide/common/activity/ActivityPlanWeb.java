/*
 * Hosts a web page in an X5 web view and lets the page drive native actions through JavaScript
 * alert() messages. Each alert is confirmed at once and posted to a main-thread handler, which
 * parses it into an ItemWebAlertBase and then either closes or steps back, or, for
 * "getLocalImage", starts a camera capture or a gallery pick. The chosen image is uploaded with
 * TaskUploadImages, and its URL is handed back to the page by calling the JavaScript function
 * named in the alert's resultJs. The alert being served is kept in a field, because the capture
 * and pick results arrive later in separate callbacks.
 */
package com.galvebex.healthaide.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.model.ItemWebAlertBase;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SelectPicUtils;
import com.galvebex.healthaide.common.util.TaskUploadImages;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.widget.x5webview.X5WebView;
import com.luck.picture.lib.PictureSelector;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlanWeb extends TakePhotoActivity implements View.OnClickListener {

    private static final String INTENT_TITLE = "intent_title";
    private static final String INTENT_URL = "intent_url";

    public static void redirectToActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, ActivityPlanWeb.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Message code the alert callback uses to hand alert text to mHandler.
     */
    private static final int MSG_HANDLE_ALERT = 1001;

    private TextView tvTitle;
    private View layBack;
    private X5WebView mWebView;
    private ProgressBar mProgressBar;


    /**
     * Shown in place of the web view after a load error; tapping it retries mUrl.
     */
    private View layEmptyView;

    private String mUrl;
    /**
     * Shared Volley queue passed to each image upload.
     */
    private RequestQueue mQueue;
    /**
     * Wait dialog shown while a captured photo uploads and dismissed by the upload listener.
     */
    private Dialog dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_web);
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        dialogWait = DialogUtils.createWaitProgressDialog(this, null);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        layBack = findViewById(R.id.lay_title_back);
        mWebView = (X5WebView) findViewById(R.id.wv_web);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_web);
        layEmptyView = findViewById(R.id.lay_web_empty);

        initWebView();
        layBack.setOnClickListener(this);
        layEmptyView.setOnClickListener(this);

        // The intent title is shown first; if it is empty, onReceivedTitle fills it with the
        // page's own title.
        tvTitle.setText(getIntent().getStringExtra(INTENT_TITLE));
        mUrl = getIntent().getStringExtra(INTENT_URL);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks come back here under the selector's request code, while camera captures
        // arrive through takeSuccess instead.
        if (resultCode == RESULT_OK && requestCode == SelectPicUtils.REQUEST_CODE_SELECT_PICS) {
            List<String> pathList = SelectPicUtils
                    .getCompressedPathsByLocalMedias(PictureSelector.obtainMultipleResult(data));
            // Only the first path is uploaded, matching the one-image pick requested in getImage,
            // and the stored alert's resultJs names the page function that gets the URL.
            if (pathList.size() > 0) {
                new TaskUploadImages(mQueue).startUpload(pathList.get(0),
                        "club/webjs/{year}{mon}/{day}/{random}{.suffix}",
                        new OnAlertImageUploadListener(itemWebAlertBase.resultJs));
            }
        }
    }

    private void initWebView() {
        // Turns on remote debugging of the web contents.
        X5WebView.setWebContentsDebuggingEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                Log.e("WebView start loading", url);
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Once a page has loaded, calls two functions defined by the page itself.
                webView.loadUrl("javascript:plan.getSpeed()");
                webView.loadUrl("javascript:is_share()");
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error, swaps the web view for the empty view that offers a retry.
                mWebView.setVisibility(View.GONE);
                layEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning false keeps every navigation inside this web view rather than handing
                // it to another app.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only fills the title when the intent supplied none.
                if (tvTitle.getText().toString().isEmpty()) {
                    tvTitle.setText(title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // While the view has a URL, the bar shows below 100 percent and hides at 100; with
                // no URL only its progress value is updated.
                if (!TextUtils.isEmpty(webView.getUrl())) {
                    if (mProgressBar != null && newProgress != 100) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    } else if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String str, JsResult jsResult) {
                // The alert is confirmed right away so the page's alert() call returns, and
                // returning true suppresses the default dialog. The text is posted to the handler,
                // so parsing and UI work run after this callback has returned.
                jsResult.confirm();
                Message message = Message.obtain();
                message.what = MSG_HANDLE_ALERT;
                message.obj = str;
                mHandler.sendMessage(message);
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back area finishes; the only other registered view is the empty view, whose click
        // restores the web view and reloads mUrl.
        if (v == layBack) {
            finish();
        } else {
            mWebView.setVisibility(View.VISIBLE);
            layEmptyView.setVisibility(View.GONE);
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Runs alert handling on the main looper, whichever thread the alert callback was delivered
     * on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.e("ZYN", "message");
            if (msg.what == MSG_HANDLE_ALERT) {
                handleAlert((String) msg.obj);
            }
        }
    };

    private void handleAlert(String alertText) {
        try {
            ItemWebAlertBase itemWebAlertBase = ItemWebAlertBase.parse(alertText);
            // Alerts that fail to parse or carry no type are ignored.
            if (itemWebAlertBase == null || TextUtils.isEmpty(itemWebAlertBase.type)) {
                return;
            }

            // 关闭页面
            if (itemWebAlertBase.closePage == 1) {
                // closePage 1 goes back one step in the web history while there is one, and
                // otherwise closes the activity.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                return;
            } else if (itemWebAlertBase.closePage == 2) {
                // closePage 2 closes the activity regardless of history; any other closePage value
                // falls through to the type switch.
                finish();
                return;
            }

            // Only "getLocalImage" triggers an action; other types are dropped.
            switch (itemWebAlertBase.type) {
                case "getLocalImage":
                    getImage(itemWebAlertBase);
                    break;
            }

        } catch (Exception e) {
            // A JSON error from getImage or any other failure ends here, so a bad alert only logs
            // a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * The alert now being served; takeSuccess and onActivityResult read its resultJs once the
     * picker or camera returns.
     */
    private ItemWebAlertBase itemWebAlertBase;

    private void getImage(ItemWebAlertBase itemWebAlertBase) throws JSONException {
        this.itemWebAlertBase = itemWebAlertBase;
        // "camera" starts a photo capture; any other value, or none, opens the gallery picker for
        // a single image.
        String sourceType = itemWebAlertBase.data.has("sourceType") ? itemWebAlertBase.data.getString("sourceType") : "";
        TakePhoto takePhoto = getTakePhoto();
        // Capture target in a temp folder on external storage, named by the current time in
        // milliseconds; its parent folder is created first if missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        // Compression and the own-gallery option are set on TakePhoto before capture starts, so
        // the result already comes through them.
        configCompress(takePhoto);
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        takePhoto.setTakePhotoOptions(builder.create());
        if ("camera".equals(sourceType)) {
            takePhoto.onPickFromCapture(imageUri);
        } else {
            SelectPicUtils.selectPics(this, false, 1, null, false);
        }
    }

    /**
     * 配置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {
        // Limits passed to the compressor: 1024000 bytes and 800 pixels via setMaxPixel;
        // enableReserveRaw(true) keeps the raw file as well.
        int maxSize = 1024000;
        int width = 800;
        CompressConfig config;
        config = new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(width)
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(config, false);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        TImage image = result.getImage();
        dialogWait.show();
        // Uploads the compressed copy rather than the raw capture, with the wait dialog shown
        // until the listener dismisses it.
        new TaskUploadImages(mQueue).startUpload(image.getCompressPath(),
                "club/webjs/{year}{mon}/{day}/{random}{.suffix}",
                new OnAlertImageUploadListener(itemWebAlertBase.resultJs));
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * Upload callbacks for one image, bound to the page function name that should receive the
     * uploaded URL.
     */
    private class OnAlertImageUploadListener implements TaskUploadImages.OnUploadImagesListener {

        private String mJSMethodName;

        public OnAlertImageUploadListener(String jsMethodName) {
            mJSMethodName = jsMethodName;
        }

        @Override
        public void onUploadStart() {
        }

        @Override
        public void onGetUpyunSecretSuccess(String random, String paramsAndSign) {
        }

        @Override
        public void onGetUpyunSecretFail() {
            // A failed secret request ends the upload, so the dialog is dismissed and a failure
            // toast shown.
            dialogWait.dismiss();
            ToastUtils.show("图片上传失败");
        }

        @Override
        public void onCancelSuccess() {

        }

        @Override
        public void onSuccess(List<String> urls) {

        }

        @Override
        public void onSingleSuccess(int index, int count, String url) {
            dialogWait.dismiss();
            // JSONObject.quote turns the URL into a quoted, escaped JavaScript string, so a
            // resultJs of "onImg" runs javascript:onImg("...") with the URL as its argument.
            mWebView.loadUrl("javascript:" + mJSMethodName + "(" + JSONObject.quote(url) + ")");
        }

        @Override
        public void onUploadImageError(String errorMsg) {
            // Upload errors dismiss the dialog and show the same failure toast.
            dialogWait.dismiss();
            ToastUtils.show("图片上传失败");
        }
    }
}
