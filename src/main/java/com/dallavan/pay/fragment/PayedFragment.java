/*
 * Shows paid outpatient invoices for one patient, grouped by medical card, with tabs for all
 * invoices, today's invoices and not-yet-executed invoices. A request to listPaid returns the
 * cards, and the first card is selected. selectCard copies that card's invoices into allInvoices,
 * and classifyInvoices derives the today and unexecuted lists from it. Each tab hands one of the
 * three lists to buildAdapterItems, which flattens invoices and their cost items into
 * adapterItems, the list PayedAdapter renders. The first load waits until views exist and the page
 * is visible, tracked by the dataLoaded and initialized flags, and setFamilyVo can switch the
 * patient and reload.
 */
package com.dallavan.pay.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.pay.R;
import com.dallavan.pay.adapter.PayedAdapter;
import com.dallavan.pay.dialog.QrCodeDialog;
import com.dallavan.pay.model.PayedAdapterVo;
import com.dallavan.pay.model.PayedItemVo;
import com.dallavan.pay.model.PayedParentVo;
import com.dallavan.pay.model.PayedVo;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayedFragment extends BaseLazyLoadFragment {
    private FamilyVo familyVo;
    /**
     * isCloud makes the request send outpatientType 2 instead of 1, and it is passed on to the
     * detail page.
     */
    private boolean isCloud;
    private int selectedTab = 0;
    private int queryType = 1;
    private LinearLayout filterLayout;
    private RecyclerView cardRecyclerView;
    private RecyclerView recyclerView;
    private TextView allTv, todayTv, unExecutedTv;
    private PayedAdapter payedAdapter;
    private LoadViewHelper listLoadHelper;
    /**
     * Sent as patientCodelist and filled from the family member's patientcode.
     */
    private List<String> patientCodes = new ArrayList<>();
    private CommonAdapter<PayedParentVo> cardAdapter;
    private int selectedCardIndex;

    /**
     * Cards from the last successful response. This is also the backing list of cardAdapter, so it
     * is cleared and refilled in place rather than replaced.
     */
    private List<PayedParentVo> parentVos = new ArrayList<>();
    /**
     * Rows shared with PayedAdapter: each invoice entry is followed by one entry per cost item.
     */
    private List<PayedAdapterVo> adapterItems = new ArrayList<>();
    // 全部费用
    private List<PayedVo> allInvoices = new ArrayList<>();
    // 今日费用
    private List<PayedVo> todayInvoices = new ArrayList<>();
    // 待执行费用
    private List<PayedVo> unExecutedInvoices = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are optional; without a familyVo no patient code is sent until setFamilyVo
            // supplies one.
            familyVo = getArguments().getParcelable("familyVo");
            isCloud = getArguments().getBoolean("isCloud", false);
            if (familyVo != null) {
                patientCodes.add(familyVo.patientcode);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.pay_fragment_payed, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and load helpers must exist before dataLoaded is set, because the load path uses
        // them. The first load starts here only when the page is already visible and has not
        // loaded yet.
        initViews();
        bindTabClicks();
        dataLoaded = true;
        if (isVisibleToUser && !initialized) {
            refreshData();
        }
    }

    private void initViews() {
        filterLayout = mRootView.findViewById(R.id.filter_layout);
        allTv = mRootView.findViewById(R.id.all_tv);
        todayTv = mRootView.findViewById(R.id.today_tv);
        unExecutedTv = mRootView.findViewById(R.id.un_executed_tv);
        initCardList();
        initFeeList();
    }

    private void initCardList() {
        cardAdapter = new CommonAdapter<PayedParentVo>(mContext, R.layout.pay_item_change_card, parentVos) {
            @Override
            protected void convert(ViewHolder viewHolder, PayedParentVo item, int position) {
                TextView cardNumTv = viewHolder.getView(R.id.title_tv);
                cardNumTv.setText(item.patientMedicalCardNumber);
                // 就诊卡
                cardNumTv.setTextColor(ContextCompat.getColor(mContext, item.isSelected ? R.color.main : R.color.text_primary));
                cardNumTv.setTypeface(Typeface.defaultFromStyle(item.isSelected ? Typeface.BOLD : Typeface.NORMAL));
                // The listener captures the bind-time position, which becomes selectedCardIndex.
                cardNumTv.setOnClickListener(v -> onCardClick(position, item, v));
            }

            private void onCardClick(int position, PayedParentVo item, View v) {
                selectedCardIndex = position;
                // 重置状态
                for (PayedParentVo vo : parentVos) {
                    vo.isSelected = false;
                }
                // All flags are cleared first, so exactly one card stays marked as selected.
                item.isSelected = true;
                notifyDataSetChanged();
                // 选中就诊卡
                listLoadHelper.showLoading();
                selectCard(item);
            }
        };
        cardRecyclerView = mRootView.findViewById(R.id.card_rv);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardRecyclerView.setLayoutManager(manager);
        cardRecyclerView.setAdapter(cardAdapter);
    }

    /**
     * 就诊卡UI切换
     */
    private void selectCard(PayedParentVo parentVo) {
        // The three invoice lists are rebuilt from the chosen card, and the view falls back to the
        // all tab so the shown list matches the highlighted tab.
        allInvoices.clear();
        todayInvoices.clear();
        unExecutedInvoices.clear();

        selectedTab = 0;
        resetTabStyles();
        highlightTab(allTv);

        List<PayedVo> vos = parentVo.invoiceList;
        // A card without invoices shows the empty state for the fee list only; listLoadHelper
        // wraps just the RecyclerView.
        if (vos != null && vos.size() > 0) {
            // 全部数据
            allInvoices.addAll(vos);
            // 初始化状态
            classifyInvoices();
            // 加载全部数据
            loadAdapterData(allInvoices);
        } else {
            //无数据
            listLoadHelper.showEmpty();
        }
    }

    private void initFeeList() {
        // The adapter reads adapterItems, the same list that buildAdapterItems clears and refills,
        // so every rebuild must be followed by a notify.
        payedAdapter = new PayedAdapter(mContext, adapterItems);
        payedAdapter.setOnFeeDetailClickListener(this::openDetailPage);
        payedAdapter.setOnQrCodeClickListener(this::showQrCodeDialog);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(payedAdapter);
        SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);
        //初始化SwipeRefreshLayout
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, onRefreshListener);
        // There are two load helpers: mLoadViewHelper covers the refreshable page for request
        // states, and listLoadHelper covers only the fee list for card and tab switches.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
        listLoadHelper = new LoadViewHelper(recyclerView, R.color.main);
    }

    private void openDetailPage(ViewHolder holder, int position) {
        // Cost item rows carry no parentVo, so tapping one is ignored. Invoice rows open the
        // detail page with the invoice, hospital and payment numbers.
        PayedVo vo = adapterItems.get(position).parentVo;
        if (vo != null) {
            ARouter.getInstance().build("/mzfy/MzfyDetailActivity")
                    .withString("patientCode", familyVo.patientcode)
                    .withString("invoiceNumber", vo.invoiceNumber)
                    .withString("hospitalCode", vo.hospitalCode)
                    .withString("paymentNumber", vo.paymentNumber)
                    .withBoolean("isCloud", isCloud)
                    .navigation();
        }

    }

    private void showQrCodeDialog(ViewHolder holder, int position) {
        PayedVo vo = adapterItems.get(position).parentVo;
        // The invoice number is the QR content, so without one a toast is shown instead of the
        // dialog.
        if (TextUtils.isEmpty(vo.invoiceNumber)) {
            ToastUtil.show("发票号码为空");
            return;
        }
        new QrCodeDialog.QrCodeDialogBuilder(mContext)
                .setQrContent(vo.invoiceNumber)
                .build().show();

    }

    private void bindTabClicks() {
        ClickUtil.setOnClickListener(allTv, this::onAllTabClick);
        ClickUtil.setOnClickListener(todayTv, this::onTodayTabClick);
        ClickUtil.setOnClickListener(unExecutedTv, this::onUnExecutedTabClick);
    }

    private void onAllTabClick(View view) {
        selectedTab = 0;
        selectTab(allTv, allInvoices);
    }

    private void onTodayTabClick(View view) {
        selectedTab = 1;
        selectTab(todayTv, todayInvoices);
    }

    private void onUnExecutedTabClick(View view) {
        selectedTab = 2;
        selectTab(unExecutedTv, unExecutedInvoices);
    }

    /**
     * Switching tabs reuses the lists classified when the card was selected, so no request is
     * made.
     */
    private void selectTab(TextView tv, List<PayedVo> vos) {
        resetTabStyles();
        highlightTab(tv);
        listLoadHelper.showLoading();
        loadAdapterData(vos);
    }

    private void highlightTab(TextView tv) {
        // The selected tab is size 14, main color and bold. resetTabStyles returns all three tabs
        // to size 12, secondary color and normal weight.
        tv.setTextSize(14);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.main));
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void resetTabStyles() {
        allTv.setTextSize(12);
        todayTv.setTextSize(12);
        unExecutedTv.setTextSize(12);
        allTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        todayTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        unExecutedTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        allTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        todayTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        unExecutedTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    protected void lazyLoad() {
        // Once initialized is set, this no longer loads. Later reloads come from pull-to-refresh,
        // retry or setFamilyVo.
        if (dataLoaded && !initialized) {
            refreshData();
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Requests listPaid with the hospital code, queryType, outpatient type and patient
            // codes. The reply is a list of cards, each holding its invoices.
            HttpClient.getInstance()
                    .url("auth/diagnosisPayment/listPaid")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("queryType", queryType)
                    .addParam("outpatientType", isCloud ? 2 : 1)
                    .addParam("patientCodelist", patientCodes)
                    .request(new ObjectResponseParser<List<PayedParentVo>>() {
                    })
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    // 完成后
                    .doFinally(this::finishRefresh)
                    .subscribe(new ApiObserver() {
                        @Override
                        protected void onSuccess(Object result) {
                            // The untyped result is cast to the card list the parser was declared
                            // with.
                            showParentVos((List<PayedParentVo>) result);
                        }

                        /**
                         * 更新就诊卡列表
                         */
                        protected void showParentVos(List<PayedParentVo> bills) {
                            // A null or empty list hides the filter bar and shows the page empty
                            // state, handing it onRefreshListener.
                            if (bills != null && bills.size() > 0) {
                                // 显示筛选栏
                                filterLayout.setVisibility(View.VISIBLE);
                                parentVos.clear();
                                parentVos.addAll(bills);
                                // 默认选中第一个
                                selectedCardIndex = 0;
                                // The first card is selected by default.
                                PayedParentVo parentVo = parentVos.get(selectedCardIndex);
                                parentVo.isSelected = true;
                                cardAdapter.notifyDataSetChanged();
                                // The card strip is hidden when there is exactly one card.
                                cardRecyclerView.setVisibility(parentVos.size() == 1 ? View.GONE : View.VISIBLE);
                                // 更新就诊卡
                                listLoadHelper.showLoading();
                                selectCard(parentVo);
                                // selectCard fills the fee list first, and then the page switches
                                // from loading to content.
                                mLoadViewHelper.showContent();
                            } else {
                                // 隐藏筛选栏
                                filterLayout.setVisibility(View.GONE);
                                mLoadViewHelper.showEmpty(onRefreshListener);
                            }
                        }

                        @Override
                        public void onError(HttpException e) {
                            // 隐藏筛选栏
                            filterLayout.setVisibility(View.GONE);
                            // Errors hide the filter bar, toast the message and show a page error
                            // whose retry reruns refreshData.
                            ToastUtil.show(e.getMessage());
                            mLoadViewHelper.showError(this::retry);
                        }

                        private void retry(View v) {
                            refreshData();
                        }
                    });
        }

        // doFinally runs this after success or error. It ends the refresh spinner and marks the
        // first load done, which stops lazyLoad from loading again.
        private void finishRefresh() throws Exception {
            mLoadViewHelper.finishRefresh();
            initialized = true;
        }
    };

    private void refreshData() {
        // The page loading view is shown first; the request then starts by calling the refresh
        // callback directly.
        mLoadViewHelper.showLoading();
        onRefreshListener.onRefresh();
    }

    /**
     * 分类数据
     */
    private void classifyInvoices() {
        todayInvoices.clear();
        unExecutedInvoices.clear();
        // foreach all
        for (PayedVo vo : allInvoices) {
            // 未执行
            if (vo.costList != null && vo.costList.size() > 0 && vo.isUnExecuted()) {
                unExecutedInvoices.add(vo);
            }
            // 今日
            Date costDate = TextUtils.isEmpty(vo.costDate) ? null : DateUtil.parse(vo.costDate);
            if (costDate != null && DateUtil.isSameDay(costDate, new Date())) {
                todayInvoices.add(vo);
            }
        }
    }

    /**
     * 构建费用列表数据
     */
    private void loadAdapterData(List<PayedVo> vos) {
        buildAdapterItems(vos);
    }

    private void buildAdapterItems(List<PayedVo> vos) {
        adapterItems.clear();
        for (PayedVo vo : vos) {
            // For example, invoice A with two cost items and invoice B with none become A, A item
            // 1, A item 2 (isLast), B.
            PayedAdapterVo parentAdapterVo = new PayedAdapterVo();
            parentAdapterVo.isParent = true;
            parentAdapterVo.parentVo = vo;
            adapterItems.add(parentAdapterVo);
            // 添加费用明细
            List<PayedItemVo> children = vo.costList;
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    PayedItemVo payedItemVo = children.get(i);
                    // isLast is written onto the cost item object itself, so the divider shown for
                    // a child row depends on the latest flattening.
                    payedItemVo.isLast = i == children.size() - 1;
                    // 创建fee
                    PayedAdapterVo childAdapterVo = new PayedAdapterVo();
                    childAdapterVo.isParent = false;
                    childAdapterVo.childVo = payedItemVo;
                    adapterItems.add(childAdapterVo);
                }
            }
        }

        // 更新数据列表
        mActivity.runOnUiThread(this::refreshAdapter);
    }

    private void refreshAdapter() {
        if (adapterItems.size() > 0) {
            // Scrolls to the top, so a new tab or card starts at its first invoice.
            recyclerView.scrollToPosition(0);
            payedAdapter.notifyDataSetChanged();
            listLoadHelper.showContent();
        } else {
            listLoadHelper.showEmpty();
        }
    }

    public void setFamilyVo(FamilyVo vo) {
        this.familyVo = vo;
        if (this.familyVo != null) {
            patientCodes.clear();
            patientCodes.add(this.familyVo.patientcode);
        }
        // && binds tighter than ||. The fragment reloads if it is visible with views ready, or if
        // it is hidden but has already loaded once. If it is hidden and has never loaded,
        // initialized is still false, so lazyLoad loads the new patient later.
        if (isVisibleToUser && dataLoaded || !isVisibleToUser && initialized) {
            refreshData();
        }
    }
}
