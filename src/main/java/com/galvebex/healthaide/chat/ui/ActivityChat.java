/*
 * Opens and runs a chat screen in one of two modes: a one-to-one chat, or a group chat tied to a
 * topic whose details are shown above the message list. The static redirect methods build the
 * launching intent. The network variant fetches the topic first and starts the screen only when
 * parsing yields a topic. onCreate copies the intent into fields, then bindData attaches new
 * fragments or reuses restored ones. The chat fragment reports membership through a listener,
 * which drives the alarm icon via the handler. Tapping the icon either joins the group or toggles
 * message blocking on background tasks.
 */
package com.galvebex.healthaide.chat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.widget.chatrow.EaseCustomChatRowProvider;
import com.galvebex.healthaide.club.model.ItemCircleTopic;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.UserCacheUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivitySchedule;
import com.galvebex.healthaide.fitness.fragment.FragmentMaintenanceMemberChatTop;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 聊天室：单聊，或带顶部话题信息的群聊
 * 从话题进入时需要先请求接口获取单个话题详细信息，组装成对象
 */
public class ActivityChat extends FragmentActivity implements View.OnClickListener{
    // 跳转所需参数
    private static String INTENT_CHAT_TYPE = "intent_chat_type";
    private static String INTENT_TOPIC_DATA = "intent_topic_data";
    private static String INTENT_TOPIC_TYPE = "intent_topic_type";
    private static String INTENT_IS_COMMENT = "intent_is_comment";
    private static String INTENT_TO_ID = "intent_to_id";

    /**
     * Endpoint paths indexed by topic type. API_GET_DATA_NAME holds, at the same index, the JSON
     * key the topic is parsed from. Each array has four entries, so only types 0 to 3 can be
     * fetched.
     */
    public static String[] API_GET_DATA = {"club/circles/getCirlceOneDynamic","Activitys/getActivityOneDynamic","Asks/getAskOneDynamic","interestCircles/get-cirlce-one-dynamic"};
    public static String[] API_GET_DATA_NAME = {"circlesData","entrys","answers","circleData"};

    /**
     * Cleared in onDestroy. initDialogNotify and the join handler check it, so no dialog is built
     * or shown after the screen is gone.
     */
    private Activity mActivity;
    private TextView tvTitle;
    private View layBack,layAlarm;
    private ImageView ivAlarm;
    private String mMyChatId;
    private ItemCircleTopic mItemTopic;     // 话题详细数据
    private String mToId;                   // 对方userid、群组id
    private int mChatType;
    private int mTopicType;
    private boolean mIsMember = false;      // 是否是聊天室成员
    private boolean mIsMsgBlocked = false;  // 是否屏蔽群消息
    private Dialog dialogNotify;

    /**
     * Handler message codes: the first redraws the alarm icon from the membership and blocked
     * flags, the second handles a successful group join.
     */
    private static final int MSG_SHOW_ALERT_ICON = 1001;
    private static final int MSG_JOIN_GROUP_SUCCESS = 1002;
    /**
     * Preference key prefix. The current user's chat id is appended, so the "no more" choice for
     * the notify dialog is stored per account.
     */
    private static final String SP_SHOW_NOTIFY_DIALOG = "SP_SHOW_NOTIFY_DIALOG";

    public FrameLayout layTop;              // 聊天室顶部一共使用的layout
    private FragmentChat mFragmentChat;
    private FragmentMaintenanceMemberChatTop mFragmentMaintenanceMemberTop;
    private FragmentChatTopCircleInfo mFragmentTop;

    // -------- 跳转activity静态方法
    /**
     * 跳转单聊activity
     * @param context
     * @param toId
     */
    public static void redirectToActivitySingleChat(Context context,String toId){
        // An empty id stops here with a toast, and no screen is opened.
        if(TextUtils.isEmpty(toId)){
            ToastUtils.show(R.string.toast_chat_can_not_get_topic_info);
            return;
        }
        // Ids are normalised so the chat prefix appears once: a bare user id such as 42 becomes
        // CHAT_PREFIX plus "42", while an id that already starts with the prefix passes through
        // unchanged.
        if(!toId.startsWith(Constant.CHAT_PREFIX)){
            toId = Constant.CHAT_PREFIX+toId;
        }
        Intent intent = new Intent(context,ActivityChat.class);
        // If this screen is already on top of the task, SINGLE_TOP delivers the intent to that
        // instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_CHAT_TYPE,EaseConstants.CHATTYPE_SINGLE);
        intent.putExtra(INTENT_TO_ID,toId);
        context.startActivity(intent);
    }

    /**
     * 跳转聊天室activity
     * @param activity
     * @param helper
     * @param topicType         值和接口中的一致
     * @param circleId
     * @param topicId
     * @param isCommentTop
     */
    public static void redirectToActivityHasTop(final Activity activity, RequestQueue helper, final int topicType, final int circleId, final int topicId, final boolean isCommentTop, int nearByClubId){
        // Types above 3 have no entry in API_GET_DATA, so they return without a request, dialog or
        // toast.
        if(topicType > 3){
            return;
        }
        // The wait dialog is dismissed in both callbacks, on success through the finally block, so
        // it does not stay up once a response or error arrives.
        final Dialog dialog = DialogUtils.createWaitProgressDialog(activity,null);
        dialog.show();

        HashMap params = VolleyUtils.getBaseHttpParams();
        if(topicType == EaseConstants.TYPE_INTERESTCIRCLE){
            // 兴趣圈子的详细接口需要圈子id
            params.put("circleId",""+circleId);
        }
        // The name of the id parameter depends on the topic type and is looked up at the same
        // index as the endpoint.
        params.put(EaseConstants.HTTP_PARAM_ID_NAME[topicType],""+topicId);
        // clubId is always sent; the shorter overload passes 0.
        params.put("clubId",""+nearByClubId);

        VolleyUtils.post(helper, Constant.ROOT_URL + API_GET_DATA[topicType], params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemCircleTopic item = null;

                    ItemResponseBase baseItem = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 9001 gets the deleted-topic toast. Any other non-zero code leaves
                    // item null, which throws into the catch and shows the generic "cannot get
                    // topic info" toast. Only cn 0 with a parsed topic opens the screen.
                    if(baseItem.cn != 9001){
                        if(baseItem.cn == 0){
                            item = ItemCircleTopic.parserCircleTopic(response,API_GET_DATA_NAME[topicType],topicType);
                        }
                        if(item != null){
                            Intent intent = new Intent(activity,ActivityChat.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra(INTENT_CHAT_TYPE,EaseConstants.CHATTYPE_GROUP);
                            // The topic's chat room id becomes the conversation id. The whole
                            // topic travels as a Serializable extra, so the screen can draw its
                            // header without another request.
                            intent.putExtra(INTENT_TO_ID,item.chatRoomId);
                            intent.putExtra(INTENT_TOPIC_DATA,item);
                            intent.putExtra(INTENT_IS_COMMENT,isCommentTop);
                            intent.putExtra(INTENT_TOPIC_TYPE,topicType);
                            activity.startActivity(intent);
                        }else {
                            throw new JSONException("item is empty!");
                        }
                    }else {
                        ToastUtils.show(R.string.toast_chat_list_topic_is_deleted);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.toast_chat_can_not_get_topic_info);
                }finally {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show(R.string.toast_chat_can_not_get_topic_info);
                dialog.dismiss();
            }
        });
    }

    /**
     * Overload for callers without a nearby club; it sends clubId 0.
     */
    public static void redirectToActivityHasTop(final Activity activity, RequestQueue helper, final int topicType, final int circleId, final int topicId, final boolean isCommentTop){
        ActivityChat.redirectToActivityHasTop(activity,helper,topicType,circleId,topicId,isCommentTop,0);
    }

    /**
     * 跳转聊天室activity
     * @param activity
     * @param item
     * @param isCommentTop
     * @param topicType
     */
    public static void redirectToActivityHasTop(Activity activity,ItemCircleTopic item,boolean isCommentTop,int topicType){
        Intent intent = new Intent(activity,ActivityChat.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_CHAT_TYPE,EaseConstants.CHATTYPE_GROUP);
        intent.putExtra(INTENT_TO_ID,item.chatRoomId);
        intent.putExtra(INTENT_TOPIC_DATA,item);
        intent.putExtra(INTENT_IS_COMMENT,isCommentTop);
        intent.putExtra(INTENT_TOPIC_TYPE,topicType);
        activity.startActivity(intent);
    }

    // ---------具体实现
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in the app-wide activity container here and removed again in onDestroy.
        ActivitiesContainer.getInstance().addActivity(this);
        setContentView(R.layout.activity_chat);

        // Order matters: initVariable fills the ids and topic that bindData reads, and initView
        // must find the views before initListener sets listeners on them.
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitiesContainer.getInstance().removeActivity(this);
        mActivity = null;
    }

    private void initVariable(){
        mActivity = this;
        // The own chat id is the prefix plus the stored user id, which defaults to 0 when none is
        // stored. It keys the notify-dialog preference.
        mMyChatId = Constant.CHAT_PREFIX+ SPUtils.getInstance().getInt("userid",0);
        // The chat type defaults to single when the intent lacks it. Topic data and type are read
        // only for group chats, so in single mode mItemTopic stays null.
        mChatType = getIntent().getIntExtra(INTENT_CHAT_TYPE,EaseConstants.CHATTYPE_SINGLE);
        if (mChatType == EaseConstants.CHATTYPE_GROUP){
            mItemTopic = (ItemCircleTopic) getIntent().getSerializableExtra(INTENT_TOPIC_DATA);
            mTopicType = getIntent().getIntExtra(INTENT_TOPIC_TYPE,0);
        }
        mToId = getIntent().getStringExtra(INTENT_TO_ID);
    }

    protected void initView() {
        layBack = findViewById(R.id.lay_title_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        layAlarm = findViewById(R.id.lay_title_right);
        ivAlarm = (ImageView)findViewById(R.id.iv_title_right);

        layTop = (FrameLayout)findViewById(R.id.lay_chat_all_top);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        layAlarm.setOnClickListener(this);
    }

    private void bindData() {
        if (mChatType == EaseConstants.CHATTYPE_GROUP){
            tvTitle.setText(R.string.txt_chat_title);
            boolean isCommentTop = getIntent().getBooleanExtra(INTENT_IS_COMMENT,false);
            // Type 2 expects a non-null topic in the intent, because its id, circleId and clubId
            // are read here.
            // A recreated screen takes back its restored fragments instead of adding a second set.
            mFragmentChat = (FragmentChat) getSupportFragmentManager().findFragmentById(R.id.lay_chat_list);
            if (mFragmentChat == null){
                mFragmentChat = FragmentChat.getFragmentGroupType(mToId,mTopicType,mItemTopic.id,mItemTopic.circleId,mItemTopic.clubId,isCommentTop);
                getSupportFragmentManager().beginTransaction().add(R.id.lay_chat_list,mFragmentChat).commit();
            }

            // 显示群部分
            layTop.setVisibility(View.VISIBLE);
            // The circle-info header follows the same rule: look it up in the top container first
            // and add it only when nothing was restored.
            mFragmentTop = (FragmentChatTopCircleInfo) getSupportFragmentManager().findFragmentById(R.id.lay_chat_all_top);
            if (mFragmentTop == null){
                mFragmentTop = FragmentChatTopCircleInfo.getFragment(mItemTopic,isCommentTop);
                getSupportFragmentManager().beginTransaction().add(R.id.lay_chat_all_top,mFragmentTop).commit();
            }
        }else {
            // In single chats the header shows only when a special user type is stored. The
            // maintenance-member fragment gets the peer id through formatUserId, and the container
            // is hidden otherwise.
            final String type = SPUtils.getInstance().getString("specialUserType","");
            if(!TextUtils.isEmpty(type)){
               layTop.setVisibility(View.VISIBLE);
               mFragmentMaintenanceMemberTop = (FragmentMaintenanceMemberChatTop) getSupportFragmentManager().findFragmentById(R.id.lay_chat_all_top);
               if (mFragmentMaintenanceMemberTop == null){
                   mFragmentMaintenanceMemberTop = FragmentMaintenanceMemberChatTop.getFragment(UserCacheUtils.formatUserId(mToId));
                   getSupportFragmentManager().beginTransaction().add(R.id.lay_chat_all_top, mFragmentMaintenanceMemberTop).commit();
               }
            }else {
                layTop.setVisibility(View.GONE);
            }

            // The title is filled from the peer's user name through the shared request queue, so
            // it may appear after the screen is shown.
            UserCacheUtils.setUserName(VolleySingleton.getInstance(mActivity).getRequestQueue(),mToId,tvTitle);
            mFragmentChat = (FragmentChat) getSupportFragmentManager().findFragmentById(R.id.lay_chat_list);
            if (mFragmentChat == null){
                mFragmentChat = FragmentChat.getFragmentSingleType(mToId);
                getSupportFragmentManager().beginTransaction().add(R.id.lay_chat_list,mFragmentChat).commit();
            }
        }
        // Attached in both modes after the list fragment is created or recovered, so membership
        // reports and taps reach this activity.
        mFragmentChat.setChatFragmentListener(new OnChatListListener());
    }

    /**
     * Both messages are posted from code in this activity, the listener callback and the join
     * task. The handler is created with the activity, so the icon and dialog work runs on the main
     * thread.
     */
    private Handler mHandler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          switch(msg.what){
              case MSG_SHOW_ALERT_ICON:{
                  // Non-members and members with blocked messages both get the off icon; only an
                  // unblocked member sees it on. The alarm area is made visible in every case.
                  if(!mIsMember){
                      ivAlarm.setImageResource(R.drawable.alarm_off);
                  }else{
                      if(mIsMsgBlocked){
                          ivAlarm.setImageResource(R.drawable.alarm_off);
                      }else{
                          ivAlarm.setImageResource(R.drawable.alarm_on);
                      }
                  }
                  layAlarm.setVisibility(View.VISIBLE);
                  break;
              }case MSG_JOIN_GROUP_SUCCESS:{
                  if(!mIsMember){
                      // 如果第一次加入群组，选择显示群通知
                      mIsMember = true;
                      layAlarm.setEnabled(true);
                      layAlarm.setVisibility(View.VISIBLE);
                      ivAlarm.setVisibility(View.VISIBLE);
                      ivAlarm.setImageResource(R.drawable.alarm_on);
                      // The notify dialog is built on first need. It is shown only when this
                      // account has not chosen "no more" and the screen still exists.
                      if(getNotifySwitchDialogIsEnable()){
                          if(dialogNotify == null){
                              initDialogNotify();
                          }
                          if(dialogNotify != null && mActivity != null){
                              dialogNotify.show();
                          }
                      }
                  }
                  break;
              }
          }
      }
    };

    /**
     * Receives chat-fragment callbacks. Bubble and input taps collapse the circle header, but only
     * while it is resumed.
     */
    class OnChatListListener implements FragmentChat.EaseChatFragmentListener{
        @Override
        public void onAvatarClick(String username) {

        }

        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            if(mFragmentTop != null && mFragmentTop.isResumed()){
                mFragmentTop.shrink();
            }

            try {
                final String type = SPUtils.getInstance().getString("specialUserType","");
                // For coach accounts, a bubble whose "type" attribute equals "order" opens the
                // schedule screen. An exception while reading the attribute is only logged.
                if("coach".equals(type)){
                    if(message.getStringAttribute("type").equals("order")){
                        ActivitySchedule.redirectToActivity(mActivity);
                    }
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void onMessageBubbleLongClick(EMMessage message) {

        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            return null;
        }

        @Override
        public void onGetIsGroupMember(boolean isGroupMember, boolean isMessageBlocked) {
            // Called by the fragment once membership is known. The icon refresh goes through the
            // handler instead of touching views here.
            mIsMember = isGroupMember;
            mIsMsgBlocked = isMessageBlocked;
            mHandler.sendEmptyMessage(MSG_SHOW_ALERT_ICON);
        }
        @Override
        public void onInputClick() {
            if(mFragmentTop != null && mFragmentTop.isResumed()){
                mFragmentTop.shrink();
            }
        }
    }

    /**
     * Builds the notify dialog pinned to the top of the window at full width, pushed down by the
     * title bar height so it sits just below the title. Both buttons route to onClick.
     */
    private void initDialogNotify(){
        if(mActivity == null){
            return;
        }
        View dialogView = View.inflate(mActivity, R.layout.dialog_chat_notify_switch,null);
        dialogView.findViewById(R.id.tv_dialog_chat_notify_switch_no_more).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_dialog_chat_notify_switch_ok).setOnClickListener(this);
        dialogNotify = new Dialog(mActivity, R.style.CustomDialog);
        dialogNotify.setContentView(dialogView);

        Window window = dialogNotify.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = (int)this.getResources().getDimension(R.dimen.title_height);

        window.setAttributes(lp);
    }
    /**
     * Defaults to true, so the dialog keeps being offered until the user picks "no more" for this
     * account.
     */
    private boolean getNotifySwitchDialogIsEnable(){
        return SPUtils.getInstance().getBoolean(SP_SHOW_NOTIFY_DIALOG+mMyChatId,true);
    }
    private void setNotifySwitchDialogNotEnable(){
        SPUtils.getInstance().putBoolean(SP_SHOW_NOTIFY_DIALOG+mMyChatId,false);
    }

    /**
     * Toggles message blocking for the group off the main thread. doInBackground reads the flag to
     * choose block or unblock. Only onPostExecute flips the flag and icon, and only after success,
     * so a failure leaves both unchanged. The alarm button is re-enabled either way.
     */
    class TaskSwitchAlarm extends AsyncTask<Void,Void,Boolean>{
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if(mIsMsgBlocked){
                    EMClient.getInstance().groupManager().unblockGroupMessage(mToId);
                }else{
                    EMClient.getInstance().groupManager().blockGroupMessage(mToId);
                }
                return true;
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                if(mIsMsgBlocked){
                    ivAlarm.setImageResource(R.drawable.alarm_on);
                    mIsMsgBlocked = false;
                }else{
                    ivAlarm.setImageResource(R.drawable.alarm_off);
                    mIsMsgBlocked = true;
                }
            }
            layAlarm.setEnabled(true);
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Joins the group in the background. On success the handler marks the user a member, shows the
     * icon as on and may offer the notify dialog. The button is re-enabled even on failure, so the
     * user can retry.
     */
    class TaskJoinConversation extends AsyncTask<Void,Void,Boolean>{
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                EMClient.getInstance().groupManager().joinGroup(mToId);// 需异步处理
                return true;
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                mHandler.sendEmptyMessage(MSG_JOIN_GROUP_SUCCESS);
            }
            layAlarm.setEnabled(true);
            super.onPostExecute(aBoolean);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.lay_title_back:{
                finish();
                break;
            }case R.id.lay_title_right:{
                // The button stays disabled while a task runs, which blocks a second join or
                // toggle until onPostExecute re-enables it.
                layAlarm.setEnabled(false);
                if(mIsMember){
                    new TaskSwitchAlarm().execute();
                }else{
                    new TaskJoinConversation().execute();
                }
                break;
            }case R.id.tv_dialog_chat_notify_switch_no_more:{
                // "No more" stores the per-account opt-out before closing; "ok" only closes the
                // dialog.
                setNotifySwitchDialogNotEnable();
                dialogNotify.dismiss();
                break;
            }case R.id.tv_dialog_chat_notify_switch_ok:{
                dialogNotify.dismiss();
                break;
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case REQUEST_CODE_ENABLE_STORAGE:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mFragmentChat.selectPicFromLocal();
                } else {
                    ToastUtils.show("选择图片需要在设置中打开\"存储\"权限");
                }
                break;
            }case REQUEST_CODE_ENABLE_CAMERA:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mFragmentChat.selectPicFromCamera();
                } else {
                    ToastUtils.show("照相需要在设置中打开\"摄像头\"权限");
                }
                break;
            }case REQUEST_CODE_ENABLE_RECORD_AUDIO:{
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    ToastUtils.show("发送语音需要在设置中打开\"录音\"权限");
                }
                break;
            }
        }
    }

    /**
     * Request codes matched in onRequestPermissionsResult. They must stay distinct from each
     * other.
     */
    public static final int REQUEST_CODE_ENABLE_CAMERA = 3;
    public static final int REQUEST_CODE_ENABLE_STORAGE = 2;
    public static final int REQUEST_CODE_ENABLE_RECORD_AUDIO = 4;
}
