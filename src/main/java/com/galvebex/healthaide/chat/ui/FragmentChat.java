/*
 * Chat screen built by one of two factories, which store the peer or group id, the chat type and,
 * for group chats, the topic ids in the arguments. onCreateView reads those arguments and wires
 * the message list and input menu to this fragment. A single chat then shows the local
 * conversation; a group chat starts a paged HTTP load of comments and turns them into chat
 * messages. Text, picture and voice input all end in sendMessage, which either hands the message
 * to the chat client or appends it as an in-progress row carrying topic attributes. Row and input
 * clicks go to the listener, which must be set before the view is created.
 */
package com.galvebex.healthaide.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.chat.model.ItemCircleTopicComment;
import com.galvebex.healthaide.chat.widget.EaseChatInputMenu;
import com.galvebex.healthaide.chat.widget.EaseChatMessageList;
import com.galvebex.healthaide.chat.widget.chatrow.EaseChatRowVoice;
import com.galvebex.healthaide.chat.widget.chatrow.EaseCustomChatRowProvider;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 聊天消息列表和输入框。
 * 单聊：消息通过聊天服务器收发；
 * 群聊（话题评论室）：历史评论从 EaseConstants.API_GET_COMMENTS 接口加载，
 * 发出的评论由消息行通过 HTTP 提交（见 EaseChatRowText / EaseChatRowFile）
 */
public class FragmentChat extends Fragment implements EaseChatInputMenu.ChatInputMenuListener,
        EaseChatMessageList.MessageListClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys shared by the two factories and initVariable.
     */
    private static final String ARGS_TO_ID = "args_to_id";
    private static final String ARGS_CHAT_TYPE = "args_chat_type";
    private static final String ARGS_TOPIC_TYPE = "args_topic_type";
    private static final String ARGS_TOPIC_ID = "args_topic_id";
    private static final String ARGS_CIRCLE_ID = "args_circle_id";
    private static final String ARGS_CLUB_ID = "args_club_id";
    private static final String ARGS_IS_COMMENT_TOP = "args_is_comment_top";

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
     */
    private static final int REQUEST_CODE_LOCAL = 11;
    private static final int REQUEST_CODE_CAMERA = 12;

    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile fails.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.galvebex.healthaide.fileprovider";

    /**
     * 每次加载的评论数
     */
    private static final int DEFAULT_LOAD_COUNT = 20;

    /**
     * 单聊
     */
    public static FragmentChat getFragmentSingleType(String toId) {
        // Only the target id and chat type are stored, so initVariable reads every topic field as
        // 0.
        FragmentChat fragment = new FragmentChat();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TO_ID, toId);
        bundle.putInt(ARGS_CHAT_TYPE, EaseConstants.CHATTYPE_SINGLE);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 话题评论室
     *
     * @param toId      群组（聊天室）id
     * @param topicType EaseConstants.TYPE_*
     */
    public static FragmentChat getFragmentGroupType(String toId, int topicType, int topicId, int circleId, int clubId, boolean isCommentTop) {
        // Stores everything the comment API and the outgoing comment attributes need. topicType
        // later indexes the EaseConstants arrays, so it must be a valid index there.
        FragmentChat fragment = new FragmentChat();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TO_ID, toId);
        bundle.putInt(ARGS_CHAT_TYPE, EaseConstants.CHATTYPE_GROUP);
        bundle.putInt(ARGS_TOPIC_TYPE, topicType);
        bundle.putInt(ARGS_TOPIC_ID, topicId);
        bundle.putInt(ARGS_CIRCLE_ID, circleId);
        bundle.putInt(ARGS_CLUB_ID, clubId);
        bundle.putBoolean(ARGS_IS_COMMENT_TOP, isCommentTop);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * 界面元素
     */
    private View mView;
    private EaseChatMessageList messageList;
    private EaseChatInputMenu inputMenu;
    private View layVoiceRecorder;
    private TextView tvVoiceRecorderHint;

    /*
     * 变量
     */
    private Activity mActivity;
    private RequestQueue mQueue;
    /**
     * Set through setChatFragmentListener; every use checks it for null.
     */
    private EaseChatFragmentListener mListener;
    private String mToId;
    private int mChatType;
    private int mTopicType;
    private int mTopicId;
    private int mCircleId;
    private int mClubId;
    private boolean mIsCommentTop;

    /**
     * True while a comment request is in flight, so a second refresh or pull is ignored until the
     * response arrives.
     */
    private boolean mIsLoadingComments;
    /**
     * Starts true so the first pull is allowed; it turns false once a page comes back short.
     */
    private boolean mHasMoreComments = true;
    /**
     * Count of comments loaded so far, used as the start offset of the next older page.
     */
    private int mCommentCount;

    /**
     * Target file of the pending camera shot. onActivityResult reads it back because the camera
     * writes to this file instead of returning a path.
     */
    private File mCameraFile;

    /**
     * Non-null only while recording; stopRecording sets it to null, which makes later stop calls
     * return at once.
     */
    private MediaRecorder mRecorder;
    /**
     * File being recorded. It is set to null after a send so that a later discard does not delete
     * a file that was already sent.
     */
    private File mVoiceFile;
    /**
     * Wall-clock start time, used to compute the voice length in whole seconds.
     */
    private long mRecordStartTime;

    public void setChatFragmentListener(EaseChatFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment attaches the returned view itself.
        mView = inflater.inflate(R.layout.fragment_chat, null);

        // Order matters: initView needs the arguments and the listener, initListener needs the
        // views, and bindData needs both.
        initVariable();
        initView();
        initListener();
        bindData();
        return mView;
    }

    private void initVariable() {
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        Bundle args = getArguments();
        // Arguments must exist, so the fragment has to come from one of the factories.
        mToId = args.getString(ARGS_TO_ID);
        // Falls back to single chat when no type is stored.
        mChatType = args.getInt(ARGS_CHAT_TYPE, EaseConstants.CHATTYPE_SINGLE);
        mTopicType = args.getInt(ARGS_TOPIC_TYPE);
        mTopicId = args.getInt(ARGS_TOPIC_ID);
        mCircleId = args.getInt(ARGS_CIRCLE_ID);
        mClubId = args.getInt(ARGS_CLUB_ID);
        mIsCommentTop = args.getBoolean(ARGS_IS_COMMENT_TOP);
    }

    private void initView() {
        messageList = (EaseChatMessageList) mView.findViewById(R.id.lay_chat_message_list);
        inputMenu = (EaseChatInputMenu) mView.findViewById(R.id.lay_chat_input);
        layVoiceRecorder = mView.findViewById(R.id.lay_chat_voice_recorder);
        tvVoiceRecorderHint = (TextView) mView.findViewById(R.id.tv_chat_voice_recorder_hint);

        // The provider is only read here, so a listener set after the view is created never
        // supplies custom rows.
        EaseCustomChatRowProvider provider = mListener != null ? mListener.onSetCustomChatRowProvider() : null;
        messageList.init(mToId, mChatType, provider);
    }

    private void initListener() {
        messageList.setItemClickListener(this);
        inputMenu.setChatInputMenuListener(this);
        messageList.getSwipeRefreshLayout().setOnRefreshListener(this);
        // Returns false so the list still scrolls and handles clicks after the menus are closed.
        messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击消息列表时收起键盘和扩展菜单
                inputMenu.hideKeyboard();
                inputMenu.hideExtendMenuContainer();
                return false;
            }
        });
    }

    private void bindData() {
        if (mChatType == EaseConstants.CHATTYPE_SINGLE) {
            // 单聊的消息都在本地会话中，不需要下拉加载
            messageList.getSwipeRefreshLayout().setEnabled(false);
            messageList.refreshSelectLast();
        } else {
            // Reports membership to the listener before the first comment page loads.
            checkGroupMember();
            // The spinner stays on until the response handler turns it off.
            messageList.getSwipeRefreshLayout().setRefreshing(true);
            getCommentsFromService(true);
            // Opens the keyboard at once when the screen was opened in order to write a comment.
            if (mIsCommentTop) {
                inputMenu.showKeyboard();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any voice playback and drops an unfinished recording, so the microphone is
        // released and its partial file deleted when the view goes away.
        EaseChatRowVoice.stopPlaying();
        discardRecording();
    }

    /**
     * 当前用户是否已加入这个群
     */
    private EMGroup getGroup() {
        // A null result, which a null id also gives, is treated by the callers as not being a
        // member.
        return mToId == null ? null : EMClient.getInstance().groupManager().getGroup(mToId);
    }

    private void checkGroupMember() {
        EMGroup group = getGroup();
        if (mListener != null) {
            // Blocked can only be reported as true when the group is found.
            mListener.onGetIsGroupMember(group != null, group != null && group.isMsgBlocked());
        }
    }

    /* ---------------------------- 评论历史 ---------------------------- */

    private void getCommentsFromService(final boolean isRefresh) {
        // Drops the call while a request is still pending, so pulls cannot overlap.
        if (mIsLoadingComments) {
            return;
        }
        mIsLoadingComments = true;

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("circleId", String.valueOf(mCircleId));
        // The name of the topic id parameter depends on the topic type, which indexes
        // EaseConstants.HTTP_PARAM_ID_NAME.
        params.put(EaseConstants.HTTP_PARAM_ID_NAME[mTopicType], String.valueOf(mTopicId));
        params.put("clubId", String.valueOf(mClubId));
        // A refresh starts at 0; loading more starts after the comments already shown, for example
        // at 20 after one full page.
        params.put("start", String.valueOf(isRefresh ? 0 : mCommentCount));
        params.put("limit", String.valueOf(DEFAULT_LOAD_COUNT));

        VolleyUtils.post(mQueue, Constant.ROOT_URL + EaseConstants.API_GET_COMMENTS[mTopicType], params,
                new VolleyUtils.OnResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Cleared before the isAdded check so the flag is not left set when the
                        // fragment is gone.
                        mIsLoadingComments = false;
                        // The response can arrive after the fragment has been detached; its views
                        // are not touched in that case.
                        if (!isAdded()) {
                            return;
                        }
                        messageList.getSwipeRefreshLayout().setRefreshing(false);
                        try {
                            ItemResponseBase base = ItemResponseBase.parserBaseResponse(response);
                            // A cn of 0 means success; any other value shows the server's message.
                            if (base.cn == 0) {
                                List<ItemCircleTopicComment> comments = ItemCircleTopicComment.parserCommentsList(base.data);
                                // A page of DEFAULT_LOAD_COUNT (20) means more may exist. For
                                // example, pages of 20 and then 7 bring the count to 27 and
                                // disable pulling.
                                mHasMoreComments = comments.size() >= DEFAULT_LOAD_COUNT;
                                messageList.getSwipeRefreshLayout().setEnabled(mHasMoreComments);
                                List<EMMessage> messages = parserCommentMessages(comments);
                                if (isRefresh) {
                                    // A refresh replaces the list, resets the offset to the page
                                    // size and scrolls to the newest message.
                                    mCommentCount = comments.size();
                                    messageList.notifyDataSetChanged(messages);
                                    messageList.getListView().setSelection(messageList.getCount() - 1);
                                } else {
                                    // Older comments add to the offset, and the selection moves to
                                    // position messages.size(), the row right after the new batch.
                                    mCommentCount += comments.size();
                                    messageList.notifyDataSetChangedMore(messages);
                                    messageList.getListView().setSelection(messages.size());
                                }
                            } else {
                                ToastUtils.show(base.message);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            // Malformed JSON or numbers end the load with a generic error toast;
                            // the spinner has already been turned off.
                            e.printStackTrace();
                            ToastUtils.show(R.string.toast_chat_get_comments_error);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mIsLoadingComments = false;
                        if (!isAdded()) {
                            return;
                        }
                        messageList.getSwipeRefreshLayout().setRefreshing(false);
                        ToastUtils.show(R.string.toast_chat_get_comments_error);
                    }
                });
    }

    /**
     * 评论转成消息，按发布时间从早到晚排列；自己的评论显示为发出的消息
     */
    private List<EMMessage> parserCommentMessages(List<ItemCircleTopicComment> comments) {
        // Sorts a copy, so the caller's list keeps its order.
        List<ItemCircleTopicComment> sorted = new ArrayList<>(comments);
        Collections.sort(sorted, new Comparator<ItemCircleTopicComment>() {
            @Override
            public int compare(ItemCircleTopicComment lhs, ItemCircleTopicComment rhs) {
                // A three-way comparison without subtraction, so large times cannot overflow.
                // Comments with equal times keep their order because Collections.sort is stable.
                return lhs.publishTime < rhs.publishTime ? -1 : (lhs.publishTime == rhs.publishTime ? 0 : 1);
            }
        });

        int myUserId = SPUtils.getInstance().getCurrentUserId();
        List<EMMessage> messages = new ArrayList<>();
        for (ItemCircleTopicComment comment : sorted) {
            EMMessage.Type type;
            // Any other type, including null, becomes a text message.
            if ("image".equals(comment.type)) {
                type = EMMessage.Type.IMAGE;
            } else if ("sound".equals(comment.type)) {
                type = EMMessage.Type.VOICE;
            } else {
                type = EMMessage.Type.TXT;
            }

            EMMessage message;
            // Own comments become sent messages already marked SUCCESS, so they are not submitted
            // again. Others become received messages from the chat account CHAT_PREFIX plus the
            // user id.
            if (comment.user.id == myUserId) {
                message = EMMessage.createSendMessage(type);
                message.setStatus(EMMessage.Status.SUCCESS);
            } else {
                message = EMMessage.createReceiveMessage(type);
                message.setFrom(Constant.CHAT_PREFIX + comment.user.id);
            }
            message.setChatType(EMMessage.ChatType.GroupChat);
            // publishTime is in seconds; for example, 1500 becomes 1500000 milliseconds.
            message.setMsgTime(comment.publishTime * 1000L);

            // Null content becomes an empty text or an empty path.
            String content = comment.content == null ? "" : comment.content;
            if (type == EMMessage.Type.IMAGE) {
                // 历史图片和语音只有网络地址
                EMImageMessageBody body = new EMImageMessageBody(new File(content));
                // The file given to the body above is only the address string; the remote URL set
                // here is what points at the network copy.
                body.setRemoteUrl(content);
                message.addBody(body);
            } else if (type == EMMessage.Type.VOICE) {
                EMVoiceMessageBody body = new EMVoiceMessageBody(new File(content), comment.voiceLength);
                body.setRemoteUrl(content);
                message.addBody(body);
            } else {
                message.addBody(new EMTextMessageBody(content));
            }
            messages.add(message);
        }
        return messages;
    }

    @Override
    public void onRefresh() {
        // 下拉加载更早的评论
        if (mChatType == EaseConstants.CHATTYPE_GROUP && mHasMoreComments) {
            // Passing false loads the next older page, starting at mCommentCount.
            getCommentsFromService(false);
        } else {
            // There is nothing to load, so the spinner started by the pull is stopped at once.
            messageList.getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    /* ---------------------------- 发送消息 ---------------------------- */

    private void sendTextMessage(String content) {
        // The receiver is passed straight in here, while the image and voice helpers set it with
        // setReceipt.
        sendMessage(EMMessage.createTxtSendMessage(content, mToId));
    }

    private void sendImageMessage(String imagePath) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new EMImageMessageBody(new File(imagePath)));
        message.setReceipt(mToId);
        sendMessage(message);
    }

    private void sendVoiceMessage(File voiceFile, int length) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        message.addBody(new EMVoiceMessageBody(voiceFile, length));
        message.setReceipt(mToId);
        sendMessage(message);
    }

    private void sendMessage(EMMessage message) {
        // Group messages never reach the chat client here; they are appended as INPROGRESS rows
        // carrying the ids needed to submit them.
        if (mChatType == EaseConstants.CHATTYPE_GROUP) {
            // 评论由消息行通过 HTTP 提交，这里带上提交需要的话题信息
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setAttribute("topicType", mTopicType);
            message.setAttribute("topicId", String.valueOf(mTopicId));
            message.setAttribute("circleId", String.valueOf(mCircleId));
            message.setAttribute("clubId", String.valueOf(mClubId));
            // Membership is read when the message is created, not when the row submits it.
            message.setAttribute("isMember", getGroup() != null);
            message.setStatus(EMMessage.Status.INPROGRESS);
            messageList.notifyDataSetChangedSendMsg(message);
        } else {
            // A single chat message goes through the client, then the list refreshes to show it
            // last.
            EMClient.getInstance().chatManager().sendMessage(message);
            messageList.refreshSelectLast();
        }
    }

    /* ---------------------------- 输入菜单 ---------------------------- */

    @Override
    public void onSendMessage(String content) {
        // Empty input sends nothing.
        if (!TextUtils.isEmpty(content)) {
            sendTextMessage(content);
        }
    }

    @Override
    public void onTakePicClick() {
        // Without camera permission, the request goes through the host activity with
        // ActivityChat's request code, so the result reaches that activity and the camera does not
        // open on this tap.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA},
                    ActivityChat.REQUEST_CODE_ENABLE_CAMERA);
            return;
        }
        selectPicFromCamera();
    }

    @Override
    public void onSelectPicClick() {
        // The gallery opens only when storage permission is already granted; otherwise the host
        // activity gets the permission result.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ActivityChat.REQUEST_CODE_ENABLE_STORAGE);
            return;
        }
        selectPicFromLocal();
    }

    @Override
    public void onEditViewClick() {
        if (mListener != null) {
            mListener.onInputClick();
        }
    }

    /**
     * 从相册选择图片
     */
    public void selectPicFromLocal() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * 拍照
     */
    public void selectPicFromCamera() {
        // Pictures go into an app-specific external folder named chat, which is created on first
        // use; if that fails, the method stops with a toast.
        File dir = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "chat");
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtils.show(R.string.toast_chat_can_not_save_picture);
            return;
        }
        // The file is named after the current time in milliseconds and kept in mCameraFile for the
        // result.
        mCameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(mActivity, FILE_PROVIDER_AUTHORITY, mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app write access to the content URI so it can save the shot into
        // mCameraFile.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick sends nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            // Sends only if the camera actually wrote the file.
            if (mCameraFile != null && mCameraFile.exists()) {
                sendImageMessage(mCameraFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_CODE_LOCAL && data != null && data.getData() != null) {
            String path = getPathFromUri(data.getData());
            if (path != null && new File(path).exists()) {
                sendImageMessage(path);
            } else {
                ToastUtils.show(R.string.toast_chat_can_not_find_picture);
            }
        }
    }

    private String getPathFromUri(Uri uri) {
        // Asks the content resolver for the DATA column, which holds a file path.
        Cursor cursor = mActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            // With no cursor for the URI, the method falls back to the URI's own path.
            return uri.getPath();
        }
        String path = null;
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing column or an empty result leaves the path null, which the caller reports
            // with a toast.
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading throws.
            cursor.close();
        }
        return path;
    }

    /* ---------------------------- 语音 ---------------------------- */

    @Override
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without microphone permission it asks through the host activity and returns
                // false, so this press gets no further events.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO},
                            ActivityChat.REQUEST_CODE_ENABLE_RECORD_AUDIO);
                    return false;
                }
                EaseChatRowVoice.stopPlaying();
                // Returns true even when recording fails; the later UP then finds no recorder and
                // sends nothing.
                if (startRecording()) {
                    v.setPressed(true);
                    layVoiceRecorder.setVisibility(View.VISIBLE);
                    tvVoiceRecorderHint.setText(R.string.txt_chat_voice_recorder_move_up_to_cancel);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // 手指移出按钮上方表示要取消
                tvVoiceRecorderHint.setText(event.getY() < 0 ? R.string.txt_chat_voice_recorder_release_to_cancel
                        : R.string.txt_chat_voice_recorder_move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                layVoiceRecorder.setVisibility(View.GONE);
                // Released above the button's top edge, the take is discarded; released on or
                // below it, the take is sent.
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    stopRecordingAndSend();
                }
                return true;
            // Any other action, such as a cancel, hides the recorder and throws the take away.
            default:
                v.setPressed(false);
                layVoiceRecorder.setVisibility(View.GONE);
                discardRecording();
                return false;
        }
    }

    private boolean startRecording() {
        // Recordings go into an internal files folder named voice, which is created on first use.
        File dir = new File(mActivity.getFilesDir(), "voice");
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        mVoiceFile = new File(dir, System.currentTimeMillis() + ".amr");
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
            // start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // The start time is taken only after start succeeds.
            mRecordStartTime = System.currentTimeMillis();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Releases the half-set recorder and deletes its file before showing the error.
            discardRecording();
            ToastUtils.show(R.string.toast_chat_voice_record_error);
            return false;
        }
    }

    /**
     * 停止录音，返回是否录到了声音
     */
    private boolean stopRecording() {
        if (mRecorder == null) {
            return false;
        }
        boolean success = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 录音时间太短时 stop 会失败
            success = false;
        }
        // Released whether or not stop worked, and set to null so later calls return at once.
        mRecorder.release();
        mRecorder = null;
        return success;
    }

    private void stopRecordingAndSend() {
        if (mRecorder == null) {
            return;
        }
        // Length in whole seconds, taken before stopping and truncated: 1800 ms gives 1, while 900
        // ms gives 0 and is rejected below.
        int length = (int) ((System.currentTimeMillis() - mRecordStartTime) / 1000);
        // A failed stop or a length under one second deletes the file instead of sending it.
        if (!stopRecording() || length < 1) {
            ToastUtils.show(R.string.toast_chat_voice_too_short);
            deleteVoiceFile();
            return;
        }
        sendVoiceMessage(mVoiceFile, length);
        // Cleared so a later discard does not delete the file the message now points to.
        mVoiceFile = null;
    }

    private void discardRecording() {
        // With no recorder and no file, both steps do nothing, so this can run after a finished or
        // failed take.
        stopRecording();
        deleteVoiceFile();
    }

    private void deleteVoiceFile() {
        if (mVoiceFile != null) {
            // The result of delete is not checked.
            mVoiceFile.delete();
            mVoiceFile = null;
        }
    }

    /* ---------------------------- 消息行点击 ---------------------------- */

    @Override
    public void onResendClick(EMMessage message) {
        if (mChatType == EaseConstants.CHATTYPE_GROUP) {
            // 消息行看到 INPROGRESS 会重新提交
            message.setStatus(EMMessage.Status.INPROGRESS);
            messageList.notifyDataSetChanged();
        } else {
            // For a single chat, the status goes back to CREATE before the client sends the same
            // message again.
            message.setStatus(EMMessage.Status.CREATE);
            EMClient.getInstance().chatManager().sendMessage(message);
            messageList.refreshSelectLast();
        }
    }

    @Override
    public boolean onBubbleClick(EMMessage message) {
        // Without a listener the click is reported as not handled.
        return mListener != null && mListener.onMessageBubbleClick(message);
    }

    @Override
    public void onBubbleLongClick(EMMessage message) {
        if (mListener != null) {
            mListener.onMessageBubbleLongClick(message);
        }
    }

    @Override
    public void onUserAvatarClick(String username) {
        if (mListener != null) {
            mListener.onAvatarClick(username);
        }
    }

    /**
     * 聊天页面（宿主 Activity）需要处理的事件
     */
    public interface EaseChatFragmentListener {
        /**
         * 点击头像
         */
        void onAvatarClick(String username);

        /**
         * 点击消息气泡，返回 true 表示已处理
         */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * 长按消息气泡
         */
        void onMessageBubbleLongClick(EMMessage message);

        /**
         * 自定义的消息行，可返回 null
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();

        /**
         * 群聊：当前用户是否是群成员、是否屏蔽了群消息
         */
        void onGetIsGroupMember(boolean isMember, boolean isBlocked);

        /**
         * 点击输入框
         */
        void onInputClick();
    }
}
