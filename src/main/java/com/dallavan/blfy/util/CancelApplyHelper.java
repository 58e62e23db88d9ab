/*
 * Lets a user cancel an application record. showCancelConfirm opens a confirm dialog; its positive
 * button dismisses the dialog and sends the cancel request. A successful result posts a success
 * event, and a failure toasts the server message. Every call shares one static ApiRequest, which
 * the loading dialog's abort hook cancels.
 */
package com.dallavan.blfy.util;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.R;
import com.dallavan.blfy.net.ApiRequest;

import org.greenrobot.eventbus.EventBus;

import com.dallavan.baselib.event.Event;

public class CancelApplyHelper {
    /**
     * One request object shared by every call, so abortRequest can reach whichever request is in
     * flight.
     */
    private static ApiRequest requestBuilder = new ApiRequest();

    public static void showCancelConfirm(BaseLoadingActivity activity, String applyRecordId) {
        new DialogViews.AlertDialogBuilder(activity)
                .setMessage("您确定要取消本次申请吗？")
                .setButtonColor(ContextCompat.getColor(activity, R.color.blfy_main))
                .setPositiveButton("确定", (dialogInterface, which) -> onConfirmCancel(activity, applyRecordId, dialogInterface, which))
                .setNegativeButton("取消", CancelApplyHelper::onDismissCancel).create().show();
    }

    private static void onConfirmCancel(BaseLoadingActivity activity, String applyRecordId, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        sendCancelRequest(activity, applyRecordId);
    }

    private static void onDismissCancel(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private static void abortRequest() {
        requestBuilder.cancel();
    }

    private static void sendCancelRequest(BaseLoadingActivity activity, String applyRecordId) {
        // The loading dialog's cancel action aborts the shared request; both result handlers
        // dismiss this dialog.
        activity.showLoadingDialog("取消中...", CancelApplyHelper::abortRequest);
        // JKCS hospitals use a generic endpoint and select the service through the two headers
        // below; other hospitals call the cancel path directly.
        requestBuilder.setUrl(isJkcsService() ? "*.jsonRequest" : "api/auth/copyApply/cancel");
        if (isJkcsService()) {
            requestBuilder.addHeader("X-Service-Id", "hcn.applyCopyService").addHeader("X-Service-Method", "cancelApply");
        }
        requestBuilder.addParam("copyApplyRecordId", applyRecordId)
                .onSuccess((code, data, msg) -> onCancelSuccess(activity, code, data, msg))
                .onFail((code, msg) -> onCancelFailed(activity, code, msg))
                .execute(activity);
    }

    private static void onCancelSuccess(BaseLoadingActivity activity, String code, String data, String msg) {
        activity.dismissLoadingDialog();
        ToastUtil.show("取消成功");
        // Other screens can subscribe to this named event to refresh after a cancellation.
        EventBus.getDefault().post(new Event<>("BlfyCancelApplySuccessEvent"));
    }

    /**
     * The toast text is the message returned with the failure, and the code is not shown.
     */
    private static void onCancelFailed(BaseLoadingActivity activity, int code, String msg) {
        ToastUtil.show(msg);
        activity.dismissLoadingDialog();
    }

    private static boolean isJkcsService() {
        return BlfyConfig.getInstance().getHospitalType() == BlfyConfig.HospitalType.JKCS;
    }
}
