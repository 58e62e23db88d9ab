package com.dallavan.chat.helper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.UserSession;

/**
 * Opens the chat room of a consultation.
 */
public class ChatManager {

    public static void gotoChatRoom(String consultId) {
        ARouter.getInstance()
                .build("/remoteservice/RemoteServiceChatActivity")
                .withString("consultId", consultId)
                .withString("LoginUserId", "" + UserSession.getLoginUser().id)
                .navigation();
    }
}
