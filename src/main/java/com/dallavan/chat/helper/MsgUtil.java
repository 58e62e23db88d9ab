/*
 * refreshUnreadMsgCount walks every conversation the IM client holds, sums their unread counts and
 * builds one entry per conversation. It then posts both results on the default EventBus, the total
 * first.
 */
package com.dallavan.chat.helper;

import android.content.Context;

import com.dallavan.baselib.event.Event;
import com.dallavan.chat.model.UnreadMsgVo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread chat messages: counts them over the IM conversations and posts the total as
 * "RefreshTotalUnreadMsgCount" (Integer) for the message badges, and the count of each
 * consultation's conversation (named by its consultId) as "RefreshMyConsultRecordUnreadMsgCount"
 * (List of UnreadMsgVo) for the consultation list.
 */
public class MsgUtil {

    public static void refreshUnreadMsgCount(Context context) {
        int total = 0;
        List<UnreadMsgVo> unreadMsgVoList = new ArrayList<>();
        // Every conversation adds its count and an entry, even a count of zero. For example,
        // counts 2, 0 and 3 give a total of 5 and three entries.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            total += conversation.getUnreadMsgCount();
            UnreadMsgVo unreadMsgVo = new UnreadMsgVo();
            unreadMsgVo.businessId = conversation.conversationId();
            unreadMsgVo.unreadCount = conversation.getUnreadMsgCount();
            unreadMsgVoList.add(unreadMsgVo);
        }
        // With no conversations the total is 0 and the list is empty, and both events are still
        // posted.
        EventBus.getDefault().post(new Event<>("RefreshTotalUnreadMsgCount", total));
        EventBus.getDefault().post(new Event<>("RefreshMyConsultRecordUnreadMsgCount", unreadMsgVoList));
    }
}
