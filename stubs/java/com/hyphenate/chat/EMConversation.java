/*
 * Stand-in for com.hyphenate.chat.EMConversation (HuanXin IM SDK), whose client needs the SDK's
 * Android native libraries: one conversation of the logged-in IM user.
 */
package com.hyphenate.chat;

public class EMConversation {

    private int unreadMsgCount;

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }
}
