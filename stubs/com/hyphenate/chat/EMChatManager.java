/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): the conversations of the
 * logged-in user, kept in memory. With no server a sent message is stored in its conversation
 * and counts as delivered at once.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    private final EMClient client;
    private final Map<String, EMConversation> conversations =
            Collections.synchronizedMap(new LinkedHashMap<String, EMConversation>());

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.getMessageStatusCallback();
        if (!client.isLoggedInBefore()) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(EMClient.ERROR_USER_NOT_LOGIN, "not logged in");
            }
            return;
        }
        String to = message.getTo();
        if (to == null || to.isEmpty()) {
            message.setStatus(EMMessage.Status.FAIL);
            if (callback != null) {
                callback.onError(EMClient.ERROR_INVALID_PARAM, "no receiver");
            }
            return;
        }
        if (message.getFrom() == null) {
            message.setFrom(client.getCurrentUser());
        }
        EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversationType.GroupChat : EMConversationType.Chat;
        getConversation(to, type, true).insertMessage(message);
        message.setProgress(100);
        message.setStatus(EMMessage.Status.SUCCESS);
        message.setDelivered(true);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * @param createIfNotExists false gives null for a conversation that does not exist yet
     */
    public EMConversation getConversation(String id, EMConversationType type, boolean createIfNotExists) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null && createIfNotExists && id != null) {
                conversation = new EMConversation(id, type);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /**
     * The live map of conversation id to conversation; callers lock it while they read it.
     */
    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    /**
     * Marks a received message of the one-to-one conversation with {@code from} as read and acked.
     */
    public void ackMessageRead(String from, String msgId) throws HyphenateException {
        if (!client.isLoggedInBefore()) {
            throw new HyphenateException(EMClient.ERROR_USER_NOT_LOGIN, "not logged in");
        }
        EMConversation conversation = conversations.get(from);
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId);
        if (message != null) {
            message.setAcked(true);
            message.setUnread(false);
        }
    }

    void clear() {
        conversations.clear();
    }
}
