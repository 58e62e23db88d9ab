/*
 * Collects and sends an application for copies of an inpatient record. It reads the patient,
 * hospital stay, page count, print contents, uses and pictures from the host activity. The user
 * supplies a delivery address, a delivery mode and a pay mode, and the fragment submits everything
 * in one request. onCreate creates three ApiRequest objects, and onActivityCreated binds views,
 * wires throttled clicks and fills data, in that order. The pay mode query needs the chosen
 * delivery mode code, and changing the delivery mode clears the pay mode. A successful submit
 * opens the success screen and finishes the activity.
 */
package com.dallavan.blfy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.SpUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.dialog.ItemPickerDialog;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.ApplySuccessActivity;
import com.dallavan.blfy.callback.AddressCallback;
import com.dallavan.blfy.fragment.base.BlfyBaseFragment;
import com.dallavan.blfy.net.ApiRequest;
import com.dallavan.blfy.listener.OrderCallback;
import com.dallavan.blfy.model.BlfyAddressVo;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyInHospRecordVo;
import com.dallavan.blfy.model.BlfyParamCopyVo;
import com.dallavan.blfy.model.BlfyParamPicVo;
import com.dallavan.blfy.model.BlfyParamUseVo;
import com.dallavan.blfy.model.BlfyPatientVo;
import com.dallavan.blfy.model.BlfyPayTypeVo;
import com.dallavan.blfy.model.BlfyPicVo;
import com.dallavan.blfy.model.BlfyPrintContentItemVo;
import com.dallavan.blfy.model.BlfySendTypeVo;
import com.dallavan.blfy.model.BlytItemVo;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 提交申请
 */
public class SubmitFragment extends BlfyBaseFragment {

    /**
     * The receiver, mobile and address views also serve as the address completeness check, because
     * isAddressComplete reads their text, so every path that sets the address field also sets
     * these three views.
     */
    private TextView receiverView;
    private TextView mobileView;
    private TextView addressView;
    /**
     * Hidden only when the address picker returns an address; the configured and saved-record
     * addresses leave it as the layout defines it.
     */
    private TextView selectAddressHintView;
    private TextView sendTypeView;
    private TextView payTypeView;
    private TextView balxView;
    private TextView patientNameView;
    private TextView hospNameView;
    private TextView inHospNumView;
    private TextView inHospDeptView;
    private TextView inHospDateView;
    private TextView outHospDateView;
    private FlowLayout printContentLayout;
    private TextView printNumView;
    private TextView blytView;
    private TextView submitView;

    private LinearLayout sendTypeLayout;
    private LinearLayout payTypeLayout;

    /**
     * Each query keeps its own ApiRequest so the loading dialog's cancel action can cancel exactly
     * the request it is waiting on.
     */
    private ApiRequest sendTypeRequest;
    private ApiRequest payTypeRequest;
    private ApiRequest submitRequest;

    /**
     * Set from the configured address, the saved record or the address picker; submitApply reads
     * its name, mobile and address fields.
     */
    private BlfyAddressVo address;
    private BlfyPatientVo patient;
    private BlfyInHospRecordVo inHospRecord;
    /**
     * Non-null when the activity holds an earlier application; initData then fills the address and
     * both selections from it.
     */
    private BlfyApplyRecordDetailVo applyRecord;

    /**
     * Stays null until a delivery mode query succeeds; once it holds items, later taps reuse it
     * and skip the request.
     */
    private List<BlfySendTypeVo> sendTypes;
    /**
     * Cleared whenever a delivery mode is chosen, and replaced by every pay mode query.
     */
    private List<BlfyPayTypeVo> payTypes;
    /**
     * Both selections must be non-null before submitting; submitApply reads their name and code
     * fields.
     */
    private BlfySendTypeVo selectedSendType;
    private BlfyPayTypeVo selectedPayType;

    /**
     * Built on first use and then reused, with its items taken from sendTypes at build time;
     * sendTypes is only reloaded while empty, and then no dialog exists yet, so the items match
     * the list.
     */
    private ItemPickerDialog pickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists, so initData can choose between the saved record and the
        // configured address.
        applyRecord = activity.getApplyRecord();
        sendTypeRequest = new ApiRequest();
        payTypeRequest = new ApiRequest();
        submitRequest = new ApiRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blfy_fragment_submit;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run first, because initListener and initData both use the view fields it
        // assigns.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // Every id must exist in blfy_fragment_submit, since later methods call these views
        // without null checks.
        receiverView = rootView.findViewById(R.id.receiver_tv);
        mobileView = rootView.findViewById(R.id.mobile_tv);
        addressView = rootView.findViewById(R.id.address_tv);
        selectAddressHintView = rootView.findViewById(R.id.select_address_hint_tv);
        sendTypeView = rootView.findViewById(R.id.send_type_tv);
        payTypeView = rootView.findViewById(R.id.pay_type_tv);
        balxView = rootView.findViewById(R.id.balx_tv);
        patientNameView = rootView.findViewById(R.id.patient_name_tv);
        inHospNumView = rootView.findViewById(R.id.in_hosp_num_tv);
        hospNameView = rootView.findViewById(R.id.hosp_name_tv);
        inHospDeptView = rootView.findViewById(R.id.in_hosp_dept_tv);
        inHospDateView = rootView.findViewById(R.id.in_hosp_date_tv);
        outHospDateView = rootView.findViewById(R.id.out_hosp_date_tv);
        printContentLayout = rootView.findViewById(R.id.print_content_layout);
        printNumView = rootView.findViewById(R.id.print_num_tv);
        blytView = rootView.findViewById(R.id.blyt_tv);

        sendTypeLayout = rootView.findViewById(R.id.send_type_layout);
        payTypeLayout = rootView.findViewById(R.id.pay_type_layout);
        submitView = rootView.findViewById(R.id.submit_tv);
    }

    public void initData() {
        fillPatientInfo();
        fillPrintContents();
        fillBlytText();

        // With a saved record, the address and both selections come from it and the button colour
        // is refreshed at once. Without one, only the configured address is shown, and the button
        // keeps the layout's colour until a selection calls refreshSubmitButton.
        if (applyRecord != null) {
            fillAddressFromRecord();
            fillSelectionsFromRecord();
            refreshSubmitButton();
        } else {
            // 填充收货地址
            BlfyAddressVo address = BlfyConfig.getInstance().getAddress();
            if (address == null) {
                return;
            }
            // The local variable shadows the field, so the field is assigned only when the
            // configured address is non-null; otherwise it stays null and the views stay empty.
            this.address = address;
            receiverView.setText(this.address.name);
            mobileView.setText(this.address.mobile);
            addressView.setText(this.address.address);
        }
    }

    private void fillSelectionsFromRecord() {
        // Builds the selections from the record's saved name and code only, so unless the user
        // picks again, the submit sends back the record's codes unchanged.
        selectedSendType = new BlfySendTypeVo();
        selectedSendType.deliveryModeName = applyRecord.deliveryModeName;
        selectedSendType.deliveryModeCode = applyRecord.deliveryModeCode;
        selectedPayType = new BlfyPayTypeVo();
        selectedPayType.payModeName = applyRecord.payModeName;
        selectedPayType.payModeCode = applyRecord.payModeCode;
        sendTypeView.setText(selectedSendType.deliveryModeName);
        payTypeView.setText(selectedPayType.payModeName);
    }

    private void fillAddressFromRecord() {
        // Filled from the record's consignee fields so that submitApply and isAddressComplete find
        // the same values the views show.
        address = new BlfyAddressVo();
        address.name = applyRecord.consigneeName;
        address.mobile = applyRecord.consigneeTelephone;
        address.address = applyRecord.consigneeDetailedAddress;
        receiverView.setText(applyRecord.consigneeName);
        mobileView.setText(applyRecord.consigneeTelephone);
        addressView.setText(applyRecord.consigneeDetailedAddress);
    }

    private void fillPatientInfo() {
        // Both are dereferenced without checks, here and in submitApply, so the activity must
        // supply them before this fragment's view is created.
        patient = activity.getPatient();
        inHospRecord = activity.getInHospRecord();

        balxView.setText("住院病历");

        patientNameView.setText(patient.patientName);
        inHospNumView.setText(inHospRecord.inHospitalRecordNumber);

        // The hospital name shown comes from getHospitalName(), the same value submitted as
        // hospitalName.
        hospNameView.setText(BlfyConfig.getInstance().getHospitalName());
        inHospDeptView.setText(inHospRecord.departmentName);

        inHospDateView.setText(inHospRecord.inDate);
        outHospDateView.setText(inHospRecord.outDate);
    }

    @SuppressLint("SetTextI18n")
    private void fillPrintContents() {
        // The page count gets a unit suffix, for example getPageNum() 3 shows as "3份".
        printNumView.setText(activity.getPageNum() + "份");

        List<BlfyPrintContentItemVo> printContents = activity.getPrintContentItems();
        // With no items, the layout keeps whatever it was inflated with, because removeAllViews is
        // skipped.
        if (printContents == null || printContents.size() == 0) {
            return;
        }

        printContentLayout.removeAllViews();
        for (BlfyPrintContentItemVo contentItem : printContents) {
            // Each title becomes a pill-shaped tag 24dp tall with a 12dp corner radius, half the
            // height, so the ends are fully round.
            RoundTextView textView = new RoundTextView(mContext);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup
                    .MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.getDimen(R.dimen.dp_24));
            layoutParams.setMargins(
                    DimenUtil.getDimen(R.dimen.dp_5),
                    DimenUtil.getDimen(R.dimen.dp_5),
                    DimenUtil.getDimen(R.dimen.dp_5),
                    DimenUtil.getDimen(R.dimen.dp_5)
            );
            textView.setLayoutParams(layoutParams);
            // The dimension resolves to pixels and is converted back to sp, because
            // setTextSize(float) takes its argument in sp.
            textView.setTextSize(SpUtils.px2sp(DimenUtil.getDimen(R.dimen.sp_14)));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.blfy_main));
            textView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.blfy_light_green));
            textView.getDelegate().setCornerRadius(DimenUtil.getDimen(R.dimen.dp_12));
            textView.setPadding(DimenUtil.getDimen(R.dimen.dp_15), 0, DimenUtil.getDimen(R.dimen.dp_15), 0);

            textView.setText(contentItem.TITLE);
            printContentLayout.addView(textView);
        }
    }

    private void fillBlytText() {
        List<BlytItemVo> blytContents = activity.getBlytItems();
        if (blytContents == null || blytContents.isEmpty()) {
            blytView.setText("");
            return;
        }

        StringBuilder blytBuilder = new StringBuilder();
        for (BlytItemVo contentItem : blytContents) {
            // Every title is followed by a one-character full-width semicolon, for example "A；B；".
            blytBuilder.append(contentItem.TITLE).append("；");
        }

        // 去掉末尾的分隔符
        blytView.setText(blytBuilder.toString().substring(0, blytBuilder.toString().length() - 1));
    }

    private void initListener() {
        // The address row is looked up inline because no field holds it; each handler goes through
        // ClickThrottler.
        ClickThrottler.throttleClicks(rootView.findViewById(R.id.select_address_layout), this::onSelectAddressClick);
        ClickThrottler.throttleClicks(sendTypeLayout, this::onSendTypeClick);
        ClickThrottler.throttleClicks(payTypeLayout, this::onPayTypeClick);
        ClickThrottler.throttleClicks(submitView, this::onSubmitClick);
    }

    private void onSelectAddressClick(View view) {
        //主动跳转地址列表，跳转后监听地址的选择
        OrderCallback addressPicker = BlfyConfig.getInstance().getAddressPicker();
        // The picker is optional; when the config has none, tapping the address row does nothing.
        if (addressPicker != null) {
            // The callback replaces the address, shows its fields, hides the hint and recolours
            // the submit button, because the address is one of the three submit conditions.
            addressPicker.requestAddress(new AddressCallback() {
                @Override
                public void onAddressSelected(@NonNull BlfyAddressVo newAddress) {
                    // 更新订单的收货地址
                    SubmitFragment.this.address = newAddress;
                    //显示收货信息
                    receiverView.setText(SubmitFragment.this.address.name);
                    mobileView.setText(SubmitFragment.this.address.mobile);
                    addressView.setText(SubmitFragment.this.address.address);
                    // 隐藏选择地址提示
                    selectAddressHintView.setVisibility(View.GONE);
                    refreshSubmitButton();
                }
            });
        }
    }

    private void onSendTypeClick(View view) {
        // The first tap loads the list and shows the picker from the success callback; later taps
        // reuse the cached list.
        if (sendTypes == null || sendTypes.size() == 0) {
            requestSendTypes();
        } else {
            showSendTypePicker();
        }
    }

    private void onPayTypeClick(View view) {
        // Pay modes depend on the delivery mode code, so they are queried fresh on every tap with
        // the current selection.
        if (sendTypes == null || this.selectedSendType == null) {
            ToastUtil.show("请先选择配送方式");
            return;
        }

        requestPayTypes(this.selectedSendType.deliveryModeCode);
    }

    private void onSubmitClick(View view) {
        // Checks run in the order address, delivery mode, pay mode, and only the first missing
        // item is reported. They repeat isSubmittable because a grey button still accepts clicks.
        if (!isAddressComplete()) {
            ToastUtil.show("请选择收获地址");
            return;
        }

        if (selectedSendType == null) {
            ToastUtil.show("请选择配送方式");
            return;
        }

        if (selectedPayType == null) {
            ToastUtil.show("请选择支付方式");
            return;
        }

        submitApply();
    }

    private boolean isAddressComplete() {
        // Completeness is judged from the shown text rather than the address field; any of the
        // three blank gives false.
        return !TextUtils.isEmpty(receiverView.getText().toString()) &&
                !TextUtils.isEmpty(mobileView.getText().toString()) &&
                !TextUtils.isEmpty(addressView.getText().toString());
    }

    private void requestSendTypes() {
        // Cancelling the loading dialog cancels this request, and onComplete dismisses the dialog
        // after both success and failure.
        showLoadingDialog(this::cancelSendTypeRequest);

        // When isJkcs() is true, all three requests share one generic endpoint, and
        // the X-Service-Id and X-Service-Method headers choose the operation. Otherwise each
        // operation has its own path.
        sendTypeRequest.setUrl(isJkcs() ? "*.jsonRequest" : "api/auth/sysPayCof/getDeliveryModeCof");

        // 指定服务及方法的请求头
        if (isJkcs()) {
            sendTypeRequest
                    .addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", "getDeliveryModeCof");
        }

        // hospitalCode comes from getHospitalCode() and moduleId from getModuleId(). The same values
        // are sent with the pay type query, and hospitalCode again on submit.
        sendTypeRequest
                .addParam("hospitalCode", BlfyConfig.getInstance().getHospitalCode())
                .addParam("moduleId", BlfyConfig.getInstance().getModuleId())
                .onSuccess(this::onSendTypesLoaded)
                .onFail(SubmitFragment::onSendTypesError)
                .onComplete(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelSendTypeRequest() {
        sendTypeRequest.cancel();
    }

    private void onSendTypesLoaded(String url, String json, String header) {
        // A null or empty result shows a toast and no picker; sendTypes is then empty, so the next
        // tap queries again.
        sendTypes = JSON.parseArray(json, BlfySendTypeVo.class);
        if (sendTypes == null || sendTypes.size() == 0) {
            ToastUtil.show("配送方式查询失败");
            return;
        }

        showSendTypePicker();
    }

    private static void onSendTypesError(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void showSendTypePicker() {
        if (pickerDialog == null) {
            pickerDialog = new ItemPickerDialog(activity)
                    .setCancelable(true)
                    .setTitle("请选择配送方式")
                    .setTitleSize(14)
                    .setTitleColor(R.color.text_tips)
                    .setItems(getSendTypeNames())
                    .setOnItemClickListener(this::onSendTypeSelected)
                    .build();
        }
        pickerDialog.show();
    }

    private void onSendTypeSelected(int position) {
        // 更新选择的项目
        selectedSendType = sendTypes.get(position);
        // 更新显示的内容
        sendTypeView.setText(selectedSendType.deliveryModeName);
        // 清空选择支付方式和显示内容
        payTypes = null;
        selectedPayType = null;
        payTypeView.setText("");

        refreshSubmitButton();
    }

    private void requestPayTypes(String deliveryModeCode) {
        showLoadingDialog("支付方式查询中...", this::cancelPayTypeRequest);

        payTypeRequest.setUrl(isJkcs() ? "*.jsonRequest" : "api/auth/sysPayCof/getPayModeCof");

        // 指定服务及方法的请求头
        if (isJkcs()) {
            payTypeRequest
                    .addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", "getPayModeCof");
        }

        payTypeRequest
                .addParam("hospitalCode", BlfyConfig.getInstance().getHospitalCode())
                .addParam("moduleId", BlfyConfig.getInstance().getModuleId())
                .addParam("deliveryModeCode", deliveryModeCode)
                .onSuccess(this::onPayTypesLoaded)
                .onFail(SubmitFragment::onPayTypesError)
                .onComplete(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelPayTypeRequest() {
        payTypeRequest.cancel();
    }

    private void onPayTypesLoaded(String url, String json, String header) {
        payTypes = JSON.parseArray(json, BlfyPayTypeVo.class);
        if (payTypes == null || payTypes.size() == 0) {
            ToastUtil.show("未查询到可供选择的支付方式");
            return;
        }

        // A new dialog is built each time, because the pay mode list can differ for each delivery
        // mode.
        new ItemPickerDialog(activity)
                .setCancelable(true)
                .setTitle("请选择支付方式")
                .setTitleSize(14)
                .setTitleColor(R.color.text_tips)
                .setItems(getPayTypeNames())
                .setOnItemClickListener(this::onPayTypeSelected)
                .build()
                .show();
    }

    private void onPayTypeSelected(int position) {
        // 更新选择的项目
        selectedPayType = payTypes.get(position);
        // 更新显示的内容
        payTypeView.setText(selectedPayType.payModeName);

        refreshSubmitButton();
    }

    private static void onPayTypesError(int code, String msg) {
        ToastUtil.show(msg);
    }

    private List<String> getSendTypeNames() {
        // Names keep the list order so that a picker position maps straight back to an index in
        // sendTypes.
        List<String> names = new ArrayList<>();
        for (BlfySendTypeVo item : sendTypes) {
            names.add(item.deliveryModeName);
        }
        return names;
    }

    private List<String> getPayTypeNames() {
        List<String> names = new ArrayList<>();
        for (BlfyPayTypeVo item : payTypes) {
            names.add(item.payModeName);
        }
        return names;
    }

    /**
     * 提交申请单
     */
    private void submitApply() {
        // Expects address, selectedSendType and selectedPayType to be non-null, which
        // onSubmitClick checks before calling this.
        showLoadingDialog("提交中...", this::cancelSubmit);

        // The modify or save choice follows activity.isReadOnly(), not whether applyRecord was
        // present, and it decides both the path and the service method header.
        submitRequest.setUrl(isJkcs() ? "*.jsonRequest" : (activity.isReadOnly() ? "api/auth/copyApply/modify" : "api/auth/copyApply/save"));

        // 指定服务及方法的请求头
        if (isJkcs()) {
            submitRequest
                    .addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", activity.isReadOnly() ? "modify" : "applyCopy");
        }

        // The record id is sent only in read-only mode, and otherwise as an empty string. Both
        // department code and serial number are sent empty, and applicationDate is the current
        // time in epoch milliseconds. The content and use lists may be sent as null when the
        // activity has none.
        submitRequest
                .addParam("copyApplyRecordId", activity.isReadOnly() ? activity.getApplyRecord().copyApplyRecordId : "")
                .addParam("patientName", patient.patientName)
                .addParam("patientIdentityCardType", patient.patientIdentityCardType)
                .addParam("patientIdentityCardNumber", patient.patientIdentityCardNumber)
                .addParam("patientTelephone", patient.patientTelephone)
                .addParam("hospitalCode", BlfyConfig.getInstance().getHospitalCode())
                .addParam("hospitalName", BlfyConfig.getInstance().getHospitalName())
                .addParam("hospitalizationNumber", inHospRecord.inHospitalRecordNumber)
                .addParam("visitingDepartmentCode", "")
                .addParam("visitingDepartmentName", inHospRecord.departmentName)
                .addParam("visitingSerialNumber", "")
                .addParam("inDate", inHospRecord.inDate)
                .addParam("outDate", inHospRecord.outDate)
                .addParam("applicantType", activity.isSelfApply() ? 1 : 2)
                .addParam("applicantIdentityCardType", getApplicantIdentityType())
                .addParam("consigneeName", address.name)
                .addParam("consigneeTelephone", address.mobile)
                .addParam("consigneeDetailedAddress", address.address)
                .addParam("deliveryModeName", selectedSendType.deliveryModeName)
                .addParam("deliveryModeCode", selectedSendType.deliveryModeCode)
                .addParam("payModeName", selectedPayType.payModeName)
                .addParam("payModeCode", selectedPayType.payModeCode)
                .addParam("copyNumber", activity.getPageNum())
                .addParam("copyType", "1")
                .addParam("applicationDate", System.currentTimeMillis())
                .addParam("remarkInfo", activity.getRemark())
                .addParam("copyContentList", buildCopyParams())
                .addParam("copyUseList", buildUseParams())
                .addParam("copyApplyPictureInfoList", buildPictureParams())
                .onSuccess(this::onSubmitSuccess)
                .onFail(SubmitFragment::onSubmitError)
                .onComplete(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelSubmit() {
        submitRequest.cancel();
    }

    private void onSubmitSuccess(String url, String json, String header) {
        ToastUtil.show("提交成功");

        // The success screen opens before this activity finishes. In read-only mode a
        // BlfyModifyApplySuccessEvent is also posted, so subscribers can react to the changed
        // application.
        IntentHelper.startActivity(mContext, ApplySuccessActivity.class);
        if (activity.isReadOnly()) {
            EventBus.getDefault().post(new Event<>("BlfyModifyApplySuccessEvent"));
        }
        activity.finish();
    }

    private static void onSubmitError(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * 构建图片参数
     */
    @NonNull
    private List<BlfyParamPicVo> buildPictureParams() {
        // getSelfPics is iterated without a null check, so it must return a list; getOtherPics may
        // be null or empty.
        List<BlfyPicVo> idPhotos = activity.getSelfPics();
        List<BlfyPicVo> entrustPdfs = activity.getOtherPics();

        // Self pictures come first, then the others, each copying only the address and
        // classification. The result is never null but may be empty.
        List<BlfyParamPicVo> params = new ArrayList<>();
        for (BlfyPicVo pic : idPhotos) {
            BlfyParamPicVo param = new BlfyParamPicVo();
            param.identityCardPictureAddress = pic.identityCardPictureAddress;
            param.pictureClassify = pic.pictureClassify;
            params.add(param);
        }

        if (entrustPdfs != null && entrustPdfs.size() != 0) {
            for (BlfyPicVo pic : entrustPdfs) {
                BlfyParamPicVo param = new BlfyParamPicVo();
                param.identityCardPictureAddress = pic.identityCardPictureAddress;
                param.pictureClassify = pic.pictureClassify;
                params.add(param);
            }
        }

        return params;
    }

    /**
     * 构建使用途径参数
     */
    private List<BlfyParamUseVo> buildUseParams() {
        // Returns null rather than an empty list when no uses were chosen; each item's IDX becomes
        // the code and its TITLE the name.
        List<BlytItemVo> selectedBlytItems = activity.getBlytItems();
        if (selectedBlytItems == null || selectedBlytItems.size() == 0) {
            return null;
        }

        List<BlfyParamUseVo> params = new ArrayList<>();
        for (BlytItemVo selectedBlytItem : selectedBlytItems) {
            BlfyParamUseVo param = new BlfyParamUseVo();
            param.copyUseCode = selectedBlytItem.IDX;
            param.copyUseName = selectedBlytItem.TITLE;
            params.add(param);
        }
        return params;
    }

    /**
     * 构建复印内容参数
     */
    private List<BlfyParamCopyVo> buildCopyParams() {
        // Returns null when no contents were chosen; otherwise it maps IDX to the content code and
        // TITLE to the name, in the activity's order.
        List<BlfyPrintContentItemVo> selectedContentItems = activity.getPrintContentItems();
        if (selectedContentItems == null || selectedContentItems.size() == 0) {
            return null;
        }

        List<BlfyParamCopyVo> params = new ArrayList<>();
        for (BlfyPrintContentItemVo selectedContentItem : selectedContentItems) {
            BlfyParamCopyVo param = new BlfyParamCopyVo();
            param.copyContentCode = selectedContentItem.IDX;
            param.copyContentName = selectedContentItem.TITLE;
            params.add(param);
        }
        return params;
    }

    /**
     * 获取申请人证件类型
     */
    private int getApplicantIdentityType() {
        // 自己申请的
        if (activity.isSelfApply()) {
            // A self application always reports identity type 1, whatever certificate type the
            // activity holds.
            return 1;
        }

        // 申请人身份
        switch (activity.getCertificateType()) {
            // Maps the activity's certificate type to the submitted value: 0 gives 1, 1 gives 4, 2
            // gives 3, and any other value falls back to 1.
            case 0:
                return 1;
            case 1:
                return 4;
            case 2:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * 刷新提交按钮
     */
    private void refreshSubmitButton() {
        // Only the colour changes, the main colour when submittable and the hint colour otherwise;
        // the view stays clickable either way.
        submitView.setBackgroundColor(ContextCompat.getColor(mContext,
                isSubmittable() ? R.color.blfy_main : R.color.text_hint));
    }

    /**
     * @return 是否可以提交
     */
    private boolean isSubmittable() {
        // Applies the same three conditions as onSubmitClick, so the button colour and the click
        // checks agree.
        if (!isAddressComplete()) {
            return false;
        }

        if (selectedSendType == null) {
            return false;
        }

        return selectedPayType != null;
    }
}
