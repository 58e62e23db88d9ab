/*
 * Shows the user's applications as a paged list, 20 per page, with pull-to-refresh. Each row can
 * open its detail, modify, pay or cancel. Refresh resets to page 1, clears the list and re-enables
 * load-more; load-more advances the page and appends, and a page shorter than 20 stops further
 * loading. Approved, unpaid rows still inside their pay window run a one-second countdown tagged
 * on the row view, cancelled on rebind and recycle, and tracked so onDestroy can stop them all.
 * Modify fetches the full record and opens ApplyPrintActivity with it, while cancel and pay
 * success events reload the list.
 */
package com.dallavan.blfy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.blfy.net.ApiRequest;
import com.dallavan.blfy.util.CancelApplyHelper;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.IntentHelper;
import com.dallavan.blfy.util.TextCountdownTimer;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyApplyRecordVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/blfy/ApplyRecordActivity")
public class ApplyRecordActivity extends BlfyBaseActivity implements LoadMoreWrapper.OnLoadMoreListener {

    private LoadMoreWrapper<BlfyApplyRecordVo> loadMoreWrapper;
    /**
     * Timers keyed by the row view's hashCode, kept only so onDestroy can cancel them all.
     */
    private SparseArray<CountDownTimer> countDownTimers;
    private ApiRequest listRequest;
    private ApiRequest detailRequest;

    /**
     * 1-based page index. Refresh sets it to 1 and onLoadMore increments it before each request,
     * so it always names the page being fetched.
     */
    private int pageNo = 1;
    /**
     * Backing list handed to the adapter. onListLoaded clears it on page 1 and appends later
     * pages, then notifies the wrapper.
     */
    private List<BlfyApplyRecordVo> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_my_apply);

        initViews();

        // Runs after initViews because it needs mLoadViewHelper and loadMoreWrapper already built.
        loadFirstPage();
    }

    private void initViews() {
        initToolbar("我的申请");
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        CommonAdapter<BlfyApplyRecordVo> mAdapter = new CommonAdapter<BlfyApplyRecordVo>(mContext, R.layout.blfy_item_apply_record, records) {
            @Override
            protected void convert(ViewHolder holder, BlfyApplyRecordVo vo, int position) {
                //绑定申请记录
                bindApplyRecord(holder, vo, position);
            }

            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                // A recycled row stops its timer, so an off-screen row no longer updates its text
                // view.
                cancelTimer((ViewHolder) holder);
            }

            /**
             * 绑定申请记录
             */
            protected void bindApplyRecord(ViewHolder holder, BlfyApplyRecordVo vo, int position) {
                //申请记录参数
                holder.setText(R.id.patient_name_tv, vo.patientName);
                holder.setText(R.id.status_tv, vo.getStatus());
                holder.setTextColor(R.id.status_tv, ContextCompat.getColor(mContext, vo.getStatusColor()));
                holder.setText(R.id.hosp_name_tv, vo.hospitalName);
                holder.setText(R.id.dept_tv, vo.visitingDepartmentName);
                holder.setText(R.id.apply_date_tv, DateUtil.format(DateUtil.DATE_PATTERN, vo.applicationDate));
                holder.setText(R.id.pay_status_tv, vo.getPayStatusStr());

                //功能
                holder.setVisible(R.id.cancel_rtv, vo.isUnChecked());
                // Modify shows for unchecked or rejected records; cancel shows only for unchecked
                // ones.
                holder.setVisible(R.id.modify_rtv, vo.isUnChecked() || vo.isRejected());

                // 倒计时
                long countdownMillis = System.currentTimeMillis() - vo.localCurrentTime;    //倒计时时间度过的时间
                // copyApplyPayTimeEnd is treated as the seconds left when the page was fetched;
                // subtracting the time since that fetch gives what remains now. For example, 900 s
                // fetched 60 s ago gives 900000 − 60000 = 840000 ms. onListLoaded stamps
                // localCurrentTime.
                long leftMillis = vo.copyApplyPayTimeEnd * 1000L - countdownMillis;    //还剩下的倒计时时间
                boolean isCountdown;
                // The pay button and timer appear only for an approved, unpaid record with time
                // left; at 0 ms or below, both hide.
                isCountdown = vo.isCheckPassed() && vo.isUnPay() && leftMillis > 0;
                holder.setVisible(R.id.pay_rtv, isCountdown);         //可缴费并且未缴费并且还有支付时间
                holder.setVisible(R.id.timer_tv, isCountdown);

                //将上一个计时器取消，避免数据复用出现问题
                CountDownTimer preTimer = (CountDownTimer) holder.getItemView().getTag();
                if (null != preTimer) {
                    preTimer.cancel();
                }

                //启动倒计时定时器
                if (isCountdown) {
                    //倒计时，精确到秒
                    CountDownTimer timer = new TextCountdownTimer(leftMillis, 1000)
                            .setTextView((TextView) holder.getView(R.id.timer_tv))
                            .setRefreshListener(refreshListener);
                    // The tag lets the next bind and onViewRecycled find and cancel this timer.
                    holder.getItemView().setTag(timer);
                    timer.start();
                    //保存计时器
                    if (null == countDownTimers)
                        countDownTimers = new SparseArray<>();
                    // Because the key is the row view, a rebind of the same view overwrites its
                    // entry; the timer it replaces was already cancelled through the tag.
                    countDownTimers.put(holder.getItemView().hashCode(), timer);
                }

                //设置点击监听
                ClickThrottler.throttleClicks(holder.getItemView(), (view) -> onItemClick(vo, view));
                ClickThrottler.throttleClicks(holder.getView(R.id.modify_rtv), (view) -> onModifyClick(vo, view));
                ClickThrottler.throttleClicks(holder.getView(R.id.pay_rtv), (view) -> onPayClick(vo, view));
                ClickThrottler.throttleClicks(holder.getView(R.id.cancel_rtv), (view) -> onCancelClick(vo, view));
            }

            /**
             * 列表项点击
             */
            private void onItemClick(BlfyApplyRecordVo vo, View v) {
                // Opens the detail screen with only the record id.
                IntentHelper.startActivityWithExtra(mContext, ApplyRecordDetailActivity.class, vo.copyApplyRecordId);
            }

            /**
             * 修改点击
             */
            private void onModifyClick(BlfyApplyRecordVo vo, View v) {
                // Modify needs the full detail record, so it fetches that first; onDetailLoaded
                // then opens the wizard.
                requestDetail(vo);
            }

            /**
             * 缴费点击
             */
            private void onPayClick(BlfyApplyRecordVo vo, View v) {
                long countdownMillis = System.currentTimeMillis() - vo.localCurrentTime;    //倒计时时间度过的时间
                long leftMillis = vo.copyApplyPayTimeEnd * 1000L - countdownMillis;    //还剩下的倒计时时间
                // Remaining time is recomputed at click time and passed in whole seconds,
                // truncated: 840500 ms left gives payLeftTime 840. The row's vo then goes to the
                // pay screen under key2.
                vo.payLeftTime = leftMillis / 1000;
                Intent intent = new Intent(mContext, BlfyConfirmPayActivity.class);
                intent.putExtra("key2", vo);
                startActivity(intent);
            }

            /**
             * 取消点击
             */
            private void onCancelClick(BlfyApplyRecordVo vo, View v) {
                // This only shows the confirmation. The list reloads when onEventBus receives
                // BlfyCancelApplySuccessEvent.
                CancelApplyHelper.showCancelConfirm(ApplyRecordActivity.this, vo.copyApplyRecordId);
            }

            /**
             * 取消计时器
             */
            public void cancelTimer(@NonNull ViewHolder holder) {
                // Called from the onViewRecycled override, so it forwards to the adapter's own
                // onViewRecycled before cancelling the tagged timer.
                super.onViewRecycled(holder);
                CountDownTimer timer = (CountDownTimer) holder.getItemView().getTag();
                if (null != timer) {
                    timer.cancel();
                }
            }
        };
        // The wrapper, not the inner adapter, is set on the RecyclerView and is what gets notified
        // after data changes.
        loadMoreWrapper = new LoadMoreWrapper<>(mAdapter);
        loadMoreWrapper.setOnLoadMoreListener(this);
        // Load more stays off until page 1 arrives and enables it.
        loadMoreWrapper.disableLoadMore();
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(loadMoreWrapper);
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);//设置进度条的背景色
        swipeRefreshLayout.setColorSchemeResources(R.color.blfy_main);//主题色
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        // mLoadViewHelper switches the refresh layout between the loading, content, empty and
        // error states used below.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.blfy_main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    private void loadFirstPage() {
        // Takes the same path as a pull-to-refresh, after showing the loading state.
        // refreshListener is a field initializer, so it already exists when onCreate reaches this.
        mLoadViewHelper.showLoading();//显示loading状态
        refreshListener.onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Increments before requesting, so requestList sends the next page.
        pageNo++;
        requestList();
    }

    private void requestList() {
        if (null == listRequest)
            listRequest = new ApiRequest();
        // isJkcsType picks the endpoint. One mode uses a generic *.jsonRequest URL with service id
        // and method headers; the other uses a direct REST path with no extra headers.
        listRequest.setUrl(isJkcsType() ? "*.jsonRequest" : "api/auth/copyApply/getList");
        if (isJkcsType()) {
            listRequest.addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", "getApplyRecord");
        }
        // pageSize 20 must match the < 20 end-of-data check in onListLoaded.
        listRequest.addParam("pageNo", pageNo)
                .addParam("pageSize", 20)
                .onSuccess((code, result, msg) -> onListLoaded(code, result, msg))
                .onFail((errorCode, msg) -> onListError(errorCode, msg))
                .onComplete(this::hideListLoading)
                .execute(this);
    }

    private void onListLoaded(String code, String result, String msg) {
        // On page 1 the old rows are dropped and load-more is re-enabled before parsing, so an
        // empty first page shows the empty view rather than stale rows.
        if (pageNo == 1) {
            records.clear();
            loadMoreWrapper.enableLoadMore();
            loadMoreWrapper.notifyDataSetChanged();
        }
        mLoadViewHelper.showContent();

        //解析数据
        List<BlfyApplyRecordVo> list = JSON.parseArray(result, BlfyApplyRecordVo.class);
        if (null != list && list.size() > 0) {
            records.addAll(list);

            //只记录本次加载数据的获取时间，已有记录保留原有时间
            long currentTimeMillis = System.currentTimeMillis();
            // One timestamp covers the whole page, so all of its rows count down from the same
            // base.
            for (BlfyApplyRecordVo record : list) {
                record.localCurrentTime = currentTimeMillis;
            }

            loadMoreWrapper.notifyDataSetChanged();
            // A short page is the last one. For example, page 3 with 7 rows appends them and turns
            // load-more off. The all-loaded tip text is used only for pages after the first.
            if (list.size() < 20) {
                String tip = "已加载全部";
                ToastUtil.show(pageNo == 1 ? "" : tip);
                loadMoreWrapper.disableLoadMore();
            }
        } else {
            if (pageNo == 1) {
                // An empty first page shows the empty view, with refreshListener as its retry.
                mLoadViewHelper.showEmpty(refreshListener);
            } else {
                ToastUtil.show("已加载全部");
                loadMoreWrapper.disableLoadMore();
            }
        }
    }

    private void onRetryClicked(View v) {
        loadFirstPage();
    }

    /**
     * Any list failure, on the first page or a later one, swaps in the error view, whose retry
     * reloads from page 1.
     */
    private void onListError(int errorCode, String msg) {
        mLoadViewHelper.showError(this::onRetryClicked);
    }

    /**
     * Registered as onComplete, so it stops the pull-to-refresh spinner.
     */
    private void hideListLoading() {
        mLoadViewHelper.finishRefresh();
    }

    /**
     * 请求详情
     */
    private void requestDetail(BlfyApplyRecordVo vo) {
        // The loading dialog's cancel action aborts this request, and onComplete dismisses the
        // dialog.
        showLoadingDialog(this::cancelDetailRequest);
        if (null == detailRequest)
            detailRequest = new ApiRequest();
        detailRequest.setUrl(isJkcsType() ? "*.jsonRequest" : "api/auth/copyApply/getDetail");
        if (isJkcsType()) {
            detailRequest.addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", "getApplyDetailed");
        }
        detailRequest.addParam("copyApplyRecordId", vo.copyApplyRecordId)
                .onSuccess((code, result, msg) -> onDetailLoaded(code, result, msg))
                .onFail((errorCode, msg) -> onDetailError(errorCode, msg))
                .onComplete(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelDetailRequest() {
        detailRequest.cancel();
    }

    /**
     * 加载详情
     */
    private void onDetailLoaded(String code, String result, String msg) {
        // A null parse result means no detail was found. Otherwise the record goes out as key1 and
        // true as key2, the names ApplyPrintActivity reads into applyRecord and readOnly.
        BlfyApplyRecordDetailVo record = JSON.parseObject(result, BlfyApplyRecordDetailVo.class);
        if (null == record) {
            ToastUtil.show("未查询到记录详情");
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("key1", record);
            bundle.putBoolean("key2", true);        //标记为修改
            IntentHelper.startActivityWithParcelable(mContext, ApplyPrintActivity.class, bundle);
        }
    }

    private static void onDetailError(int errorCode, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * SwipeRefreshLayout监听
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resets to page 1 and turns load-more off until onListLoaded re-enables it, so
            // scrolling to the bottom during a refresh cannot request page 2 early. The empty view
            // and the row timers are given this same listener.
            pageNo = 1;
            loadMoreWrapper.disableLoadMore();
            requestList();
        }
    };

    @Override
    public void onDestroy() {
        // Stops every tracked countdown, so no timer keeps ticking into the views of a destroyed
        // activity.
        if (null != countDownTimers) {
            for (int i = 0; i < countDownTimers.size(); i++) {
                CountDownTimer timer = countDownTimers.valueAt(i);
                if (null != timer) {
                    timer.cancel();
                }
            }
            countDownTimers.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onEventBus(Event event) {
        // Cancel and pay success reload from page 1; modify success closes this list.
        if ("BlfyCancelApplySuccessEvent".equals(event.tag)) {    //取消申请
            refreshListener.onRefresh();
        } else if ("BlfyModifyApplySuccessEvent".equals(event.tag)) {     //修改申请
            finish();
        } else if ("BlfyPaySuccessEvent".equals(event.tag)) {
            refreshListener.onRefresh();
        }
    }
}
