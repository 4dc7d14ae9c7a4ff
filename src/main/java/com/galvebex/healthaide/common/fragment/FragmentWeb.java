/*
 * Hosts a web page in a Tencent X5 WebView and turns JavaScript alert() calls from that page into
 * native app actions. Pages open screens, share to WeChat or Weibo, pay, upload images, scan QR
 * codes and drive a Bluetooth wristband. An alert travels from onJsAlert through mHandler to
 * handleAlert, which dispatches on its JSON type, and results go back by loading
 * "javascript:callback('...')" URLs. The factory methods put all settings into the arguments
 * Bundle. onCreateView then runs its init steps in a fixed order, because later steps read fields
 * the earlier ones set. Share targets are kept in static fields and the isAlertShare and
 * hasAlertShare flags, while wristband state lives in HealthAideApplication and the static
 * mWatchControllerManager.
 */
package com.galvebex.healthaide.common.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.UMengClickCount;
import com.galvebex.healthaide.behave.model.ItemDiscovery;
import com.galvebex.healthaide.behave.model.ItemSpecialBarList;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.activity.ActivityClubActivities;
import com.galvebex.healthaide.club.activity.ActivityClubDynamic;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.activity.ActivityScheduleTable;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.model.ItemWebAlertBase;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.NetWorkUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ShareTools;
import com.galvebex.healthaide.common.util.TaskUploadImages;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCheck;
import com.galvebex.healthaide.fitness.activity.ActivityCoachOrder;
import com.galvebex.healthaide.fitness.activity.ActivityNewsImageMode;
import com.galvebex.healthaide.handring.action.AbstractAction;
import com.galvebex.healthaide.handring.action.GetBatteryAction;
import com.galvebex.healthaide.handring.action.GetDeviceInfoAction;
import com.galvebex.healthaide.handring.action.GetHeartRateAction;
import com.galvebex.healthaide.handring.action.StartRealTimeHeartRateAction;
import com.galvebex.healthaide.handring.action.StopRealTimeHeartRateAction;
import com.galvebex.healthaide.handring.listener.LKLDeviceConnectListener;
import com.galvebex.healthaide.handring.listener.OnGetInfoListener;
import com.galvebex.healthaide.handring.listener.WatchControllerListener;
import com.galvebex.healthaide.handring.manager.WatchControllerManager;
import com.galvebex.healthaide.handring.model.ConnectStatusData;
import com.galvebex.healthaide.handring.model.Device;
import com.galvebex.healthaide.handring.model.HeartRateData;
import com.galvebex.healthaide.handring.model.LKLDecodeResult;
import com.galvebex.healthaide.handring.model.LKLDeviceInfo;
import com.galvebex.healthaide.handring.model.LKLICCardInfo;
import com.galvebex.healthaide.handring.model.RealTimeBackData;
import com.galvebex.healthaide.handring.model.SearchResult;
import com.galvebex.healthaide.handring.model.WatchType;
import com.galvebex.healthaide.handring.service.RealTimeHeartRateService;
import com.galvebex.healthaide.handring.util.LDBluetoothHelper;
import com.galvebex.healthaide.mall.activity.ActivityMallGoodsDetail;
import com.galvebex.healthaide.mall.pay.bean.WxOrderData;
import com.galvebex.healthaide.mine.activity.ActivityFitnessDiary;
import com.galvebex.healthaide.mine.activity.ActivityMemberCard;
import com.galvebex.healthaide.mine.activity.ActivityMyPlan;
import com.galvebex.healthaide.mine.activity.ActivityProfile;
import com.galvebex.healthaide.mine.activity.ActivityQRCodeScan;
import com.galvebex.healthaide.mine.model.ItemLocation;
import com.galvebex.healthaide.mine.util.SendLocationToServerUtils;
import com.galvebex.healthaide.widget.BottomDialog.BottomDialog;
import com.galvebex.healthaide.widget.BottomDialog.DialogListViewItem;
import com.galvebex.healthaide.widget.x5webview.X5WebView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.impl.view.widget.TuProgressHub;
import org.lasque.tusdk.utils.TuSDKUtils;

/**
 * CommonWebView Fragment
 */
public class FragmentWeb extends Fragment implements View.OnClickListener, PlatformActionListener, DialogInterface.OnDismissListener
{
    /**
     * Extra key that the QR scan screen's result Intent carries, naming the page function that
     * receives the scanned code in onActivityResult.
     */
    public static final String INTENT_JS_METHOD_NAME = "INTENT_JS_METHOD_NAME";
    private static final String ARGS_PAGE_TYPE = "args_page_type";
    private static final String ARGS_URL = "args_url";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_SHARE_IMAGE = "args_share_image";
    private static final String ARGS_PLAN_ID = "args_plan_id";
    private static final String ARGS_PLAN_TYPE = "args_plan_type";
    private static final String ARGS_PLAN_ADDED = "args_plan_added";
    private static final String ARGS_COACH_USER_ID = "args_coach_user_id";
    /**
     * SharedPreferences key for whether the add-plan reminder may show; it is read with a default
     * of true, so the reminder shows until the user picks "no more".
     */
    private static final String SP_SHOW_REMIND_DIALOG = "SP_SHOW_REMIND_DIALOG";

    /**
     * Check-in screen result; when it returns OK the page is reloaded so it reflects the new
     * check-in.
     */
    private static final int REQUEST_CODE_CHECK = 2001;
    /**
     * QR scan result; onActivityResult passes the scanned text to the page function named in the
     * returned Intent.
     */
    private static final int REQUEST_CODE_GET_QR_CODE = 2002;
    /**
     * Request code for the storage and camera permissions asked for on every onCreateView; codes 1
     * and 2 used by getImage are handled separately.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 4001;


    /**
     * Static, so these are shared by every FragmentWeb instance; handleShare writes them for link
     * or image shares and the share dialog buttons in onClick read them.
     */
    private static boolean isSharePic = false;
    private static String shareUrl = "";
    private static String shareTitle = "";
    private static String shareDescription = "";

    /**
     * Static and created lazily by getmWatchControllerManager, so all instances and all wristband
     * actions use one controller for the life of the process.
     */
    public static WatchControllerManager mWatchControllerManager;

    /**
     * Builds a Plan page; the plan id, type and added flag go into the Bundle so checkPageType can
     * decide whether to show the add-plan button and reminder.
     */
    public static FragmentWeb getFragmentPlan(String url, String title, int plan_id, int planType, boolean isPlanAdded)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_PAGE_TYPE, PageType.Plan);
        bundle.putInt(ARGS_PLAN_ID, plan_id);
        bundle.putInt(ARGS_PLAN_TYPE, planType);
        bundle.putBoolean(ARGS_PLAN_ADDED, isPlanAdded);
        return getFragment(url, title, null, true, bundle);
    }

    /**
     * Builds a coach profile page; the coach's user id is later compared with the logged-in user
     * id to show the edit button.
     */
    public static FragmentWeb getFragmentCoach(String url, int coachUserId)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_PAGE_TYPE, PageType.Coach);
        bundle.putInt(ARGS_COACH_USER_ID, coachUserId);
        return getFragment(url, "教练主页", null, true, bundle);
    }

    /**
     * @param url           url
     * @param title         标题，如果URL有值，为了保证标题的正确性可以设置null
     * @param isHaveTitle   是否有标题
     * @param shareImageUrl 分享图片，默认为null
     */
    public static FragmentWeb getFragment(String url, String title, String shareImageUrl, boolean isHaveTitle, Bundle bundle)
    {
        FragmentWeb fragment = new FragmentWeb();
        if (url != null && !url.isEmpty() && !(url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:"))) {
            url = "http://" + url;
        }
        // A caller-supplied Bundle already carries the page type, so isHaveTitle is only used when
        // no Bundle is given.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putSerializable(ARGS_PAGE_TYPE, isHaveTitle ? PageType.Normal : PageType.NoTitle);
        }
        // URL, title and share image are always written, also into a caller's Bundle, overwriting
        // any values already there under these keys.
        bundle.putString(ARGS_URL, url);
        bundle.putString(ARGS_TITLE, title);
        bundle.putString(ARGS_SHARE_IMAGE, shareImageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String mTitle;
    private String mUrl;
    private PageType mPageType;
    private View mView;
    private View layTitle;
    private View layBack;
    private TextView tvTitle;
    private View layShare;
    private View layAddPlan;
    private View layCoachEdit;
    private X5WebView mWebView;
    private ProgressBar mProgressBar;
    private View layEmptyView;
    private OnLoadProgressChangeListener mOnLoadProgressChangeListener;
    private Dialog mShareDialog;
    private String mShareImageUrl;
    private SinaWeibo.ShareParams mParamsWeibo;
    private Wechat.ShareParams mParamsWeixin;
    private WechatMoments.ShareParams mParamsCircle;
    private Platform mPlatformWeixin;
    private Platform mPlatformCircle;
    private Platform mPlatformWeibo;
    private RequestQueue mQueue;
    private int mPlanId;
    private int mPlanType;
    private int mCoachUserId;
    private boolean mIsPlanAdded;
    private Dialog dialogWait;
    private int mClubId;
    private boolean isAlertShare;
    private String mAlertShareTitle;
    private String mAlertShareContent;
    private String mAlertShareImage;
    private String mAlertShareUrl;
    private ValueCallback<Uri> mFilePathCallback;
    private Activity mActivity;
    private Dialog dialogRemind;
    private Device mLKLDevice;
    private String mJSResultMethodName;
    /**
     * Created on the thread that constructs the fragment, so alert handling and the Alipay
     * completion both run there and can touch views; the Alipay result map in msg.obj is not read.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("ZYN", "message");
            if (msg.what == MSG_HANDLE_ALERT) {
                handleAlert((String) msg.obj);
            } else if (msg.what == ALIPAY_FLAG) {
                // Calls the page callback stored by handleAlertPay with no arguments once the
                // Alipay task returns.
                mWebView.loadUrl("javascript:" + mJSResultMethodName + "()");

            }

        }
    };
    private AlertDialog alertDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // A returned URI whose text contains "image" is taken as the picked file and handed to
            // the pending WebView callback.
            if (data != null && data.getData()!= null && data.getData().toString().contains("image")){
                Uri uri = data.getData();
                Log.e("ZYN", "url:" + uri.toString());
                if (mFilePathCallback != null)
                    mFilePathCallback.onReceiveValue(uri);
            }
            else if (!tmpPicPath.equals("")){
                Uri uri = Uri.fromFile(new File(tmpPicPath));
                Log.e("ZYN", "url:" + uri.toString());
                if (mFilePathCallback != null)
                    mFilePathCallback.onReceiveValue(uri);
                tmpPicPath = "";
            }else if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }


            // Runs after the file chooser handling above, so a check-in or QR result also passes
            // through that block first.
            if (requestCode == REQUEST_CODE_CHECK) {
                mWebView.reload();
            } else if (requestCode == REQUEST_CODE_GET_QR_CODE) {
                // The scan screen returns both the code and the function name; nothing is called
                // unless both are non-empty.
                String qrCode = data.getStringExtra(ActivityQRCodeScan.INTENT_QR_CODE_RESULT);
                String jsMethodName = data.getStringExtra(INTENT_JS_METHOD_NAME);
                if (!TextUtils.isEmpty(qrCode) && !TextUtils.isEmpty(jsMethodName)) {
                    // 转义扫描结果，避免注入到JS中
                    String safeQrCode = qrCode.replace("\\", "\\\\").replace("'", "\\'");
                    mWebView.loadUrl("javascript:" + jsMethodName + "('" + safeQrCode + "')");
                }
            }
        }else{
          // On cancel or failure the wait dialog is closed, and only camera or gallery requests
          // answer the file chooser with null.
          dialogWait.dismiss();
          if (mFilePathCallback != null && (requestCode == REQUEST_TAKE_PICTURE || requestCode == REQUEST_GALLERY))
              mFilePathCallback.onReceiveValue(null);
        }
    }

    /**
     * The order matters: initVariable sets mActivity and the page type that initView and bindData
     * use, and initView creates the views that initListener and bindData touch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        requestPermission();
        initVariable();
        initView(inflater);
        initListener();
        bindData();
        return mView;
    }

    /**
     * Asks for all three permissions at once if any one is missing; the answer arrives in
     * onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request missing storage and camera permissions.
            ActivityCompat.requestPermissions(getActivity(), new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Three sources share this method: PERMISSIONS_REQUEST_CODE from onCreateView, and codes 1
        // and 2 requested by getImage for camera and album.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An empty result array means the request was interrupted before the user
                // answered, so it is treated like a refusal with its own toast.
                if (grantResults.length == 0) {
                    TuProgressHub.showToast(getActivity(), "权限申请未同意，可能影响正常使用");
                } else {
                    // One denied permission is enough to warn; the loop returns on the first
                    // denial, so at most one toast appears.
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            TuProgressHub.showToast(getActivity(), "权限申请被拒绝，可能影响正常使用");
                            return;
                        }
                    }
                }
                break;
            // Album path from getImage; the gallery opens whatever the user answered.
            case 2:
                choosePhoto();
                break;
            // Camera path from getImage; the camera opens only when the first requested permission
            // was granted.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
        }
    }

    /**
     * Reads every setting from the arguments Bundle; a missing Bundle would fail here, so the
     * fragment must be built through the static factories.
     */
    private void initVariable()
    {
        SPUtils sp = SPUtils.getInstance();
        // Stores the host activity in mActivity as part of this call; the dialogs and redirects
        // built later rely on this field being set first.
        mQueue = VolleySingleton.getInstance(mActivity = getActivity()).getRequestQueue();
        mPageType = (PageType) getArguments().getSerializable(ARGS_PAGE_TYPE);
        mUrl = getArguments().getString(ARGS_URL);
        mTitle = getArguments().getString(ARGS_TITLE);
        mShareImageUrl = getArguments().getString(ARGS_SHARE_IMAGE);
        // Plan fields default to id 0, type 0 and added true, so a Plan page without them never
        // shows the add-plan button.
        if (mPageType == PageType.Plan) {
            mPlanId = getArguments().getInt(ARGS_PLAN_ID, 0);
            mPlanType = getArguments().getInt(ARGS_PLAN_TYPE, 0);
            mIsPlanAdded = getArguments().getBoolean(ARGS_PLAN_ADDED, true);
        } else if (mPageType == PageType.Coach) {
            mCoachUserId = getArguments().getInt(ARGS_COACH_USER_ID, 0);
        }
        // Club id of the logged-in user, read from the same preference that authClub writes after
        // a successful club join.
        mClubId = sp.getInt("user_club_id");
    }

    /**
     * Finds every view, then builds the wait dialog, share dialog and WebView clients; these must
     * exist before initListener and bindData run.
     */
    private void initView(LayoutInflater inflater)
    {
        // Inflated without a parent, so layout params of the root are not resolved against the
        // container.
        mView = inflater.inflate(R.layout.fragment_web, null);
        layTitle = mView.findViewById(R.id.lay_title);
        layBack = mView.findViewById(R.id.lay_title_back);
        tvTitle = (TextView) mView.findViewById(R.id.tv_title);
        layShare = mView.findViewById(R.id.lay_title_share);
        layAddPlan = mView.findViewById(R.id.lay_title_add);
        layCoachEdit = mView.findViewById(R.id.lay_title_coach_edit);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.pb_web);
        mWebView = (X5WebView) mView.findViewById(R.id.wv_web);
        layEmptyView = mView.findViewById(R.id.lay_web_empty);

        // NoTitle pages hide the whole title bar, which also hides the back, share, add and edit
        // buttons inside it.
        if (mPageType == PageType.NoTitle)
            layTitle.setVisibility(View.GONE);

        // Created once here and reused by image upload, plan subscribe and onActivityResult, which
        // dismiss it without null checks.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, null);
        initShareDialog();
        initWebView();
    }

    private void initListener()
    {
        layBack.setOnClickListener(this);
        layShare.setOnClickListener(this);
        layAddPlan.setOnClickListener(this);
        layCoachEdit.setOnClickListener(this);
        layEmptyView.setOnClickListener(this);
    }
    /**
     * Computed once when the class loads; camera captures from choosePicture are written under
     * this directory.
     */
    public static final String IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.galvebex.healthaide/images/";
    /**
     * Starts as the image directory so choosePicture can create it, then is replaced by the file
     * of each new capture.
     */
    private File tmpPicFile = new File(IMG_PATH);
    /**
     * Empty means no camera capture is pending; onActivityResult checks it to tell a camera result
     * from a gallery result.
     */
    private String tmpPicPath = "";
    /**
     * Camera and gallery codes used by choosePicture; onActivityResult answers the file chooser
     * with null when either is cancelled.
     */
    public static final int REQUEST_TAKE_PICTURE = 3001;
    public static final int REQUEST_GALLERY = 3002;
    /**
     * Installs the page and chrome clients that connect the loaded page to the native side.
     */
    private void initWebView() {
        X5WebView.setWebContentsDebuggingEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                hasAlertShare = false;
                Log.e("WebView start loading", s);
                super.onPageStarted(webView, s, bitmap);

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                webView.loadUrl("javascript:plan.getSpeed()");
                webView.loadUrl("javascript:is_share()");
                hasAlertShare = false;
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                mWebView.setVisibility(View.GONE);
                layEmptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                if (tvTitle.getText().toString().isEmpty()) {
                    tvTitle.setText(s);
                }
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                mProgressBar.setProgress(i);
                if (!TextUtils.isEmpty(webView.getUrl())) {
                    if (mProgressBar == null || i == 100) {
                        if (mProgressBar != null)
                            mProgressBar.setVisibility(View.GONE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                // Every progress value, including 100, is also passed to an optional outside
                // listener.
                if (mOnLoadProgressChangeListener != null)
                    mOnLoadProgressChangeListener.onProgressChange(i);
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String message, JsResult jsResult) {
                jsResult.confirm();
                // Only pages of the site the screen opened drive the app, not pages of other sites reached by links
                if (mUrl == null || !TextUtils.equals(Uri.parse(s).getHost(), Uri.parse(mUrl).getHost())) {
                    return true;
                }
                // The message is handed to mHandler rather than handled inside this callback, so
                // handleAlert runs as a separate step on the handler's thread.
                Message msg = Message.obtain();
                msg.what = MSG_HANDLE_ALERT;
                msg.obj = message;
                mHandler.sendMessage(msg);
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            //扩展支持5.0以下版本
            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback,String acceptType, String capture) {
                // The callback is kept until onActivityResult or a cancel answers it; each
                // overload replaces any earlier one.
                mFilePathCallback = filePathCallback;
                choosePicture();

            }
            // Overload without the capture argument; same flow as above.
            public void openFileChooser(ValueCallback<Uri> filePathCallback,String acceptType ) {
                mFilePathCallback = filePathCallback;
                choosePicture();
            }
            // Overload with the callback only; same flow as above.
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                mFilePathCallback = filePathCallback;
                choosePicture();
            }
        });

    }
    private  Uri imageUri;
    /**
     * Offers camera or gallery in a bottom sheet; whichever is chosen, the outcome reaches
     * mFilePathCallback through onActivityResult or the cancel listener.
     */
    private void choosePicture() {
        Log.e("ZYN", "show choose Picture");
        BottomDialog dialog = new BottomDialog(getActivity(), R.style.transparentFrameWindowStyle);
        dialog.addItem(new DialogListViewItem("拍照"));
        dialog.addItem(new DialogListViewItem("从相册选择"));
        dialog.setOnBottomDialogItemOnClickListener(new BottomDialog.OnBottomDialogItemOnClickListener() {
            @Override
            public void onItemClick(DialogListViewItem item, int position) {
                // Position 0 is the camera item and 1 the gallery item, matching the order they
                // were added above.
                if (position == 0){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The directory must exist before the camera app can write the capture file
                    // into it.
                    if (!tmpPicFile.exists()){
                        tmpPicFile.mkdirs();
                    }
                    // The file name is built from the current time to the second plus ".jpg", and
                    // tmpPicPath records it for onActivityResult.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String fileName = sdf.format(new Date()) + ".jpg";
                    tmpPicFile = new File(IMG_PATH, fileName);
                    tmpPicPath = IMG_PATH + fileName;
                    if (tmpPicFile != null) {
                        if (Build.VERSION.SDK_INT < 24) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPicFile));
                            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
                        } else {
                            ContentValues contentValues = new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA, tmpPicFile.getAbsolutePath());
                            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
                        }
                    }
                }else if (position == 1){
                    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                    gallery.setType("image/*");
                    startActivityForResult(gallery, REQUEST_GALLERY);
                }else{
                    // Any other position answers the chooser with null so the page does not wait.
                    mFilePathCallback.onReceiveValue(null);
                }
            }
        });
        // Dismissing the sheet without a choice also answers the chooser with null.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.e("ZYN", "取消");
                if (mFilePathCallback != null)
                    mFilePathCallback.onReceiveValue(null);
            }
        });

        dialog.show();
    }

    /**
     * Also used as the retry action from the empty view, so it must be fine to run more than once.
     */
    private void bindData()
    {

        // An empty title is skipped so onReceivedTitle can fill the bar from the page.
        if (!TextUtils.isEmpty(mTitle))
            tvTitle.setText(mTitle);
        if (!TextUtils.isEmpty(mUrl))
            mWebView.loadUrl(mUrl);
        checkPageType();
    }

    /**
     * Sets the title bar buttons from the page type; the add and edit buttons are hidden for any
     * other type.
     */
    private void checkPageType()
    {
        if (mPageType == PageType.Plan) {
            // The add button shows only for a real plan (id not 0) not yet added; the reminder
            // dialog is built once on first need and shown each time until turned off.
            if (mPlanId != 0 && !mIsPlanAdded) {
                layAddPlan.setVisibility(View.VISIBLE);
                if (getAddPlanRemindDialogIsEnable()) {
                    if (dialogRemind == null)
                        initAddPlanRemindDialog();
                    dialogRemind.show();
                }
            } else {
                layAddPlan.setVisibility(View.GONE);
            }
        } else {
            layAddPlan.setVisibility(View.GONE);
        }

        // The edit button appears only when the coach page belongs to the logged-in user, by
        // comparing with the stored user id.
        if (mPageType == PageType.Coach) {
            // 当前用户就是当前主页的教练
            if (mCoachUserId == SPUtils.getInstance().getInt("userid")) {
                layCoachEdit.setVisibility(View.VISIBLE);
            } else {
                layCoachEdit.setVisibility(View.GONE);
            }
        } else {
            layCoachEdit.setVisibility(View.GONE);
        }
    }

    /**
     * What codes for mHandler: alerts from the page and the Alipay completion.
     */
    private static final int MSG_HANDLE_ALERT = 1001;
    private static final int ALIPAY_FLAG = 5001;
    /**
     * Scan results reused across scans; cleared at the start of each mamboStartEearch.
     */
    private List<SearchResult.ClientsBean> clients = new ArrayList<>();
    /**
     * Dispatches one alert text from the page. The checks run in order: the literal
     * "is_share_true", then old-style check-in JSON, then typed JSON through ItemWebAlertBase.
     * Text that is not JSON, such as alert("hello"), throws JSONException and is shown as a plain
     * dialog.
     */
    private void handleAlert(String msg) {
        // This literal answers the is_share() hook from onPageFinished and makes later shares ask
        // the page for its data.
        if (msg.equals("is_share_true")) {
            hasAlertShare = true;
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            //判断传来的JSON 是否是 打卡
            if (json.has("clock") && json.has("url")) {
                // Check-in JSON without a type field; clock and url must both be present, and the
                // other fields are required too or JSONException shows the text instead.
                ActivityCheck.redirectToActivity(mActivity, json.getString("clock"), json.getString("url"),
                        json.getInt("checkCount"), json.getString("planName"), json.getInt("planCheckCount"), false, false,
                        REQUEST_CODE_CHECK);
                return;
            }
            ItemWebAlertBase alertItem = ItemWebAlertBase.parse(msg);
            // JSON without a usable type is not a command, so it is shown to the user as text.
            if (alertItem == null || TextUtils.isEmpty(alertItem.type)) {
                showAlert(msg);
                return;
            }
            // closePage 1 steps back in the WebView history if possible, otherwise finishes the
            // activity; closePage 2 always finishes; either way the type is ignored.
            if (alertItem.closePage == 1) {
                if (mWebView.canGoBack())
                    mWebView.goBack();
                else
                    mActivity.finish();
                return;
            }
            if (alertItem.closePage == 2) {
                mActivity.finish();
                return;
            }
            // Each case below reads its fields strictly, so a missing field raises JSONException
            // and the raw text is shown as a dialog.
            switch (alertItem.type) {
                // All four share types go through handleAlertShare, which maps each one to a
                // target.
                case "pushWechatFriendShare":
                case "pushFriendCircleShare":
                case "pushWeiboShare":
                case "pushShareBar":
                    handleAlertShare(alertItem);
                    break;
                case "showShare":
                    handleShare(alertItem);
                    break;
                case "getLocalImage":
                    getImage(alertItem);
                    break;
                // The typed clock command reads its fields from the top level of the JSON, while
                // pushClock below reads them from the data object.
                case "clock":
                    ActivityCheck.redirectToActivity(mActivity, json.getString("clock"),
                    		json.getString("url"), json.getInt("checkCount"),
                    		json.getString("planName"), json.getInt("planCheckCount"),
                            false, false, REQUEST_CODE_CHECK);
                    break;
                case "pushClock":
                    ActivityCheck.redirectToActivity(mActivity, alertItem.data.getString("clock"),
                            alertItem.data.getString("url"), alertItem.data.getInt("checkCount"),
                            alertItem.data.getString("planName"), alertItem.data.getInt("planCheckCount"),
                            false, false, REQUEST_CODE_CHECK);
                    break;
                // The network type is passed to the page's result function as a single-quoted
                // string argument.
                case "getNetworktype":
                    mWebView.loadUrl("javascript:" + alertItem.resultJs + "('" + NetWorkUtils.getNetWorkType(mActivity) + "')");
                    break;
                // The location JSON is placed inside single quotes in the script, so it reaches
                // the page as a string the page must parse.
                case "getLocation":
                    ItemLocation location = SendLocationToServerUtils.getInstance().getLocation();
                    mWebView.loadUrl("javascript:" + alertItem.resultJs + "('" + location.convertToJson() + "')");
                    break;
                case "pushMyplan":
                    ActivityMyPlan.redirectToActivity(mActivity);
                    break;
                // The join request is sent only when the page forces it (ForceReg 1) or the user
                // has no stored club (id 0); otherwise the alert is dropped.
                case "AuthCode_AuthClub":
                    //判断是否强制验证或者本身有俱乐部
                    if (json.getInt("ForceReg") == 1 || SPUtils.getInstance().getInt("user_club_id") == 0) {
                        authClub(json.getString("AuthCode"), json.getString("AuthClub"));
                    } else {
                        return;
                    }
                    break;
                // Without a stored club id the activity list is not opened and a toast explains
                // why.
                case "pushActivityList":
                    if (SPUtils.getInstance().getInt("user_club_id") == 0) {
                        ToastUtils.show("没有加入俱乐部，无法进入俱乐部活动页面");
                    } else {
                        ActivityClubActivities.redirectHealthInvitationAcyivity(mActivity, "");
                    }
                    break;
                case "pushClubTimetable":
                    Intent intent = new Intent(mActivity, ActivityScheduleTable.class);
                    intent.putExtra("intent_title", "课程表");
                    startActivity(intent);
                    break;
                case "pushClubCoachList":
                    ActivityFitnessCoach.redirectToActivity(mActivity, "教练");
                    break;
                case "pushClubNews":
                    ActivityClubDynamic.redirectToActivity(mActivity, "俱乐部动态");
                    break;
                // Opens an interest circle by its name and id from the data object.
                case "pushInterestCircle":
                    ActivityCircleTopicList.redirectToActivityInterestCircle(mActivity,
                            alertItem.data.getString("tasteName"), alertItem.data.getInt("tasteId"), false);
                    break;
                // hasSpecialBar 0 builds one bar from linkTo, which must parse as an int; 1 copies
                // each entry of specialBarList; any other value opens the screen with no bars.
                case "pushNewsCategory":
                    ItemDiscovery item = new ItemDiscovery();
                    item.title = alertItem.data.getString("title");
                    if (alertItem.data.getInt("hasSpecialBar") == 0) {
                        ItemSpecialBarList list = new ItemSpecialBarList();
                        list.id = Integer.parseInt(alertItem.data.getString("linkTo"));
                        list.title = alertItem.data.getString("title");
                        list.appearMode = alertItem.data.getInt("appearMode");
                        list.isText = alertItem.data.getInt("isText");
                        item.specialBarList.add(list);
                    } else if (alertItem.data.getInt("hasSpecialBar") == 1) {
                        if (alertItem.data.has("specialBarList") && alertItem.data.getJSONArray("specialBarList") != null) {
                            JSONArray array = alertItem.data.getJSONArray("specialBarList");
                            for (int i = 0; i < array.length(); i++) {
                                ItemSpecialBarList list = new ItemSpecialBarList();
                                JSONObject jsonObject = array.getJSONObject(i);
                                list.id = jsonObject.getInt("id");
                                list.title = jsonObject.getString("title");
                                list.appearMode = jsonObject.getInt("appearMode");
                                list.isText = jsonObject.getInt("isText");
                                item.specialBarList.add(list);
                            }
                        }
                    }
                    ActivityNewsImageMode.redirectToActivity(mActivity, item);
                    break;
                case "pushNewWebview":
                    String url = alertItem.data.getString("url");
                    if (!TextUtils.isEmpty(url) && !(url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:"))) {
                        url = "http://" + url;
                    }
                    mWebView.loadUrl(url);
                    break;
                case "cantShare":
                    ToastUtils.show("该页面不允许分享");
                    break;
                // Only hides the share button when hiddenShare is 1; nothing here shows it again.
                case "setShareInvisible":
                    if (alertItem.data.getInt("hiddenShare") == 1)
                        layShare.setVisibility(View.GONE);
                    break;
                // Opens the URL with ACTION_VIEW, so the system picks a browser or matching app
                // outside this WebView.
                case "OpenBySysBrowser":
                    Intent intentSystem = new Intent();
                    intentSystem.setAction("android.intent.action.VIEW");
                    intentSystem.setData(Uri.parse(alertItem.data.getString("url")));
                    startActivity(intentSystem);
                    break;
                case "reloadPage":
                    mWebView.reload();
                    break;
                // The result function is passed only when needResult is 1; otherwise an empty name
                // is sent, and onActivityResult then skips the callback.
                case"getScanResult":
                    ActivityQRCodeScan.redirectToActivityForResult(mActivity, REQUEST_CODE_GET_QR_CODE,
                            alertItem.needResult == 1 ? alertItem.resultJs : "");
                    break;
                // Shows the clubId and pushLogId values from the data object joined by "---".
                case "superPush":
                    ToastUtils.show(alertItem.data.getString("clubId") + "---" + alertItem.data.getString("pushLogId"));
                    break;
                // Starts a wristband scan with timeout 20 on API 21 and above. Devices are kept
                // only when their name contains a fixed brand string, and when the scan stops the
                // list goes to mamboStartEearchRet as JSON with is_finish "YES". Below API 21 a
                // toast says the band is not supported.
                case "mamboStartEearch":
                    clients.clear();
                    showLoadingDialog();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startScanBand(20, getActivity(), new LDBluetoothHelper.SearchResultListener() {
                            @Override
                            public void onSearchOneDevice(BluetoothDevice bluetoothDevice, int i) {
                                Log.e("ZYN", "---------------------" + bluetoothDevice.getName() + "---------" + bluetoothDevice.getAddress());
                                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("Lakala"))
                                    clients.add(new SearchResult.ClientsBean(bluetoothDevice.getName(), bluetoothDevice.getAddress()));
                            }

                            @Override
                            public void onSearchStop() {

                                SearchResult result = new SearchResult();
                                result.setClients(clients);
                                result.setIs_finish("YES");
                                mWebView.loadUrl("javascript:mamboStartEearchRet('" + new Gson().toJson(result) + "')");
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSearchFaild(String s) {
                                ToastUtils.show(s);
                                dismissLoadingDialog();
                            }
                        });
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.show("当前版本不支持手环");
                    }

                    break;
                // connectDevice shows the loading dialog; the listener closes it after either
                // outcome, sets the app-wide connected flag and reports OK or FAILED to the page.
                case "mamboConnect": {
                    //获取uuid，连接带设备
                    connectDevice(alertItem.data.getString("UUID"), new LKLDeviceConnectListener() {
                        @Override
                        public void connectResult(boolean result, int errorCode) {


                            if (result) {
                                HealthAideApplication.getInstance().isConnectBand = true;
                                mWebView.loadUrl("javascript:mamboConnectRet('OK')");
                                // After a good connect, the device info and battery chain runs to
                                // store the band address and serial in preferences; a failure
                                // there is ignored.
                                getConnectStatus(new OnGetInfoListener() {
                                    @Override
                                    public void success(ConnectStatusData data) {
                                        SPUtils.getInstance().putString("band_address", data.getUUID());
                                        SPUtils.getInstance().putString("band_sn", data.getLakalaSn());
                                    }

                                    @Override
                                    public void faile(String errMsg) {

                                    }
                                });
                            } else {
                                HealthAideApplication.getInstance().isConnectBand = false;
                                mWebView.loadUrl("javascript:mamboConnectRet('FAILED')");

                            }
                            dismissLoadingDialog();
                        }
                    });

                }
                break;
                // Requires the app-wide connected flag; the page gets the status object as JSON
                // from mamboStatusRet, or the user gets a toast.
                case "mamboStatus":
                {
                    //获取连接详情
                    if (HealthAideApplication.getInstance().isConnectBand) {
                        showLoadingDialog();
                        getConnectStatus(new OnGetInfoListener() {
                            @Override
                            public void success(ConnectStatusData data) {
                                mWebView.loadUrl("javascript:mamboStatusRet('" + new Gson().toJson(data) + "')");

                                dismissLoadingDialog();

                            }

                            @Override
                            public void faile(String errMsg) {
                                dismissLoadingDialog();
                                ToastUtils.show(errMsg);

                            }
                        });

                    } else {
                        ToastUtils.show("还未连接到设备");
                    }

                }
                break;
                // One-off heart rate read; the value goes to mamboHeartRateRet as a string, and
                // progress, success and failure all close the loading dialog.
                case "mamboHeartRate":
                    //获取单次心率
                    if (HealthAideApplication.getInstance().isConnectBand) {
                        showLoadingDialog();
                        getOnceHeartRate(new GetHeartRateAction.GetHeartRateResultListener() {
                            @Override
                            public void onGetHeartRateSuccess(int i) {

                                mWebView.loadUrl("javascript:mamboHeartRateRet('" + i + "')");
                                dismissLoadingDialog();

                            }

                            @Override
                            public void onActionProgress() {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onActionFailed() {
                                dismissLoadingDialog();
                                ToastUtils.show("获取单次心率失败");

                            }
                        });

                    } else {
                        ToastUtils.show("还未连接到设备");
                    }
                    break;
                // On the action result the app marks live monitoring on and records its start time
                // in seconds (milliseconds divided by 1000). It then starts
                // RealTimeHeartRateService; the upload uses that start time as its index.
                case "mamboStartHeartRateRealTimeMonitor":
                    //开启实时心率测量
                    if (HealthAideApplication.getInstance().isConnectBand) {
                        showLoadingDialog();

                        startRealTimeHeartRate(new StartRealTimeHeartRateAction.StartRealTimeHeartRateResultListener() {
                            @Override
                            public void onStartRealTimeHeartRateResult(boolean b) {
                                ToastUtils.show("开启实时心率测量成功");

                                HealthAideApplication.getInstance().isStartRealTimeHeartRate = true;
                                HealthAideApplication.getInstance().startRealTimeHeartRateDate = new Date().getTime() / 1000;
                                dismissLoadingDialog();
                                getActivity().startService(new Intent(getActivity(), RealTimeHeartRateService.class));
                            }

                            @Override
                            public void onActionProgress() {
                                dismissLoadingDialog();

                            }

                            @Override
                            public void onActionFailed() {
                                dismissLoadingDialog();
                                ToastUtils.show("开启实时心率测量失败");

                            }
                        });
                    } else {
                        ToastUtils.show("还未连接到设备");
                    }
                    break;
                // Stops live monitoring and the service, then uploads the buffered readings if
                // there are any.
                case "mamboStopHeartRateRealTimeMonitor":

                    //关闭实时心率测量
                    if (HealthAideApplication.getInstance().isConnectBand) {
                        showLoadingDialog();

                        stopRealTimeHeartRate(new StopRealTimeHeartRateAction.StopRealTimeHeartRateResultListener() {
                            @Override
                            public void onStopRealTimeHeartRateResult(boolean b) {
                                ToastUtils.show("关闭实时心率测量成功");
                                HealthAideApplication.getInstance().isStartRealTimeHeartRate = false;
                                dismissLoadingDialog();
                                getActivity().stopService(new Intent(getActivity(), RealTimeHeartRateService.class));
                                if (HealthAideApplication.getInstance().getHeartRateCount() > 0)
                                    uploadRealTimeHeartRateData(HealthAideApplication.getInstance().getAllHeartRateDataList());
                            }

                            @Override
                            public void onActionProgress() {
                                dismissLoadingDialog();

                            }

                            @Override
                            public void onActionFailed() {
                                dismissLoadingDialog();
                                ToastUtils.show("关闭实时心率测量失败");

                            }
                        });

                    } else {
                        ToastUtils.show("还未连接到设备");
                    }
                    break;
                // Returns the latest buffered live reading as JSON; it needs both a connection and
                // live monitoring already started.
                case "mamboHeartRateRealTimeMonitor":
                    if (HealthAideApplication.getInstance().isConnectBand) {
                        if (!HealthAideApplication.getInstance().isStartRealTimeHeartRate)
                            ToastUtils.show("没有开启实时心率");
                        else {
                            HeartRateData data = HealthAideApplication.getInstance().getLastHeartRateData();

                            if (data != null)
                                mWebView.loadUrl("javascript:mamboHeartRateRealTimeMonitorRet('" + new Gson().toJson(data) + "')");
                            else
                                ToastUtils.show("没有获取到实时心率");
                        }


                    } else {
                        ToastUtils.show("还未连接到设备");
                    }
                    break;
                // Both chat types read userId from the raw JSON's data object and pass it as a
                // string.
                case "pushPrivateTalk":
                case "pushCoachVcChat":
                    //聊天
                    ActivityChat.redirectToActivitySingleChat(mActivity, json.getJSONObject("data").getInt("userId") + "");
                    break;
                // The coach is built from the whole alert text plus this page's URL.
                case "pushCoachBook":
                case "pushCoachVcBooking": {
                    //预定教练
                    ItemCoach coach = ItemCoach.parserAlertCoach(msg, mUrl);
                    ActivityCoachOrder.redirectToActivity(mActivity, coach);

                }
                break;
                // The coach field holds a JSON string that Gson maps straight to ItemCoach.
                case "openNativeCoachOrder": {
                    String data = json.getString("coach");
                    ItemCoach coach = new Gson().fromJson(data, ItemCoach.class);
                    ActivityCoachOrder.redirectToActivity(getActivity(), coach);
                }
                break;
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                case "pushCall":
                case "pushCoachVcCall":
                    //电话
                    String phone = alertItem.data.getString("phone");
                    Intent intentPhone = new Intent();
                    intentPhone.setAction("android.intent.action.DIAL");
                    intentPhone.setData(Uri.parse("tel:" + phone));
                    startActivity(intentPhone);
                    break;
                // Opens the logged-in user's own diary, while pushCoachVcDiary opens the diary of
                // the userId the page sends.
                case "pushDiary":
                    ActivityFitnessDiary.redirectToActivity(mActivity, SPUtils.getInstance().getInt("userid") + "");
                    break;
                case "pushCoachVcDiary":
                    //查看指定用户的日记
                    ActivityFitnessDiary.redirectToActivity(mActivity, json.getJSONObject("data").getInt("userId") + "");
                    break;
                case "pushClubCircle":
                    //俱乐部圈子
                    ActivityCircleTopicList.redirectToActivityFitnessCircle(mActivity,
                            alertItem.data.getString("tasteName"), false);
                    break;
                // openMap picks the Baidu Map app or a web link from the data object.
                case "pushMap":
                    //定位地址
                    openMap(alertItem);
                    break;
                // Payment: handleAlertPay reads the raw JSON for the order data and pay type.
                case "getPayBar":
                    Log.e("ZYN", "--------------4-----------------");
                    handleAlertPay(alertItem, json);
                    break;
                // Same scan flow as getScanResult.
                case "fitoneScan":
                    ActivityQRCodeScan.redirectToActivityForResult(mActivity, REQUEST_CODE_GET_QR_CODE,
                            alertItem.needResult == 1 ? alertItem.resultJs : "");
                    break;
                case "storeGoods":
                    ActivityMallGoodsDetail.redirectToActivity(mActivity,
                            alertItem.data.getInt("storeId"), alertItem.data.getInt("goodsId"));
                    break;
                case "mycard":
                    ActivityMemberCard.redirectToActivity(mActivity);
                    break;
                // An unknown type is shown to the user as the raw alert text.
                default:
                    showAlert(msg);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showAlert(msg);
        }
    }

    /**
     * Handles the share request the title share button gets back from the page. Type 0 forbids
     * sharing, type 1 shares a link and type 2 shares an image; other types do nothing. A missing
     * field makes the whole request log and stop.
     */
    private void handleShare(ItemWebAlertBase alertItem) {
        try {
            int type = alertItem.data.getInt("type");
            Log.e("ZYN", new Gson().toJson(alertItem));
            if (type == 0) {
                ToastUtils.show("该页面不允许分享");
            } else if (type == 1) {
                // Link share: the static fields are filled for onClick, which calls the
                // three-argument share methods when a dialog button is tapped.
                isSharePic = false;
                shareUrl = alertItem.data.getString("url");
                // The image is optional, so its lookup has its own catch and a missing img keeps
                // the current share image without aborting the share.
                try {
                    if (alertItem.data.getString("img") != null && !alertItem.data.getString("img").equals(""))
                        mShareImageUrl = alertItem.data.getString("img");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                shareTitle = alertItem.data.getString("title");
                shareDescription = alertItem.data.getString("description");
                mShareDialog.show();
            } else if (type == 2) {
                // imgStr is expected as a data URL; only the text after the first comma is decoded
                // as Base64 into a bitmap. An empty imgStr leaves shareBitmap as it was.
                if (!alertItem.data.getString("imgStr").equals("")) {
                    byte[] imgBytes = Base64.decode(alertItem.data.getString("imgStr").split(",")[1], Base64.DEFAULT);
                    shareBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    // Pages whose URL contains "/classTable" also log an analytics click event.
                    if (mUrl.contains("/classTable"))
                        MobclickAgent.onEvent(mActivity, UMengClickCount.ClassTableShareClick);
                }
                isSharePic = true;
                mShareDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts all buffered live heart-rate readings as one JSON payload. Each reading becomes a
     * [updateTime, heartRate] pair, so two readings give [[t1,72],[t2,75]]. The payload also
     * carries the band serial, the user id and the start time as index.
     */
    public void uploadRealTimeHeartRateData(List<HeartRateData> list) {
        // Snapshot of what is sent, so the success handler can remove exactly these readings while
        // new ones keep arriving in the shared list.
        final List<HeartRateData> sent = new ArrayList<>(list);

        HashMap<String, String> params = new HashMap<String, String>();
        RealTimeBackData data = new RealTimeBackData();
        data.setLakala_sn(SPUtils.getInstance().getString("band_sn"));
        data.setApp_build("com.galvebex.healthaide");
        data.setType("HEART");
        data.setIndex(HealthAideApplication.getInstance().startRealTimeHeartRateDate);
        data.setUser_id(SPUtils.getInstance().getInt("userid"));
        List<List<Long>> listData = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<Long> listInner = new ArrayList<>();
            listInner.add(Long.valueOf(list.get(i).getUpdateTime()));
            listInner.add(Long.valueOf(list.get(i).getHeartRate()));
            listData.add(listInner);
        }
        // The server receives the whole object as one form field named "data".
        data.setData(listData);
        Gson gson = new Gson();
        params.put("data", gson.toJson(data));

        //提交服务器
        VolleyUtils.post(mQueue, System.getProperty("healthaide.band.push.url", "http://band.service.example/v1/mamboPush"), params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {


                // Only the readings sent are removed; those that arrived meanwhile stay.
                HealthAideApplication.getInstance().getAllHeartRateDataList().removeAll(sent);


            }

            // On error nothing is removed, so the readings stay buffered and go out with the next
            // stop.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    /**
     * Builds the stop action, attaches the caller's listener, binds it to the shared controller
     * and runs it if valid.
     */
    private void stopRealTimeHeartRate(StopRealTimeHeartRateAction.StopRealTimeHeartRateResultListener listener) {
        StopRealTimeHeartRateAction stopAction = new StopRealTimeHeartRateAction();
        stopAction.setActionResultListener(listener);
        stopAction.setDevice(getmWatchControllerManager());
        execAction(stopAction);
    }

    /**
     * 开启实时心率测量
     */
    private void startRealTimeHeartRate(StartRealTimeHeartRateAction.StartRealTimeHeartRateResultListener listener) {
        // Same pattern as stopping: listener, shared controller, then execAction.
        StartRealTimeHeartRateAction startAction = new StartRealTimeHeartRateAction();
        startAction.setActionResultListener(listener);
        startAction.setDevice(getmWatchControllerManager());
        execAction(startAction);
    }

    /**
     * 获取单次心率
     */
    private void getOnceHeartRate(GetHeartRateAction.GetHeartRateResultListener listener) {

        // The single-read action follows the same listener, controller and execAction pattern.
        GetHeartRateAction getHeartRateAction = new GetHeartRateAction();
        getHeartRateAction.setActionResultListener(listener);
        getHeartRateAction.setDevice(getmWatchControllerManager());
        execAction(getHeartRateAction);
    }


    /**
     * Chains two device actions: device info first, then battery through getBattery. The listener
     * gets one success with both combined, or one failure message from whichever step failed.
     */
    private void getConnectStatus(OnGetInfoListener listener) {
        GetDeviceInfoAction getDeviceInfoAction = new GetDeviceInfoAction();
        getDeviceInfoAction.setActionResultListener(new GetDeviceInfoAction.GetDeviceInfoActionResultListener() {
            @Override
            public void onGetDeviceInfoSuccess(LKLDeviceInfo lklDeviceInfo) {
                getBattery(lklDeviceInfo, listener);

            }

            @Override
            public void onActionProgress() {
            }

            @Override
            public void onActionFailed() {
                listener.faile("获取设备信息失败");

            }
        });
        getDeviceInfoAction.setDevice(getmWatchControllerManager());
        execAction(getDeviceInfoAction);
    }

    /**
     * On success builds the status with the serial and address from the info step, the battery
     * level, connected "YES" and a fixed model label.
     */
    private void getBattery(LKLDeviceInfo lklDeviceInfo, OnGetInfoListener listener) {
        GetBatteryAction getBatteryAction = new GetBatteryAction();
        getBatteryAction.setActionResultListener(new GetBatteryAction.GetBatteryActionResultListener() {
            @Override
            public void onGetBatterySuccess(int battery) {
                ConnectStatusData data = new ConnectStatusData("YES", lklDeviceInfo.getSN(), battery, "LakalaB3", lklDeviceInfo.getAddress());
                listener.success(data);

            }

            @Override
            public void onActionProgress() {
            }


            @Override
            public void onActionFailed() {
                listener.faile("获取电量失败");
            }
        });
        getBatteryAction.setDevice(getmWatchControllerManager());
        execAction(getBatteryAction);
    }

    /**
     * Starts an action only when its own validation passes; otherwise nothing runs and none of the
     * action's listener callbacks fire.
     */
    private void execAction(AbstractAction action) {
        if (action.isValidation()) {
            action.start();
        }
    }

    /**
     * Creates the shared controller on first use with a listener that ignores every event, and
     * sets the watch type once at creation. Later calls return the same instance whichever
     * fragment asks.
     */
    public WatchControllerManager getmWatchControllerManager() {
        if (mWatchControllerManager == null) {
            mWatchControllerManager = WatchControllerManager.getInstance(new WatchControllerListener() {
                @Override
                public void onWaitingForDevice() {

                }

                @Override
                public void onDeviceConnected() {

                }

                @Override
                public void onDeviceDisconnected() {

                }

                @Override
                public void onInterrupted() {

                }

                @Override
                public void onTimeout() {

                }

                @Override
                public void onDecodingStart() {

                }

                @Override
                public void onError(String s) {

                }

                @Override
                public void onWaitingForCardSwipe() {

                }

                @Override
                public void onDevicePlugged() {

                }

                @Override
                public void onDeviceUnplugged() {

                }

                @Override
                public void otherError(int i, String s) {

                }

                @Override
                public void onNoDeviceDetected() {

                }

                @Override
                public void onWaitingForPinEnter() {

                }

                @Override
                public void onPinInputCompleted(String s, String s1, int i) {

                }

                @Override
                public void onRequestOnline(LKLICCardInfo lklicCardInfo) throws Exception {

                }

                @Override
                public void onDecodeCompleted(String s, String s1, String s2, int i, int i1, int i2, String s3, String s4, String s5, String s6) {

                }

                @Override
                public void onEmvFinished(boolean b, LKLICCardInfo lklicCardInfo) throws Exception {

                }

                @Override
                public void onDecodeError(LKLDecodeResult lklDecodeResult) {

                }

                @Override
                public void onCardSwipeDetected() {

                }

                @Override
                public void onRequestTransferConfirm() throws Exception {

                }

                @Override
                public void onRequestPinEntry() throws Exception {

                }

                @Override
                public void onRequestSelectApplication() throws Exception {

                }

                @Override
                public void onFallback() throws Exception {

                }
            });
            mWatchControllerManager.setWatchType(getActivity(), WatchType.LAKALA_B3);
        }
        return mWatchControllerManager;
    }

    /**
     * 连接设备
     */
    private void connectDevice(String address, LKLDeviceConnectListener listener) {

        showLoadingDialog();
        Device device = new Device();

        device.setName("");
        device.setAddress(address);

        mLKLDevice = device;

        getmWatchControllerManager().connectDevice(mLKLDevice, listener);

    }

    /**
     * Thin wrapper over the Bluetooth helper; results arrive on the given listener.
     */
    private void startScanBand(int timeout, Context context, LDBluetoothHelper.SearchResultListener listener) {

        LDBluetoothHelper.startScanDevice(timeout, context, listener);
    }

    /**
     * Shows raw text in the app's standard alert dialog; used for alerts that are not commands.
     */
    private void showAlert(String msg)
    {
        DialogUtils.createAlertDialog(mActivity, msg, null).show();
    }

    /**
     * Copies title, content, icon and URL from the alert and sets isAlertShare, so the chosen
     * share method uses these instead of the page defaults. Example: "pushFriendCircleShare" maps
     * to 1 and calls share2WechatCircle.
     */
    private void handleAlertShare(ItemWebAlertBase alertItem) throws JSONException
    {
        int shareType = -1;
        isAlertShare = true;
        mAlertShareTitle = alertItem.data.getString("title");
        mAlertShareContent = alertItem.data.getString("content");
        mAlertShareImage = alertItem.data.getString("img_ioc");
        mAlertShareUrl = alertItem.data.getString("url");
        switch (alertItem.type) {
            case "pushWechatFriendShare":
                shareType = 2;
                break;
            case "pushFriendCircleShare":
                shareType = 1;
                break;
            case "pushWeiboShare":
                shareType = 3;
                break;
            case "pushShareBar":
                shareType = 0;
                break;
        }
        // pushShareBar only opens the share dialog; the others share at once, and each of those
        // clears isAlertShare after use.
        switch (shareType) {
            case 0:
                mShareDialog.show();
                break;
            case 1:
                share2WechatCircle();
                break;
            case 2:
                share2Wechat();
                break;
            case 3:
                share2Weibo();
                break;
        }
    }

    /**
     * Stores the page's result function, then pays according to payType. "alipay" treats url as
     * the order string and "wx" treats url as order JSON; any other type does nothing.
     */
    private void handleAlertPay(ItemWebAlertBase alertItem, JSONObject json) throws JSONException {
        mJSResultMethodName = alertItem.resultJs;
        String url = json.getString("url");
        final String payData = url;
        String type = json.getString("payType");
        Log.e("ZYN", "type:" + type);
        if (type.equals("alipay")) {
            // payV2 blocks until the payment screen returns, so it runs on a new thread and
            // reports back through mHandler with ALIPAY_FLAG.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(getActivity());
                    Map<String, String> result = alipay.payV2(payData, true);
                    Message msg = new Message();
                    msg.what = ALIPAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (type.equals("wx")) {
            //微信支付逻辑
            WxOrderData data = new Gson().fromJson(url, WxOrderData.class);
            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER", true);
            api.registerApp("WX_APP_ID_PLACEHOLDER");
            PayReq request = new PayReq();
            request.appId = data.getAppid();
            request.partnerId = data.getMch_id();
            request.prepayId = data.getPrepay_id();
            request.nonceStr = data.getNonce_str();
            request.timeStamp = data.getTimestamp() + "";
            request.packageValue = data.getPackageX();
            request.sign = data.getSign();
            request.extData = "web";
            api.sendReq(request);
            // The page callback runs right after the request is sent, before any payment result is
            // known.
            mWebView.loadUrl("javascript:" + mJSResultMethodName + "()");

        }
    }

    /**
     * Uses the Baidu Map app intent when the app is found and both coordinates are non-zero.
     * Otherwise the baiduMapLink URL opens with ACTION_VIEW, so latitude 0 always falls back to
     * the link.
     */
    private void openMap(ItemWebAlertBase alertItem) throws JSONException
    {
        String clubName = alertItem.data.getString("clubname");
        String locationDesc = alertItem.data.getString("locationdesc");
        double lat = alertItem.data.getDouble("latitude");
        double lng = alertItem.data.getDouble("longitude");
        String url = alertItem.data.getString("baiduMapLink");
        if (isBaiduMapAvilible() && lat != 0 && lng != 0) {
            try {
                // Club name and location text are joined into the intent URI as they are, without
                // encoding.
                Intent intent = Intent.getIntent("intent://map/marker?location=" + lat + "," + lng +
                        "&title=" + clubName + "&content=" + locationDesc + "&src=示例科技|健身助手#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Gets an image for the page and uploads it. sourceType "camera" uses the camera only and
     * anything else offers camera and album. With storage permission missing it asks for it under
     * code 1 or 2, and onRequestPermissionsResult then opens takePhoto or choosePhoto instead of
     * this picker.
     */
    private void getImage(ItemWebAlertBase alertItem) throws JSONException
    {
        final String sourceType = alertItem.data.has("sourceType") ? alertItem.data.getString("sourceType") : "";
        TuSDKUtils.GetPicListener onGetPicListener = new TuSDKUtils.GetPicListener() {

            // After a picture is taken the wait dialog shows, and the upload reports to the page's
            // result function through OnAlertImageUploadListener.
            @Override
            public void onTuCameraCaptured(String imagePath) {
                dialogWait.show();
                new TaskUploadImages(mQueue).startUpload(imagePath, "club/webjs/{year}{mon}/{day}/{random}{.suffix}",
                        new OnAlertImageUploadListener(alertItem.resultJs));
            }

            @Override
            public void onComponentError() {
                dialogWait.dismiss();
                ToastUtils.show("获取图片失败");
            }

            @Override
            public void cantFindSDCard() {
                ToastUtils.show("请插入SD卡");
            }
        };
        if ("camera".equals(sourceType)) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请READ_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }else{
                TuSDKUtils.getPicUseCamera(mActivity, onGetPicListener);
            }
        } else {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请READ_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            } else {
                TuSDKUtils.getPicUseCameraAndAlbum(mActivity, onGetPicListener);
            }
        }

    }

    /**
     * Opens the system picker for images with request code 2.
     */
    private void choosePhoto(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);

        // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2);
    }

    private String mTempPhotoPath;

    /**
     * Captures into a fixed file, photoTest/photo.jpeg on external storage, so each capture
     * replaces the last one. The URI comes from FileProvider, whose authority must match the one
     * declared for the app.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "photoTest" + File.separator);

        // 判断文件夹是否存在,如果不存在则创建文件夹
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(file, "photo.jpeg");

        // 获取这个图片的地址
        mTempPhotoPath = file2.getAbsolutePath();

        imageUri = FileProvider.getUriForFile(mActivity, "com.galvebex.healthaide.fileprovider", file2);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, 1);
    }

    /**
     * Reports an upload to the page: a single success closes the wait dialog and passes the server
     * response as a quoted string to the stored function; either error closes it with a toast.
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
        public void onGetUpyunSecretFail() {
            dialogWait.dismiss();
            ToastUtils.show("图片上传失败");
        }

        @Override
        public void onUploadImageError(String error) {
            dialogWait.dismiss();
            ToastUtils.show("图片上传失败");
        }

        @Override
        public void onSingleSuccess(int index, int total, String response) {
            dialogWait.dismiss();
            mWebView.loadUrl("javascript:" + mJSMethodName + "('" + response + "')");
        }

        @Override
        public void onSuccess(List<String> response) {

        }

        @Override
        public void onCancelSuccess() {

        }

        @Override
        public void onGetUpyunSecretSuccess(String policy, String signature) {

        }
    }

    /**
     * 判断是否安装了百度地图
     */
    private boolean isBaiduMapAvilible()
    {
        File file = new File("/data/data/" + "com.baidu.BaiduMap");
        return file.exists();
    }

    /**
     * 俱乐部认证
     */
    private void authClub(String authCode, final String clubName) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("realname", SPUtils.getInstance().getString("user_name", ""));
        params.put("authCode", authCode);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "clubs/join-club", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("cn") == 0) {
                        int clubId = json.getJSONObject("data").getInt("clubId");
                        SPUtils.getInstance().putInt("user_club_id", clubId);
                        ToastUtils.show("认证" + clubName + "俱乐部成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 显示加入计划的提示
     */
    private void showAddPlanDialog()
    {
        DialogUtils.createConfirmDialogWithTitle(mActivity, "添加计划", "确认要添加此计划？", new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onConfirm() {
                addPlanToService();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * 将计划添加到服务器
     */
    protected void addPlanToService()
    {
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("type", mPlanType + "");
        params.put("planId", mPlanId + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "plans/subscribe", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String result) {
                dialogWait.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    int cn = json.getInt("cn");
                    if (cn == 0) {
                        layAddPlan.setVisibility(View.GONE);
                        ToastUtils.show("添加成功");
                    }else if(cn == 2){
                           layAddPlan.setVisibility(View.GONE);
                           ToastUtils.show("已经添加，请勿重复添加");
                    }else{
                        ToastUtils.show(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                dialogWait.dismiss();
                ToastUtils.show("网络异常请重试");
            }
        });
    }

    /**
     * True until setAddPlanRemindDialogNotEnable stores false.
     */
    private boolean getAddPlanRemindDialogIsEnable()
    {
        return SPUtils.getInstance().getBoolean(SP_SHOW_REMIND_DIALOG, true);
    }

    private void setAddPlanRemindDialogNotEnable()
    {
        SPUtils.getInstance().putBoolean(SP_SHOW_REMIND_DIALOG, false);
    }

    /**
     * 初始化添加计划提醒Dialog
     */
    private void initAddPlanRemindDialog()
    {
        View dialogView = View.inflate(mActivity, R.layout.dialog_plan_detail_remind, null);
        dialogView.findViewById(R.id.tv_dialog_plan_detail_remind_no_more).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_dialog_plan_detail_remind_ok).setOnClickListener(this);
        dialogRemind = new Dialog(mActivity, R.style.CustomDialog);
        dialogRemind.setContentView(dialogView);
        Window dialogWindow = dialogRemind.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = (int) getResources().getDimension(R.dimen.title_height);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.lay_title_back:
                mActivity.finish();
                break;
            case R.id.lay_title_share:
                Log.e("ZYN", "------点击了分享");
                // The injected script checks the page's global shareType. If it is undefined it
                // alerts a cantShare command, otherwise it alerts showShare with shareType parsed
                // as data; both loop back through onJsAlert into handleAlert.
                mWebView.loadUrl("javascript:function isHasShareType(){if(typeof shareType == \"undefined\") {let data = {type: 'cantShare',pageClose: 0,needResult: 1,};alert(JSON.stringify(data));}else{let data = {type: 'showShare',pageClose: 0,needResult: 1,data: JSON.parse(shareType),};alert(JSON.stringify(data));}};isHasShareType()");

                break;
            case R.id.lay_title_add:
                showAddPlanDialog();
                break;
            case R.id.lay_title_coach_edit:
                ActivityProfile.redirectToActivity(mActivity);
                break;
            // The image share and link share paths depend on isSharePic, set by the last
            // handleShare call; the dialog closes after either.
            case R.id.lay_share_weixin:
                if (isSharePic)
                    sharePic2Wechat();
                else
                    share2Wechat(shareUrl, shareTitle, shareDescription);
                mShareDialog.dismiss();
                break;
            case R.id.lay_share_circle:
                if (isSharePic)
                    sharePic2WechatCircle();
                else
                    share2WechatCircle(shareUrl, shareTitle, shareDescription);
                mShareDialog.dismiss();
                break;
            case R.id.lay_share_cancel:
                mShareDialog.dismiss();
                break;
            // Retries only when the network is up: the WebView shows again and bindData reloads
            // the URL.
            case R.id.lay_web_empty:
                if (NetWorkUtils.isNetworkConnected(mActivity)) {
                    mWebView.setVisibility(View.VISIBLE);
                    layEmptyView.setVisibility(View.GONE);
                    bindData();
                } else {
                    ToastUtils.show(R.string.lsq_network_connection_interruption);
                }
                break;
            // Turns the reminder off for good before closing it.
            case R.id.tv_dialog_plan_detail_remind_no_more:
                setAddPlanRemindDialogNotEnable();
                dialogRemind.dismiss();
                break;
            case R.id.tv_dialog_plan_detail_remind_ok:
                dialogRemind.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The share SDK is initialised before platforms are fetched, because getPlatform needs it.
     * This fragment listens both to platform results and to the dialog closing.
     */
    private void initShareDialog()
    {
        // 初始化SDK
        ShareSDK.initSDK(mActivity, Constant.SHARE_SDK_APP_ID);
        ShareTools.initShareDialog(mShareDialog = new Dialog(mActivity, R.style.CustomDialog), mActivity.getLayoutInflater(), this);
        mPlatformWeixin = ShareSDK.getPlatform(Wechat.NAME);
        mPlatformCircle = ShareSDK.getPlatform(WechatMoments.NAME);
        mPlatformWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);

        mShareDialog.setOnDismissListener(this);

        mPlatformWeixin.setPlatformActionListener(this);
        mPlatformCircle.setPlatformActionListener(this);
        mPlatformWeibo.setPlatformActionListener(this);
    }

    /**
     * True once the current page has answered is_share(); the no-argument share methods then ask
     * the page through its own share function instead of sharing directly.
     */
    private boolean hasAlertShare = false;

    /**
     * Order of choice: one-off alert share data first, then the page's own share function, then
     * the fragment's title, URL and share image.
     */
    private void share2Wechat()
    {
        if (isAlertShare) {
            Log.e("ZYN", "=============" + mAlertShareTitle + mAlertShareContent+ mAlertShareUrl + mAlertShareImage);
            mParamsWeixin = ShareTools.getShareParamsWeixin(mAlertShareTitle, mAlertShareContent, mAlertShareUrl, mAlertShareImage);
            isAlertShare = false;
            mPlatformWeixin.share(mParamsWeixin);
        } else if(hasAlertShare){

            mWebView.loadUrl("javascript:getWechatFriendShare()");
        }else {
            mParamsWeixin = ShareTools.getShareParamsWeixin(null, mTitle, mUrl, mShareImageUrl);
            mPlatformWeixin.share(mParamsWeixin);
        }
    }

    /**
     * Link share from the share dialog; shareCallback is called on the page right after the
     * request is handed to the platform, not after it completes.
     */
    private void share2Wechat(String shareUrl, String shareTitle, String shareDescription)
    {
        mParamsWeixin = ShareTools.getShareParamsWeixin(shareTitle, shareDescription, shareUrl, mShareImageUrl);
        mPlatformWeixin.share(mParamsWeixin);
        mWebView.loadUrl("javascript:shareCallback()");
    }

    /**
     * Image decoded from the last type 2 share request; when null the image shares fall back to a
     * snapshot of the WebView.
     */
    private Bitmap shareBitmap;
    /**
     * Uses the decoded image if there is one, otherwise a snapshot of the WebView.
     */
    private void sharePic2Wechat()
    {
        if (shareBitmap != null)
            mParamsWeixin = ShareTools.getSharePicParamsWeixin(mTitle, "", shareBitmap);
        else
            mParamsWeixin = ShareTools.getSharePicParamsWeixin(mTitle, "", ShareTools.getWebViewBitmap(getActivity(), mWebView));
        mPlatformWeixin.share(mParamsWeixin);
        mWebView.loadUrl("javascript:shareCallback()");
    }

    /**
     * Same order of choice as share2Wechat, for WeChat Moments.
     */
    private void share2WechatCircle()
    {
        if (isAlertShare) {
            mParamsCircle = ShareTools.getShareParamsCircle(mAlertShareTitle, mAlertShareUrl, mAlertShareImage);
            isAlertShare = false;
            mPlatformCircle.share(mParamsCircle);
        } else if(hasAlertShare){
            mWebView.loadUrl("javascript:getFriendCircleShare()");
        }else {
            mParamsCircle = ShareTools.getShareParamsCircle(mTitle, mUrl, mShareImageUrl);
            mPlatformCircle.share(mParamsCircle);
        }
    }

    private void share2WechatCircle(String shareUrl, String shareTitle, String shareDescription)
    {
        mParamsCircle = ShareTools.getShareParamsCircle(shareTitle, shareDescription, shareUrl, mShareImageUrl);
        mPlatformCircle.share(mParamsCircle);
        mWebView.loadUrl("javascript:shareCallback()");
    }

    /**
     * Always shares a fresh WebView snapshot; shareBitmap is not used on this path.
     */
    private void sharePic2WechatCircle()
    {
        mParamsCircle = ShareTools.getSharePicParamsCircle(mTitle, "", ShareTools.getWebViewBitmap(getActivity(), mWebView));
        mPlatformCircle.share(mParamsCircle);
        mWebView.loadUrl("javascript:shareCallback()");
    }

    /**
     * Same order of choice as share2Wechat, for Weibo; the alert case uses the content text, not
     * the title.
     */
    private void share2Weibo()
    {
        if (isAlertShare) {
            mParamsWeibo = ShareTools.getShareParamsWeibo(mAlertShareContent, mAlertShareUrl, mAlertShareImage);
            isAlertShare = false;
            mPlatformWeibo.share(mParamsWeibo);
        } else if (hasAlertShare){
            mWebView.loadUrl("javascript:getWeiboShare()");
        }else {
            mParamsWeibo = ShareTools.getShareParamsWeibo(mTitle, mUrl, mShareImageUrl);
            mPlatformWeibo.share(mParamsWeibo);
        }
    }

    /**
     * Share results from all three platforms arrive here and are not acted on.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
    {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable)
    {

    }

    @Override
    public void onCancel(Platform platform, int i)
    {

    }

    /**
     * Closing the share dialog drops one-off alert share data, so a later share uses the page or
     * default values again.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        if (isAlertShare)
            isAlertShare = false;
    }

    /**
     * Sets the listener that gets every WebView progress value from onProgressChanged.
     */
    public void setOnProgress(OnLoadProgressChangeListener onLoadProgressChangeListener)
    {
        mOnLoadProgressChangeListener = onLoadProgressChangeListener;
    }

    /**
     * WebView是否后退（作用于Activity是否finish）
     *
     * @return 不能后退，返回false，则Activity finish
     */
    public boolean onBackButtonClick()
    {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * mWebView exists only after onCreateView, so this must not be called before the view is
     * created.
     */
    public void loadUrl(String url)
    {
        mWebView.loadUrl(url);
    }

    /**
     * Builds a new dialog on each call and replaces alertDialog, so dismissLoadingDialog closes
     * only the latest one. setContentView is called after show because the dialog's own layout is
     * set up when it is first shown.
     */
    public void showLoadingDialog() {
        alertDialog = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable()); //使圆角半径生效
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search and back keys, so with cancelable off only
                // code can close this dialog.
                return keyCode == KeyEvent.KEYCODE_SEARCH //屏蔽掉搜索键和返回键
                        || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        alertDialog.show();
        alertDialog.setContentView(R.layout.loading_alert);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Safe to call when no dialog is showing; several wristband callbacks call it more than once
     * per action.
     */
    public void dismissLoadingDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    /**
     * Gets each progress value from 0 to 100 as the page loads.
     */
    public interface OnLoadProgressChangeListener
    {
        void onProgressChange(int newProgress);
    }

    /**
     * Normal and NoTitle are chosen by getFragment from isHaveTitle, Plan and Coach by their own
     * factories.
     */
    enum PageType
    {
        Normal,
        NoTitle,
        Plan,
        Coach
    }

}
