/*
 * Shows the disposal records of one visit in a refreshable list, fetched from the server and bound
 * into rows. onViewCreated reads the hospital code and emergency number from the fragment
 * arguments. loadData posts both to the listDisposalRecord endpoint; on success the response
 * becomes the list through updateData, and on failure it becomes an error message. createAdapter
 * turns each DisposalRecordVo into a row with its name and amount.
 */
package com.dallavan.healthrecord.fragment.outpatient;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.common.fragment.BaseRvLazyLoadFragment;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.healthrecord.R;
import com.dallavan.healthrecord.model.DisposalRecordVo;

import java.util.List;

/**
 * 处置记录
 */
public class OutPatientDisposalRecordFragment extends BaseRvLazyLoadFragment<DisposalRecordVo> {
    /**
     * Created on the first loadData and reused by each later call, which configures it again
     * before executing.
     */
    private HttpRequest request;

    /**
     * Both fields stay null until onViewCreated runs; loadData sends whatever they hold at call
     * time.
     */
    private String emergencyNumber;
    private String hospitalCode;

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_swipe_refresh;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
                .setUrl("auth/outpatient/doc/listDisposalRecord")
                .addParam("hospitalCode",hospitalCode)
                .addParam("emergencyNumber",emergencyNumber)
                .onSuccess((url, json, requestID) -> parseRecords(url, json, requestID))
                .onFail((errorCode, msg) -> onRequestFailed(errorCode, msg))
                .execute(this);
    }

    private void parseRecords(String url, String json, String requestID) {
        // fastjson parses the response body as a JSON array of DisposalRecordVo, and the resulting
        // list is handed to the base class through updateData.
        updateData(JSON.parseArray(json, DisposalRecordVo.class));
    }

    private void onRequestFailed(int errorCode, String msg) {
        // Only the message reaches the user; errorCode is not used.
        showErrorMessage(msg);
    }

    @Override
    public MultiItemTypeAdapter<DisposalRecordVo> createAdapter(List<DisposalRecordVo> datas) {
        return new CommonAdapter(mContext, R.layout.health_record_item_disposal, datas) {

            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                // The raw CommonAdapter passes each item as Object, so this cast relies on the
                // list holding only DisposalRecordVo.
                bindDisposal(holder, (DisposalRecordVo) item, position);
            }

            protected void bindDisposal(ViewHolder holder, DisposalRecordVo disposalRecord, int position) {
                // The second text is the amount followed directly by the unit, with no separator.
                holder.setText(R.id.disposal_name_tv, disposalRecord.getProjectName())
                        .setText(R.id.disposal_num_tv,
                                new StringBuilder(disposalRecord.getProjectAmout())
                                        .append(disposalRecord.getProjectUnit()).toString());
            }
        };
    }
}
