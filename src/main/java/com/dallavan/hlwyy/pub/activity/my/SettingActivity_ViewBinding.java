/*
 * Binds eight settings-screen views into a SettingActivity's fields and clears them again: four
 * linear layouts, two text views and two image views. The constructor runs once the layout is set;
 * unbind releases the views and may succeed only once.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.hlwyy.pub.R;

public class SettingActivity_ViewBinding implements Unbinder {

    private SettingActivity target;

    @UiThread
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.mAccountSettingLayout = Utils.findRequiredViewAsType(source, R.id.account_setting_layout, "field 'mAccountSettingLayout'", LinearLayout.class);
        target.mLogOffLayout = Utils.findRequiredViewAsType(source, R.id.log_off_layout, "field 'mLogOffLayout'", LinearLayout.class);
        target.mServiceAgreementLayout = Utils.findRequiredViewAsType(source, R.id.service_agreement_layout, "field 'mServiceAgreementLayout'", LinearLayout.class);
        target.mPpersonalProtectedAgreementTv = Utils.findRequiredViewAsType(source, R.id.personal_protected_agreement_tv, "field 'mPpersonalProtectedAgreementTv'", TextView.class);
        target.mExitTv = Utils.findRequiredViewAsType(source, R.id.exit_tv, "field 'mExitTv'", TextView.class);
        target.mRemindIv = Utils.findRequiredViewAsType(source, R.id.remind_iv, "field 'mRemindIv'", ImageView.class);
        target.mPpersonalProtectedAgreementIv = Utils.findRequiredViewAsType(source, R.id.personal_protected_agreement_iv, "field 'mPpersonalProtectedAgreementIv'", ImageView.class);
        target.mMsgSsettingLayout = Utils.findRequiredViewAsType(source, R.id.msg_setting_layout, "field 'mMsgSsettingLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared first, so a repeat call reads null and throws the exception
        // above instead of clearing the fields again.
        this.target = null;

        target.mAccountSettingLayout = null;
        target.mLogOffLayout = null;
        target.mServiceAgreementLayout = null;
        target.mPpersonalProtectedAgreementTv = null;
        target.mExitTv = null;
        target.mRemindIv = null;
        target.mPpersonalProtectedAgreementIv = null;
        target.mMsgSsettingLayout = null;
    }
}
