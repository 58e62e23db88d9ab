/*
 * Shows the drug prescriptions of one visit as grouped records in a refreshable list. It follows
 * the same flow as the disposal record screen. The hospital code and emergency number come from
 * the fragment arguments, and loadData posts them to the getDrugPrescriptions endpoint. On success
 * the list is replaced with the parsed PrescriptionDetailGroupVo array; on failure the server
 * message is shown. Row layout is left to PrescriptionAdapter.
 */
package com.dallavan.healthrecord.fragment.outpatient;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.common.fragment.BaseRvLazyLoadFragment;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.healthrecord.R;
import com.dallavan.healthrecord.adapter.PrescriptionAdapter;
import com.dallavan.healthrecord.model.PrescriptionDetailGroupVo;

import java.util.List;

/**
 * 处方详情
 */
public class OutPatientPrescriptionDetailFragment extends BaseRvLazyLoadFragment<PrescriptionDetailGroupVo> {

    /**
     * Built lazily on the first load and reused, and configured again, on every later load.
     */
    private HttpRequest request;

    private String emergencyNumber;
    private String hospitalCode;

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_swipe_refresh;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the disposal record list, this screen paints its root view with bg_color before
        // reading its arguments.
        view.setBackgroundResource(R.color.bg_color);
        emergencyNumber = getArguments().getString("emergencyNumber");
        hospitalCode = getArguments().getString("hospitalCode");
    }

    @Override
    public void loadData() {
        showLoadingView();
        if (request == null) {
            request = new HttpRequest();
        }
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/outpatient/doc/getDrugPrescriptions")
                .addParam("hospitalCode",hospitalCode)
                .addParam("emergencyNumber",emergencyNumber)
                .onSuccess((url, json, requestID) -> parseRecords(url, json, requestID))
                .onFail((errorCode, msg) -> onRequestFailed(errorCode, msg))
                .execute(this);
    }

    private void parseRecords(String url, String json, String requestID) {
        // fastjson parses the body as a JSON array of prescription groups, which is handed to
        // updateData as the new list.
        updateData(JSON.parseArray(json, PrescriptionDetailGroupVo.class));
    }

    private void onRequestFailed(int errorCode, String msg) {
        // errorCode is ignored; only msg is displayed.
        showErrorMessage(msg);
    }

    @Override
    public MultiItemTypeAdapter<PrescriptionDetailGroupVo> createAdapter(List<PrescriptionDetailGroupVo> datas) {
        return new PrescriptionAdapter(mContext, datas);
    }
}
