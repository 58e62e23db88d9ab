/*
 * Sends one request per call through a single reused HttpRequest and, on success, converts the
 * returned JSON array into text EMMessages for a group chat. A non-empty page is imported into the
 * local IM store before the success listener gets the same list. An empty page reaches only the
 * empty listener, and a failure only the failed listener. isLoadMore is only handed on to
 * whichever listener fires.
 */
package com.dallavan.chat.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.common.network.HttpRequest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one page of a chat's history from the backend ("auth/im/getChatRecords": the newest
 * records, or those before msgId, newest first) and imports it into the IM conversation. The
 * login user's own records become sent messages, the others received ones.
 */
public class DownloadChatRecordHelper {

    private static final int PAGE_SIZE = 20;

    public interface OnDownloadSuccessListener {
        void downLoadSuccess(List<EMMessage> list, boolean isLoadMore);
    }

    public interface OnDownloadEmptyListener {
        void downLoadEmpty(boolean isLoadMore);
    }

    public interface OnDownloadFailedListener {
        void downLoadFailed(boolean isLoadMore);
    }

    private final BaseLoadingActivity mActivity;
    private final HttpRequest mRequest = new HttpRequest();
    private OnDownloadSuccessListener mOnDownloadSuccessListener;
    private OnDownloadEmptyListener mOnDownloadEmptyListener;
    private OnDownloadFailedListener mOnDownloadFailedListener;

    public DownloadChatRecordHelper(BaseLoadingActivity activity) {
        mActivity = activity;
    }

    public DownloadChatRecordHelper setOnDownloadSuccessListener(OnDownloadSuccessListener listener) {
        mOnDownloadSuccessListener = listener;
        return this;
    }

    public DownloadChatRecordHelper setOnDownloadEmptyListener(OnDownloadEmptyListener listener) {
        mOnDownloadEmptyListener = listener;
        return this;
    }

    public DownloadChatRecordHelper setOnDownloadFailedListener(OnDownloadFailedListener listener) {
        mOnDownloadFailedListener = listener;
        return this;
    }

    /**
     * All three listeners are invoked without a null check, so each must be set before this is
     * called.
     */
    public void downloadChatRecords(String msgId, String chatId, String userId, boolean isLoadMore) {
        mRequest.setUrl("auth/im/getChatRecords")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("msgId", msgId)
                .addParam("chatId", chatId)
                .addParam("userId", userId)
                .addParam("pageSize", PAGE_SIZE)
                .onSuccess((code, result, extra) -> {
                    List<EMMessage> messages = toMessages(result, chatId, userId);
                    // An empty page is not imported, and the success listener is not called.
                    if (messages.isEmpty()) {
                        mOnDownloadEmptyListener.downLoadEmpty(isLoadMore);
                        return;
                    }
                    // Imported before the listener runs, so the list it receives is already in the
                    // local conversation store.
                    EMClient.getInstance().chatManager().importMessages(messages);
                    mOnDownloadSuccessListener.downLoadSuccess(messages, isLoadMore);
                })
                .onFail((code, error) -> mOnDownloadFailedListener.downLoadFailed(isLoadMore))
                .execute(mActivity);
    }

    private static List<EMMessage> toMessages(String result, String chatId, String userId) {
        List<EMMessage> messages = new ArrayList<>();
        // userId must be non-null, since equals() is called on it for every record.
        for (JSONObject record : JSON.parseArray(result, JSONObject.class)) {
            // A record sent by userId becomes an outgoing message; any other sender, including a
            // missing from, becomes an incoming one.
            EMMessage message = userId.equals(record.getString("from"))
                    ? EMMessage.createSendMessage(EMMessage.Type.TXT)
                    : EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setMsgId(record.getString("msgId"));
            message.setFrom(record.getString("from"));
            message.setTo(chatId);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setMsgTime(record.getLongValue("time"));
            // Marked read and given status SUCCESS, so imported history is not treated as new or
            // pending.
            message.setUnread(false);
            message.setStatus(EMMessage.Status.SUCCESS);
            message.addBody(new EMTextMessageBody(record.getString("content")));
            // ext is kept as JSON text under the "ext" attribute, and only when the record has an
            // ext object.
            if (record.getJSONObject("ext") != null) {
                message.setAttribute("ext", record.getJSONObject("ext").toJSONString());
            }
            messages.add(message);
        }
        return messages;
    }
}
