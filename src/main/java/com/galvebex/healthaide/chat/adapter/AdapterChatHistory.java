/*
 * Builds the chat history list from three kinds of rows: one received-likes row at position 0,
 * then one row per notification, then one row per Hyphenate conversation. With n notifications,
 * positions 1..n are notification rows, and any later position p maps to the conversation at p
 * minus (n+1). Group rows are drawn from a JSON description stored on the group, in plain or
 * Base64 form, plus the group name parsed as a topic type. Single chats load their name and avatar
 * through UserCacheUtils. Conversations are read from a snapshot that notifyDataSetChanged
 * refreshes, while setLikedAndNotifyItem replaces the rows above them.
 */
package com.galvebex.healthaide.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.chat.model.ItemChatHistoryLiked;
import com.galvebex.healthaide.chat.model.ItemChatHistoryNotify;
import com.galvebex.healthaide.chat.utils.EaseExpressionUtil;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.galvebex.healthaide.common.util.UserCacheUtils;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AdapterChatHistory extends BaseAdapter {
    private static final String TAG = "AdapterChatHistory";

    /**
     * The caller's list. It is read only when the constructor or notifyDataSetChanged copies it
     * into copyConversationList.
     */
    private List<EMConversation> conversationList;
    /**
     * The snapshot that getCount and getItem read. Changes to conversationList appear only after
     * notifyDataSetChanged copies them in.
     */
    private List<EMConversation> copyConversationList;
    private Activity mActivity;
    private RequestQueue mQueue;
    // mTypeMap 会话类型
    private SparseIntArray mTypeMap, mCircleIdMap, mTopicIdMap;

    /**
     * Starts as an empty ItemChatHistoryLiked until setLikedAndNotifyItem supplies a real one.
     */
    private ItemChatHistoryLiked mItemLiked;
    private List<ItemChatHistoryNotify> mItemsNotify;

    public AdapterChatHistory(
            Activity activity,
            RequestQueue queue,
            List<EMConversation> objects) {
        mQueue = queue;
        mActivity = activity;
        conversationList = objects;
        mTypeMap = new SparseIntArray();
        mCircleIdMap = new SparseIntArray();
        mTopicIdMap = new SparseIntArray();
        copyConversationList = new ArrayList<>();
        copyConversationList.addAll(objects);

        // 最近点赞记录
        mItemLiked = new ItemChatHistoryLiked();
        // 最近通知记录
        mItemsNotify = new ArrayList<>();
    }

    public final static int TYPE_MESSAGE = 0;
    public final static int TYPE_LIKED = 1;
    public final static int TYPE_NOTIFY = 2;

    @Override
    public int getViewTypeCount() {
        // Three view types, numbered 0 to 2, matching TYPE_MESSAGE, TYPE_LIKED and TYPE_NOTIFY.
        return TYPE_NOTIFY + 1;
    }

    /**
     * The extra row is the like entry. For example, 3 conversations and 2 notifications give 6
     * rows.
     */
    @Override
    public int getCount() {
        // 这里数据源是消息
        return copyConversationList.size() + mItemsNotify.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 notifications, position 0 is the like row, positions 1 and 2 are notifications,
        // and positions 3 and up are conversations.
        if (position == 0)
            return TYPE_LIKED;
        if (position <= mItemsNotify.size())
            return TYPE_NOTIFY;
        else
            return TYPE_MESSAGE;
    }

    @Override
    public EMConversation getItem(int position) {
        // 利用偏移量获取数据源
        position -= mItemsNotify.size() + 1;
        // With 2 notifications, position 3 becomes index 0 and returns the first conversation.
        // Positions below 3 become negative and return null.
        if (position >= 0 && copyConversationList.size() != 0
                && !copyConversationList.isEmpty()) {
            return copyConversationList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // All three row kinds share one layout, so any recycled view can be reused. Because of
        // that, each branch below must reset every field it uses.
        if (convertView == null) {
            itemView = View.inflate(mActivity, R.layout.row_chat_history, null);
        } else {
            itemView = convertView;
        }

        // Needed because a group row whose data fails to load is set INVISIBLE below, and this
        // view may be recycled for another row.
        itemView.setVisibility(View.VISIBLE);

        // The ViewHolder is stored in the view's tag, so child lookups happen only once for each
        // inflated row.
        ViewHolder holder = (ViewHolder) itemView.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.name);
            holder.unreadLabel = (TextView) itemView.findViewById(R.id.unread_msg_number);
            holder.message = (TextView) itemView.findViewById(R.id.message);
            holder.time = (TextView) itemView.findViewById(R.id.time);
            holder.avatar = (RoundedImageView) itemView.findViewById(R.id.avatar);
            holder.msgState = itemView.findViewById(R.id.msg_state);
            holder.type = (RoundedImageView) itemView.findViewById(R.id.type);
            holder.last_speaker = (TextView) itemView.findViewById(R.id.last_speaker);
            holder.coach = (ImageView) itemView.findViewById(R.id.coach);
            itemView.setTag(holder);
        }

        if (getItemViewType(position) == TYPE_LIKED) {

            holder.avatar.setImageResource(R.drawable.chat_history_liked_avatar);
            holder.name.setText("收到的赞");
            // With no unread likes, the badge is hidden and the time cleared. Otherwise the last
            // liker's name, the unread count and the last like time come from mItemLiked.
            if (mItemLiked.likedUnreadCount == 0) {
                holder.unreadLabel.setVisibility(View.INVISIBLE);
                holder.message.setText("没有新的赞");
                holder.time.setText("");
            } else {
                holder.message.setText(String.format("%s 给你点赞",
                        mItemLiked.lastLikedUserName));
                holder.unreadLabel.setVisibility(View.VISIBLE);
                holder.unreadLabel.setText("" + mItemLiked.likedUnreadCount);
                holder.time.setText(DateUtils.getTimestampString(new Date(
                        mItemLiked.lastLikedTime)));
            }
            holder.last_speaker.setText("");
            holder.type.setVisibility(View.INVISIBLE);
            holder.coach.setVisibility(View.GONE);
            holder.msgState.setVisibility(View.GONE); // 消息发送状态(成功/失败等)
            return itemView;
        }

        if (getItemViewType(position) == TYPE_NOTIFY) {
            // The notification index is position minus one because position 0 holds the like row.
            ItemChatHistoryNotify item = mItemsNotify.get(position - 1); // 利用偏移量获取通知
            if (item.unreadCount == 0)
                holder.unreadLabel.setVisibility(View.INVISIBLE);
            else {
                holder.unreadLabel.setVisibility(View.VISIBLE);
                holder.unreadLabel.setText("" + item.unreadCount);
            }
            holder.type.setVisibility(View.GONE);
            holder.coach.setVisibility(View.GONE);
            holder.name.setText(item.title);
            holder.last_speaker.setText(item.content);
            holder.type.setVisibility(View.GONE);
            holder.time.setText("");

            ImageUtils.loadImage(mActivity, item.logo, holder.avatar,
                    R.drawable.default_pic, true, null);
            return itemView;
        }

        // Only conversation rows reach this point, so getItem returns a conversation here.
        EMConversation emConversation = getItem(position);
        final boolean isGroup = emConversation.isGroup();
        final String userName = emConversation.conversationId();

        if (isGroup) {
            EMGroup emGroup = EMClient.getInstance().groupManager()
                    .getGroup(emConversation.conversationId());
            try {
                JSONObject jsonObject;
                // A description with no double quote is treated as Base64. Spaces are turned back
                // into '+' before decoding. A description that does contain a quote is parsed as
                // JSON directly.
                if (!emGroup.getDescription().contains("\"")) {
                    byte[] decode = Base64.decode(emGroup.getDescription()
                            .replace(" ", "+"), Base64.DEFAULT);
                    jsonObject = new JSONObject(new String(decode));
                    // A description equal to this literal is sent to the catch block as a failure.
                    if (emGroup.getDescription().equals("W10=")) {
                        throw new Exception();
                    }
                } else {
                    jsonObject = new JSONObject(emGroup.getDescription());
                }

                Log.e("chat row json", jsonObject.toString());

                // The group name holds the topic type number. A name that is not a number throws,
                // and the row ends up in the catch block.
                int topicType = Integer.parseInt(emGroup.getGroupName());
                // Video topics use videoTitle and cover. Other topics show their content text, or
                // an image placeholder when it is empty, and the author's avatar found from
                // user.id.
                if (topicType == EaseConstants.TYPE_VIDEO) {
                    holder.name.setText(jsonObject.getString("videoTitle"));
                    ImageUtils.loadImage(mActivity,
                            jsonObject.getString("cover"), holder.avatar,
                            R.drawable.default_img, false, null);
                } else {
                    if (!jsonObject.getString("content").isEmpty()) {
                        holder.name.setText(jsonObject.getString("content"));
                    } else {
                        holder.name.setText("[图片]");
                    }
                    int userId = jsonObject.getJSONObject("user").getInt(
                            "id");
                    UserCacheUtils.setUserAvatar(mQueue, userId + "",
                            holder.avatar);
                }

                // These maps are keyed by list position, so each entry describes whichever row
                // currently sits at that position.
                mTypeMap.put(position, topicType);
                mTopicIdMap.put(position, jsonObject.getInt("id"));
                // Only TYPE_INTERESTCIRCLE topics are read for circleId.
                if (topicType == EaseConstants.TYPE_INTERESTCIRCLE)
                    mCircleIdMap.put(position, jsonObject.getInt("circleId"));

                holder.type.setVisibility(View.VISIBLE);
                holder.coach.setVisibility(View.GONE);
                // This parses the same group name as topicType. A value outside the five cases leaves
                // the type image from the previously bound row.
                switch (Integer.parseInt(emGroup.getGroupName())) {
                    case EaseConstants.TYPE_ACTIVITY:
                        holder.type
                                .setImageResource(R.drawable.chat_history_activity_flag);
                        break;

                    case EaseConstants.TYPE_ASK:
                        holder.type
                                .setImageResource(R.drawable.chat_history_ask_flag);
                        break;
                    case EaseConstants.TYPE_INTERESTCIRCLE:
                        holder.type
                                .setImageResource(R.drawable.chat_history_circle_flag);
                        break;
                    case EaseConstants.TYPE_FITCIRCLE:
                        holder.type
                                .setImageResource(R.drawable.chat_history_circle_flag);
                        break;
                    case EaseConstants.TYPE_VIDEO:
                        holder.type
                                .setImageResource(R.drawable.chat_history_video_flag);
                        break;
                }

            } catch (Exception e) {
                // Any failure above blanks and hides the row and asks EaseHelper to fetch the
                // group from the server by conversation id. The row stays hidden until a later
                // bind succeeds.
                e.printStackTrace();
                holder.type.setVisibility(View.GONE);
                holder.coach.setVisibility(View.GONE);
                holder.name.setText("");
                holder.avatar.setImageResource(R.drawable.default_avatar);
                itemView.setVisibility(View.INVISIBLE);
                EaseHelper.getInstance().asyncFetchGroupFromServer(userName, null);
            }

        } else {
            // The conversation id is used as a placeholder name only when the recycled view's name
            // is empty. UserCacheUtils then sets the real name and avatar for that id.
            if (holder.name.getText().toString().isEmpty())
                holder.name.setText(userName);
            UserCacheUtils.setUserName(mQueue, userName, holder.name);
            UserCacheUtils.setUserAvatar(mQueue,
                    emConversation.conversationId(), holder.avatar);
            holder.type.setVisibility(View.GONE);

        }

        // The unread badge is set on every conversation row, so a recycled view never keeps an old
        // count.
        if (emConversation.getUnreadMsgCount() > 0) {
            // show unread message count
            holder.unreadLabel.setText(String.valueOf(emConversation
                    .getUnreadMsgCount()));
            holder.unreadLabel.setVisibility(View.VISIBLE);
        } else {
            holder.unreadLabel.setVisibility(View.INVISIBLE);
        }

        // With no messages, last_speaker, message and time are cleared and msgState is hidden.
        if (emConversation.getAllMsgCount() != 0) {
            // show the content of latest message
            EMMessage lastMessage = emConversation.getLastMessage();
            // Group rows show the sender in last_speaker and prefix the digest with ": ". Single
            // chats clear last_speaker.
            if (isGroup) {
                UserCacheUtils.setUserName(mQueue, lastMessage.getFrom(),
                        holder.last_speaker, " ");
                holder.message
                        .setText(
                                EaseExpressionUtil.getSmiledText(
                                        ": " + getMessageDigest(lastMessage, mActivity))
                                ,
                                TypeBufferType);
            } else {
                holder.last_speaker.setText("");
                holder.message.setText(EaseExpressionUtil.getSmiledText(
                        getMessageDigest(lastMessage, mActivity)),
                        TypeBufferType);
            }

            Date lastMessageDate = new Date(lastMessage.getMsgTime());

            holder.time.setText(DateUtils.getTimestampString(lastMessageDate));
            // The failure marker appears only for an outgoing message whose status is FAIL.
            if (lastMessage.direct() == EMMessage.Direct.SEND
                    && lastMessage.status() == EMMessage.Status.FAIL) {
                holder.msgState.setVisibility(View.VISIBLE);
            } else {
                holder.msgState.setVisibility(View.GONE);
            }
        } else {
            holder.last_speaker.setText("");
            holder.message.setText("");
            holder.time.setText("");
            holder.msgState.setVisibility(View.GONE);
        }

        return itemView;
    }

    /**
     * A spannable buffer keeps the smiley spans produced by EaseExpressionUtil in the displayed
     * text.
     */
    private static final TextView.BufferType TypeBufferType = TextView.BufferType.SPANNABLE;

    /**
     * 根据消息内容和消息类型获取消息内容提示
     */
    private String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        // Image and voice messages show fixed strings, and text messages show their body. Any
        // other type is logged and yields an empty digest.
        switch (message.getType()) {
            case IMAGE: // 图片消息
                digest = context.getResources().getString(R.string.txt_chat_picture);
                break;
            case VOICE:// 语音消息
                digest = context.getResources().getString(R.string.txt_chat_voice);
                break;
            case TXT: // 文本消息
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                digest = txtBody.getMessage();
                break;
            default:
                EMLog.e(TAG, "unknown type");
                return "";
        }

        return digest;
    }

    @Override
    public void notifyDataSetChanged() {
        // The source list is copied again before redrawing, so getCount and getView see the
        // current conversations.
        copyConversationList.clear();
        copyConversationList.addAll(conversationList);
        super.notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, looked up once and kept in the view's tag.
     */
    private static class ViewHolder {
        /** 和谁聊天 */
        TextView name;
        /** 消息未读数 */
        TextView unreadLabel;
        TextView message; // 最后一条消息内容
        TextView time; // 最后一条消息的时间

        TextView last_speaker;
        RoundedImageView avatar; // 用户头像
        /**
         * Shows the topic flag image on group rows. It is hidden on the like row and on
         * single-chat rows.
         */
        RoundedImageView type;
        View msgState; // 消息发送失败提示

        /**
         * Hidden on every row kind this adapter binds.
         */
        ImageView coach;
    }

    /**
     * Replaces the like item and copies in the notification list. It calls super directly, so the
     * conversation snapshot is not copied again.
     */
    public void setLikedAndNotifyItem(ItemChatHistoryLiked mLikedItem,
                                      List<ItemChatHistoryNotify> mNotifyItems) {
        mItemLiked = mLikedItem;
        mItemsNotify.clear();
        mItemsNotify.addAll(mNotifyItems);
        super.notifyDataSetChanged();
    }
}
