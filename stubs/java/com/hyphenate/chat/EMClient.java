/*
 * Stand-in for com.hyphenate.chat.EMClient (HuanXin IM SDK, io.hyphenate:hyphenate-chat 3.9.2),
 * whose client runs in the SDK's Android native libraries (libhyphenate.so), which the JVM cannot
 * load. It holds the client's state on this device: started by init, the logged-in IM user, its
 * chat manager, and logout, which drops that user and the user's conversations.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private Context context;
    private EMOptions options;
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /**
     * The SDK checks the account with HuanXin's servers; here any account given is taken.
     */
    public void login(String username, String password, EMCallBack callback) {
        // The callback runs at once on the caller's thread, where the SDK calls it later from a
        // thread of its own.
        currentUser = username;
        callback.onSuccess();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * Returns 0 (the SDK's EMError.EM_NO_ERROR).
     */
    public int logout(boolean unbindToken) {
        // unbindToken is ignored here. The SDK uses it to unbind the device's push token from the
        // server.
        currentUser = null;
        chatManager.getAllConversations().clear();
        return 0;
    }
}
