/*
 * initViews loads the free slots of the item's check request into times and binds each slot to a
 * row showing its period and the places left. Tapping a row that still has places calls book,
 * which builds one request whose endpoint and id depend on reAppoint: a new booking uses the
 * request number, and a change uses the booking's record id. On success it starts the chosen list
 * activity with CLEAR_TOP and SINGLE_TOP and finishes, so an existing list is reused rather than
 * stacked.
 */
package com.dallavan.checkappointment.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.SettingsCache;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.inpatients.activity.InPatientAppointActivity;
import com.dallavan.checkappointment.model.PatientAppointmentVo;
import com.dallavan.checkappointment.outpatients.activity.OutPatientsAppointActivity;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkbaselib.util.RxTransformers;
import com.dallavan.checkcommon.activity.BaseActivity;
import com.dallavan.checkcommon.adapter.CommonAdapter;
import com.dallavan.checkcommon.adapter.ViewHolder;
import com.dallavan.checkcommon.http.BaseObserver;
import com.dallavan.checkcommon.http.ResultConverter;
import com.dallavan.checkcommon.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Free times of the check item in the "appointmentItem" extra; tapping one books it, or moves
 * the booking there when "isReAppoint" is set. Then the list screen the user came from is
 * brought back (SettingsCache.version 1: outpatient, 2: inpatient) and reloads.
 */
public class ChooseAppointTimeActivity extends BaseActivity {

    private PatientAppointmentVo appointmentItem;
    private boolean reAppoint;
    /**
     * Shared with the adapter, so it is refilled in place and never replaced.
     */
    private final List<JSONObject> times = new ArrayList<>();
    private CommonAdapter<JSONObject> adapter;

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.checkappoint_activity_choose_time;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        appointmentItem = getIntent().getParcelableExtra("appointmentItem");
        // A missing extra means a new booking.
        reAppoint = getIntent().getBooleanExtra("isReAppoint", false);
        initTitle(reAppoint ? "更改预约时间" : "选择预约时间");
        adapter = new CommonAdapter<JSONObject>(this, R.layout.checkappoint_item_time, times) {
            @Override
            protected void convert(ViewHolder holder, JSONObject time, int position) {
                // Read once at bind time, and the click listener uses this captured value, so a
                // tap reflects the count from the last load. For example, remainingNumber 3 shows
                // 余3 and books; 0, a negative value or a missing key (getIntValue gives 0) shows
                // 已约满 and only raises a toast.
                int remaining = time.getIntValue("remainingNumber");
                holder.setText(R.id.time_period_tv, time.getString("timePeriod"))
                        .setText(R.id.remaining_number_tv, remaining > 0 ? "余" + remaining : "已约满")
                        .setOnClickListener(R.id.time_period_ll, v -> {
                            if (remaining > 0) {
                                book(time);
                            } else {
                                ToastUtils.showShort("该时段已约满，请选择其他时段");
                            }
                        });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.check_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ((android.widget.TextView) findViewById(R.id.appointment_item_tv)).setText(appointmentItem.getCheckItemName());
        // Loads once per screen creation, using the hospital from CheckAppointConfig and the
        // item's request number. Each slot is a JSON object read for timePeriod, remainingNumber,
        // checkStartTime and checkEndTime.
        HttpRequestBuilder.create()
                .url("auth/checkAppointment/getAppointmentTimeList")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("checkRequestNumber", appointmentItem.getCheckRequestNumber())
                .execute(new ResultConverter<List<JSONObject>>() {
                })
                .compose(RxTransformers.applySchedulersWithLoading(this, this))
                .subscribe(new BaseObserver<List<JSONObject>>() {
                    @Override
                    protected void onSuccess(List<JSONObject> list) {
                        // Clearing first makes the list exactly what the server returned.
                        times.clear();
                        times.addAll(list);
                        adapter.notifyDataSetChanged();
                        // An empty answer still clears the list, then raises a toast.
                        if (times.isEmpty()) {
                            ToastUtils.showShort("暂无可预约时段");
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                });
    }

    /**
     * The slot's start and end times go into both kinds of request; only the url and the id
     * parameter differ.
     */
    private void book(JSONObject time) {
        HttpRequestBuilder builder = HttpRequestBuilder.create()
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("checkStartTime", time.getString("checkStartTime"))
                .addParam("checkEndTime", time.getString("checkEndTime"));
        if (reAppoint) {
            // A change identifies the existing booking by its appointmentRecordId.
            builder.url("auth/checkAppointment/changeAppointment").addParam("appointmentRecordId", appointmentItem.getAppointmentRecordId());
        } else {
            builder.url("auth/checkAppointment/appointment").addParam("checkRequestNumber", appointmentItem.getCheckRequestNumber());
        }
        builder.execute(new ResultConverter<JSONObject>() {
        })
                .compose(RxTransformers.applySchedulersWithLoading(this, this))
                .subscribe(new BaseObserver<JSONObject>() {
                    @Override
                    protected void onSuccess(JSONObject booking) {
                        ToastUtils.showShort(reAppoint ? "改约成功" : "预约成功");
                        // SettingsCache.version is read when the booking succeeds: 2 goes to the
                        // inpatient list, and any other value, 1 included, goes to the outpatient
                        // list.
                        Intent intent = new Intent(ChooseAppointTimeActivity.this,
                                SettingsCache.version == 2 ? InPatientAppointActivity.class : OutPatientsAppointActivity.class);
                        // CLEAR_TOP removes the screens above a list already in the task, this one
                        // and the detail screen included. SINGLE_TOP hands the intent to that list
                        // instead of creating a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Falls back to a fixed failure text when the server gives none; the
                        // screen stays open so another slot can be tried.
                        ToastUtils.showShort(TextUtils.isEmpty(e.getMessage()) ? "预约失败" : e.getMessage());
                    }
                });
    }
}
