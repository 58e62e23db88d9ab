/*
 * Lazy-loading base for a single-page list: it creates the request object in onCreate, inflates
 * getLayoutId into mRootView, and in onActivityCreated calls initData before marking dataLoaded.
 * Unlike the paged variant it keeps no page number or load-more listener.
 */
package com.dallavan.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallavan.common.R;
import com.dallavan.common.network.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLazySwipeRefreshFragment<T> extends BaseLazyLoadFragment {

    protected List<T> dataList = new ArrayList<>();
    protected HttpRequest networkTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        networkTask = new HttpRequest();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        // dataLoaded becomes true only after initData returns.
        dataLoaded = true;
    }

    protected int getLayoutId() {
        return R.layout.base_fragment_swipe_refresh;
    }

    protected abstract void initData();
}
