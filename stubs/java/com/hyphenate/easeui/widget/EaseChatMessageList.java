/*
 * Stand-in for com.hyphenate.easeui.widget.EaseChatMessageList (the old HuanXin EaseUI kit, which
 * no registry serves): the messages of one conversation in memory, in a list under a
 * pull-to-load-more layout, shown by the app's row provider or as text rows.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    private MessageAdapter adapter;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        swipeRefreshLayout.addView(listView);
        addView(swipeRefreshLayout);
    }

    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        adapter = new MessageAdapter(conversation, customChatRowProvider);
        listView.setAdapter(adapter);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshSelectLast() {
        refresh();
        listView.setSelection(listView.getCount() - 1);
    }

    public void refreshSeekTo(int position) {
        refresh();
        listView.setSelection(position);
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    private static class MessageAdapter extends BaseAdapter {

        private final EMConversation conversation;
        private final EaseCustomChatRowProvider provider;
        private List<EMMessage> messages;

        MessageAdapter(EMConversation conversation, EaseCustomChatRowProvider provider) {
            this.conversation = conversation;
            this.provider = provider;
            messages = new ArrayList<>(conversation.getAllMessages());
        }

        @Override
        public void notifyDataSetChanged() {
            messages = new ArrayList<>(conversation.getAllMessages());
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1 + (provider != null ? provider.getCustomChatRowTypeCount() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Every message the provider does not claim gets type 0 and is shown as a text row,
            // left blank when its body is not text, while EaseUI has its own rows for images,
            // voice, files and other bodies.
            return provider != null ? provider.getCustomChatRowType(getItem(position)) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            EaseChatRow row = (EaseChatRow) convertView;
            if (row == null) {
                row = getItemViewType(position) > 0
                        ? provider.getCustomChatRow(message, position, this)
                        : new EaseChatRowText(parent.getContext(), message, position, this);
            }
            row.setUpView(message, position);
            return row;
        }
    }
}
