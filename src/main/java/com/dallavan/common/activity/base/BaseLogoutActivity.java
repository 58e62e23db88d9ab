/*
 * Adds session-ending and password-change prompts to every activity built on it. Over the event
 * bus, "SSOLoginEvent" shows a non-cancelable logout dialog, "CommonModifyPassWordEvent" shows a
 * password-change prompt, and "CloseAllActivityEvent" finishes the activity. Logging out clears
 * UserSession, broadcasts LogoutEvent and CloseAllActivityEvent, then opens the login route. The
 * prompt events reach every subscribed activity, so only the top one shows a dialog, and not a
 * second one while the first is open.
 */
package com.dallavan.common.activity.base;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.R;
import com.dallavan.common.UserSession;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ActivityUtils;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLogoutActivity extends BaseARouterActivity {
    protected DialogViews mLogoutDialog;
    private DialogViews mModifyPwTipsDialog;

    public void logout(String logoutMessage) {
        DialogViews.AlertDialogBuilder builder = new DialogViews.AlertDialogBuilder(this);
        builder.setMessage(logoutMessage);
        // Cannot be dismissed by back or outside taps; the only button logs out.
        builder.setCancelable(false);
        builder.setButtonColor(ContextCompat.getColor(mContext, R.color.main));
        builder.setPositiveButton("退出", (dialog, which) -> {
            dialog.dismiss();
            logoutAction();
        });
        mLogoutDialog = builder.create();
        mLogoutDialog.show();
    }

    /**
     * Clears the session before broadcasting, so subscribers already see a logged-out state.
     * CloseAllActivityEvent finishes subscribed activities, this one included, before the login
     * screen is opened.
     */
    public void logoutAction() {
        UserSession.clearSession();
        EventBus.getDefault().post(new Event<>("LogoutEvent"));
        EventBus.getDefault().post(new Event<>("CloseAllActivityEvent", false));
        ARouter.getInstance().build("/account/LoginActivity").navigation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(Event event) {
        if ("CloseAllActivityEvent".equals(event.tag)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSOLoginEvent(Event event) {
        if ("SSOLoginEvent".equals(event.tag)) {
            //防止多次重复弹框
            if (!ActivityUtils.isTopActivity(this.getClass().getSimpleName())) {
                return;
            }
            // A logout dialog that is already showing absorbs repeated events.
            if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
                return;
            }
            // The payload must be a String; it becomes the dialog message.
            String logoutSM = ((String) event.data);
            logout(logoutSM);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyPwEvent(Event event) {
        if ("CommonModifyPassWordEvent".equals(event.tag)) {
            //防止多次重复弹框
            if (!ActivityUtils.isTopActivity(this.getClass().getSimpleName())) {
                return;
            }
            if (mModifyPwTipsDialog != null && mModifyPwTipsDialog.isShowing()) {
                return;
            }
            // The payload must be a String; it becomes the prompt text.
            String tips = ((String) event.data);
            showModifyPwTipsDialog(tips);
        }
    }

    protected void showModifyPwTipsDialog(String tips) {
        DialogViews.AlertDialogBuilder builder = new DialogViews.AlertDialogBuilder(this);
        builder.setMessage(tips);
        builder.setCancelable(false);
        builder.setButtonColor(ContextCompat.getColor(mContext, R.color.main));
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            ARouter.getInstance().build("/account/ModifyPwdActivity").navigation();
        });
        // Cancelling still reports to the server with a FORM request to auth/ainfo/cancelPwd.
        // Dismissing the loading dialog cancels that request, and the request's finish dismisses
        // the loading dialog.
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
            HttpRequest request = new HttpRequest();
            showLoadingDialog(request::cancel);
            request.setUrl("auth/ainfo/cancelPwd")
                    .setType(HttpRequest.RequestType.FORM)
                    .onFinish(this::dismissLoadingDialog)
                    .execute(this);
        });
        mModifyPwTipsDialog = builder.create();
        mModifyPwTipsDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLogoutDialog != null) {
            // Closes a logout dialog that is still open, so it does not outlive the destroyed
            // activity.
            mLogoutDialog.dismiss();
        }
    }
}
