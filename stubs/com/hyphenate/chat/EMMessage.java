/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): a chat message with its body,
 * attributes, send status and read state, kept in memory.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Messages live only in Java fields and a HashMap of attributes. The SDK's EMMessage also offers
 * getBooleanAttribute(name, defaultValue), which this stub lacks, so a caller reading a boolean
 * must call getBooleanAttribute(name) and catch the HyphenateException it throws when the
 * attribute is absent.
 */
public class EMMessage {

    public enum Type {
        TXT,
        IMAGE,
        VOICE
    }

    public enum Direct {
        SEND,
        RECEIVE
    }

    public enum Status {
        SUCCESS,
        FAIL,
        INPROGRESS,
        CREATE
    }

    public enum ChatType {
        Chat,
        GroupChat
    }

    private final String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private final Type type;
    private final Direct direct;
    private volatile Status status = Status.CREATE;
    private ChatType chatType = ChatType.Chat;
    private String from;
    private String to;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    private volatile boolean acked;
    private volatile boolean delivered;
    private volatile boolean unread;
    private volatile int progress;
    private EMCallBack messageStatusCallback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        // 只有收到的消息算作未读
        this.unread = direct == Direct.RECEIVE;
    }

    /**
     * A message from the logged-in user; its body and receiver are set afterwards.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    /**
     * A message from another user, e.g. one rebuilt from a server record; its sender, body and
     * time are set afterwards.
     */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.to = username;
        return message;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    /**
     * Sets the receiver: a user name, or a group id for a group message.
     */
    public void setReceipt(String username) {
        this.to = username;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * @return the share of the message sent so far, 0 to 100
     */
    public int progress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The callback that sendMessage reports the result to.
     */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.messageStatusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return messageStatusCallback;
    }

    // ---- 扩展属性

    public synchronized void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public synchronized void setAttribute(String name, int value) {
        attributes.put(name, value);
    }

    public synchronized void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws HyphenateException {
        return attribute(name, String.class);
    }

    public String getStringAttribute(String name, String defaultValue) {
        try {
            return getStringAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public int getIntAttribute(String name) throws HyphenateException {
        return attribute(name, Integer.class);
    }

    public int getIntAttribute(String name, int defaultValue) {
        try {
            return getIntAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanAttribute(String name) throws HyphenateException {
        return attribute(name, Boolean.class);
    }

    private synchronized <T> T attribute(String name, Class<T> type) throws HyphenateException {
        Object value = attributes.get(name);
        if (!type.isInstance(value)) {
            throw new HyphenateException(EMClient.ERROR_ATTRIBUTE_NOT_FOUND,
                    "no " + type.getSimpleName() + " attribute " + name);
        }
        return type.cast(value);
    }
}
