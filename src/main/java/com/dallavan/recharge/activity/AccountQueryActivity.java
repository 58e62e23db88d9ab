/*
 * Shows the selected patient's account balance and consumption history, and switches between two
 * toolbar layouts as the app bar collapses. onCreate builds the views and listeners, then loads
 * the account if a family member with a card number is already selected. onFamilyChanged, the
 * retry action and a RechargeSuccessEvent all rerun queryAccount. A successful query fills both
 * balance labels and flattens the consumption details into adapter rows on a worker thread; the
 * rows are then swapped into items on the UI thread. scrollState is shared between offset
 * callbacks, so the collapsed toolbar is applied once each time the app bar enters that state.
 */
package com.dallavan.recharge.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.model.AccountVo;
import com.dallavan.common.model.ConsumptionDetailVo;
import com.dallavan.common.model.ConsumptionItemVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.recharge.R;
import com.dallavan.recharge.adapter.AccountAdapter;
import com.dallavan.recharge.model.AdapterVo;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @package com.dallavan.recharge.activity
 * <p/>
 * 账户查询
 */
@Route(path = "/recharge/AccountQueryActivity")
public class AccountQueryActivity extends BaseChangeFamilyActivity {


    private AppBarLayout appBarLayout;
    private TextView titleTextView;

    private LinearLayout barLayout;
    private ImageView barBackImageView;
    private TextView nameTextView;
    private TextView balanceTextView;
    private RoundTextView rechargeButton;
    private TextView barNameTextView;
    private TextView barBalanceTextView;
    private RoundTextView barRechargeButton;

    /**
     * Backing list shared with the adapter; it is replaced as a whole on the UI thread in
     * buildAdapterItems and is not touched from the worker thread.
     */
    private List<AdapterVo> items = new ArrayList<>();
    private AccountAdapter adapter;
    private HttpRequest request;
    /**
     * Result of the last successful queryAccount; goToRecharge refuses to navigate while it is
     * null.
     */
    private AccountVo accountVo;

    private ActionBar actionBar;

    /**
     * Last applied toolbar state; it stays null until the first offset callback, so the first
     * non-zero offset always counts as a change.
     */
    private ScrollState scrollState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_account_query);
        initViews();
        initListeners();
        // The card-number check stops the first query from running for a member without a card;
        // otherwise the screen waits for onFamilyChanged.
        if (selectedFamily != null && selectedFamily.patientMedicalCardNumber != null) {
            onFamilyChanged(selectedFamily);
        }
    }


    private void initViews() {
        initToolbar("账户查询");

        titleTextView = findViewById(R.id.title_tv);
        barLayout = findViewById(R.id.bar_layout);
        barBackImageView = findViewById(R.id.bar_back_iv);
        nameTextView = findViewById(R.id.name_tv);
        balanceTextView = findViewById(R.id.balance_tv);
        rechargeButton = findViewById(R.id.recharge_tv);
        barBalanceTextView = findViewById(R.id.bar_balance_tv);
        barRechargeButton = findViewById(R.id.bar_recharge_tv);
        barNameTextView=findViewById(R.id.bar_name_tv);
        appBarLayout = findViewById(R.id.appBar);

        initRecyclerView();
    }

    private void initRecyclerView() {
        // The adapter holds the same items list, so calling notifyDataSetChanged after its
        // contents are swapped is enough to redraw it.
        adapter = new AccountAdapter(mContext, items);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ConsumptionItemVo consumptionItemVo = items.get(position).childVo;
                // Only rows whose child entry carries a trade number open the detail screen; taps
                // on other rows do nothing.
                if (!TextUtils.isEmpty(consumptionItemVo.tradeNo)) {
                    ARouter.getInstance().build("/recharge/RecordDetailActivity")//详情
                            .withParcelable("familyVo", selectedFamily)
                            .withParcelable("consumptionItemVo", consumptionItemVo)
                            .navigation();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The loading helper wraps the list, so the loading, empty, error and content states all
        // replace the list area.
        mLoadViewHelper = new LoadViewHelper(recyclerView, R.color.main);
    }

    private void initListeners() {
        barBackImageView.setOnClickListener(this::onBackClick);
        // actionBar must be fetched before the offset listener is added, because
        // showExpandedToolbar and showCollapsedToolbar use it from inside that listener.
        actionBar = getSupportActionBar();
        assert actionBar != null;
        addOffsetListener();
        ClickUtil.setOnClickListener(rechargeButton, this::onRechargeClick);
        // The collapsed bar's button goes through onRecordClick, which reaches the same
        // goToRecharge check as the expanded button.
        ClickUtil.setOnClickListener(barRechargeButton, this::onRecordClick);
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        ClickUtil.setOnClickListener(barNameTextView, this::onNameClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRechargeClick(View view) {
        goToRecharge();
    }

    private void onRecordClick(View view) {
        goToRecharge();
    }

    private void onChangeFamilyClick(View view) {
        openFamilyPickerForCard(true);
    }

    private void onNameClick(View view) {
        openFamilyPickerForCard(true);
    }

    /**
     * Navigation needs both a selected member and a loaded account; the member is checked first,
     * and each missing piece gets its own toast.
     */
    private void goToRecharge() {
        if (selectedFamily != null) {
            if (accountVo != null) {
                ARouter.getInstance().build("/recharge/RechargeHomeActivity").navigation();
            } else {
                ToastUtil.show("未获取到账户信息，无法充值");
            }
        } else {
            ToastUtil.show("就诊人为空，无法充值");
        }
    }

    private void queryAccount() {
        // The loading view is shown before the request, so it covers the list until the success or
        // failure callback switches it.
        mLoadViewHelper.showLoading("账户查询中...");
        // One HttpRequest is created lazily and reused by every later query, whether it comes from
        // a retry, a member change or a recharge event.
        if (request == null) {
            request = new HttpRequest();
        }
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/hisaccount/queryAccount")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("source", 1)
                .addParam("uid", UserSession.getLoginUser().id)
                .addParam("patientCode", selectedFamily != null ? selectedFamily.patientcode : "")
                .onSuccess(this::onAccountQuerySuccess)
                .onFail(this::onAccountQueryError)
                .execute(this);
    }

    private void onAccountQuerySuccess(String code, String body, String message) {
        accountVo = JSON.parseObject(body, AccountVo.class);
        if (accountVo != null) {
            // A missing balance shows as 0.00 in the expanded header; the collapsed bar uses the
            // model's getter instead.
            balanceTextView.setText(accountVo.accountBalance == null ? "0.00" : accountVo.accountBalance);
            barBalanceTextView.setText(accountVo.getAccountBalance());
            rechargeButton.setVisibility(View.VISIBLE);
            barRechargeButton.setVisibility(View.VISIBLE);
            List<ConsumptionDetailVo> consumptionDetails = accountVo.consumptionDetail;
            // A null or empty detail list shows the empty state, while the recharge buttons stay
            // visible because the account itself loaded.
            if (consumptionDetails != null && consumptionDetails.size() > 0) {
                showConsumptionDetails(consumptionDetails);
            } else {
                mLoadViewHelper.showEmpty();
            }
        } else {
            // A body that parses to null is treated as no account, so both recharge buttons are
            // hidden.
            rechargeButton.setVisibility(View.GONE);
            barRechargeButton.setVisibility(View.GONE);
            mLoadViewHelper.showEmpty();
        }
    }

    private void onAccountQueryError(int code, String message) {
        rechargeButton.setVisibility(View.GONE);
        barRechargeButton.setVisibility(View.GONE);
        ToastUtil.show(message);
        // The error state offers a retry, which reruns the same query for the current member.
        mLoadViewHelper.showError(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        queryAccount();
    }

    private void showConsumptionDetails(List<ConsumptionDetailVo> consumptionDetailVos) {
        // Row building runs off the UI thread; buildAdapterItems hands its result back through
        // runOnUiThread.
        new Thread(() -> buildAdapterItems(consumptionDetailVos)).start();
    }

    /**
     * 将consumptionDetails换为AdapterVo
     */
    private void buildAdapterItems(List data) {
        // Rows go into a fresh list that replaces the shown rows instead of appending to them.
        List<AdapterVo> rows = new ArrayList<>();
        // Each detail becomes one parent row followed by its items as child rows; for example,
        // details with 3 and 1 items give 6 rows: P, C, C, C(last), P, C(last).
        for (ConsumptionDetailVo detail : (List<ConsumptionDetailVo>) data) {
            AdapterVo parentItem = new AdapterVo();
            parentItem.isParent = true;
            parentItem.parentVo = detail;
            rows.add(parentItem);
            for (int i = 0; i < detail.consumptionItems.size(); i++) {
                ConsumptionItemVo child = detail.consumptionItems.get(i);
                // isLastOne is written onto the item object itself and marks the final child of
                // each group.
                child.isLastOne = i == detail.consumptionItems.size() - 1;
                AdapterVo temp = new AdapterVo();
                temp.isParent = false;
                temp.childVo = child;
                rows.add(temp);
            }
        }
        runOnUiThread(() -> {
            items.clear();
            items.addAll(rows);
            // Only after the swap does refreshAdapter notify the adapter and show the content in
            // place of the loading view.
            refreshAdapter();
        });
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        mLoadViewHelper.showContent();
    }

    private void addOffsetListener() {
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onOffsetChanged);
    }

    /**
     * @param verticalOffset appbar高度的变化，0为完全展开
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        LogUtils.debug("TAG", "verticalOffset=========" + verticalOffset);
        LogUtils.error("TAG", "appBarLayout的可滑动范围:" + appBarLayout.getTotalScrollRange());

        int totalRange = appBarLayout.getTotalScrollRange();

        // Offsets run from 0 (fully expanded) down to minus the scroll range. With a range of 300,
        // an offset of -300 is collapsed, -150 is in between, and 0 is expanded.
        if (verticalOffset == 0) {
            //完全展开
            showExpandedToolbar();
            scrollState = ScrollState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            //完全折叠
            if (scrollState != ScrollState.COLLAPSED) {
                // The collapsed look is applied once on entering this state, not again on every
                // callback at the bottom.
                showCollapsedToolbar();
                scrollState = ScrollState.COLLAPSED;
            }
        } else {
            //在过程中，显示一次expanded的toolbar后即可，无需每次都显示
            if (scrollState != ScrollState.MIDDLE) {
                // Leaving the collapsed state restores the expanded toolbar once; coming from
                // EXPANDED, nothing needs to change.
                if (scrollState == ScrollState.COLLAPSED) {
                    showExpandedToolbar();
                }
                scrollState = ScrollState.MIDDLE;
            }
        }

    }

    private void showExpandedToolbar() {
        //显示展开的toolbar
        titleTextView.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Status bar changes run only above Lollipop, and they are paired with the header layout
        // being shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //每次都要更换顶部的颜色
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
            StatusBarUtil.setLightStatusBar(getWindow());
        }
    }

    private void showCollapsedToolbar() {
        //显示折叠的toolbar
        titleTextView.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The collapsed header uses the main color, together with the light-icons status bar
            // setting.
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.main));
            StatusBarUtil.setLightIcons(getWindow());
        }
    }

    public enum ScrollState {
        EXPANDED,//完全展开
        COLLAPSED,//折叠
        MIDDLE//中间态
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.tag) {
            // RechargeActivity posts this after a payment is confirmed, so the balance and history
            // reload when the user returns here.
            case "RechargeSuccessEvent":
                queryAccount();
                break;
        }
    }

    @Override
    protected void onFamilyChanged(FamilyVo familyVo) {
        // The labels are read from the selectedFamily field, not from the argument; the account
        // for that member is then queried.
        nameTextView.setText(selectedFamily.getNameAndCardNumber());
        barNameTextView.setText(selectedFamily.getName());
        queryAccount();
    }
}
