/*
 * Loads one appointment's detail from the server and shows it, with entry points to cancel, to
 * location guidance and to patient info. onCreate reads the order number and hospital code from
 * intent extras, and initViews finds the views. loadDetail then posts the request behind a
 * cancellable loading dialog. On success the JSON is parsed into appointRecord, and fillViews
 * fills the text and sets the cancel button's visibility from the pay-type config. Only then does
 * bindListeners attach clicks, since every handler reads appointRecord. The page closes itself
 * when a cancel succeeds.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.AppConfig;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.callback2.SystemConfigCallback;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.model.SystemConfigVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.SystemConfigUtils;

import java.util.List;

@Route(path = "/appoint/AppointRecordDetailActivity")
public class AppointRecordDetailActivity extends BaseActivity {

    @Autowired
    String hisOrderNumber;
    @Autowired
    String hospitalCode;
    /**
     * Null until the detail request succeeds; click handlers are attached only after it is set, so
     * they can dereference it.
     */
    AppointRecordVo appointRecord;
    private HttpRequest request;

    private ImageView backIv;//返回按钮
    private TextView statusTv;//预约状态
    private TextView payStatusTv;//支付状态

    private TextView doctorTv;//医生
    private RoundTextView deptTv;//科室
    private TextView addressTv;//科室地址
    private TextView hospAreaTv;//院区
    private TextView dateTv;//看诊日期
    private TextView timeTv;//看诊时间
    private TextView nameTv;//患者
    private TextView cardNoTv;//就诊卡号
    private TextView costTv;//挂号费用
    private TextView cancelAppointTv;//取消预约按钮

    private LinearLayout clinicLayout;//就诊人
    private TextView clinicTv;//就诊人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_record_detail);
        // These extras overwrite whatever the router injected, so callers must pass recordId and
        // organizationId.
        hisOrderNumber = getIntent().getStringExtra("recordId");
        hospitalCode = getIntent().getStringExtra("organizationId");
        initViews();
        loadDetail();
    }

    private void initViews() {
        StatusBarUtil.setTranslucent(this);
        backIv = findViewById(R.id.back_iv);
        clinicLayout = findViewById(R.id.clinic_ll);
        //是否显示位置指引(navigation)
        findViewById(R.id.guide_iv).setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);
        ((LinearLayout.LayoutParams) backIv.getLayoutParams()).setMargins(0, StatusBarUtils.getStatusBarHeight(), 0, 0);
        statusTv = findViewById(R.id.status_tv);
        payStatusTv = findViewById(R.id.pay_status_tv);
        doctorTv = findViewById(R.id.doc_tv);
        deptTv = findViewById(R.id.dept_tv);
        addressTv = findViewById(R.id.address_tv);
        hospAreaTv = findViewById(R.id.hosp_area_tv);
        dateTv = findViewById(R.id.date_tv);
        timeTv = findViewById(R.id.time_tv);
        nameTv = findViewById(R.id.name_tv);
        cardNoTv = findViewById(R.id.mzh_tv);
        costTv = findViewById(R.id.cost_tv);
        clinicTv = findViewById(R.id.clinic_tv);
    }

    private boolean isPayTypeEnabled(SystemConfigVo vo) {
        // True only when the config value is exactly "1".
        return vo.parameterValue.equals("1");
    }

    /**
     * Runs after fillViews, which is where cancelAppointTv is looked up, so that view is already
     * assigned here.
     */
    private void bindListeners() {
        //返回
        backIv.setOnClickListener(v -> onBackClick(v));
        //取消预约
        ClickUtil.setOnClickListener(cancelAppointTv, v -> onCancelClick(v));
        //位置指引
        ClickUtil.setOnClickListener(findViewById(R.id.address_layout), v -> onAddressClick(v));
        //患者信息
        clinicTv.setText(appointRecord.orderStatus == 1 ? "编辑" : "查看");
        ClickUtil.setOnClickListener(clinicLayout, v -> onClinicClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCancelClick(View v) {
        ARouter.getInstance().build("/appoint/CancelAppointActivity")
                .withParcelable("appointRecordVo", appointRecord).navigation();
    }

    private void onAddressClick(View v) {
        if (AppConfig.guideEnabled) {
            // Queries guide targets for the record's hospital and hands the result list to
            // gotoGuide.
            NavigationQuery.createWithLoading(true).queryNavigation(
                    appointRecord.hospitalCode,
                    "001000",
                    1, list -> gotoGuide(list));
        }
    }

    private void gotoGuide(List list) {
        // Only the first entry of the result list is used, and the record's department name is the
        // destination.
        GuideVo vo = (GuideVo) list.get(0);
        vo.gotoDestination(appointRecord.departmentName);
    }

    private void onClinicClick(View v) {
        ARouter.getInstance().build("/appoint/AppointClinicEditActivity")
                .withString("recordId", appointRecord.hisOrderNumber)
                .withString("organizationId", appointRecord.hospitalCode)
                .withBoolean("enable", appointRecord.orderStatus == 1)
                .navigation();
    }

    //网络加载获取预约详情
    private void loadDetail() {
        showLoadingDialog("加载中...", () -> cancelRequest());
        // The request object is reused across calls so that cancelRequest can stop the one in
        // flight.
        if (request == null) {
            request = new HttpRequest();
        }
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/getAppointmentDetail")
                .addParam("hospitalCode", hospitalCode)
                .addParam("hisOrderNumber", hisOrderNumber)
                .onSuccess((code1, data, desc) -> onDetailLoaded(code1, data, desc))
                .onFail((code1, error) -> onDetailError(code1, error))
                .execute(this);
    }

    private void cancelRequest() {
        request.cancel();
    }

    private void onDetailLoaded(String code, String data, String desc) {
        dismissLoadingDialog();
        appointRecord = JSON.parseObject(data, AppointRecordVo.class);
        // If parsing yields null, the views stay empty and no listeners are bound.
        if (appointRecord != null) {
            fillViews();
            bindListeners();
        }
    }

    private void onDetailError(int code, String error) {
        ToastUtil.show(error);
        dismissLoadingDialog();
    }

    private void fillViews() {
        statusTv.setText(appointRecord.getOrderStatusStr());
        payStatusTv.setText(appointRecord.getPayStatusStr(mContext));
        doctorTv.setText(appointRecord.doctorName);
        deptTv.setText(appointRecord.departmentName);
        addressTv.setText(appointRecord.departmentLocation);
        dateTv.setText(appointRecord.scheduleDate);
        hospAreaTv.setText(appointRecord.hospitalName);
        timeTv.setText(appointRecord.getDiagnoseTime());
        nameTv.setText(appointRecord.patientName);
        cardNoTv.setText(appointRecord.patientMedicalCardNumber);
        // A regFee that does not parse as a number leaves the cost text unchanged and only logs
        // the error.
        try {
            double v = Double.parseDouble(appointRecord.regFee);
            costTv.setText(PriceFormatUtils.formatPrice(v, 12, 16));
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }
        // Looked up here, before the config callback and bindListeners, both of which use it.
        cancelAppointTv = findViewById(R.id.cancel_appoint_tv);
        SystemConfigUtils.fetchParameter(this, "OA_pay_type", "1", new SystemConfigCallback() {
            @Override
            public void onConfigLoaded(SystemConfigVo... systemConfigVo) {
                final SystemConfigVo vo = systemConfigVo[0];
                if (isPayTypeEnabled(vo)) {//支付功能可用
                    //本地时间与服务器返回的参考时间之差
                    long diff = System.currentTimeMillis() - appointRecord.localCurrentTime;
                    //剩余支付时间(毫秒)
                    long remainMillis = appointRecord.remainingPaymentTime * 1000L - diff;
                    // Example: with remainingPaymentTime 900 and 60,000 ms passed since
                    // localCurrentTime, remainMillis is 900,000 − 60,000 = 840,000, so an unpaid
                    // record that is still to be visited shows the cancel button; once the window
                    // runs out it is hidden.
                    cancelAppointTv.setVisibility(appointRecord.isUnPay() && remainMillis > 0 && appointRecord.isToDiagnose() ? View.VISIBLE : View.GONE);
                    //localCurrentTime：服务器返回的本地参考时间，remainingPaymentTime：剩余付款时间(秒）
                } else {//支付功能不可用
                    // When payment is off, cancelling depends only on the record still awaiting a
                    // visit.
                    cancelAppointTv.setVisibility(appointRecord.isToDiagnose() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onConfigError(String error) {
                // A config failure falls back to the same rule as payment being disabled.
                cancelAppointTv.setVisibility(appointRecord.isToDiagnose() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onEventBus(Event event) {
        // The detail shown here belongs to the record that was just cancelled, so the page is
        // closed instead of left open.
        if ("CancelAppointSuccessEvent".equals(event.tag)) {//取消预约成功（关闭本页面）
            finish();
        }
    }
}
