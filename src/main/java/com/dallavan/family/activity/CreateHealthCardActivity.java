/*
 * Shows the health-card creation layout and nothing else: onCreate only sets
 * activity_create_health_card, with no listeners, requests or state.
 */
package com.dallavan.family.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.family.R;

@Route(path = "/family/CreateHealthCardActivity")
public class CreateHealthCardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_health_card);

    }
}
