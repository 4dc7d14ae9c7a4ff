/*
 * Shared constants for chat. They cover two conversation types, five topic types numbered 0 to 4,
 * and parallel arrays of request parameter names and API paths, each indexed by topic type.
 * getConversationType maps a chat type constant to the Hyphenate conversation type.
 */
package com.galvebex.healthaide.chat;

import com.hyphenate.chat.EMConversation.EMConversationType;

public class EaseConstants {
	/**
	 * 会话类型：单聊
	 */
	public static final int CHATTYPE_SINGLE = 1;
	/**
	 * 会话类型：群聊
	 */
	public static final int CHATTYPE_GROUP = 2;

	/**
	 * 话题类型：服务圈
	 */
	public static final int TYPE_FITCIRCLE = 0;
	/**
	 * 话题类型：活动
	 */
	public static final int TYPE_ACTIVITY = 1;
	/**
	 * 话题类型：问答
	 */
	public static final int TYPE_ASK = 2;
	/**
	 * 话题类型：兴趣圈
	 */
	public static final int TYPE_INTERESTCIRCLE = 3;
	/**
	 * 话题类型：视频
	 */
	public static final int TYPE_VIDEO = 4;

	/**
	 * 话题类型对应的参数名称
	 */
	public static String [] HTTP_PARAM_ID_NAME = {"circleId", "entryId", "answerId", "trendsId", "postId"};

	/**
	 * 获取评论api
	 */
	public static String [] API_GET_COMMENTS = {
			"club/circles/comments-list",
			"activitys/entry-comments-list",
			"asks/answer-comments-list",
			"interestCircles/commentsList",
			"posts/get-video-comment-list"
	};
	/**
	 * 文字评论api
	 */
	public static String [] API_COMMENTS_TEXT = {
			"club/circles/comment-circle",
			"activitys/comment-entry",
			"asks/comment-answer",
			"interestCircles/commentCircle",
			"posts/comment-video"
	};
	/**
	 * Image-comment paths, indexed by topic type like the other arrays. For example, TYPE_ASK (2)
	 * selects "asks/send-image". These arrays are public and not final, so any caller can replace
	 * their entries.
	 */
	public static String [] API_COMMENTS_IMAGE = {
			"club/circles/send-image",
			"activitys/send-image",
			"asks/send-image",
			"interestCircles/send-image",
			"posts/send-image"
	};
	/**
	 * Voice-comment paths, also indexed by topic type. For example, TYPE_VIDEO (4) selects
	 * "posts/send-sound".
	 */
	public static String [] API_COMMENTS_VOICE = {
			"club/circles/send-sound",
			"activitys/send-sound",
			"asks/send-sound",
			"interestCircles/send-sound",
			"posts/send-sound"
	};

	/**
	 * Any value other than CHATTYPE_GROUP, including unknown values, maps to a one-to-one Chat.
	 */
	public static EMConversationType getConversationType(int chatType) {
	    if (chatType == CHATTYPE_SINGLE) {
		return EMConversationType.Chat;
	    } else if (chatType == CHATTYPE_GROUP) {
	    	return EMConversationType.GroupChat;
	    } else {
	    	return EMConversationType.Chat;
	    }
	}
}
