/*
 * Shows a workout check-in for confirmation, lets the user pick share channels, then posts the
 * check-in and runs the chosen shares one after another. Callers start it through
 * redirectToActivity, whose extras onCreate reads along with the last saved share toggles. It then
 * draws the preview image as stacked strips and animates the share buttons in one by one.
 * Confirming either binds ServicePostMessage to upload the preview image or posts a diary entry
 * through Volley. Once either has started, mHandler walks Weibo, QZone and then WeChat Moments,
 * skipping unselected channels, with platform callbacks advancing the chain; the chain ends with
 * RESULT_OK and finish().
 */
package com.galvebex.healthaide.fitness.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCheckConfirm extends BaseActivity implements View.OnClickListener,
        PlatformActionListener,DialogInterface.OnDismissListener{

    /**
     * Message codes for mHandler. The three share codes form a fixed chain, Weibo then QZone then
     * Moments, and each step posts the next one.
     */
    private static final int MSG_POST_FAIL = 1001;
    private static final int MSG_SHOW_PREVIEW = 1002;
    private static final int MSG_SHARE_TO_WEIBO = 1003;
    private static final int MSG_SHARE_TO_QZONE = 1004;
    private static final int MSG_SHARE_TO_CIRCLE = 1005;
    private static final int MSG_ENTER_ANIMATOR = 1006;

    /**
     * Tag on the diary request so onDismiss can cancel it with cancelAll when the wait dialog goes
     * away.
     */
    private static final String VOLLEY_POST_TAG = "post";

    /**
     * Preference keys that keep the three external share toggles across launches. The
     * fitness-circle toggle has no key; initView derives it from the stored club id each time.
     */
    private static final String SP_POST_SHARE_FRIEND_CIRCLR = "SP_POST_SHARE_FRIEND_CIRCLR";
    private static final String SP_POST_SHARE_QZONE = "SP_POST_SHARE_QZONE";
    private static final String SP_POST_SHARE_WEIBO = "SP_POST_SHARE_WEIBO";

    /**
     * Sent as syncToCircle with the post. The other three flags decide which platforms the handler
     * chain actually shares to.
     */
    private boolean mIsShareToFitnessCircle;
    private boolean mIsShareToFriendCircle;
    private boolean mIsShareToQzone;
    private boolean mIsShareToWeibo;
    private Activity mActivity;
    private Dialog dialogWait;
    private RequestQueue mQueue;
    private ServicePostMessage mServicePost;
    /**
     * Index of the next entry animation to run. It goes from 0 (fitness button) up to 4 (confirm
     * button) and is advanced only inside startEnterAnimator's update listener.
     */
    private int mCurrentEnterAnimatorIndex;
    private String mContent;
    private String mPreviewPath;
    private String mPlanUrl;
    private String mImageUrl;
    private String mImagePath;
    private LinearLayout layPreview;
    private View layConfirm ;
    private View layShareFitness;
    private View layShareFriend;
    private View layShareQzone;
    private View layShareWeibo;
    private ImageView ivShareFitness;
    private ImageView ivShareFriend;
    private ImageView ivShareQzone;
    private ImageView ivShareWeibo;
    /**
     * Height, in source pixels, of one preview strip. It equals the screen height and is read
     * while the field initialises, through the application instance rather than this activity.
     */
    private int mImageMaxHeight = ScreenUtils.getScreenHeight(HealthAideApplication.getInstance());
    /**
     * Extra keys shared by redirectToActivity, which writes them, and initVariable, which reads
     * them back.
     */
    private static final String INTENT_DEFAULT_TEXT = "INTENT_DEFAULT_TEXT";
    private static final String INTENT_PLAN_URL = "INTENT_PLAN_URL";
    private static final String INTENT_IMAGE_URL = "INTENT_IMAGE_URL";
    private static final String INTENT_IMAGE_PATH = "INTENT_IMAGE_PATH";
    private static final String INTENT_PREVIEW_PATH = "INTENT_PREVIEW_PATH";

    /**
     * 跳至打卡确认
     * @param activity
     * @param defaultText 默认文字
     * @param planUrl 计划地址
     * @param imageUrl 图片地址
     * @param imagePath 图片本地路径
     * @param previewIconPath 图片预览地址
     * @param requeseCode 请求码
     */
    public static void redirectToActivity(Activity activity, String defaultText,
                                          String planUrl, String imageUrl, String imagePath,
                                          String previewIconPath, int requeseCode) {
        Intent intent = new Intent(activity, ActivityCheckConfirm.class);
        intent.putExtra(INTENT_DEFAULT_TEXT, defaultText);
        intent.putExtra(INTENT_PLAN_URL, planUrl);
        intent.putExtra(INTENT_IMAGE_URL, imageUrl);
        intent.putExtra(INTENT_IMAGE_PATH, imagePath);
        intent.putExtra(INTENT_PREVIEW_PATH, previewIconPath);
        activity.startActivityForResult(intent, requeseCode);
        // Fades this screen in and plays a custom exit animation on the calling activity.
        activity.overridePendingTransition(android.R.anim.fade_in,
                R.anim.anim_check_activity_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_confirm);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The order matters. initView reads the share flags that initVariable loads, initListener
        // needs the views that initView finds, and bindData comes last because its handler
        // messages use layPreview and the share views.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onDestroy() {
        // Bound only once post() took the preview path.
        if (mServicePost != null) {
            unbindService(mConnection);
            mServicePost = null;
        }
        super.onDestroy();
    }

    private void initVariable() {
        mActivity = this;
        mQueue = VolleySingleton.getInstance(this).getRequestQueue();
        ShareSDK.initSDK(mActivity);
        mContent = getIntent().getStringExtra(INTENT_DEFAULT_TEXT);
        // A missing default text becomes an empty string, so the isEmpty checks and the string
        // concatenation in the share methods never see null.
        if (mContent == null) {
            mContent = "";
        }
        mPlanUrl = getIntent().getStringExtra(INTENT_PLAN_URL);
        mImageUrl = getIntent().getStringExtra(INTENT_IMAGE_URL);
        mImagePath = getIntent().getStringExtra(INTENT_IMAGE_PATH);
        mPreviewPath = getIntent().getStringExtra(INTENT_PREVIEW_PATH);
        // Each toggle defaults to false on the first launch, before setSPShareStatus has ever
        // stored a value.
        mIsShareToFriendCircle = SPUtils.getInstance().getBoolean(SP_POST_SHARE_FRIEND_CIRCLR, false);
        mIsShareToQzone = SPUtils.getInstance().getBoolean(SP_POST_SHARE_QZONE, false);
        mIsShareToWeibo = SPUtils.getInstance().getBoolean(SP_POST_SHARE_WEIBO, false);
    }

    private void initView() {
        layPreview = (LinearLayout) findViewById(R.id.lay_check_confirm_preview);
        layShareFitness = findViewById(R.id.lay_check_confirm_share_fitness);
        layShareFriend = findViewById(R.id.lay_check_confirm_share_circle);
        layShareQzone = findViewById(R.id.lay_check_confirm_share_qzone);
        layShareWeibo = findViewById(R.id.lay_check_confirm_share_weibo);
        ivShareFitness = (ImageView) findViewById(R.id.iv_check_confirm_share_fitness);
        ivShareFriend = (ImageView) findViewById(R.id.iv_check_confirm_share_circle);
        ivShareQzone = (ImageView) findViewById(R.id.iv_check_confirm_share_qzone);
        ivShareWeibo = (ImageView) findViewById(R.id.iv_check_confirm_share_weibo);
        layConfirm = findViewById(R.id.tv_check_confirm);

        // The activity is passed in; it implements OnDismissListener, and its onDismiss cancels
        // the pending post and re-enables confirm.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, this);
        // Keeps the wait dialog from closing on an outside tap while a post is in flight.
        dialogWait.setCanceledOnTouchOutside(false);
        mIsShareToFitnessCircle = true;
        if (mIsShareToFriendCircle) {
            ivShareFriend.setImageResource(R.drawable.ic_check_share_friends_pressed);
        } else {
            ivShareFriend.setImageResource(R.drawable.ic_check_share_friends_normal);
        }
        if (mIsShareToQzone) {
            ivShareQzone.setImageResource(R.drawable.ic_check_share_qzone_pressed);
        } else {
            ivShareQzone.setImageResource(R.drawable.ic_check_share_qzone_normal);
        }
        if (mIsShareToWeibo) {
            ivShareWeibo.setImageResource(R.drawable.ic_check_share_weibo_pressed);
        } else {
            ivShareWeibo.setImageResource(R.drawable.ic_check_share_weibo_normal);
        }
        // A club id of 0 hides the fitness-circle option and forces syncToCircle to 0. Any other
        // id shows the option and enables it by default, overriding the assignment above.
        int clubId = SPUtils.getInstance().getInt("user_club_id");
        if (clubId == 0) {
            layShareFitness.setVisibility(View.GONE);
            mIsShareToFitnessCircle = false;
        } else {
            layShareFitness.setVisibility(View.VISIBLE);
            mIsShareToFitnessCircle = true;
        }
    }

    private void initListener() {
        layShareFitness.setOnClickListener(this);
        layShareFriend.setOnClickListener(this);
        layShareQzone.setOnClickListener(this);
        layShareWeibo.setOnClickListener(this);
        layConfirm.setOnClickListener(this);
    }

    private void bindData() {
        // The preview is built on a later main-loop pass rather than inline. The button animation
        // chain starts one second later at index 0.
        mHandler.sendEmptyMessage(MSG_SHOW_PREVIEW);
        mHandler.sendEmptyMessageDelayed(MSG_ENTER_ANIMATOR, 1000);
    }

    private void post() {
        // Disabled so a second tap cannot post twice. MSG_POST_FAIL or the dialog's onDismiss
        // turns it back on; a successful post ends with finish().
        layConfirm.setEnabled(false);
        // With a preview image, the upload goes through the bound service. Without one, the diary
        // is posted directly over HTTP.
        if (!TextUtils.isEmpty(mPreviewPath)) {
            if (TextUtils.isEmpty(mContent)) {
                // Substitutes fixed text when the user left the text empty, so the uploaded post
                // always has content.
                mContent = "分享图片";
            }
            Intent service = new Intent(this, ServicePostMessage.class);
            // Binding does not post anything by itself. The upload starts in
            // mConnection.onServiceConnected, and onDestroy unbinds.
            bindService(service, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            sendDataToService();
        }
    }

    private void sendDataToService() {
        dialogWait.show();
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("content", mContent);
        params.put("type", "1");
        params.put("images", mImageUrl);
        // The server receives the flag as the string "1" or "0".
        params.put("syncToCircle", mIsShareToFitnessCircle ? 1 + "" : 0 + "");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "user/diarys/add-diary",
                params, new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The code treats a "cn" of 0 as success. Any other value shows the
                            // server's message and re-enables confirm through MSG_POST_FAIL.
                            int code = json.getInt("cn");
                            if (code == 0) {
                                // Starts the share chain first; the toast only reports which
                                // destination was used.
                                mHandler.sendEmptyMessage(MSG_SHARE_TO_WEIBO);
                                if (mIsShareToFitnessCircle) {
                                    ToastUtils.show("打卡成功并已分享至健身圈");
                                } else {
                                    ToastUtils.show("打卡成功并已保存到健身日记");
                                }
                            } else {
                                ToastUtils.show(json.getString("message"));
                                // MSG_POST_FAIL closes the wait dialog and re-enables confirm, so
                                // the user can retry.
                                mHandler.sendEmptyMessage(MSG_POST_FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.show("发布失败");
                            mHandler.sendEmptyMessage(MSG_POST_FAIL);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        ToastUtils.show("发布失败");
                        mHandler.sendEmptyMessage(MSG_POST_FAIL);
                    }
                }, VOLLEY_POST_TAG);
    }

    /**
     * Created while the activity is constructed on the main thread, so every message, and with it
     * every share step and UI change, runs on the main looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_FAIL:
                    dialogWait.dismiss();
                    layConfirm.setEnabled(true);
                    break;
                case MSG_SHOW_PREVIEW:
                    showPreView();
                    break;
                // Each share case either calls the platform share, whose callback posts the next
                // message, or skips straight to the next step when the channel is off.
                case MSG_SHARE_TO_WEIBO:
                    if (mIsShareToWeibo) {
                        share2Weibo();
                    } else {
                        mHandler.sendEmptyMessage(MSG_SHARE_TO_QZONE);
                    }
                    break;
                case MSG_SHARE_TO_QZONE:
                    if (mIsShareToQzone) {
                        share2Qzone();
                    } else {
                        mHandler.sendEmptyMessage(MSG_SHARE_TO_CIRCLE);
                    }
                    break;
                case MSG_SHARE_TO_CIRCLE:
                    if (mIsShareToFriendCircle) {
                        share2FriendCircle();
                    } else {
                        // The last step when Moments is off. It returns RESULT_OK to the caller
                        // and closes the screen.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                case MSG_ENTER_ANIMATOR:
                    // Runs the animation for whichever button mCurrentEnterAnimatorIndex currently
                    // points at.
                    startEnterAnimator(mCurrentEnterAnimatorIndex);
                    break;
            }
        }

        ;
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeping this reference is what makes onDestroy unbind later.
            mServicePost = ((ServicePostMessage.PostMessageBinder) service)
                    .getService();
            List<String> images = new ArrayList<String>();
            images.add(mPreviewPath);
            // Uploads the preview image as the only image, with the current text and
            // fitness-circle flag. The share chain starts right after, without waiting for the
            // upload to finish.
            mServicePost.startPost(0, "", mContent, images, "", 0, mIsShareToFitnessCircle);
            mHandler.sendEmptyMessage(MSG_SHARE_TO_WEIBO);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the reference, so onDestroy only unbinds while a connection is held.
            mServicePost = null;
        }
    };

    /**
     * 将预览图按屏幕高度切成多段显示
     */
    private void showPreView() {
        LinearLayout.LayoutParams holderParams;
        // The full bitmap is loaded only to learn its size. If the file cannot be decoded, no
        // preview is shown at all.
        Bitmap bitmap = new BitmapDrawable(mActivity.getResources(), mPreviewPath)
                .getBitmap();
        if (bitmap == null) {
            return;
        }
        int previewWidth = bitmap.getWidth();
        int previewHeight = bitmap.getHeight();
        try {
            // Ceiling division. For a 4000 px tall image and a 1920 px strip height: 4000/1920 =
            // 2, the remainder 160 is positive, so there are 3 strips.
            int needShowItemNum = previewHeight / mImageMaxHeight;
            if (previewHeight % mImageMaxHeight > 0) {
                needShowItemNum += 1;
            }
            // Each strip is decoded separately from the file, so no single bitmap taller than the
            // screen is handed to an ImageView.
            BitmapRegionDecoder mDecoder = BitmapRegionDecoder.newInstance(
                    mPreviewPath, false);
            // Rows still to be drawn. The top of the next strip is always previewHeight minus this
            // value.
            int needDrawHeight = previewHeight;
            // Every strip is shown at the screen width minus 36 dp.
            int needDrawWidth = ScreenUtils.getScreenWidth(mActivity)
                    - ScreenUtils.dip2px(mActivity, 36);
            int showHeight;
            for(int i = 0;i < needShowItemNum && needDrawHeight > 0;i++){
                holderParams = new LinearLayout.LayoutParams(needDrawWidth,0);
                Rect region;
                if(needDrawHeight >= mImageMaxHeight){
                    // Each strip's display height is scaled by the same width ratio as the image.
                    // With a 1080 px source and needDrawWidth 972, a full 1920-row strip shows at
                    // 1920*972/1080 = 1728 px. The multiply comes before the divide so integer
                    // division does not lose the ratio.
                    showHeight = mImageMaxHeight * needDrawWidth/previewWidth;
                    // A full strip covering the next mImageMaxHeight rows. With 4000 px and a 1920
                    // px strip height, the first strip covers rows 0 to 1920 and the second covers
                    // rows 1920 to 3840.
                    region = new Rect(0,previewHeight-needDrawHeight,previewWidth,mImageMaxHeight+previewHeight-needDrawHeight);
                }else{
                    // The last, shorter strip covers the remaining rows down to the bottom. For
                    // the 160 leftover rows above, the shown height is 160*972/1080 = 144 px.
                    showHeight = needDrawHeight * needDrawWidth/previewWidth;
                    region = new Rect(0,previewHeight-needDrawHeight,previewWidth,previewHeight);
                }
                Bitmap interceptedBitmap = mDecoder.decodeRegion(region,null);
                ImageView iv = new ImageView(mActivity);
                holderParams.height = showHeight;
                iv.setLayoutParams(holderParams);
                iv.setImageBitmap(interceptedBitmap);
                layPreview.addView(iv);
                // The value can drop to zero or below after the last strip, which ends the loop
                // together with the count check.
                needDrawHeight -= mImageMaxHeight;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Animates one button, chosen by index 0 to 4. Buttons 0 to 3 slide their top padding down and
     * fade in; button 4, confirm, only fades in.
     */
    private void startEnterAnimator(final int index) {
        ValueAnimator va = new ValueAnimator();
        va.setDuration(400);
        va.setInterpolator(new OvershootInterpolator());
        va.setFloatValues(0f, 1.0f);
        // The top padding moves from 108 dp to 24 dp. At value 0.5 it is 108 - 84*0.5 = 66 dp; the
        // overshoot interpolator briefly takes it past 24 dp before it settles.
        final int startPadding = ScreenUtils.dip2px(mActivity, 108);
        final int endPadding = ScreenUtils.dip2px(mActivity, 24);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                switch (index) {
                    case 0:
                        layShareFitness.setPadding(0, (int) (startPadding - (startPadding - endPadding)
                                * value), 0, 0);
                        layShareFitness.setAlpha(value);
                        break;
                    case 1:
                        layShareFriend.setPadding(0, (int) (startPadding - (startPadding - endPadding)
                                * value), 0, 0);
                        layShareFriend.setAlpha(value);
                        break;
                    case 2:
                        layShareQzone.setPadding(0, (int) (startPadding - (startPadding - endPadding)
                                * value), 0, 0);
                        layShareQzone.setAlpha(value);
                        break;
                    case 3:
                        layShareWeibo.setPadding(0, (int) (startPadding - (startPadding - endPadding)
                                * value), 0, 0);
                        layShareWeibo.setAlpha(value);
                        break;
                    case 4:
                        layConfirm.setAlpha(value);
                        break;
                    default:
                        break;
                }
                // 当前动画进行到 20% 时启动下一个
                if (mCurrentEnterAnimatorIndex == index && value >= 0.2f) {
                    if (index < 4) {
                        mCurrentEnterAnimatorIndex++;
                        mHandler.sendEmptyMessage(MSG_ENTER_ANIMATOR);
                    }
                }
            }
        });
        va.start();
    }

    private void share2Weibo() {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        String defaultText = mContent;
        // The plan link is appended to the text only when a plan URL was passed in.
        if (!TextUtils.isEmpty(mPlanUrl)) {
            defaultText += ",一起加入这个健身计划吧 " + mPlanUrl;
        }
        // Weibo gets the local preview image, not the uploaded image URL.
        sp.setImagePath(mPreviewPath);
        sp.setText(defaultText);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);
    }

    private void share2Qzone() {
        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        QZone.ShareParams sp = new QZone.ShareParams();
        String defaultText = mContent;
        if (!TextUtils.isEmpty(mPlanUrl)) {
            defaultText += ",一起加入这个健身计划吧 " + mPlanUrl;
        }
        sp.setImagePath(mPreviewPath);
        sp.setTitle("健身分享");
        // On QZone the title links to the plan URL, and the same URL is also appended to the text
        // when present.
        sp.setTitleUrl(mPlanUrl);
        sp.setText(defaultText);
        qZone.setPlatformActionListener(this);
        qZone.share(sp);
    }

    private void share2FriendCircle() {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // Moments gets the preview as an image-only share, with no text.
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(mPreviewPath);
        wechatMoments.share(sp);
        // The screen finishes right after the share call; it does not wait for a Moments callback
        // as the Weibo and QZone steps do.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Writes all three toggles on every change, so the next launch restores exactly the last
     * state.
     */
    private void setSPShareStatus(){
        SPUtils.getInstance().putBoolean(SP_POST_SHARE_FRIEND_CIRCLR, mIsShareToFriendCircle);
        SPUtils.getInstance().putBoolean(SP_POST_SHARE_QZONE,mIsShareToQzone);
        SPUtils.getInstance().putBoolean(SP_POST_SHARE_WEIBO,mIsShareToWeibo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Each toggle first swaps the icon to the state it is switching to, then flips the
            // flag.
            case R.id.lay_check_confirm_share_fitness:
                if (mIsShareToFitnessCircle) {
                    ivShareFitness.setImageResource(R.drawable.ic_check_share_fitness_normal);
                } else {
                    ivShareFitness.setImageResource(R.drawable.ic_check_share_fitness_pressed);
                }
                mIsShareToFitnessCircle = !mIsShareToFitnessCircle;
                // The fitness-circle choice is not saved; initView sets it again from the club id
                // on each launch.
                break;
            case R.id.lay_check_confirm_share_circle:
                if (mIsShareToFriendCircle) {
                    ivShareFriend.setImageResource(R.drawable.ic_check_share_friends_normal);
                } else {
                    ivShareFriend.setImageResource(R.drawable.ic_check_share_friends_pressed);
                }
                mIsShareToFriendCircle = !mIsShareToFriendCircle;
                setSPShareStatus();
                break;
            case R.id.lay_check_confirm_share_qzone:
                if (mIsShareToQzone) {
                    ivShareQzone.setImageResource(R.drawable.ic_check_share_qzone_normal);
                } else {
                    ivShareQzone.setImageResource(R.drawable.ic_check_share_qzone_pressed);
                }
                mIsShareToQzone = !mIsShareToQzone;
                setSPShareStatus();
                break;
            case R.id.lay_check_confirm_share_weibo:
                if (mIsShareToWeibo) {
                    ivShareWeibo.setImageResource(R.drawable.ic_check_share_weibo_normal);
                } else {
                    ivShareWeibo.setImageResource(R.drawable.ic_check_share_weibo_pressed);
                }
                mIsShareToWeibo = !mIsShareToWeibo;
                setSPShareStatus();
                break;
            case R.id.tv_check_confirm:
                post();
                break;
        }
    }

    @Override
    public void finish() {
        // Closes the wait dialog along with the screen. Every success path and the last share step
        // go through here.
        dialogWait.dismiss();
        super.finish();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // A cancelled Weibo share moves on to QZone, and a cancelled QZone share moves on to
        // Moments. A cancel from any other platform changes nothing.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            mHandler.sendEmptyMessage(MSG_SHARE_TO_QZONE);
        } else if (platform.getName().equals(QZone.NAME)) {
            mHandler.sendEmptyMessage(MSG_SHARE_TO_CIRCLE);
        }
        Log.i("check share","onCancel : " + platform.getName());
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Success on Weibo or QZone advances the chain. Success on any other platform returns
        // RESULT_OK and closes the screen.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            mHandler.sendEmptyMessage(MSG_SHARE_TO_QZONE);
        } else if (platform.getName().equals(QZone.NAME)) {
            mHandler.sendEmptyMessage(MSG_SHARE_TO_CIRCLE);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
        Log.i("check share","onComplete : " + platform.getName());
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // A share error advances the chain exactly like success, so one failing platform does not
        // stop the later ones.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            mHandler.sendEmptyMessage(MSG_SHARE_TO_QZONE);
        } else if (platform.getName().equals(QZone.NAME)) {
            mHandler.sendEmptyMessage(MSG_SHARE_TO_CIRCLE);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
        Log.i("check share","onError : " + platform.getName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing the wait dialog cancels any diary request still tagged "post" and lets the
        // user confirm again.
        mQueue.cancelAll(VOLLEY_POST_TAG);
        layConfirm.setEnabled(true);
    }
}
