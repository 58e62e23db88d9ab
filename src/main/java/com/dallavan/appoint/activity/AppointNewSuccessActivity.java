/*
 * Shows the result of a successful appointment together with the pre-diagnosis text for that
 * order. onCreate reads recordId and organizationId, wires four click targets, requests the text
 * from auth/appointment/getPreDiagnosisText and registers with EventBus. Any Event posted on the
 * bus reloads the text, and onDestroy unregisters. The clicks lead to the edit, home,
 * record-detail and record-list screens, passing the two ids where a screen needs them.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description :预约挂号成功/门诊校检
 */
@Route(path = "/appoint/AppointNewSuccessActivity")
public class AppointNewSuccessActivity extends BaseActivity {
    @Autowired
    String recordId;
    @Autowired
    String organizationId;

    private LinearLayout contentLayout;
    private TextView backTv, detailTv, submitTv, contentTv;
    private HttpRequest detailRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_clinic_success);
        // Reads both ids straight from the intent, independent of the @Autowired injection.
        recordId = getIntent().getStringExtra("recordId");
        organizationId = getIntent().getStringExtra("organizationId");
        initViews();
        bindListeners();
        loadPreDiagnosis();
        // The isRegistered check means the subscriber is only added once. It pairs with the
        // unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        backTv = (TextView) findViewById(R.id.tv_back);
        detailTv = (TextView) findViewById(R.id.tv_detail);
        submitTv = (TextView) findViewById(R.id.submit_tv);
        contentTv = (TextView) findViewById(R.id.centent_tv);
    }

    private void bindListeners() {
        ClickUtil.setOnClickListener(contentLayout, this::onEditClick);
        ClickUtil.setOnClickListener(backTv, AppointNewSuccessActivity::goHome);
        ClickUtil.setOnClickListener(detailTv, this::onDetailClick);
        ClickUtil.setOnClickListener(submitTv, AppointNewSuccessActivity::goRecordList);
    }

    private void onEditClick(View v) {
        ARouter.getInstance().build("/appoint/AppointClinicEditActivity")
                .withString("organizationId", organizationId)
                .withString("recordId", recordId)
                .withBoolean("enable", true)
                .navigation();
    }

    private static void goHome(View v) {
        ARouter.getInstance().build("/app/MainTabActivity")
                .navigation();
    }

    private void onDetailClick(View v) {
        ARouter.getInstance().build("/appoint/AppointRecordDetailActivity")
                .withString("recordId", recordId)
                .withString("organizationId", organizationId)
                .navigation();
        // Only the detail path finishes this screen; the other clicks leave it on the stack.
        finish();
    }

    private static void goRecordList(View v) {
        ARouter.getInstance().build("/appoint/AppointRecordActivity").navigation();
    }

    // 加载预问诊内容
    private void loadPreDiagnosis() {
        // The loader's cancel action cancels detailRequest.
        showLoadingDialog("加载中...", this::cancelLoad);
        // Created lazily once, so repeated refreshes reuse the same request and cancelLoad always
        // has an object to cancel.
        if (detailRequest == null) {
            detailRequest = new HttpRequest();
        }
        detailRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/getPreDiagnosisText")
                .addParam("hisOrderNumber", recordId)
                .addParam("organizationId", organizationId)
                .onSuccess(this::onPreDiagnosisSucceed)
                .onFail(this::onPreDiagnosisError)
                .execute(this);
    }

    private void cancelLoad() {
        detailRequest.cancel();
    }

    private void onPreDiagnosisSucceed(String message, String json, String extra) {
        dismissLoadingDialog();
        if (!TextUtils.isEmpty(json)) {
            // The body is URL-decoded before display. A null or empty body leaves the previous
            // text in place.
            contentTv.setText(URLDecoder.decode(json));
        }
    }

    private void onPreDiagnosisError(int errorCode, String errorMessage) {
        ToastUtil.show(errorMessage);
        dismissLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(Event event) {
        loadPreDiagnosis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
