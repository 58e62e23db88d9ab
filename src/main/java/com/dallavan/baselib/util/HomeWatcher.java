/*
 * Listens for the close-system-dialogs broadcast and forwards its reason to one listener, as a
 * Home press or long press. startWatch registers the receiver on the given context and stopWatch
 * unregisters it, so calls must be paired. Calling stopWatch without a prior startWatch makes
 * Android throw IllegalArgumentException.
 */
package com.dallavan.baselib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Reports Home key presses, which apps do not get as key events, from the system's
 * close-system-dialogs broadcast: reason "homekey" is a press, "recentapps" a long press.
 */
public class HomeWatcher {
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_LONG_PRESS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reasons other than the two constants, or no reason extra at all, reach neither
            // callback.
            String reason = intent.getStringExtra(REASON);
            // The listener may be set or replaced at any time, even while registered. A broadcast
            // with no listener is dropped.
            if (listener == null) {
                return;
            }
            if (REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_LONG_PRESS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // The three-argument form with an export flag exists from API 33 on. Older platforms only
        // have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }
}
