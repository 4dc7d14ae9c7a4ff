/*
 * Wraps a pull-to-refresh ListView of chat messages as one custom view. Construction inflates the
 * layout and finds the two child views. init(String, int, provider) must then be called before any
 * other public method, because it creates the AdapterChatMessage that every later call delegates
 * to. The notify methods pass data changes straight to that adapter. The swipe layout is exposed
 * so the caller can handle pull-down loading itself.
 */
package com.galvebex.healthaide.chat.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.adapter.AdapterChatMessage;
import com.galvebex.healthaide.chat.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 聊天消息列表：下拉加载更早的消息，列表数据由 AdapterChatMessage 管理
 */
public class EaseChatMessageList extends RelativeLayout {

    /**
     * Exposed through getSwipeRefreshLayout; this class sets no refresh listener on it.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected AdapterChatMessage messageAdapter;

    public EaseChatMessageList(Context context) {
        super(context);
        init(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here, so the two child views exist whether the view is built in
     * code or from XML.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_chat_message_list);
        listView = (ListView) findViewById(R.id.lv_chat_message_list);
    }

    /**
     * 初始化列表
     *
     * @param toChatUsername 对方的用户id或群组id
     * @param chatType       EaseConstants.CHATTYPE_SINGLE 或 CHATTYPE_GROUP
     * @param customChatRowProvider 自定义行，可为 null
     */
    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
        // Creating the adapter here replaces any earlier one, so calling init again starts a fresh
        // adapter for the given conversation.
        messageAdapter = new AdapterChatMessage(getContext(), toChatUsername, chatType, listView);
        messageAdapter.setShowAvatar(true);
        // 群聊（评论）显示发言人的昵称
        messageAdapter.setShowUserNick(chatType == EaseConstants.CHATTYPE_GROUP);
        messageAdapter.setCustomChatRowProvider(customChatRowProvider);
        listView.setAdapter(messageAdapter);
    }

    /**
     * Must come after init; before it messageAdapter is null and this throws a
     * NullPointerException.
     */
    public void setItemClickListener(MessageListClickListener listener) {
        messageAdapter.setChatListClickListener(listener);
    }

    /**
     * 从会话重新加载并滚动到最后一条
     */
    public void refreshSelectLast() {
        messageAdapter.refreshSelectLast();
    }

    /**
     * 用新的消息列表替换当前数据
     */
    public void notifyDataSetChanged(List<EMMessage> messages) {
        messageAdapter.notifyDataSetChanged(messages);
    }

    /**
     * 在列表顶部插入更早的消息
     */
    public void notifyDataSetChangedMore(List<EMMessage> messages) {
        messageAdapter.notifyDataSetChangedMore(messages);
    }

    /**
     * 追加一条刚发送的消息并滚动到它
     */
    public void notifyDataSetChangedSendMsg(EMMessage message) {
        messageAdapter.notifyDataSetChangedSendMsg(message);
    }

    /**
     * 只刷新当前显示（例如消息状态改变）
     */
    public void notifyDataSetChanged() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the adapter's items, so it also depends on init having run.
     */
    public int getCount() {
        return messageAdapter.getCount();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * 消息行的点击事件
     */
    public interface MessageListClickListener {
        /**
         * 点击发送失败的状态图标重发
         */
        void onResendClick(EMMessage message);

        /**
         * 点击气泡，返回 true 表示已处理
         */
        boolean onBubbleClick(EMMessage message);

        /**
         * Called for every long press on a bubble; the row reports the press as consumed whatever
         * this method does.
         */
        void onBubbleLongClick(EMMessage message);

        /**
         * Receives message.getFrom() of the tapped row, whichever direction the message has.
         */
        void onUserAvatarClick(String username);
    }
}
