/*
 * Base for paged lists. Page 1 loads on create through refreshListener. The subclass's loadData
 * fetches pageIndex and reports back through onDataLoaded or onLoadError. A LoadMoreWrapper around
 * the subclass adapter asks for the next page while load-more is enabled, and a page of fewer than
 * 10 items ends paging. initViews must call initRecycler, because loadFirstPage needs the load
 * view helper and the refresh listener needs loadMoreWrapper.
 */
package com.dallavan.common.activity.base;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.R;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.SwipeRefreshUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoadMoreActivity<T> extends BaseActivity {

    /**
     * Page numbers start at 1: refresh sets it to 1 and load-more adds one.
     */
    protected int pageIndex;

    /**
     * Rows from all loaded pages; cleared when page 1 arrives again.
     */
    protected List<T> items = new ArrayList<>();

    protected LoadMoreWrapper<T> loadMoreWrapper;

    protected HttpRequest requestHelper;

    private LoadMoreWrapper.OnLoadMoreListener loadMoreListener = new LoadMoreWrapper.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Advanced before fetching so that loadData requests the next page.
            pageIndex++;
            loadData();
        }
    };

    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh returns to page 1 and keeps load-more off until that page arrives.
            pageIndex = 1;
            loadMoreWrapper.disableLoadMore();
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        loadFirstPage();
    }

    protected int getLayoutId() {//不同row，可修改后的布局重写此方法
        return R.layout.common_activity_swipe_refresh;
    }

    protected abstract void initViews();

    protected void initRecycler() {
        loadMoreWrapper = new LoadMoreWrapper<>(createAdapter());
        loadMoreWrapper.setOnLoadMoreListener(loadMoreListener);//加载更多监听
        // Load-more starts out ended. Only the arrival of page 1 turns it back on.
        loadMoreWrapper.disableLoadMore();//默认无更多数据
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(loadMoreWrapper);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        // The loading, empty and error states are drawn over the swipe layout.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    private void loadFirstPage() {
        mLoadViewHelper.showLoading();
        // A retry reuses the existing request helper.
        if (requestHelper == null) {
            requestHelper = new HttpRequest();
        }
        // Takes the same path as a pull-to-refresh: page 1, load-more off, then loadData.
        refreshListener.onRefresh();
    }

    protected abstract void loadData();//获取数据

    protected abstract CommonAdapter<T> createAdapter();

    protected void showEmpty() {
        if (null != mLoadViewHelper) {
            mLoadViewHelper.showEmpty(refreshListener);
        }
    }

    protected void onDataLoaded(List<T> mData) {
        // Page 1 replaces the old rows and re-arms load-more.
        if (pageIndex == 1) {
            items.clear();
            loadMoreWrapper.enableLoadMore();
            loadMoreWrapper.notifyDataSetChanged();
        }
        mLoadViewHelper.showContent();
        String strLoadedAllData = "已加载全部";
        if (mData != null && mData.size() > 0) {
            items.addAll(mData);
            // Fewer than 10 items marks the last page. For example, page 3 with 7 items appends
            // them, shows the all-loaded toast and turns load-more off. On page 1 the toast text
            // is empty, and a full page of 10 just refreshes the list.
            if (mData.size() < 10) {
                ToastUtil.show((pageIndex == 1) ? "" : strLoadedAllData);
                loadMoreWrapper.disableLoadMore();
            } else {
                loadMoreWrapper.notifyDataSetChanged();
            }
        } else {
            // An empty page 1 shows the empty state with refresh; an empty later page ends paging.
            if (pageIndex == 1) {
                mLoadViewHelper.showEmpty(refreshListener);
            } else {
                ToastUtil.show(strLoadedAllData);
                loadMoreWrapper.disableLoadMore();
            }
        }
    }

    protected void onLoadError(String errMsg) {
        ToastUtil.show(errMsg);
        // Retry restarts from page 1 rather than repeating the page that failed.
        mLoadViewHelper.showError(view -> onRetryClick(view));
    }

    private void onRetryClick(View view) {
        loadFirstPage();
    }

    protected void finishLoading() {
        mLoadViewHelper.hideLoading();
    }
}
