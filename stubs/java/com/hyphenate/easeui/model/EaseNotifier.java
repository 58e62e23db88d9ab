/*
 * Stand-in for com.hyphenate.easeui.model.EaseNotifier (the old HuanXin EaseUI kit, which no
 * registry serves): the new-message notification and its count.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationManager;
import android.content.Context;

public class EaseNotifier {

    protected static final int NOTIFY_ID = 365;

    protected final NotificationManager notificationManager;
    protected int notificationNum;

    public EaseNotifier(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setNotificationNum(int notificationNum) {
        this.notificationNum = notificationNum;
    }

    /**
     * Clears the count and removes the notification.
     */
    public void reset() {
        notificationNum = 0;
        notificationManager.cancel(NOTIFY_ID);
    }
}
