/*
 * Collects the patient's name, certificate type and number, and the in-hospital record number for
 * the first step of an application, then passes them to the host activity. At start the fields are
 * filled from an existing apply record or, failing that, from the globally configured patient.
 * Every edit or selection re-runs isFormComplete to colour the next button, while validateForm
 * repeats the same checks on click and reports the first failure. The in-hospital record comes
 * from a server query filtered by patient name, picked in SelectZyjlActivity and returned through
 * onActivityResult.
 */
package com.dallavan.blfy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.IdCardUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.SelectZyjlActivity;
import com.dallavan.blfy.listener.ReceiptCallback;
import com.dallavan.blfy.net.ApiRequest;
import com.dallavan.blfy.callback.PatientCallback;
import com.dallavan.blfy.fragment.base.BlfyBaseFragment;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyInHospRecordVo;
import com.dallavan.blfy.model.BlfyPatientVo;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.IntentHelper;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 填写患者基本信息
 */
public class FillInfoFragment extends BlfyBaseFragment {

    private EditText patientNameEdt;
    private TextView certificateTypeTv;
    private EditText certificateNumEdt;
    private EditText inHospNumEdt;
    private TextView departmentTv;
    private TextView nextTv;

    /**
     * Filled from the apply record, the global patient, the patient picker or the record chooser,
     * and written back to the activity when the next button is clicked.
     */
    private BlfyPatientVo patientVo;
    private BlfyInHospRecordVo inHospRecordVo;

    private List<String> certificateTypes;
    private OptionsPicker<String> certificatePicker;
    /**
     * Zero-based index into certificateTypes, while the model's patientIdentityCardType is
     * one-based; the code converts by subtracting or adding one.
     */
    private int certificateIndex;

    private ApiRequest apiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrapped in an ArrayList so the cast to ArrayList in onCertTypeClick always succeeds.
        certificateTypes = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.certificate_type_array_02)));
        apiRequest = new ApiRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blfy_fragment_fill_info;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found before listeners are bound, and listeners are bound before
        // loadApplyRecord so that its setText calls emit text changes and refresh the next button.
        findViews();
        bindListeners();
        bindLayoutListener();
        loadApplyRecord();
    }

    /**
     * 通过申请记录填充数据
     */
    private void loadApplyRecord() {
        // With no apply record the form falls back to the configured patient, and the hospital
        // record fields stay empty.
        BlfyApplyRecordDetailVo applyRecord = activity.getApplyRecord();
        if (applyRecord == null) {
            BlfyPatientVo patientVo = BlfyConfig.getInstance().getPatient();
            if (patientVo != null) {
                this.patientVo = patientVo;
                patientNameEdt.setText(this.patientVo.patientName);
                certificateTypeTv.setText(this.patientVo.getCertificateTypeStr());
                certificateNumEdt.setText(this.patientVo.patientIdentityCardNumber);
                // A certificate type code of 1 gives index 0, the first entry of certificateTypes.
                certificateIndex = this.patientVo.patientIdentityCardType - 1;
            }
            return;
        }
        patientVo = applyRecord.getPatientVo();
        inHospRecordVo = applyRecord.getInHospRecordVo();
        // The index is taken from the apply record's own type field, not from the patient object
        // it returns.
        certificateIndex = applyRecord.patientIdentityCardType - 1;
        fillPatientInfo();
        fillInHospInfo();
        refreshNextButton();
    }

    private void fillPatientInfo() {
        if (patientVo == null) {
            return;
        }
        patientNameEdt.setText(patientVo.patientName);
        certificateTypeTv.setText(patientVo.getCertificateTypeStr());
        certificateNumEdt.setText(patientVo.patientIdentityCardNumber);
    }

    private void fillInHospInfo() {
        if (inHospRecordVo == null) {
            return;
        }
        inHospNumEdt.setText(inHospRecordVo.inHospitalRecordNumber);
        departmentTv.setText(inHospRecordVo.departmentName);
    }

    private void bindLayoutListener() {
        final LinearLayout rootLayout = rootView.findViewById(R.id.root_layout);
        rootLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop,
                                              oldRight, oldBottom) ->
                onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop,
                        oldRight, oldBottom));
    }

    private void onLayoutChanged(View v, int left, int top, int right,
                                 int bottom, int oldLeft, int oldTop,
                                 int oldRight, int oldBottom) {
        // When the layout's bottom moves up, the next button collapses to zero height. When it
        // moves down, the button is restored to 44dp.
        int changeSize = bottom - oldBottom;
        // If the bottom goes from 1800 to 1100, changeSize is -700 and the button height becomes
        // 0. A change of 0 leaves the button as it is.
        if (changeSize < 0) {
            LinearLayout.LayoutParams params = new LinearLayout.
                    LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            nextTv.setLayoutParams(params);
        } else if (changeSize > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.
                    LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil
                    .getDimen(R.dimen.dp_44));
            nextTv.setLayoutParams(params);
        }
    }

    private void findViews() {
        patientNameEdt = rootView.findViewById(R.id.patient_name_edt);
        certificateTypeTv = rootView.findViewById(R.id.certificate_type_tv);
        certificateNumEdt = rootView.findViewById(R.id.certificate_num_edt);
        inHospNumEdt = rootView.findViewById(R.id.in_hosp_num__edt);
        departmentTv = rootView.findViewById(R.id.zyjl_tv);
        nextTv = rootView.findViewById(R.id.next_tv);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // RxTextView emits the current text on subscribe and again on each edit, so the button
        // colour follows every keystroke.
        RxTextView.textChanges(patientNameEdt)
                .subscribe(this::onNameChanged);
        RxTextView.textChanges(certificateNumEdt)
                .subscribe(this::onCertNumChanged);
        RxTextView.textChanges(inHospNumEdt)
                .subscribe(this::onInHospNumChanged);
        // The certificate type, change patient, record query and next actions are all bound
        // through ClickThrottler.
        ClickThrottler.throttleClicks(rootView.findViewById(R.id.certificate_type_layout),
                this::onCertTypeClick);
        ClickThrottler.throttleClicks(rootView.findViewById(R.id.change_patient_layout),
                this::onChangePatientClick);
        ClickThrottler.throttleClicks(rootView.findViewById(R.id.zyjl_layout),
                this::onQueryClick);
        ClickThrottler.throttleClicks(nextTv, this::onNextClick);
    }

    private void onNameChanged(CharSequence charSequence) throws Exception {
        refreshNextButton();
    }

    private void onCertNumChanged(CharSequence charSequence) throws Exception {
        refreshNextButton();
    }

    private void onInHospNumChanged(CharSequence charSequence) throws Exception {
        refreshNextButton();
    }

    private void onCertTypeClick(View v) {
        KeyboardUtils.hideKeyboard(activity);
        if (certificatePicker == null) {
            initPicker();
        }
        // The picker is built once but is re-filled on every open with the current index, so it
        // opens on the current choice.
        certificatePicker.setPicker((ArrayList<String>) certificateTypes);
        certificatePicker.setCyclic(false);
        certificatePicker.setSelectOptions(certificateIndex);
        certificatePicker.show();
    }

    private void onChangePatientClick(View v) {
        KeyboardUtils.hideKeyboard(activity);
        ReceiptCallback callback = BlfyConfig.getInstance().getPatientPicker();
        if (callback != null) {
            // If no patient picker is configured, the click does nothing. A chosen patient
            // replaces the form's patient fields but keeps the in-hospital record.
            callback.requestPatient(new PatientCallback() {
                @Override
                public void onPatientSelected(@NonNull BlfyPatientVo patientVo) {
                    FillInfoFragment.this.patientVo = patientVo;
                    patientNameEdt.setText(FillInfoFragment.this.patientVo.patientName);
                    certificateTypeTv.setText(FillInfoFragment.this.patientVo
                            .getCertificateTypeStr());
                    certificateNumEdt.setText(FillInfoFragment.this.patientVo
                            .patientIdentityCardNumber);
                    certificateIndex = FillInfoFragment.this.patientVo
                            .patientIdentityCardType - 1;
                    refreshNextButton();
                }
            });
        }
    }

    private void onQueryClick(View v) {
        // The name is needed before querying because onRecordsResponse keeps only records whose
        // patient name matches it.
        if (TextUtils.isEmpty(patientNameEdt.getText().toString())) {
            ToastUtil.show("请输入患者姓名");
            KeyboardUtils.showSoftInput(mContext, patientNameEdt);
            return;
        }
        String inHospNum = inHospNumEdt.getText().toString();
        if (TextUtils.isEmpty(inHospNum)) {
            ToastUtil.show("请输入住院号");
            KeyboardUtils.showSoftInput(mContext, inHospNumEdt);
            return;
        }
        KeyboardUtils.hideKeyboard(activity);
        queryHospRecord(inHospNum);
    }

    private void onNextClick(View v) {
        if (!validateForm()) {
            return;
        }
        // The activity moves on to step 1 before it receives the patient and the record.
        activity.goToStep(1);
        if (patientVo == null) {
            patientVo = new BlfyPatientVo();
        }
        patientVo.patientName = patientNameEdt.getText().toString();
        // Index 0 is stored as type 1, which mirrors the subtraction made when loading.
        patientVo.patientIdentityCardType = certificateIndex + 1;
        patientVo.patientIdentityCardNumber = certificateNumEdt.getText().toString();
        activity.setPatient(patientVo);
        // A record is passed only if one was chosen. Its number is overwritten with the current
        // text of the number field.
        if (inHospRecordVo != null) {
            inHospRecordVo.inHospitalRecordNumber = inHospNumEdt.getText().toString();
            activity.setInHospRecord(inHospRecordVo);
        }
    }

    /**
     * Runs the same checks in the same order as isFormComplete, but stops at the first failure,
     * shows a toast, and focuses the keyboard on the field at fault.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(patientNameEdt.getText().toString())) {
            KeyboardUtils.showSoftInput(mContext, patientNameEdt);
            ToastUtil.show("请输入患者姓名");
            return false;
        }
        if (TextUtils.isEmpty(certificateTypeTv.getText().toString())) {
            ToastUtil.show("请选择证件类型");
            return false;
        }

        if (TextUtils.isEmpty(certificateNumEdt.getText().toString())) {
            KeyboardUtils.showSoftInput(mContext, certificateNumEdt);
            ToastUtil.show("请输入证件号码");
            return false;
        }
        // Only index 0 gets ID card validation through IdCardUtil. Other certificate types only
        // need to be non-empty.
        if (certificateIndex == 0 && !IdCardUtil.isValid(certificateNumEdt.getText()
                .toString())) {
            KeyboardUtils.showSoftInput(mContext, certificateNumEdt);
            ToastUtil.show("请输入正确的身份证号码");
            return false;
        }
        if (TextUtils.isEmpty(inHospNumEdt.getText().toString())) {
            KeyboardUtils.showSoftInput(mContext, inHospNumEdt);
            ToastUtil.show("请输入住院号");
            return false;
        }
        // departmentTv is set only from a chosen or loaded hospital record, so this check requires
        // that a record has been picked.
        if (TextUtils.isEmpty(departmentTv.getText().toString())) {
            ToastUtil.show("请选择住院记录");
            return false;
        }
        return true;
    }

    private void initPicker() {
        certificatePicker = new OptionsPicker<>(mContext);
        certificatePicker.setThemeColor(ContextCompat.getColor(mContext, R.color
                .blfy_main));
        // The picker can't be dismissed without a choice.
        certificatePicker.setCancelable(false);
        certificatePicker.setTitle("请选择证件类型");
        certificatePicker.setOnOptionsSelectListener((option1, option2, option3) ->
                onCertTypeSelected(option1, option2, option3));
    }

    private void onCertTypeSelected(int option1, int option2, int option3) {
        // Only the first column is used, since the picker is filled with a single list.
        certificateIndex = option1;
        certificateTypeTv.setText(certificateTypes.get(option1));
        refreshNextButton();
    }

    /**
     * 查询住院记录
     *
     * @param inHospNum 住院号
     */
    private void queryHospRecord(String inHospNum) {
        // Cancelling the loading dialog cancels the request in progress.
        showLoadingDialog("住院记录查询中...", this::cancelQuery);
        // isJkcs picks between a gateway endpoint, which names its service and method in headers,
        // and a plain REST path.
        apiRequest.setUrl(isJkcs() ? "*.jsonRequest" : "api/auth/hospitalization/listHospitalizationRecord");
        if (isJkcs()) {
            apiRequest.addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", "listHospitalizationRecordAppointMent");
        }
        apiRequest.addParam("hospitalCode", BlfyConfig.getInstance().getHospitalCode())
                .addParam("queryType", 4)
                .addParam("inHospitalRecordCode", inHospNum)
                .onSuccess((result, json, extra) -> onRecordsResponse(result, json, extra))
                .onFail((errorCode, msg) -> onRecordsError(errorCode, msg))
                .onComplete(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelQuery() {
        apiRequest.cancel();
    }

    private void onRecordsResponse(String result, String json, String extra) {
        // The payload is parsed as an array. Both a null or empty array and an empty list after
        // filtering lead to the same toast.
        List<BlfyInHospRecordVo> records = JSON.parseArray(json,
                BlfyInHospRecordVo.class);
        if (records == null || records.size() == 0) {
            ToastUtil.show("未查询到住院记录");
            return;
        }
        List<BlfyInHospRecordVo> matchedRecords = new ArrayList<>();
        // The comparison uses the trimmed name from the field and needs an exact, case-sensitive
        // match with each record's patientName.
        String patientName = this.patientNameEdt.getText().toString().trim();
        for (BlfyInHospRecordVo item : records) {
            if (patientName.equals(item.patientName)) {
                matchedRecords.add(item);
            }
        }
        if (matchedRecords.size() == 0) {
            ToastUtil.show("未查询到住院记录");
            return;
        }
        Bundle bundle = new Bundle();
        // The cast holds because matchedRecords is an ArrayList. Request code 3 is the one
        // onActivityResult checks for.
        bundle.putParcelableArrayList("key2", (ArrayList<BlfyInHospRecordVo>) matchedRecords);
        IntentHelper.startActivityForResult(mContext, SelectZyjlActivity.class, 3, bundle);
    }

    private static void onRecordsError(int errorCode, String msg) {
        // The error code and message are ignored, and the same long toast is shown for every
        // failure.
        ToastUtil.showLong("未查询到住院记录，请检查住院号输入是否正确");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 6 for request 3 is handled. The chosen record is read from the "zyjl"
        // extra, and a null result leaves the form unchanged.
        if (resultCode == 6 && requestCode == 3) {
            inHospRecordVo = data.getParcelableExtra("zyjl");
            if (inHospRecordVo != null) {
                departmentTv.setText(inHospRecordVo.departmentName);
                refreshNextButton();
            }
        }
    }

    private void refreshNextButton() {
        // Only the colour changes with completeness. The button stays clickable, and validateForm
        // does the blocking.
        nextTv.setBackgroundColor(ContextCompat.getColor(mContext, isFormComplete() ? R.color
                .blfy_main : R.color.text_hint));
    }

    private boolean isFormComplete() {
        if (TextUtils.isEmpty(patientNameEdt.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(certificateTypeTv.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(certificateNumEdt.getText().toString())) {
            return false;
        }
        if (certificateIndex == 0 && !IdCardUtil.isValid(certificateNumEdt.getText()
                .toString())) {
            return false;
        }
        if (TextUtils.isEmpty(inHospNumEdt.getText().toString())) {
            return false;
        }
        return !TextUtils.isEmpty(departmentTv.getText().toString());
    }
}
