/*
 * Shows a patient's hospitalization costs as an expandable list in two modes, under a summary
 * header. setupViews trims costDate, attaches ZyfyAdapter to the shared items list, runs
 * loadDayCost through loadData, and then wires the click handlers in onRefresh. The daily mode
 * queries one date by identity card, sending costDate as both begin and end date. The category
 * mode queries by inHospitalRecordNumber. Both modes clear and refill items, then call
 * zyfyAdapter.refresh. Day navigation and the date picker only rewrite costDate before reloading,
 * and the summary header is filled once, from the first non-null daily response.
 */
package com.dallavan.inventory.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.utils.TextUtils;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.inventory.R;
import com.dallavan.inventory.adapter.ZyfyAdapter;
import com.dallavan.inventory.model.CostDateVo;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;
import com.dallavan.inventory.model.InventoryVo;

import java.util.Calendar;
import java.util.List;

/**
 * 根据用户条件查询历史住院费用信息。
 */
@Route(path = "/zyfy/ZyfyHistoryDetailActivity")
public class ZyfyHistoryDetailActivity extends BaseRvActivity<ExpandableGroupWrapper<CostVo, CostDetailVo>> {
    /**
     * Filled by ARouter from the route's extras under these names. The card type and number key
     * the daily query, and the record number keys the category query.
     */
    @Autowired(name = "patientIdentityCardType")
    String patientIdentityCardType;//患者身份证件类型
    @Autowired(name = "patientIdentityCardNumber")
    String patientIdentityCardNumber;//患者身份证件号码
    /**
     * Overwritten by day navigation and the date picker, so it always holds the date the next
     * daily request will send and show.
     */
    @Autowired(name = "costDate")
    String costDate;//查询费用的日期
    @Autowired(name = "inHospitalRecordNumber")
    String inHospitalRecordNumber;//住院流水号
    private TextView queryByTypeTv;//按类型查询按钮
    private TextView queryByDateTv;//日明细查询按钮
    private ImageView beforeIv;//前一天按钮
    private ImageView afterIv;//后一天按钮
    private ImageView dateSelectIv;//选择日期按钮
    private TextView dateTv;//选择日期
    private TextView dayCostTv;//日明细费用

    private ZyfyAdapter zyfyAdapter;
    /**
     * Stays false until a daily response with a non-null body arrives, so a failed or empty first
     * call lets a later one fill the header.
     */
    private boolean summaryLoaded;//概要信息是否已加载
    /**
     * Starts at 0, which matches the daily query that setupViews runs first.
     */
    private int viewMode;//费用展示方式，0：按日明细费用显示、1：按用户当前住院的费用分类显示。

    @Override
    protected int getLayoutId() {
        return R.layout.zyfy_activity_history_detail;
    }

    @Override
    protected void initViews() {
        initToolbar("住院费用");
        recyclerView = findViewById(R.id.recyclerview);
        queryByTypeTv = findViewById(R.id.query_by_type_tv);
        queryByDateTv = findViewById(R.id.query_by_date_tv);
        beforeIv = findViewById(R.id.before_iv);
        afterIv = findViewById(R.id.after_iv);
        dateSelectIv = findViewById(R.id.date_select_iv);
        dateTv = findViewById(R.id.date_tv);
        dayCostTv = findViewById(R.id.day_cost_tv);
    }

    @Override
    protected void setupViews(@Nullable Bundle savedInstanceState) {
        // Only the first 10 characters are kept. They are shown in dateTv, sent as the query dates
        // and passed to DateUtil for day stepping.
        if (!TextUtils.isEmpty(costDate) && costDate.length() > 10) {
            costDate = costDate.substring(0, 10);
        }
        recyclerView.setLayoutManager(createLayoutManager());
        // The adapter keeps the same items list, which is why the loaders can clear and refill
        // items and then just call refresh.
        zyfyAdapter=new ZyfyAdapter(mContext,items);
        recyclerView.setAdapter(zyfyAdapter);
        loadViewHelper = new LoadViewHelper(getLoadView(), R.color.main);
        loadData();
        // Only attaches click listeners; the first request has already been started by loadData
        // above.
        onRefresh();
    }

    @Override
    protected void loadData() {
        loadDayCost();
    }

    @Override
    protected MultiItemTypeAdapter<ExpandableGroupWrapper<CostVo, CostDetailVo>> createAdapter(List<ExpandableGroupWrapper<CostVo, CostDetailVo>> items) {
        return null;
    }

    private void onRefresh() {
        queryByTypeTv.setOnClickListener(this::onQueryByType);
        queryByDateTv.setOnClickListener(this::onQueryByDate);
        beforeIv.setOnClickListener(this::onPrevDate);
        afterIv.setOnClickListener(this::onNextDate);
        dateSelectIv.setOnClickListener(this::onRetryClick);
    }

    /**
     * 按类型查询
     *
     * @param view view
     */
    private void onQueryByType(View view) {
        // The guard makes a tap on the already active mode do nothing, so no duplicate request is
        // sent.
        if (viewMode != 1) {
            viewMode = 1;
            // The date bar is hidden because the category data is not tied to costDate.
            setVisible(R.id.daily_layout, false);
            queryByTypeTv.setTextColor(getResources().getColor(R.color.main));
            queryByDateTv.setTextColor(getResources().getColor(R.color.text_secondary));
            loadCostAggregation();
        }
    }

    /**
     * 日明细查询
     *
     * @param view view
     */
    private void onQueryByDate(View view) {
        // Switching back always re-runs the daily query for the current costDate, so the list
        // replaces the category data.
        if (viewMode != 0) {
            viewMode = 0;
            setVisible(R.id.daily_layout, true);
            queryByDateTv.setTextColor(getResources().getColor(R.color.main));
            queryByTypeTv.setTextColor(getResources().getColor(R.color.text_secondary));
            loadDayCost();
        }
    }

    /**
     * 前一天
     *
     * @param view view
     */
    private void onPrevDate(View view) {
        // Only the date changes; viewMode is left as it is and the daily query is run directly.
        costDate = DateUtil.getPreviousDay(costDate);
        loadDayCost();
    }

    /**
     * 后一天
     *
     * @param view view
     */
    private void onNextDate(View view) {
        costDate = DateUtil.getNextDay(costDate);
        loadDayCost();
    }

    /**
     * 选择日期
     *
     * @param view view
     */
    private void onRetryClick(View view) {
        // Opens the date picker rather than retrying a request.
        showDatePicker();
    }

    /**
     * 根据日期加载费用
     */
    private void loadDayCost() {
        // The label is updated before the request, so it shows the requested date even if the call
        // fails.
        dateTv.setText(costDate);
        HttpClient.getInstance().url("auth/hospitalization/listHospitalizationPaymentDate")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryType", "2")
                .addParam("patientIdentityCardType", patientIdentityCardType)
                .addParam("patientIdentityCardNumber", patientIdentityCardNumber)
                .addParam("costBeginDate", costDate)
                .addParam("costEndDate", costDate)
                .request(new ObjectResponseParser<InventoryVo>() {
                })
                .compose(ClickUtil.bindLifecycle(ZyfyHistoryDetailActivity.this, ZyfyHistoryDetailActivity.this))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object value) {
                        InventoryVo result = (InventoryVo) value;
                        showResult(result);
                    }

                    protected void showResult(InventoryVo value) {
                        if (value != null) {
                            //每日住院费用信息
                            List<CostDateVo> vos = value.costDateList;
                            // Only the first CostDateVo is read, because the request covers a
                            // single day.
                            if (vos != null && vos.size() > 0) {
                                dayCostTv.setText(PriceFormatUtils.formatPrice(vos.get(0).totalCost, 14, 18));
                                // The old groups are removed before adding new ones, so groups
                                // from another day or mode never mix in.
                                items.clear();
                                for (CostVo costVo : vos.get(0).mainCostList) {
                                    items.add(new ExpandableGroupWrapper<>(costVo, costVo.costList));
                                }
                                zyfyAdapter.refresh();
                                loadViewHelper.showContent();
                            } else {
                                // An empty day still shows a zero total instead of the previous
                                // day's amount.
                                dayCostTv.setText(PriceFormatUtils.formatPrice(0, 14, 18));
                                ToastUtil.show("未查询到住院费用记录");
                                loadViewHelper.showEmpty();
                            }
                            // This runs for both the filled and the empty branch, so the header
                            // can come from a response that has no daily entries.
                            if (!summaryLoaded) {
                                summaryLoaded = true;
                                showInventory(value);
                            }
                        } else {
                            ToastUtil.show("未查询到住院费用记录");
                            loadViewHelper.showEmpty();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show(e.getMessage());
                        // The retry handler calls loadDayCost again, which reads costDate at that
                        // moment rather than at the time of the failure.
                        loadViewHelper.showError(this::retryLoad);
                    }

                    private void retryLoad(View view) {
                        loadDayCost();
                    }
                });
    }

    /**
     * 显示费用概要。
     */
    private void showInventory(InventoryVo value) {
        // The settlement type badge is filled, then hidden when the value is empty.
        setText(R.id.nature_rtv, value.settleType);
        setVisible(R.id.nature_rtv, !TextUtils.isEmpty(value.settleType));
        setText(R.id.patient_name_tv, value.patientName);
        // The hospital name comes from the logged-in user, not from the response.
        setText(R.id.hospital_name_tv, UserSession.getLoginUser().title);
        setText(R.id.department_tv, value.departmentName);
        setText(R.id.total_cost_tv, PriceFormatUtils.formatPrice(value.totalFee, 18, 18));
        setText(R.id.self_cost_tv, PriceFormatUtils.formatPrice(value.selfFee, 18, 18));
        setText(R.id.medical_expenses_cost_tv, PriceFormatUtils.formatPrice(value.medicalExpensesCost, 18, 18));

        // Each date is cut to its first 10 characters. An empty value becomes null, which hides
        // the stay row below.
        String inDate = TextUtils.isEmpty(value.inDate) ? null : (value.inDate.length() > 10 ? value.inDate.substring(0, 10) : value.inDate);
        String outDate = TextUtils.isEmpty(value.outDate) ? null : (value.outDate.length() > 10 ? value.outDate.substring(0, 10) : value.outDate);
        // The length-of-stay row needs both dates. If either one is missing, the whole row is
        // hidden and inDays is not shown.
        if (TextUtils.isEmpty(inDate) || TextUtils.isEmpty(outDate)) {
            setVisible(R.id.inhospital_days_num_tv, false);
        } else {
            setText(R.id.inhospital_days_num_tv, StringUtils.joinObjectsWithSpace("住院天数", inDate, "—", outDate, "共", value.inDays, "天"));
            setVisible(R.id.inhospital_days_num_tv, true);
        }
    }

    /*
     * 根据住院流水号获取费用分类信息
     */
    private void loadCostAggregation() {
        // This request does not use costDate and does not update dayCostTv or the summary header.
        HttpClient.getInstance().url("auth/hospitalization/getCostAggregation")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("inHospitalRecordNumber", inHospitalRecordNumber)
                .request(new ObjectResponseParser<InventoryVo>() {
                })
                .compose(ClickUtil.bindLifecycle(ZyfyHistoryDetailActivity.this, ZyfyHistoryDetailActivity.this))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object value) {
                        InventoryVo result = (InventoryVo) value;
                        showResult(result);
                    }

                    protected void showResult(InventoryVo value) {
                        // A null body, a null category list and an empty category list all lead to
                        // the same empty state.
                        if (value != null && value.mainCostList != null && !value.mainCostList.isEmpty()) {
                            items.clear();
                            for (CostVo costVo : value.mainCostList) {
                                items.add(new ExpandableGroupWrapper<>(costVo, costVo.costList));
                            }
                            zyfyAdapter.refresh();
                            loadViewHelper.showContent();
                        } else {
                            ToastUtil.show("未查询到住院费用记录");
                            loadViewHelper.showEmpty();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show(e.getMessage());
                        loadViewHelper.showError(this::retryLoad);
                    }

                    private void retryLoad(View view) {
                        loadCostAggregation();
                    }
                });
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        // The dialog opens on today's date, not on costDate.
        DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, this::onDateSet, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 获取点击的日期
     *
     * @param view        view
     * @param year        year
     * @param monthOfYear monthOfYear
     * @param dayOfMonth  dayOfMonth
     */
    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so they are shifted to 1–12 before formatting. For
        // example, month index 0 with day 5 gives monthStr "01" and dayStr "05", producing
        // year-01-05.
        monthOfYear++;
        String monthStr = monthOfYear < 10 ? "0" + monthOfYear : "" + monthOfYear;
        String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
        costDate = year + "-" + monthStr + "-" + dayStr;
        loadDayCost();
    }
}
