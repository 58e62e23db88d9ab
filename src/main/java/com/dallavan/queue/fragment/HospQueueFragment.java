/*
 * Shows a paged, searchable list of hospital departments, each drawn as a card holding one row per
 * doctor queue. Loading is lazy: onActivityCreated and lazyLoad both call reload, but only when
 * the view is initialized, the page is visible where checked, and no data has been loaded yet.
 * reload shows the loading view and then runs the swipe-refresh listener, which resets to page 1
 * and calls loadQueues. Its response replaces the groups on page 1 or appends them on later pages,
 * then switches load-more on or off. Scrolling to the end raises pageNo and fetches the next page
 * with the same query text.
 */
package com.dallavan.queue.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.queue.R;
import com.dallavan.queue.model.QueueHospChildVo;
import com.dallavan.queue.model.QueueHospGroupVo;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 院内排队
 */

public class HospQueueFragment extends BaseLazyLoadFragment {
    private EditText searchEdit;
    private ImageView clearIcon;
    private RelativeLayout refreshLayout;
    private TextView refreshTimeView;
    /**
     * Pages are 1-based, and page 1 is the only page whose response clears groupList before adding
     * rows.
     */
    private int pageNo =1;
    /**
     * A page shorter than this is taken as the last page, so a server that caps pages below 10
     * would stop paging after page 1.
     */
    private int pageSize =10;
    private CommonAdapter<QueueHospGroupVo> groupAdapter;
    private LoadMoreWrapper<QueueHospGroupVo> loadMoreWrapper;
    /**
     * The adapter reads this same list, so every change here must be followed by a notify call on
     * loadMoreWrapper.
     */
    private List<QueueHospGroupVo> groupList =new ArrayList<>();
    /**
     * Updated on every keystroke but only sent on the next request, so typing alone does not
     * reload the list.
     */
    private String query;
    private LoadMoreWrapper.OnLoadMoreListener loadMoreListener = new LoadMoreWrapper.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // A load-more callback that comes before setup or while the page is hidden is dropped,
            // and pageNo is left unchanged.
            if (initialized && isVisibleToUser) {//是否初始化好了，是否显示
                pageNo++;
                loadQueues();
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Keeps only the part of the formatted date-time after its first 11 characters.
            refreshTimeView.setText(DateUtil.DATE_TIME_FORMAT.format(new Date()).substring(11));//显示刷新时间
            // Reset to page 1 with load-more off until the response, so no other page is asked
            // for meanwhile and the response clears the old groups.
            pageNo =1;
            loadMoreWrapper.disableLoadMore();
            loadQueues();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView=inflater.inflate(R.layout.queue_fragment,container,false);
        setupViews();
        setupListeners();

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before the check below, because lazyLoad also tests this flag.
        initialized=true;
        if (isVisibleToUser && !dataLoaded){//可见，未加载状态下才处理
            reload();
        }
    }

    @SuppressLint("CheckResult")
    private void setupViews() {
        searchEdit = mRootView.findViewById(R.id.edt);
        clearIcon = mRootView.findViewById(R.id.clear_iv);
        refreshLayout = mRootView.findViewById(R.id.refresh_layout);
        refreshTimeView =mRootView.findViewById(R.id.refresh_time_tv);
        // Tapping the refresh-time bar runs the same full reload as a pull-to-refresh, including
        // the loading view.
        refreshLayout.setOnClickListener(v -> {
            reload();
        });

        //查询条件
        RxTextView.textChanges(searchEdit).map(CharSequence::toString).subscribe(s1 -> {
            // 显示清除图标
            clearIcon.setVisibility(s1.length() > 0 ? View.VISIBLE : View.GONE);
            // 赋值查询条件
            query = s1;

        });

        setupAdapter();
        // The wrapper adds a load-more footer around groupAdapter, so the RecyclerView is given
        // the wrapper rather than groupAdapter.
        loadMoreWrapper =new LoadMoreWrapper<>(groupAdapter);
        loadMoreWrapper.setOnLoadMoreListener(loadMoreListener);
        // Load-more stays off until a page-1 response turns it on, so the empty list cannot ask
        // for page 2.
        loadMoreWrapper.disableLoadMore();
        RecyclerView rv = mRootView.findViewById(R.id.recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(loadMoreWrapper);
        SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout,refreshListener);
        // Loading, empty and error views are laid over the swipe layout; reload, loadQueues and
        // finishLoading switch between them.
        mLoadViewHelper=new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    /**
     * 刷新
     */
    private void reload() {
        // Shows the full loading view before the refresh; a plain pull-to-refresh skips this step.
        mLoadViewHelper.showLoading();
        refreshListener.onRefresh();//触发刷新
    }

    private void setupAdapter() {
        groupAdapter = new CommonAdapter<QueueHospGroupVo>(mContext, R.layout.queue_item_hosp_group, groupList) {
            @Override
            protected void convert(ViewHolder holder, QueueHospGroupVo queueHospGroupVo, int position) {
                // 科室名称
                holder.setText(R.id.dept_tv, queueHospGroupVo.departmentName);

                // 分诊排队（医生）
                LinearLayout childLayout = (LinearLayout) holder.getView(R.id.child_layout);
                // Recycled holders still contain the rows of the group they showed before, so
                // without this a group of 3 queues could show 3 plus the old rows.
                childLayout.removeAllViews();
                for (QueueHospChildVo child : queueHospGroupVo.listQueues) {
                    View childView = View.inflate(mContext, R.layout.queue_item_hosp_child, null);
                    ((TextView) childView.findViewById(R.id.doc_tv)).setText(StringUtils.nullToEmpty(child.queueName));
                    // INVISIBLE rather than GONE keeps the space for the specialist tag, so the
                    // other columns stay lined up across rows.
                    childView.findViewById(R.id.specialist_tv).setVisibility(child.isSpecialist() ? View.VISIBLE : View.INVISIBLE);
                    ((TextView) childView.findViewById(R.id.current_num_tv)).setText(StringUtils.nullToEmpty(child.currentNumber));
                    ((TextView) childView.findViewById(R.id.waiting_num_tv)).setText(StringUtils.nullToEmpty(child.waitingNumber));
                    ((TextView) childView.findViewById(R.id.remaining_num_tv)).setText(StringUtils.nullToEmpty(child.remainingNumber));
                    childLayout.addView(childView);
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // 软键盘搜索
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false and are left to the default handling.
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(mActivity);
                // The cursor is hidden after a search and shown again on the next touch down in
                // the field.
                searchEdit.setCursorVisible(false);
                reload();
                result = true;
            }
            return result;
        });
        searchEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                searchEdit.setCursorVisible(true);
            }
            // Returning false leaves the touch to the EditText, so focus and text selection still
            // work.
            return false;
        });
        // Clearing does not reload; the list keeps its filtered rows until the next search or
        // refresh.
        clearIcon.setOnClickListener(v -> {
            searchEdit.setText("");
            query ="";
        });
    }

    @Override
    protected void lazyLoad() {
        // Complements onActivityCreated: whichever of the two runs second, once the view is ready
        // and visible, does the first load, and dataLoaded stops a repeat.
        if(initialized && !dataLoaded) {//初始化好了，并且未初始化数据
            reload();
        }
    }



    private void loadQueues() {
        // Sends the current page, size and query. The subscription is disposed when the fragment
        // is destroyed, and finishLoading runs after success, error or disposal.
        HttpClient.getInstance()
                .url("auth/queues/listWholeQueues")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("pageNo",pageNo)
                .addParam("pageSize",pageSize)
                .addParam("query",query)
                .request(new ObjectResponseParser<List<QueueHospGroupVo>>(){})
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doFinally(this::finishLoading)
                .subscribe(new ApiObserver<List<QueueHospGroupVo>>() {
                    @Override
                    protected void onSuccess(List<QueueHospGroupVo> queueHospGroupVos) {
                        onDataLoaded(queueHospGroupVos);
                    }
                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show(e.getMessage());
                        // The error view's retry runs reload, so it starts again from page 1 with
                        // the loading view.
                        mLoadViewHelper.showError(view->onRetry(view));
                    }
                    private void onRetry(View view) {
                        reload();
                    }
                    protected void onDataLoaded(List<QueueHospGroupVo> data) {

                        // A page-1 response first empties the old groups and turns load-more back
                        // on; the checks below may turn it off again.
                        if(pageNo ==1){
                            groupList.clear();
                            loadMoreWrapper.notifyDataSetChanged();
                            loadMoreWrapper.enableLoadMore();
                        }
                        mLoadViewHelper.showContent();
                        // An empty page 1 shows the empty view, with the refresh listener as its
                        // action. An empty later page only means the previous page was exactly
                        // full, so paging stops there.
                        if(data==null || data.size()==0){
                            if(pageNo ==1){
                                mLoadViewHelper.showEmpty(refreshListener);
                            }else{
                                ToastUtil.show("已加载全部");
                                loadMoreWrapper.disableLoadMore();
                            }
                        }else{
                            groupList.addAll(data);
                            loadMoreWrapper.notifyDataSetChanged();
                            // With pageSize 10, page 1 returning 10 groups keeps load-more on; if
                            // page 2 then returns 4, they are appended and paging stops.
                            if(data.size()< pageSize){//如果返回的数据数目小于最大的数目，则停止加载更多
                                ToastUtil.show("已加载全部");
                                loadMoreWrapper.disableLoadMore();
                            }
                        }
                    }
                });

    }
    private void finishLoading() throws Exception {
        mLoadViewHelper.hideLoading();
        // Set even after an error, so lazyLoad will not reload again by itself; the error view's
        // retry is the way to try again.
        dataLoaded =true;

    }




}
