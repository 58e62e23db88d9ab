/*
 * Shows the details of one record-copy application, whose id comes from the "key" intent extra. It
 * fetches that record from one of two backends, picked by isJkcsType, and parses the reply into a
 * single shared detail object. The fill methods then copy that object into the views, and a
 * countdown shows the remaining payment time. The cancel, modify and pay buttons all read the
 * loaded detail, so they assume a load has already succeeded. The screen closes itself when a
 * cancel, modify or pay success event arrives on the event bus.
 */
package com.dallavan.blfy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.SpUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.blfy.net.ApiRequest;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyParamCopyVo;
import com.dallavan.blfy.model.BlfyParamUseVo;
import com.dallavan.blfy.util.CancelApplyHelper;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.CountdownController;
import com.dallavan.blfy.util.IntentHelper;
import com.dallavan.blfy.util.PriceFormatter;

import java.util.List;

/**
 * 申请详情
 */
@Route(path = "/blfy/ApplyRecordDetailActivity")
public class ApplyRecordDetailActivity extends BlfyBaseActivity {
    /**
     * Sent to the server as copyApplyRecordId on each load; onNewIntent replaces it.
     */
    private String recordId;
    /**
     * Created on the first load and reused afterwards, so retries and new intents set the URL,
     * headers and params on the same request object.
     */
    private ApiRequest requestHelper;
    /**
     * Null until the first successful response; the fill methods, the countdown and every click
     * handler read it.
     */
    private BlfyApplyRecordDetailVo detail;
    /**
     * The countdown that is running now; each successful response replaces it, and onDestroy
     * cancels it.
     */
    private CountdownController countDownTimer;

    private TextView checkStatusTv, rejectReasonTv;//申请状态、驳回原因
    private View checkSuggestDivider;
    private TextView balxTv, patientNameTv, inHospNumTv, hospNameTv, inHospDeptTv;//病案类型、姓名、住院号、医院、就医科室
    private TextView inHospDateTv, outHospDateTv;//入院日期、出院日期
    private LinearLayout printCostLayout, sendCostLayout;//打印费用、配送费用
    private RoundTextView payStatusRtv;//支付状态
    private TextView totalCostTv, printCostTv, sendCostTv;//合计费用、打印费用、配送费用
    private TextView instructionTv;//费用说明
    private FlowLayout printContentLayout;//收费内容
    private TextView printNumTv;//打印份数
    private TextView blytTv;//病历用途
    private TextView receiverTv, mobileTv, addressTv;//接收人、联系电话、收货地址
    private TextView expressNumTv;//快递单号
    private TextView sendTypeTv, payTypeTv;//配送方式、支付方式
    private LinearLayout bottomLayout;
    private TextView cancelTv, modifyTv, payTv;//撤销申请、修改申请、去支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_record_detail);
        // Must be read before loadDetail, which sends it.
        recordId = getIntent().getStringExtra("key");
        initViews();
        bindActions();
        loadDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance is reused, it takes the new id and reloads; fillData then
        // overwrites the views with the new record.
        recordId = intent.getStringExtra("key");
        loadDetail();
    }

    // region 数据加载

    private void loadDetail() {
        // The loading view stays up until onDetailResponse or onDetailError switches it to content
        // or error.
        mLoadViewHelper.showLoading();
        if (requestHelper == null) {
            requestHelper = new ApiRequest();
        }
        // JKCS mode posts to a generic JSON endpoint and names the service and method in headers;
        // other modes use a REST path and add no headers.
        requestHelper.setUrl(isJkcsType() ? "*.jsonRequest" : "api/auth/copyApply/getDetail");
        if (isJkcsType()) {
            requestHelper
                    .addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", "getApplyDetailed");
        }
        requestHelper.addParam("copyApplyRecordId", recordId)
                .onSuccess((code, result, message) -> onDetailResponse(code, result, message))
                .onFail((code, msg) -> onDetailError(code, msg))
                .execute(this);
    }

    private void onDetailResponse(String code, String response, String msg) {
        detail = JSON.parseObject(response, BlfyApplyRecordDetailVo.class);
        // A null parse result counts as "no record": the screen shows the error view, whose retry
        // reloads.
        if (detail == null) {
            ToastUtil.show("\u672a\u67e5\u8be2\u5230\u8bb0\u5f55\u8be6\u60c5");
            mLoadViewHelper.showError(this::retryOnNoData);
            return;
        }
        mLoadViewHelper.showContent();
        // Stamps the local receive time; copyApplyPayTimeEnd is treated as the seconds left at
        // this moment, and later code subtracts the time elapsed since this stamp.
        detail.localCurrentTime = System.currentTimeMillis();
        fillData();
        // Runs after fillData, so payTv's visibility is already set before a timeout can hide it.
        startCountdown();
    }

    private void retryOnNoData(View v) {
        loadDetail();
    }

    private void onDetailError(int errCode, String msg) {
        mLoadViewHelper.showError(this::retryOnError);
        ToastUtil.showLong(msg);
    }

    private void retryOnError(View v) {
        loadDetail();
    }

    // endregion

    // region 倒计时

    private void startCountdown() {
        // Stops the previous timer, so a reload does not leave two timers updating the same views.
        if (countDownTimer != null) {
            countDownTimer.cancelCountdown();
            countDownTimer = null;
        }
        if (detail.isPayed()) return;
        long elapsedMs = System.currentTimeMillis() - detail.localCurrentTime;
        // Example: copyApplyPayTimeEnd 900 s, 30 s after the response: 900000 − 30000 = 870000 ms
        // left.
        long remainingMs = detail.copyApplyPayTimeEnd * 1000 - elapsedMs;
        // If the time has run out, it returns before the timer views are made visible.
        if (remainingMs <= 0) return;
        findViewById(R.id.timer_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.timer_divider).setVisibility(View.VISIBLE);
        TextView hourTv = (TextView) findViewById(R.id.hour_tv);
        TextView minuteTv = (TextView) findViewById(R.id.minute_tv);
        TextView secondTv = (TextView) findViewById(R.id.second_tv);
        countDownTimer = new CountdownController();
        countDownTimer.setHourView(hourTv)
                .setMinuteView(minuteTv)
                .setSecondView(secondTv)
                .setTimeOutListener(() -> onPayTimeout())
                .startCountdown(remainingMs / 1000);
    }

    /**
     * Hides only the pay button; detail is left unchanged.
     */
    private void onPayTimeout() {
        payTv.setVisibility(View.GONE);
        ToastUtil.show("\u652f\u4ed8\u8d85\u65f6");
    }

    // endregion

    // region 事件绑定

    private void bindActions() {
        // Each handler is wrapped by ClickThrottler. cancelTv opens the cancel confirmation, and
        // modifyTv opens ApplyPrintActivity.
        ClickThrottler.throttleClicks(instructionTv, v -> onCostInstructionClick(v));
        ClickThrottler.throttleClicks(cancelTv, this::onViewRecordClick);
        ClickThrottler.throttleClicks(modifyTv, this::onPrintClick);
        ClickThrottler.throttleClicks(payTv, this::onPayClick);
    }

    private void onCostInstructionClick(View view) {
        String htmlPath = BlfyConfig.getInstance().getCostInstructionPath();
        // The host app must set the cost-instruction page path in BlfyConfig first; if it is
        // empty, this click throws.
        if (TextUtils.isEmpty(htmlPath)) {
            throw new RuntimeException("please Check whether BlfyConfig has set costInstructionPath");
        }
        Bundle bundle = new Bundle();
        bundle.putString("key1", htmlPath);
        bundle.putString("key2", "\u8d39\u7528\u8bf4\u660e");
        IntentHelper.startActivityWithParcelable(mContext, BlfyWebActivity.class, bundle);
    }

    private void onViewRecordClick(View view) {
        // Uses the id held by the loaded detail, not recordId.
        CancelApplyHelper.showCancelConfirm(this, detail.copyApplyRecordId);
    }

    private void onPrintClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key1", detail);
        // Passes the whole detail as a Parcelable, with true as the second extra.
        bundle.putBoolean("key2", true);
        IntentHelper.startActivityWithParcelable(mContext, ApplyPrintActivity.class, bundle);
    }

    private void onPayClick(View v) {
        // Time elapsed since the response, used to rebase the remaining time.
        long elapsedMs = System.currentTimeMillis() - detail.localCurrentTime;
        // Rebases the remaining seconds to now. Example: 900 s left and 120000 ms elapsed gives
        // (900000 − 120000) / 1000 = 780. BlfyConfirmPayActivity then applies the same formula
        // from this new baseline.
        detail.copyApplyPayTimeEnd = (detail.copyApplyPayTimeEnd * 1000 - elapsedMs) / 1000;
        // Resets the stamp together with the rebased value, so the pair stays consistent.
        detail.localCurrentTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, BlfyConfirmPayActivity.class);
        intent.putExtra("key1", detail);
        startActivity(intent);
    }

    // endregion

    // region 数据填充

    private void fillData() {
        // Each step reads detail and sets only its own group of views.
        fillStatus();
        fillPatient();
        fillCost();
        fillPrintContents();
        fillUsage();
        fillConsignee();
        fillDelivery();
        fillButtons();
    }

    // endregion

    private void initViews() {
        initToolbar("\u7533\u8bf7\u8be6\u60c5");
        checkStatusTv = findViewById(R.id.check_status_tv);
        rejectReasonTv = findViewById(R.id.reject_reason_tv);
        checkSuggestDivider = findViewById(R.id.check_suggest_divider);
        balxTv = findViewById(R.id.balx_tv);
        patientNameTv = findViewById(R.id.patient_name_tv);
        inHospNumTv = findViewById(R.id.in_hosp_num_tv);
        hospNameTv = findViewById(R.id.hosp_name_tv);
        inHospDeptTv = findViewById(R.id.in_hosp_dept_tv);
        inHospDateTv = findViewById(R.id.in_hosp_date_tv);
        outHospDateTv = findViewById(R.id.out_hosp_date_tv);
        printCostLayout = findViewById(R.id.print_cost_Layout);
        sendCostLayout = findViewById(R.id.send_cost_Layout);
        payStatusRtv = findViewById(R.id.pay_status_rtv);
        totalCostTv = findViewById(R.id.total_cost_tv);
        printCostTv = findViewById(R.id.print_cost_tv);
        sendCostTv = findViewById(R.id.send_cost_tv);
        instructionTv = findViewById(R.id.instruction_tv);
        printContentLayout = findViewById(R.id.print_content_layout);
        printNumTv = findViewById(R.id.print_num_tv);
        blytTv = findViewById(R.id.blyt_tv);
        receiverTv = findViewById(R.id.receiver_tv);
        mobileTv = findViewById(R.id.mobile_tv);
        addressTv = findViewById(R.id.address_tv);
        expressNumTv = findViewById(R.id.express_num_tv);
        sendTypeTv = findViewById(R.id.send_type_tv);
        payTypeTv = findViewById(R.id.pay_type_tv);
        bottomLayout = findViewById(R.id.bottom_layout);
        cancelTv = findViewById(R.id.cancel_tv);
        modifyTv = findViewById(R.id.modify_tv);
        payTv = findViewById(R.id.pay_tv);
        // mLoadViewHelper is inherited; it must be set here, before loadDetail calls showLoading.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.loading_layout), R.color.blfy_main);
    }

    private void fillStatus() {
        checkStatusTv.setText(detail.getStatus());
        checkStatusTv.setTextColor(ContextCompat.getColor(mContext, detail.getStatusColor()));
        // The reject-reason views are shown only for a rejected record.
        if (detail.isRejected()) {
            checkSuggestDivider.setVisibility(View.VISIBLE);
            rejectReasonTv.setVisibility(View.VISIBLE);
            rejectReasonTv.setText(detail.rejectReason);
        }
    }

    private void fillPatient() {
        balxTv.setText(detail.getCopyTypeStr());
        patientNameTv.setText(detail.patientName);
        inHospNumTv.setText(detail.hospitalizationNumber);
        hospNameTv.setText(detail.hospitalName);
        inHospDeptTv.setText(detail.visitingDepartmentName);
        inHospDateTv.setText(detail.inDate);
        outHospDateTv.setText(detail.outDate);
    }

    @SuppressLint("SetTextI18n")
    private void fillCost() {
        // While the record is unchecked, the print and delivery cost rows are hidden and the total
        // shows a placeholder text instead of an amount.
        printCostLayout.setVisibility(detail.isUnChecked() ? View.GONE : View.VISIBLE);
        sendCostLayout.setVisibility(detail.isUnChecked() ? View.GONE : View.VISIBLE);
        payStatusRtv.setText(detail.getPayStatusStr());
        totalCostTv.setText(detail.isUnChecked() ? "\u7ed3\u7b97\u4e2d" : PriceFormatter.buildSpannable(detail.totalFee, 12, 14));
        printCostTv.setText(PriceFormatter.buildSpannable(detail.copyFee, 12, 14));
        sendCostTv.setText(PriceFormatter.buildSpannable(detail.distributionFee, 12, 14));
    }

    @SuppressLint("SetTextI18n")
    private void fillPrintContents() {
        printNumTv.setText(detail.copyNumber + "\u4efd");
        // Clears the old chips first, so a reload does not duplicate them.
        printContentLayout.removeAllViews();
        List<BlfyParamCopyVo> contentList = detail.copyContentList;
        if (contentList == null || contentList.size() == 0) {
            return;
        }
        for (BlfyParamCopyVo vo : contentList) {
            // Each content item becomes a rounded chip: 24dp tall, 5dp margins on every side and
            // 15dp horizontal padding.
            RoundTextView roundTv = new RoundTextView(mContext);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DimenUtil.getDimen(R.dimen.dp_24));
            lp.setMargins(DimenUtil.getDimen(R.dimen.dp_5), DimenUtil.getDimen(R.dimen.dp_5),
                    DimenUtil.getDimen(R.dimen.dp_5), DimenUtil.getDimen(R.dimen.dp_5));
            roundTv.setLayoutParams(lp);
            // The dimension is in pixels and setTextSize expects sp, so it is converted first.
            roundTv.setTextSize(SpUtils.px2sp(DimenUtil.getDimen(R.dimen.sp_14)));
            roundTv.setGravity(Gravity.CENTER);
            roundTv.setTextColor(ContextCompat.getColor(mContext, R.color.blfy_main));
            roundTv.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.blfy_light_green));
            roundTv.getDelegate().setCornerRadius(DimenUtil.getDimen(R.dimen.dp_12));
            roundTv.setPadding(DimenUtil.getDimen(R.dimen.dp_15), 0, DimenUtil.getDimen(R.dimen.dp_15), 0);
            roundTv.setText(vo.copyContentName);
            printContentLayout.addView(roundTv);
        }
    }

    private void fillUsage() {
        List<BlfyParamUseVo> useList = detail.copyUseList;
        // An empty or missing list clears the usage text.
        if (useList == null || useList.size() == 0) {
            blytTv.setText("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (BlfyParamUseVo vo : useList) {
            sb.append(vo.copyUseName).append("\uff1b");
        }
        // Drops the trailing separator; uses A and B give "A；B；", shown as "A；B".
        blytTv.setText(sb.toString().substring(0, sb.toString().length() - 1));
    }

    private void fillConsignee() {
        receiverTv.setText(detail.consigneeName);
        mobileTv.setText(detail.consigneeTelephone);
        addressTv.setText(detail.consigneeDetailedAddress);
    }

    private void fillDelivery() {
        expressNumTv.setText(detail.expressNumber);
        sendTypeTv.setText(detail.deliveryModeName);
        payTypeTv.setText(detail.payModeName);
    }

    private void fillButtons() {
        // The bottom bar appears when the record is unchecked or rejected. Cancel appears only
        // when unchecked, and modify appears in both cases. Pay needs three things: the check
        // passed, the record is unpaid and time is left.
        bottomLayout.setVisibility((detail.isUnChecked() || detail.isRejected())
                ? View.VISIBLE : View.GONE);
        cancelTv.setVisibility(detail.isUnChecked() ? View.VISIBLE : View.GONE);
        modifyTv.setVisibility((detail.isUnChecked() || detail.isRejected())
                ? View.VISIBLE : View.GONE);
        payTv.setVisibility((detail.isCheckPassed() && detail.isUnPay() && detail.hasLeftTime())
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown when the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancelCountdown();
        }
    }

    @Override
    public void onEventBus(Event event) {
        // Each of the three success tags closes this screen.
        if ("BlfyCancelApplySuccessEvent".equals(event.tag)) {
            finish();
            return;
        }
        if ("BlfyModifyApplySuccessEvent".equals(event.tag)) {
            finish();
            return;
        }
        if ("BlfyPaySuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
