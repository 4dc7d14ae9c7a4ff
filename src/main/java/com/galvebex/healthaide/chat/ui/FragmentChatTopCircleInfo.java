/*
 * Shows one circle post at the top of the chat screen: the author's avatar, name, coach badge and
 * tags, the publish time, the text, the images, a link preview, and the like and comment counts.
 * getFragment stores the post and an auto-collapse flag in the arguments. onCreateView reads them
 * and fills the views through refreshView. Taps toggle between an expanded and a collapsed card
 * through a height animation in showDetailTop, whose first run measures the laid-out views. Liking
 * sends a POST, and on success the post's like state changes and refreshView runs again.
 */
package com.galvebex.healthaide.chat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.club.adapter.AdapterListCircle;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.club.model.ItemTopicUser;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.ScreenUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.model.ItemTag;
import com.galvebex.healthaide.widget.flowlayout.FlowLayout;
import com.galvebex.healthaide.widget.flowlayout.TagLayout;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话页顶部的试试信息
 */
public class FragmentChatTopCircleInfo extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; every view lookup and the delayed auto-collapse go through it.
     */
    private View mView;
    /**
     * The host activity is cast to ActivityChat, so hosting this fragment in any other activity
     * throws a ClassCastException in initVariable.
     */
    private ActivityChat mActivity;
    private RequestQueue mQueue;

    // Data Values
    private ItemTopicUser mUser;
    /**
     * The post being shown. switchLike changes its like state and count in place, and refreshView
     * reads them back from here.
     */
    private ItemCircleTopic mItem;
    /**
     * Time of the last showDetailTop call that got past the animation guard. The default click
     * branch uses it to ignore a second tap that lands within mShrinkDuration.
     */
    private long mClickTime;

    // Views
    private RoundedImageView ivAvatar;
    private TextView tvName;
    private ImageView ivCoach;
    private FlowLayout layTags;
    private TextView tvCreateTime;
    private LinearLayout layExpanded;
    private TextView tvContent;
    private FlowLayout layImages;
    private View layUrl;
    private ImageView ivUrl;
    private TextView tvUrl;
    private View layBottom;
    private LinearLayout layCommentAndLike;
    private TextView tvLike;
    private TextView tvComment;
    private ImageView ivLike;
    private ImageView ivArrow;
    private OnImageClickListener mOnImageClick;
    private View divideImage;
    private View divideUrl;

    /**
     * The height fields below are measured or set once, when showDetailTop first runs, and are
     * reused by every later animation frame.
     */
    private int mHeightTimeText; // 时间文字的高度
    /**
     * Measured from a hidden copy of the content view. It is the floor height of layExpanded when
     * the card is fully collapsed.
     */
    private int mHeightContentText; // 帖子文字的高度
    private int mHeightExpanded; // 展开后的布局高度
    private int mHeightDivider; // 分割线的高度
    /**
     * Bottom bar height when expanded (40dp); mHeightBottomShrank is its collapsed height (20dp).
     * Frames interpolate between the two.
     */
    private int mHeightBottom;
    private int mHeightBottomShrank;

    private static final String ARGS_TOPIC_ITEM = "args_topic_item";
    private static final String ARGS_NEED_SHRINK = "args_need_shrink";
    /**
     * Like endpoints indexed by the post's typeId, so typeId must be 0 to 3; the same index also
     * picks the id parameter name in switchLike.
     */
    private static String[] API_LIKE = {"club/circles/up", "activitys/up-entry", "asks/up-answer",
            "interestCircles/up"};
    /**
     * The state the card is moving to or resting in: true means collapsed. Callers flip it before
     * calling showDetailTop.
     */
    private boolean isTopShrink;
    /**
     * True while an animation runs; showDetailTop returns early so that two animators never drive
     * the same layout params.
     */
    private boolean isTopShrinking;
    /**
     * Used both as the animation length in milliseconds and as the debounce window for taps on the
     * card.
     */
    private int mShrinkDuration = 100;
    /**
     * Guards the one-time height measurement. The measurement must happen while the card is
     * expanded and laid out, because collapsing changes those heights.
     */
    private boolean isMeasured = false;

    public FragmentChatTopCircleInfo() {
    }

    /**
     * Factory that passes the post through a serialized Bundle so the fragment can be recreated.
     * With isShrink true, the card collapses itself 300 ms after each refreshView.
     */
    public static FragmentChatTopCircleInfo getFragment(ItemCircleTopic item, boolean isShrink) {
        FragmentChatTopCircleInfo fragment = new FragmentChatTopCircleInfo();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_TOPIC_ITEM, item);
        args.putBoolean(ARGS_NEED_SHRINK, isShrink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are left for the container to
        // supply when the fragment is attached.
        mView = inflater.inflate(R.layout.fragment_chat_top_circle_info, null);
        // The order matters: refreshView needs the views from initView and the post from
        // initVariable, and initListener needs ivLike and tvContent to be found first.
        initVariable();
        initView();
        initListener();
        refreshView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化局部变量
     */
    private void initVariable() {
        mActivity = (ActivityChat) getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        mOnImageClick = new OnImageClickListener();
        // If the argument is missing, mItem is null and mUser stays null. Only the user block in
        // refreshView checks for that case.
        mItem = (ItemCircleTopic) getArguments().getSerializable(ARGS_TOPIC_ITEM);
        if (mItem != null) {
            mUser = mItem.user;
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ivAvatar = (RoundedImageView) mView.findViewById(R.id.iv_chat_all_top_avatar);
        tvName = (TextView) mView.findViewById(R.id.tv_chat_all_top_name);
        ivCoach = (ImageView) mView.findViewById(R.id.iv_chat_all_top_coach);
        layTags = (FlowLayout) mView.findViewById(R.id.lay_chat_all_top_tags);
        tvCreateTime = (TextView) mView.findViewById(R.id.tv_chat_all_top_create_time);
        layExpanded = (LinearLayout) mView.findViewById(R.id.lay_chat_all_top_expanded);
        tvContent = (TextView) mView.findViewById(R.id.tv_chat_all_top_content);
        divideImage = mView.findViewById(R.id.lay_chat_all_top_image_divide);
        layImages = (FlowLayout) mView.findViewById(R.id.lay_chat_all_top_images);
        divideUrl = mView.findViewById(R.id.lay_chat_all_top_url_divide);
        layUrl = mView.findViewById(R.id.lay_chat_all_top_url);
        ivUrl = (ImageView) mView.findViewById(R.id.iv_chat_all_top_url);
        tvUrl = (TextView) mView.findViewById(R.id.tv_chat_all_top_url);
        layBottom = mView.findViewById(R.id.lay_chat_all_top_bottom);
        layCommentAndLike = (LinearLayout) mView.findViewById(R.id.lay_chat_all_top_comment_like);
        tvLike = (TextView) mView.findViewById(R.id.tv_chat_all_top_like);
        tvComment = (TextView) mView.findViewById(R.id.tv_chat_all_top_comment);
        ivLike = (ImageView) mView.findViewById(R.id.iv_chat_all_top_like);
        ivArrow = (ImageView) mView.findViewById(R.id.iv_chat_all_top_arrow);
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {
        // The root view's clicks reach the default branch of onClick, which toggles the card. The
        // link layout gets its listener later in refreshView, and only when a link exists.
        mView.setOnClickListener(this);
        ivLike.setOnClickListener(this);
        tvContent.setOnClickListener(this);
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        // An empty name keeps whatever text the layout already has, instead of showing a blank
        // name.
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.name)) {
                tvName.setText(mUser.name);
            }
            VolleyUtils.loadImage(mQueue, mUser.avatar, ivAvatar, R.drawable.default_avatar);
        }
        tvCreateTime.setText(DateUtils.getTimeByOutput(mItem.publishTime));
        tvContent.setText(mItem.content);

        // A role of 1 shows the coach badge; any other role hides it.
        if (mItem.user.role == 1) {
            ivCoach.setVisibility(View.VISIBLE);
        }
        else {
            ivCoach.setVisibility(View.GONE);
        }

        // Tags are cleared before they are rebuilt, so the extra refreshView after a like does not
        // add duplicate tags.
        layTags.removeAllViews();
        for (int i = 0; i < mItem.user.tags.size(); ++i) {
            ItemTag item = mItem.user.tags.get(i);
            TagLayout tagLayout = new TagLayout(mActivity);
            layTags.addView(tagLayout);
            tagLayout.initTag(TagLayout.Type.FitnessCircle, item.title);
        }

        // Without images the text may use up to 10 lines. With images it is held to 3, and the
        // card collapses it to 1.
        if (mItem.images.size() == 0) {
            tvContent.setMaxLines(10);
            layImages.removeAllViews();
            layImages.setVisibility(View.GONE);
            divideImage.setVisibility(View.GONE);
        }
        else {
            tvContent.setMaxLines(3);
            // The divider between text and images only appears when there is text above the
            // images.
            if (TextUtils.isEmpty(mItem.content)) {
                divideImage.setVisibility(View.GONE);
            }
            else {
                divideImage.setVisibility(View.VISIBLE);
            }
            layImages.setVisibility(View.VISIBLE);

            FlowLayout.LayoutParams lp;
            int spacing = ScreenUtils.dip2px(mActivity, 5);
            // Existing image views are reused by index and new ones are added only as needed. The
            // cast further down assumes FlowLayout gives each added child its own LayoutParams.
            for (int i = 0; i < mItem.images.size(); ++i) {
                ImageView iv;
                // On the last index, extra children left from an earlier, longer list are removed.
                // For example, 5 old children and 3 images at i = 2 remove 2 views starting at
                // index 3.
                if (i == mItem.images.size() - 1) {
                    if (mItem.images.size() < layImages.getChildCount()) {
                        layImages.removeViews(mItem.images.size(),
                                layImages.getChildCount() - mItem.images.size());
                    }
                }
                if (i < layImages.getChildCount()) {
                    iv = (ImageView) layImages.getChildAt(i);
                } else {
                    iv = new ImageView(mActivity);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    layImages.addView(iv);
                }
                lp = (FlowLayout.LayoutParams) iv.getLayoutParams();
                int maxWith = ScreenUtils.getScreenWidth(mActivity);
                // A single image is sized from its own dimensions. A zero width or height falls
                // back to a square of one fifth of the screen, and resizeView is given bounds of
                // one half and one fifth of the screen width.
                if (mItem.images.size() == 1) {
                    if (mItem.imageWidth * mItem.imageHeight == 0) {
                        mItem.imageWidth = maxWith / 5;
                        mItem.imageHeight = mItem.imageWidth;
                    }
                    AdapterListCircle.resizeView(iv, mItem.imageWidth, mItem.imageHeight,
                            new int[] { maxWith / 2, maxWith / 5, maxWith / 2, maxWith / 5 });
                }
                else {
                    // When there are several images, each one is a square of one fifth of the
                    // screen width, for example 216 px on a 1080 px wide screen.
                    lp.width = maxWith / 5;
                    lp.height = lp.width;
                }
                // The first three images sit in the top row with no top margin; later images get a
                // 5dp top margin. Every image gets a 5dp right margin.
                if (i < 3) {
                    lp.setMargins(0, 0, spacing, 0);
                }
                else {
                    lp.setMargins(0, spacing, spacing, 0);
                }
                // A single image asks formatImageUrl for size 210, and several images ask for size
                // 100, to match their different display sizes.
                if (mItem.images.size() == 1) {
                    VolleyUtils.loadImage(mQueue,
                            ImageUtils.formatImageUrl(mItem.images.get(i), 210), iv,
                            R.drawable.default_pic);
                }
                else {
                    VolleyUtils.loadImage(mQueue,
                            ImageUtils.formatImageUrl(mItem.images.get(i), 100), iv,
                            R.drawable.default_pic);
                }
                // The index stored here is what OnImageClickListener reads to open the viewer at
                // the tapped image.
                iv.setTag(R.id.id_view_position_tag, i);
                iv.setOnClickListener(mOnImageClick);
            }
        }

        if (mItem.urlData == null) {
            layUrl.setVisibility(View.GONE);
            divideUrl.setVisibility(View.GONE);
        }
        else {
            // The link divider is hidden only when nothing sits above the link, meaning no trimmed
            // text and no images.
            if (tvContent.getText().toString().trim().isEmpty() && mItem.images.size() == 0) {
                divideUrl.setVisibility(View.GONE);
            }
            else {
                divideUrl.setVisibility(View.VISIBLE);
            }
            layUrl.setVisibility(View.VISIBLE);
            tvUrl.setText(mItem.urlData.title);
            // The cover comes from the image cache when it is there; only a cache miss starts a
            // network load.
            if (!VolleyUtils.loadImageFromCache(mItem.urlData.cover, ivUrl, R.drawable.default_pic)) {
                VolleyUtils
                        .loadImage(mQueue, mItem.urlData.cover, ivUrl, R.drawable.default_pic, true,
                                null);
            }
            layUrl.setOnClickListener(this);
        }

        // Each count is written as the number followed by its localized label.
        tvComment.setText(String.format("%d%s", mItem.commentCount,
                mActivity.getString(R.string.txt_circle_comment)));
        tvLike.setText(String.format("%d%s", mItem.upCount,
                mActivity.getString(R.string.txt_circle_like)));
        if (mItem.hasUp == 1) {
            ivLike.setImageResource(R.drawable.button_like_press);
        }
        else {
            ivLike.setImageResource(R.drawable.button_like);
        }
        // Because refreshView runs again after every successful like, this can schedule another
        // collapse. shrink does nothing if the card is already collapsed.
        if (getArguments().getBoolean(ARGS_NEED_SHRINK)) {
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shrink();
                }
            }, 300);
        }
    }

    /**
     * 显示/隐藏顶部详细资料
     */
    private void showDetailTop() {
        // Taps that arrive while an animation is running are dropped. isTopShrink may already have
        // been flipped by the caller, so the card can end in a different state from the flag.
        if (isTopShrinking) {
            return;
        }
        // The heights are read from the card as it is currently laid out, which is why this must
        // first run while the card is expanded. The content copy gives the collapsed text height
        // and is then hidden so it no longer takes up space.
        if (!isMeasured) {
            mHeightTimeText = tvCreateTime.getHeight();
            mHeightExpanded = layExpanded.getHeight();
            mHeightContentText = mView.findViewById(R.id.tv_chat_all_top_content_copy).getHeight();
            mView.findViewById(R.id.tv_chat_all_top_content_copy).setVisibility(View.GONE);
            // One height serves both dividers; it takes the taller one, since a hidden divider
            // reports 0.
            mHeightDivider = Math.max(divideImage.getHeight(), divideUrl.getHeight());
            mHeightBottom = ScreenUtils.dip2px(mActivity, 40);
            mHeightBottomShrank = ScreenUtils.dip2px(mActivity, 20);
            isMeasured = true;
        }
        mClickTime = System.currentTimeMillis();
        // Collapse runs the value from 1 to 0 and expand runs it from 0 to 1. Both branches share
        // the same per-frame height formulas.
        if (isTopShrink) {
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(mShrinkDuration);
            animator.setFloatValues(1, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isTopShrinking = true;
                    ivArrow.setImageResource(R.drawable.arrow_down);
                    // Comment, like and arrow changes happen at the start of the collapse. The
                    // text is cut to one line and the images and link are hidden only at the end,
                    // so they shrink inside the clipped area first.
                    layCommentAndLike.setVisibility(View.INVISIBLE);
                    ivLike.setVisibility(View.INVISIBLE);
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isTopShrinking = false;
                    tvContent.setMaxLines(1);
                    if (mItem.images.size() > 0) {
                        layImages.setVisibility(View.GONE);
                    }
                    if (mItem.urlData != null) {
                        layUrl.setVisibility(View.GONE);
                    }
                    super.onAnimationEnd(animation);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each height is the value times its full size; for example, a value of 0.5
                    // with a 40 px time row gives 20 px.
                    tvCreateTime.getLayoutParams().height =
                            (int) ((float) animation.getAnimatedValue() * mHeightTimeText);
                    // Only visible dividers are animated, so a divider that refreshView hid is not
                    // given a height.
                    if (divideImage.getVisibility() == View.VISIBLE) {
                        divideImage.getLayoutParams().height =
                                (int) ((float) animation.getAnimatedValue() * mHeightDivider);
                        divideImage.setLayoutParams(divideImage.getLayoutParams());
                    }
                    if (divideUrl.getVisibility() == View.VISIBLE) {
                        divideUrl.getLayoutParams().height =
                                (int) ((float) animation.getAnimatedValue() * mHeightDivider);
                        divideUrl.setLayoutParams(divideUrl.getLayoutParams());
                    }
                    // The area shrinks toward the collapsed text height instead of toward zero;
                    // for example, 300 expanded, 40 text and a value of 0.5 give 40 + 130 = 170.
                    layExpanded.getLayoutParams().height = mHeightContentText + (int)
                            ((float) animation.getAnimatedValue() *
                                    (mHeightExpanded - mHeightContentText));
                    layExpanded.setLayoutParams(layExpanded.getLayoutParams());
                    // The bottom bar runs from 20dp to 40dp the same way, so at 0 it still keeps
                    // 20dp.
                    layBottom.getLayoutParams().height = mHeightBottomShrank + (int)
                            ((float) animation.getAnimatedValue() *
                                    (mHeightBottom - mHeightBottomShrank));
                    layBottom.setLayoutParams(layBottom.getLayoutParams());
                }
            });
            animator.start();
        }
        else {
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(mShrinkDuration);
            animator.setFloatValues(0, 1);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isTopShrinking = true;
                    // Line limits and visibility are restored at the start, matching refreshView's
                    // rules, so the content is already shown while the area grows.
                    if (mItem.images.size() > 0) {
                        tvContent.setMaxLines(3);
                    }
                    else {
                        tvContent.setMaxLines(10);
                    }
                    layCommentAndLike.setVisibility(View.VISIBLE);
                    ivLike.setVisibility(View.VISIBLE);
                    if (mItem.images.size() > 0) {
                        layImages.setVisibility(View.VISIBLE);
                    }
                    if (mItem.urlData != null) {
                        layUrl.setVisibility(View.VISIBLE);
                    }
                    ivArrow.setImageResource(R.drawable.arrow_up);
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isTopShrinking = false;
                    super.onAnimationEnd(animation);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    tvCreateTime.getLayoutParams().height =
                            (int) ((float) animation.getAnimatedValue() * mHeightTimeText);
                    if (divideImage.getVisibility() == View.VISIBLE) {
                        divideImage.getLayoutParams().height =
                                (int) ((float) animation.getAnimatedValue() * mHeightDivider);
                        divideImage.setLayoutParams(divideImage.getLayoutParams());
                    }
                    if (divideUrl.getVisibility() == View.VISIBLE) {
                        divideUrl.getLayoutParams().height =
                                (int) ((float) animation.getAnimatedValue() * mHeightDivider);
                        divideUrl.setLayoutParams(divideUrl.getLayoutParams());
                    }
                    layExpanded.getLayoutParams().height = mHeightContentText + (int)
                            ((float) animation.getAnimatedValue() *
                                    (mHeightExpanded - mHeightContentText));
                    layExpanded.setLayoutParams(layExpanded.getLayoutParams());
                    layBottom.getLayoutParams().height = mHeightBottomShrank + (int)
                            ((float) animation.getAnimatedValue() *
                                    (mHeightBottom - mHeightBottomShrank));
                    layBottom.setLayoutParams(layBottom.getLayoutParams());
                }
            });
            animator.start();
        }
    }

    /**
     * 点赞/取消赞
     */
    private void switchLike() {
        // The disabled state blocks duplicate requests until the current one finishes. Both
        // callbacks turn the button back on, and so does the JSON error path.
        if (!ivLike.isEnabled()) {
            return;
        }
        ivLike.setEnabled(false);
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("circleId", mItem.circleId + "");
        // The id parameter name and the endpoint both come from typeId, so both tables must agree
        // on its order.
        params.put(EaseConstants.HTTP_PARAM_ID_NAME[mItem.typeId], mItem.id + "");
        // The type is sent from the current like state, before it is flipped.
        params.put("type", mItem.hasUp == 0 ? "0" : "1");
        VolleyUtils
                .post(mQueue, Constant.ROOT_URL + API_LIKE[mItem.typeId], params,
                        new VolleyUtils.OnResponseListener() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A nonzero "cn" means the server refused, and its message is
                                    // shown without changing anything. Zero means success.
                                    if (jsonObject.getInt("cn") != 0) {
                                        ToastUtils.show(jsonObject.getString("message"));
                                    }
                                    else {
                                        // Flips the local state and adjusts the count; for
                                        // example, hasUp 0 and upCount 7 become hasUp 1 and
                                        // upCount 8. refreshView then redraws the icon and the
                                        // label.
                                        mItem.hasUp = mItem.hasUp == 0 ? 1 : 0;
                                        if (mItem.hasUp == 1) {
                                            mItem.upCount++;
                                        }
                                        else {
                                            mItem.upCount--;
                                        }
                                        refreshView();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ivLike.setEnabled(true);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                ToastUtils.show(R.string.toast_chat_like_error);
                                ivLike.setEnabled(true);
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        // The views are told apart by id. The image views have their own listener and so never
        // reach this switch.
        switch (v.getId()) {
            case R.id.tv_chat_all_top_content:
                ActivityChatTextViewer.redirectToActivity(mActivity, mItem.content);
                break;
            case R.id.lay_chat_all_top_url:
                // Only reachable after refreshView has registered this listener, which it does
                // only when urlData is present.
                ActivityWeb.redirectToActivity(mActivity, mItem.urlData.url, mItem.urlData.title);
                break;
            case R.id.iv_chat_all_top_arrow:
                isTopShrink = !isTopShrink;
                showDetailTop();
                break;
            // This area can only expand the card; a tap while the card is expanded does nothing.
            case R.id.lay_chat_all_top_right:
                if (isTopShrink) {
                    isTopShrink = false;
                    showDetailTop();
                }
                break;
            case R.id.iv_chat_all_top_like:
                switchLike();
                break;
            default:
                // A tap within mShrinkDuration of the last animation start is ignored; for
                // example, an animation started at 1000 ms drops a tap at 1050 ms.
                if (System.currentTimeMillis() - mClickTime < mShrinkDuration) {
                    break;
                }
                isTopShrink = !isTopShrink;
                showDetailTop();
                break;
        }
    }

    /**
     * 压缩顶部详细信息
     */
    public void shrink() {
        // Collapses the card from outside or through the delayed auto-collapse. It does nothing
        // when the card is already collapsed or moving that way.
        if (!isTopShrink) {
            isTopShrink = true;
            showDetailTop();
        }
    }

    /**
     * Opens the image viewer with the post's full image list, positioned at the tapped image.
     */
    class OnImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is always set in refreshView before this listener is attached, so it holds
            // an index into mItem.images.
            int position = (int) v.getTag(R.id.id_view_position_tag);
            ActivityImageViewer.redirectToActivity(mActivity, mItem.images, position);
        }
    }
}
