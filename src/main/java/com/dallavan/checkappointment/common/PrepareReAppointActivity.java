/*
 * Sets up like the cancel screen: the booking's lookup extras are written to this intent before
 * AppointDetailActivity builds the detail, and then the shared confirm button is relabelled and
 * shown. The button starts ChooseAppointTimeActivity with the same booking and isReAppoint set to
 * true, and this screen stays on the back stack until the time screen's CLEAR_TOP return removes
 * it.
 */
package com.dallavan.checkappointment.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.model.PatientAppointmentVo;

/**
 * The booking in the "appointmentItem" extra (as the server has it now) with a button that goes
 * on to choose its new time.
 */
public class PrepareReAppointActivity extends AppointDetailActivity {

    private PatientAppointmentVo appointmentItem;

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        appointmentItem = getIntent().getParcelableExtra("appointmentItem");
        // These keys go onto this activity's own intent before super.initViews runs. The request
        // number comes from the booking, and the rest from CheckAppointConfig.
        getIntent().putExtra("hospitalCode", CheckAppointConfig.getOrgId())
                .putExtra("patientIdentityCardType", CheckAppointConfig.getPatient().getPatientIdCardType())
                .putExtra("patientIdentityCardNumber", CheckAppointConfig.getPatient().getPatientIdCardNumber())
                .putExtra("checkRequestNumber", appointmentItem.getCheckRequestNumber());
        super.initViews(savedInstanceState);
        initTitle("更改预约");
        TextView confirm = findViewById(R.id.confirm_or_cancel_appoint_tv);
        confirm.setText("更改预约时间");
        confirm.setVisibility(View.VISIBLE);
        // isReAppoint makes the time screen call the change endpoint with the booking's record id.
        confirm.setOnClickListener(v -> startActivity(new Intent(this, ChooseAppointTimeActivity.class)
                .putExtra("appointmentItem", appointmentItem)
                .putExtra("isReAppoint", true)));
    }
}
