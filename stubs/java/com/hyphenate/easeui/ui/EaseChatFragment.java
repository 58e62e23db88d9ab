/*
 * Stand-in for com.hyphenate.easeui.ui.EaseChatFragment (the old HuanXin EaseUI kit, which no
 * registry serves): a plain fragment for one conversation ("userId" the conversation id, "chatType"
 * 1 single, 2 group) whose view holds a message list (id message_list) and an input menu (id
 * input_menu). It loads the conversation, shows its messages, sends the typed text and loads older
 * messages on pull, through the hooks its subclasses override.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

public class EaseChatFragment extends Fragment {

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected int chatType;
    protected String toChatUsername;
    protected EMConversation conversation;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected boolean isloading;
    protected boolean haveMoreData = true;
    protected int pagesize = 20;
    private EaseChatFragmentHelper chatFragmentHelper;

    /**
     * This class has no onCreateView, so a subclass must supply a view that holds message_list and
     * input_menu, while EaseChatFragment inflates its own layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chatType = getArguments().getInt("chatType", 1);
        toChatUsername = getArguments().getString("userId");
        initView();
        setUpView();
    }

    protected void initView() {
        messageList = getView().findViewById(R.id.message_list);
        listView = messageList.getListView();
        swipeRefreshLayout = messageList.getSwipeRefreshLayout();
        inputMenu = getView().findViewById(R.id.input_menu);
        inputMenu.setChatInputMenuListener(this::sendTextMessage);
    }

    protected void setUpView() {
        onConversationInit();
        messageList.init(toChatUsername, chatType, chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null);
        swipeRefreshLayout.setOnRefreshListener(() -> handler.postDelayed(this::loadMoreLocalMessage, 600));
    }

    protected void onConversationInit() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        conversation.markAllMessagesAsRead();
        conversation.loadMoreMsgFromDB(null, pagesize - conversation.getAllMessages().size());
    }

    protected void loadMoreLocalMessage() {
        if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
            String msgId = conversation.getAllMessages().isEmpty() ? null : conversation.getAllMessages().get(0).getMsgId();
            List<EMMessage> messages = conversation.loadMoreMsgFromDB(msgId, pagesize);
            messageList.refreshSeekTo(Math.max(messages.size() - 1, 0));
            haveMoreData = messages.size() == pagesize;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    /**
     * The IM client's callback for new messages: those of this conversation are read on screen.
     */
    public void onMessageReceived(List<EMMessage> messages) {
        // Nothing here registers this method with the IM client, so it runs only when app code
        // calls it, while EaseChatFragment adds itself as the client's message listener in
        // onResume and removes itself in onStop.
        for (EMMessage message : messages) {
            if (toChatUsername.equals(message.conversationId())) {
                conversation.markMessageAsRead(message.getMsgId());
                messageList.refreshSelectLast();
            }
        }
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // Only group chats get their chat type set here. EaseChatFragment also marks a chat room's
        // messages (chat type 3) as ChatRoom, but here they keep the Chat type that
        // createTxtSendMessage gives them.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
    }
}
