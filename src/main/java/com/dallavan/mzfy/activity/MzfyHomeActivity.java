/*
 * Outpatient cost list for the currently selected family member. onCreate sets up the toolbar and
 * family switcher, then loads only if a member is already selected. refreshPatient shows the name,
 * inflates the list area once and posts the patient's identifiers to the expense endpoint. On
 * success the parsed items replace the shared costList the adapter reads. Tapping a row opens the
 * detail screen with that item's codes. Tapping its status label queries hospital navigation and
 * goes to the first guide for the item's department. Choosing another family member reruns the
 * same refresh.
 */
package com.dallavan.mzfy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.mzfy.R;
import com.dallavan.mzfy.model.MzfyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊费用
 */
@Route(path = "/mzfy/MzfyHomeActivity")
public class MzfyHomeActivity extends BaseChangeFamilyActivity {
    private TextView nameTv;
    private ViewStub viewStub;
    private RecyclerView recyclerView;
    private CommonAdapter<MzfyVo> adapter;

    private HttpRequest httpRequest;

    /**
     * The adapter is built over this same list object, so refreshing the list means clearing and
     * refilling it, then notifying the adapter.
     */
    private List<MzfyVo> costList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzfy_activity_home);

        setupToolbar();

        setupFamilyClick();

        // Without a selected member there is nothing to query. Loading waits for onFamilyChanged.
        if (selectedFamily != null) {
            refreshPatient();
        }
    }

    private void setupToolbar() {
        StatusBarUtil.setTranslucent(this);
        initToolbar(getString(R.string.mzfy));
        StatusBarUtil.setNavigationIcon(mToolbar, R.drawable.base_back_white);
        StatusBarUtil.setToolbarPadding(this, mToolbar);

        nameTv = (TextView) findViewById(R.id.name_tv);
    }

    private void initLoadView() {
        // A ViewStub can be inflated only once, so a non-null viewStub marks the list area as
        // already built and later refreshes skip rebuilding it.
        if (viewStub != null) {
            return;
        }
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        viewStub.inflate();

        // The load helper and recycler view exist only after inflation, so loadCostList must not
        // run before this method.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout), R.color.main);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        adapter = new CommonAdapter<MzfyVo>(mContext, R.layout.mzfy_item_cost_list, costList) {
            @Override
            protected void convert(ViewHolder viewHolder, MzfyVo item, int position) {
                bindItem(viewHolder, item, position);
            }

            protected void bindItem(ViewHolder vh, final MzfyVo vo, int position) {
                vh.setText(R.id.date_tv, vo.getDate())
                        .setText(R.id.hospital_tv, TextUtils.isEmpty(vo.hospitalName) ? "" : vo.hospitalName)
                        .setVisible(R.id.divider_view, position != costList.size() - 1)
                        .setVisible(R.id.status_tv, vo.isUnPrintInvoice())
                        .setVisible(R.id.type_tv, !TextUtils.isEmpty(vo.outpatientTypeText))
                        .setText(R.id.type_tv, vo.outpatientTypeText)
                        .setVisible(R.id.guide_iv, AppConfig.guideEnabled)
                        .setText(R.id.department_tv, vo.departmentName);
                TextView amountTv = vh.getView(R.id.amount_tv);
                // costAmount is a string. If parsing or formatting throws, the error is logged and
                // the amount text is not set for this bind.
                try {
                    amountTv.setText(PriceFormatUtils.formatPrice(Double.parseDouble(vo.costAmount), 13, 16));
                } catch (Exception e) {
                    LogUtils.error("TAG", e.getMessage());
                }

                ClickUtil.setOnClickListener(vh.getItemView(),
                        v -> openDetail(vo, v));

                ClickUtil.setOnClickListener(vh.getView(R.id.status_tv),
                        v -> showGuide(vo, v));
            }

            private void openDetail(MzfyVo vo, View v) {
                ARouter.getInstance().build("/mzfy/MzfyDetailActivity")
                        .withString("patientCode", vo.patientCode)
                        .withString("invoiceNumber", vo.invoiceNumber)
                        .withString("hospitalCode", vo.hospitalCode)
                        .withString("paymentNumber", vo.paymentNumber)
                        .withBoolean("isCloud", false)
                        .navigation();
            }

            private void showGuide(MzfyVo vo, View v) {
                // The query uses the item's own hospital code, not the session's. The chosen guide
                // is opened with the item's department name.
                NavigationQuery.createWithLoading(true)
                        .queryNavigation(vo.hospitalCode, "007000", 7, data -> gotoGuide(vo, data));
            }

            private void gotoGuide(MzfyVo vo, List<GuideVo> data) {
                GuideVo guideVo = data.get(0);
                guideVo.gotoDestination(vo.departmentName);
            }
        };

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 就诊人切换 按钮
     */
    private void setupFamilyClick() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout),
                v -> onChangeFamilyClick(v));
    }

    private void onChangeFamilyClick(View v) {
        openFamilyPicker();
    }

    private void loadCostList() {
        mLoadViewHelper.showLoading("门诊费用查询中...");
        // One HttpRequest is created lazily and reused for every load and retry.
        if (httpRequest == null) {
            httpRequest = new HttpRequest();
        }
        httpRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/outpatient/listOutpatientExpenses")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientCode", selectedFamily.patientcode)
                .addParam("patientIdentityCardType", selectedFamily.cardtype)
                .addParam("patientIdentityCardNumber", selectedFamily.idcard)
                .addParam("patientMedicalCardType", "")
                .addParam("patientMedicalCardNumber", "")
                .onSuccess((status, data, message) -> onLoadSuccess(status, data, message))
                .onFail((code, message) -> onLoadFail(code, message))
                .execute(this);

    }

    private void onLoadSuccess(String status, String data, String message) {
        // The data string is parsed as a JSON array of MzfyVo. A null or empty result shows the
        // empty state and leaves costList as it was.
        List<MzfyVo> list = JSON.parseArray(data, MzfyVo.class);
        if (list != null && list.size() > 0) {
            costList.clear();
            costList.addAll(list);
            adapter.notifyDataSetChanged();
            // After new data arrives, the list returns to the top, so switching members does not
            // keep the old scroll position.
            recyclerView.scrollToPosition(0);
            mLoadViewHelper.showContent();
        } else {
            mLoadViewHelper.showEmpty();
        }
    }

    private void onLoadFail(int failCode, String failMsg) {
        ToastUtil.show(failMsg);
        // The error view's retry action reruns the whole load, including the loading message.
        mLoadViewHelper.showError(v -> onRetryClick(v));
    }

    private void onRetryClick(View v) {
        loadCostList();
    }

    @Override
    protected void onFamilyChanged(FamilyVo familyVo) {
        // The passed FamilyVo is not read here. refreshPatient reads selectedFamily instead.
        refreshPatient();
    }

    private void refreshPatient() {
        // The order matters: the name is set, then the list area is inflated if needed, and only
        // then is the request made that uses mLoadViewHelper.
        nameTv.setText(selectedFamily.realname);
        initLoadView();
        loadCostList();
    }

}
