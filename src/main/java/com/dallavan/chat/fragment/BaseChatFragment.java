/*
 * Shows a consultation chat screen whose input bar, status banner and countdown follow the
 * consultation state loaded from the server, and whose message history is pulled from the local
 * database with a server download as fallback. On activity creation, refreshTopStatus fetches the
 * detail into mChatInfoVo. setTopStatus then picks one of three states, records it in
 * mCurrentStatus and configures the banner. A per-second countdown re-queries the detail when it
 * reaches zero, as does an incoming end message. Subclasses supply the layout and title, and may
 * override the state predicates.
 */
package com.dallavan.chat.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.chat.R;
import com.dallavan.chat.helper.DownloadChatRecordHelper;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.helper.HuanXinHelper;
import com.dallavan.chat.model.ChatInfoVo;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.dallavan.chat.provider.ChatRowProvider;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseChatFragment extends EaseChatFragment {
    /**
     * Values kept in mCurrentStatus; updateTopStatusLayout switches on them, and mCurrentStatus
     * stays 0 until setTopStatus first matches a state.
     */
    protected static final int UN_START = 1;
    protected static final int IN_PROGRESS = 2;
    protected static final int END = 3;
    /**
     * 顶部状态布局
     */
    protected LinearLayout mTopLayout;
    protected TextView tv_consult_again;
    protected TextView tv_cancel;
    protected TextView tv_status;
    protected TextView left_time_tv;
    protected TextView instruction_tv;
    /**
     * Created once in onCreate and filled in place by setOrderInfo, so the same instance is the
     * one given to ChatRowProvider and used by the jump methods.
     */
    protected OrderInfoVo mOrderInfoVo;
    protected String mUserId;
    protected int mCurrentStatus;
    protected View mMainView;
    protected ChatInfoVo mChatInfoVo;
    /**
     * Handle of the running countdown, stored through doOnSubscribe so a new countdown, the END
     * state or onDestroy can stop the previous one.
     */
    protected Disposable mDisposable;
    /**
     * 加载详情构造器
     */
    private HttpRequest mQueryDetailTask;
    protected BaseLoadingActivity mActivity;
    private String mConsultId;
    /**
     * 下载历史消息
     */
    private DownloadChatRecordHelper mDownloadChatRecordHelper;


    protected abstract int getLayoutId();

    protected abstract void setActivityTitle();

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Requires the fragment to have been created with arguments holding both keys;
        // getArguments() is dereferenced directly.
        mUserId = getArguments().getString("LoginUserId");
        mConsultId = getArguments().getString("consultId");
        mOrderInfoVo = new OrderInfoVo();
        // The host must be a BaseLoadingActivity, because the loading dialog, colours and dialogs
        // all go through this reference.
        mActivity = (BaseLoadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initView can look up the status views in the subclass layout.
        mMainView = inflater.inflate(getLayoutId(), container, false);
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes the notification badge before the detail request starts.
        updateUnreadMsgCount();
        HuanXinHelper.getInstance().reset();
        refreshTopStatus();
    }

    private void updateUnreadMsgCount() {
        // Sums unread counts across every conversation and pushes the total to the notifier; with
        // no conversations it returns without touching the badge.
        Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
        if (conversationMap == null || conversationMap.size() == 0) {
            return;
        }
        int unReadNum = 0;
        for (EMConversation conversation : conversationMap.values()) {
            unReadNum += conversation.getUnreadMsgCount();
        }
        EaseUI.getInstance().getNotifier().setNotificationNum(unReadNum);
    }

    protected void refreshTopStatus() {
        // The cancel lambda reads mQueryDetailTask only when the dialog is cancelled, by which
        // point the lines below have assigned it.
        mActivity.showLoadingDialog(() -> mQueryDetailTask.cancel());
        if (mQueryDetailTask == null) {
            mQueryDetailTask = new HttpRequest();
        }
        // One request object is reused across refreshes, which happen on start, on countdown
        // expiry and on an end message.
        mQueryDetailTask.setUrl("auth/consult/detail")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("consultId", mConsultId)
                .onSuccess((code, result, extra) -> {
                    mChatInfoVo = JSON.parseObject(result, ChatInfoVo.class);
                    // A null parse result hides both the input bar and the banner, leaving the
                    // chat read-only with no status shown.
                    if (mChatInfoVo != null) {
                        setOrderInfo();
                        setActivityTitle();
                        inputMenu.setVisibility(View.VISIBLE);
                        setTopStatus();
                    } else {
                        inputMenu.setVisibility(View.GONE);
                        mTopLayout.setVisibility(View.GONE);
                    }
                }).onFail((code, error) -> {
                    // On failure only the input bar is hidden; the banner keeps whatever it showed
                    // from a previous successful refresh.
                    inputMenu.setVisibility(View.GONE);
                    ToastUtil.show(error);
                })
                .onFinish(() -> mActivity.dismissLoadingDialog()).execute(this);
    }


    private void setOrderInfo() {
        // Numeric ids are turned into strings by concatenation with an empty string; a missing
        // doctor or ask object yields empty strings and a bus type of 0.
        mOrderInfoVo.consultId = "" + mChatInfoVo.consultId;
        mOrderInfoVo.status = "" + mChatInfoVo.onlineConsultAppointmentRecordStatus;
        mOrderInfoVo.doctorId = mChatInfoVo.doctor != null ? "" + mChatInfoVo.doctor.id : "";
        mOrderInfoVo.doctorCode = mChatInfoVo.doctor != null ? mChatInfoVo.doctor.code : "";
        mOrderInfoVo.doctorName = mChatInfoVo.doctor != null ? mChatInfoVo.doctor.name : "";
        mOrderInfoVo.departmentId = mChatInfoVo.ask != null ? mChatInfoVo.ask.departmentId : "";
        mOrderInfoVo.remoteBusId = mChatInfoVo.ask != null ? mChatInfoVo.ask.busType : 0;
        mOrderInfoVo.consultType = mChatInfoVo.ask != null ? mChatInfoVo.ask.consultType : "";
    }

    @Override
    protected void initView() {
        super.initView();
        // These lookups depend on mMainView having been inflated in onCreateView.
        tv_consult_again = (TextView) mMainView.findViewById(R.id.tv_consult_again);
        tv_cancel = (TextView) mMainView.findViewById(R.id.tv_cancel);
        tv_status = (TextView) mMainView.findViewById(R.id.tv_status);
        left_time_tv = (TextView) mMainView.findViewById(R.id.left_time_tv);
        instruction_tv = (TextView) mMainView.findViewById(R.id.instruction_tv);
        mTopLayout = (LinearLayout) mMainView.findViewById(R.id.ll_status);
    }

    protected void setTopStatus() {
        mTopLayout.setVisibility(View.VISIBLE);
        // mCurrentStatus must be set before each set*Status call, because updateTopStatusLayout
        // inside them switches on it. If no predicate matches, the banner is shown but its
        // contents and mCurrentStatus are left as before.
        if (isUnStart()) {
            mCurrentStatus = UN_START;
            setUnStartStatus();
        } else if (isInProcess()) {
            mCurrentStatus = IN_PROGRESS;
            setInProgressStatus();
        } else if (isEnd()) {
            mCurrentStatus = END;
            setEndStatus();
        }
    }

    private void setUnStartStatus() {
        updateTopStatusLayout();
        inputMenu.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.VISIBLE);
        // updateTopStatusLayout already wrote the full remaining time, so the first tick one
        // second later shows one second less.
        startCountDown(getAcceptRemainingSeconds());
        // Cancelling goes through a confirmation dialog; only the positive button opens the
        // cancel-reason page.
        ClickUtil.setOnClickListener(tv_cancel, view -> new DialogViews.AlertDialogBuilder(mActivity).setMessage("确定取消咨询吗？")
                .setButtonColor(ContextCompat.getColor(mActivity, R.color.main))
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    jumpToCancelPage();
                }).setNegativeButton("取消", (dialogInterface, i) -> dialogInterface.dismiss()).create().show());
    }

    private void setInProgressStatus() {
        updateTopStatusLayout();
        inputMenu.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.GONE);
        tv_consult_again.setVisibility(View.GONE);
        startCountDown(getEndRemainingSeconds());
    }

    private void setEndStatus() {
        updateTopStatusLayout();
        inputMenu.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        // The consult-again button is hidden when there is no ask data or when busType is 7.
        tv_consult_again.setVisibility((mChatInfoVo.ask != null && mChatInfoVo.ask.busType != 7) ? View.VISIBLE : View.GONE);
        ClickUtil.setOnClickListener(tv_consult_again, view -> jumpToDocHomePage());
    }

    @SuppressLint("SetTextI18n")
    private void updateTopStatusLayout() {
        // Status text comes from the server model; colours and the time line depend on the state
        // chosen in setTopStatus.
        tv_status.setText(getDiagnoseStatusText());
        switch (mCurrentStatus) {
            case UN_START:
                tv_status.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_orange));
                left_time_tv.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_orange));
                left_time_tv.setText(formatSeconds(getAcceptRemainingSeconds()));
                instruction_tv.setText("后自动退款");
                break;
            case IN_PROGRESS:
                tv_status.setTextColor(ContextCompat.getColor(mActivity, R.color.main));
                left_time_tv.setTextColor(ContextCompat.getColor(mActivity, R.color.deep_orange));
                left_time_tv.setText(formatSeconds(getEndRemainingSeconds()));
                instruction_tv.setText("后问诊结束");
                break;
            case END:
                // Entering END stops any running countdown so it cannot overwrite the order-time
                // label below.
                if (mDisposable != null) {
                    mDisposable.dispose();
                }
                tv_status.setTextColor(ContextCompat.getColor(mActivity, R.color.text_tips));
                left_time_tv.setText("订单时间：");
                left_time_tv.setTextColor(ContextCompat.getColor(mActivity, R.color.text_secondary));
                instruction_tv.setText(getCreateTime());
                break;
            default:
                break;
        }
    }

    /**
     * 开启剩余时间倒计时
     *
     * @param count 剩余秒数
     */
    private void startCountDown(long count) {
        // Any earlier countdown is disposed first so two timers never write to left_time_tv at
        // once.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // A zero count starts no timer, so the banner keeps the static time written by
        // updateTopStatusLayout and no automatic refresh happens.
        if (count == 0) {
            return;
        }
        // interval emits 0, 1, 2 … each second; take(count) stops after count ticks and map turns
        // tick n into count − n − 1. For count 3 the label shows 2, 1 and then 0, and at 0 the
        // detail is re-queried to pick up the new state.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(count)//设置循环总数
                .map(aLong -> count - aLong - 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mDisposable = disposable)
                .subscribe(aLong -> {
                    left_time_tv.setText(formatSeconds(aLong));
                    if (aLong == 0) {
                        refreshTopStatus();
                    }
                });
    }

    /**
     * 将秒数格式化为时分秒
     */
    protected String formatSeconds(Long timeSeconds) {
        // Integer division splits the total into hours, minutes and seconds, for example 3725
        // becomes 1 hour, 2 minutes and 5 seconds with the Chinese unit labels.
        return timeSeconds / 3600 + "小时" + timeSeconds % 3600 / 60 + "分" + timeSeconds % 3600 % 60 + "秒";
    }

    @Override
    protected void setUpView() {
        // The helper is registered before delegating, so it is already in place while the base
        // class sets up its views.
        setChatFragmentHelper(mEaseChatFragmentHelper);
        super.setUpView();
    }

    /**
     * Initialised with the fragment instance, so it exists before setUpView registers it. Only
     * message attributes and the custom row provider are customised; the other callbacks do
     * nothing or return false.
     */
    private EaseChatFragmentHelper mEaseChatFragmentHelper = new EaseChatFragmentHelper() {
        @Override
        public void onSetMessageAttributes(EMMessage message) {
            // Each outgoing message is stamped with the patient name, which is an empty string
            // until the detail has loaded.
            ExtMsgUtil.setMessageAttributes(message, getPatientName());
        }

        @Override
        public void onEnterToChatDetails() {
        }

        @Override
        public void onAvatarClick(String username) {
        }

        @Override
        public void onAvatarLongClick(String username) {
        }

        @Override
        public boolean onMessageBubbleClick(EMMessage message) {

            return false;
        }

        @Override
        public void onMessageBubbleLongClick(EMMessage message) {

        }

        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {
            return false;
        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            // Rows are rendered with the login user id and the shared order info, so they reflect
            // the values setOrderInfo has written.
            return new ChatRowProvider(mActivity, mUserId, mOrderInfoVo);
        }
    };

    @Override
    protected void onConversationInit() {
        // The final true argument creates the conversation if it does not exist yet.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        conversation.markAllMessagesAsRead();
        // Initial load from the server with an empty anchor and isLoadMore false; every listener
        // path then ends in loadMsg and a scroll to the last message.
        downloadMsgRecords("", false);
    }

    @Override
    protected void loadMoreLocalMessage() {
        // Paging only runs when the list is scrolled to the top, no load is in progress and an
        // earlier page did not report the end.
        if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
            List<EMMessage> messages;
            String messageId = "";
            try {
                if (conversation.getAllMessages().size() == 0) {
                    messageId = "";
                } else {
                    // The oldest message currently held is the anchor for loading older ones.
                    messageId = conversation.getAllMessages().get(0).getMsgId();
                }
                messages = conversation.loadMoreMsgFromDB(messageId, pagesize);
            } catch (Exception e1) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            if (messages.size() > 0) {
                // 下拉刷新成功后，设置seekTo
                messageList.refreshSeekTo(messages.size() - 1);
                isloading = false;
                swipeRefreshLayout.setRefreshing(false);
            } else {
                // When the local store has nothing older, the same anchor is used to fetch older
                // history from the server in load-more mode.
                downloadMsgRecords(messageId, true);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(com.hyphenate.easeui.R.string.no_more_messages), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void downloadMsgRecords(String msgId, boolean isLoadMore) {
        // The helper and its three listeners are built once and reused; each listener branches on
        // the isLoadMore value passed back to it.
        if (mDownloadChatRecordHelper == null) {
            mDownloadChatRecordHelper = new DownloadChatRecordHelper(mActivity)
                    .setOnDownloadSuccessListener(new DownloadChatRecordHelper.OnDownloadSuccessListener() {
                        @Override
                        public void downLoadSuccess(List<EMMessage> list, boolean isLoadMore) {
                            // The downloaded records are loaded into the conversation starting
                            // from the first downloaded message's id.
                            conversation.loadMoreMsgFromDB(list.get(0).getMsgId(), pagesize);
                            if (isLoadMore) {
                                messageList.refreshSeekTo(list.size() - 1);
                                // A full page suggests more may exist; a short page, for example
                                // 12 of 20, ends paging.
                                haveMoreData = list.size() == pagesize;
                                swipeRefreshLayout.setRefreshing(false);
                                isloading = false;
                            } else {
                                loadMsg();
                                messageList.refreshSelectLast();
                            }
                        }
                    }).setOnDownloadEmptyListener(new DownloadChatRecordHelper.OnDownloadEmptyListener() {
                        @Override
                        public void downLoadEmpty(boolean isLoadMore) {
                            if (isLoadMore) {
                                // An empty server page in paging mode marks the end of history so
                                // later pulls show the no-more toast.
                                haveMoreData = false;
                                swipeRefreshLayout.setRefreshing(false);
                                isloading = false;
                            } else {
                                loadMsg();
                                messageList.refreshSelectLast();
                            }
                        }
                    }).setOnDownloadFailedListener(new DownloadChatRecordHelper.OnDownloadFailedListener() {
                        @Override
                        public void downLoadFailed(boolean isLoadMore) {
                            if (isLoadMore) {
                                // A failed page leaves haveMoreData unchanged, so the user can
                                // pull again to retry.
                                swipeRefreshLayout.setRefreshing(false);
                                isloading = false;
                            } else {
                                loadMsg();
                                messageList.refreshSelectLast();
                            }
                        }
                    });
        }
        mDownloadChatRecordHelper.downloadChatRecords(msgId, toChatUsername, mUserId, isLoadMore);

    }

    private void loadMsg() {
        // Tops the in-memory list up to one page from the local store, anchored at the oldest held
        // message. With pagesize 20 and 5 messages held, 15 older ones are requested; with none
        // held the anchor is null.
        List<EMMessage> messages = conversation.getAllMessages();
        int msgCount = messages != null ? messages.size() : 0;
        if (msgCount < pagesize) {
            String msgId = null;
            if (messages != null && messages.size() > 0) {
                msgId = messages.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Only text messages are inspected; an end marker visible to this user triggers a
            // status refresh, posted to the UI thread because the refresh touches views.
            if (message.getType() == EMMessage.Type.TXT) {
                ExtVo extVo = ExtMsgUtil.getExtVo(message);
                if (extVo != null && extVo.containsVisibleUser(mUserId) && extVo.isEndMsg()) {
                    mActivity.runOnUiThread(() -> refreshTopStatus());
                }
            }
        }
        // Status checks happen before the base class handles display of the received messages.
        super.onMessageReceived(messages);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks touch views or start requests after the fragment
        // is gone.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void jumpToDocHomePage() {
        // Both jumps open the same routed web activity, passing only the page URL built from the
        // order info.
        String url = H5PageUrls.getDoctorDetailUrl(mOrderInfoVo.doctorId, mOrderInfoVo.departmentId);
        ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity").withString("url", url).navigation();
    }

    private void jumpToCancelPage() {
        String url = H5PageUrls.getCancelReasonUrl(mOrderInfoVo.consultId);
        ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity").withString("url", url).navigation();
    }

    private String getPatientName() {
        // Safe to call before the detail loads, returning an empty string.
        return (mChatInfoVo != null && mChatInfoVo.ask != null) ? mChatInfoVo.ask.personName : "";
    }

    protected boolean isUnStart() {
        // These predicates and getters dereference mChatInfoVo, so they must only run after a
        // successful non-null parse, as setTopStatus and its callees do.
        return mChatInfoVo.isUnStart();
    }

    protected boolean isInProcess() {
        return mChatInfoVo.isInProgress();
    }

    protected boolean isEnd() {
        return mChatInfoVo.isEnd();
    }

    private long getAcceptRemainingSeconds() {
        // Seconds left before the order is automatically refunded; it feeds both the initial label
        // and the countdown in the not-started state.
        return mChatInfoVo.acceptRemainingSeconds;
    }

    private long getEndRemainingSeconds() {
        // Seconds until the consultation ends; used the same way in the in-progress state.
        return mChatInfoVo.endRemainingSeconds;
    }

    private String getCreateTime() {
        return mChatInfoVo.createTime;
    }

    private String getDiagnoseStatusText() {
        return mChatInfoVo.getConsultStatus();
    }

}
