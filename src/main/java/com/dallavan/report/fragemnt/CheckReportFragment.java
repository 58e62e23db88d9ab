/*
 * Shows a paged list of check reports for one visit, fetched ten at a time from the check-report
 * endpoint and shown through a load-more wrapped adapter. onCreate reads the query values from the
 * arguments. onActivityCreated then builds the list and either loads at once, if the page is
 * visible, or leaves the load to lazyLoad. refreshCheckReports restarts at page 1 and onLoadMore
 * asks for the next page; both go through requestCheckReports. Its result handler fills checkList,
 * picks the loading, content, empty or error view, and turns load-more off at the end of the data.
 */
package com.dallavan.report.fragemnt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckVo;
import com.dallavan.report.model.ReportGroupVo;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查报告列表
 */
@Route(path = "/report/CheckReportFragment")
public class CheckReportFragment extends BaseLazyLoadFragment implements LoadMoreWrapper.OnLoadMoreListener {

    /**
     * Page to request next: reset to 1 by each refresh and raised by one for each load-more
     * request.
     */
    private int pageNo = 1;
    /**
     * Backing list handed to the adapter; a page-1 result replaces its contents and later pages
     * append to it.
     */
    private List<CheckVo> checkList = new ArrayList<>();
    private LoadMoreWrapper loadMoreWrapper;
    private String emergencyNumber;
    /**
     * A missing argument reads as 0, which requestCheckReports sends as an empty string.
     */
    private int source;
    private String hospitalCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the strings stay null and source stays 0, and the request is still
        // sent with those values.
        if (getArguments() != null) {
            emergencyNumber = getArguments().getString("emergencyNumber");
            source = getArguments().getInt("source");
            hospitalCode = getArguments().getString("hospitalCode");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.base_fragment_list, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        // Set only after setupRecyclerView, because refreshCheckReports uses loadMoreWrapper and
        // mLoadViewHelper, which are null until then; lazyLoad checks this flag before loading.
        dataLoaded = true;
        // If the page is already visible, load now; otherwise the first load is left to lazyLoad.
        if (isVisibleToUser && !initialized) {
            refreshCheckReports();
        }
    }

    private void setupRecyclerView() {

        CommonAdapter<CheckVo> adapter = new CommonAdapter<CheckVo>(mContext, R.layout.report_item_archives, checkList) {

            @Override
            protected void convert(ViewHolder holder, CheckVo checkVo, final int position) {

                holder.setText(R.id.name_tv, checkVo.checkName);
                holder.setText(R.id.time_tv, checkVo.reportTime);
                holder.setText(R.id.item_type_tv, "检查单号");
                holder.setText(R.id.number_tv, checkVo.checkOddNumbers);
                // Hides the divider under the last row only: with 3 items, rows 0 and 1 show it
                // and row 2 does not.
                holder.setVisible(R.id.divider_view, position != checkList.size() - 1);
                // Opens the detail screen with the tapped item's requestId and hospitalCode, plus
                // this fragment's source.
                ClickUtil.setOnClickListener(holder.getItemView(), v -> {
                    ARouter.getInstance().build("/report/CheckDetailActivity")
                            .withString("requestId", checkVo.requestId)
                            .withString("hospitalCode", checkVo.hospitalCode)
                            .withInt("source", source)
                            .navigation();
                });
            }
        };

        loadMoreWrapper = new LoadMoreWrapper(adapter);
        loadMoreWrapper.setOnLoadMoreListener(this);
        // Load-more stays off until a refresh turns it on, so no page-2 request can go out before
        // page 1 is asked for.
        loadMoreWrapper.disableLoadMore();

        RecyclerView recyclerView = mRootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(loadMoreWrapper);
        mLoadViewHelper = new LoadViewHelper(recyclerView, R.color.main);
    }

    @Override
    protected void lazyLoad() {
        // Same guard as onActivityCreated: the list must already be built and no request may have
        // finished yet.
        if (dataLoaded && !initialized) {
            refreshCheckReports();
        }
    }

    private void refreshCheckReports() {
        mLoadViewHelper.showLoading();
        // Restarting at page 1 makes onSuccess clear the old rows; load-more is turned back on
        // because a previous load may have turned it off at the end of the list.
        pageNo = 1;
        loadMoreWrapper.enableLoadMore();
        requestCheckReports();
    }

    @Override
    public void onLoadMore() {
        // pageNo is raised before the request is sent, so after a failed load-more it stays raised
        // until a refresh resets it.
        if (isVisibleToUser) {
            pageNo++;
            requestCheckReports();
        }
    }

    private void requestCheckReports() {
        // A source of 0 goes out as "" and any other value as the number, e.g. 2 goes as 2. The
        // page size of 10 is the same threshold onSuccess uses to spot the last page. The empty
        // anonymous parser subclass keeps ReportGroupVo<CheckVo> in its generic superclass. The
        // stream is bound to the fragment's DESTROY event.
        HttpClient.getInstance().url("auth/checkreport/getCheckReport")
                .addParam("hospitalCode", hospitalCode)
                .addParam("source", source == 0 ? "" : source)
                .addParam("outpatientOrHospitalizationId", emergencyNumber)
                .addParam("pageNo", Integer.valueOf(pageNo))
                .addParam("pageSize", Integer.valueOf(10))
                .request(new ObjectResponseParser<ReportGroupVo<CheckVo>>() {
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doFinally(this::markLoaded)
                .subscribe(new ApiObserver<ReportGroupVo<CheckVo>>() {
                    @Override
                    protected void onSuccess(ReportGroupVo<CheckVo> checkReportGroupVo) {
                        // A null body shows the empty view whichever page was requested.
                        if (checkReportGroupVo != null) {
                            if (pageNo == 1) {
                                checkList.clear();
                                loadMoreWrapper.notifyDataSetChanged();
                            }
                            mLoadViewHelper.showContent();
                            if (checkReportGroupVo.list != null && checkReportGroupVo.list.size() > 0) {
                                checkList.addAll(checkReportGroupVo.list);
                                loadMoreWrapper.notifyDataSetChanged();
                                // A page shorter than 10 is the last one, e.g. 7 items ends
                                // load-more. A last page of exactly 10 is only noticed when the
                                // next request comes back empty, in the else branch below.
                                if (checkReportGroupVo.list.size() < 10) {
                                    ToastUtil.show("已加载全部");
                                    loadMoreWrapper.disableLoadMore();
                                }
                            } else if (pageNo == 1) {
                                // Only an empty first page means no reports at all; an empty later
                                // page only means the end of the list.
                                mLoadViewHelper.showEmpty();
                            } else {
                                ToastUtil.show("已加载全部");
                                loadMoreWrapper.disableLoadMore();
                            }
                        } else {
                            mLoadViewHelper.showEmpty();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show(e.getMessage());
                        // Retrying from the error view always starts over at page 1 through
                        // refreshCheckReports, whatever page failed.
                        mLoadViewHelper.showError(v -> refreshCheckReports());
                    }
                });
    }

    /**
     * Runs through doFinally when the request succeeds, fails or is disposed. After the first
     * request initialized is therefore true either way, and lazyLoad will not start the load
     * again.
     */
    private void markLoaded() throws Exception {
        initialized = true;
    }
}
