/*
 * Contract through which an adapter obtains extra view-type counts, per-message type numbers and
 * row views for custom chat messages.
 */
package com.galvebex.healthaide.chat.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    int getCustomChatRowTypeCount();
    
    int getCustomChatRowType(EMMessage message);
    
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
    
}
