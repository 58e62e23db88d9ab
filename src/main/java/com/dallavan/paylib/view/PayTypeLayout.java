/*
 * Vertical view that asks the pay service for the pay methods of a hospital and channel and shows
 * them as radio buttons. init builds a JSON body and sends it through RetrofitClient with
 * RxTransformers.ioMain. On success it rebuilds the RadioGroup from the reply's data; on failure
 * it shows the error message as a short toast. Each button carries its PayTypeVo as tag, and
 * getPayType serializes the checked one back to JSON.
 */
package com.dallavan.paylib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.paylib.R;
import com.dallavan.paylib.model.BaseHttpResultVo;
import com.dallavan.paylib.model.PayTypeVo;
import com.dallavan.paylib.net.BaseObserver2;
import com.dallavan.paylib.net.RetrofitClient;
import com.dallavan.paylib.util.RxTransformers;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 支付方式选择：按医院和支付渠道从后台查询可用的支付方式，选中的支付方式以 JSON 返回
 */
public class PayTypeLayout extends LinearLayout {

    private final RadioGroup payTypeGroup;

    public PayTypeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.paylib_layout_pay_type, this);
        payTypeGroup = findViewById(R.id.paylib_pay_type_group);
    }

    /**
     * @param hospitalCode 医院编码
     * @param channel      支付渠道（业务类型）
     * @param extra        其它查询参数（JSON），可为空
     */
    public void init(String hospitalCode, String channel, String extra) {
        JSONObject params = new JSONObject();
        params.put("hospitalCode", hospitalCode);
        params.put("channel", channel);
        // Extra keys are merged last, so a key such as channel inside extra overrides the value
        // set above; extra must parse as a JSON object.
        if (extra != null) {
            params.putAll(JSON.parseObject(extra));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Service-Method", "getPayTypes");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toJSONString());
        // The service method is named twice: in the X-Service-Method header and in the relative
        // path, which is resolved against PayConfig's base URL.
        RetrofitClient.getApiService().post(headers, "api/auth/pay/getPayTypes", body)
                .compose(RxTransformers.ioMain())
                .subscribe(new BaseObserver2<BaseHttpResultVo>() {
                    @Override
                    protected void onSubscribed(Disposable d) {
                    }

                    @Override
                    protected void onNextValue(BaseHttpResultVo vo) {
                        // data is untyped in the raw envelope, so it is written back to JSON and
                        // read again as a list of PayTypeVo.
                        showPayTypes(JSON.parseArray(JSON.toJSONString(vo.data), PayTypeVo.class));
                    }

                    @Override
                    protected void onErrorOccurred(Throwable t) {
                        Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showPayTypes(List<PayTypeVo> payTypes) {
        // Old buttons are removed first, so a repeated init replaces the list instead of appending
        // to it; a null list leaves the group empty.
        payTypeGroup.removeAllViews();
        if (payTypes == null) {
            return;
        }
        for (PayTypeVo payType : payTypes) {
            RadioButton button = new RadioButton(getContext());
            // Unique ids let getCheckedRadioButtonId lead back to the button through findViewById.
            button.setId(generateViewId());
            button.setText(payType.payTypeName);
            button.setTag(payType);
            payTypeGroup.addView(button);
        }
    }

    /**
     * 选中的支付方式（PayTypeVo 的 JSON），未选择时为 null
     */
    public String getPayType() {
        // With nothing checked the id is -1, findViewById finds no view, and null is returned.
        RadioButton checked = findViewById(payTypeGroup.getCheckedRadioButtonId());
        return checked != null ? JSON.toJSONString(checked.getTag()) : null;
    }
}
