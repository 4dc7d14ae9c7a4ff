/*
 * Shows the main screen's chat list: a fixed "super push" header row, followed by rows from
 * AdapterChatHistory built from the liked item, the notify items and the local Hyphenate
 * conversations. bindData reloads the conversations (non-empty only, newest first, groups with
 * unparseable descriptions dropped) and then pulls the liked and notify data from ActivityMain and
 * the latest super-push text from the server. UI changes go through mHandler messages, and
 * sendMsgDelay holds them back until at least one second after a pull-to-refresh began. Clicks
 * open the super-push screen, the praise or notification lists, or a chat, and a long press
 * deletes a conversation through a confirm dialog.
 */
package com.galvebex.healthaide.chat.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.SuperPush.SuperPushActivity;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.adapter.AdapterChatHistory;
import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.chat.model.ItemChatHistoryLiked;
import com.galvebex.healthaide.chat.model.ItemChatHistoryNotify;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.common.activity.ActivityVideoPlayWithChat;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.mine.activity.ActivityNotificationList;
import com.galvebex.healthaide.mine.activity.ActivityReceivedPraise;
import com.galvebex.healthaide.mine.model.JsonParserBase;
import com.galvebex.healthaide.widget.roundedimageview.RoundedImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天的会话列表
 */
public class FragmentChatHistoryList extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    // 刷新数据
    private static final int MSG_REFRESH = 102;
    // 显示空视图
    private static final int MSG_SHOW_EMPTY = 103;
    // 显示列表
    private static final int MSG_SHOW_LIST = 104;
    // 获取点赞和通知成功
    private static final int MSG_GET_LIKED_AND_NOTIFY_SUCCESS = 105;
    // 当前话题已经删除
    private static final int MSG_TOPIC_IS_DELETED = 101;
    // 获取点赞和未读消息失败
    private static final int MSG_GET_LIKED_FAIL = 106;

    // 默认的延迟时间
    private static final int MSG_DELAY_DEFAULT_TIME = 1000;
    /**
     * Root view inflated in onCreateView; every findViewById in initView reads from it.
     */
    private View mView;
    /**
     * Host activity cast to ActivityMain; it supplies the liked and notify data and the server
     * liked-count refresh.
     */
    private ActivityMain mActivity;

    private RequestQueue mQueue;
    private AdapterChatHistory mAdapter;
    private ListView lvContent;
    private SwipeRefreshLayout swipeContent;
    /**
     * Placeholder shown instead of lvContent when the adapter reports zero rows.
     */
    private View layEmpty;
    /**
     * Shared backing list handed to the adapter once; bindData clears and refills this same
     * instance so the adapter sees new data without being rebuilt.
     */
    private List<EMConversation> conversationList = new ArrayList<>();
    // 当前正在删除的会话的索引
    private int mDeletingConversationPosition;
    /**
     * Created lazily on the first long press and reused, so it always acts on the position stored
     * at confirm time.
     */
    private Dialog dialogDelete;

    // 开始刷新的时间
    private long mRefreshTime;
    /**
     * Every view change goes through this handler, so delayed messages from sendMsgDelay and
     * immediate ones are applied in posting order.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Stops the spinner, redraws rows, then re-checks emptiness, which posts a second,
                // possibly delayed, show-list or show-empty message.
                case MSG_REFRESH:
                    swipeContent.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                    checkIsEmpty();
                    break;
                case MSG_SHOW_EMPTY:
                    swipeContent.setRefreshing(false);
                    layEmpty.setVisibility(View.VISIBLE);
                    lvContent.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_LIST:
                    swipeContent.setRefreshing(false);
                    layEmpty.setVisibility(View.GONE);
                    lvContent.setVisibility(View.VISIBLE);
                    break;
                case MSG_TOPIC_IS_DELETED:
                    // Reached when the server reports the topic behind a clicked group chat is
                    // gone; the conversation is deleted locally and the list refreshed.
                    ToastUtils.show(R.string.toast_chat_list_topic_is_deleted);
                    // 列表第一项是超级推送的头部，需要减一
                    EMConversation deletingConversation =
                            mAdapter.getItem(mDeletingConversationPosition - 1);
                    EMClient.getInstance().chatManager().deleteConversation(
                            deletingConversation.conversationId(), false);
                    conversationList.remove(deletingConversation);
                    mHandler.sendEmptyMessage(MSG_REFRESH);
                    break;
                // Both the success and failure messages push the current liked and notify fields
                // into the adapter; null fields pass through unchanged.
                case MSG_GET_LIKED_AND_NOTIFY_SUCCESS:
                    mAdapter.setLikedAndNotifyItem(mItemLiked, mItemsNotify);
                    checkIsEmpty();
                    break;
                case MSG_GET_LIKED_FAIL:
                    mAdapter.setLikedAndNotifyItem(mItemLiked, mItemsNotify);
                    checkIsEmpty();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    /**
     * Filled from ActivityMain in refreshLikedAndNotify; its unread count is passed on when the
     * liked row is clicked.
     */
    private ItemChatHistoryLiked mItemLiked;
    /**
     * Notify rows in display order; onItemClick and the delete confirm both use its size or index
     * to map list positions.
     */
    private List<ItemChatHistoryNotify> mItemsNotify;

    /**
     * Text line in the super-push header, overwritten by getFirstDataFromSuperPush.
     */
    private TextView content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not resolved against
        // the container.
        mView = inflater.inflate(R.layout.fragment_chat_history_list, null);
        // Order matters: initVariable sets mActivity before initView inflates the header with it,
        // and bindData needs views and listeners in place.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        mActivity = (ActivityMain) getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
    }

    private void initView() {
        lvContent = (ListView) mView.findViewById(R.id.lv_chat_conversation_list);


        // The header takes list position 0, so each adapter index equals the ListView position
        // minus one throughout the click handlers.
        View superHead = View.inflate(mActivity, R.layout.item_superpush, null);
        RoundedImageView superheadmImg = (RoundedImageView) superHead.findViewById(R.id.avatar);
        TextView nametxt = (TextView) superHead.findViewById(R.id.name);

        content = (TextView) superHead.findViewById(R.id.content);
        superheadmImg.setImageResource(R.drawable.icon_super_push_message);
        nametxt.setText("超级推送");
        // Added before bindData calls setAdapter; ListView on older Android versions rejects
        // headers added after an adapter is set.
        lvContent.addHeaderView(superHead);
        swipeContent = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_chat_conversation_list);
        swipeContent.setColorSchemeResources(R.color.refresh);
        layEmpty = mView.findViewById(R.id.lay_chat_conversation_list_empty);
    }

    private void initListener() {
        // The fragment itself handles refresh, click, long click and scroll callbacks.
        swipeContent.setOnRefreshListener(this);
        lvContent.setOnItemClickListener(this);
        lvContent.setOnItemLongClickListener(this);
        lvContent.setOnScrollListener(this);
    }

    /**
     * 填充数据
     */
    public void bindData() {

        // bindData is public and can be called before onCreateView; without views there is nothing
        // to fill, so it returns.
        if (lvContent == null) {
            return;
        }
        // Refills in place rather than replacing the list, since the adapter holds this reference.
        conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        // The first call creates the adapter and checks emptiness at once; later calls post a
        // refresh through sendMsgDelay so a pull-to-refresh spinner shows at least one second.
        if (mAdapter == null) {
            mAdapter = new AdapterChatHistory(mActivity, mQueue, conversationList);
            lvContent.setAdapter(mAdapter);
            checkIsEmpty();
        } else {
            sendMsgDelay(MSG_REFRESH);
        }
        ;
        // Runs on every bind, so the liked and notify rows and the header text are refreshed along
        // with the conversations.
        refreshLikedAndNotify();
        getFirstDataFromSuperPush();
    }

    /**
     * 检查是否为空
     */
    private void checkIsEmpty() {
        // Uses the adapter count, which can differ from conversationList.size().
        if (mAdapter.getCount() == 0) {
            sendMsgDelay(MSG_SHOW_EMPTY);
        } else {
            sendMsgDelay(MSG_SHOW_LIST);
        }
    }

    /**
     * 获取最近的聊天记录
     *
     * @return
     */
    private List<EMConversation> loadConversationsWithRecentChat() {

        // 获取所有的会话
        Map<String, EMConversation> conversations =
                EMClient.getInstance().chatManager().getAllConversations();
        // Each entry pairs a conversation with its last message time so it can be sorted without
        // calling into the SDK again.
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();

        // 去除没有聊天记录的会话
        synchronized (conversations) {
            // Iterates inside a lock on the map returned by the SDK so the values are not modified
            // mid-loop by code that syncs on the same map.
            for (EMConversation conversation : conversations.values()) {
                // Conversations with no loaded messages are skipped, so getLastMessage is only
                // called when a message exists.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(
                            conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        try {
            // A sort failure is logged and the unsorted order is kept instead of failing the load.
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 将会话转换为列表
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        // 移除一些异常
        checkConversationException(list);
        return list;
    }

    /**
     * Walks backwards so list.remove(i) does not shift entries still to be visited; a removed
     * group is also queued for a server refetch.
     */
    private void checkConversationException(List<EMConversation> list) {

        for (int i = list.size() - 1; i >= 0; i--) {
            EMConversation conversation = list.get(i);
            // Only group conversations are checked; single chats always stay.
            boolean isGroupType = conversation.isGroup();
            String conversationId = conversation.conversationId();
            if (isGroupType) {
                // getGroup may return null, and the resulting exception is caught below, which
                // removes the conversation.
                EMGroup group = EMClient.getInstance().groupManager()
                        .getGroup(conversation.conversationId());
                // 当前会话对应的群是个异常值
                try {
                    JSONObject groupInfo = null;
                    // A description without a double quote is taken as Base64 JSON; spaces are
                    // mapped back to '+' before decoding, since '+' belongs to the Base64
                    // alphabet.
                    if (!group.getDescription().contains("\"")) {
                        byte[] descriptionByte = Base64.decode(group.getDescription()
                                .replace(" ", "+"), Base64.DEFAULT);
                        groupInfo = new JSONObject(new String(descriptionByte));
                        // This one exact description string is rejected even though it was
                        // decoded.
                        if (group.getDescription().equals("W10=")) {
                            throw new Exception();
                        }
                    } else {
                        groupInfo = new JSONObject(group.getDescription());
                    }
                    // Beyond logging, the getString and getInt calls below act as validation: each
                    // throws JSONException when a key is missing, sending the group to the catch
                    // block.
                    Log.e("CHECK_CONVERSATION", "chat row json: " + groupInfo.toString());
                    // 获取会话类型
                    int type = Integer.parseInt(group.getGroupName());
                    // Video groups must carry videoTitle and cover, others content; every type
                    // needs id, and interest-circle groups also need circleId.
                    if (type == EaseConstants.TYPE_VIDEO) {
                        Log.e("CHECK_CONVERSATION", groupInfo.getString("videoTitle"));
                        Log.e("CHECK_CONVERSATION", groupInfo.getString("cover"));
                    } else {
                        Log.e("CHECK_CONVERSATION", groupInfo.getString("content"));
                    }
                    Log.e("CHECK_CONVERSATION", groupInfo.getInt("id") + "");
                    if (type == EaseConstants.TYPE_INTERESTCIRCLE) {
                        Log.e("CHECK_CONVERSATION", groupInfo.getInt("circleId") + "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    EaseHelper.getInstance().asyncFetchGroupFromServer(conversationId, null);
                    list.remove(i);
                }
            }
        }
    }

    /**
     * 通过最新消息时间进行排序
     *
     * @param sortList
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> sortList) {
        // Sorts by time in descending order, newest first; for example times 500 and 900 give 900
        // then 500, and equal times compare as 0, so the stable sort keeps their order.
        Collections.sort(sortList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * 从主界面重新获取点赞和通知数据并刷新列表
     */
    public void refreshLikedAndNotify() {
        // Takes whatever ActivityMain holds now; it does not fetch, and onRefresh asks the
        // activity separately for fresh server counts.
        mItemLiked = mActivity.getLikedItem();
        mItemsNotify = mActivity.getNotifyList();
        // Sent immediately, not through sendMsgDelay, so these rows can appear before a delayed
        // list refresh.
        mHandler.sendEmptyMessage(MSG_GET_LIKED_AND_NOTIFY_SUCCESS);
    }

    private void initDeleteDialog() {
        dialogDelete = DialogUtils.createConfirmDialog(mActivity,
                getString(R.string.txt_chat_dialog_delete_conversation),
                new DialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        // Stored position is a ListView position, so subtracting one for the
                        // header gives the adapter index used for the item.
                        int posi = mDeletingConversationPosition - 1;
                        EMConversation deleteItem = mAdapter.getItem(posi);
                        // 删除会话和消息
                        boolean isDeleted = EMClient.getInstance().chatManager().deleteConversation(
                                deleteItem.conversationId(), false);
                        // Only when the SDK reports success is the local row removed and the
                        // dialog closed; otherwise the dialog stays open.
                        if (isDeleted) {
                            // Converts the ListView position to a conversationList index by
                            // removing the header, liked row and notify rows; for example position
                            // 5 with two notify items gives index 1. The field is changed in
                            // place.
                            mDeletingConversationPosition -= 2;
                            mDeletingConversationPosition -= mItemsNotify.size();
                            conversationList.remove(mDeletingConversationPosition);
                            mHandler.sendEmptyMessage(MSG_REFRESH);
                            dialogDelete.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onRefresh() {
        // Starts the one-second minimum spinner window that sendMsgDelay enforces.
        mRefreshTime = System.currentTimeMillis();
        bindData();
        // Asks the activity to reload liked counts from the server; refreshLikedAndNotify only
        // re-reads what the activity already has.
        mActivity.getLikedCountFromService();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 is the super-push header added in initView.
        if (position == 0) {
            startActivity(new Intent(mActivity, SuperPushActivity.class));
            return;
        }
        if (mAdapter.getItemViewType(position - 1) == AdapterChatHistory.TYPE_LIKED) {
            ActivityReceivedPraise.redirectToActivity(mActivity, mItemLiked.likedUnreadCount);
        } else if (mAdapter.getItemViewType(position - 1) == AdapterChatHistory.TYPE_NOTIFY) {
            // Notify rows are indexed at position minus two, placing them after the header and a
            // single liked row.
            ItemChatHistoryNotify item = mItemsNotify.get(position - 2);
            ActivityNotificationList.redirectToActivity(mActivity, item.title, item.type, item.clubId);
        } else {
            EMConversation item = mAdapter.getItem(position - 1);
            String conversationId = item.conversationId();
            if (item.isGroup()) {
                EMGroup curGroup = null;
                // 获取所有的群
                List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
                for (EMGroup group : groups) {
                    if (group.getGroupId().equals(conversationId)) {
                        curGroup = group;
                        break;
                    }
                }
                // 判断群是否存在
                if (curGroup == null) {
                    ToastUtils.show(R.string.toast_chat_conversation_not_find_in_database);
                    return;
                }
                try {
                    Log.i("Group Description", "group id: " + conversationId + " description: " + curGroup.getDescription());
                    // A description under ten characters is too short to parse; a server refetch
                    // is queued and the user is asked to retry later.
                    if (curGroup.getDescription().length() < 10) {
                        EaseHelper.getInstance().asyncFetchGroupFromServer(conversationId, null);
                        ToastUtils.show("数据获取失败，请稍后刷新重试");
                        return;
                    }
                    JSONObject groupInfo = null;
                    // Same decoding rule as checkConversationException: no double quote means
                    // Base64 with spaces mapped back to '+'.
                    if (!curGroup.getDescription().contains("\"")) {
                        byte[] descriptionByte = Base64.decode(curGroup.getDescription()
                                .replace(" ", "+"), Base64.DEFAULT);
                        groupInfo = new JSONObject(new String(descriptionByte));
                    } else {
                        groupInfo = new JSONObject(curGroup.getDescription());
                    }
                    // 获取会话类型
                    final int type = Integer.parseInt(curGroup.getGroupName());
                    // Video groups open the player straight from the description fields with no
                    // server call.
                    if (type == EaseConstants.TYPE_VIDEO) {
                        ActivityVideoPlayWithChat.redirectToActivity(mActivity,
                                JsonParserBase.getString(groupInfo, "videoTitle"),
                                JsonParserBase.getString(groupInfo, "videoContent"),
                                JsonParserBase.getString(groupInfo, "videoUrl"),
                                JsonParserBase.getString(groupInfo, "chatRoomId"),
                                JsonParserBase.getInt(groupInfo, "postId"),
                                JsonParserBase.getString(groupInfo, "shareUrl"));
                        return;
                    }
                    final int typeId = groupInfo.getInt("id");
                    // clubId defaults to 0 when absent and is always sent; circleId is read, and
                    // sent, only for interest-circle groups.
                    int clubId = groupInfo.has("clubId") ? groupInfo.getInt("clubId") : 0;
                    int circleId = 0;
                    if (type == EaseConstants.TYPE_INTERESTCIRCLE) {
                        circleId = groupInfo.getInt("circleId");
                    }
                    // The wait dialog is dismissed in both callbacks, including after a
                    // JSONException in onSuccess.
                    final Dialog dialog = DialogUtils.createWaitProgressDialog(mActivity, null);
                    dialog.show();
                    // 获取这个话题的信息
                    HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
                    // The type selects both the id parameter name and the endpoint from parallel
                    // arrays; a type outside their range throws and ends in the outer catch.
                    params.put(EaseConstants.HTTP_PARAM_ID_NAME[type], typeId + "");
                    if (type == EaseConstants.TYPE_INTERESTCIRCLE) {
                        params.put("circleId", circleId + "");
                    }
                    params.put("clubId", "" + clubId);
                    VolleyUtils.post(mQueue, Constant.ROOT_URL
                                    + ActivityChat.API_GET_DATA[type], params,
                            new VolleyUtils.OnResponseListener() {
                                @Override
                                public void onSuccess(String json) {
                                    try {
                                        ItemCircleTopic item = ItemCircleTopic.parserCircleTopic(
                                                json, ActivityChat.API_GET_DATA_NAME[type], type);
                                        // A parsed typeId of -1 marks a deleted topic; the clicked
                                        // position is stored so the handler can delete that
                                        // conversation.
                                        if (item.typeId == -1) { // 话题已删除
                                            mDeletingConversationPosition = position;
                                            mHandler.sendEmptyMessage(MSG_TOPIC_IS_DELETED);
                                        } else { // 话题正常存在
                                            ActivityChat.redirectToActivityHasTop(mActivity, item, false, type);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtils.show(R.string.toast_chat_can_not_get_topic_info);
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    ToastUtils.show(R.string.toast_chat_can_not_get_topic_info);
                                    dialog.dismiss();
                                }
                            });
                } catch (Exception e) {
                    EaseHelper.getInstance().asyncFetchGroupFromServer(conversationId, null);
                    e.printStackTrace();
                }
            } else {
                // 进入具体的聊天界面
                ActivityChat.redirectToActivitySingleChat(mActivity,
                        conversationId);
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Logs the position and row type of each long press.
        Log.i("111111111111111", "========" + position + "=======" + mAdapter.getItemViewType(position - 1));

        // Saved before the row type is checked, so even ignored presses overwrite the stored
        // position.
        mDeletingConversationPosition = position;
        // Header, liked and notify rows cannot be deleted; returning true still consumes the press
        // so no click follows.
        if ((position == 0) || (mAdapter.getItemViewType(position - 1) == AdapterChatHistory.TYPE_LIKED)
                || (mAdapter.getItemViewType(position - 1) == AdapterChatHistory.TYPE_NOTIFY))
            return true;
        // The confirm dialog is built once, on the first deletable long press.
        if (dialogDelete == null) {
            initDeleteDialog();
        }
        dialogDelete.show();
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // When firstVisibleItem is 0, child 0 is the top row; a null child counts as being at the
        // top.
        View firstView = view.getChildAt(firstVisibleItem);
        // Pull-to-refresh is allowed only when the list is scrolled fully to the top, so a
        // downward drag mid-list scrolls instead of refreshing.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            swipeContent.setEnabled(true);
        } else {
            swipeContent.setEnabled(false);
        }

    }

    // 距离开始刷新不足默认延迟时间时，延迟到满足该时间后再发送消息
    private void sendMsgDelay(int what) {
        // If the last refresh began over a second ago, or none has (mRefreshTime is 0), the
        // message is sent at once; if it began 300 ms ago, it is sent after 700 ms.
        if (System.currentTimeMillis() - mRefreshTime > MSG_DELAY_DEFAULT_TIME) {
            mHandler.sendEmptyMessage(what);
        } else {
            mHandler.sendEmptyMessageDelayed(what, MSG_DELAY_DEFAULT_TIME - (System.currentTimeMillis() - mRefreshTime));
        }
    }

    /**
     * Requests one super-push item from offset 0 to show its content as the header's preview text.
     */
    private void getFirstDataFromSuperPush() {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("start", "0");
        params.put("limit", "1");
        VolleyUtils.post(mQueue,
                Constant.ROOT_URL + "club/push/get-list", params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String json) {
                        // A null body or a non-zero cn shows the no-new-messages text; cn 0 with
                        // an empty list leaves the current text as it is.
                        if (json != null) {
                            try {
                                JSONObject jsonobj = new JSONObject(json);
                                int cn = jsonobj.getInt("cn");
                                if (cn == 0) {
                                    JSONObject data = jsonobj.getJSONObject("data");
                                    JSONArray list = data.getJSONArray("list");
                                    if (list.length() != 0) {
                                        JSONObject obj = list.getJSONObject(0);
                                        String lastcontent = obj.getString("content");
                                        // Empty content is ignored so an earlier preview is not
                                        // replaced with blank text.
                                        if (lastcontent != null && !lastcontent.isEmpty()) {
                                            content.setText(lastcontent);
                                        }
                                    }
                                } else {
                                    content.setText("没有新的消息");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            content.setText("没有新的消息");
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a network error only a toast is shown; the header text is left
                        // unchanged.
                        ToastUtils.show("请求出错，请重新请求");
                    }
                });
    }
}
