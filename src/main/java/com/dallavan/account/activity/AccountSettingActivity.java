/*
 * Builds the account settings screen: onCreate inflates the layout, titles the toolbar and wires
 * two text rows so that a tap routes by ARouter path to the password screen or the mobile number
 * screen. Both handlers are static and ignore the clicked view, so they keep no reference to the
 * activity.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.util.ClickUtil;

/**
 * 账号设置: the entries to change the password and the mobile number, opened from Settings.
 */
@Route(path = "/account/AccountSettingActivity")
public class AccountSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_setting);
        initToolbar("账号设置");
        // ClickUtil takes a handler that receives the tapped View; both route methods match that
        // shape and leave the argument unused.
        ClickUtil.setOnClickListener(findViewById(R.id.modify_pwd_tv), AccountSettingActivity::openModifyPwd);
        ClickUtil.setOnClickListener(findViewById(R.id.modify_mobile_tv), AccountSettingActivity::openModifyMobile);
    }

    private static void openModifyPwd(View view) {
        ARouter.getInstance().build("/account/ModifyPwdActivity").navigation();
    }

    private static void openModifyMobile(View view) {
        ARouter.getInstance().build("/account/NewModifyMobileActivity").navigation();
    }
}
