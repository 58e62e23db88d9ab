/*
 * Stand-in for com.hyphenate.chat.EMConversation (HuanXin IM SDK), whose client needs the SDK's
 * Android native libraries: one conversation of the logged-in IM user. Its messages are stored on
 * the device (the SDK's database) and the part loaded so far is held in memory, oldest first.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private static final Comparator<EMMessage> BY_TIME = (a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime());

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> stored = new ArrayList<>();
    private final List<EMMessage> loaded = new ArrayList<>();

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    public int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        for (EMMessage message : stored) {
            message.setUnread(false);
        }
    }

    public void markMessageAsRead(String msgId) {
        for (EMMessage message : stored) {
            if (message.getMsgId().equals(msgId)) {
                message.setUnread(false);
            }
        }
    }

    /**
     * The messages loaded into memory, oldest first.
     */
    public List<EMMessage> getAllMessages() {
        return loaded;
    }

    /**
     * Loads into memory up to pageSize stored messages not loaded yet, from the message startMsgId
     * back (from the newest when it is null or empty), and returns them oldest first.
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        long start = Long.MAX_VALUE;
        if (startMsgId != null && !startMsgId.isEmpty()) {
            EMMessage startMessage = find(stored, startMsgId);
            if (startMessage == null) {
                return new ArrayList<>();
            }
            start = startMessage.getMsgTime();
        }
        List<EMMessage> page = new ArrayList<>();
        for (int i = stored.size() - 1; i >= 0 && page.size() < pageSize; i--) {
            EMMessage message = stored.get(i);
            if (message.getMsgTime() <= start && find(loaded, message.getMsgId()) == null) {
                page.add(0, message);
            }
        }
        loaded.addAll(page);
        loaded.sort(BY_TIME);
        return page;
    }

    /**
     * Stores the message; a new message (sent or received now) also goes into memory.
     */
    void save(EMMessage message, boolean intoMemory) {
        if (find(stored, message.getMsgId()) != null) {
            return;
        }
        stored.add(message);
        stored.sort(BY_TIME);
        if (intoMemory) {
            loaded.add(message);
            loaded.sort(BY_TIME);
        }
    }

    private static EMMessage find(List<EMMessage> messages, String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }
}
