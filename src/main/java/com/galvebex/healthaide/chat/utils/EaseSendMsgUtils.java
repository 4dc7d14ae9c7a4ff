/*
 * Sends a text chat message through the EMClient chat manager. The two shorter overloads pass null
 * for the optional type and data.
 */
package com.galvebex.healthaide.chat.utils;

import android.util.Log;

import com.galvebex.healthaide.common.util.Constant;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;

public class EaseSendMsgUtils {


    public static void sendMessage(String targetId, String msg) {
        sendMessage(targetId, msg, null, null);
    }

    public static void sendMessage(String targetId, String msg, String type) {
        sendMessage(targetId, msg, type, null);
    }

    /**
     * Does nothing when msg is null. Otherwise the recipient is CHAT_PREFIX joined to targetId, a
     * non-null type is set as the "type" attribute, and a non-null object is set as its JSON
     * string under "data".
     */
    public static void sendMessage(String targetId, String msg, String type, JSONObject object) {
        Log.e("chatsend", "sendMessage: id:" + targetId + " message:" + msg);
        if (msg != null) {
            EMMessage message = EMMessage.createTxtSendMessage(msg, Constant.CHAT_PREFIX + targetId);
            if (type != null) {
                message.setAttribute("type", type);
            }
            if (object != null) {
                message.setAttribute("data", object.toString());
            }
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }
}
