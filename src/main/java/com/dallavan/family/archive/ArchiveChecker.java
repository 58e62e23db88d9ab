/*
 * Runs after a contact is added to check whether the hospital already holds records for it, then
 * sends the user on. One Rx chain queries getHisPhone behind a loading dialog; a bad response
 * shows a toast and posts closeCurrentActivityEvent. A non-empty record list opens
 * CertificateActivity and stops the chain; an empty one leads to a fetch of the ol_archivable
 * system parameter and a dialog showing the message saved from the first response. Parameter value
 * "1" offers cancel or create profile, any other value only confirms, and each dialog button posts
 * closeCurrentActivityEvent.
 */
package com.dallavan.family.archive;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.BaseHttpResultVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.SystemConfigVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.family.R;
import com.dallavan.family.model.CertificateVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ArchiveChecker implements FamilyCallback {

    /**
     * Host used for the loading dialog, as the dialogs' context, and for binding the chain to its
     * lifecycle.
     */
    private BaseLoadingActivity activity;
    /**
     * Written by the first filter and read later when the dialog is shown, so it carries text
     * between steps of one chain.
     */
    private String message;

    public ArchiveChecker(BaseLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFamilyAdded(FamilyVo family) {
        // fid is sent empty for the logged-in user and as the contact's id otherwise.
        HttpClient.getInstance().url("auth/register/getHisPhone")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("fid", family.isLoginUser() ? "" : family.id + "")
                .addParam("operationType", 1)
                .addParam("patientMobile", family.mobile)
                .request()
                .compose(ClickUtil.applySchedulers())
                .doOnSubscribe(disposable -> {
                    if (activity != null) {
                        activity.showLoadingDialog("档案查询中...");
                    }
                })
                .doFinally(() -> {
                    // doFinally dismisses the loading dialog whether the chain completes, errors
                    // or is disposed.
                    if (activity != null) {
                        activity.dismissLoadingDialog();
                    }
                })
                .filter(result -> {
                    // A missing body, a code other than 200 or null data drops the item, so
                    // neither dialog appears and only the toast and close event follow.
                    BaseHttpResultVo resultVo = JSON.parseObject(result, BaseHttpResultVo.class);
                    if (resultVo == null || resultVo.code != 200 || resultVo.data == null) {
                        ToastUtil.show("档案查询失败");
                        EventBus.getDefault().post(new Event<>("closeCurrentActivityEvent"));
                        return false;
                    }
                    message = resultVo.message;
                    return true;
                })
                .map(result -> {
                    // The raw string is parsed again because the filter passes it on unchanged;
                    // data holds a JSON array of CertificateVo.
                    BaseHttpResultVo resultVo = JSON.parseObject(result, BaseHttpResultVo.class);
                    return JSON.parseArray(resultVo.data, CertificateVo.class);
                })
                .filter(data -> {
                    // An empty or null list means no existing records, so the chain goes on to the
                    // config check.
                    if (data == null || data.isEmpty()) {
                        return true;
                    } else {
                        // 需要申请档案
                        ArrayList<CertificateVo> certificateVos = new ArrayList<>();
                        certificateVos.addAll(data);
                        ARouter.getInstance()
                                .build("/family/CertificateActivity")
                                .withParcelable("familyVo", family)
                                .withParcelableArrayList("certificateVos", certificateVos)
                                .navigation();
                        // Returning false ends the chain here, so no dialog is shown when
                        // CertificateActivity opens.
                        return false;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(list ->
                        HttpClient.getInstance().url("sysParameter/getSysParameter")
                                .addParam("parameterKey", "ol_archivable")
                                .request(new ObjectResponseParser<SystemConfigVo>() {
                                }))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        // The cast relies on the ObjectResponseParser typed for SystemConfigVo.
                        SystemConfigVo configVo = (SystemConfigVo) data;
                        showArchiveAlert(configVo);
                    }

                    @Override
                    public void onError(HttpException ex) {
                        // Request failures reported by the observer show their message and close
                        // the current screen.
                        ToastUtil.show(ex.getMessage());
                        EventBus.getDefault().post(new Event<>("closeCurrentActivityEvent"));
                    }

                    protected void showArchiveAlert(SystemConfigVo configVo) {
                        // Comparing from the literal means a null parameterValue takes the
                        // confirm-only branch.
                        if ("1".equals(configVo.parameterValue)) {
                            new DialogViews.AlertDialogBuilder(activity)
                                    .setMessage(message)
                                    .setButtonColor(ContextCompat.getColor(activity, R.color.main))
                                    .setNegativeButton("取消", (dialog, which) -> onCloseClick(dialog, which))
                                    .setPositiveButton("确定", (dialog, which) -> onCreateProfileClick(family, dialog, which))
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        } else {
                            new DialogViews.AlertDialogBuilder(activity)
                                    .setMessage(message)
                                    .setButtonColor(ContextCompat.getColor(activity, com.dallavan.common.R.color.main))
                                    .setPositiveButton("确定", (dialog, which) -> onConfirmClick(dialog, which))
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    }

                    private void onCloseClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EventBus.getDefault().post(new Event<>("closeCurrentActivityEvent"));
                    }

                    private void onConfirmClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EventBus.getDefault().post(new Event<>("closeCurrentActivityEvent"));
                    }

                    private void onCreateProfileClick(FamilyVo family, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens profile creation for this contact, then closes the current screen.
                        ARouter.getInstance()
                                .build("/family/CreateProfileActivity")
                                .withParcelable("familyVo", family)
                                .navigation();
                        EventBus.getDefault().post(new Event<>("closeCurrentActivityEvent"));
                    }
                });
    }

}
