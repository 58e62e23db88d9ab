/*
 * Stand-in for com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider (the old HuanXin
 * EaseUI kit, which no registry serves): the app's own rows of the message list.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {

    int getCustomChatRowTypeCount();

    /**
     * A type above 0 for a message the provider shows itself; 0 leaves it to the kit's rows.
     */
    int getCustomChatRowType(EMMessage message);

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
