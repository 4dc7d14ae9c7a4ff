/*
 * Runs a check-in composer screen where the user writes text over a square cover image and then
 * turns that screen into a shareable JPEG preview. The cover comes from the two cached URLs in
 * SPUtils, which the static preload method fills, or from a fresh server request. The user can
 * replace it with a camera or album photo that is cropped through TuSDK, and can append a
 * server-supplied list of actions to the text. onCreateView runs initVariable, initView,
 * initListener and bindData in that order. Posting swaps to a read-only layout with a QR code of
 * the share URL, renders the scroll view into a cache file and opens ActivityCheckConfirm with the
 * text and both image sources.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.WriterException;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCheckConfirm;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.galvebex.healthaide.widget.customview.CheckEditTextBgView;
import com.zbar.lib.encode.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.lasque.tusdk.utils.TuSDKUtils;

public class FragmentCheck extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Preference keys shared by preloadCoverFromService, which writes them, getCoverFromService,
     * which writes them, and bindData, which reads them; an empty value under either key makes
     * bindData fetch a fresh cover.
     */
    private static final String SP_PRELOAD_IMAGE_URL = "sp_check_preload_image_url";
    private static final String SP_PRELOAD_SHARE_URL = "sp_check_preload_share_url";

    /**
     * Passed as the request code when ActivityCheckConfirm is opened from the MSG_TAKE_PREVIEW
     * branch of mHandler.
     */
    private static final int REQUEST_CODE_CONFIRM = 2003;
    /**
     * What codes for mHandler: MSG_CORRECT_VIEW lays out the title and input area, MSG_POST_FAIL
     * re-enables the post button, and MSG_TAKE_PREVIEW renders the preview and opens the confirm
     * screen.
     */
    private final int MSG_POST_FAIL = 1001;
    private final int MSG_CORRECT_VIEW = 1002;
    private final int MSG_TAKE_PREVIEW = 1003;

    /**
     * Bundle keys written by getFragment and read back in initVariable; both sides must use the
     * same constants.
     */
    private static final String ARGS_CONTENT = "args_content";
    private static final String ARGS_PLAN_URL = "args_plan_url";
    private static final String ARGS_CHECK_COUNT = "args_check_count";
    private static final String ARGS_PLAN_NAME = "args_plan_name";
    private static final String ARGS_PLAN_CHECK_COUNT = "args_plan_check_count";
    private static final String ARGS_NEED_IMPORT_ACTIONS = "args_need_import_actions";
    private static final String ARGS_IS_PIONEER = "args_is_pioneer";

    private Activity mActivity;
    private RequestQueue mQueue;
    private View mView;
    private ScrollView svCheck;
    private View layTop;
    private View layContent;
    private CheckEditTextBgView mCheckEditTextBgView;
    private EditText etContent;
    private TextView tvContent;
    private View tvPost;
    private ImageView ivQRCode;
    private View layBottom;
    private View layImportActions;
    private ImageView ivCheck;
    private View layBack;
    private ImageView ivChangePic;
    private View layLogo;
    private View ivTakePhoto;
    private TextView tvPlanName;
    private TextView tvDayRight;
    private TextView tvDay;
    private OnLoadCheckImageListener mLoadImageListener;
    /**
     * mAnimator1 shrinks and mAnimator2 grows the take-photo button, and each starts the other
     * when it ends, so together they loop until mPulseStopped is set.
     */
    private ValueAnimator mAnimator1;
    private ValueAnimator mAnimator2;
    private ObjectAnimator mChangePicAnimator;
    private boolean mPulseStopped;
    /**
     * Height of the input box without the import row, set in correctView and reused by
     * correctImportActionsView when it builds the outline.
     */
    private int mContentDefaultHeight;

    /**
     * mImagePath holds a cropped local photo and mImageUrl holds the server cover;
     * getCoverFromService clears mImagePath when a new cover arrives, and both values are passed
     * to the confirm screen.
     */
    private String mImagePath;
    private String mImageUrl;
    private String mPreviewImagePath;
    private String mShareUrl;
    private String mContent;
    private String mPlanUrl;
    private String mPlanName;
    private int mCheckCount;
    private int mPlanCheckCount;
    private boolean mCanImportActions;
    private boolean mIsPioneer;
    /**
     * Text appended to the input when the import row is tapped, filled only by a successful
     * getActionsFromService response.
     */
    private String mActions;

    /**
     * Packs every constructor value into the arguments Bundle so they are restored with the
     * fragment; initVariable reads them back under the same keys.
     */
    public static FragmentCheck getFragment(String content, String planUrl, int checkCount, String planName, int planCheckCount,
                                            boolean needImportActions, boolean isPioneer) {
        FragmentCheck fragment = new FragmentCheck();
        Bundle args = new Bundle();
        args.putString(ARGS_CONTENT, content);
        args.putString(ARGS_PLAN_URL, planUrl);
        args.putInt(ARGS_CHECK_COUNT, checkCount);
        args.putString(ARGS_PLAN_NAME, planName);
        args.putInt(ARGS_PLAN_CHECK_COUNT, planCheckCount);
        args.putBoolean(ARGS_NEED_IMPORT_ACTIONS, needImportActions);
        args.putBoolean(ARGS_IS_PIONEER, isPioneer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes from XML are not
        // applied against any container.
        mView = inflater.inflate(R.layout.fragment_check, null);
        // initVariable must run first because initView and bindData use mActivity and the argument
        // fields, and bindData needs the views that initView finds.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        mActivity = getActivity();

        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();

        mLoadImageListener = new OnLoadCheckImageListener();

        //分享初始化
        ShareSDK.initSDK(mActivity);

        mContent = getArguments().getString(ARGS_CONTENT);
        mPlanUrl = getArguments().getString(ARGS_PLAN_URL);
        mCheckCount = getArguments().getInt(ARGS_CHECK_COUNT);
        mPlanName = getArguments().getString(ARGS_PLAN_NAME);
        mPlanCheckCount = getArguments().getInt(ARGS_PLAN_CHECK_COUNT);
        mCanImportActions = getArguments().getBoolean(ARGS_NEED_IMPORT_ACTIONS);
        mIsPioneer = getArguments().getBoolean(ARGS_IS_PIONEER);

        // Normalizing null to an empty string keeps bindData's setText and
        // setSelection(mContent.length()) from failing on a missing argument.
        if (mContent == null) {
            mContent = "";
        }
    }

    private void initView() {
        svCheck = (ScrollView) mView.findViewById(R.id.sv_check);
        svCheck.setEnabled(false);
        layTop = mView.findViewById(R.id.lay_check_top);
        layBottom = mView.findViewById(R.id.lay_check_bottom);
        layImportActions = mView.findViewById(R.id.lay_check_import_actions);
        ivCheck = (ImageView) mView.findViewById(R.id.iv_check);
        layBack = mView.findViewById(R.id.lay_check_close);
        ivChangePic = (ImageView) mView.findViewById(R.id.iv_check_change_pic);
        layLogo = mView.findViewById(R.id.lay_check_logo);
        ivTakePhoto = mView.findViewById(R.id.lay_check_take_photo);
        tvPlanName = (TextView) mView.findViewById(R.id.tv_check_plan_name);
        tvDay = (TextView) mView.findViewById(R.id.tv_check_day);
        tvDayRight = (TextView) mView.findViewById(R.id.tv_check_day_right);
        mCheckEditTextBgView = (CheckEditTextBgView) mView.findViewById(R.id.bg_check_content_bg);
        layContent = mView.findViewById(R.id.lay_check_content);
        etContent = (EditText) mView.findViewById(R.id.et_check_content);
        tvContent = (TextView) mView.findViewById(R.id.tv_check_content);
        tvPost = mView.findViewById(R.id.tv_check_post);
        ivQRCode = (ImageView) mView.findViewById(R.id.iv_check_qr_code);

        // Makes the top image area square, with its height set to the screen width, for example
        // 1080 px tall on a 1080 px wide screen.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layTop.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenWidth(mActivity);
        layTop.setLayoutParams(layoutParams);

        // correctView is queued on mHandler instead of being called directly, so it runs after
        // onCreateView has returned the view.
        mHandler.sendEmptyMessage(MSG_CORRECT_VIEW);

        // The pulse animators are created here, so they already exist when onResume starts
        // mAnimator1 and onStop cancels both.
        initTakePhotoButtonAnimator();
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        ivChangePic.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        tvPost.setOnClickListener(this);
        etContent.addTextChangedListener(watcher);
        etContent.setOnTouchListener(this);
        layImportActions.setOnClickListener(this);
    }

    /**
     * Shows the initial text and picks the cover source: when both cached URLs are non-empty, the
     * cover loads directly with no listener, because the spinner was never started; otherwise
     * getCoverFromService fetches a cover and spins the change-picture icon.
     */
    private void bindData() {
        etContent.setText(mContent);
        if (mCanImportActions) {
            // The cursor is moved to the end of the text only when actions may be imported, which
            // is where imported actions get appended.
            etContent.setSelection(mContent.length());
        }

        mImageUrl = SPUtils.getInstance().getString(SP_PRELOAD_IMAGE_URL);
        mShareUrl = SPUtils.getInstance().getString(SP_PRELOAD_SHARE_URL);

        if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(mShareUrl)) {
            ImageUtils.loadImage(mActivity, mImageUrl, ivCheck, 0, true, null);
        } else {
            getCoverFromService();
        }

        if (mCanImportActions) {
            getActionsFromService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before starting lets the two end listeners keep chaining the animators
        // again after a stop.
        mPulseStopped = false;
        mAnimator1.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is set before cancel because ValueAnimator.cancel also calls onAnimationEnd,
        // which would otherwise start the partner animator right away.
        mPulseStopped = true;
        mAnimator1.cancel();
        mAnimator2.cancel();
    }

    /**
     * 初始拍照按钮动画
     */
    private void initTakePhotoButtonAnimator() {
        // Each half lasts 1250 ms, so one full pulse, from scale 1.0 down to 0.9 and back, takes
        // 2500 ms.
        mAnimator1 = ValueAnimator.ofFloat(1f, 0.9f).setDuration(1250);
        mAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                ivTakePhoto.setScaleX(scale);
                ivTakePhoto.setScaleY(scale);
            }
        });
        mAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mPulseStopped) {
                    mAnimator2.start();
                }
            }
        });

        mAnimator2 = ValueAnimator.ofFloat(0.9f, 1f).setDuration(1250);
        mAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                ivTakePhoto.setScaleX(scale);
                ivTakePhoto.setScaleY(scale);
            }
        });
        mAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mPulseStopped) {
                    mAnimator1.start();
                }
            }
        });
    }

    /**
     * Starts the spinner and asks the server for a cover. On cn == 0 it stores both URLs for next
     * time and loads the image with mLoadImageListener, which stops the spinner when loading
     * finishes; a non-zero cn, a JSON error or a network error shows a toast and stops the spinner
     * at once.
     */
    private void getCoverFromService() {
        startChangePicAnimator();

        HashMap params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "user/diarys/get-diary-bg", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    if (responseBase.cn == 0) {
                        // A fetched cover replaces any cropped photo, so the local path and the
                        // view tag stored under id_volley_load_image_tag are both cleared.
                        if (mImagePath != null) {
                            mImagePath = null;
                            ivCheck.setTag(R.id.id_volley_load_image_tag, null);
                        }

                        mImageUrl = responseBase.data.getString("background");
                        mShareUrl = responseBase.data.getString("shareurl");
                        SPUtils.getInstance().putString(SP_PRELOAD_IMAGE_URL, mImageUrl);
                        SPUtils.getInstance().putString(SP_PRELOAD_SHARE_URL, mShareUrl);
                        ImageUtils.loadImage(mActivity, mImageUrl, ivCheck, 0, true, mLoadImageListener);
                        // Returning here skips the failure toast and spinner stop below; those are
                        // left to the image-load listener.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.show("获取默认图片失败，请稍后重试");
                stopChangePicAnimator();
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("获取默认图片失败，请稍后重试");
                stopChangePicAnimator();
            }
        });
    }

    /**
     * 预加载封面
     */
    public static void preloadCoverFromService(final Context context, RequestQueue queue) {
        // Fetches a cover ahead of time with no base params, stores both URLs and warms the image
        // cache; on a bad code, a parse error or a network error it writes empty strings, so the
        // next bindData falls back to getCoverFromService.
        VolleyUtils.post(queue, Constant.ROOT_URL + "user/diarys/get-diary-bg", null, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    if (responseBase.cn == 0) {
                        SPUtils.getInstance().putString(SP_PRELOAD_IMAGE_URL, responseBase.data.getString("background"));
                        SPUtils.getInstance().putString(SP_PRELOAD_SHARE_URL, responseBase.data.getString("shareurl"));
                        ImageUtils.preloadImage(context, responseBase.data.getString("background"), null);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SPUtils.getInstance().putString(SP_PRELOAD_IMAGE_URL, "");
                SPUtils.getInstance().putString(SP_PRELOAD_SHARE_URL, "");
            }

            @Override
            public void onError(VolleyError error) {
                SPUtils.getInstance().putString(SP_PRELOAD_IMAGE_URL, "");
                SPUtils.getInstance().putString(SP_PRELOAD_SHARE_URL, "");
            }
        });
    }

    /**
     * mCanImportActions is cleared first, so it ends true only when the response has cn == 0 and a
     * readable "motions" field; only that case redraws the input outline.
     */
    private void getActionsFromService() {
        HashMap params = VolleyUtils.getBaseHttpParams();
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "plans/get-motion-list", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                mCanImportActions = false;
                try {
                    ItemResponseBase responseBase = ItemResponseBase.parserBaseResponse(response);
                    if (responseBase.cn == 0) {
                        mActions = responseBase.data.getString("motions");
                        mCanImportActions = true;
                        correctImportActionsView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mCanImportActions = false;
            }
        });
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread creating the
     * fragment, so every message branch runs there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CORRECT_VIEW:
                    correctView();
                    break;

                case MSG_POST_FAIL:
                    tvPost.setEnabled(true);
                    break;

                case MSG_TAKE_PREVIEW:
                    // The preview is rendered from the posting layout that post() has just
                    // switched to, and its file path goes to the confirm screen along with the
                    // text, plan URL and both image sources.
                    mPreviewImagePath = makePreview();
                    ActivityCheckConfirm.redirectToActivity(mActivity, mContent, mPlanUrl, mImageUrl, mImagePath,
                            mPreviewImagePath, REQUEST_CODE_CONFIRM);
                    break;
            }
        }
    };

    /**
     * The rotation animator is created lazily on first use and then reused: each full turn takes
     * 500 ms and repeats without end, and the isRunning check keeps a second fetch from restarting
     * it mid-turn.
     */
    private void startChangePicAnimator() {
        if (mChangePicAnimator == null) {
            mChangePicAnimator = ObjectAnimator.ofFloat(ivChangePic, "rotation", 0f, 360f).setDuration(500);
            mChangePicAnimator.setInterpolator(new LinearInterpolator());
            mChangePicAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mChangePicAnimator.setRepeatMode(ValueAnimator.RESTART);
        }

        if (!mChangePicAnimator.isRunning()) {
            mChangePicAnimator.start();
        }
    }

    private void stopChangePicAnimator() {
        if (mChangePicAnimator != null && mChangePicAnimator.isRunning()) {
            mChangePicAnimator.cancel();
            // Resetting rotation to 0 keeps the icon from staying at the angle where the cancel
            // caught it.
            ivChangePic.setRotation(0);
        }
    }

    private void correctView() {
        // With a plan name, the title shows that name and the plan's check count; otherwise it
        // shows a fixed title and the overall check count.
        if (!TextUtils.isEmpty(mPlanName)) {
            tvPlanName.setText(mPlanName);
            tvDay.setText(String.format("%d", mPlanCheckCount));
        } else {
            tvPlanName.setText("健身打卡");
            tvDay.setText(String.format("%d", mCheckCount));
        }
        tvDayRight.measure(0, 0);
        tvDay.measure(0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvDay.getLayoutParams();
        // Right margin = tvDayRight width − 36dp − half of tvDay width. For example, at density 2
        // with a 200 px suffix and a 40 px number: 200 − 72 − 20 = 108 px.
        layoutParams.setMargins(0, 0, tvDayRight.getMeasuredWidth() - ScreenUtils.dip2px(mActivity, 36) - tvDay.getMeasuredWidth() / 2, 0);
        tvDay.setLayoutParams(layoutParams);

        svCheck.measure(0, 0);
        layTop.measure(0, 0);
        layBottom.measure(0, 0);
        layImportActions.measure(0, 0);
        layoutParams = (RelativeLayout.LayoutParams) etContent.getLayoutParams();
        // Fills the screen below the square top area: screen height minus the top, bottom and
        // import rows and 30dp. For example, 1920 − 1080 − 200 − 64 − 60 = 516 px at density 2.
        layoutParams.height = ScreenUtils.getScreenHeight(mActivity) - layTop.getMeasuredHeight() - layBottom.getMeasuredHeight() - layImportActions.getMeasuredHeight() - ScreenUtils.dip2px(mActivity, 30);
        etContent.setLayoutParams(layoutParams);
        mContentDefaultHeight = layoutParams.height;

        correctImportActionsView();
    }

    /**
     * 根据是否可导入动作，重新计算输入框背景的轮廓
     */
    private void correctImportActionsView() {
        // Builds the polygon that CheckEditTextBgView draws around the input. With importing on,
        // the bottom-left corner has a slanted notch where the import row sits; otherwise the
        // polygon is a plain rectangle inset by the border. For example, on a 1080 px screen at
        // density 2: bgWidth 1040, actionsHeight 64, border 2, and a default height of 516 gives
        // bgHeight 580.
        int bgWidth = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dip2px(mActivity, 20);
        int actionsHeight = ScreenUtils.dip2px(mActivity, 32);
        int actionsWidth = layImportActions.getMeasuredWidth();
        int bgHeight = mContentDefaultHeight + actionsHeight;
        int border = ScreenUtils.dip2px(mActivity, 1);

        List<Point> points = new ArrayList<>();
        if (mCanImportActions) {
            // For the example above, the points are (2,2), (1038,2), (1038,516),
            // (32+actionsWidth,516), (actionsWidth,578) and (0,578).
            points.add(new Point(border, border));
            points.add(new Point(bgWidth - border, border));
            points.add(new Point(bgWidth - border, bgHeight - actionsHeight));
            points.add(new Point(ScreenUtils.dip2px(mActivity, 16) + actionsWidth, bgHeight - actionsHeight));
            points.add(new Point(actionsWidth, bgHeight - border));
            points.add(new Point(0, bgHeight - border));
            layImportActions.getLayoutParams().height = actionsHeight;
        } else {
            points.add(new Point(border, border));
            points.add(new Point(bgWidth - border, border));
            points.add(new Point(bgWidth - border, bgHeight - border));
            points.add(new Point(border, bgHeight - border));
            // With no import, the row collapses to zero height and the input grows by the 32dp
            // that the row used to take, so the box still fills bgHeight.
            layImportActions.getLayoutParams().height = 0;
            layImportActions.setLayoutParams(layImportActions.getLayoutParams());
            etContent.getLayoutParams().height = mContentDefaultHeight + actionsHeight;
        }
        mCheckEditTextBgView.resetView(points, new Point(bgWidth, bgHeight));
    }

    private void takePhoto() {
        // The same listener handles capture success and both failure toasts; a captured path is
        // handed to editPhoto for cropping.
        TuSDKUtils.GetPicListener getPicListener = new TuSDKUtils.GetPicListener() {
            @Override
            public void onTuCameraCaptured(String path) {
                editPhoto(path);
            }

            @Override
            public void onComponentError() {
                ToastUtils.show("图像获取失败");
            }

            @Override
            public void cantFindSDCard() {
                ToastUtils.show("请插入SD卡");
            }
        };
        // The pioneer case offers only the camera; every other case offers camera or album.
        if (mIsPioneer) {
            TuSDKUtils.getPicUseCamera(mActivity, getPicListener);
        } else {
            TuSDKUtils.getPicUseCameraAndAlbum(mActivity, getPicListener);
        }
    }

    private void editPhoto(String filePath) {
        // Crops the picked image to 720×720. On success the cropped path becomes mImagePath and is
        // shown at once, while mImageUrl is kept.
        TuSDKUtils.cutPic(mActivity, filePath, 720, 720, true,
                new TuSDKUtils.GetPicListener() {
                    @Override
                    public void onTuCameraCaptured(String s) {
                        mImagePath = s;
                        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
                        ivCheck.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onComponentError() {
                        ToastUtils.show("图像获取失败");
                    }

                    @Override
                    public void cantFindSDCard() {
                        ToastUtils.show("请插入SD卡");
                    }
                });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The warning shows when the text before an edit already has mDefaultTextLimit or more
            // characters; the edit itself still goes through.
            if (s.length() >= mDefaultTextLimit) {
                ToastUtils.show("超过字数限制");
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher removes itself before calling setText, which would otherwise call
            // afterTextChanged again in an endless loop. It then reformats the text, copies it
            // into the read-only TextView used by the preview, restores the cursor and re-adds
            // itself.
            etContent.removeTextChangedListener(watcher);
            int selectionBackup = etContent.getSelectionStart();
            Editable editable = ActivityPostMessage.formatPostText(s.toString());
            etContent.setText(editable);
            tvContent.setText(editable);
            etContent.setSelection(selectionBackup);
            etContent.addTextChangedListener(watcher);
        }
    };

    /**
     * Read only inside the watcher callbacks, so it is set by the time any text change happens,
     * even though it is declared after the watcher.
     */
    private int mDefaultTextLimit = 2000;

    private void post() {
        // The trimmed text is stored in mContent because the MSG_TAKE_PREVIEW branch passes
        // mContent to the confirm screen.
        String content = etContent.getText().toString().trim();
        mContent = content;

        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入文字");
            return;
        }

        // In the pioneer case at least one image source is required; the check passes when
        // mImageUrl is set, even if it is an empty string.
        if (mIsPioneer && mImagePath == null && mImageUrl == null) {
            ToastUtils.show("请拍摄照片");
            return;
        }

        // The post button is disabled to block repeated posts. The layout switches to its preview
        // state first, and the preview is then rendered later through mHandler.
        tvPost.setEnabled(false);
        switchLayoutStatus(true);
        mHandler.sendEmptyMessage(MSG_TAKE_PREVIEW);
    }

    /**
     * Posting mode hides the editing controls and shows the logo, the read-only text and the QR
     * code. Passing false restores the editor and re-enables the post button.
     */
    public void switchLayoutStatus(boolean isPosting) {
        if (isPosting) {
            layBack.setVisibility(View.GONE);
            ivChangePic.setVisibility(View.GONE);
            ivTakePhoto.setVisibility(View.GONE);
            layLogo.setVisibility(View.VISIBLE);
            etContent.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            layImportActions.setVisibility(View.GONE);
            layBottom.setVisibility(View.GONE);
            ivQRCode.setVisibility(View.VISIBLE);
            // Minimum text height lets the preview reach a 9:16 shape: for a 1080 px wide screen,
            // 1920 − 1080 (square top) − 180 − 20 = 640 px at density 2.
            tvContent.setMinHeight(ScreenUtils.getScreenWidth(mActivity) * 16 / 9
                    - layTop.getMeasuredHeight()
                    - ScreenUtils.dip2px(mActivity, 90)
                    - ScreenUtils.dip2px(mActivity, 10));
        } else {
            layBack.setVisibility(View.VISIBLE);
            ivChangePic.setVisibility(View.VISIBLE);
            ivTakePhoto.setVisibility(View.VISIBLE);
            layLogo.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
            layImportActions.setVisibility(View.VISIBLE);
            layBottom.setVisibility(View.VISIBLE);
            ivQRCode.setVisibility(View.GONE);
            tvPost.setEnabled(true);
        }
    }

    private String makePreview() {
        try {
            // Encodes mShareUrl as a 90dp QR image; if encoding throws WriterException it is only
            // logged, and the preview is still made without a code.
            Bitmap qrCode = EncodingHandler.createQRCode(mShareUrl, ScreenUtils.dip2px(mActivity, 90));
            ivQRCode.setImageBitmap(qrCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The bitmap height is the sum of the scroll view's child heights, so content below the
        // visible screen is captured too.
        int h = 0;
        for (int i = 0; i < svCheck.getChildCount(); i++) {
            h += svCheck.getChildAt(i).getHeight();
            // A white background is set on each child so areas without their own background are
            // opaque in the bitmap, because JPEG has no alpha channel.
            svCheck.getChildAt(i).setBackgroundColor(Color.WHITE);
        }

        Bitmap bitmap = Bitmap.createBitmap(svCheck.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        svCheck.draw(canvas);

        return saveBitmapFile(bitmap);
    }

    public String saveBitmapFile(Bitmap bitmap) {
        // Each call writes to the same file name in the app cache folder, so it replaces the
        // previous preview.
        String saveDir = mActivity.getCacheDir() + "/healthaide/Cache";

        File fileDir = new File(saveDir);
        if (!fileDir.exists()) {//如果不存在，那就建立这个文件夹
            fileDir.mkdirs();
        }

        File file = new File(fileDir, "checkPreview.jpeg");

        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            // Compresses at JPEG quality 70. An IOException is only logged, and the path is
            // returned either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check_change_pic:
                // Taps are ignored while the spinner runs, which prevents a second cover request
                // during a fetch or image load.
                if (mChangePicAnimator != null && mChangePicAnimator.isRunning()) {
                    return;
                }
                getCoverFromService();
                break;

            case R.id.lay_check_close:
                mActivity.finish();
                break;

            case R.id.lay_check_take_photo:
                takePhoto();
                break;

            case R.id.tv_check_post:
                post();
                break;

            case R.id.lay_check_import_actions:
                if (!TextUtils.isEmpty(mActions)) {
                    // Setting the appended text fires the TextWatcher, so imported actions are
                    // formatted like typed text.
                    etContent.setText(etContent.getText().append(mActions));
                }
                // Importing works once: the flag is cleared and the outline is redrawn without the
                // notch, which also collapses the import row.
                mCanImportActions = false;
                correctImportActionsView();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the parent from intercepting the touch so the input can scroll its own text;
        // returning false lets the EditText still handle the event.
        v.getParent().requestDisallowInterceptTouchEvent(true);

        return false;
    }

    /**
     * Stops the change-picture spinner when the cover image load started by getCoverFromService
     * finishes, whether it succeeded or failed.
     */
    private class OnLoadCheckImageListener implements ImageUtils.OnLoadImageListener {

        @Override
        public void onSuccess(Drawable resource, Object model, Target<Drawable> target, DataSource
                dataSource, boolean isFirstResource) {
            stopChangePicAnimator();
        }

        @Override
        public void onError(Exception e, Object model, Target<Drawable> target, boolean
                isFirstResource) {
            stopChangePicAnimator();
        }
    }
}
