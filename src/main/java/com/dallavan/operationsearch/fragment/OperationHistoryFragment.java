/*
 * Lists the patient's operations with status 11 and opens OperationDetailActivity for a tapped
 * row. loadData sends the same request as the current-operations fragment and keeps only the rows
 * that fragment drops, so the two tabs split one reply between them. Rows show department, name,
 * status text and time, and this tab offers no navigation.
 */
package com.dallavan.operationsearch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import com.dallavan.opcommon.util.ToastUtil;
import com.dallavan.operationsearch.OperationDetailActivity;
import com.dallavan.operationsearch.R;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.config.UserType;
import com.dallavan.operationsearch.model.OperationVo;
import com.dallavan.operationsearch.model.PatientIdentityCardVo;

import java.util.ArrayList;
import java.util.List;

public class OperationHistoryFragment extends MyBaseFragment<OperationVo> {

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
        // This uses the same service headers, URL choice and queryType 2 as the current-operations
        // tab.
        com.dallavan.opbaselib.http.HttpManager.getInstance()
                .header("X-Service-Id", "hcn.inpatientQueue")
                .header("X-Service-Method", "getSurgeryInfo")
                .url(OperationConfig.getUserType() == UserType.HWLYY ? "auth/operation/listQuery" : "*.jsonRequest")
                .param("hospitalCode", OperationConfig.getHospitalCode())
                .param("queryType", 2)
                .param("patientIdentityCardList", getPatientIdentityCards())
                .post(new ResultConverter<List<OperationVo>>() {
                })
                .compose(RxUtil.applyLifecycle(this,this))
                .subscribe(new BaseObserver<List<OperationVo>>(){

            @Override
            protected void onSuccess(List<OperationVo> data) {
                handleOperations(data);
            }

            protected void handleOperations(List<OperationVo> data) {

                List<OperationVo> ops = new ArrayList<>();
                // A null reply, an empty reply and a reply with no status 11 rows all end in
                // showData with an empty list, because this fragment never calls showEmpty. For
                // statuses [3, 11, 5], only the row with status 11 is kept.
                if (data != null && !data.isEmpty()) {
                    for (OperationVo vo:data) {
                        if (vo.status == 11) {
                            ops.add(vo);
                        }
                    }
                }
                showData(ops);
            }

            @Override
            public void onError(ApiException error) {
                // The server message is shown as a toast before the fragment switches to its error
                // state.
                ToastUtil.show(error.getMessage());
                showError();
            }
        });
    }

    /**
     * Builds a one-element list from the configured patient's card number and type.
     * OperationConfig.setPatient must already hold a patient, or this throws NullPointerException
     * while the request is being built.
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
        return new CommonAdapter<OperationVo>(context, R.layout.recycle_item_operation_history, data) {
            @Override
            protected void convert(ViewHolder holder, OperationVo item, int pos) {
                // statusStr and operativeTime are passed as received, with no placeholder text or
                // date formatting.
                holder.setText(R.id.operation_department_tv,item.departmentName)
                        .setText(R.id.operation_name_tv,item.operationName)
                        .setText(R.id.operation_state_tv,item.statusStr)
                        .setText(R.id.operation_time_tv,item.operativeTime);

                //跳转至手术详情界面
                holder.getConvertView().setOnClickListener(v -> onItemClick(item, v));
            }

            private void onItemClick(OperationVo vo, View v) {
                // Only the operation id and the row itself are passed. No guide extras are added,
                // so the detail screen gets no navigation data from this tab.
                Intent intent = new Intent(context, OperationDetailActivity.class);
                intent.putExtra("operationId", vo.operationId);
                intent.putExtra("item", vo);
                startActivity(intent);
            }
        };
    }
}
