/*
 * Shows the appointment details passed in the "SubmitInfo" extra, lets the user choose a room type
 * and an expected admission date, and sends the reservation to the server. Room types come from
 * the inpatientRoomType dictionary and fill a horizontal list. Its click handler keeps one item
 * highlighted and stores that item's IDX in wardType. The date starts as today in yyyy-MM-dd and
 * can be changed in a DatePickerDialog limited to roughly the next 30 days. Submitting requires a
 * room type; on success the main appointment screen is brought back and an event tells it to
 * reload.
 */
package com.dallavan.hospitalization.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.dictionary.DictionaryCallbackAdapter;
import com.dallavan.common.dictionary.DictionaryLoaderImpl;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.model.dictionary.DictionaryChildVo;
import com.dallavan.hospitalization.R;
import com.dallavan.hospitalization.model.HospitalizationAppointmentSubmitInfo;
import com.dallavan.hospitalization.util.DateUtils;
import com.dallavan.hospitalization.util.TimePickerBuilder;
import com.dallavan.hospitalization.util.TimePickerWrapper;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约确认
 */
public class HospitalizationAppointmentSubmitActivity extends BaseActivity {
    private TextView userNameView;
    private TextView mobileView;
    private TextView orgNameView;
    private TextView deptNameView;
    private TextView liaisonNameView;
    private TextView liaisonMobileView;
    private TextView dateView;
    private TextView submitButton;
    private RecyclerView roomTypeRecycler;

    /**
     * Must be present in the intent: loadSubmitInfo reads its fields at once, and
     * submitReservation reads it again later.
     */
    private HospitalizationAppointmentSubmitInfo submitInfo;
    private HttpRequest submitHttp;
    /**
     * IDX of the chosen room type; it stays empty until a room is tapped, and while empty the
     * submit button only shows a toast.
     */
    private String wardType;


    /**
     * Adapter position of the highlighted room, -1 for none, so the first tap on any item always
     * counts as a change.
     */
    private int selectedPosition = -1;
    /**
     * The view currently drawn as selected; it is reset to the normal colors when another room is
     * chosen.
     */
    private RoundTextView selectedRoomView;
    /**
     * pickYear, pickMonth and pickDay seed the dialog; the month is zero-based, as Calendar and
     * DatePickerDialog use it.
     */
    private int pickYear;
    private int pickMonth;
    private int pickDay;
    /**
     * Shared by the initial display, the parsing in showDatePicker and the expectDate parameter,
     * so all of them use yyyy-MM-dd.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Chosen date text sent as expectDate; loadSubmitInfo sets it to today before any pick.
     */
    String dateText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization_appointment_submit);
        initViews();
        // loadSubmitInfo must follow initViews because it writes into the views.
        loadSubmitInfo();
        bindListeners();
    }

    private void initViews() {
        initToolbar("预约确认");
        userNameView = (TextView) findViewById(R.id.user_name);
        mobileView = (TextView) findViewById(R.id.user_mobile);
        orgNameView = (TextView) findViewById(R.id.org_name);
        deptNameView = (TextView) findViewById(R.id.dept_name);
        liaisonNameView = (TextView) findViewById(R.id.liaison_name);
        liaisonMobileView = (TextView) findViewById(R.id.liaison_mobile);
        dateView = (TextView) findViewById(R.id.appointment_date);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        roomTypeRecycler = (RecyclerView) findViewById(R.id.recyclerview);
    }


    private void loadSubmitInfo() {
        submitInfo = (HospitalizationAppointmentSubmitInfo) getIntent().getSerializableExtra("SubmitInfo");
        userNameView.setText(submitInfo.getPatientName());
        mobileView.setText(submitInfo.getPatientMobile());
        orgNameView.setText(submitInfo.getHospitalName());
        deptNameView.setText(submitInfo.getDeptName());
        liaisonNameView.setText(submitInfo.getContacts());
        liaisonMobileView.setText(submitInfo.getContactsPhone());
        dateText = dateFormat.format(new Date());
        dateView.setText(dateText);

        // Loaded asynchronously, so the room list stays empty and no ward type can be chosen until
        // this calls back; on error only a toast appears and submission stays blocked.
        new DictionaryLoaderImpl().loadDictionary("inpatientRoomType", new DictionaryCallbackAdapter() {
            @Override
            public void onLoaded(List<DictionaryChildVo> list) {
                setupRoomTypeList(list);
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtil.showLong("获取房间类型错误");
            }
        });

    }

    private void bindListeners() {
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(wardType)) {
                    ToastUtil.show("请选择房间类型");
                    return;
                }
                submitReservation();
            }
        });
    }

    private void showDatePicker() {
        View view = getLayoutInflater().inflate(R.layout.timepicker, null);
        TimePickerBuilder builder = new TimePickerBuilder(this);
        TimePickerWrapper pickerWrapper = new TimePickerWrapper(view, false);
        pickerWrapper.screenHeight=builder.getScreenHeight();
        Calendar calendar = Calendar.getInstance();

        // A valid dateText reopens the picker on that date; otherwise the Calendar keeps the
        // current date.
        if (DateUtils.isValidDate(dateText, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(dateText));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pickYear = calendar.get(Calendar.YEAR);
        pickMonth = calendar.get(Calendar.MONTH);
        pickDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String mon;
                        // monthOfYear is zero-based: 0 to 8 mean January to September and need a
                        // leading zero, so 8 becomes "09" while 9 becomes "10".
                        if (monthOfYear <= 8) {
                            mon = "0" + ++monthOfYear;
                        } else {
                            mon = String.valueOf(++monthOfYear);
                        }
                        String day;
                        if (dayOfMonth <= 9) {
                            day = "0" + dayOfMonth;
                        } else {
                            day = String.valueOf(dayOfMonth);
                        }

                        dateView.setText(year + "-" + mon + "-" + day);
                        dateText = dateView.getText().toString();
                        pickYear = year;
                        // The pre-increment above changed monthOfYear, so it is decremented back
                        // to the zero-based value the dialog expects next time; March arrives as
                        // 2, is written as "03" and is stored as 2.
                        pickMonth = --monthOfYear;
                        pickDay = dayOfMonth;
                    }
                }
                , pickYear, pickMonth, pickDay);

        // Selectable range: from one hour ago up to 30 days ahead
        DatePicker datePicker = dialog.getDatePicker();
        long datetime = new Date().getTime();
        datePicker.setMinDate(datetime - 1 * 60 * 60 * 1000);
        // The L makes the product a long: 30 days is 2,592,000,000 ms, above int's maximum of
        // 2,147,483,647, so int arithmetic would wrap to a negative offset.
        datePicker.setMaxDate(datetime + 30L * 24 * 60 * 60 * 1000);
        dialog.show();
    }

    private void submitReservation() {
        if (submitHttp == null) {
            submitHttp = new HttpRequest();
        }
        // Patient, department, doctor and contact data come from submitInfo, while wardType and
        // expectDate come from this screen and appointmentType is fixed to "02". proveDate is sent
        // as null when absent, otherwise only its first ten characters, the yyyy-MM-dd part.
        submitHttp.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/hospitalizationReservation/hospitalizationReservationSubmission")
                .addParam("hospitalCode", submitInfo.getHospitalCode())
                .addParam("patientCode", submitInfo.getPatientCode())
                .addParam("patientIdentityCardType", submitInfo.getCertificateType())
                .addParam("patientIdentityCardNumber", submitInfo.getCertificateNo())
                .addParam("departmentCode", submitInfo.getDeptCode())
                .addParam("departmentName", submitInfo.getDeptName())
                .addParam("doctorCode", submitInfo.getDoctorCode())
                .addParam("doctorName", submitInfo.getDoctorName())
                .addParam("patientMobile", submitInfo.getPatientMobile())
                .addParam("relation", submitInfo.getRelation())
                .addParam("contacts", submitInfo.getContacts())
                .addParam("contactsPhone", submitInfo.getContactsPhone())
                .addParam("wardType", wardType)
                .addParam("hospitalProveCode", submitInfo.getHospitalProveCode())
                .addParam("expectDate", dateText)
                .addParam("proveDate", submitInfo.getProveDate() == null ? null : submitInfo.getProveDate().substring(0, 10))
                .addParam("appointmentType", "02")
                .onSuccess((jsonResult, data, pageTotal) -> onSubmitSuccess(jsonResult, data, pageTotal))
                .onFail((code, msg) -> onSubmitError(code, msg))
                .execute(this);
    }

    private void onSubmitSuccess(String jsonResult, String data, String pageTotal) {
        // The toast shows the raw result string as returned.
        ToastUtil.show(jsonResult);
        Intent intent = new Intent();
        intent.setClass(this, HospitalizationAppointmentMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing main screen to the front and finishes the
        // activities above it, this one included, instead of stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // The tag matches the one HospitalizationAppointmentMainActivity.onEventBus checks, so the
        // main screen re-queries and shows the new reservation state.
        EventBus.getDefault().post(new Event<>("cancleHospitalzationAppointment"));
    }

    private static void onSubmitError(int code, String msg) {
        ToastUtil.showLong(msg);
    }

    private void setupRoomTypeList(List<DictionaryChildVo> roomTypeList) {
        // The adapter captures roomTypeList, and the click handler reads the chosen entry from it
        // by position.
        CommonAdapter<DictionaryChildVo> adapter = new CommonAdapter<DictionaryChildVo>(this, R.layout.item_inpatient_room_type, roomTypeList) {
            @Override
            protected void convert(ViewHolder holder, DictionaryChildVo bean, int position) {
                bindItem(holder, bean, position);
            }

            protected void bindItem(ViewHolder holder, DictionaryChildVo bean, int position) {
                holder.setText(R.id.room_type_tv, bean.TITLE)
                        .setOnClickListener(R.id.room_type_tv, v -> onRoomTypeClick(holder, roomTypeList, v));
            }

            private void onRoomTypeClick(ViewHolder holder, List data, View v) {
                // The position is read at click time, so it reflects where the holder currently
                // sits in the list.
                int pos = holder.getLayoutPosition();
                // Tapping the room that is already selected does nothing, so a choice can be
                // changed but never cleared.
                if (selectedPosition != pos) {
                    selectedPosition = pos;
                    if (selectedRoomView != null) {
                        selectedRoomView.setTextColor(getResources().getColor(R.color.text_secondary));
                        selectedRoomView.getDelegate().setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    // The item root is cast to RoundTextView, so the root of
                    // item_inpatient_room_type must be one.
                    selectedRoomView = (RoundTextView) holder.getItemView();
                    selectedRoomView.setTextColor(getResources().getColor(R.color.white));
                    selectedRoomView.getDelegate().setBackgroundColor(getResources().getColor(R.color.main));
                    // The IDX of the tapped entry becomes the wardType sent on submit.
                    wardType = ((DictionaryChildVo) data.get(selectedPosition)).IDX;
                }
            }
        };
        // Room types are laid out in one horizontal row.
        roomTypeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        roomTypeRecycler.setAdapter(adapter);
    }
}
