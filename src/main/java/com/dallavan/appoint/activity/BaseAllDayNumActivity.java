/*
 * Abstract base for pages that query the numbers available in a doctor's schedule slot and hand
 * the chosen one to the confirm page. onCreate reads the cloud flag and the hospital area from
 * extras, and a subclass then calls loadNumbers with a schedule, a doctor and a date. The results
 * open a NumberSelectDialog. The pick is forwarded with the doctor, date and time flag to
 * AppointConfirmActivity.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.request.NumberSelectDialog;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.model.SchedulesVo;
import com.dallavan.common.network.HttpRequest;

import java.util.List;

/**
 * 查询号源、选择号源后跳转确认预约页面的基类
 */
public abstract class BaseAllDayNumActivity extends BaseActivity {

    /**
     * May be null when the caller passed no hospAreaVo extra; loadNumbers then falls back to the
     * logged-in user's hospital code.
     */
    protected HospAreaVo hospArea;
    protected boolean cloud;
    protected HttpRequest request;
    protected String clinicCode;
    /**
     * Created in loadNumbers on first use and reused afterwards, so cancelRequest stops the latest
     * number query.
     */
    protected HttpRequest numberRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = new HttpRequest();
        cloud = getIntent().getBooleanExtra("isCloud", false);
        hospArea = getIntent().getParcelableExtra("hospAreaVo");
    }

    private void cancelRequest() {
        numberRequest.cancel();
    }

    //查询号源
    protected void loadNumbers(final SchedulesVo scheduleVo, final DocVo docVo,
                               final String selectDate) {
        // Dismissing the dialog cancels the number request; onFinish closes the dialog after
        // either outcome.
        showLoadingDialog(() -> cancelRequest());
        if (numberRequest == null) {
            numberRequest = new HttpRequest();
        }
        numberRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/listNumber")
                .addParam("hospitalCode", hospArea != null ? hospArea.code :
                        UserSession.getLoginUser().getHospitalCode())
                .addParam("departmentCode", docVo.departmentCode)
                .addParam("doctorCode", docVo.doctorCode)
                .addParam("scheduleDate", selectDate)
                .addParam("doctorType", docVo.doctorType)
                .addParam("timeFlag", scheduleVo.timeFlag)
                .addParam("outpatientType", cloud ? 2 : 1)
                .onSuccess((code, data, desc) -> onNumbersLoaded(scheduleVo, selectDate, docVo, code, data, desc))
                .onFail((code, error) -> onNumbersError(code, error))
                .onFinish(() -> dismissLoadingDialog())
                .execute(this);
    }

    private void onNumbersLoaded(SchedulesVo scheduleVo, String selectDate, DocVo docVo, String code, String data, String desc) {
        List<NumberVo> numbers = JSON.parseArray(data, NumberVo.class);
        // A null or empty list ends with a toast and no picker.
        if (numbers != null && numbers.size() > 0) {
            showNumberPicker(scheduleVo, selectDate, docVo, numbers);
        } else {
            ToastUtil.show("暂无号源");
        }
    }

    private static void onNumbersError(int code, String error) {
        ToastUtil.show(error);
    }

    //选择号源
    private void showNumberPicker(SchedulesVo scheduleVo, String selectDate, DocVo docVo,
                                  List<NumberVo> numbers) {
        // The dialog reports the number list and the selected index, and onNumberSelected uses
        // them to pick the entry it forwards.
        new NumberSelectDialog(mContext)
                .setDeptName(docVo.departmentName)
                .setPrice(docVo.regFee)
                .setNumbers(numbers)
                .setListener((number, selected) -> onNumberSelected(docVo, scheduleVo, selectDate, number, selected))
                .build().show();
    }

    //选择完号源
    private void onNumberSelected(DocVo docVo, SchedulesVo scheduleVo, String selectDate,
                                  List number, int selected) {
        // The passed DocVo is changed in place: the schedule's address is used only when the
        // doctor record has none, before the record is parcelled for the confirm page.
        if (TextUtils.isEmpty(docVo.visitAddress)) {
            docVo.visitAddress = scheduleVo.visitAddress;
        }
        //去往确认预约的页面AppointConfirmActivity
        ARouter.getInstance().build("/appoint/AppointConfirmActivity")
                .withBoolean("isCloud", cloud)
                .withParcelable("hospAreaVo", hospArea)
                .withParcelable("docVo", docVo)
                .withString("selectDate", selectDate)
                .withInt("timeFlag", scheduleVo.timeFlag)
                .withParcelable("numberVo", (Parcelable) number.get(selected))
                .navigation();
    }


}
