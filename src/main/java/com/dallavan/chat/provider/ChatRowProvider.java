/*
 * EaseUI asks getCustomChatRowType about each message and gets a ConsultChatRow for any non-zero
 * type; the row computes the type again in onSetUpView to pick its layout. The type depends on
 * whether the body is text, on the parsed extension's msgType and on the message direction. The
 * provider holds the activity, the current IM user id and the order info for every row it builds.
 */
package com.dallavan.chat.provider;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * The consultation's own rows: a notice (a message whose extension names a kind, such as the end
 * of the consultation) as a centred line, shown only to the users it is meant for; and the doctor's
 * messages under the doctor's name, read from the order info at the time the row is shown.
 */
public class ChatRowProvider implements EaseCustomChatRowProvider {
    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_DOCTOR = 2;

    private final Activity mActivity;
    private final String mUserId;
    private final OrderInfoVo mOrderInfoVo;

    public ChatRowProvider(Activity activity, String userId, OrderInfoVo orderInfoVo) {
        mActivity = activity;
        mUserId = userId;
        mOrderInfoVo = orderInfoVo;
    }

    @Override
    public int getCustomChatRowTypeCount() {
        return 2;
    }

    @Override
    public int getCustomChatRowType(EMMessage message) {
        // Non-text messages get 0, and getCustomChatRow returns null for them.
        if (!(message.getBody() instanceof EMTextMessageBody)) {
            return 0;
        }
        ExtVo extVo = ExtMsgUtil.getExtVo(message);
        // Any msgType, not just "end", makes a notice. It is checked before the direction, so a
        // notice this user sent is still centred.
        if (extVo != null && extVo.msgType != null) {
            return TYPE_NOTICE;
        }
        // Received text without a msgType becomes a doctor row; sent text gets 0.
        return message.direct() == EMMessage.Direct.RECEIVE ? TYPE_DOCTOR : 0;
    }

    @Override
    public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
        // Repeats the type test so that both kinds share one row class, which tells them apart in
        // onSetUpView.
        if (getCustomChatRowType(message) == 0) {
            return null;
        }
        return new ConsultChatRow(mActivity, message, position, adapter);
    }

    private class ConsultChatRow extends EaseChatRow {
        private final TextView mTextView;

        ConsultChatRow(Activity activity, EMMessage message, int position, BaseAdapter adapter) {
            super(activity, message, position, adapter);
            mTextView = new TextView(activity);
            addView(mTextView);
        }

        @Override
        protected void onSetUpView() {
            String content = ((EMTextMessageBody) message.getBody()).getMessage();
            if (getCustomChatRowType(message) == TYPE_NOTICE) {
                setGravity(Gravity.CENTER_HORIZONTAL);
                // Parsing again cannot give null here, because the type is NOTICE only when the
                // extension parsed with a msgType. A notice for other users stays in the list as
                // GONE rather than being removed.
                setVisibility(ExtMsgUtil.getExtVo(message).containsVisibleUser(mUserId) ? View.VISIBLE : View.GONE);
                mTextView.setText(content);
            } else {
                setGravity(Gravity.START);
                // A null doctorName prints as "null" through string concatenation.
                mTextView.setText(mOrderInfoVo.doctorName + "医生：" + content);
            }
        }
    }
}
