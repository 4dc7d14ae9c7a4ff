/*
 * Lets the user compose a post of one of six kinds, chosen by the launching intent: check-in,
 * event, question, answer, fitness circle or interest circle. onCreate reads the intent and the
 * stored share choices, then shows or hides the title, image grid, share row and tag row for that
 * kind. The post button checks the input for that kind and binds ServicePostMessage, whose
 * connection callback hands over the text, image paths, tag and id. After that hand-off the
 * activity may share to Weibo, whose result callbacks go on to WeChat Moments, and then finishes.
 * While the user types, text between '#' marks is recoloured blue.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.BaseActivity;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.SelectPicUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.fitness.adapter.AdapterPostImagesGridView;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>类说明：健身环： 打卡，活动
 * 健身社：提问，回答
 * 会员群：发帖
 */
public class ActivityPostMessage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PlatformActionListener, DialogInterface.OnDismissListener {

    private static final String INTENT_TYPE = "INTENT_TYPE";
    private static final String INTENT_PLAN_URL = "INTENT_PLAN_URL";

    /**
     * mType holds one of these six values and decides three things: which sections initView shows,
     * which title and hint bindData sets, and which rule checkPost applies. A missing extra leaves
     * mType at -1, so no section is changed from the layout defaults and checkPost lets the post
     * through.
     */
    private static final int TYPE_CHECK = 0;
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_ASK = 2;
    private static final int TYPE_ANSWER = 3;
    private static final int TYPE_CIRCLE = 4;
    private static final int TYPE_INTEREST_CIRCLE = 5;

    /**
     * 发送信息到健身圈
     */
    public static void redirectToActivityFitnessCircle(Activity activity, int requestCode) {
        // Circle posts pass no id, so mId stays -1 in initVariable.
        Intent intent = new Intent(activity, ActivityPostMessage.class);
        intent.putExtra(INTENT_TYPE, TYPE_CIRCLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 发送信息到兴趣圈
     */
    public static void redirectToActivityInterestCircle(Activity activity, int id, int requestCode) {
        Intent intent = new Intent(activity, ActivityPostMessage.class);
        intent.putExtra(INTENT_TYPE, TYPE_INTEREST_CIRCLE);
        // This literal key equals INTENT_ID, which initVariable reads back into mId.
        intent.putExtra("INTENT_ID", id);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void redirectToActivityEvent(Activity activity, int eventId, int requestCode) {
        Intent intent = new Intent(activity, ActivityPostMessage.class);
        intent.putExtra(INTENT_TYPE, TYPE_EVENT);
        intent.putExtra("INTENT_ID", eventId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void redirectToActivityAnswer(Activity activity, int questionId, int requestCode) {
        Intent intent = new Intent(activity, ActivityPostMessage.class);
        intent.putExtra(INTENT_TYPE, TYPE_ANSWER);
        intent.putExtra("INTENT_ID", questionId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void redirectToActivityAsk(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityPostMessage.class);
        intent.putExtra(INTENT_TYPE, TYPE_ASK);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Optional text that prefills the editor. When it is absent, initVariable turns null into ""
     * so etContent.setText and the later trim never see null.
     */
    private static final String INTENT_DEFAULT_TEXT = "INTENT_DEFAULT_TEXT";

    private static final String INTENT_ID = "INTENT_ID";
    /**
     * Preference keys that keep the WeChat Moments and Weibo toggles across launches.
     * setSPShareStatus writes them on each toggle, and initVariable reads them back with false as
     * the default.
     */
    private static final String SP_POST_SHARE_FRIEND_CIRCLR = "SP_POST_SHARE_FRIEND_CIRCLR";
    private static final String SP_POST_SHARE_WEIBO = "SP_POST_SHARE_WEIBO";
    private boolean mIsShareToFriendCircle;
    private boolean mIsShareToWeibo;
    /**
     * Not persisted, unlike the two flags above. bindData turns it on for check-ins and events
     * only when user_club_id is non-zero, and it stays false for every other type.
     */
    private boolean mIsShareToFitnessCircle;

    /**
     * The images picked so far, in grid order. Its size also marks where the add-picture cell sits
     * in onItemClick.
     */
    private ArrayList<LocalMedia> mSelectImages = new ArrayList<>();

    private AdapterPostImagesGridView mAdapter;
    private GridView gvImages;

    // 相关控件
    private View layBack, layShareFitnessCircle, layShareFriendCircle, layShareWeibo, layShare, layPostTitle, layTags;
    private View layPost;
    private TextView tvTitle, tvTagJianzhi, tvTagJiankang, tvTagSuxing, tvTagZengji, mCurrentTag;
    private ImageView ivShareFitnessCircle, ivShareWeibo, ivShareFriendCircle;
    private EditText etContent, etTitle;

    /**
     * A count of characters. The watcher warns once the text already holds this many before an
     * edit.
     */
    private int mDefaultTextLimit = 2000;
    private Activity mActivity;

    private String mContent, mPostTitle;
    private String mTitle;
    private int mType, mId;
    private Dialog dialogWait;
    private String mPlanUrl;
    /**
     * Set by onItemClick just before the delete dialog opens. The cached dialog's onConfirm reads
     * it at confirm time, so it always removes the most recently tapped image.
     */
    private int mDeleteImagePosition;
    private Dialog dialogDeleteImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initVariable sets mType and the share flags that initView reads, and
        // bindData runs last because it needs the views and may override those flags for questions
        // and answers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_message);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onDestroy() {
        // Bound only once post() is tapped and its checks pass.
        if (mServicePost != null) {
            unbindService(mConnection);
            mServicePost = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == SelectPicUtils.REQUEST_CODE_SELECT_PICS) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            mSelectImages.clear();
            mSelectImages.addAll(list);
            // The whole list is replaced, not appended to, so the picker's result becomes the new
            // selection. The grid shows compressed paths, while the upload uses
            // getPathsByLocalMedias and the Weibo and WeChat shares use the first image's getPath.
            mAdapter.notifyDataSetChanged(SelectPicUtils.getCompressedPathsByLocalMedias(mSelectImages));
        }
    }

    private void initVariable() {
        mActivity = this;
        // The SDK is initialised here, before share2Weibo or share2FriendCircle ask it for a
        // platform.
        ShareSDK.initSDK(this);

        mContent = getIntent().getStringExtra(INTENT_DEFAULT_TEXT);
        if (mContent == null) {
            mContent = "";
        }

        mIsShareToFriendCircle = SPUtils.getInstance().getBoolean(SP_POST_SHARE_FRIEND_CIRCLR, false);
        mIsShareToWeibo = SPUtils.getInstance().getBoolean(SP_POST_SHARE_WEIBO, false);

        // This replaces the list made at the field declaration, so the adapter starts from an
        // empty selection.
        mSelectImages = new ArrayList<>();
        mAdapter = new AdapterPostImagesGridView(this, SelectPicUtils.getCompressedPathsByLocalMedias(mSelectImages));

        mType = getIntent().getIntExtra(INTENT_TYPE, -1);

        mPlanUrl = getIntent().getStringExtra(INTENT_PLAN_URL);
        mId = getIntent().getIntExtra(INTENT_ID, -1);
    }

    private void initView() {
        layBack = findViewById(R.id.lay_title_back);
        layPost = findViewById(R.id.lay_title_post);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        layPostTitle = findViewById(R.id.lay_post_title);
        etTitle = (EditText) findViewById(R.id.et_post_title);
        etContent = (EditText) findViewById(R.id.et_post_content);
        gvImages = (GridView) findViewById(R.id.gv_post_images);

        layShare = findViewById(R.id.lay_post_share);
        layShareFitnessCircle = findViewById(R.id.lay_post_share_fitness_circle);
        ivShareFitnessCircle = (ImageView) findViewById(R.id.iv_post_share_fitness_circle);
        layShareFriendCircle = findViewById(R.id.lay_post_share_friend_circle);
        ivShareFriendCircle = (ImageView) findViewById(R.id.iv_post_share_friend_circle);
        layShareWeibo = findViewById(R.id.lay_post_share_weibo);
        ivShareWeibo = (ImageView) findViewById(R.id.iv_post_share_weibo);

        layTags = findViewById(R.id.lay_post_tags);
        tvTagJianzhi = (TextView) findViewById(R.id.tv_post_tag_jianzhi);
        tvTagJiankang = (TextView) findViewById(R.id.tv_post_tag_jiankang);
        tvTagSuxing = (TextView) findViewById(R.id.tv_post_tag_suxing);
        tvTagZengji = (TextView) findViewById(R.id.tv_post_tag_zengji);

        // A user_club_id of 0 is treated as having no club. The fitness-circle toggle is then
        // disabled so it cannot be switched on, and its icon is shown unselected.
        if (SPUtils.getInstance().getInt("user_club_id") == 0) {
            layShareFitnessCircle.setEnabled(false);
            mIsShareToFitnessCircle = false;
            ivShareFitnessCircle.setImageResource(R.drawable.fabu_jsq3x);
        }

        // The icons reflect the stored choices. For questions and answers, bindData later clears
        // the flags, but the share row is hidden there anyway.
        if (mIsShareToFriendCircle) {
            ivShareFriendCircle.setImageResource(R.drawable.fabu_pyq_selected3x);
        }
        if (mIsShareToWeibo) {
            ivShareWeibo.setImageResource(R.drawable.fabu_weibo_selected3x);
        }


        // The check-in and event layouts are the same; they differ only in what checkPost
        // requires. Only questions show the title field and tag row, and answers are text only.
        if (mType == TYPE_CHECK) {
            layPostTitle.setVisibility(View.GONE);
            gvImages.setVisibility(View.VISIBLE);
            layShare.setVisibility(View.VISIBLE);
            layTags.setVisibility(View.GONE);
        } else if (mType == TYPE_EVENT) {
            layPostTitle.setVisibility(View.GONE);
            gvImages.setVisibility(View.VISIBLE);
            layShare.setVisibility(View.VISIBLE);
            layTags.setVisibility(View.GONE);
        } else if (mType == TYPE_ASK) {
            layPostTitle.setVisibility(View.VISIBLE);
            gvImages.setVisibility(View.VISIBLE);
            layShare.setVisibility(View.GONE);
            layTags.setVisibility(View.VISIBLE);
        } else if (mType == TYPE_ANSWER) {
            layPostTitle.setVisibility(View.GONE);
            gvImages.setVisibility(View.GONE);

            layShare.setVisibility(View.GONE);
            layTags.setVisibility(View.GONE);
        } else if (mType == TYPE_CIRCLE) {
            layPostTitle.setVisibility(View.GONE);
            gvImages.setVisibility(View.VISIBLE);
            layShare.setVisibility(View.VISIBLE);
            layShareFitnessCircle.setVisibility(View.GONE);
            layTags.setVisibility(View.GONE);
        } else if (mType == TYPE_INTEREST_CIRCLE) {
            layPostTitle.setVisibility(View.GONE);
            gvImages.setVisibility(View.VISIBLE);
            layShare.setVisibility(View.VISIBLE);
            layShareFitnessCircle.setVisibility(View.GONE);
            layTags.setVisibility(View.GONE);
        }

        // This is the dialog shown while the Weibo share runs. finish() dismisses it.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, this);
    }

    private void initListener() {
        layPost.setOnClickListener(this);
        layBack.setOnClickListener(this);
        // While the watcher is attached, every edit to the content re-runs formatPostText on the
        // whole text.
        etContent.addTextChangedListener(watcher);

        layShareFitnessCircle.setOnClickListener(this);
        layShareFriendCircle.setOnClickListener(this);
        layShareWeibo.setOnClickListener(this);
        gvImages.setOnItemClickListener(this);

        tvTagJianzhi.setOnClickListener(this);
        tvTagJiankang.setOnClickListener(this);
        tvTagSuxing.setOnClickListener(this);
        tvTagZengji.setOnClickListener(this);
    }

    private void bindData() {
        String hint = "";
        if (mType == TYPE_CHECK) {
            mTitle = "健身打卡";
            hint = "说点什么吧~";
            /*如果还没有所属俱乐部*/
            if (SPUtils.getInstance().getInt("user_club_id") == 0) {
                mIsShareToFitnessCircle = false;
                ivShareFitnessCircle.setImageResource(R.drawable.fabu_jsq3x);
            } else {
                // With a club, check-ins and events post to the fitness circle by default. The
                // user can untick it, because initView leaves the toggle enabled in this case.
                mIsShareToFitnessCircle = true;
                ivShareFitnessCircle.setImageResource(R.drawable.fabu_jsq_selected3x);
            }
        } else if (mType == TYPE_EVENT) {
            mTitle = "参加活动";
            hint = "你此刻的感想~";
            if (SPUtils.getInstance().getInt("user_club_id") == 0) {
                mIsShareToFitnessCircle = false;
                ivShareFitnessCircle.setImageResource(R.drawable.fabu_jsq3x);
            } else {
                mIsShareToFitnessCircle = true;
                ivShareFitnessCircle.setImageResource(R.drawable.fabu_jsq_selected3x);
            }
        } else if (mType == TYPE_ASK) {
            mTitle = "发布问题";
            hint = "请输入问题详情";
            // Questions always start with the first tag selected, so mCurrentTag is non-null
            // before any tag click. That is the only type that shows the tag row.
            mCurrentTag = tvTagJianzhi;
            mCurrentTag.setBackgroundResource(R.drawable.shape_ask_post_tag_jianzhi);
            // These flags are cleared in memory only and setSPShareStatus is not called. The
            // stored preferences therefore survive for the next post of another type.
            mIsShareToWeibo = false;
            mIsShareToFriendCircle = false;
        } else if (mType == TYPE_ANSWER) {
            mTitle = "回答";
            hint = "请输入你的回答";
            mIsShareToWeibo = false;
            mIsShareToFriendCircle = false;
        } else if (mType == TYPE_CIRCLE) {
            mTitle = "发帖";
            hint = "说说你的健身感想";
        } else if (mType == TYPE_INTEREST_CIRCLE) {
            mTitle = "发帖";
            hint = "说点什么吧~";
        }

        tvTitle.setText(mTitle);
        etContent.setText(mContent);
        etContent.setHint(hint);
        gvImages.setAdapter(mAdapter);
    }

    private void post() {
        // Both fields are trimmed, so text made only of spaces counts as empty in checkPost. The
        // trimmed values are what the service receives.
        mContent = etContent.getText().toString().trim();
        mPostTitle = etTitle.getText().toString().trim();
        if (!checkPost())
            return;

        // The button is disabled so a second tap cannot bind again while the first request is
        // pending. It is re-enabled only when mHandler receives MSG_POST_FAIL.
        layPost.setEnabled(false);
        // Posting happens asynchronously in mConnection.onServiceConnected once the bind
        // completes.
        bindService(new Intent(this, ServicePostMessage.class), mConnection, BIND_AUTO_CREATE);
    }

    private boolean checkPost() {
        // Check-in and circle posts need text or at least one image, events need an image,
        // questions need a title and answers need text. For example, an event with text but no
        // picture is refused with a toast.
        if (mType == TYPE_CHECK || mType == TYPE_CIRCLE || mType==TYPE_INTEREST_CIRCLE) {
            if (TextUtils.isEmpty(mContent) && mSelectImages.size() == 0) {
                ToastUtils.show("请输入文字或添加图片");
                return false;
            }
        } else if (mType == TYPE_EVENT) {
            if (mSelectImages.size() == 0) {
                ToastUtils.show("请添加活动图片");
                return false;
            }
        } else if (mType == TYPE_ASK) {
            if (TextUtils.isEmpty(mPostTitle)) {
                ToastUtils.show("请输入问题标题");
                return false;
            }
        } else if (mType == TYPE_ANSWER) {
            if (TextUtils.isEmpty(mContent)) {
                ToastUtils.show("请输入回答内容");
                return false;
            }
        }
        return true;
    }

    private void share2FriendCircle() {
        Platform WeChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        WechatMoments.ShareParams weChat = new WechatMoments.ShareParams();
        String text = mContent;
        // Only for these three types is the share type set: text by default, switched to a single
        // image when any are picked. With three images, only mSelectImages.get(0) is shared.
        if (mType == TYPE_EVENT || mType == TYPE_CIRCLE || mType == TYPE_INTEREST_CIRCLE) {            /*如果是只有文字*/
            weChat.setShareType(Platform.SHARE_TEXT);
            if (mSelectImages.size() > 0) {                weChat.setShareType(Platform.SHARE_IMAGE);
                weChat.setImagePath(mSelectImages.get(0).getPath());
            }
        }
        weChat.setText(text);
        WeChatMoments.share(weChat);
        finish();

    }

    private void share2Weibo() {
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        SinaWeibo.ShareParams sina = new SinaWeibo.ShareParams();
        String text = mContent;
        // The same three types attach the first picked image, and the text is always sent. This
        // platform gets this activity as its action listener, so the outcome arrives in
        // onComplete, onError or onCancel.
        if (mType == TYPE_EVENT || mType == TYPE_CIRCLE || mType == TYPE_INTEREST_CIRCLE) {
            //判断是否是分享一张图片，如果是则进行图文分享，如果有多张图片默认分享第一张

            if (mSelectImages.size() > 0) {
                sina.setImagePath(mSelectImages.get(0).getPath());
            }
        }

        if (mContent == null) {
            mContent = "";
        }


        sina.setText(text);

        platform.setPlatformActionListener(this);
        platform.share(sina);

    }

    private void setSPShareStatus() {
        SPUtils.getInstance().putBoolean(SP_POST_SHARE_FRIEND_CIRCLR, mIsShareToFriendCircle);
        SPUtils.getInstance().putBoolean(SP_POST_SHARE_WEIBO, mIsShareToWeibo);
    }


    private ServicePostMessage mServicePost;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServicePost = ((ServicePostMessage.PostMessageBinder) service).getService();
            // The tag text is "" unless a question tag was chosen. mServicePost is kept non-null
            // from here on, which is how onDestroy knows to unbind.
            mServicePost.startPost(mType, mPostTitle, mContent, SelectPicUtils.getPathsByLocalMedias(mSelectImages),
                    mCurrentTag == null ? "" : mCurrentTag.getText().toString(), mId, mIsShareToFitnessCircle);
            // Weibo is shared first. Its callbacks then decide whether to go on to WeChat Moments,
            // so finish waits for them. With only WeChat chosen, the activity shares to it and
            // closes at once.
            if (mIsShareToWeibo) {
                dialogWait.show();
                share2Weibo();
            } else if (mIsShareToFriendCircle) {
                share2FriendCircle();
                finish();
            } else {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServicePost = null;
        }
    };

    private static final int MSG_POST_FAIL = 0x3e9;
    private static final int REQUEST_CODE_SELECT_PHOTO = 1002;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Nothing else is handled, so this only undoes the button disable from post().
            if (msg.what == MSG_POST_FAIL) {
                layPost.setEnabled(true);
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The check uses the length before the edit. At exactly 2000 characters, any further
            // edit, even a deletion, shows the toast, and the text itself is not cut.
            if (s.length() >= mDefaultTextLimit) {
                ToastUtils.show("超过字数限制");
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is detached first because setText would otherwise call afterTextChanged
            // again and loop forever. The cursor is saved and restored because setText moves it.
            etContent.removeTextChangedListener(watcher);
            int index = etContent.getSelectionStart();
            etContent.setText(formatPostText(s.toString()));
            etContent.setSelection(index);
            etContent.addTextChangedListener(watcher);
        }
    };

    private static final String colorBlue = "#1295FF";
    private static final String colorBlack = "#000000";

    /**
     * 格式化文章正文字符串，带#号为蓝色，普通文本为黑色
     *
     * @param text
     */
    public static Editable formatPostText(String text) {
        // Pairs of '#' mark a topic. From an opening '#' through the next '#', the span is
        // coloured blue: "a#b#c" colours "#b#" (indices 1 to 3) blue. If the last '#' has no
        // partner, the run from it to the end is coloured black: "a#bc" colours "#bc".
        // A lone '#' as the very last character is left as it is.
        Editable esb = Editable.Factory.getInstance().newEditable(text);
        int index = 0;
        boolean isBlue = false;
        // Only colour spans are set, so the text, its spaces and line breaks keep their length and
        // a caller's cursor index stays inside it.
        for (int i = 0; i < esb.length(); i++) {
            if (esb.charAt(i) == '#') {
                // A worked trace of "a#b#c#d": the '#' at 1 opens a run, and the '#' at 3 closes
                // it with a blue span over indices 1 to 3. The '#' at 5 opens again, and 'd' is
                // the last character, so indices 5 to 6 get a black span.
                if (isBlue) {
                    esb.setSpan(new ForegroundColorSpan(Color.parseColor(colorBlue)), index, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    isBlue = false;
                } else {
                    index = i;
                    isBlue = true;
                }
            } else {
                if (i == esb.length() - 1){
                    if (isBlue){
                        esb.setSpan(new ForegroundColorSpan(Color.parseColor(colorBlack)), index, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return esb;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_post_share_fitness_circle:
                if (mIsShareToFitnessCircle) {
                    mIsShareToFitnessCircle = false;
                    ivShareFitnessCircle.setImageResource(R.drawable.fabu_jsq3x);
                } else {
                    mIsShareToFitnessCircle = true;
                    ivShareFitnessCircle.setImageResource(R.drawable.fabu_jsq_selected3x);
                }
                break;
            case R.id.lay_post_share_friend_circle:
                if (mIsShareToFriendCircle) {
                    mIsShareToFriendCircle = false;
                    ivShareFriendCircle.setImageResource(R.drawable.fabu_pyq3x);
                } else {
                    mIsShareToFriendCircle = true;
                    ivShareFriendCircle.setImageResource(R.drawable.fabu_pyq_selected3x);
                }
                // Each WeChat or Weibo toggle is saved at once, so the next launch restores it.
                setSPShareStatus();
                break;
            case R.id.lay_post_share_weibo:
                if (mIsShareToWeibo) {
                    mIsShareToWeibo = false;
                    ivShareWeibo.setImageResource(R.drawable.fabu_weibo3x);
                } else {
                    mIsShareToWeibo = true;
                    ivShareWeibo.setImageResource(R.drawable.fabu_weibo_selected3x);
                }
                setSPShareStatus();
                break;
            case R.id.lay_title_back:
                finish();
                break;
            case R.id.lay_title_post:
                post();
                break;
            case R.id.tv_post_tag_jianzhi:
                // Tapping the selected tag does nothing. Otherwise the previous tag goes back to
                // the plain background and the tapped one gets its own coloured background, so
                // exactly one tag stays selected.
                if (mCurrentTag == v) {
                } else {
                    mCurrentTag.setBackgroundResource(R.drawable.shape_ask_post_tag);
                    mCurrentTag = (TextView) v;
                    v.setBackgroundResource(R.drawable.shape_ask_post_tag_jianzhi);
                }
                break;
            case R.id.tv_post_tag_jiankang:
                if (mCurrentTag == v) {
                } else {
                    mCurrentTag.setBackgroundResource(R.drawable.shape_ask_post_tag);
                    mCurrentTag = (TextView) v;
                    v.setBackgroundResource(R.drawable.shape_ask_post_tag_jiankang);
                }
                break;
            case R.id.tv_post_tag_suxing:
                if (mCurrentTag == v) {
                } else {
                    mCurrentTag.setBackgroundResource(R.drawable.shape_ask_post_tag);
                    mCurrentTag = (TextView) v;
                    v.setBackgroundResource(R.drawable.shape_ask_post_tag_suxing);
                }
                break;
            case R.id.tv_post_tag_zengji:
                if (mCurrentTag == v) {
                } else {
                    mCurrentTag.setBackgroundResource(R.drawable.shape_ask_post_tag);
                    mCurrentTag = (TextView) v;
                    v.setBackgroundResource(R.drawable.shape_ask_post_tag_zengji);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*如果点击的是添加图片就进入相册*/
        if (position == mSelectImages.size()) {
            SelectPicUtils.selectPics(mActivity, true, 9, mSelectImages, true);
        } else {
            mDeleteImagePosition = position;
            showRemoveImageDialog();
        }
    }

    /**
     * 删除图片
     */
    private void showRemoveImageDialog() {

        // The dialog is built once and reused. Its confirm handler reads mDeleteImagePosition when
        // pressed, not when the dialog was built.
        if (dialogDeleteImage == null) {
            dialogDeleteImage = DialogUtils.createConfirmDialogWithTitle(mActivity,
                    "温馨提示", "确定删除该照片？", new DialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            // The grid is refreshed from the shortened list so the cell positions
                            // match mSelectImages again.
                            mSelectImages.remove(mDeleteImagePosition);
                            mAdapter.notifyDataSetChanged(SelectPicUtils.getCompressedPathsByLocalMedias(mSelectImages));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
        dialogDeleteImage.show();
    }

    @Override
    public void finish() {
        // The wait dialog is dismissed before the window goes away, so it is not left attached to
        // a finished activity.
        dialogWait.dismiss();
        super.finish();
    }

    /**
     * 取消分享
     *
     * @param platform
     * @param i
     */
    @Override
    public void onCancel(Platform platform, int i) {
        // Only share2Weibo registers this listener, so cancel, success and error all come from
        // Weibo. Each continues to WeChat Moments if chosen, otherwise it closes the screen, so
        // the Weibo outcome never changes what happens next.
        if (mIsShareToFriendCircle) {
            share2FriendCircle();
        } else {
            finish();
        }
    }

    /**
     * 分享成功
     *
     * @param platform
     * @param i
     * @param hashMap
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (mIsShareToFriendCircle) {
            share2FriendCircle();
        } else {
            finish();
        }
    }

    /**
     * 分享失败
     *
     * @param platform
     * @param i
     * @param throwable
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (mIsShareToFriendCircle) {
            share2FriendCircle();
        } else {
            finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal reported here ends the screen. This is reached, for example, if the wait
        // dialog is closed while the Weibo share is running.
        finish();
    }
}
