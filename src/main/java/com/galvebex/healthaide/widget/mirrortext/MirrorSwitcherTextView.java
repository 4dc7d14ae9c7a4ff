/*
 * Shows a string one character per inflated cell, and each cell holds two TextSwitchers. One is a
 * plain TextView and the other a MirrorTextView, both showing the same character with the same
 * in/out animations. setText rebuilds every cell at once without animating, through
 * setCurrentText. switchText lines up old and new text from the right and sends only the changed
 * characters through the switchers, adding cells at the front for longer text and removing front
 * cells for shorter text. mText, mTextViews and the child views must stay in step, since
 * switchText indexes all three by position.
 */
package com.galvebex.healthaide.widget.mirrortext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galvebex.healthaide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下镜像轮播文字
 */
public class MirrorSwitcherTextView extends LinearLayout {

    /**
     * Never null; switchText uses its length as the current cell count, so it must match
     * mTextViews.size().
     */
    private String mText = ""; // 文字内容
    /**
     * Kept in the same order as the child views, so entry i is child i; switchText adds and
     * removes from both together.
     */
    private List<View> mTextViews = new ArrayList<>(); // 文字View

    private int mAnimationIn = R.anim.anim_mirror_view_text_in; // 文字进入动画
    private int mAnimationOut = R.anim.anim_mirror_view_text_out; // 文字离开动画

    /**
     * The layout must contain TextSwitchers with ids tv_mirror_view_normal and
     * tv_mirror_view_mirror, because both getters look them up and cast.
     */
    private int mSingleLayoutId = R.layout.view_mirror_text_view; // 单字布局

    public MirrorSwitcherTextView(Context context) {
        super(context);
    }

    public MirrorSwitcherTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirrorSwitcherTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置文字
     *
     * @param stringId 字符串 ID
     */
    public void setText(int stringId) {
        setText(getContext().getString(stringId));
    }

    /**
     * 设置文字
     *
     * @param text 字符串
     */
    public void setText(String text) {
        // Null or empty text leaves zero cells.
        if (TextUtils.isEmpty(text)) {
            mText = "";
        } else {
            mText = text;
        }
        mTextViews.clear();
        removeAllViews();
        for (int i = 0; i < mText.length(); i++) {
            View textView = createSingleMirrorSwitchTextView();
            mTextViews.add(textView);
            addView(textView);

            // setCurrentText shows the character at once, while TextSwitcher.setText would play
            // the in/out animations.
            getNormalTextView(textView).setCurrentText(mText.charAt(i) + "");
            getMirrorTextView(textView).setCurrentText(mText.charAt(i) + "");
        }
    }

    /**
     * 创建上下镜像轮播文字
     *
     * @return 上下镜像轮播文字
     */
    private View createSingleMirrorSwitchTextView() {
        // Inflated with a null root, so the layout's root parameters are not applied and addView
        // later gives default LinearLayout params.
        View view = inflate(getContext(), mSingleLayoutId, null);
        TextSwitcher normal = getNormalTextView(view);
        ViewSwitcher.ViewFactory factoryNormal = getFactory(getContext(), false);
        TextSwitcher mirror = getMirrorTextView(view);
        ViewSwitcher.ViewFactory factoryMirror = getFactory(getContext(), true);

        // The factories must be set before any setText or setCurrentText, because the switcher
        // builds its two child TextViews from them.
        normal.setFactory(factoryNormal); // 设置间隔中放入组件
        mirror.setFactory(factoryMirror); // 设置间隔中放入组件

        normal.setInAnimation(getContext(), mAnimationIn); // 设置进入组件的动画效果
        normal.setOutAnimation(getContext(), mAnimationOut); // 设置出去组件的动画效果
        mirror.setInAnimation(getContext(), mAnimationIn); // 设置进入组件的动画效果
        mirror.setOutAnimation(getContext(), mAnimationOut); // 设置出去组件的动画效果
        return view;
    }

    /**
     * 获取正向文字显示 View
     *
     * @param view 对应的 view
     * @return 正向文字显示 View
     */
    private TextSwitcher getNormalTextView(View view) {
        return (TextSwitcher) view.findViewById(R.id.tv_mirror_view_normal);
    }

    /**
     * 获取镜像文字显示 View
     *
     * @param view 对应的 view
     * @return 镜像文字显示 View
     */
    private TextSwitcher getMirrorTextView(View view) {
        return (TextSwitcher) view.findViewById(R.id.tv_mirror_view_mirror);
    }

    /**
     * 通过这个类，来创建 ViewSwitcher 中的具体组件
     *
     * @param context  上下文
     * @param isMirror 是否是镜像
     * @return 创建 ViewSwitcher 中的具体组件
     */
    private ViewSwitcher.ViewFactory getFactory(final Context context, final boolean isMirror) {

        return new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv;
                if (!isMirror) {
                    tv = new TextView(context);
                } else {
                    // 翻转
                    tv = new MirrorTextView(context);
                }
                // Both sides get identical styling (45 sp, white, no font padding) so the plain
                // and reflected glyphs line up.
                tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(45);
                tv.setTextColor(0xFFFFFFFF);
                tv.setIncludeFontPadding(false);
                return tv;
            }
        };

    }

    /**
     * 设置自定义的单个镜像布局
     *
     * @param layoutId 自定义的单个镜像布局的 layout ID
     */
    public void setTextLayout(int layoutId) {
        // Affects only cells created afterwards by setText or switchText; existing cells keep
        // their layout.
        mSingleLayoutId = layoutId;
    }

    /**
     * 设置轮播动画
     *
     * @param animationIn  进入动画 ID
     * @param animationOut 离开动画 ID
     */
    public void setSwitchAnimations(int animationIn, int animationOut) {
        mAnimationIn = animationIn;
        mAnimationOut = animationOut;
        // Unlike setTextLayout, this also updates the cells already shown.
        for (View v : mTextViews) {
            getNormalTextView(v).setInAnimation(getContext(), mAnimationIn);
            getNormalTextView(v).setOutAnimation(getContext(), mAnimationOut);
            getMirrorTextView(v).setInAnimation(getContext(), mAnimationIn);
            getMirrorTextView(v).setOutAnimation(getContext(), mAnimationOut);
        }
    }

    /**
     * 切换文字
     *
     * @param text 要切换到的文字
     */
    public void switchText(String text) {
        // Example: old "99", new "100" adds one cell at the front. The compare loop then runs 3
        // times, with '9' to '0' twice and "" to '1' once, so all three animate. From "100" to
        // "101" only the last cell changes.
        if (text.length() > mText.length()) {
            //增加
            for (int i = text.length() - mText.length() - 1; i >= 0; i--) {
                View v = createSingleMirrorSwitchTextView();
                mTextViews.add(0, v);
                addView(v, 0);
            }
        }
        // 从末尾开始右对齐比较新旧文字
        int count = Math.max(mText.length(), text.length());
        for (int i = 0; i < count; i++) {
            // Counts back from the last cell. After the additions above there are at least count
            // cells.
            View v = mTextViews.get(mTextViews.size() - 1 - i);
            if (i < text.length()) {
                String oldChar = i < mText.length() ? "" + mText.charAt(mText.length() - 1 - i) : "";
                String newChar = "" + text.charAt(text.length() - 1 - i);
                if (!newChar.equals(oldChar)) {
                    getNormalTextView(v).setText(newChar);
                    getMirrorTextView(v).setText(newChar);
                }
            } else {
                // Cells beyond the new text are blanked first and then removed below.
                getNormalTextView(v).setText("");
                getMirrorTextView(v).setText("");
            }
        }
        if (text.length() < mText.length()) {
            // 移除前面多余的文字View
            for (int i = mText.length() - text.length() - 1; i >= 0; i--) {
                removeViewAt(i);
                mTextViews.remove(i);
            }
        }
        // Updated only at the end, because the loops above rely on the old length.
        mText = text;
    }

}
