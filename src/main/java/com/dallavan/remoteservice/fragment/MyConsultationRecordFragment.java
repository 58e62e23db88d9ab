package com.dallavan.remoteservice.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.chat.helper.ChatManager;
import com.dallavan.chat.helper.MsgUtil;
import com.dallavan.chat.model.UnreadMsgVo;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseRvLazyLoadFragment;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.evaluate.EvaluateService;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.remoteservice.R;
import com.dallavan.remoteservice.constant.ConsultationState;
import com.dallavan.remoteservice.model.ConsultationVo;
import com.dallavan.remoteservice.model.ConsultationVo.RecordVo;
import com.dallavan.remoteservice.countdown.SmsCodeCountDown;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MyConsultationRecordFragment extends BaseRvLazyLoadFragment<RecordVo> {

    private String consultationState;
    private SparseArray<CountDownTimer> countDownTimers;

    public static MyConsultationRecordFragment newInstance(@ConsultationState.State String consultationState) {
        MyConsultationRecordFragment fragment = new MyConsultationRecordFragment();
        Bundle args = new Bundle();
        args.putString("consultationState", consultationState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_swipe_refresh;
    }

    @Override
    public void loadData() {
        consultationState = getArguments().getString("consultationState");
        /* *********************************************************************************
         *   加载会诊记录
         * ********************************************************************************/

        HttpClient.getInstance()
                .url("auth/consult/list")
                .addParam("userId", UserSession.getLoginUser().id)
                .addParam("onlineConsultAppointmentRecordStatus", consultationState)
                .request(new ObjectResponseParser<ConsultationVo>() {})
                .compose(ClickUtil.applySchedulers())
                .doOnSubscribe(this::showLoadingState)
                .subscribe(new ApiObserver<ConsultationVo>() {
                    @Override
                    protected void onSuccess(ConsultationVo data) {
                        onConsultationLoaded(data);
                    }

                    protected void onConsultationLoaded(ConsultationVo data) {
                        if (data == null || CollectionUtils.isEmpty(data.list)) {
                            showEmptyView();
                            return;
                        }

                        // 初始化当前时间
                        for (RecordVo record : data.list) {
                            record.localCurrentTime = System.currentTimeMillis();
                        }

                        updateData(data.list);

                        // 在指定的两个页面为IM模块通知显示总未读数
                        if (onPullRefresh()) {
                            MsgUtil.refreshUnreadMsgCount(mActivity);
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        showErrorView();
                    }
                });
    }

    private void showLoadingState(Disposable disposable) throws Exception {
        showLoadingView();
    }

    private boolean onPullRefresh(){
        return "".equals(consultationState) || "2".equals(consultationState);
    }

    @Override
    public MultiItemTypeAdapter<RecordVo> createAdapter(List<RecordVo> dataList) {
        return new CommonAdapter<RecordVo>(mContext, R.layout.remote_service_item_consultation_record, dataList) {

            @Override
            protected void convert(ViewHolder holder, RecordVo item, int position) {
                bindRecord(holder, item, position);
            }

            protected void bindRecord(ViewHolder holder, RecordVo item, int position) {
                Glide.with(mContext)
                        .load(item.header)
                        .apply(new RequestOptions()
                                .circleCrop()
                                .placeholder(R.drawable.common_doc_header_default)
                                .error(R.drawable.common_doc_header_default))
                        .into((ImageView) holder.getView(R.id.doc_header_iv));

                // 开启待缴费倒计时
                if (item.isShowPayTimer()) {
                    startPayCountdown(holder, item.localCurrentTime, item.payRemainingSeconds);
                }

                holder
                        .setText(R.id.orders_time_tv, item.getConsultTime())
                        .setText(R.id.status_tv, item.getStatusText())
                        .setTextColorRes(R.id.status_tv, item.getStatusTextColorRes())
                        .setText(R.id.doc_name_tv, item.doctorName)
                        .setText(R.id.dept_tv, item.departmentName)
                        .setText(R.id.patient_name_tv, item.personName)
                        .setText(R.id.disease_tv, item.getQuestion())
                        .setImageResource(R.id.type_iv, item.getConsultTypeImageRes())
                        .setText(R.id.type_tv, item.getConsultTypeText())
                        .setVisible(R.id.timer_tv, item.isShowPayTimer())
                        .setVisible(R.id.unread_count_rtv, item.showUnreadMsgCount())
                        .setText(R.id.unread_count_rtv, "" + item.unreadMsgCount)
                        .setVisible(R.id.prescribe_rtv, item.isShowPrescribe())
                        .setVisible(R.id.pay_rtv, item.isShowPayBtn())
                        .setVisible(R.id.consult_rtv, item.isShowConsultBtn())
                        .setVisible(R.id.cancel_rtv, item.isShowCancleBtn())
                        .setVisible(R.id.evaluate_rtv, item.isShowEvaluateBtn())
                        .setVisible(R.id.consult_again_rtv, item.isShowConsultAgainBtn());

                ClickUtil.setOnClickListener(holder.getView(R.id.pay_rtv), v -> openConsultationWeb(item, v));
                ClickUtil.setOnClickListener(holder.getView(R.id.cancel_rtv), v -> openConsultationDetailWeb(item, v));
                ClickUtil.setOnClickListener(holder.getView(R.id.consult_again_rtv), v -> openDoctorWeb(item, v));
                ClickUtil.setOnClickListener(holder.getItemView(), v -> onRecordClick(item, v));
                ClickUtil.setOnClickListener(holder.getView(R.id.prescribe_rtv), v -> openPrescription(item, v));
                ClickUtil.setOnClickListener(holder.getView(R.id.consult_rtv), v -> openChatFromRecord(item, v));
                ClickUtil.setOnClickListener(holder.getView(R.id.evaluate_rtv), v -> openEvaluate(item, v));
            }

            private void openConsultationWeb(RecordVo item, View v) {
                ARouter.getInstance()
                        .build("/remoteservice/RemoteServiceWebActivity")
                        .withString("url", H5PageUrls.getConfirmPayUrl(item.consultId))
                        .navigation();
            }

            private void openConsultationDetailWeb(RecordVo item, View v) {
                ARouter.getInstance()
                        .build("/remoteservice/RemoteServiceWebActivity")
                        .withString("url", H5PageUrls.getCancelReasonUrl(item.consultId))
                        .navigation();
            }

            private void openDoctorWeb(RecordVo item, View v) {
                ARouter.getInstance()
                        .build("/remoteservice/RemoteServiceWebActivity")
                        .withString("url", H5PageUrls.getDoctorDetailUrl(item.doctorId, item.departmentId))
                        .navigation();
            }

            private void onRecordClick(RecordVo item, View v) {
                if (item.isGotoIMPage()) {
                    openChatRoom(item);
                } else {
                    ARouter.getInstance()
                            .build("/remoteservice/RemoteServiceWebActivity")
                            .withString("url", H5PageUrls.getTopayDetailUrl(item.consultId, item.onlineConsultAppointmentRecordStatus))
                            .navigation();
                }
            }

            private void openPrescription(RecordVo item, View v) {
                ARouter.getInstance()
                        .build("/remoteservice/RemoteServiceWebActivity")
                        .withString("url", H5PageUrls.getConsultRecipeUrl(item.consultId, item.consultType))
                        .navigation();
            }

            private void openChatFromRecord(RecordVo item, View v) {
                openChatRoom(item);
            }

            private void openEvaluate(RecordVo item, View v) {
                EvaluateService.getInstance().openEvaluateEdit(
                        String.valueOf(item.consultId),
                        item.doctorCode,
                        item.doctorName,
                        item.busType
                );
            }
        };
    }

    private void startPayCountdown(ViewHolder holder, long systemCurrentTime, int payRemainingSeconds) {
        if (countDownTimers == null) {
            countDownTimers = new SparseArray<>();
        }

        // 根据itemView缓存的位置获取已经被初始化的CountDownTimer，对其进行取消
        CountDownTimer countDownTimer = countDownTimers.get(holder.getAdapterPosition());
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // 待支付剩余时间
        long totalMillis = payRemainingSeconds * 1000;
        totalMillis -= System.currentTimeMillis() - systemCurrentTime;

        CountDownTimer smsCodeCountDown = new SmsCodeCountDown(totalMillis, 1000L)
                .setView((TextView) holder.getView(R.id.timer_tv))
                .setTimeoutListener(this::refreshList);

        smsCodeCountDown.start();

        // 按位置缓存CountDownTimer
        countDownTimers.put(holder.getAdapterPosition(), smsCodeCountDown);
    }

    private void refreshList() {
        refreshListener.onRefresh();
    }

    /**
     * 循环取消倒计时
     */
    private void cancelCountdowns() {
        if (countDownTimers == null) return;
        for (int i = 0, size = countDownTimers.size(); i < size; i++) {
            CountDownTimer countDownTimer = countDownTimers.get(countDownTimers.keyAt(i));
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消倒计时
        cancelCountdowns();
    }

    private void openChatRoom(RecordVo recordVo) {
        ChatManager.gotoChatRoom(recordVo.consultId);
    }

    @Override
    public void onEventBus(Event event) {
        super.onEventBus(event);
        switch (event.tag) {
            case "ReceiveIMMsgEvent":
                if(onPullRefresh()){
                    MsgUtil.refreshUnreadMsgCount(mActivity);
                }
                break;
            case "RefreshMyConsultRecordUnreadMsgCount":
                if (!onPullRefresh()) return;
                List<UnreadMsgVo> unreadMsgVoList = (List<UnreadMsgVo>) event.data;
                applyUnreadCounts(unreadMsgVoList);
                break;
        }
    }

    private void applyUnreadCounts(List<UnreadMsgVo> unreadMsgVoList) {
        if (unreadMsgVoList == null || unreadMsgVoList.size() == 0) return;
        for (RecordVo recordVo : dataList) {
            for (UnreadMsgVo unreadMsgVo : unreadMsgVoList) {
                if (unreadMsgVo.businessId.equals(String.valueOf(recordVo.consultId))) {
                    recordVo.unreadMsgCount = unreadMsgVo.unreadCount;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
