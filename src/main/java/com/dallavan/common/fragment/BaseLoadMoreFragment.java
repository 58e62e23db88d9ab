/*
 * Non-lazy base for a paged list: the request object is made in onCreate and the layout is
 * inflated in onCreateView. Both the load-more and pull-to-refresh listeners adjust pageIndex and
 * then call loadData. refreshListener uses loadMoreWrapper, so a subclass must assign it before a
 * refresh can fire.
 */
package com.dallavan.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.common.R;
import com.dallavan.common.network.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoadMoreFragment<T> extends BaseFragment {

    protected int pageIndex; //加载第一页：pageIndex=1；加载更多：pageIndex++
    protected List<T> dataList = new ArrayList<>();
    protected LoadMoreWrapper<T> loadMoreWrapper;

    protected HttpRequest networkTask;

    //加载更多
    private LoadMoreWrapper.OnLoadMoreListener loadMoreListener = new LoadMoreWrapper.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            pageIndex++;
            loadData();
        }
    };

    //下拉刷新
    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Paging restarts at 1. The load-more listener is registered and load-more is
            // re-enabled before loading, so any earlier switch-off is undone and the next
            // load-more asks for page 2.
            pageIndex = 1;
            loadMoreWrapper.setOnLoadMoreListener(loadMoreListener);
            loadMoreWrapper.enableLoadMore();
            loadData();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        networkTask = new HttpRequest();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView =  inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    protected int getLayoutId() {
        return R.layout.base_fragment_swipe_refresh;
    }

    protected abstract void loadData();

}
