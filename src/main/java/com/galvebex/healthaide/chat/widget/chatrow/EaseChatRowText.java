/*
 * Shows a text chat message in a sent or received bubble and manages its delivery state. For
 * outgoing messages, handleTextMessage turns the status into progress-bar and status-indicator
 * visibility. For group messages in progress, it posts the text to an HTTP comment endpoint
 * instead of the chat SDK; the response sets the status and calls handleTextMessage again. For
 * incoming one-to-one messages not yet acknowledged, it sends a read receipt. Messages whose
 * "type" attribute is "order" get a bubble click that opens the schedule screen.
 */
package com.galvebex.healthaide.chat.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleyUtils;
import com.galvebex.healthaide.fitness.activity.ActivitySchedule;
import com.galvebex.healthaide.fitness.model.ItemResponseBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 聊天上发送和接收文本消息表示的行
 */
public class EaseChatRowText extends EaseChatRow {

    private TextView contentView;
    /**
     * Blocks a second post while one is pending, since handleTextMessage can run again on rebind
     * before the response sets SUCCESS or FAIL.
     */
    private boolean mIsUploading;
    /**
     * A single listener instance, reused on every binding of this row.
     */
    private View.OnClickListener mOnOrderCoachMsgClick = new OnOrderCoachMsgClickListener();

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Received and sent messages use different bubble layouts, chosen by message direction.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.row_received_message : R.layout.row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chat_content);
    }

    @Override
    public void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        contentView.setText(txtBody.getMessage());
        handleTextMessage();
    }


    protected void handleTextMessage() {
        if (message.direct() == EMMessage.Direct.SEND) {
            // Only outgoing messages track send status; incoming ones take the receipt branch
            // below.
            setMessageSendCallback();
            switch (message.status()) {
                // A CREATE message shows the status indicator with no progress bar.
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    mIsUploading = false;
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    mIsUploading = false;
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    // Group messages in progress are posted by this row; the callback's call back
                    // into this method reaches the SUCCESS or FAIL branch and clears the guard.
                    if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                        try {
                            sendGroupTextMsgInBackground(message);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Read receipts go only to one-to-one chats, and only while the message is not yet
            // acked.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }

        // A missing "type" attribute reads as the default and gets no click action. Setting null
        // removes a listener left from an earlier binding of the row.
        if (message.getStringAttribute("type", "").equals("order")) {
            bubbleLayout.setOnClickListener(mOnOrderCoachMsgClick);
        } else {
            bubbleLayout.setOnClickListener(null);
        }

    }

    /**
     * 在后台发送文本消息
     */
    private void sendGroupTextMsgInBackground(final EMMessage message) throws HyphenateException {
        if (mIsUploading) {
            return;
        }
        mIsUploading = true;

        // A HyphenateException from these attribute reads reaches handleTextMessage, which only
        // logs it.
        int topicType = message.getIntAttribute("topicType");

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("circleId", message.getStringAttribute("circleId"));
        params.put(EaseConstants.HTTP_PARAM_ID_NAME[topicType], message.getStringAttribute("topicId"));
        // Members are sent as type "0" and non-members as "1".
        params.put("type", message.getBooleanAttribute("isMember") ? "0" : "1");
        params.put("clubId", message.getStringAttribute("clubId"));

        EMTextMessageBody textBody = (EMTextMessageBody) message.getBody();
        params.put("content", textBody.getMessage());

        // The endpoint path comes from the same topicType index as the parameter name, so both
        // arrays must cover it.
        String url = Constant.ROOT_URL + EaseConstants.API_COMMENTS_TEXT[topicType];

        VolleyUtils.post(mQueue, url, params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ItemResponseBase response_base = ItemResponseBase.parserBaseResponse(response);
                    // A cn of 0 marks success; any other code fails the message and shows the
                    // server's message text.
                    if (response_base.cn == 0) {
                        message.setDelivered(true);
                        message.setAcked(true);
                        message.setStatus(EMMessage.Status.SUCCESS);
                    } else {
                        message.setStatus(EMMessage.Status.FAIL);
                        ToastUtils.show(response_base.message);
                    }
                } catch (JSONException e) {
                    ToastUtils.show(R.string.toast_chat_send_message_error);
                    message.setStatus(EMMessage.Status.FAIL);
                    e.printStackTrace();
                }
                handleTextMessage();
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors mark the message FAIL, so the redraw shows the status indicator.
                message.setStatus(EMMessage.Status.FAIL);
                ToastUtils.show(R.string.toast_chat_send_message_error);
                handleTextMessage();
            }
        });
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        // 这里可以处理文本信息点击事件时的动作
    }

    class OnOrderCoachMsgClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the schedule screen from the row's activity.
            ActivitySchedule.redirectToActivity(activity);
        }
    }

}
