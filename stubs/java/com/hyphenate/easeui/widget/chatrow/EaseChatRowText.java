/*
 * Stand-in for com.hyphenate.easeui.widget.chatrow.EaseChatRowText (the old HuanXin EaseUI kit,
 * which no registry serves): a text message, on the right when sent, on the left when received.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseChatRowText extends EaseChatRow {

    private final TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        contentView = new TextView(context);
        addView(contentView);
    }

    @Override
    protected void onSetUpView() {
        setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        contentView.setText(message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
    }
}
