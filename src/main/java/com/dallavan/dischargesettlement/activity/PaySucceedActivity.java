/*
 * Success screen opened by route after a confirmed payment. It sets its layout, titles the
 * toolbar, and wires the back_tv view to open the "/app/ZyServiceActivity" route.
 */
package com.dallavan.dischargesettlement.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.dischargesettlement.R;

@Route(path = "/cyjs/DischargeSettlementPaySucceedActivity")
public class PaySucceedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyjs_activity_pay_succeed);
        initViews();
    }

    private void initViews() {
        initToolbar("支付成功");
        ClickUtil.setOnClickListener(findViewById(R.id.back_tv), PaySucceedActivity::goToService);
    }

    /**
     * Static because it uses no instance state. No finish() call is made here, so this screen
     * stays on the back stack beneath the new one.
     */
    private static void goToService(View view) {
        ARouter.getInstance().build("/app/ZyServiceActivity").navigation();
    }

}
