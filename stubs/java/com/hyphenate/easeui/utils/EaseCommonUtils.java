/*
 * Stand-in for com.hyphenate.easeui.utils.EaseCommonUtils (the old HuanXin EaseUI kit, which no
 * registry serves): the conversation type of a chat type.
 */
package com.hyphenate.easeui.utils;

import com.hyphenate.chat.EMConversation;

public class EaseCommonUtils {

    /**
     * Chat type 1 is a single chat, 2 a group chat, any other a chat room (EaseConstant's
     * CHATTYPE_SINGLE, CHATTYPE_GROUP, CHATTYPE_CHATROOM).
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        }
        return chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom;
    }
}
