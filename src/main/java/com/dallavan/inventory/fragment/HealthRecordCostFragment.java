/*
 * Shows an inpatient cost screen: a header with the admission period and total fee, and below it
 * an expandable list with one group per cost date, whose children are that date's cost items.
 * initViews must run before loadData, because it binds the views, builds the adapter over the
 * shared dataList and reads the record numbers from the arguments. loadData fetches one
 * InventoryVo, fills the header through showHospitalInfo, rebuilds dataList and switches the
 * LoadViewHelper between its loading, content, empty and error states.
 */
package com.dallavan.inventory.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.fragment.BaseRvLazyLoadFragment;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.inventory.R;
import com.dallavan.inventory.adapter.HealthRecordZyfyadapter;
import com.dallavan.inventory.model.CostDateVo;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;
import com.dallavan.inventory.model.InventoryVo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 住院费用界面
 */
@Route(path = "/zyfy/InPatientCostFragment")
public class HealthRecordCostFragment extends BaseRvLazyLoadFragment<ExpandableGroupWrapper<CostDateVo, CostDetailVo>> {
    /**
     * 日期
     */
    private String inDate = "";
    /**
     * inDate and outDate keep their last non-empty value across loads, because showHospitalInfo
     * only overwrites them when the response carries a date; before any date arrives, both format
     * as empty strings.
     */
    private String outDate = "";
    private TextView inHospitalDateView;

    private TextView inHospitalCostView;

    private String emergencyNumber;
    private String inhospitalNumber;

    private HealthRecordZyfyadapter costAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.health_record_fragment_inpatient_cost;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        refreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so the only way to reload is the retry action of the
        // error view set up in loadData.
        refreshLayout.setEnabled(false);
        recyclerView = getView().findViewById(com.dallavan.common.R.id.recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());

        // The adapter wraps the base class's dataList directly, so loadData changes that list in
        // place and then calls refresh rather than handing over a new list.
        costAdapter = new HealthRecordZyfyadapter(mContext, dataList);
        recyclerView.setAdapter(costAdapter);

        // loadData drives every loading, content, empty and error state through this helper, which
        // is attached to refreshLayout.
        loadViewHelper = new LoadViewHelper(refreshLayout, R.color.main);

        inHospitalDateView = getView().findViewById(R.id.in_hospital_date);
        inHospitalCostView = getView().findViewById(R.id.in_hospital_cost);

        // getArguments() returns null when the fragment was created without a Bundle, so this
        // fragment has to be given one; a missing key just leaves the number null.
        emergencyNumber = getArguments().getString("emergencyNumber");
        inhospitalNumber = getArguments().getString("inhospitalNumber");
    }

    @Override
    public MultiItemTypeAdapter<ExpandableGroupWrapper<CostDateVo, CostDetailVo>> createAdapter(List<ExpandableGroupWrapper<CostDateVo, CostDetailVo>> dataList) {
        // Returns no adapter; the list uses the HealthRecordZyfyadapter built in initViews
        // instead.
        return null;
    }

    @Override
    public void loadData() {
        // The request is keyed on emergencyNumber as the record number, with queryType fixed at
        // "4" and the logged-in user's hospital code.
        HttpClient.getInstance()
                .url("auth/hospitalization/listHospitalizationPaymentDate")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())

                .addParam("queryType", "4")
                .addParam("inHospitalRecordNumber", emergencyNumber)//住院记录编号
                .request(new ObjectResponseParser<InventoryVo>() {
                })
                .compose(ClickUtil.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // doOnSubscribe runs when the subscription starts, so the loading view
                        // appears before the request goes out.
                        loadViewHelper.showLoading();
                    }
                })
                .subscribe(new ApiObserver<InventoryVo>() {
                    @Override
                    protected void onSuccess(InventoryVo data) {
                        if (data != null) {
                            // The header is filled even when the cost list turns out to be empty.
                            showHospitalInfo(data);
                            List<CostDateVo> mainCostList = data.costDateList;
                            if (mainCostList != null && mainCostList.size() > 0) {
                                // dataList is cleared only when the response has a non-empty
                                // costDateList; on both empty branches the old groups stay in the
                                // list behind the empty view.
                                dataList.clear();
                                for (CostDateVo costDateVo : mainCostList) {

                                    // Dates whose mainCostList is null or empty are skipped, so
                                    // there can be fewer groups than dates; if every date is
                                    // skipped, the list ends up empty while the content view is
                                    // still shown.
                                    if (CollectionUtils.isNotEmpty(costDateVo.mainCostList)) {
                                        List<CostDetailVo> costDetailVos = new ArrayList<>();
                                        for (CostVo costVo : costDateVo.mainCostList) {
                                            // The items of all CostVo entries under one date are
                                            // flattened into a single group; for example, a date
                                            // with two CostVo holding 2 and 3 items becomes one
                                            // group of 5 children.
                                            costDetailVos.addAll(costVo.costList);
                                        }
                                        dataList.add(new ExpandableGroupWrapper<>(costDateVo, costDetailVos));
                                    }
                                }
                                costAdapter.refresh();
                                loadViewHelper.showContent();
                            } else {
                                loadViewHelper.showEmpty();
                            }
                        } else {
                            loadViewHelper.showEmpty();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        // The error view's click handler calls loadData again, which shows the
                        // loading view and repeats the same request.
                        loadViewHelper.showError(v -> loadData());
                    }
                });
    }

    /**
     * 构建住院费用信息
     *
     * @param inventoryVo
     */
    private void showHospitalInfo(InventoryVo inventoryVo) {
        //注意：请用html格式
        if (!TextUtils.isEmpty(inventoryVo.inDate)) {
            // Keeps at most the first 10 characters, so a value shaped like yyyy-MM-dd HH:mm:ss is
            // cut to yyyy-MM-dd, while a shorter value is used whole.
            inDate = inventoryVo.inDate.length() > 10 ? inventoryVo.inDate.substring(0, 10) : inventoryVo.inDate;
        }
        if (!TextUtils.isEmpty(inventoryVo.outDate)) {
            outDate = inventoryVo.outDate.length() > 10 ? inventoryVo.outDate.substring(0, 10) : inventoryVo.outDate;
        }

        // Both lines go through Html.fromHtml because the string resources carry markup; the dates
        // fill the inhospital_date placeholders in the order inDate, outDate.
        inHospitalDateView.setText(Html.fromHtml(getString(R.string.inhospital_date, inDate, outDate)));
        // totalFee is turned into text with String.valueOf, with no number formatting applied.
        inHospitalCostView.setText(Html.fromHtml(getString(R.string.inhospital_cost, String.valueOf(inventoryVo.totalFee))));
    }
}
