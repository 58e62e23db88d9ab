/*
 * Screen showing one outpatient payment's fee detail. It is reached by the route path with extras
 * naming the patient, invoice, payment, hospital and cloud flag. setupViews creates the group list
 * and recycler view, then loadData posts those values to the fee-detail endpoint. The success path
 * fills the header text views and rebuilds expandable cost groups from the response's records for
 * MzfyCostTypeAdapter. Null data shows the empty state, and errors go to onLoadError. The guide
 * button, when enabled in AppConfig, queries navigation for the hospital and opens the first
 * result.
 */
package com.dallavan.mzfy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.mzfy.R;
import com.dallavan.mzfy.adapter.MzfyCostTypeAdapter;
import com.dallavan.mzfy.model.CostDetailTypeChildVo;
import com.dallavan.mzfy.model.CostDetailTypeGroupVo;
import com.dallavan.mzfy.model.CostDetailVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The route path here is the one the list screen builds to open this activity.
 */
@Route(path = "/mzfy/MzfyDetailActivity")
public class MzfyDetailActivity extends BaseRvActivity<CostDetailTypeGroupVo> {
    /**
     * These fields are filled from intent extras by the generated ARouter injector, keyed by each
     * annotation name.
     */
    @Autowired(name = "patientCode")
    String patientCode;
    @Autowired(name = "invoiceNumber")
    String invoiceNumber;
    @Autowired(name = "paymentNumber")
    String paymentNumber;
    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "hospitalCode")
    String hospitalCode;

    private TextView guideTv;

    /**
     * The group list is created once in setupViews, then cleared and refilled on each successful
     * load.
     */
    private List<ExpandableGroupWrapper<CostDetailTypeGroupVo, CostDetailTypeChildVo>> expandableGroups;


    @Override
    protected int getLayoutId() {
        return R.layout.mzfy_activity_detail;
    }

    @Override
    protected View getLoadView() {
        return findViewById(R.id.scroll_layout);
    }

    @Override
    protected void initViews() {
        initToolbar("费用详情");
        guideTv = findViewById(R.id.guide_tv);
        guideTv.setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);
        // A missing or empty hospitalCode extra falls back to the logged-in user's hospital code.
        // Both loadData and the guide query use that code.
        hospitalCode = TextUtils.isEmpty(hospitalCode) ? UserSession.getLoginUser().getHospitalCode() : hospitalCode;

        ClickUtil.setOnClickListener(guideTv, v -> onRetryClick(v));
    }

    /**
     * Does nothing unless guide support is enabled. Otherwise it queries navigation for the
     * current hospitalCode and passes the result to openGuide.
     */
    private void onRetryClick(View v) {
        if (AppConfig.guideEnabled) {
            NavigationQuery.createWithLoading(true)
                    .queryNavigation(hospitalCode, "004000", 7, data -> openGuide(data));
        }
    }

    private static void openGuide(List<GuideVo> data) {
        // Only the first returned entry is used, with a null destination argument.
        GuideVo guideVo = data.get(0);
        guideVo.gotoDestination(null);
    }

    @Override
    public void setupViews(@Nullable Bundle savedInstanceState) {
        // The list must exist before loadData, because showDetail clears and refills it.
        expandableGroups = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());
        loadViewHelper = new LoadViewHelper(getLoadView(), R.color.main);
        // The first request starts as soon as the views are set up.
        loadData();
    }

    @Override
    protected void loadData() {
        HttpClient.getInstance().url("auth/diagnosisPayment/getFeeDetail")
                .addParam("hospitalCode", hospitalCode)
                .addParam("patientCode", patientCode)
                .addParam("invoiceNumber", invoiceNumber)
                .addParam("outpatientType", isCloud ? 2 : 1)
                .addParam("paymentNumber", paymentNumber)
                .request(new ObjectResponseParser<CostDetailVo>() {
                })
                .compose(ClickUtil.bindLifecycle(this, this))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        // The response parser is typed for CostDetailVo, so the untyped data is
                        // cast back to it.
                        handleSuccess((CostDetailVo) data);
                    }

                    protected void handleSuccess(CostDetailVo data) {
                        // A null body counts as empty data rather than an error.
                        if (data != null) {
                            showContent();
                            showDetail(data);
                        } else {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        onLoadError(e.getMessage());
                    }
                });
    }

    private void showDetail(CostDetailVo data) {
        TextView payStatusTv = findViewById(R.id.pay_status_tv);
        payStatusTv.setText(data.getPayStatusText());
        payStatusTv.setBackgroundResource(data.getPayStatusBgRes());
        setText(R.id.invoice_print_status_tv, data.getInvoiceStatusText());
        // Total fee and amount paid are formatted by PriceFormatUtils with the same size
        // arguments.
        setText(R.id.sum_cost_tv, PriceFormatUtils.formatPrice(data.totalFee, 18, 16));
        setText(R.id.own_cost_tv, PriceFormatUtils.formatPrice(data.payAmount, 18, 16));
        setText(R.id.invoice_num_tv, data.invoiceNumber);
        setText(R.id.cost_date_tv, data.payTime);
        setText(R.id.pay_channel_tv, data.payModeText);
        setText(R.id.pay_serial_num_tv, data.agtOrderNumber);

        // The refund section is shown only when payStatus is the string "3". The refund fields are
        // set either way.
        setVisible(R.id.refund_layout, "3".equals(data.payStatus));
        setText(R.id.refund_date_tv, data.refundTime);
        setText(R.id.refund_serial_num_tv, data.refundNumber);

        // The patient name is filled only when there is at least one cost record.
        if (data.record != null && !data.record.isEmpty()) {
            setText(R.id.patient_name_tv, data.patientName);
        }
        // Clearing first stops repeated loads from stacking groups. A fresh adapter over the same
        // list is then attached each time.
        expandableGroups.clear();
        expandableGroups.addAll(buildCostGroups(data.record));
        MzfyCostTypeAdapter adapter = new MzfyCostTypeAdapter(mContext, expandableGroups);
        recyclerView.setAdapter(adapter);
    }

    private List<ExpandableGroupWrapper<CostDetailTypeGroupVo, CostDetailTypeChildVo>> buildCostGroups(List<CostDetailTypeGroupVo> costList) {
        List<ExpandableGroupWrapper<CostDetailTypeGroupVo, CostDetailTypeChildVo>> groupList = new ArrayList<>();
        // Null records give an empty group list, so the adapter shows no groups.
        if (costList == null) {
            return groupList;
        }
        for (int i = 0; i < costList.size(); i++) {
            CostDetailTypeGroupVo vo = costList.get(i);
            // Every group starts expanded. The flag is written on the data object and also passed
            // to the wrapper.
            vo.isExpand = true;

            groupList.add(new ExpandableGroupWrapper<>(vo, vo.details, vo.isExpand));
        }
        return groupList;
    }

    @Override
    protected MultiItemTypeAdapter<CostDetailTypeGroupVo> createAdapter(List<CostDetailTypeGroupVo> dataList) {
        return null;
    }

}
