/*
 * Builds a text chat message with the Hyphenate EMClient SDK, addresses it to the user id with
 * Constant.CHAT_PREFIX added in front, optionally tags it with a "type" attribute, and passes it
 * to the chat manager to send.
 */
package com.galvebex.healthaide.common.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class SendMsgMethod {

	/**
	 * 发送文本消息
	 * @param userId 接收人id（不含前缀）
	 * @param message 消息内容
	 */
	public	static	void SendMsg(String userId, String message) {
		// A null type means the message carries no "type" attribute.
		SendMsg(userId,message,null);
	}

	public	static	void SendMsg(String userId, String message,String type) {
		// A null message sends nothing and raises no error.
		if (message!= null){
			//创建一条文本消息
			EMMessage	emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
			//设置消息body
			EMTextMessageBody	txtBody = new EMTextMessageBody(message);
			emMessage.addBody(txtBody);
			//设置接收人的username
			emMessage.setReceipt(Constant.CHAT_PREFIX + userId);
			// The attribute is added only when a type is given, so receivers may find it missing.
			if (type != null){
				emMessage.setAttribute("type",type);
			}

			//发送消息
			EMClient.getInstance().chatManager().sendMessage(emMessage);
		}
	}

}
