package com.dramevan.hlmodel.jsbridge;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A coloured view under the translucent status bar, added to the window's decor view.
 */
public class StatusBarTinter {

    private final View tintView;

    public StatusBarTinter(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        tintView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity), Gravity.TOP));
        tintView.setVisibility(View.GONE);
        decorView.addView(tintView);
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
