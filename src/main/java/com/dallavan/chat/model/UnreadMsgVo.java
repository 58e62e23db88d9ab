/*
 * MsgUtil fills one per IM conversation, including conversations with zero unread.
 */
package com.dallavan.chat.model;

/**
 * The unread IM message count of one consultation (businessId = consultId).
 */
public class UnreadMsgVo {
    public String businessId;
    public int unreadCount;
}
