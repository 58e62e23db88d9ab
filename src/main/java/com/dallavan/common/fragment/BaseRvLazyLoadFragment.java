/*
 * Base for a lazily loaded RecyclerView page inside a ViewPager. onViewCreated calls initViews,
 * which wires the list and its adapter and, when the layout has a swipeRefreshLayout, a
 * LoadViewHelper and a pull-refresh listener. Subclasses call loadData, then report back through
 * updateData, showEmptyView, showErrorView or showErrorMessage, each of which first stops the
 * refresh spinner. The refreshing flag is set by a pull and cleared by resetRefreshState, and it
 * keeps showLoadingView from covering a pull-to-refresh with the full loading page.
 */
package com.dallavan.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 嵌套在VP中使用的一个RecyclerView的懒加载Fragment，
 * RecyclerView的id为recyclerview
 */
public abstract class BaseRvLazyLoadFragment<T> extends BaseIncludedByVPLazyLoadFragment {

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected LoadViewHelper loadViewHelper;
    protected MultiItemTypeAdapter<T> adapter;
    protected List<T> dataList = new ArrayList<>();
    protected SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * True only between a pull-to-refresh and the next resetRefreshState call.
     */
    protected boolean refreshing;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);
        // Runs before onViewCreated, so initViews has not yet set up the list or helper when this
        // hook is called.
        onViewInflated(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() is non-null from here on, which initViews relies on for its view lookups.
        initViews(savedInstanceState);
    }

    /**
     * 布局Inflate完毕
     */
    protected void onViewInflated(View v) {
    }

    /**
     * 显示错误页面，比如网络异常等
     */
    public void showErrorView() {
        resetRefreshState();
        if (loadViewHelper != null) {
            loadViewHelper.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry calls loadData without setting refreshing, so showLoadingView is not
                    // suppressed during the retry.
                    retryLoad(v);
                }
            });
        }
    }

    private void retryLoad(View v) {
        loadData();
    }

    public void showErrorMessage(String errorMsg) {
        resetRefreshState();
        if (loadViewHelper != null) {
            loadViewHelper.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoadOnError(v);
                }
            });
        }
        // The message is shown as a toast even when there is no LoadViewHelper.
        ToastUtil.show(errorMsg);
    }

    private void retryLoadOnError(View v) {
        loadData();
    }

    /**
     * 显示空数据页面
     */
    protected void showEmptyView() {
        resetRefreshState();
        // Without a swipeRefreshLayout there is no helper, so this method and the other show
        // methods do nothing.
        if (loadViewHelper != null)
            loadViewHelper.showEmpty(refreshListener);
    }

    /**
     * 显示内容页面
     */
    protected void showContentView() {
        if (loadViewHelper != null) {
            loadViewHelper.showContent();
        }
    }

    public void updateData(List<T> data) {
        resetRefreshState();
        // Before initViews has run there is no adapter, so results that arrive that early are
        // dropped apart from the refresh reset.
        if (adapter == null) {
            return;
        }
        // A null or empty result shows the empty view and returns before clearing, so the previous
        // rows stay in dataList.
        if (data == null || data.size() == 0) {
            showEmptyView();
            return;
        }
        showContentView();
        // dataList is the same list object passed to createAdapter, so it is refilled in place
        // rather than replaced.
        dataList.clear();
        dataList.addAll(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示正在加载中的页面
     */
    public void showLoadingView() {
        if (loadViewHelper != null && !refreshing) {
            loadViewHelper.showLoading();
        }
    }

    /**
     * 停止刷新动画
     */
    public void resetRefreshState() {
        refreshing = false;
        if (loadViewHelper != null) {
            loadViewHelper.finishRefresh();
        }
    }

    public void initViews(@Nullable Bundle savedInstanceState) {
        // The layout must contain a view with id recyclerview. swipeRefreshLayout is optional, and
        // only its presence enables the loading, error and empty views.
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());

        adapter = createAdapter(dataList);
        recyclerView.setAdapter(adapter);

        if (refreshLayout != null) {
            // The helper wraps getLoadingTarget, which defaults to refreshLayout; override that
            // method to cover a different view.
            loadViewHelper = new LoadViewHelper(getLoadingTarget(), R.color.main);

            refreshLayout.setColorSchemeResources(R.color.main);
            loadViewHelper.setSwipeRefreshLayout(refreshLayout);

            refreshListener = () -> onPullRefresh();
            refreshLayout.setOnRefreshListener(refreshListener);
        }
    }

    private void onPullRefresh() {
        refreshing = true;
        loadData();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Gives a vertical linear list by default; override this for grids or other arrangements.
        return new LinearLayoutManager(mContext);
    }

    protected View getLoadingTarget() {
        return refreshLayout;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    public abstract MultiItemTypeAdapter<T> createAdapter(List<T> data);

    /**
     * Redeclared as public so that code outside the fragment hierarchy can trigger a reload.
     */
    @Override
    public abstract void loadData();
}
