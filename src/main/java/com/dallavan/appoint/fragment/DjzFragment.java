/*
 * Lists appointment records requested with visitStatus 1 in a paged swipe-to-refresh list, ten per
 * request, whose rows also show the department location and a route-guide entry. refreshListener
 * resets to page 1 and requests; onRecordsLoaded replaces or appends records, stamps their receive
 * time and ends paging on a short or empty page; onLoadMore requests the next page. Rows with an
 * unpaid visit and payment time left get a one-second countdown stored in the row view's tag and
 * in countDownTimers, cancelled on rebind, on recycle in cloud mode, and on destroy. In cloud mode
 * a row can also be cancelled while today is before its schedule date.
 */
package com.dallavan.appoint.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.appoint.request.RefreshCountdownTimer;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.model.SystemConfigVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.SwipeRefreshUtils;

import java.util.ArrayList;
import java.util.List;

public class DjzFragment extends BaseLazyLoadFragment implements LoadMoreWrapper.OnLoadMoreListener {

    /**
     * The load-more wrapper around the row adapter; it stays null until setupRecyclerView, which
     * every reload path depends on.
     */
    private LoadMoreWrapper<AppointRecordVo> loadMoreAdapter;
    /**
     * Next page to request, 1-based; refreshes set it to 1 and onLoadMore increments it.
     */
    private int pageNo = 1;
    /**
     * Same list instance the row adapter renders; any change needs notifyDataSetChanged on the
     * wrapper to appear.
     */
    private List<AppointRecordVo> appointRecords = new ArrayList<>();
    private HttpRequest httpClient;
    /**
     * From the "isCloud" argument, default false; it selects outpatientType 2 and the cloud rules
     * for cancel and pay.
     */
    private boolean cloudMode;
    /**
     * Allocated on the first countdown and keyed by the row view's hashCode, so each view has at
     * most one entry.
     */
    private SparseArray<CountDownTimer> countDownTimers;

    /**
     * Entry point for every reload: swipe, refresh(), refreshList, the empty view and each row
     * timer. Load-more is disabled first so scrolling can't request another page before page 1
     * returns.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            loadMoreAdapter.disableLoadMore();
            loadRecords();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化网络框架
        httpClient = new HttpRequest();
        if (getArguments() != null) {
            this.cloudMode = getArguments().getBoolean("isCloud", false);
        }
    }

    /**
     * 创建 View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.base_fragment_swipe_refresh, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        // Set once the list exists; together with the initialized check it makes the first load
        // wait for both the view and visibility.
        dataLoaded = true;
        if (isVisibleToUser && !initialized) {
            refresh();
        }
    }

    private void setupRecyclerView() {
        CommonAdapter<AppointRecordVo> adapter = new CommonAdapter<AppointRecordVo>(mContext, R.layout.appoint_item_record, appointRecords) {
            @Override
            protected void convert(final ViewHolder holder, final AppointRecordVo item, final int position) {
                bindRecord(holder, item, position);
            }

            @Override
            public void onViewRecycled(@NonNull final RecyclerView.ViewHolder holder) {
                cancelTimerOnRecycle((ViewHolder) holder);
            }

            protected void bindRecord(ViewHolder holder, final AppointRecordVo vo, int position) {
                // 就诊人
                holder.setText(R.id.name_tv, vo.getNameCardStr());
                // 状态
                holder.setText(R.id.status_tv, vo.getOrderStatusStr());
                // 科室
                holder.setText(R.id.dept_tv, vo.departmentName);
                // 医生
                holder.setText(R.id.doc_tv, vo.doctorName);
                // 就诊时间
                holder.setText(R.id.time_tv, vo.getDiagnoseTime());
                // 院区
                holder.setText(R.id.hosp_area_tv, vo.hospitalName);
                // 费用
                holder.setText(R.id.price_tv, vo.regFee + "元");

                // 缴费状态
                holder.setText(R.id.pay_status_tv, vo.getPayStatusStr(mContext));
                // 缴费状态颜色
                holder.setTextColor(R.id.pay_status_tv, vo.getPayStatusColor(cloudMode, mContext));

                // 再次预约
                holder.setVisible(R.id.appoint_again_tv, vo.showAppointAgain());

                // 地址
                holder.setText(R.id.address_tv, vo.departmentLocation);
                // The route icon follows the global guideEnabled flag; openGuide checks the same
                // flag, so tapping the route row does nothing when it is off.
                holder.setVisible(R.id.guide_iv, AppConfig.guideEnabled);

                // 判断是否是：可取消状态
                long pastTime = System.currentTimeMillis() - vo.localCurrentTime;
                // Milliseconds of payment time left. E.g. remainingPaymentTime 120 with 30,000 ms
                // since receipt gives 90,000 ms; a result of 0 or below counts as expired.
                long residueTime = vo.remainingPaymentTime * 1000L - pastTime;

                final SystemConfigVo payTypeConfig = AppConfig.sysConfigMap.get("OA_pay_type");
                // Outside cloud mode the cancel button shows for every to-diagnose visit when
                // online pay is off, and only for unpaid visits with time left when it is on.
                if (!cloudMode) {
                    if (!isOnlinePayEnabled(payTypeConfig)) {
                        holder.setVisible(R.id.cancel_appoint_tv, vo.isToDiagnose());
                    } else {
                        holder.setVisible(R.id.cancel_appoint_tv, vo.isUnPay() && residueTime > 0 && vo.isToDiagnose());
                    }
                } else {
                    String curDate = DateUtil.getToday();
                    // Cuts the schedule timestamp, expected as "yyyy-MM-dd HH:mm:ss", down to its
                    // day so it compares with today's date string.
                    String scheduleDate = DateUtil.formatDate(vo.scheduleDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                    // && binds tighter than ||, so cancel shows for a to-diagnose visit that is
                    // either unpaid with time left, or for which DateUtil.isBefore(today, schedule
                    // day) holds. E.g. a paid to-diagnose visit passes when isBefore returns true.
                    holder.setVisible(R.id.cancel_appoint_tv, vo.isToDiagnose() && (vo.isUnPay() && residueTime > 0 || DateUtil.isBefore(curDate, scheduleDate)));
                }
                // Timer and pay buttons are managed only in cloud mode or when online pay is on;
                // cloud mode skips reading OA_pay_type here too.
                if (cloudMode || isOnlinePayEnabled(payTypeConfig)) {
                    if (vo.isUnPay() && residueTime > 0 && vo.isToDiagnose()) {
                        holder.setVisible(R.id.timer_tv, true);
                        holder.setVisible(R.id.pay_tv, true);
                    } else {
                        holder.setVisible(R.id.timer_tv, false);
                        holder.setVisible(R.id.pay_tv, false);
                    }
                    // Cancels the timer left by this view's previous row before a new one may
                    // start, so two timers never write to one timer_tv.
                    final CountDownTimer countDownTimer = (CountDownTimer) holder.getItemView().getTag();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (vo.isUnPay() && residueTime > 0 && vo.isToDiagnose()) {
                        final CountDownTimer timer = new RefreshCountdownTimer(residueTime, 1000L)
                                .setTipView((TextView) holder.getView(R.id.timer_tv))
                                .setRefreshListener(refreshListener);
                        // The tag lets the next bind and the recycle hook find this timer; the
                        // SparseArray lets onDestroy reach it.
                        holder.getItemView().setTag(timer);
                        timer.start();
                        if (countDownTimers == null) {
                            countDownTimers = new SparseArray<>();
                        }
                        countDownTimers.put(holder.getItemView().hashCode(), timer);

                        // 立即缴费
                        ClickUtil.setOnClickListener(holder.getView(R.id.pay_tv), view -> payRecord(vo, view));
                    }
                }

                // 预约详情
                ClickUtil.setOnClickListener(holder.getItemView(), view -> openRecordDetail(vo, view));
                // 查路线
                ClickUtil.setOnClickListener(holder.getView(R.id.guide_layout), view -> openGuide(vo, view));
                // 取消预约
                ClickUtil.setOnClickListener(holder.getView(R.id.cancel_appoint_tv), view -> cancelAppoint(vo, view));
                // 再次预约
                ClickUtil.setOnClickListener(holder.getView(R.id.appoint_again_tv), view -> openDocHome(vo, view));
            }

            // Builds a FamilyVo carrying only the patient name and an empty mobile, and opens the
            // payment screen with the order number, hospital code and mode.
            private void payRecord(final AppointRecordVo vo, final View view) {
                FamilyVo familyVo = new FamilyVo();
                familyVo.realname = vo.patientName;
                familyVo.mobile = "";
                ARouter.getInstance().build("/basepay/CommonPayActivity")
                        .withBoolean("isCloud", cloudMode)
                        .withString("hisOrderNumber", vo.hisOrderNumber)
                        .withParcelable("familyVo", familyVo)
                        .withString("hospitalCode", vo.hospitalCode)
                        .navigation();
            }

            // Maps hospitalCode to organizationId and hisOrderNumber to recordId for the detail
            // screen.
            private void openRecordDetail(final AppointRecordVo vo, final View v) {
                ARouter.getInstance().build("/appoint/AppointRecordDetailActivity")
                        .withString("organizationId", vo.hospitalCode)
                        .withString("recordId", vo.hisOrderNumber)
                        .navigation();
            }

            /**
             * 打开导航
             */
            private void openGuide(AppointRecordVo vo, View view) {
                if (AppConfig.guideEnabled) {
                    // Runs only when guides are enabled; it queries navigation for the record's
                    // hospital code with fixed arguments and continues in gotoGuide with the
                    // returned list.
                    NavigationQuery.createWithLoading(true).queryNavigation(vo.hospitalCode, "001002", 1, guideList -> gotoGuide(vo, guideList));
                }
            }

            private void gotoGuide(AppointRecordVo vo, List guideList) {
                // Takes only the first guide, so the list must be non-empty; the raw List element
                // is cast to GuideVo and routed toward the department name.
                GuideVo guide = (GuideVo) guideList.get(0);
                guide.gotoDestination(vo.departmentName);
            }

            /**
             * 取消预约
             */
            private void cancelAppoint(final AppointRecordVo vo, final View v) {
                // Hands the whole record as a parcelable, plus the mode flag, to the cancel
                // screen.
                ARouter.getInstance().build("/appoint/CancelAppointActivity")
                        .withParcelable("appointRecordVo", vo)
                        .withBoolean("isCloud", cloudMode)
                        .navigation();
            }

            private void openDocHome(final AppointRecordVo vo, final View v) {
                HospAreaVo hospAreaVo = new HospAreaVo();
                // Only the hospital code is filled in; doctorCode and departmentCode pick the
                // doctor's page.
                hospAreaVo.code = vo.hospitalCode;
                ARouter.getInstance().build("/appoint/DocHomeActivity")
                        .withString("docCode", vo.doctorCode)
                        .withString("depCode", vo.departmentCode)
                        .withParcelable("hospAreaVo", hospAreaVo)
                        .withBoolean("isCloud", cloudMode)
                        .navigation();
            }

            // Calls super first; the tagged timer is cancelled only in cloud mode, so in the other
            // mode it keeps running until the view is rebound or the fragment is destroyed.
            public void cancelTimerOnRecycle(@NonNull ViewHolder holder) {
                super.onViewRecycled(holder);
                if (cloudMode) {
                    final CountDownTimer timer = (CountDownTimer) holder.getItemView().getTag();
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        };

        loadMoreAdapter = new LoadMoreWrapper<>(adapter);
        loadMoreAdapter.setOnLoadMoreListener(this);
        // Starts in the ended state; each refresh keeps it off until page 1 arrives.
        loadMoreAdapter.disableLoadMore();

        SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);
        RecyclerView mRecyclerView = mRootView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(loadMoreAdapter);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    /**
     * 是否开启在线支付
     */
    private boolean isOnlinePayEnabled(SystemConfigVo payTypeConfig) {
        // Needs a loaded "OA_pay_type" entry with a non-null parameterValue; only the exact string
        // "1" enables online pay.
        return payTypeConfig.parameterValue.equals("1");
    }

    @Override
    protected void lazyLoad() {
        if (dataLoaded && !initialized) {
            // Runs on becoming visible; base-class flags limit it to a ready view with no finished
            // request yet.
            refresh();
        }
    }

    public void refresh() {
        // Shows the loading overlay first, then takes the same page-1 path as a swipe.
        mLoadViewHelper.showLoading();
        refreshListener.onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Increments before requesting, so the response handler sees the new page number.
        pageNo++;
        loadRecords();
    }

    /**
     * 加载预约记录
     */
    private void loadRecords() {
        // The 10 in pageSize is the threshold onRecordsLoaded uses to detect the last page;
        // outpatientType is 2 in cloud mode, else 1.
        httpClient.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/listAppointmentWait")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryType", "1")
                .addParam("visitStatus", 1)
                .addParam("outpatientType", cloudMode ? 2 : 1)
                .addParam("pageNo", pageNo)
                .addParam("pageSize", 10)
                .onSuccess(this::onRecordsLoaded)
                .onFail(this::onLoadFailed)
                .onFinish(this::onFirstLoadFinished)
                .execute(this);
    }

    private void onRecordsLoaded(final String url, final String json, final String msg) {
        // Page 1 means a fresh load: old rows are dropped and load-more, switched off by the
        // refresh, is turned back on.
        if (pageNo == 1) {
            appointRecords.clear();
            loadMoreAdapter.enableLoadMore();
            loadMoreAdapter.notifyDataSetChanged();
        }
        mLoadViewHelper.showContent();
        List<AppointRecordVo> newRecords = JSON.parseArray(json, AppointRecordVo.class);
        if (newRecords != null && newRecords.size() > 0) {
            appointRecords.addAll(newRecords);
            // One shared receive time is written to all records, older pages too; bindRecord
            // measures elapsed payment time from it.
            long currentTime = System.currentTimeMillis();
            for (AppointRecordVo vo : appointRecords) {
                vo.localCurrentTime = currentTime;
            }
            loadMoreAdapter.notifyDataSetChanged();
            // Fewer than 10 rows ends paging, e.g. a page of 4; exactly 10 keeps load-more on
            // until a later empty page ends it below.
            if (newRecords.size() < 10) {
                ToastUtil.show("已加载全部");
                loadMoreAdapter.disableLoadMore();
            }
        } else {
            if (pageNo == 1) {
                // No rows on page 1 shows the empty state with refreshListener as its retry.
                mLoadViewHelper.showEmpty(refreshListener);
            } else {
                ToastUtil.show("已加载全部");
                loadMoreAdapter.disableLoadMore();
            }
        }
    }

    private void onLoadFailed(final int code, final String msg) {
        ToastUtil.show(msg);
        // Shows the server message, then an error view whose retry goes through refresh and
        // restarts at page 1.
        mLoadViewHelper.showError(this::onRetryClick);
    }

    private void onRetryClick(final View v) {
        refresh();
    }

    private void onFirstLoadFinished() {
        // Finish callback of each request: stops the refresh spinner and sets initialized, which
        // blocks further automatic first loads.
        mLoadViewHelper.finishRefresh();
        initialized = true;
    }

    /**
     * Reloads page 1 without the loading overlay and without checking initialized; it needs
     * setupRecyclerView to have run, since refreshListener uses loadMoreAdapter.
     */
    public void refreshList() {
        refreshListener.onRefresh();
    }

    /**
     * 释放资源
     */
    private void cancelAllTimers() {
        if (countDownTimers == null) {
            return;
        }
        // Cancels every registered countdown; the array keeps its entries.
        for (int i = 0, size = countDownTimers.size(); i < size; i++) {
            CountDownTimer item = countDownTimers.get(countDownTimers.keyAt(i));
            if (item != null) {
                item.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps countdowns from ticking on after the fragment is destroyed.
        cancelAllTimers();
    }
}
