/*
 * Chat fragment for remote service that uses its own layout. Instead of setting a title, it passes
 * mOrderInfoVo to the host activity's showOrderInfo.
 */
package com.dallavan.remoteservice.fragment;

import com.dallavan.chat.fragment.BaseChatFragment;
import com.dallavan.remoteservice.R;
import com.dallavan.remoteservice.activity.RemoteServiceChatActivity;

public class RemoteServiceChatFragment extends BaseChatFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.remote_service_fragment_chat;
    }

    @Override
    protected void setActivityTitle() {
        // The cast requires the fragment to be hosted by RemoteServiceChatActivity; any other host
        // throws ClassCastException.
        RemoteServiceChatActivity activity = (RemoteServiceChatActivity) mActivity;
        activity.showOrderInfo(mOrderInfoVo);
    }
}
