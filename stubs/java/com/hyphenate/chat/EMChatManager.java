/*
 * Stand-in for com.hyphenate.chat.EMChatManager (HuanXin IM SDK), whose client needs the SDK's
 * Android native libraries: the conversations of the logged-in IM user, by conversation id.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new HashMap<>();

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }
}
