/*
 * Stand-in for com.hyphenate.chat.EMChatManager (HuanXin IM SDK), whose client needs the SDK's
 * Android native libraries: the conversations of the logged-in IM user, by conversation id. A sent
 * message is stored in its conversation (no IM server is reached from the JVM); imported messages
 * (history from the hospital backend) are stored for loading.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new HashMap<>();

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message) {
        // The message status is never changed here. The SDK moves it to INPROGRESS and then to
        // SUCCESS or FAIL, and calls the message's status callback.
        message.setMsgTime(System.currentTimeMillis());
        conversationOf(message).save(message, true);
    }

    public void importMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            conversationOf(message).save(message, false);
        }
    }

    private EMConversation conversationOf(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        return getConversation(message.conversationId(), type, true);
    }
}
