/*
 * Shared activity base. After BaseLoadingActivity's onCreate it sets a white, light status bar and
 * locks the screen to portrait. It also handles logout: the exit dialog's button calls logout,
 * which clears token and sn in BlfyConfig, posts a close event that each subscribed instance
 * answers with finish, then tells the host listener. A BlfySSOLoginEvent, which ResponseParser
 * posts on code -500, opens that exit dialog with the event's message.
 */
package com.dallavan.blfy.activity.base;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dallavan.baselib.R;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.blfy.BlfyConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BlfyBaseActivity extends BaseLoadingActivity {
    protected Toolbar toolbar;
    protected DialogViews loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        lockPortrait();
    }

    //锁定屏幕
    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 设置状态栏颜色
     */
    protected void setStatusBar() {
        // This runs only on API levels above LOLLIPOP (22 and up); older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
            StatusBarUtil.setLightStatusBar(getWindow());
        }

    }

    /**
     * 初始化toolbar
     */
    protected void initToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        TextView titleTv = findViewById(R.id.title_tv);
        // 设置Toolbar
        StatusBarUtil.initToolbar(this, toolbar, titleTv, title);
    }

    //显示退出dialog
    public void showExitDialog(String message) {
        // A dialog that is already showing blocks a second one, so repeated calls show only one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogViews.AlertDialogBuilder alertDialogBuilder = new DialogViews.AlertDialogBuilder(this);
        alertDialogBuilder.setMessage(message);
        // The dialog is not cancelable, so the only way out is the exit button, which logs out.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setButtonColor(ContextCompat.getColor(mContext, com.dallavan.blfy.R.color.blfy_main));
        alertDialogBuilder.setPositiveButton("退出", (dialog, which) -> onExitClicked(dialog, which));
        loadingDialog = alertDialogBuilder.create();
        loadingDialog.show();
    }

    //单击退出
    private void onExitClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        logout();
    }

    //注销
    public void logout() {
        // Token and sn become empty strings, not null.
        BlfyConfig.getInstance().setToken("")
                .setSn("");

        // This is posted before the listener runs, so screens are told to finish first; false is
        // the event data.
        EventBus.getDefault().post(new Event<>("BlfyCloseAllActivityEvent", false));
        if (BlfyConfig.getInstance().getLoginOutListener() != null) {
            BlfyConfig.getInstance().getLoginOutListener().onVoid();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(Event event) {
        if ("BlfyCloseAllActivityEvent".equals(event.tag)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSOLoginEvent(Event event) {
        if ("BlfySSOLoginEvent".equals(event.tag)) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The current dialog is dismissed first, then a new one shows event.data, which must
            // be a String or the cast throws.
            showExitDialog((String) event.data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * @return 是否为 JKCS 类型
     */
    public boolean isJkcsType() {
        return BlfyConfig.getInstance().getHospitalType() == BlfyConfig.HospitalType.JKCS;
    }

}
