/*
 * Feeds a ListView with one chat row per EMMessage of a single conversation, using a built-in
 * text, image or voice row or a row from an optional custom provider. Most refresh methods don't
 * change the list directly; they post messages to the inner Handler, which reloads from the
 * conversation, appends its last message or moves the list selection, in the order the messages
 * were posted. mMessages is shared by the handler cases, the notifyDataSetChanged variants and the
 * BaseAdapter getters, and stays empty until one of them fills it. Avatar, nickname and bubble
 * settings are only stored here and handed out through getters.
 */
package com.galvebex.healthaide.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.widget.EaseChatMessageList;
import com.galvebex.healthaide.chat.widget.chatrow.EaseChatRow;
import com.galvebex.healthaide.chat.widget.chatrow.EaseChatRowImage;
import com.galvebex.healthaide.chat.widget.chatrow.EaseChatRowText;
import com.galvebex.healthaide.chat.widget.chatrow.EaseChatRowVoice;
import com.galvebex.healthaide.chat.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

//聊天会话适配器类
public class AdapterChatMessage extends BaseAdapter {
    // Handler消息类型
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;
    private static final int HANDLER_MESSAGE_REFRESH_LIST_NEW_MESSAGE = 3;
    // 文本值
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    // 图片值
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    // 音频值
    private static final int MESSAGE_TYPE_SENT_VOICE = 4;
    /**
     * The six built-in types take the values 0 to 5, which is why getViewTypeCount starts from 6
     * and custom types are placed above them.
     */
    private static final int MESSAGE_TYPE_RECV_VOICE = 5;
    //上下文
    private Context mContext;
    //消息列表
    private List<EMMessage> mMessages;
    //发消息者的聊天Conversation
    private EMConversation mConversation;
    //消息列表控件
    private ListView listView;
    //会话类型
    private int mChatType;
    // 用户自定义聊天
    private EaseCustomChatRowProvider customRowProvider;
    // 列表点击监听类
    private EaseChatMessageList.MessageListClickListener mClickListener;
    //处理消息
    private Handler handler = new Handler() {
        // Assigns the list returned by getAllMessages to mMessages, replacing the reference rather
        // than clearing and refilling the old list.
        private void refreshList() {
            // 刷新ui
            mMessages = mConversation.getAllMessages();
            //将未读计数设置为0
            mConversation.markAllMessagesAsRead();
            // 通知adapter数据更新
            notifyDataSetChanged();
        }

        // Handler() with no arguments binds to the Looper of the thread that creates the adapter,
        // so every case below runs on that thread.
        @Override
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:
                    // 定位到最近的消息
                    if (mMessages.size() > 0) {
                        listView.setSelection(mMessages.size() - 1);
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO:
                    // 滚动到指定的消息
                    int position = message.arg1;
                    listView.setSelection(position);
                    break;
                case HANDLER_MESSAGE_REFRESH_LIST_NEW_MESSAGE:
                    // 局部刷新，只追加会话中的最后一条消息
                    EMMessage lastMessage = mConversation.getLastMessage();
                    // Only the newest message is appended, so earlier contents of mMessages, such
                    // as pages prepended by notifyDataSetChangedMore, stay in place.
                    mMessages.add(lastMessage);
                    notifyDataSetChanged();
                    mConversation.markAllMessagesAsRead();
                    break;
            }
        }
    };
    // 显示头像
    private boolean showAvatar;
    // 显示用户昵称
    private boolean showUserNick;
    //我的气泡背景
    private Drawable myBubbleBg;
    //其他气泡背景
    private Drawable otherBubbleBg;

    //构造方法
    public AdapterChatMessage(Context context, String username, int chatType, ListView listView) {
        // getConversation is called with true, so the conversation is created when it does not
        // exist yet.
        mContext = context;
        this.listView = listView;
        //设置消息列表
        mMessages = new ArrayList<>();
        // 获取会话(用户名,会话类型,不存在时是否创建)
        mConversation = EMClient.getInstance().chatManager().getConversation(username, EaseConstants.getConversationType(chatType), true);
        //设置会话类型
        mChatType = chatType;
    }

     //刷新列表
    public void refresh() {
        // Coalesces requests: while a reload is still queued, further calls add nothing, so
        // several calls before the handler runs cause one reload.
        if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            return;
        }
        Message refreshMsg=handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
        handler.sendMessage(refreshMsg);
    }

    //将新发送的消息刷新列表
    public void refreshWithNewMsg() {
        // Both messages go to the same handler in this order, so the selection runs after the
        // append; with 10 messages the list grows to 11 and position 10 is selected.
        Message refreshNewMsg=handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST_NEW_MESSAGE);
        handler.sendMessage(refreshNewMsg);
        //显示最后的消息
        Message refreshSendNewList=handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST);
        handler.sendMessage(refreshSendNewList);
    }

    //刷新并选择最后一个
    public void refreshSelectLast() {
        // 刷新列表数据
        if (mChatType == EaseConstants.CHATTYPE_SINGLE) {
            Message refreshGroupList=handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendMessage(refreshGroupList);
        }
        //先删除定位到最后一条的消息
        handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
        if(mChatType==EaseConstants.CHATTYPE_SINGLE){
            // Posted before the selection with the same 100 ms delay, so this second reload is
            // queued ahead of it.
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
        }
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
    }

     //刷新并选择position位置
    public void refreshSeekTo(int position) {
        // The reload is posted before the seek, so for single chats the position is applied to the
        // reloaded list; other chat types seek in the current list.
        if (mChatType == EaseConstants.CHATTYPE_SINGLE) {
            Message refreshGroupList=handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendMessage(refreshGroupList);
        }
        //构建消息
        Message seekToMsg=handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        //设置Position位置
        seekToMsg.arg1=position;
        handler.sendMessage(seekToMsg);
    }

    @Override
    public EMMessage getItem(int position) {
        // Positions past the end give null, which getItemViewType and getView both handle.
        if (position < mMessages.size()) {
            return mMessages.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when older messages are prepended.
        return position;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public int getViewTypeCount() {
        // A provider reporting 2 custom types gives 6 + 2 = 8 view types; no provider, or a count
        // of 0, gives 6.
        return customRowProvider != null && customRowProvider.getCustomChatRowTypeCount() > 0 ? 6 + customRowProvider.getCustomChatRowTypeCount() :6;
    }

    @Override
    public int getItemViewType(int position) {
        //获取消息
        EMMessage message = getItem(position);
        if (message == null) {
            return -1;
        }
        if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
            // Custom types are offset by 5 so they never equal the built-in values 0 to 5; custom
            // type 1 becomes 6.
            return 5+ customRowProvider.getCustomChatRowType(message);
        }
        //判断消息类型
        if (message.getType() == EMMessage.Type.TXT) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        } else if (message.getType() == EMMessage.Type.VOICE) {
            return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        }
        // Null items and unsupported message types return -1, the value ListView treats as a type
        // whose views are not recycled.
        return -1;
    }

    //类型不同创建不同的聊天行
    protected EaseChatRow createChatRow(Context context, EMMessage message, int position) {
        EaseChatRow chatRow = null;
        // A non-null row from the provider takes priority over the built-in rows.
        if (customRowProvider != null && customRowProvider.getCustomChatRow(message, position, this) != null) {
            return customRowProvider.getCustomChatRow(message, position, this);
        }
        // Types other than text, image and voice leave chatRow null.
        switch (message.getType()) {
            case TXT:
                chatRow = new EaseChatRowText(context,message,position,this);
                break;
            case IMAGE:
                chatRow = new EaseChatRowImage(context,message,position,this);
                break;
            case VOICE:
                chatRow = new EaseChatRowVoice(context,message,position,this);
                break;
        }
        return chatRow;
    }

    //视图更新
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EMMessage message = getItem(position);
        // A new row is built only when no recycled view is given; a recycled view came from the
        // same view type, so it is the same kind of row and is only rebound below.
        if (convertView == null) {
            convertView = createChatRow(mContext, message, position);
            if (convertView == null) {
                // When no row can be built, an empty placeholder View is returned without binding
                // any data.
                return new View(mContext);
            }
        }
        //将数据和事件设置上
        ((EaseChatRow) convertView).setUpView(message, position, mClickListener);
        return convertView;
    }

    //设置显示昵称
    public void setShowUserNick(boolean showUserNick) {
        // Nothing in this class reads the display settings except the matching getters.
        this.showUserNick = showUserNick;
    }

    //设置显示头像
    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    //设置我的气泡背景
    public void setMyBubbleBg(Drawable myBubble) {
        this.myBubbleBg = myBubble;
    }

    //设置其他气泡背景
    public void setOtherBubbleBg(Drawable otherBubble) {
        this.otherBubbleBg = otherBubble;
    }

    //设置自身的点击事件
    public void setChatListClickListener(EaseChatMessageList.MessageListClickListener listener) {
        mClickListener = listener;
    }

    //设置自定义的聊天行提供者
    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        // ListView reads getViewTypeCount when the adapter is attached, so the provider has to be
        // set before that for its row types to be counted.
        customRowProvider = rowProvider;
    }

    //获取是否显示昵称
    public boolean isShowUserNick() {
        return showUserNick;
    }

    //获取是否显示头像
    public boolean isShowAvatar() {
        return showAvatar;
    }

    //获取我的气泡背景
    public Drawable getMyBubbleBg() {
        return myBubbleBg;
    }

    //获取其他气泡背景
    public Drawable getOtherBubbleBg() {
        return otherBubbleBg;
    }

    /**
     * 用新的消息列表替换当前数据并刷新页面
     */
    public void notifyDataSetChanged(List<EMMessage> messages) {
        // Copies into the existing mMessages object instead of keeping the caller's list, so later
        // changes to messages don't reach the adapter.
        mMessages.clear();
        mMessages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * 加载更多时将消息插入到列表顶部
     */
    public void notifyDataSetChangedMore(List<EMMessage> messages) {
        // Prepending shifts every earlier position by messages.size(); with 20 loaded and 10 older
        // added, the former position 0 becomes 10.
        mMessages.addAll(0, messages);
        notifyDataSetChanged();
    }

    /**
     * 刷新列表, 当发送新消息时使用
     */
    public void notifyDataSetChangedSendMsg(EMMessage message) {
        // Runs directly rather than through the handler, appending and then selecting the new last
        // position; with 5 messages the new one lands at position 5.
        mMessages.add(message);
        notifyDataSetChanged();
        listView.setSelection(mMessages.size() - 1);
    }
}
