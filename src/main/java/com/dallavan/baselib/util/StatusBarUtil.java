/*
 * Edits a window's system UI visibility flags and window flags to set status bar icon colour and a
 * transparent status bar. It also places a toolbar below that bar and wires it as the support
 * action bar. Each helper only adds or removes its own flags, so they can be combined.
 * setToolbarPadding adds the status bar height each time it is called, so call it once per
 * toolbar.
 */
package com.dallavan.baselib.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Status bar icon colour for a window: dark icons for a light bar, light icons for a dark bar.
 * Toolbar set-up and a transparent status bar that the content is drawn under.
 */
public class StatusBarUtil {

    public static void setLightStatusBar(Window window) {
        View decorView = window.getDecorView();
        // OR-ing keeps every other visibility flag already set on the decor view.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setLightIcons(Window window) {
        View decorView = window.getDecorView();
        // This clears only the light-status-bar bit, leaving the other flags as they are.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Makes the status bar transparent and lays the content out beneath it.
     */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag would override the colour set below, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content extend under the status bar. LAYOUT_STABLE keeps the
        // insets fixed when bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Light status bar icons, for a dark background.
     */
    public static void setLightMode(Activity activity) {
        StatusBarUtil.setLightIcons(activity.getWindow());
    }

    /**
     * Moves the toolbar's content below a transparent status bar, growing a fixed height to match.
     */
    public static void setToolbarPadding(Activity activity, Toolbar toolbar) {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        // Only a fixed height is grown. wrap_content and match_parent are negative constants, and
        // there the extra top padding alone enlarges the toolbar.
        if (lp.height > 0) {
            lp.height += statusBarHeight;
            toolbar.setLayoutParams(lp);
        }
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    public static void setNavigationIcon(Toolbar toolbar, int resId) {
        toolbar.setNavigationIcon(resId);
    }

    /**
     * Makes the toolbar the activity's action bar with the title in titleView, and the navigation
     * button going back.
     */
    public static void initToolbar(AppCompatActivity activity, Toolbar toolbar, TextView titleView, String title) {
        activity.setSupportActionBar(toolbar);
        // After setSupportActionBar this returns the action bar for the toolbar, so it is not null
        // here.
        ActionBar actionBar = activity.getSupportActionBar();
        // The built-in title is hidden, so the text shows only in titleView.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        titleView.setText(title);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    }
}
