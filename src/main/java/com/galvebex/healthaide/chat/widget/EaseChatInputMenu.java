/*
 * Builds a chat input bar from an inflated layout: a primary input row, and below it a container
 * that holds either an emoji panel or an extra-actions panel with take-photo and pick-photo
 * entries. Events from the primary row and the emoji panel are routed here. The toggles switch
 * which panel fills the container; when it is closed they hide the keyboard first and reveal the
 * panel 50 ms later through a shared Handler. Send, photo, edit-view and press-to-speak events are
 * forwarded to one ChatInputMenuListener, and each is dropped, or answered false, while no
 * listener is set.
 */
package com.galvebex.healthaide.chat.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.widget.emojicon.EaseEmojMenu;

/**
 * 聊天输入菜单
 * <p/>
 * 一共有三个操作面板：
 * <p/>
 * 表情操作面板{@link EaseEmojMenu}
 * <p/>
 * 附加功能操作面板
 * <p/>
 * 主操作面板{@link EaseChatPrimaryMenu}
 */
public class EaseChatInputMenu extends LinearLayout implements View.OnClickListener {

    /**
     * 主要输入操作
     */
    protected EaseChatPrimaryMenu layEditText;
    /**
     * 表情操作面板
     */
    protected EaseEmojMenu layEmoj;
    /**
     * 附加功能操作面板
     */
    protected View layMenu;

    /**
     * Parent of layEmoj and layMenu. Its visibility tells whether any extended panel is open, and
     * toggleMore, toggleEmoj and onBackPressed all branch on it first.
     */
    protected View layContainer;

    /**
     * 拍照菜单
     */
    protected View layMenuTakePic;

    /**
     * 相册选择菜单
     */
    protected View layMenuSelectPic;


    /**
     * Bound to the looper of the thread that constructs this view, so the delayed panel reveals
     * run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * May be null; every forwarding path checks it before calling.
     */
    private ChatInputMenuListener mListener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatInputMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * defStyle is ignored; this delegates to the two-argument constructor.
     */
    public EaseChatInputMenu(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Every view field is filled here, and initListener dereferences the menu entries, layEditText
     * and layEmoj, so the layout must contain each of their ids.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
        layEditText = (EaseChatPrimaryMenu) findViewById(R.id.lay_chat_input_primary);
        layContainer = findViewById(R.id.lay_chat_input_menu_container);
        layEmoj = (EaseEmojMenu) findViewById(R.id.lay_chat_input_emoj);
        layMenu = findViewById(R.id.lay_chat_input_menu);
        layMenuTakePic = findViewById(R.id.lay_chat_input_menu_take_picture);
        layMenuSelectPic = findViewById(R.id.lay_chat_input_menu_picture);
        initListener();
    }

    public void init() {
        init(null);
    }

    /**
     * Voice toggling and edit-text clicks both close the extended container. Emoji picks and
     * deletes are passed back into the primary row's text field.
     */
    protected void initListener() {
        layMenuTakePic.setOnClickListener(this);
        layMenuSelectPic.setOnClickListener(this);
        layEditText.setChatPrimaryMenuListener(new EaseChatPrimaryMenu.EaseChatPrimaryMenuListener() {

            @Override
            public void onSendBtnClicked(String content) {
                if (mListener != null) {
                    mListener.onSendMessage(content);
                }
            }

            @Override
            public void onToggleVoiceBtnClicked() {
                hideExtendMenuContainer();
            }

            @Override
            public void onToggleMoreClicked() {
                toggleMore();
            }

            @Override
            public void onToggleEmojClicked() {
                toggleEmoj();
            }

            @Override
            public void onEditTextClicked() {
                hideExtendMenuContainer();
            }

            @Override
            public void onClicked() {
                if (mListener != null) {
                    mListener.onEditViewClick();
                }
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // With no listener this returns false, so the touch is not consumed.
                return mListener != null && mListener.onPressToSpeakBtnTouch(v, event);
            }
        });
        layEmoj.setEmojiconMenuListener(new EaseEmojMenu.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(String emojiContent) {
                layEditText.onEmojInputEvent(emojiContent);
            }

            @Override
            public void onDeleteImageClicked() {
                layEditText.onEmojDeleteEvent();
            }
        });
    }

    /**
     * 显示或隐藏多功能菜单
     */
    protected void toggleMore() {
        // Closed container: the keyboard is hidden and the extra-actions panel appears 50 ms
        // later. Open with emoji: switches to extra actions and unselects the face icon. Open with
        // extra actions: closes everything.
        if (layContainer.getVisibility() == GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layContainer.setVisibility(VISIBLE);
                    layMenu.setVisibility(VISIBLE);
                    layEmoj.setVisibility(GONE);
                }
            }, 50);
        } else {
            if (layEmoj.getVisibility() == VISIBLE) {
                layEmoj.setVisibility(GONE);
                layMenu.setVisibility(VISIBLE);
                layEditText.toggleFaceImage(false);
            } else {
                hideExtendMenuContainer();
            }
        }

    }

    /**
     * 显示或隐藏图标按钮页
     */
    protected void toggleEmoj() {
        // Closed container: the keyboard is hidden, and 50 ms later the emoji panel appears with
        // the face icon selected. Open on emoji: closes everything. Open on extra actions:
        // switches to emoji in place, with no delay.
        if (layContainer.getVisibility() == GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layContainer.setVisibility(VISIBLE);
                    layMenu.setVisibility(GONE);
                    layEmoj.setVisibility(VISIBLE);
                    layEditText.toggleFaceImage(true);
                }
            }, 50);
        } else {
            if (layEmoj.getVisibility() == VISIBLE) {
                hideExtendMenuContainer();
            } else {
                layMenu.setVisibility(GONE);
                layEmoj.setVisibility(VISIBLE);
                layEditText.toggleFaceImage(true);
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        layEditText.hideKeyboard();
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard() {
        layEditText.showKeyboard();
    }

    /**
     * 隐藏下方扩展菜单容器，将恢复主页输入控件
     */
    public void hideExtendMenuContainer() {
        // Resets the container, both panels and the face icon, so the next toggle takes its
        // closed-container branch.
        layContainer.setVisibility(View.GONE);
        layEmoj.setVisibility(View.GONE);
        layMenu.setVisibility(View.GONE);
        layEditText.toggleFaceImage(false);
    }

    /**
     * Returns false when the back press was used to close an open container, and true when the
     * caller should handle back itself. For example, the first back press with emojis showing
     * closes them and returns false; a second returns true.
     */
    public boolean onBackPressed() {
        if (layContainer.getVisibility() == View.VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.mListener = listener;
    }

    public void clearEditText() {
        layEditText.clearEditText();
    }

    public void setSendButtonEnable(boolean enable) {
        layEditText.setSendButtonEnable(enable);
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the two menu entries; clicks from any other view do
        // nothing.
        if (v == layMenuTakePic) {
            if (mListener != null) {
                mListener.onTakePicClick();
            }
        } else if (v == layMenuSelectPic) {
            if (mListener != null) {
                mListener.onSelectPicClick();
            }
        }
    }

    /**
     * Implemented by the host. Only onPressToSpeakBtnTouch returns a value, and that value decides
     * whether the press-to-speak touch is consumed.
     */
    public interface ChatInputMenuListener {

        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onTakePicClick();

        void onSelectPicClick();


        void onEditViewClick();
    }
}
