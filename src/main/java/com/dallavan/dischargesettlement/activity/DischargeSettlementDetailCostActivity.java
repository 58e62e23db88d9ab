/*
 * Cost detail screen for one discharge settlement. onCreate builds the list and then calls
 * loadDetail, which requests the cost detail using the logged-in user's hospital code and the
 * identity and record fields of the injected familyVo. On success showDetail fills the header text
 * fields, then clears and rebuilds groupList, the list handed to the adapter at construction, and
 * calls adapter.refresh().
 */
package com.dallavan.dischargesettlement.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.dischargesettlement.R;
import com.dallavan.dischargesettlement.adapter.CyjsDetailCostAdapter;
import com.dallavan.dischargesettlement.model.CyjsDetailCostChildVo;
import com.dallavan.dischargesettlement.model.CyjsDetailCostGroupVo;
import com.dallavan.dischargesettlement.model.CyjsDetailInfoVo;
import com.dallavan.dischargesettlement.model.InhospitalFamilyVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员，出院结算详情页
 */
@Route(path = "/cyjs/DischargeSettlementDetailActivity")
public class DischargeSettlementDetailCostActivity extends BaseActivity {


    /**
     * The name must match the Intent extra key that the injector reads and the home screen sends.
     */
    @Autowired(name = "inhospitalFamilyVo")
    InhospitalFamilyVo familyVo;


    private CyjsDetailCostAdapter adapter;
    /**
     * One wrapper per cost group, holding the group, its child costs and its expanded state; it is
     * rebuilt on each non-empty response.
     */
    private List<ExpandableGroupWrapper<CyjsDetailCostGroupVo, CyjsDetailCostChildVo>> groupList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyjs_activity_detail);
        initViews();
        // Runs after initViews, so the adapter exists before any response arrives.
        loadDetail();
    }

    protected void initViews() {
        initToolbar("出院费用详情");

        adapter = new CyjsDetailCostAdapter(mContext, groupList);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Requires familyVo to be non-null, because its three fields are read while the request is
     * built.
     */
    protected void loadDetail() {

        HttpClient.getInstance()
                .url("auth/hospitalization/getDischargeCostDetail")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientIdentityCardType", familyVo.patientIdentityCardType)
                .addParam("patientIdentityCardNumber", familyVo.patientIdentityCardNumber)
                .addParam("inHospitalRecordNumber", familyVo.inHospitalRecordNumber)
                .request(new ObjectResponseParser<CyjsDetailInfoVo>() {
                })
                .subscribe(new ApiObserver<CyjsDetailInfoVo>() {
                    @Override
                    protected void onSuccess(CyjsDetailInfoVo data) {
                        onDetailReceived(data);
                    }

                    // A null body is ignored, and the screen keeps its empty fields.
                    protected void onDetailReceived(CyjsDetailInfoVo info) {
                        if (info != null) {
                            showDetail(info);
                        }
                    }

                    @Override
                    public void onError(HttpException error) {
                        // Errors only show a toast; this screen offers no retry.
                        ToastUtil.show(error.getMessage());
                    }
                });


    }


    private void showDetail(CyjsDetailInfoVo cyjsDetailInfoVo) {
        setText(R.id.total_cost_tv, cyjsDetailInfoVo.getTotalCost());//总费用
        setText(R.id.deposit_cost_tv, cyjsDetailInfoVo.getDepositCost());//已缴存款
        setText(R.id.medical_expenses_cost_tv, cyjsDetailInfoVo.getMedicalExpensesCost());//医保支付

        setText(R.id.name_tv, cyjsDetailInfoVo.patientName);
        setText(R.id.age_tv, cyjsDetailInfoVo.getAge());
        setText(R.id.sex_tv, cyjsDetailInfoVo.getSex());
        setText(R.id.zyhm_tv, cyjsDetailInfoVo.inHospitalRecordNumber);

        List<CyjsDetailCostGroupVo> costList = cyjsDetailInfoVo.mainCostList;
        // A null or empty cost list keeps the previous groups and skips the refresh.
        if (costList != null && costList.size() > 0) {
            groupList.clear();
            for (int i = 0; i < costList.size(); i++) {
                CyjsDetailCostGroupVo vo = costList.get(i);
                // Each group's isExpanded flag becomes the wrapper's initial expanded state.
                groupList.add(new ExpandableGroupWrapper<CyjsDetailCostGroupVo, CyjsDetailCostChildVo>(vo, vo.costList, vo.isExpanded));
            }
            adapter.refresh();
        }
    }


}
