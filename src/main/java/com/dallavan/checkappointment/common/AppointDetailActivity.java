/*
 * Shows the details of one check appointment. initViews reads the request keys from the launching
 * Intent, using "1" when patientType or appointmentSign is absent, binds the views, and then sends
 * one getCheckAppointmentItem query. The response is converted to a list of PatientAppointmentVo.
 * On success only its first element goes to showAppointment, which fills the views; a null or
 * empty list only raises a toast. The request parameters and the later display branch both read
 * the shared fields, so patientType is settled before showAppointment runs.
 */
package com.dallavan.checkappointment.common;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.c.UserType;
import com.dallavan.checkappointment.model.PatientAppointmentVo;
import com.dallavan.checkbaselib.util.RxTransformers;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkcommon.activity.BaseActivity;
import com.dallavan.checkcommon.http.BaseObserver;
import com.dallavan.checkcommon.http.ResultConverter;
import com.dallavan.checkcommon.util.DateUtils;
import com.dallavan.checkcommon.util.ToastUtils;

import java.util.List;

public class AppointDetailActivity extends BaseActivity {

    /**
     * Request keys copied from the Intent in initViews and sent as query parameters; patientType
     * also chooses the layout branch in showAppointment.
     */
    protected String hospitalCode;
    protected String identityCardType;
    protected String identityCardNumber;
    protected String checkRequestNumber;
    protected String patientType;
    protected String appointmentSign;

    private LinearLayout departmentLayout;
    private LinearLayout bedNumLayout;
    private TextView patientInfoText;
    private TextView patientNoTitleText;
    private TextView patientNoText;
    private TextView departmentText;
    private TextView bedNumText;
    private TextView checkItemText;
    private TextView checkTimeText;
    private TextView checkLocationText;
    private TextView checkNoteText;
    private TextView confirmOrCancelText;


    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_submit_or_cancel_appoint;
    }

    /** 根据布局ID找到界面上的控件 */
    private void getActivityLifecycle() {
        // Binds the view fields. initViews calls this before the request is built, because the
        // response callbacks write into these fields.
        departmentLayout = (LinearLayout) findViewById(R.id.patient_department_ll);
        bedNumLayout = (LinearLayout) findViewById(R.id.patient_bed_num_ll);

        patientInfoText = (TextView) findViewById(R.id.patient_info_tv);
        patientNoTitleText = (TextView) findViewById(R.id.patient_no_title_tv);
        patientNoText = (TextView) findViewById(R.id.patient_no_tv);
        departmentText = (TextView) findViewById(R.id.patient_department_tv);
        bedNumText = (TextView) findViewById(R.id.patient_bed_num_tv);
        checkItemText = (TextView) findViewById(R.id.patient_check_item_tv);
        checkTimeText = (TextView) findViewById(R.id.patient_check_time_tv);
        checkLocationText = (TextView) findViewById(R.id.patient_check_location_tv);
        checkNoteText = (TextView) findViewById(R.id.check_note_tv);
        confirmOrCancelText = (TextView) findViewById(R.id.confirm_or_cancel_appoint_tv);
        // The confirm/cancel action is hidden, so this screen only displays the appointment.
        confirmOrCancelText.setVisibility(View.GONE);
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        //获取 Intent 携带的参数
        hospitalCode = getIntent().getStringExtra("hospitalCode");
        // A missing patientType becomes "1". It is sent as a parameter, and since it is not "3" it
        // gives the 门诊号码 label without the bed row.
        patientType = getIntent().getStringExtra("patientType");
        if (patientType == null) {
            patientType = "1";
        }

        // appointmentSign likewise falls back to "1", so the request never carries null for it.
        appointmentSign = getIntent().getStringExtra("appointmentSign");
        if (appointmentSign == null) {
            appointmentSign = "1";
        }

        // These three are passed to addParam exactly as read and may be null when the Intent lacks
        // them.
        identityCardType = getIntent().getStringExtra("patientIdentityCardType");
        identityCardNumber = getIntent().getStringExtra("patientIdentityCardNumber");
        checkRequestNumber = getIntent().getStringExtra("checkRequestNumber");

        //初始化控件
        getActivityLifecycle();

        initTitle("预约详情");
        // The endpoint depends on the configured user type: HWLYY users get the auth path, all
        // others the "*.jsonRequest" URL. The X-Service-Id and X-Service-Method headers name the
        // service call. emergency is fixed at 0 and queryType at "7".
        HttpRequestBuilder.create()
                .addHeader("X-Service-Id", "hcn.checkAppointmentService")
                .addHeader("X-Service-Method", "getCheckAppointmentItem")
                .url(CheckAppointConfig.getUserType() == UserType.HWLYY ? "auth/checkAppointment/getCheckAppointmentItem" : "*.jsonRequest")
                .addParam("hospitalCode", hospitalCode)
                .addParam("patientType", patientType)
                .addParam("patientIdentityCardType", identityCardType)
                .addParam("patientIdentityCardNumber", identityCardNumber)
                .addParam("appointmentSign", appointmentSign)
                .addParam("emergency", 0)
                .addParam("queryType", "7")
                .addParam("checkRequestNumber", checkRequestNumber)
                .execute(new ResultConverter<List<PatientAppointmentVo>>() {
                })
                .compose(RxTransformers.applySchedulers(this))
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onSuccess(Object o) {
                        // The observer delivers an untyped Object, so this cast relies on the
                        // ResultConverter type given to execute matching
                        // List<PatientAppointmentVo>.
                        List<PatientAppointmentVo> result = (List<PatientAppointmentVo>) o;
                        handleResult(result);
                    }

                    protected void handleResult(List<PatientAppointmentVo> result) {
                        //请求成功的结果
                        if (result != null && result.size() > 0) {
                            // Only the first record is shown, even when the query returns several.
                            showAppointment(result.get(0));
                        } else {
                            ToastUtils.showLong("获取数据为空");
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Closes the loading dialog before toasting the error message.
                        AppointDetailActivity.this.dismissLoadingDialog();
                        ToastUtils.showShort(e.getMessage());
                    }
                });
    }

    private void showAppointment(PatientAppointmentVo vo){
        // patientType "3" shows the bed row and labels the number 住院号码. Any other value hides the
        // bed row and uses 门诊号码.
        if ("3".equals(patientType)) {
            bedNumLayout.setVisibility(View.VISIBLE);
            patientNoTitleText.setText("住院号码");
            bedNumText.setText(vo.getBedNumber());
        } else {
            bedNumLayout.setVisibility(View.GONE);
            patientNoTitleText.setText("门诊号码");
        }

        patientNoText.setText(vo.getPatientNumber());
        // The patient_infos string must take name, sex and age placeholders in that order; it is
        // parsed as HTML.
        patientInfoText.setText(Html.fromHtml(String.format(getString(R.string.patient_infos), vo.getPatientName(), vo.getPatientSex(), vo.getPatientAge())));
        departmentText.setText(vo.getAppointmentDepartmentName());
        checkItemText.setText(vo.getCheckItemName());
        checkLocationText.setText(vo.getCheckAddress());
        checkNoteText.setText(vo.getMattersNeedingAttention());

        //拼接检查的起止时间
        if (!TextUtils.isEmpty(vo.checkStartTime) && !TextUtils.isEmpty(vo.checkEndTime)) {
            // The time is written only when both ends are non-empty; otherwise checkTimeText keeps
            // what the layout set. The start is formatted with DateUtils.getDateTime and the end
            // with DateUtils.extractTime, and the two are joined as start-end.
            String startTime = DateUtils.getDateTime(vo.checkStartTime);
            String endTime = DateUtils.extractTime(vo.checkEndTime);
            String bookingTime = startTime + "-" + endTime;
            checkTimeText.setText(bookingTime);
        }

    }

}
