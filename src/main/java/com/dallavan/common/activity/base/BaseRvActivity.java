/*
 * Base for single-page lists. The subclass supplies the layout, the adapter and loadData, and
 * reports back through onDataLoaded, showEmpty or onLoadError. The LoadingCallback methods toggle
 * a loading overlay. Swipe refresh stays disabled until the first refreshData, and subclasses can
 * defer that first load through shouldDeferLoad. During a pull-to-refresh the refreshing flag
 * suppresses the full-screen overlay.
 */
package com.dallavan.common.activity.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.R;
import com.dallavan.common.callback2.LoadingCallback;
import com.dallavan.common.util.SwipeRefreshUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRvActivity<T> extends BaseActivity implements LoadingCallback {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SwipeRefreshLayout.OnRefreshListener refreshListener;
    protected LoadViewHelper loadViewHelper;
    protected RecyclerView recyclerView;
    protected MultiItemTypeAdapter<T> adapter;
    /**
     * Backing list handed to createAdapter; its contents are replaced on each non-empty load.
     */
    protected List<T> items = new ArrayList<>();
    /**
     * True from a pull-to-refresh until the next hideLoading.
     */
    protected boolean refreshing;
    /**
     * Becomes true on the first refreshData; until then setupViews keeps the swipe layout
     * disabled.
     */
    private boolean refreshEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        setupViews(savedInstanceState);
    }

    protected void setupViews(@Nullable Bundle savedInstanceState) {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createAdapter(items);
        setAdapter(adapter);
        loadViewHelper = new LoadViewHelper(getLoadView(), R.color.main);
        // Layouts without a swipeRefreshLayout still work: they get no refresh, and the load view
        // falls back to the RecyclerView.
        if (swipeRefreshLayout != null) {
            if (!refreshEnabled) {
                swipeRefreshLayout.setEnabled(false);
            }
            refreshListener = this::onRefresh;
            SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
            loadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
        }
        // A deferring subclass must call refreshData itself; otherwise nothing loads and
        // pull-to-refresh stays off.
        if (!shouldDeferLoad()) {
            refreshData();
        }
    }

    private void onRefresh() {
        refreshing = true;
        refreshData();
    }

    public void setAdapter(MultiItemTypeAdapter<T> adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Turns pull-to-refresh on the first time data is requested, then fetches.
     */
    protected void refreshData() {
        refreshEnabled = true;
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isEnabled()) {
            swipeRefreshLayout.setEnabled(true);
        }
        loadData();
    }

    protected abstract void initViews();

    protected abstract MultiItemTypeAdapter<T> createAdapter(List<T> items);

    protected abstract void loadData();

    protected int getLayoutId() {
        return R.layout.common_activity_swipe_refresh;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    protected boolean shouldDeferLoad() {
        return false;
    }

    protected View getLoadView() {
        // Decides where the loading, empty and error views are drawn.
        return swipeRefreshLayout != null ? swipeRefreshLayout : recyclerView;
    }

    public void onLoadError(String errMsg) {
        hideLoading();
        if (loadViewHelper != null) {
            // Retry calls loadData directly and leaves the swipe state alone, unlike refreshData.
            loadViewHelper.showError(this::onRetryClick);
        }
        ToastUtil.show(errMsg);
    }

    private void onRetryClick(View view) {
        loadData();
    }

    @Override
    public void showLoading() {
        // Skipped during a pull-to-refresh, because SwipeRefreshLayout shows its own spinner.
        if (loadViewHelper != null && !refreshing) {
            loadViewHelper.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        refreshing = false;
        if (loadViewHelper != null) {
            loadViewHelper.hideLoading();
        }
    }

    public void showEmpty() {
        hideLoading();
        if (loadViewHelper != null) {
            // refreshListener is null when the layout has no swipe layout.
            loadViewHelper.showEmpty(refreshListener);
        }
    }

    protected void showContent() {
        if (loadViewHelper != null) {
            loadViewHelper.showContent();
        }
    }

    public void onDataLoaded(List<T> data) {
        hideLoading();
        // Without an adapter the result is dropped after loading is hidden.
        if (adapter != null) {
            // A null or empty result shows the empty state and leaves the previous items in the
            // list.
            if (data == null || data.isEmpty()) {
                showEmpty();
            } else {
                showContent();
                items.clear();
                items.addAll(data);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
