/*
 * Base view for one chat message row, built through template steps. The constructor calls
 * onInflateView to load a subclass layout, then finds the shared views by id, then calls
 * onFindViewById for the subclass's own views. setUpView binds a message each time the row is
 * reused. It fills in the timestamp, avatar, nick and bubble background and installs the default
 * click handlers. Only then does it call onSetUpView, so a subclass can replace those handlers.
 * Send status callbacks are posted to the UI thread through the activity before onUpdateView runs.
 */
package com.galvebex.healthaide.chat.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.adapter.AdapterChatMessage;
import com.galvebex.healthaide.chat.widget.EaseChatMessageList;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.UserCacheUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;

import java.util.Date;

/**
 * 聊天列表中一条消息的行：时间、头像、昵称、气泡和发送状态。
 * 子类在 onInflateView 中加载自己的布局（布局中包含这里查找的公共控件），在 onSetUpView 中绑定消息内容
 */
public abstract class EaseChatRow extends LinearLayout {

    /**
     * 与上一条消息相隔超过这个时间才显示时间
     */
    private static final long TIME_INTERVAL = 5 * 60 * 1000;

    protected LayoutInflater inflater;
    protected Context context;
    /**
     * The cast requires the row to be built with an Activity context; the activity is used to post
     * send-status updates to the UI thread.
     */
    protected Activity activity;
    /**
     * Used to look up the previous message for the timestamp rule, and to read display settings
     * when it is an AdapterChatMessage.
     */
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected RequestQueue mQueue;

    /**
     * Any of these shared views may be missing from a subclass layout; every use below checks for
     * null first.
     */
    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected View bubbleLayout;
    protected TextView percentageView;
    protected ProgressBar progressBar;
    protected ImageView statusView;

    protected EaseChatMessageList.MessageListClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = (Activity) context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        mQueue = VolleySingleton.getInstance(context).getRequestQueue();

        // Runs inside the constructor, so subclass overrides of onInflateView and onFindViewById
        // execute before the subclass's own field initialisers and constructor body; they can only
        // rely on fields set above, such as message and inflater.
        initView();
    }

    private void initView() {
        // Inflating first is required: the findViewById calls below search the layout the subclass
        // has just attached to this row.
        onInflateView();
        timeStampView = (TextView) findViewById(R.id.tv_chat_timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_chat_avatar);
        usernickView = (TextView) findViewById(R.id.tv_chat_nick);
        bubbleLayout = findViewById(R.id.lay_chat_bubble);
        progressBar = (ProgressBar) findViewById(R.id.pb_chat_sending);
        statusView = (ImageView) findViewById(R.id.iv_chat_msg_status);
        onFindViewById();
    }

    /**
     * 绑定消息（列表复用行时也会调用）
     */
    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListClickListener itemClickListener) {
        // Overwritten on each bind because a recycled row still holds the message, position and
        // listener it showed last.
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;

        setUpBaseView();
        // 先设置公共的点击事件，子类可以在 onSetUpView 中替换
        setClickListener();
        onSetUpView();
    }

    private void setUpBaseView() {
        // 时间：第一条，或与上一条相隔较久时显示
        if (timeStampView != null) {
            // Example: previous message at 10:00:00 and this one at 10:05:00 differ by exactly
            // 300000 ms, which is not greater than the interval, so the time is hidden; at
            // 10:05:01 it shows. Position 0 always shows it.
            EMMessage prevMessage = position == 0 ? null : (EMMessage) adapter.getItem(position - 1);
            if (prevMessage == null || message.getMsgTime() - prevMessage.getMsgTime() > TIME_INTERVAL) {
                timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timeStampView.setVisibility(View.VISIBLE);
            } else {
                timeStampView.setVisibility(View.GONE);
            }
        }

        boolean isShowAvatar = true;
        boolean isShowNick = false;
        // With any other adapter the defaults apply: avatar shown, nick hidden, and the layout's
        // own bubble background kept.
        if (adapter instanceof AdapterChatMessage) {
            AdapterChatMessage chatAdapter = (AdapterChatMessage) adapter;
            isShowAvatar = chatAdapter.isShowAvatar();
            isShowNick = chatAdapter.isShowUserNick();
            // 自定义的气泡背景
            if (bubbleLayout != null) {
                // Each direction only changes the background when the adapter supplies a drawable
                // for it; otherwise the current background stays.
                if (message.direct() == EMMessage.Direct.SEND && chatAdapter.getMyBubbleBg() != null) {
                    bubbleLayout.setBackgroundDrawable(chatAdapter.getMyBubbleBg());
                } else if (message.direct() == EMMessage.Direct.RECEIVE && chatAdapter.getOtherBubbleBg() != null) {
                    bubbleLayout.setBackgroundDrawable(chatAdapter.getOtherBubbleBg());
                }
            }
        }

        // 头像：自己的用保存的头像，对方的按用户id获取
        if (userAvatarView != null) {
            userAvatarView.setVisibility(isShowAvatar ? View.VISIBLE : View.GONE);
            if (isShowAvatar) {
                if (message.direct() == EMMessage.Direct.SEND) {
                    // The own avatar URL is read from the preference saved under "user_avatar",
                    // defaulting to an empty string, with default_avatar as the placeholder.
                    ImageUtils.loadImage(context, SPUtils.getInstance().getString("user_avatar", ""),
                            userAvatarView, R.drawable.default_avatar, false, null);
                } else {
                    // The default is set first so a recycled row does not keep showing the
                    // previous sender's picture while the lookup for this sender runs.
                    userAvatarView.setImageResource(R.drawable.default_avatar);
                    UserCacheUtils.setUserAvatar(mQueue, message.getFrom(), userAvatarView);
                }
            }
        }

        // 昵称：只在收到的消息上显示
        if (usernickView != null) {
            if (isShowNick && message.direct() == EMMessage.Direct.RECEIVE) {
                usernickView.setVisibility(View.VISIBLE);
                // Cleared for the same reason before the name lookup fills it in.
                usernickView.setText("");
                UserCacheUtils.setUserName(mQueue, message.getFrom(), usernickView);
            } else {
                usernickView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The listeners read the message and itemClickListener fields at click time, not when
     * installed, so they follow the row after setUpView rebinds it.
     */
    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 监听返回 true 表示已处理，否则交给行自己处理
                    if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
                        onBubbleClick();
                    }
                }
            });
            bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBubbleLongClick(message);
                    }
                    // Returning true consumes the long press even without a listener, so the
                    // bubble's normal click does not also fire.
                    return true;
                }
            });
        }

        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 发送失败时点击状态图标重发
                    if (itemClickListener != null && message.status() == EMMessage.Status.FAIL) {
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }

        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onUserAvatarClick(message.getFrom());
                    }
                }
            });
        }
    }

    /**
     * 单聊消息由聊天服务器发送，发送结果回来后刷新这一行
     */
    protected void setMessageSendCallback() {
        // Every callback ends in updateView, so a subclass that calls this gets onUpdateView on
        // success, on error and on every progress tick alike.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                updateView();
            }

            @Override
            public void onError(int code, String error) {
                updateView();
            }

            @Override
            public void onProgress(int progress, String status) {
                updateView();
            }
        });
    }

    /**
     * Posting through the activity makes onUpdateView touch views on the UI thread, whatever
     * thread the callback arrived on.
     */
    private void updateView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUpdateView();
            }
        });
    }

    /**
     * 加载布局
     */
    protected abstract void onInflateView();

    /**
     * 查找子类自己的控件
     */
    protected abstract void onFindViewById();

    /**
     * 消息状态改变后刷新
     */
    protected abstract void onUpdateView();

    /**
     * 绑定消息内容
     */
    protected abstract void onSetUpView();

    /**
     * 点击气泡
     */
    protected abstract void onBubbleClick();
}
