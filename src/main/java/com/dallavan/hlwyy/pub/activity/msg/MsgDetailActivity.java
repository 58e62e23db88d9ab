/*
 * Shows a paged list of message details for one message category, with pull-to-refresh and
 * load-more. The routed msgVo and msgType pick what is requested. pageNo is the shared state:
 * refresh resets it to 1, load-more increments it, and onMsgsLoaded reads it to choose between
 * replacing and appending. Paging is off from each reset until the first page arrives and is
 * turned off again when a page comes back short or empty. Tapping an item opens a web page or
 * hands its parameters to LinkDispatcher, by linkType.
 */
package com.dallavan.hlwyy.pub.activity.msg;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.helper.LinkDispatcher;
import com.dallavan.hlwyy.pub.model.msg.MsgDetailVo;
import com.dallavan.hlwyy.pub.model.msg.MsgVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息详情
 */
@Route(path = "/app/MsgDetailActivity")
public class MsgDetailActivity extends BaseActivity implements LoadMoreWrapper.OnLoadMoreListener {
    @Autowired
    public MsgVo msgVo;
    /**
     * A value of 1 titles the screen as system messages, any other value as business messages; it
     * is also sent as the msgType request parameter.
     */
    @Autowired(name = "source")
    public int msgType;
    private List<MsgDetailVo> msgList = new ArrayList<>();
    private LoadMoreWrapper loadMoreWrapper;
    private int pageNo = 1;
    /**
     * Also the end-of-list test: a page with fewer than this many rows is taken as the last one.
     */
    private int pageSize = 10;
    private HttpRequest httpRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_msg_activity_detail);

        initViews();
        loadFirstPage();
    }

    private void initViews() {
        initToolbar(msgType == 1 ? "系统消息" : "业务消息");
        // The adapter shows msgList itself, so every change to the list is followed by
        // notifyDataSetChanged on the wrapper.
        CommonAdapter<MsgDetailVo> adapter = new CommonAdapter<MsgDetailVo>(mContext, R.layout.app_msg_item_detail, msgList) {

            @Override
            protected void convert(ViewHolder holder, MsgDetailVo item, int position) {
                bind(holder, item, position);
            }

            protected void bind(ViewHolder holder, MsgDetailVo msgDetailVo, int position) {
                holder.setText(R.id.time_tv, msgDetailVo.createDate);
                holder.setText(R.id.content_tv, msgDetailVo.content);
                ClickUtil.setOnClickListener(holder.getView(R.id.content_layout), v -> onItemClick(msgDetailVo, v));
            }

            private void onItemClick(MsgDetailVo msgDetailVo, View v) {
                // linkType 1 and unknown types do nothing; 2 opens linkTarget in the web page
                // without a title; 3 passes the item's parameters to LinkDispatcher.
                switch (msgDetailVo.linkType) {
                    case 1:
                        break;
                    case 2:
                        ARouter.getInstance().build("/common/WebActivity")
                                .withString("url", msgDetailVo.linkTarget)
                                .navigation();
                        break;
                    case 3:
                        LinkDispatcher.handleLink(MsgDetailActivity.this, msgDetailVo.getParameters());
                        break;
                    default:
                }
            }
        };
        // The wrapper is what the RecyclerView shows; it calls onLoadMore for the next page.
        loadMoreWrapper = new LoadMoreWrapper<>(adapter);
        loadMoreWrapper.setOnLoadMoreListener(this);
        // Kept off until page 1 arrives and turns it on, so no second-page request fires before
        // page 1 has loaded.
        loadMoreWrapper.disableLoadMore();
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(loadMoreWrapper);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        // mLoadViewHelper has to exist before loadFirstPage calls showLoading, which is why
        // initViews runs first in onCreate.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    private void loadFirstPage() {
        mLoadViewHelper.showLoading();
        // The first load goes through the refresh listener so it shares the page reset and the
        // paging switch-off.
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Starts over at page 1 and keeps paging off until that page arrives.
            pageNo = 1;
            loadMoreWrapper.disableLoadMore();
            loadMsgs();
        }
    };

    @Override
    public void onLoadMore() {
        // Advances before the request, so onMsgsLoaded sees pageNo above 1 and appends instead of
        // clearing.
        pageNo++;
        loadMsgs();
    }

    private void loadMsgs() {
        // No request is sent without a routed msgVo, since kinds is read from it.
        if (msgVo == null) {
            return;
        }

        // One HttpRequest is created lazily and reused for every page and refresh.
        if (httpRequest == null) {
            httpRequest = new HttpRequest();
        }
        httpRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/msg/detail")
                .addParam("msgType", msgType)
                .addParam("kinds", msgVo.kinds)
                .addParam("pageNo", pageNo)
                .addParam("pageSize", pageSize)
                .onSuccess(this::onMsgsLoaded)
                .onFail(this::onMsgsError)
                .onFinish(this::hideLoading)
                .execute(this);
    }

    private void onMsgsLoaded(String totalCount, String originalData, String diagnosisData) {
        // Only the first page, from a first load or a refresh, clears the list, turns paging on and
        // builds MsgHasReadEvent for msgVo.kinds. Later pages append.
        if (pageNo == 1) {
            msgList.clear();
            loadMoreWrapper.enableLoadMore();
            loadMoreWrapper.notifyDataSetChanged();
            EventBus.getDefault().post(new Event<>("MsgHasReadEvent", msgVo.kinds));
        }
        mLoadViewHelper.showContent();
        // Example with pageSize 10: page 1 brings 10 rows, which are appended and paging stays on;
        // page 2 brings 4, which are appended, "loaded all" is shown and paging turns off; an
        // empty later page does the same without adding rows.
        List<MsgDetailVo> dataList = JSON.parseArray(originalData, MsgDetailVo.class);
        if (dataList != null && dataList.size() > 0) {
            msgList.addAll(dataList);
            loadMoreWrapper.notifyDataSetChanged();
            if (dataList.size() < pageSize) {
                ToastUtil.show("已加载全部");
                loadMoreWrapper.disableLoadMore();
            }
        } else {
            // An empty first page shows the empty state, whose retry runs a refresh.
            if (pageNo == 1) {
                mLoadViewHelper.showEmpty(refreshListener);
            } else {
                ToastUtil.show("已加载全部");
                loadMoreWrapper.disableLoadMore();
            }
        }
    }

    private void onMsgsError(int code, String msg) {
        ToastUtil.show(msg);
        // Retry from the error view goes back to loadFirstPage, showing the loading view again and
        // restarting at page 1.
        mLoadViewHelper.showError(this::onRetryClick);
    }

    private void onRetryClick(View v) {
        loadFirstPage();
    }

    private void hideLoading() {
        mLoadViewHelper.hideLoading();
    }
}
