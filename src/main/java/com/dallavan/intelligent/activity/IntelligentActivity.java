/*
 * Web page screen that catches links with the "bgys" scheme and asks the server which departments
 * match the given department code. It then routes by the answer: one match opens the doctor list
 * for it, several matches open a department picker, and none shows a toast. A loading dialog
 * covers the request, and cancelling the dialog cancels the request. The screen closes when an
 * AppointSuccessEvent arrives.
 */
package com.dallavan.intelligent.activity;

import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.intelligent.model.IntelligentDeptVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/intelligent/IntelligentActivity")
public class IntelligentActivity extends WebActivity {
    private HttpRequest requestBuilder;

    @Override
    protected boolean shouldOverrideUrl(Uri uri) {
        // Returning true marks the link as handled here; every other scheme goes to WebActivity's
        // own handling.
        if (uri.getScheme().equals("bgys")) {
            uri.getQueryParameter("ksName");
            matchDepartment(uri.getQueryParameter("ksCode"));
            return true;
        }
        return super.shouldOverrideUrl(uri);
    }

    /**
     * 匹配科室
     */
    private void matchDepartment(String deptCode) {
        // Cancelling the loading dialog calls cancelRequest, and onFinish dismisses the dialog
        // when the request ends.
        showLoadingDialog(this::cancelRequest);
        // One HttpRequest is created lazily and reused for later links, so cancelRequest acts on
        // that same object.
        if (requestBuilder == null) {
            requestBuilder = new HttpRequest();
        }
        requestBuilder.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/matchedDepartment")
                .addParam("standardDepartmentCode", deptCode)
                .onSuccess(IntelligentActivity::onMatchSuccess)
                .onFail(IntelligentActivity::onMatchError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelRequest() {
        requestBuilder.cancel();
    }

    private static void onMatchSuccess(String url, String result, String msg) {
        // The result is parsed as a JSON array of matched departments; a null or empty list ends
        // in the toast.
        List<IntelligentDeptVo> deptVos = JSON.parseArray(result, IntelligentDeptVo.class);
        if (deptVos != null && deptVos.size() > 0) {
            if (deptVos.size() == 1) {
                // 直接跳转
                DeptVo deptVo = new DeptVo();
                // Copies the match into DeptVo and HospAreaVo: departmentCode becomes
                // departmentId, and the hospital code and name become code and title.
                deptVo.departmentId = deptVos.get(0).departmentCode;
                deptVo.departmentName = deptVos.get(0).departmentName;
                HospAreaVo hospAreaVo = new HospAreaVo();
                hospAreaVo.code = deptVos.get(0).hospitalCode;
                hospAreaVo.title = deptVos.get(0).hospitalName;
                ARouter.getInstance()
                        .build("/appoint/DocListActivity")
                        .withParcelable("deptVo", deptVo)
                        .withParcelable("hospAreaVo", hospAreaVo)
                        .navigation();
            } else {
                // 跳转至科室列表
                ARouter.getInstance()
                        .build("/intelligent/IntelligentSelectDeptActivity")
                        .withParcelableArrayList("deptList", (ArrayList<IntelligentDeptVo>) deptVos)
                        .navigation();
            }
        } else {
            ToastUtil.show("未查询到科室信息");
        }
    }

    private static void onMatchError(int code, String errorText) {
        ToastUtil.show(errorText);
    }

    @Override
    public void onEventBus(Event event) {
        // Closes this page after an appointment succeeds, as the other guidance screens do.
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
