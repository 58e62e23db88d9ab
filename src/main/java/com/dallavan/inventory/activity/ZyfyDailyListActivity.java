/*
 * Shows one day's hospitalization costs for the selected family member and lets the user step back
 * or forward a day or pick one from a calendar. Each day handler sets currentDate, copies it into
 * both date labels through refreshDateViews, then calls loadPayments. The JSON response fills
 * groupList, which ZyfyAdapter shares, and the summary labels. An AppBarLayout offset listener
 * swaps between the full header and a compact bar with a fixed date row, and headerState makes
 * each swap run once per change. A family member must be selected before any load, and changing
 * the member reloads the day already shown.
 */
package com.dallavan.inventory.activity;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.inventory.R;
import com.dallavan.inventory.adapter.ZyfyAdapter;
import com.dallavan.inventory.model.CostDateVo;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;
import com.dallavan.inventory.model.InventoryVo;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(path = "/zyfy/ZyfyDailyListActivity")
public class ZyfyDailyListActivity extends BaseChangeFamilyActivity {
    /**
     * Day being shown, first from DateUtil.formatDate and later built in onDateSet as year-MM-dd
     * with zero padding; it is sent as both the begin and the end date of the query.
     */
    private String currentDate;
    /**
     * This list instance is handed to ZyfyAdapter in initViews, so it is cleared and refilled in
     * place and then adapter.refresh is called; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<ExpandableGroupWrapper<CostVo, CostDetailVo>> groupList = new ArrayList<>();
    private ZyfyAdapter adapter;
    /**
     * Null until the first offset callback; it is compared with the new state so collapseHeader
     * and expandHeader run once per change, not on every scroll step.
     */
    private CollapseState headerState;
    private ActionBar actionBar;

    /**
     * Created on the first load and reused afterwards, so cancelRequest reaches the request that
     * is in flight.
     */
    private HttpRequest httpRequest;
    /**
     * Total of the first day entry in the last response, or 0 when no day entry came back;
     * showSummary reads it.
     */
    private double dayTotalCost;


    private LinearLayout fixedLayout, barLayout;
    private TextView titleText;
    private TextView nameText, totalCostText, balanceText, barTotalCostText, barBalanceText, barNameText;
    private TextView inHospNumText, inHospDateText, dateText, dayCostText;
    private ImageView beforeImage, afterImage;

    /**
     * Second set of date controls inside fixedLayout, visible only while the header is collapsed;
     * they share currentDate and their handlers behave the same as the header ones.
     */
    private TextView fixedDateText, fixedDayCostText;
    private ImageView fixedBeforeImage, fixedAfterImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zyfy_activity_daily_list);
        initViews();
        initListeners();
        // selectedFamily comes from the base class; without it nothing loads, and the date
        // handlers refuse to act until a member is chosen.
        if (selectedFamily != null) {
            nameText.setText(selectedFamily.realname);
            barNameText.setText(selectedFamily.realname);
            loadPayments();
        }
    }

    private void initViews() {
        String title = "每日清单";
        initToolbar(title);
        fixedLayout = findViewById(R.id.fixed_layout);
        barLayout = findViewById(R.id.bar_layout);
        titleText = findViewById(R.id.title_tv);
        nameText = findViewById(R.id.name_tv);
        totalCostText = findViewById(R.id.total_cost_tv);
        balanceText = findViewById(R.id.balance_tv);
        barTotalCostText = findViewById(R.id.bar_total_cost_tv);
        barBalanceText = findViewById(R.id.bar_balance_tv);
        barNameText = findViewById(R.id.bar_name_tv);
        inHospNumText = findViewById(R.id.in_hosp_num_tv);
        inHospDateText = findViewById(R.id.in_hosp_date_tv);
        dateText = findViewById(R.id.date_tv);
        dayCostText = findViewById(R.id.day_cost_tv);
        beforeImage = findViewById(R.id.before_iv);
        afterImage = findViewById(R.id.after_iv);


        fixedDateText = findViewById(R.id.fixed_date_tv);
        fixedDayCostText = findViewById(R.id.fixed_day_cost_tv);
        fixedBeforeImage = findViewById(R.id.fixed_before_iv);
        fixedAfterImage = findViewById(R.id.fixed_after_iv);

        // Start on today and fill both date labels before any request is made.
        currentDate = DateUtil.formatDate(new Date());
        refreshDateViews();
        adapter = new ZyfyAdapter(mContext, groupList);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Stops the list from sending nested scroll events to its parent.
        recyclerView.setNestedScrollingEnabled(false);
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout), R.color.main);
    }

    private void initListeners() {
        // Kept for expandHeader and collapseHeader, which toggle the home-as-up arrow; those calls
        // would throw if the activity had no support action bar.
        actionBar = getSupportActionBar();
        assert actionBar != null;
        setupAppBarListener();
        findViewById(R.id.bar_back_iv).setOnClickListener(this::onBackClick);
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        beforeImage.setOnClickListener(this::onBeforeDateClick);
        afterImage.setOnClickListener(this::onAfterDateClick);
        findViewById(R.id.date_tv).setOnClickListener(this::onDateClick);

        fixedBeforeImage.setOnClickListener(this::onFixedBeforeClick);
        fixedAfterImage.setOnClickListener(this::onFixedAfterClick);
        findViewById(R.id.fixed_date_tv).setOnClickListener(this::onFixedDateClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onChangeFamilyClick(View v) {
        openFamilyPicker();
    }

    private void onBeforeDateClick(View v) {
        if (selectedFamily == null) {
            ToastUtil.show("请先选择就诊人");
            return;
        }
        currentDate = DateUtil.getPreviousDay(currentDate);
        refreshDateViews();
        loadPayments();
    }

    private void onAfterDateClick(View v) {
        if (selectedFamily == null) {
            ToastUtil.show("请先选择就诊人");
            return;
        }
        String nextDate = DateUtil.getNextDay(currentDate);
        // The equality check lets today through. A next day is refused only when isNotBeforeToday
        // holds for it and it is not today, and then currentDate stays unchanged.
        if (DateUtil.isNotBeforeToday(nextDate) && !DateUtil.getToday().equals(nextDate)) {
            ToastUtil.show("无法查询今日之后的住院费用");
            return;
        }
        currentDate = nextDate;
        refreshDateViews();
        loadPayments();
    }

    private void onDateClick(View v) {
        if (selectedFamily == null) {
            ToastUtil.show("请先选择就诊人");
            return;
        }
        showDatePicker();
    }

    /**
     * Same behaviour as onBeforeDateClick, but bound to the fixed row shown when the header is
     * collapsed.
     */
    private void onFixedBeforeClick(View v) {
        if (selectedFamily == null) {
            ToastUtil.show("请先选择就诊人");
            return;
        }
        currentDate = DateUtil.getPreviousDay(currentDate);
        refreshDateViews();
        loadPayments();
    }

    private void onFixedAfterClick(View v) {
        if (selectedFamily == null) {
            ToastUtil.show("请先选择就诊人");
            return;
        }
        String nextDate = DateUtil.getNextDay(currentDate);
        if (DateUtil.isNotBeforeToday(nextDate) && !DateUtil.getToday().equals(nextDate)) {
            ToastUtil.show("无法查询今日之后的住院费用");
            return;
        }
        currentDate = nextDate;
        refreshDateViews();
        loadPayments();
    }

    private void onFixedDateClick(View v) {
        if (selectedFamily == null) {
            ToastUtil.show("请先选择就诊人");
            return;
        }
        showDatePicker();
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(mContext, R.style.MyDatePickerDialogTheme, this::onDateSet,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Formatting today and parsing it back drops the time of day, so the latest selectable
        // date is the start of today and future days are disabled.
        datePicker.getDatePicker().setMaxDate(DateUtil.parseDate("yyyy-MM-dd", DateUtil.formatDate(new Date())).getTime());
        datePicker.show();
    }

    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based. For example, month index 2 with day 7 becomes "03" and
        // "07", which matches the padded date format used elsewhere.
        month += 1;
        String m = (month < 10 ? "0" : "") + month;
        String d = (day < 10 ? "0" : "") + day;
        currentDate = year + "-" + m + "-" + d;
        refreshDateViews();
        loadPayments();
    }

    private void refreshDateViews() {
        dateText.setText(currentDate);
        fixedDateText.setText(currentDate);
    }

    private void loadPayments() {
        // Cancelling the loading dialog cancels the request through cancelRequest.
        showLoadingDialog("住院费用查询中...", this::cancelRequest);
        if (httpRequest == null) {
            httpRequest = new HttpRequest();
        }
        // Begin and end date are both currentDate, so one day's costs are requested, and queryType
        // is sent as the fixed value "2". selectedFamily must be non-null here.
        httpRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/hospitalization/listHospitalizationPaymentDate")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryType", "2")
                .addParam("patientIdentityCardType", selectedFamily.cardtype)
                .addParam("patientIdentityCardNumber", selectedFamily.idcard)
                .addParam("costBeginDate", currentDate)
                .addParam("costEndDate", currentDate)
                .onSuccess(this::onPaymentsLoaded)
                .onFail(this::onPaymentFailed)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelRequest() {
        httpRequest.cancel();
    }

    private void onPaymentsLoaded(String msg_code, String data, String msg) {
        // Only the first entry of costDateList is used, which fits a query covering a single day.
        InventoryVo inventoryVo = JSON.parseObject(data, InventoryVo.class);
        if (inventoryVo != null) {
            List<CostDateVo> costDateList = inventoryVo.costDateList;
            if (costDateList != null && costDateList.size() > 0) {
                dayTotalCost = costDateList.get(0).totalCost;
                groupList.clear();
                List<CostVo> costList = costDateList.get(0).mainCostList;
                for (int i = 0; i < costList.size(); i++) {
                    CostVo costVo = costList.get(i);
                    // The first cost group starts expanded; the others keep the isExpanded flag
                    // from the parsed data.
                    if (i == 0) costVo.isExpanded = true;
                    groupList.add(new ExpandableGroupWrapper<>(costVo, costVo.costList, costVo.isExpanded));
                }
                adapter.refresh();
                mLoadViewHelper.showContent();
            } else {
                // With no day entry, the empty view is shown and the labels are cleared, but
                // showSummary below still refills them from inventoryVo and shows the day cost as
                // 0.
                dayTotalCost = 0;
                mLoadViewHelper.showEmpty();
                clearSummary();
            }
            showSummary(inventoryVo);
        } else {
            mLoadViewHelper.showEmpty();
            clearSummary();
        }
    }

    private void onPaymentFailed(int msg_code, String msg) {
        ToastUtil.show(msg);
        clearSummary();
        // The error view's retry repeats the same query for the current date and member.
        mLoadViewHelper.showError(this::onRetryClick);
    }

    private void onRetryClick(View v) {
        loadPayments();
    }

    private void clearSummary() {
        totalCostText.setText("");
        barTotalCostText.setText("");
        balanceText.setText("");
        barBalanceText.setText("");
        inHospNumText.setText("");
        inHospDateText.setText("");
        dayCostText.setText("");
        fixedDayCostText.setText("");
    }

    private void showSummary(InventoryVo inventoryVo) {
        totalCostText.setText(PriceFormatUtils.formatAmount(inventoryVo.totalFee));
        barTotalCostText.setText(PriceFormatUtils.formatAmount(inventoryVo.totalFee));
        // Remaining balance is the total balance minus the total fee; a balance of 500 and a fee
        // of 320 show 180, and a fee above the balance shows a negative value.
        balanceText.setText(PriceFormatUtils.formatAmount(inventoryVo.totalBalance - inventoryVo.totalFee));
        barBalanceText.setText(PriceFormatUtils.formatAmount(inventoryVo.totalBalance - inventoryVo.totalFee));
        inHospNumText.setText(inventoryVo.inHospitalRecordCode);
        inHospDateText.setText(inventoryVo.inDate);
        // The day total goes through formatPrice with 12 and 16 for both the header label and the
        // fixed row.
        dayCostText.setText(PriceFormatUtils.formatPrice(dayTotalCost, 12, 16));
        fixedDayCostText.setText(PriceFormatUtils.formatPrice(dayTotalCost, 12, 16));
    }

    private void setupAppBarListener() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
    }

    /**
     * With a total scroll range of 300, an offset of 0 records EXPANDED, and -300 or beyond
     * collapses the header once. An offset of -150 records MIDDLE and restores the full header
     * only when coming from COLLAPSED. Reaching 0 only records EXPANDED and does not call
     * expandHeader.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            headerState = CollapseState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (headerState != CollapseState.COLLAPSED) {
                collapseHeader();
                headerState = CollapseState.COLLAPSED;
            }
        } else {
            if (headerState != CollapseState.MIDDLE) {
                if (headerState == CollapseState.COLLAPSED) {
                    expandHeader();
                }
                headerState = CollapseState.MIDDLE;
            }
        }
    }

    /**
     * Takes a dimension resource id and resolves it with DimenUtil.getDimen; the cast requires the
     * toolbar's parent to be a FrameLayout.
     */
    private void setToolbarHeight(int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        params.height = DimenUtil.getDimen(height);
        mToolbar.setLayoutParams(params);
    }

    private void expandHeader() {
        titleText.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        fixedLayout.setVisibility(View.GONE);
        setToolbarHeight(R.dimen.dp_50);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The status bar is restyled only above Lollipop: white with dark icons while the header
        // is expanded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
            StatusBarUtil.setLightStatusBar(window);
        }
    }

    private void collapseHeader() {
        titleText.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        fixedLayout.setVisibility(View.VISIBLE);
        setToolbarHeight(R.dimen.dp_60);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // While collapsed, the status bar uses the main colour with light icons, the reverse of
        // expandHeader.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.main));
            StatusBarUtil.setLightIcons(window);
        }
    }

    @Override
    protected void onFamilyChanged(FamilyVo selectedFamily) {
        nameText.setText(this.selectedFamily.realname);
        barNameText.setText(this.selectedFamily.realname);
        loadPayments();
    }

    /**
     * Header states taken from the app bar offset: fully open, fully collapsed, or in between.
     */
    public enum CollapseState {
        EXPANDED, COLLAPSED, MIDDLE
    }
}
