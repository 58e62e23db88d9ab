/*
 * Shows the patient's operations whose status is not 11 and lets the user open details or start
 * navigation to an operation's place. loadData requests the list and loads navigation data
 * separately depending on user type. HWLYY fetches a GuideVo through GuideQuery in parallel with
 * the list. JKCS fetches JkcsGuideDataVo through JkcsGuideQuery only after a non-empty list
 * arrives. Both paths set hasGuide and refresh the adapter, whose convert and click handlers read
 * hasGuide, guideVo and jkcsGuideData to choose icon visibility, the navigation target and the
 * extras sent to OperationDetailActivity.
 */
package com.dallavan.operationsearch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.opbaselib.http.exception.ApiException;
import com.dallavan.opbaselib.rx.RxUtil;
import com.dallavan.opcommon.adapter.CommonAdapter;
import com.dallavan.opcommon.adapter.ViewHolder;
import com.dallavan.opcommon.fragment.MyBaseFragment;
import com.dallavan.opcommon.http.BaseObserver;
import com.dallavan.opcommon.http.ResultConverter;
import com.dallavan.opcommon.util.DateUtil;
import com.dallavan.opcommon.util.ToastUtil;
import com.dallavan.operationsearch.GuideQuery;
import com.dallavan.operationsearch.JkcsGuideQuery;
import com.dallavan.operationsearch.OperationDetailActivity;
import com.dallavan.operationsearch.R;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.config.UserType;
import com.dallavan.operationsearch.model.GuideVo;
import com.dallavan.operationsearch.model.JkcsGuideDataVo;
import com.dallavan.operationsearch.model.OperationVo;
import com.dallavan.operationsearch.model.PatientIdentityCardVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前手术
 */
public class OperationCurrentFragment extends MyBaseFragment<OperationVo> {

    //是否显示导航
    public boolean hasGuide;
    //健康城市的导航信息
    public JkcsGuideDataVo jkcsGuideData;
    //导航信息
    public GuideVo guideVo;


    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.fragment_swipe_refresh;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    public void loadData() {
        // guideVo stays set once loaded, so a reload reuses it and GuideQuery runs again only
        // while it is still null.
        if (guideVo == null && OperationConfig.getUserType() == UserType.HWLYY) {
            loadGuide();
        }

        // The service headers are sent for both user types, and the URL picks the auth path for
        // HWLYY and the generic endpoint otherwise. The history fragment sends the same queryType
        // 2, so the split into current and past happens on the client.
        com.dallavan.opbaselib.http.HttpManager.getInstance()
                .header("X-Service-Id", "hcn.inpatientQueue")
                .header("X-Service-Method", "getSurgeryInfo")
                .url(OperationConfig.getUserType() == UserType.HWLYY ? "auth/operation/listQuery" : "*.jsonRequest")
                .param("hospitalCode", OperationConfig.getHospitalCode())
                .param("queryType", 2)
                .param("patientIdentityCardList", getPatientIdentityCards())
                .post(new ResultConverter<List<OperationVo>>() {
                })
                .compose(RxUtil.applyLifecycle(this, this))
                .subscribe(new BaseObserver<List<OperationVo>>() {
                    @Override
                    protected void onSuccess(List<OperationVo> data) {
                        handleOperations(data);
                    }

                    protected void handleOperations(List<OperationVo> data) {

                        List<OperationVo> ops = new ArrayList<>();
                        // Status 11 rows are dropped here, and they are exactly the rows
                        // OperationHistoryFragment keeps; for statuses [3, 11, 5] this list shows
                        // 3 and 5. A non-empty reply whose rows are all status 11 still calls
                        // showData with an empty list. Only a null or empty reply calls showEmpty.
                        if (data != null && !data.isEmpty()) {
                            for (OperationVo vo:data) {
                                if (vo.status != 11) {
                                    ops.add(vo);
                                }
                            }
                            showData(ops);

                            // Each successful non-empty load starts a new JkcsGuideQuery. The list
                            // is already on screen, and the icons change when the guide arrives.
                            if (OperationConfig.getUserType() == UserType.JKCS) {
                                JkcsGuideQuery.create().query(vo -> {
                                    handleJkcsGuide(vo);
                                });
                            }
                        } else {
                            showEmpty();
                        }
                    }

                    private void handleJkcsGuide(JkcsGuideDataVo guide) {
                        // hasGuide follows the server flag, so a false flag hides the icons even
                        // after a guide was shown earlier.
                        hasGuide = guide.flag;
                        jkcsGuideData = guide;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiException error) {
                        ToastUtil.show(error.getMessage());
                        showError();
                    }
                });
    }

    /**
     * OperationConfig.setPatient must have been called first, because a null patient makes this
     * throw NullPointerException. The returned list always holds exactly one card.
     */
    public List<PatientIdentityCardVo> getPatientIdentityCards() {
        List<PatientIdentityCardVo> patientIdentityCardVos = new ArrayList<>();
        PatientIdentityCardVo vo = new PatientIdentityCardVo();
        vo.patientIdentityCardNumber = OperationConfig.getPatient().getPatientIdCardNumber();
        vo.patientIdentityCardType = OperationConfig.getPatient().getPatientIdCardType();
        patientIdentityCardVos.add(vo);
        return patientIdentityCardVos;
    }

    @Override
    public CommonAdapter<OperationVo> createAdapter(List<OperationVo> data) {
        return new CommonAdapter<OperationVo>(context, R.layout.recycle_item_operation_current, data) {
            @Override
            protected void convert(ViewHolder holder, OperationVo item, int pos) {
                // Visibility is set from hasGuide first, then narrowed by user type. JKCS shows
                // the icon only when jkcsGuideData has a non-null buildingId and a non-empty list.
                // HWLYY shows it only when the zhenqu guide switch is on.
                ImageView guideIcon = (ImageView) holder.getView(R.id.operation_location_iv);
                guideIcon.setVisibility(hasGuide ? View.VISIBLE : View.GONE);
                if (hasGuide) {
                    if (OperationConfig.getUserType() == UserType.JKCS) {
                        if (jkcsGuideData != null && jkcsGuideData.buildingId != null && jkcsGuideData.list != null && jkcsGuideData.list.size() > 0) {
                            guideIcon.setImageDrawable(getResources().getDrawable(R.drawable.jkcs_icon_guide));
                            guideIcon.setVisibility(View.VISIBLE);
                        } else {
                            guideIcon.setVisibility(View.GONE);
                        }
                    } else {
                        if (OperationConfig.isZhenquGuide()) {
                            guideIcon.setImageDrawable(getResources().getDrawable(R.drawable.zhenqu_icon_guide));
                        } else {
                            guideIcon.setVisibility(View.GONE);
                        }
                    }
                }


                // An empty status, room, time or place falls back to a fixed placeholder text, and
                // the time is formatted only when present. Only the place text gets the navigation
                // click listener.
                holder.setText(R.id.operation_department_tv, item.departmentName)
                        .setText(R.id.operation_name_tv, item.operationName)
                        .setText(R.id.operation_state_tv, TextUtils.isEmpty(item.statusStr) ? "待安排" : item.statusStr)
                        .setText(R.id.operation_room_tv, TextUtils.isEmpty(item.operatingRoom) ? "暂未安排" : item.operatingRoom)
                        .setText(R.id.operation_time_tv, getString(R.string.operation_time, TextUtils.isEmpty(item.operativeTime) ? "暂无安排" : DateUtil.formatDateTime(item.operativeTime)))
                        .setText(R.id.operation_location_tv, getString(R.string.operation_location, TextUtils.isEmpty(item.operativePlace) ? "暂无安排" : item.operativePlace))
                        .setOnClickListener(R.id.operation_location_tv, v -> onLocationClick(item, v));

                //跳转至手术详情界面
                holder.getConvertView().setOnClickListener(v -> onItemClick(item, v));
            }

            private void onLocationClick(OperationVo vo, View v) {
                // Without a place there is no navigation target, so the click does nothing.
                if (TextUtils.isEmpty(vo.operativePlace)) {
                    return;
                }

                //跳转导航界面
                if (OperationConfig.getUserType() == UserType.HWLYY) {
                    // If the switch is on but no GuideVo has arrived yet (the query is pending,
                    // failed or returned nothing), the user gets a toast. If the switch is off,
                    // the click is ignored without a message.
                    if (OperationConfig.isZhenquGuide()) {
                        if (guideVo == null) {
                            ToastUtil.show("未查询到导航信息，无法导航");
                            return;
                        }

                        guideVo.gotoDestination(vo.operativePlace);
                    }
                } else {
                    // hasGuide is checked first because jkcsGuideData is dereferenced right after
                    // it. Under JKCS loadGuide is never called, so hasGuide is set only by
                    // handleJkcsGuide, which also sets jkcsGuideData. Here an empty buildingId is
                    // rejected as well as a null one.
                    if (hasGuide && !TextUtils.isEmpty(jkcsGuideData.buildingId) && jkcsGuideData.list != null && jkcsGuideData.list.size() > 0) {
                        jkcsGuideData.list.get(0).gotoDestination(getActivity(), jkcsGuideData.buildingId, vo.operativePlace);
                    }
                }

            }

            private void onItemClick(OperationVo vo, View v) {
                Intent intent = new Intent(context, OperationDetailActivity.class);
                intent.putExtra("operationId", vo.operationId);
                intent.putExtra("isShowGuide", hasGuide);
                intent.putExtra("item", vo);

                // guideVo and jkcsGuideData are passed even when null, and the detail screen gets
                // whichever one the current user type filled.
                intent.putExtra("guideVo", guideVo);
                //如果有配置健康城市的导航信息，将值传到详情界面
                intent.putExtra("jkcsGuideDataVo", jkcsGuideData);
                if (jkcsGuideData != null && jkcsGuideData.list != null) {
                    // The raw cast needs jkcsGuideData.list to be an ArrayList at runtime, and its
                    // elements must be Parcelable for the extra to be written.
                    intent.putParcelableArrayListExtra("jkcsGuideList", (ArrayList) jkcsGuideData.list);
                }

                startActivity(intent);
            }

        };
    }


    /**
     * 获取导航数据
     */
    private void loadGuide() {
        GuideQuery guideQuery = new GuideQuery(this, this);
        guideQuery.setListener(guideVo -> {
            onGuideLoaded(guideVo);
        });
        guideQuery.query(OperationConfig.getOrgCode(), com.dallavan.zhenqu.ZhenquConfig.guideCode);
    }

    /**
     * 当导航数据回调则认为有导航数据
     */
    private void onGuideLoaded(GuideVo guide) {
        // hasGuide must be true before the refresh because convert reads it; guideVo is read only
        // by the click handlers.
        hasGuide = true;
        adapter.notifyDataSetChanged();
        guideVo = guide;
    }
}
