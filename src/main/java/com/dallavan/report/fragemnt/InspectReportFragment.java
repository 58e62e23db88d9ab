/*
 * Shows a paged list of inspection reports for one visit, ten per request from the
 * inspection-report endpoint, behind a load-more wrapped adapter. onCreate reads the query values
 * and the isCloud flag from the arguments. onActivityCreated builds the list and loads at once
 * only when the page is visible and no request has finished yet; lazyLoad covers the other case.
 * refreshInspectReports and onLoadMore both set pageNo and call requestInspectReports. Its handler
 * replaces or extends inspectList and picks the loading, content, empty or error view. isCloud
 * only decides whether each row shows its organization name.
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
import com.dallavan.report.model.InspectVo;
import com.dallavan.report.model.ReportGroupVo;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/*
 * 检验报告
 */
@Route(path = "/report/InspectReportFragment")
public class InspectReportFragment extends BaseLazyLoadFragment implements LoadMoreWrapper.OnLoadMoreListener {
    /**
     * Backing list given to the adapter: cleared and refilled by a page-1 result, appended to by
     * later pages.
     */
    private List<InspectVo> inspectList = new ArrayList();
    /**
     * Next page number, reset to 1 by refreshInspectReports and raised by onLoadMore before each
     * request.
     */
    private int pageNo = 1;
    private String emergencyNumber, hospitalCode;
    private int source;

    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Read with getBoolean, so a missing argument gives false and the organization name stays
     * hidden.
     */
    private boolean isCloud;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the strings stay null and source stays 0; the request is sent with
        // those values anyway.
        if (getArguments() != null) {
            emergencyNumber = getArguments().getString("emergencyNumber");
            hospitalCode = getArguments().getString("hospitalCode");
            source = getArguments().getInt("source");
            isCloud = getArguments().getBoolean("isCloud");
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
        // Set only after setupRecyclerView has created loadMoreWrapper and mLoadViewHelper, which
        // refreshInspectReports dereferences; lazyLoad waits on this flag.
        dataLoaded = true;
        // Visible already: load here. Otherwise lazyLoad starts the first load.
        if (isVisibleToUser && !initialized) {
            refreshInspectReports();
        }
    }

    private void setupRecyclerView() {

        CommonAdapter<InspectVo> adapter = new CommonAdapter<InspectVo>(mContext, R.layout.report_item_archives, inspectList) {

            @Override
            protected void convert(ViewHolder holder, InspectVo inspectVo, final int position) {

                holder.setText(R.id.name_tv, inspectVo.inspectName);
                holder.setText(R.id.time_tv, inspectVo.reportTime);
                holder.setText(R.id.item_type_tv, "检验单号");
                holder.setText(R.id.number_tv, inspectVo.inspectOddNumbers);
                holder.setText(R.id.hosp_tv, inspectVo.organizationName);
                // The organization name is always bound but shown only when isCloud is true.
                holder.setVisible(R.id.hosp_tv, isCloud);
                // Only the last row hides its divider: with 4 items, position 3 equals size minus
                // 1 and hides it.
                holder.setVisible(R.id.divider_view, position != inspectList.size() - 1);
                // The detail screen gets only the item's inspectId and this fragment's source.
                ClickUtil.setOnClickListener(holder.getItemView(), v -> {
                    ARouter.getInstance().build("/report/InspectDetailActivity")
                            .withString("inspectId", inspectVo.inspectId)
                            .withInt("source", source)
                            .navigation();
                });
            }
        };

        loadMoreWrapper = new LoadMoreWrapper(adapter);
        loadMoreWrapper.setOnLoadMoreListener(this);
        // Kept off until the first refresh enables it, so load-more cannot request page 2 before
        // page 1.
        loadMoreWrapper.disableLoadMore();

        RecyclerView recyclerView = mRootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(loadMoreWrapper);
        mLoadViewHelper = new LoadViewHelper(recyclerView, R.color.main);
    }

    @Override
    protected void lazyLoad() {
        // Runs the first load only when the list is built and no request has finished yet.
        if (dataLoaded && !initialized) {
            refreshInspectReports();
        }
    }

    private void refreshInspectReports() {
        mLoadViewHelper.showLoading();
        // Back to page 1 so onSuccess replaces the rows. Re-enabling load-more undoes a disable
        // from reaching the end earlier.
        pageNo = 1;
        loadMoreWrapper.enableLoadMore();
        requestInspectReports();
    }

    @Override
    public void onLoadMore() {
        // Only the visible page requests more. pageNo goes up before the call, and only a refresh
        // brings it back to 1 after a failure.
        if (isVisibleToUser) {
            pageNo++;
            requestInspectReports();
        }
    }

    private void requestInspectReports() {
        // hospitalCode is sent under the name organizationId. A source of 0 becomes "", e.g. 3
        // stays 3. The anonymous parser subclass keeps the full ReportGroupVo<InspectVo> type in
        // its generic superclass. bindUntilEvent ends the stream at DESTROY.
        HttpClient.getInstance().url("auth/inspectionreport/getInspectionReport")
                .addParam("organizationId", hospitalCode)
                .addParam("source", source == 0 ? "" : source)
                .addParam("outpatientOrHospitalizationId", emergencyNumber)
                .addParam("pageNo", Integer.valueOf(pageNo))
                .addParam("pageSize", Integer.valueOf(10))
                .request(new ObjectResponseParser<ReportGroupVo<InspectVo>>() {
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doFinally(this::markLoaded)
                .subscribe(new ApiObserver<ReportGroupVo<InspectVo>>() {
                    @Override
                    protected void onSuccess(ReportGroupVo<InspectVo> inspectReportGroupVo) {
                        // A null body shows the empty view even when a later page was requested.
                        if (inspectReportGroupVo != null) {
                            // Page 1 replaces: old rows are cleared and the wrapper refreshed
                            // before new rows are added.
                            if (pageNo == 1) {
                                inspectList.clear();
                                loadMoreWrapper.notifyDataSetChanged();
                            }
                            // Shown first; for an empty first page the empty-list check below
                            // swaps it for the empty view.
                            mLoadViewHelper.showContent();
                            if (inspectReportGroupVo.list != null && inspectReportGroupVo.list.size() > 0) {
                                inspectList.addAll(inspectReportGroupVo.list);
                                loadMoreWrapper.notifyDataSetChanged();
                                // Fewer than 10 items marks the last page, e.g. 4 items shows the
                                // toast and stops load-more. A final full page of 10 is detected
                                // one request later, when the empty result reaches the else
                                // branch.
                                if (inspectReportGroupVo.list.size() < 10) {
                                    ToastUtil.show("已加载全部");
                                    loadMoreWrapper.disableLoadMore();
                                }
                            } else if (pageNo == 1) {
                                // An empty result on page 1 means there are no reports; on later
                                // pages it only ends the list.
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
                        // The error view's retry always restarts from page 1 rather than repeating
                        // the failed page.
                        mLoadViewHelper.showError(v -> refreshInspectReports());
                    }
                });
    }

    /**
     * Called by doFinally on success, error or disposal, so initialized becomes true after the
     * first request whatever its outcome. Further loads then come only from refresh or load-more.
     */
    private void markLoaded() throws Exception {
        initialized = true;
    }
}
