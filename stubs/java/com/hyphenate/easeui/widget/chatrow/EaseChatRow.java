/*
 * Stand-in for com.hyphenate.easeui.widget.chatrow.EaseChatRow (the old HuanXin EaseUI kit, which
 * no registry serves): one row of the message list, set up for the message at its position.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRow extends LinearLayout {

    protected final Context context;
    protected final BaseAdapter adapter;
    protected EMMessage message;
    protected int position;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
    }

    public void setUpView(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        onSetUpView();
    }

    /**
     * This is the only hook here; EaseUI's EaseChatRow also asks subclasses for onInflateView,
     * onFindViewById, onUpdateView and onBubbleClick.
     */
    protected abstract void onSetUpView();
}
