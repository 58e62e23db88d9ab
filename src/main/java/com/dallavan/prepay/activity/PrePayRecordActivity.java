/*
 * Shows a patient's prepayment history as a list. The fields are filled from the route extras
 * named in each annotation. initViews writes the patient name and inpatient code into the header.
 * loadData posts a JSON request to listPaymentHistory, and the paymentRecord list of the first
 * returned record is handed to the base class's onDataLoaded. queryType picks the lookup key: 4
 * sends the inpatient record number, and any other value sends the family member's ID card type
 * and number.
 */
package com.dallavan.prepay.activity;

import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.prepay.R;
import com.dallavan.prepay.model.RecordDetailVo;
import com.dallavan.prepay.model.RecordVo;

import java.util.List;

@Route(path = "/prepay/PrePayRecordActivity")
public class PrePayRecordActivity extends BaseRvActivity<RecordDetailVo> {
    /**
     * Dereferenced only when queryType is not 4, so a caller that passes queryType 4 need not
     * supply it.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    @Autowired(name = "patientName")
    String patientName;
    @Autowired(name = "inHospNumber")
    String inHospNumber;
    @Autowired(name = "inHospCode")
    String inHospCode;
    @Autowired(name = "hospitalCode")
    String hospitalCode;
    @Autowired(name = "queryType")
    int queryType;
    /**
     * Created on the first loadData call and reused by every later load.
     */
    private HttpRequest request;

    @Override
    protected int getLayoutId() {
        return R.layout.prepay_activity_record;
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.prepay_prepay_record));
        TextView nameTv = findViewById(R.id.name_tv);
        TextView zyhTv = findViewById(R.id.zyh_tv);

        nameTv.setText(patientName);
        zyhTv.setText(inHospCode);
    }

    @Override
    protected MultiItemTypeAdapter<RecordDetailVo> createAdapter(List<RecordDetailVo> items) {
        return new CommonAdapter<RecordDetailVo>(mContext, R.layout.prepay_item_record, items) {
            @Override
            protected void convert(ViewHolder holder, RecordDetailVo vo, int position) {
                holder.setText(R.id.pay_type_tv, vo.getPayChannel());
                holder.setText(R.id.pay_time_tv, vo.getPayTime());
                TextView amountTv = (TextView) holder.getView(R.id.amount_tv);
                amountTv.setText(PriceFormatUtils.formatPrice(vo.payAmount, 12, 16));
                // Hides the divider on the last row only: with 3 items, position 2 equals size -
                // 1, so that row has no divider.
                holder.setVisible(R.id.divider_view, position != items.size() - 1);
            }
        };
    }

    @Override
    protected void loadData() {
        if (request == null)
            request = new HttpRequest();

        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/hospitalization/listPaymentHistory")
                .addParam("hospitalCode", hospitalCode)
                .addParam("queryType", queryType);

        // PrepayHomeActivity sets 4 after a lookup by inpatient number and 2 after a lookup by ID
        // card, and passes that value here, so this page repeats the same lookup mode.
        if (queryType == 4) {
            request.addParam("inHospitalRecordNumber", inHospNumber);
        } else {
            request.addParam("patientIdentityCardType", family.cardtype)
                    .addParam("patientIdentityCardNumber", family.idcard);
        }

        request.onSuccess(this::onRecordsLoaded)
                .onFail(this::onRecordsError)
                .execute(this);
    }

    private void onRecordsLoaded(String code, String response, String message) {
        // Only the first element is used; a null or empty parse result shows the empty view
        // instead.
        List<RecordVo> list = JSON.parseArray(response, RecordVo.class);
        if (list != null && list.size() > 0) {
            onDataLoaded(list.get(0).paymentRecord);
        } else {
            showEmpty();
        }
    }

    /**
     * The numeric code is ignored and only the message reaches onLoadError.
     */
    private void onRecordsError(int code, String message) {
        onLoadError(message);
    }
}
