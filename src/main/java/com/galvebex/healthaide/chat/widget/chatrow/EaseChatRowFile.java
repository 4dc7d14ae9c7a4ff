/*
 * Renders a chat row for a file-type message and, in group chats, uploads the voice or image file
 * itself through an HTTP comment API rather than the chat SDK. handleSendMessage maps the message
 * status to the visibility of the progress bar, percentage text and status indicator. When it
 * finds a group message in progress, it starts sendGroupFileMsgInBackground. The upload callbacks
 * write progress as a message attribute and set the final status, then call handleSendMessage
 * again so the row redraws. The shared mIsUploading flag stops those repeat calls from starting
 * another upload.
 */
package com.galvebex.healthaide.chat.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.FileUtils;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 聊天上发送接收文件的消息项
 */

public class EaseChatRowFile extends EaseChatRow {

    /**
     * Set when a group upload starts and cleared once the status reaches SUCCESS or FAIL, so the
     * repeated handleSendMessage calls made during an upload return early instead of posting the
     * file again.
     */
    protected boolean mIsUploading;

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(0, this);
    }

    @Override
    protected void onFindViewById() {
        // findViewById returns null when the inflated layout has no percentage view, which is why
        // every use below checks for null.
        percentageView = (TextView) findViewById(R.id.percentage);
    }

    @Override
    protected void onSetUpView() {
        handleSendMessage();
    }

    /**
     * 通过对消息的状态进行处理，以显示消息的状态
     */
    protected void handleSendMessage() {
        // Runs on first bind and again from each upload callback, so each branch sets every
        // indicator it touches.
        setMessageSendCallback();
        switch (message.status()) {
            case SUCCESS:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                mIsUploading = false;
                break;
            case FAIL:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                mIsUploading = false;
                break;
            case INPROGRESS:
                progressBar.setVisibility(View.VISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.VISIBLE);
                    // One-to-one chats read the progress the SDK tracks; group messages read the
                    // "progress" attribute that onLoading writes, defaulting to 0 before the first
                    // update.
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        percentageView.setText(message.progress() + "%");
                    } else {
                        percentageView.setText(message.getIntAttribute("progress", 0) + "%");
                    }
                }
                statusView.setVisibility(View.INVISIBLE);
                // Group messages in progress are sent by this row over HTTP; a call made while an
                // upload is running returns at the mIsUploading guard.
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    try {
                        sendGroupFileMsgInBackground(message);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Any other status, such as CREATE, shows the status indicator without progress and
            // leaves mIsUploading unchanged.
            default:
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null)
                    percentageView.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 在后台发送文件消息
     */
    private void sendGroupFileMsgInBackground(final EMMessage message) throws HyphenateException {
        if (mIsUploading) {
            return;
        }
        mIsUploading = true;

        // topicType indexes the parameter-name and endpoint arrays in EaseConstants, so it must
        // lie within their bounds.
        int topicType = message.getIntAttribute("topicType");

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("circleId", message.getStringAttribute("circleId"));
        params.put(EaseConstants.HTTP_PARAM_ID_NAME[topicType], message.getStringAttribute("topicId"));
        // Members are sent as type "0" and non-members as "1".
        params.put("type", message.getBooleanAttribute("isMember") ? "0" : "1");
        params.put("clubId", message.getStringAttribute("clubId"));

        String localPath = "";
        String url = "";
        if (message.getType() == EMMessage.Type.VOICE) {
            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
            localPath = voiceBody.getLocalUrl();
            url = Constant.ROOT_URL + EaseConstants.API_COMMENTS_VOICE[topicType];
            // Voice uploads also send the body's recorded length as contentDesc.
            params.put("contentDesc", "" + voiceBody.getLength());
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
            localPath = imageBody.getLocalUrl();
            url = Constant.ROOT_URL + EaseConstants.API_COMMENTS_IMAGE[topicType];
        }
        //上传文件
        VolleyUtils.uploadSingleFile(FileUtils.getSmallFile(localPath), params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ItemResponseBase response = ItemResponseBase.parserBaseResponse(responseInfo.result);
                    // A cn of 0 marks success; any other code fails the message and shows the
                    // server's message text.
                    if (response.cn == 0) {
                        message.setDelivered(true);
                        message.setAcked(true);
                        message.setStatus(EMMessage.Status.SUCCESS);
                    } else {
                        message.setStatus(EMMessage.Status.FAIL);
                        ToastUtils.show(response.message);
                    }
                } catch (JSONException e) {
                    ToastUtils.show(R.string.toast_chat_send_message_error);
                    message.setStatus(EMMessage.Status.FAIL);
                    e.printStackTrace();
                }
                // Redrawing after the status change hides the progress views and clears
                // mIsUploading.
                handleSendMessage();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    // Stores a whole-number percent for the row to display. For example, 512 of
                    // 2048 bytes gives 25. The status is still INPROGRESS, so handleSendMessage
                    // refreshes the text, and its upload call stops at the guard.
                    message.setAttribute("progress", (int) (current * 100d / total));
                    handleSendMessage();
                }
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                message.setStatus(EMMessage.Status.FAIL);
                handleSendMessage();
                ToastUtils.show(R.string.toast_chat_send_message_error);
            }
        });


    }

    @Override
    protected void onUpdateView() {
        // Asks the adapter to rebind its rows so that status changes made elsewhere appear.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        // 这里可以处理文件信息点击事件时的动作
    }

}
