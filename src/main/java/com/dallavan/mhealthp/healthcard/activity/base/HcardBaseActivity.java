/*
 * Base for health card screens: on creation it paints the status bar white and locks portrait, and
 * it gives subclasses toolbar setup, one modal exit dialog and a lazily created loading dialog.
 * Exiting runs from the dialog's button to exitApp, which clears the stored token and sn, posts a
 * close-all event and calls the logout listener. When registered with EventBus, every instance
 * finishes on the close-all event, and an SSO login event replaces any open dialog with an exit
 * dialog carrying the event's message.
 */
package com.dallavan.mhealthp.healthcard.activity.base;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.mhealthp.healthcard.HealthCardManager;
import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class HcardBaseActivity extends BaseLoadingActivity {

    protected Toolbar toolbar;
    protected DialogViews confirmDialog;
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        lockPortrait();
    }

    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setupStatusBar() {
        // Runs only on API levels above LOLLIPOP (21), so on 21 itself the status bar keeps its
        // default color.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));//设置状态栏颜色为白色
            StatusBarUtil.setLightStatusBar(getWindow());
        }
    }

    protected void initToolbar(String title) {
        // The layout must contain views with the ids toolbar and title_tv, or they come back null.
        toolbar = findViewById(R.id.toolbar);
        TextView titleTv = findViewById(R.id.title_tv);
        StatusBarUtil.initToolbar(this, toolbar, titleTv, title);
    }

    public void showExitDialog(String title) {
        // Returns early while a dialog is showing, so repeated calls never stack dialogs; a
        // dismissed dialog is simply replaced by a new one.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        DialogViews.AlertDialogBuilder builder = new DialogViews.AlertDialogBuilder(this);
        builder.setMessage(title);
        // The dialog cannot be cancelled and has only the positive button, so confirming exit is
        // the only way to close it.
        builder.setCancelable(false);
        builder.setButtonColor(ContextCompat.getColor(mContext, R.color.healthcard_main));
        builder.setPositiveButton("退出", this::onExitConfirmed);
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        exitApp();
    }

    public void exitApp() {
        // Clears the stored token and sn before closing screens and notifying the logout
        // listener.
        HealthCardManager.getInstance()
                .setToken("")
                .setSn("");
        // Each subscribed instance receives this on the main thread and calls finish, closing
        // every open health card screen at once.
        EventBus.getDefault().post(new Event<>("HcardCloseAllActivityEvent", false));
        if (HealthCardManager.getInstance().getLogoutListener() != null) {
            HealthCardManager.getInstance().getLogoutListener().onLogout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(Event event) {
        if ("HcardCloseAllActivityEvent".equals(event.tag)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSOLoginEvent(Event event) {
        if ("HcardSSOLoginEvent".equals(event.tag)) {
            // Dismissed first because showExitDialog returns early while a dialog is showing,
            // which would hide the new message; the event data must be a String or the cast
            // throws.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            showExitDialog((String) event.data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed here so none stays attached to a window whose activity is gone.
        if (confirmDialog != null)
            confirmDialog.dismiss();
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    protected boolean isJkcsCardType() {
        return HealthCardManager.getInstance().getPlatform() == HealthCardManager.Platform.JKCS;
    }

    public void showLoading() {
        // Reuses the existing dialog, and neither path shows it once the fragment manager reports
        // the activity destroyed.
        if (loadingDialog != null && !getSupportFragmentManager().isDestroyed()) {
            loadingDialog.show();
            return;
        }
        if (!getSupportFragmentManager().isDestroyed()) {
            loadingDialog = new LoadingDialog(HcardBaseActivity.this, R.style.loading_dialog,
                    "加载中...",
                    R.drawable.loading_frame);
            loadingDialog.show();
        }


    }

    public void hideLoading() {
        if (loadingDialog != null && !getSupportFragmentManager().isDestroyed()) {
            // Uses cancel rather than clearing the field, so the same dialog instance is reused by
            // the next showLoading.
            loadingDialog.cancel();
        }
    }
}
