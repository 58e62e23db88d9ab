/*
 * initViews reads the booking and writes the lookup keys into its own intent. Only then does it
 * let AppointDetailActivity build the detail, after which it turns the shared confirm button into
 * the cancel action. cancelAppoint sends the hospital code and the booking's record id; on success
 * it posts VisitType.OUTPATIENT on the EventBus and closes.
 */
package com.dallavan.checkappointment.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.b.VisitType;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.model.PatientAppointmentVo;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkbaselib.util.RxTransformers;
import com.dallavan.checkcommon.http.BaseObserver;
import com.dallavan.checkcommon.http.ResultConverter;
import com.dallavan.checkcommon.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The booking in the "appointmentItem" extra (as the server has it now) with a button that
 * cancels it; the outpatient lists then reload.
 */
public class CancelAppointActivity extends AppointDetailActivity {

    private PatientAppointmentVo appointmentItem;

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // The extra is required, since the chain below calls getCheckRequestNumber on it.
        appointmentItem = getIntent().getParcelableExtra("appointmentItem");
        // These keys go onto this activity's own intent before super.initViews runs. The hospital
        // and patient come from CheckAppointConfig, and the request number comes from the booking.
        getIntent().putExtra("hospitalCode", CheckAppointConfig.getOrgId())
                .putExtra("patientIdentityCardType", CheckAppointConfig.getPatient().getPatientIdCardType())
                .putExtra("patientIdentityCardNumber", CheckAppointConfig.getPatient().getPatientIdCardNumber())
                .putExtra("checkRequestNumber", appointmentItem.getCheckRequestNumber());
        super.initViews(savedInstanceState);
        initTitle("取消预约");
        TextView confirm = findViewById(R.id.confirm_or_cancel_appoint_tv);
        confirm.setText("取消预约");
        confirm.setVisibility(View.VISIBLE);
        // Every tap sends a new cancel request, with its own loading state.
        confirm.setOnClickListener(v -> cancelAppoint());
    }

    private void cancelAppoint() {
        HttpRequestBuilder.create()
                .url("auth/checkAppointment/cancelAppointment")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("appointmentRecordId", appointmentItem.getAppointmentRecordId())
                .execute(new ResultConverter<Object>() {
                })
                .compose(RxTransformers.applySchedulersWithLoading(this, this))
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccess(Object o) {
                        ToastUtils.showShort("取消成功");
                        // The event is the enum value itself, posted before finish closes the
                        // screen.
                        EventBus.getDefault().post(VisitType.OUTPATIENT);
                        finish();
                    }

                    @Override
                    public void onError(ApiException e) {
                        // The server's message is shown as it is, and the screen stays open.
                        ToastUtils.showShort(e.getMessage());
                    }
                });
    }
}
