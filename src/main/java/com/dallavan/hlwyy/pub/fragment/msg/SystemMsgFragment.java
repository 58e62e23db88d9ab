/*
 * Shows the logged-in user's system messages (message type 1) in a pull-to-refresh list and keeps
 * a home-screen badge in step with their unread counts. onCreate builds the reusable request,
 * onActivityCreated builds the list and loading helper, then starts the first load.
 * Pull-to-refresh, retry, and login or appointment events all go through refreshListener. Each
 * load, empty result, failure, or read event posts a "NewMsgNotifyEvent" carrying
 * MsgEventVo(hasUnread, 2). msgList is the one list shared by the adapter, the loader, and the
 * event handlers.
 */
package com.dallavan.hlwyy.pub.fragment.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.model.msg.MsgEventVo;
import com.dallavan.hlwyy.pub.model.msg.MsgVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SystemMsgFragment extends BaseFragment {
    /**
     * The adapter holds this same list object, so it is always cleared and refilled in place,
     * never replaced; a new list would not reach the adapter.
     */
    private List<MsgVo> msgList = new ArrayList<>();
    private CommonAdapter<MsgVo> msgAdapter;
    /**
     * Created in onCreate and reused for every refresh; it must exist before onActivityCreated
     * fires the first request.
     */
    private HttpRequest requestBuilder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestBuilder = new HttpRequest();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout must contain the recyclerview and swipeRefreshLayout ids that
        // initRecyclerView looks up.
        mRootView = inflater.inflate(R.layout.base_fragment_swipe_refresh, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list setup must come first, because refreshData calls mLoadViewHelper, which
        // initRecyclerView creates.
        initRecyclerView();
        refreshData();
    }

    private void initRecyclerView() {
        msgAdapter = new CommonAdapter<MsgVo>(mContext, R.layout.app_msg_item_list, msgList) {

            @Override
            protected void convert(ViewHolder holder, MsgVo msgVo, int position) {
                bindMsgItem(holder, msgVo, position);
            }

            protected void bindMsgItem(ViewHolder holder, MsgVo display, int position) {
                holder.setText(R.id.title_tv, display.kindsText);
                // The server date string is parsed and then reformatted for display.
                holder.setText(R.id.time_tv, DateUtil.formatDate(DateUtil.parse(display.date)));
                holder.setText(R.id.content_tv, display.content);

                RoundTextView indicatorView = (RoundTextView) holder.getView(R.id.indicator_view);
                // The dot is red while the item still has unread messages, for example count 3,
                // and takes the hint colour once count is 0.
                indicatorView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, display.count > 0 ? R.color.red : R.color.text_hint));
                // Hides the divider under the last row only: with 5 messages, position 4 gets no
                // divider.
                holder.setVisible(R.id.divider_view, position != msgList.size() - 1);
                // The click handler captures this row's MsgVo, so each row opens its own message.
                holder.getItemView().setOnClickListener(v -> openMsgDetail(display, v));
            }

            private void openMsgDetail(MsgVo msgVo, View v) {
                // Opens the detail screen with the message and a source value of 1.
                ARouter.getInstance().build("/app/MsgDetailActivity")
                        .withParcelable("msgVo", msgVo)
                        .withInt("source", 1)
                        .navigation();
            }
        };
        RecyclerView recyclerView = mRootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(msgAdapter);

        SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh runs the same listener as the first load and the event-driven reloads.
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);

        // The loading, empty, and error states are drawn over the swipe layout, so they replace
        // the list while shown.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    private void refreshData() {
        // A logged-out user gets the empty state and no request is sent.
        if (UserSession.isLogin()) {
            mLoadViewHelper.showLoading();
            refreshListener.onRefresh();
        } else {
            mLoadViewHelper.showEmpty("", R.drawable.base_bg_empty_msg);
        }
    }

    /**
     * This is a field initializer, so the listener exists as soon as the fragment is constructed,
     * before initRecyclerView and refreshData use it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Posts JSON with msgType 1. Success and failure go to the handlers below, and the
            // finish callback switches the helper back to content.
            requestBuilder.setType(HttpRequest.RequestType.JSON)
                    .setUrl("auth/msg/list")
                    .addParam("msgType", 1)
                    .onSuccess((url, json, msg) -> onMsgListLoaded(url, json, msg))
                    .onFail((code, message) -> onLoadError(code, message))
                    .onFinish(() -> showContent())
                    .execute(SystemMsgFragment.this);
        }

        private void onMsgListLoaded(String url, String json, String msg) {
            List<MsgVo> msgList1 = JSON.parseArray(json, MsgVo.class);
            // A null or empty result clears the list and shows an empty view whose retry action is
            // this listener. It also tells the badge there is nothing unread.
            if (msgList1 == null || msgList1.size() <= 0) {
                msgList.clear();
                msgAdapter.notifyDataSetChanged();
                mLoadViewHelper.showEmpty("", null, R.drawable.base_bg_empty_msg, refreshListener);
                // 通知首页角标显示
                MsgEventVo event = new MsgEventVo(false, 2);
                EventBus.getDefault().post(new Event<>("NewMsgNotifyEvent", event));
                return;
            }
            // Non-empty data replaces the whole list rather than appending, so a refresh never
            // duplicates items.
            mLoadViewHelper.hideLoading();
            msgList.clear();
            msgList.addAll(msgList1);
            msgAdapter.notifyDataSetChanged();

            // Recomputes the badge from the newly loaded counts.
            notifyUnreadCount();
        }

        private void onLoadError(int code, String message) {
            ToastUtil.show(message);
            // The retry goes through refreshData, so the login state is checked again before any
            // new request.
            mLoadViewHelper.showError(v -> onRetryClick(v));
            // 通知首页角标显示
            MsgEventVo event = new MsgEventVo(false, 2);
            EventBus.getDefault().post(new Event<>("NewMsgNotifyEvent", event));
        }

        private void onRetryClick(View v) {
            refreshData();
        }

        private void showContent() {
            mLoadViewHelper.showContent();
        }
    };

    @Override
    public void onEventBus(Event event) {
        // Only these tags are handled; any other event tag is ignored.
        switch (event.tag) {
            case "LoginSuccessEvent": //登录成功
            case "AppointSuccessEvent": //预约成功
            case "CancelAppointSuccessEvent": //取消预约成功
                // Each of these events reloads the list from the server.
                refreshListener.onRefresh();
                break;
            case "LogoutEvent": //退出登录
                // Shows the empty state without sending a request or posting a badge event.
                mLoadViewHelper.showEmpty("", R.drawable.base_bg_empty_msg);
                break;
            case "MsgHasReadEvent": //消息已读
                // The event data is the message kind that was read. Only the first item with that
                // kind is reset to 0, and every item's kinds must be non-null for equals to work.
                String kind = (String) event.data;
                for (MsgVo msgVo : msgList) {
                    if (msgVo.kinds.equals(kind)) {
                        msgVo.count = 0;
                        break;
                    }
                }
                msgAdapter.notifyDataSetChanged();

                // The badge is recomputed from the updated counts, so it clears only when no other
                // kind is still unread.
                notifyUnreadCount();
                break;
        }
    }

    /**
     * Adds up count over every item. For counts 2, 0 and 1 the total is 3, so the event carries
     * true; an empty list gives 0 and false.
     */
    private void notifyUnreadCount() {
        // 通知首页角标显示
        int unreadCount = 0;
        for (MsgVo msgVo : msgList) {
            unreadCount += msgVo.count;
        }
        MsgEventVo event = new MsgEventVo(unreadCount > 0, 2);
        EventBus.getDefault().post(new Event<>("NewMsgNotifyEvent", event));
    }
}
