/*
 * Lists a doctor's patient evaluations page by page. The first load and each pull-to-refresh set
 * pageNo back to 1 and turn paging off. Reaching the end of the list increments pageNo and loads
 * the next page with the same reused request. onDataLoaded clears the list on page 1 and appends
 * results. It turns paging on after a non-empty first page and off once a page brings fewer than
 * pageSize items or none. LoadViewHelper switches between the loading, content, empty and error
 * views, and onFinish ends the refresh.
 */
package com.dallavan.evaluate.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.evaluate.R;
import com.dallavan.evaluate.adapter.EvaluateAdapter;
import com.dallavan.evaluate.model.EvaluateVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载更多评价详情页面
 */
@Route(path = "/evaluate/MoreEvaluateActivity")
public class MoreEvaluateActivity extends BaseActivity {

    /**
     * The backing list shared with EvaluateAdapter. It is cleared and appended in place so the
     * adapter keeps its reference.
     */
    private List<EvaluateVo> evaluateList = new ArrayList<>();
    private LoadMoreWrapper<EvaluateVo> adapterWrapper;
    private HttpRequest request;
    /**
     * Pages start at 1, and onDataLoaded uses the value 1 to tell a refresh from a load-more.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    @Autowired(name = "doctorCode")
    public String doctorCode;

    private LoadMoreWrapper.OnLoadMoreListener loadMoreListener = new LoadMoreWrapper.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Increments before loading, so the request asks for the next page.
            pageNo++;
            loadData();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            // Paging stays off until page one has loaded.
            adapterWrapper.disableLoadMore();
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_refresh_list);

        initToolbar("\u60a3\u8005\u8bc4\u4ef7");

        setupList();
        refresh();
    }

    private void setupList() {
        EvaluateAdapter adapter = new EvaluateAdapter(mContext, R.layout.evaluate_item_doc_home, evaluateList);
        adapterWrapper = new LoadMoreWrapper<>(adapter);
        adapterWrapper.setOnLoadMoreListener(loadMoreListener);
        // Paging is off until the first page loads; a loaded first page turns it back on.
        adapterWrapper.disableLoadMore();
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapterWrapper);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        // Wraps the refresh layout so that the loading, empty and error states can replace the
        // list.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    private void refresh() {
        // Shows the full loading state, then follows the same path as a pull-to-refresh.
        mLoadViewHelper.showLoading();
        refreshListener.onRefresh();
    }

    private void loadData() {
        if (request == null) request = new HttpRequest();

        // The template filter is a fixed string, while pageNo and pageSize follow the current
        // paging state.
        request.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/evaluation/queryPatientEvaluateDetailsList")
                .addParam("templateIdArr", "2")
                .addParam("doctorCode", doctorCode)
                .addParam("pageNo", pageNo)
                .addParam("pageSize", pageSize)
                .onSuccess(this::onDataLoaded)
                .onFail(this::onLoadError)
                .onFinish(this::showContent)
                .execute(this);
    }

    private void onDataLoaded(final String code, final String result, final String config) {
        // On page 1 the old rows are dropped before the response is checked, so an empty refresh
        // leaves an empty list.
        if (pageNo == 1) {
            evaluateList.clear();
            adapterWrapper.notifyDataSetChanged();
        }
        mLoadViewHelper.showContent();
        final List<EvaluateVo> vos = JSON.parseArray(result, EvaluateVo.class);
        // A null or empty page 1 shows the empty view, whose action refreshes again. A later empty
        // page reports the end and stops paging.
        if (vos == null || vos.size() == 0) {
            if (pageNo == 1) {
                mLoadViewHelper.showEmpty(refreshListener);
            } else {
                ToastUtil.show("\u5df2\u52a0\u8f7d\u5168\u90e8");
                adapterWrapper.disableLoadMore();
            }
            return;
        }
        evaluateList.addAll(vos);
        // Paging turns on only after a non-empty first page, to match its being turned off in
        // setupList and onRefresh.
        if (pageNo == 1) adapterWrapper.enableLoadMore();
        adapterWrapper.notifyDataSetChanged();
        // A short page means there is no more data. With pageSize 20, a page of 13 items is the
        // last one and paging stops, while a full page of 20 leaves paging on for another request.
        if (vos.size() < pageSize) {
            ToastUtil.show("\u5df2\u52a0\u8f7d\u5168\u90e8");
            adapterWrapper.disableLoadMore();
        }
    }


    /**
     * Errors show the server message and the error view, whose retry restarts from page 1 through
     * refresh.
     */
    private void onLoadError(final int code, final String result) {
        ToastUtil.show(result);
        mLoadViewHelper.showError(this::onRetry);
    }

    private void onRetry(final View v) {
        refresh();
    }

    /**
     * Set as onFinish, so it ends the refresh state after a request finishes, whether it failed or
     * succeeded.
     */
    private void showContent() {
        mLoadViewHelper.finishRefresh();
    }

}
