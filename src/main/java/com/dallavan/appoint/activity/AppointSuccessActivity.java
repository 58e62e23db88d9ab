/*
 * Shows the booking-success page, whose only action opens the appointment record list.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.util.ClickUtil;

/**
 * 预约成功
 */
@Route(path = "/appoint/AppointSuccessActivity")
public class AppointSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_success);
        initViews();
        bindListeners();

    }

    private void initViews()
    {
        initToolbar(getString(R.string.appoint_success));
    }

    private void bindListeners()
    {
        ClickUtil.setOnClickListener(findViewById(R.id.appoint_record_tv), v->onRecordClick(v));
    }
    private void onRecordClick(View v)
    {
        // Finishing right after navigating removes this page from the back stack, so pressing back
        // on the record list does not land here.
        ARouter.getInstance().build("/appoint/AppointRecordActivity").navigation();
        finish();
    }
}
