/*
 * Lazy-loading base for a paged list: onCreate makes the request object, onCreateView inflates
 * getLayoutId, and onActivityCreated runs initData before setting dataLoaded. Pull-to-refresh and
 * load-more both end in requestData and differ only in how they set pageIndex, which requestData
 * is expected to read.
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

/**
 * 懒加载的加载更多Fragment
 */
public abstract class BaseLazyLoadMoreFragment<T> extends BaseLazyLoadFragment {

    /**
     * Starts at 0 until a refresh sets it; a refresh followed by two load-more calls gives 1, then
     * 2, then 3.
     */
    protected int pageIndex; //每次请求最新数据：pageIndex=1；加载更多：pageIndex++
    protected List<T> dataList = new ArrayList<>();
    protected HttpRequest networkTask;

    //加载更多
    private LoadMoreWrapper.OnLoadMoreListener loadMoreListener = new LoadMoreWrapper.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            pageIndex++;
            requestData();
        }
    };

    //下拉刷新
    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageIndex = 1;
            requestData();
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
        // mRootView is stored so subclasses and inherited code can look up views in it.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        // Set only after initData returns, so code inside initData still sees dataLoaded as false.
        dataLoaded = true;
    }

    /**
     * Subclasses override this to use another layout; by default every subclass shares the
     * swipe-refresh layout.
     */
    protected int getLayoutId() {
        return R.layout.base_fragment_swipe_refresh;
    }

    protected abstract void initData();

    protected abstract void requestData();
}
