package com.dallavan.chat.helper;

import android.content.Context;

import com.dallavan.baselib.event.Event;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.greenrobot.eventbus.EventBus;

/**
 * Unread chat messages: counts them over the IM conversations and posts the total as
 * "RefreshTotalUnreadMsgCount" (Integer) for the message badges.
 */
public class MsgUtil {

    public static void refreshUnreadMsgCount(Context context) {
        int total = 0;
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            total += conversation.getUnreadMsgCount();
        }
        EventBus.getDefault().post(new Event<>("RefreshTotalUnreadMsgCount", total));
    }
}
