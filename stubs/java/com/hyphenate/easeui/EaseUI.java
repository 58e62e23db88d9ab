/*
 * Stand-in for com.hyphenate.easeui.EaseUI (the old HuanXin EaseUI kit, which no registry serves):
 * starts the IM client and holds the notifier.
 */
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    private EaseNotifier notifier;

    public static EaseUI getInstance() {
        return instance;
    }

    /**
     * Always returns true here, while EaseUI's init returns false when it is called outside the
     * app's main process.
     */
    public synchronized boolean init(Context context, EMOptions options) {
        if (notifier != null) {
            return true;
        }
        EMClient.getInstance().init(context, options);
        notifier = new EaseNotifier(context.getApplicationContext());
        return true;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
