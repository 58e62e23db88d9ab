/*
 * Shows the order detail layout under a toolbar titled 订单详情, and runs content setup after the
 * toolbar is built.
 */
package com.dallavan.remoteservice.activity.drugorder;

import android.os.Bundle;

import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.remoteservice.R;

public class DrugOrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_service_activity_drug_order_detail);
        initToolbar("订单详情");
        setupContent();
    }

    private void setupContent() {

    }
}
