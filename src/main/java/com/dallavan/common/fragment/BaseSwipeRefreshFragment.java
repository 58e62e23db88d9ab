/*
 * Non-lazy RecyclerView list base built on NewBaseFragment; onCreate makes the request object.
 * initAdapter takes the adapter and refresh listener from the abstract getters and wires them to
 * the list and the swipe layout. It must run only after mMainView holds a layout with both the
 * swipeRefreshLayout and recyclerview ids. initData and initView are left for subclasses.
 */
package com.dallavan.common.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.R;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.SwipeRefreshUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeRefreshFragment<T> extends NewBaseFragment {
    protected List<T> mList = new ArrayList<>();
    protected MultiItemTypeAdapter<T> mAdapter;
    protected HttpRequest mNetworkTask;
    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNetworkTask = new HttpRequest();
    }

    protected void initAdapter() {
        // getAdapter runs before the list is configured, so the adapter exists by the time
        // setAdapter is called.
        mAdapter = getAdapter();
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) mMainView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mAdapter);

        mOnRefreshListener = getOnRefreshListener();
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, mOnRefreshListener);

        // The LoadViewHelper is created last. It wraps the same swipe layout and is also given
        // that layout through setSwipeRefreshLayout.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    protected abstract MultiItemTypeAdapter<T> getAdapter();

    protected abstract SwipeRefreshLayout.OnRefreshListener getOnRefreshListener();

    protected abstract void initData();

    protected abstract void initView();
}
