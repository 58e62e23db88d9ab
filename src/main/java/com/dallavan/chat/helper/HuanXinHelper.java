/*
 * One eagerly built instance forwards to the EaseUI and EMClient singletons: init passes default
 * EMOptions, and logout always ends by clearing the notifier.
 */
package com.dallavan.chat.helper;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;

/**
 * The HuanXin IM client of the app: started once at launch, its new-message notification cleared
 * while the messages are on screen, and logged out with the account.
 */
public class HuanXinHelper {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final HuanXinHelper instance = new HuanXinHelper();

    public static HuanXinHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        EaseUI.getInstance().init(context, new EMOptions());
    }

    public void reset() {
        EaseUI.getInstance().getNotifier().reset();
    }

    /**
     * unbindToken goes straight to the SDK logout, and reset runs after that call returns.
     */
    public void logoutIM(boolean unbindToken) {
        EMClient.getInstance().logout(unbindToken);
        reset();
    }
}
