/*
 * Base for list screens with pull-to-refresh. onCreate sets the layout from getLayoutId, calls
 * initData, then calls refresh at once so data loads on first show. refresh dereferences
 * mLoadViewHelper and refreshListener, which only initRecyclerView assigns, so a subclass's
 * initData must call initRecyclerView before onCreate reaches refresh.
 */
package com.dallavan.common.activity.base;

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

public abstract class BaseSwipeRefreshActivity<T> extends BaseActivity {

	protected MultiItemTypeAdapter<T> adapter;
	protected SwipeRefreshLayout.OnRefreshListener refreshListener;
	protected HttpRequest dataLoader;

	protected List<T> dataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initData();
		refresh();//一开始就刷新请求数据
	}

	protected int getLayoutId() {
		return R.layout.common_activity_swipe_refresh;
	}

	/**
	 * 常规设置
	 */
	protected abstract void initData();

	/**
	 * 初始化RecyclerView(里面有SwipeRefreshLayout的配合)
	 */
	protected void initRecyclerView() {
		adapter = createAdapter();
		SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setAdapter(adapter);

		refreshListener = createRefreshListener();
		SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);

		// The loading helper is built over the swipe layout, so loading, empty and error states
		// cover the list area and can stop the refresh spinner.
		mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
		mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
	}

	/**
	 * 刷新
	 */
	protected void refresh() {
		mLoadViewHelper.showLoading();//显示loading
		// The HttpRequest is created on the first refresh and reused by every later one.
		if (dataLoader == null) {
			dataLoader = new HttpRequest();
		}
		// Calling the listener directly starts the same load a user's pull would, with no swipe
		// gesture needed.
		refreshListener.onRefresh();
	}

	protected abstract MultiItemTypeAdapter<T> createAdapter();

	protected abstract SwipeRefreshLayout.OnRefreshListener createRefreshListener();

}
