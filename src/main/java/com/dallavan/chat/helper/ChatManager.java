/*
 * Navigates through ARouter to the chat activity, handing it the consultation id and the login
 * user's id.
 */
package com.dallavan.chat.helper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.UserSession;

/**
 * Opens the chat room of a consultation. The consultation's IM group is named by its consultId
 * ("userId" is the conversation id the chat room opens).
 */
public class ChatManager {

    public static void gotoChatRoom(String consultId) {
        // The same consultId is sent under both "userId" and "consultId"; LoginUserId is the login
        // user's id as text.
        ARouter.getInstance()
                .build("/remoteservice/RemoteServiceChatActivity")
                .withString("userId", consultId)
                .withString("consultId", consultId)
                .withString("LoginUserId", "" + UserSession.getLoginUser().id)
                .navigation();
    }
}
