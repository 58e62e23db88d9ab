/*
 * Shows the details of one transaction: a QR code built from its trade number, the formatted
 * amount, the person's real name and medical card number, the trade number, the time and the
 * payment type. Both model objects arrive as ARouter route parameters. They must be injected
 * before onCreate reaches initView, which reads them without null checks. All view lookups and
 * text filling happen once, in initView.
 */
package com.dallavan.recharge.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.QrCodeUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.ConsumptionItemVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.recharge.R;

@Route(path = "/recharge/RecordDetailActivity")
public class RecordDetailActivity extends BaseActivity {
    /**
     * ARouter fills these fields by key name when it injects the activity, so the keys must match
     * what the caller puts into the route.
     */
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    @Autowired(name = "consumptionItemVo")
    ConsumptionItemVo consumptionItemVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_record_detail);
        initView();
    }

    private void initView() {
        initToolbar("交易详情");
        ImageView imageView = findViewById(R.id.qr_code_iv);
        TextView costTv = findViewById(R.id.cost_tv);
        TextView jzrTv = findViewById(R.id.jzr_tv);
        TextView mzhmTv = findViewById(R.id.mzhm_tv);
        TextView tradeNumberTv = findViewById(R.id.trade_number_tv);
        TextView timeTv = findViewById(R.id.time_tv);
        TextView payTypeTv = findViewById(R.id.pay_type_tv);
        // The QR code is only drawn when a trade number exists; without one the image view keeps
        // whatever the layout gives it.
        if (!TextUtils.isEmpty(consumptionItemVo.tradeNo)) {
            Bitmap qrCodeBitmap = QrCodeUtil.createQrCode(mContext, consumptionItemVo.tradeNo, DimenUtil.getDimen(R.dimen.dp_320), DimenUtil.getDimen(R.dimen.dp_80), false);
            imageView.setImageBitmap(qrCodeBitmap);
        }
        // itemAmount is a string, so a non-numeric or null value makes parseDouble throw. That
        // error is only logged and the cost text keeps its layout value, while the fields below
        // are still filled.
        try {
            costTv.setText(PriceFormatUtils.formatPrice(Double.parseDouble(consumptionItemVo.itemAmount), 12, 16));
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }
        jzrTv.setText(familyVo.realname);
        mzhmTv.setText(familyVo.patientMedicalCardNumber);
        tradeNumberTv.setText(consumptionItemVo.tradeNo);
        timeTv.setText(consumptionItemVo.itemTime);
        payTypeTv.setText(consumptionItemVo.getPayTypeStr());
    }
}
