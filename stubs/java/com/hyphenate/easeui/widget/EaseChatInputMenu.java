/*
 * Stand-in for com.hyphenate.easeui.widget.EaseChatInputMenu (the old HuanXin EaseUI kit, which no
 * registry serves): the text box and its send button.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.R;

/**
 * Only a text box and a send button, unlike EaseUI's input menu, which also has voice, emoji and
 * extension panels.
 */
public class EaseChatInputMenu extends LinearLayout {

    public interface ChatInputMenuListener {
        void onSendMessage(String content);
    }

    private final EditText editText;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setId(R.id.et_sendmessage);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setId(R.id.btn_send);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> {
            String content = editText.getText().toString();
            editText.setText("");
            if (listener != null && !content.isEmpty()) {
                listener.onSendMessage(content);
            }
        });
        addView(sendButton);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }
}
