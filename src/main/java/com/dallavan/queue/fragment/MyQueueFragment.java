/*
 * Lists the user's own queue entries, grouped by queue type, by fetching types 1 to 5 one after
 * another and then drawing them all at once. A refresh clears the cache and the list, cancels the
 * shared network task and starts the chain at type 1. Each request's finish callback stores that
 * type's buffered patients in queueMap and requests the next type. After type 5, each non-empty
 * type becomes a container card listing patients and their queue rows. Tapping a row opens a
 * detail screen chosen by the row's queue type.
 */
package com.dallavan.queue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.common.AppointDetailActivity;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.fragment.BaseSwipeRefreshFragment;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.util.h5url.H5ServiceUrls;
import com.dallavan.queue.R;
import com.dallavan.queue.model.MyQueueContainerVo;
import com.dallavan.queue.model.MyQueueItemVo;
import com.dallavan.queue.model.MyQueuePatientVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 我的排队
 */

public class MyQueueFragment extends BaseSwipeRefreshFragment<MyQueueContainerVo> {


    // 刷新
    private RelativeLayout refreshLayout;
    private TextView refreshTimeView;
    /**
     * Static, so every instance of this fragment shares the one counter;
     * requestQueues(++queryType) advances it through the chain.
     */
    private static int queryType = 1;//排队类型

    // 排队信息缓存
    private Map<Integer, List<MyQueuePatientVo>> queueMap=new HashMap<>();
    /**
     * Holds the patients parsed for the type in flight. requestQueues empties it and onPageLoaded
     * copies it into queueMap.
     */
    private List<MyQueuePatientVo> patientBuffer=new ArrayList<>();


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the views and starts the first load right away; unlike the hospital-wide list,
        // there is no lazy check here.
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.queue_fragment_my;
    }

    @Override
    protected void initView() {
        // 刷新
        refreshLayout = getView().findViewById(R.id.refresh_layout);
        refreshTimeView = getView().findViewById(R.id.refresh_time_tv);

        // 列表视图
        initAdapter();
        // Tapping the refresh-time bar goes through initData, so the loading view is shown before
        // the refresh.
        refreshLayout.setOnClickListener(v -> {
            initData();
        });
    }

    @Override
    protected void initData() {
        // 切换到加载中视图
        mLoadViewHelper.showLoading();

        // 触发刷新请求
        mOnRefreshListener.onRefresh();
    }

    @Override
    protected MultiItemTypeAdapter<MyQueueContainerVo> getAdapter() {
        // The adapter is built over mList, which onPageLoaded fills only once all five types have
        // returned.
        return new CommonAdapter<MyQueueContainerVo>(mContext, R.layout.queue_item_my_queue_contanier, mList) {
            @Override
            protected void convert(ViewHolder holder, MyQueueContainerVo myQueueContainerVo, int position) {
                // 排队服务类型
                holder.setText(R.id.queue_type_tv, myQueueContainerVo.type);
                // 查看各个排队服务
                LinearLayout containerLayout = (LinearLayout) holder.getView(R.id.container_ll);
                // Recycled holders keep their old patient views, so both layouts are emptied
                // before new rows are inflated.
                containerLayout.removeAllViews();
                for (MyQueuePatientVo patient : myQueueContainerVo.myQueuePatientVoList) {
                    // 服务对象布局
                    View patientView = View.inflate(getActivity(), R.layout.queue_item_my_queue_patient, null);
                    // 服务对象姓名
                    ((TextView) patientView.findViewById(R.id.name_tv)).setText(StringUtils.nullToEmpty(patient.patientName));

                    // 查看服务对象的排队信息
                    LinearLayout patientLayout = patientView.findViewById(R.id.child_layout);
                    patientLayout.removeAllViews();
                    for (MyQueueItemVo queueItem : patient.familyQueue) {
                        // 排队信息布局
                        queueItem.queueType=myQueueContainerVo.queueTypeCode;
                        View itemView = View.inflate(getActivity(), R.layout.queue_item_my_queue, null);
                        // 科室、医生
                        ((TextView) itemView.findViewById(R.id.dept_tv)).setText(queueItem.getDeptAndDocName());
                        // 队前
                        ((TextView) itemView.findViewById(R.id.wait_num_tv)).setText(queueItem.frontNumber);
                        // 我的号
                        ((TextView) itemView.findViewById(R.id.my_num_tv)).setText(queueItem.serialNumber);
                        // 当前叫号
                        ((TextView) itemView.findViewById(R.id.current_num_tv)).setText(queueItem.currentNumber);
                        // 就诊位置
                        ((TextView) itemView.findViewById(R.id.dept_location_tv)).setText(queueItem.departmentLocation);
                        // 导诊
                        itemView.findViewById(R.id.guide_iv).setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);
                        // 导诊图标点击
                        itemView.findViewById(R.id.guide_layout).setOnClickListener(v -> onGuideClick(queueItem, v));

                        // Only rows whose type is 1, 4 or 5 open a screen; rows of other types do
                        // nothing when tapped.
                        itemView.setOnClickListener(v -> onItemClick(queueItem, v));

                        patientLayout.addView(itemView);
                    }

                    containerLayout.addView(patientView);
                }
            }

            private void onGuideClick(MyQueueItemVo queueItem, View v) {
                if (AppConfig.guideEnabled) {
                    // Queries with the row's hospital code and then uses the first result returned
                    // to navigate to the row's department.
                    NavigationQuery.createWithLoading(true).queryNavigation(
                            queueItem.hospitalCode, "005000", 1,
                            guideVos -> {
                                // Assumes the result list has at least one element and that its
                                // first element is a GuideVo.
                                GuideVo guideVo = (GuideVo) guideVos.get(0);
                                guideVo.gotoDestination(queueItem.departmentName);
                            }
                    );
                }
            }

            private void onItemClick(MyQueueItemVo queueItem, View v) {
                // Type 1 opens a routed detail screen, type 4 opens a web page built from the
                // patient's card and ID data, and type 5 starts AppointDetailActivity after
                // copying the token, guide flag and device serial into CheckAppointConfig.
                if ("1".equals(queueItem.queueType)) {//跳转到预约挂号详情界面
                    ARouter.getInstance()
                            .build("/appoint/AppointRecordDetailActivity")
                            .withString("organizationId", queueItem.hospitalCode)
                            .withString("recordId", queueItem.queuingServiceRecordID)
                            .navigation();
                } else if ("4".equals(queueItem.queueType)) {//预约检验
                    ARouter.getInstance()
                            .build("/common/WebActivity")
                            .withString("url", H5ServiceUrls.getExamAppointDetailUrl(queueItem.hospitalCode, queueItem.idCardCode, queueItem.idCard,
                                    queueItem.patientMedicalCardType, queueItem.patientMedicalCardNumber, queueItem.queuingServiceRecordID))
                            .navigation();
                } else if ("5".equals(queueItem.queueType)) {//预约检查
                    CheckAppointConfig.setToken(UserSession.getLoginUser().token);
                    CheckAppointConfig.setEnabled(AppConfig.guideEnabled);
                    CheckAppointConfig.setDeviceSn(UserSession.getLoginUser().sn);
                    Intent intent = new Intent(getActivity(), AppointDetailActivity.class);
                    intent.putExtra("hospitalCode", queueItem.hospitalCode);
                    intent.putExtra("patientIdentityCardType", queueItem.idCardCode);
                    intent.putExtra("patientIdentityCardNumber", queueItem.idCard);
                    intent.putExtra("checkRequestNumber", queueItem.queuingServiceRecordID);
                    intent.putExtra("patientType", queueItem.patientType);
                    startActivity(intent);
                }
            }

        };
    }

    /**
     * Every refresh path, including initData, the empty view and refresh(false), goes through this
     * listener.
     */
    @Override
    protected SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 显示刷新时间
                refreshTimeView.setText(DateUtil.DATE_TIME_FORMAT.format(new Date()).substring(11));

                // 清空缓存
                queueMap.clear();

                // 清空列表
                int size = mList.size();
                mList.clear();
                // Uses the size taken before clear, so the adapter is told exactly how many rows
                // were removed.
                mAdapter.notifyItemRangeRemoved(0, size);

                // 取消请求
                mNetworkTask.cancel();

                // Restarts the chain at type 1, and the cancel above stops any request still in
                // flight.
                queryType=1;//重置查询类型
                // 请求排队信息
                requestQueues(queryType);
            }
        };
    }

    private void requestQueues(int queryType) {
        // Emptied before each request, so an empty or failed type leaves no patients from the
        // previous type behind.
        patientBuffer.clear();
        HttpRequest request = mNetworkTask.setUrl("auth/queues/listQueues");
        request.setType(HttpRequest.RequestType.JSON)
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryWaitingType", queryType)
                .onSuccess((s, data, msg) -> onQueuesLoaded(s, data, msg))
                .onFinish(() -> onPageLoaded(queryType))
                .execute(mActivity);
    }

    private void onQueuesLoaded(String s, String data, String msg) {
        // A null or empty parse adds nothing, and that type later gets an empty list, which the
        // drawing loop skips.
        List<MyQueuePatientVo> patients = JSON.parseArray(data, MyQueuePatientVo.class);
        if (patients != null && patients.size() > 0) {
            patientBuffer.addAll(patients);
        }
    }

    private void onPageLoaded(int type) {
        // queueMap is cleared on refresh, so in a normal chain this check passes; if a type ever
        // finishes twice, the first result is kept.
        if (!queueMap.containsKey(type)) {
            List<MyQueuePatientVo> patientVos=new ArrayList<>();
            patientVos.addAll(patientBuffer);
            queueMap.put(type, patientVos);
        }

        // Trace: onPageLoaded(1) stores type 1 and requests type 2, and so on, until
        // onPageLoaded(5) stops asking and draws all five types at once.
        if (type<5) {
            requestQueues(++queryType);
        } else if (type == 5) {
            mLoadViewHelper.hideLoading();

            mLoadViewHelper.showContent();

            // Each non-empty type becomes one container whose label and code are set from its key.
            for (Map.Entry<Integer, List<MyQueuePatientVo>> entry : queueMap.entrySet()) {
                if (CollectionUtils.isNotEmpty(entry.getValue())) {
                    MyQueueContainerVo vo = new MyQueueContainerVo();
                    if (1 == entry.getKey()) {
                        vo.type = "门诊";
                        vo.queueTypeCode = "1";
                    } else if (2 == entry.getKey()) {
                        vo.type = "手术";
                        vo.queueTypeCode = "2";
                    } else if (3 == entry.getKey()) {
                        vo.type = "治疗";
                        vo.queueTypeCode = "3";
                    } else if (4 == entry.getKey()) {
                        vo.type = "检验";
                        vo.queueTypeCode = "4";
                    } else if (5 == entry.getKey()) {
                        vo.type = "检查";
                        vo.queueTypeCode = "5";
                    }

                    vo.myQueuePatientVoList = entry.getValue();

                    mList.add(vo);
                }
            }

            // 显示无排队信息
            if (CollectionUtils.isEmpty(mList)) {
                // Shown only when all five types come back empty; its action reruns the refresh
                // listener.
                mLoadViewHelper.showEmpty("当前没有您的排队叫号信息", mOnRefreshListener);
            } else {
                // mList was cleared at the start of the refresh, so all containers are inserted
                // from position 0.
                mAdapter.notifyItemRangeInserted(0, mList.size());
            }
        }
    }

    /**
     * True goes through initData and shows the loading view first; false refreshes in place behind
     * the current content.
     */
    public void refresh(boolean userInvisible) {
        if (userInvisible) {
            initData();
        } else {
            mOnRefreshListener.onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the shared task so no request chain keeps running after the fragment is
        // destroyed.
        mNetworkTask.cancel();
    }
}
