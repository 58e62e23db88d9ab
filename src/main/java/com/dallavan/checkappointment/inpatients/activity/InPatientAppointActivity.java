/*
 * loadAppointments fills the shared appointments list from the server, and the adapter renders
 * each item as a card with a barcode, patient and item details and a book button. It runs once in
 * initViews and again in onNewIntent, which is how the choose-time screen's CLEAR_TOP and
 * SINGLE_TOP return reaches this instance. The empty hint is updated after each successful load.
 */
package com.dallavan.checkappointment.inpatients.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.common.ChooseAppointTimeActivity;
import com.dallavan.checkappointment.model.PatientAppointmentVo;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkbaselib.util.RxTransformers;
import com.dallavan.checkcommon.activity.BaseActivity;
import com.dallavan.checkcommon.adapter.CommonAdapter;
import com.dallavan.checkcommon.adapter.ViewHolder;
import com.dallavan.checkcommon.http.BaseObserver;
import com.dallavan.checkcommon.http.ResultConverter;
import com.dallavan.checkcommon.util.BarcodeUtils;
import com.dallavan.checkcommon.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 住院检查预约: the patient's inpatient check items not yet booked (patientType 3); each is
 * booked on the choose-time screen, which brings this screen back to reload.
 */
public class InPatientAppointActivity extends BaseActivity {

    /**
     * Shared with the adapter and refilled in place, so adapter positions index this list.
     */
    private final List<PatientAppointmentVo> appointments = new ArrayList<>();
    private CommonAdapter<PatientAppointmentVo> adapter;

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.checkappoint_activity_inpatients;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        initTitle("住院检查预约");
        adapter = new CommonAdapter<PatientAppointmentVo>(this, R.layout.recycle_item_patients_unappoint, appointments) {
            @Override
            protected void convert(ViewHolder holder, PatientAppointmentVo appointment, int position) {
                // The barcode encodes the request number without its first two characters (for
                // "AB1234" it encodes "1234"), so the number must have at least two characters or
                // substring throws; the text line still shows the whole number. The bed number
                // goes into the pay-state view and the pay button is hidden. When tapped, the book
                // button looks up the item by the holder's current adapter position, not the
                // position it was bound at.
                holder.setImageBitmap(R.id.uncheck_request_no_iv, BarcodeUtils.createBarcode(mContext,
                        appointment.getCheckRequestNumber().substring(2), R.dimen.dp_330, R.dimen.dp_330, R.dimen.dp_55))
                        .setText(R.id.uncheck_request_no_tv, Html.fromHtml(String.format(getString(R.string.request_no), appointment.getCheckRequestNumber())))
                        .setText(R.id.patient_info_tv, Html.fromHtml(String.format(getString(R.string.patient_infos), appointment.getPatientName(), appointment.getPatientSex(), appointment.getPatientAge())))
                        .setText(R.id.appointment_item_tv, Html.fromHtml(String.format(getString(R.string.appointment_item), appointment.getCheckItemName())))
                        .setText(R.id.pay_state_tv, appointment.getBedNumber())
                        .setText(R.id.note_tv, Html.fromHtml(String.format(getString(R.string.notes), appointment.getMattersNeedingAttention())))
                        .setText(R.id.check_address_tv, Html.fromHtml(String.format(getString(R.string.check_address), appointment.getCheckAddress())))
                        .setVisible(R.id.unappoint_pay_tv, false)
                        .setOnClickListener(R.id.unappoint_appoint_tv, v -> startActivity(
                                new Intent(InPatientAppointActivity.this, ChooseAppointTimeActivity.class)
                                        .putExtra("appointmentItem", appointments.get(holder.getAdapterPosition()))));
            }
        };
        RecyclerView recyclerView = findViewById(R.id.check_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadAppointments();
    }

    /**
     * Reached when the time screen returns here with SINGLE_TOP after a booking, so the list is
     * fetched again instead of showing the old answer.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadAppointments();
    }

    /**
     * The patient's card type and number are read from CheckAppointConfig on every call, so a
     * change of patient shows on the next load; appointmentSign 0 asks for items without a
     * booking.
     */
    private void loadAppointments() {
        HttpRequestBuilder.create()
                .url("auth/checkAppointment/getCheckAppointmentItem")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("patientType", 3)
                .addParam("patientIdentityCardType", CheckAppointConfig.getPatient().getPatientIdCardType())
                .addParam("patientIdentityCardNumber", CheckAppointConfig.getPatient().getPatientIdCardNumber())
                .addParam("appointmentSign", 0)
                .execute(new ResultConverter<List<PatientAppointmentVo>>() {
                })
                .compose(RxTransformers.applySchedulersWithLoading(this, this))
                .subscribe(new BaseObserver<List<PatientAppointmentVo>>() {
                    @Override
                    protected void onSuccess(List<PatientAppointmentVo> list) {
                        // Replaced in place; the empty hint is then shown only when the answer
                        // holds no items.
                        appointments.clear();
                        appointments.addAll(list);
                        adapter.notifyDataSetChanged();
                        ((TextView) findViewById(R.id.check_empty_tv)).setVisibility(appointments.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On error the previous list and hint stay as they were.
                        ToastUtils.showShort(e.getMessage());
                    }
                });
    }
}
