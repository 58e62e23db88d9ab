/*
 * Failure screen opened by route when a payment is not confirmed. It sets its layout, titles the
 * toolbar and offers no other actions.
 */
package com.dallavan.dischargesettlement.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.dischargesettlement.R;

@Route(path = "/cyjs/DischargeSettlementPayFailedActivity")
public class PayFailedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyjs_activity_pay_failed);
        initViews();
    }

    private void initViews() {
        initToolbar("支付失败");
    }

}
