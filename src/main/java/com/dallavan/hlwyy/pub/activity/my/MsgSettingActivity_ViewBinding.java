/*
 * Binds the message-settings views into a MsgSettingActivity and releases them again. The
 * constructor looks up twelve views by id in the given root view: eleven image views and one
 * linear layout. It stores each one in a field of the target. unbind later clears those fields and
 * its own reference to the target. The constructor must run once the layout is inflated, and
 * unbind may succeed only once.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.hlwyy.pub.R;

public class MsgSettingActivity_ViewBinding implements Unbinder {

    private MsgSettingActivity target;

    /**
     * Each lookup throws if the id is missing from source or the view is not of the given class.
     * The quoted field name goes into that error message, so a layout that drops any of these ids
     * fails here at binding time rather than at first use.
     */
    @UiThread
    public MsgSettingActivity_ViewBinding(MsgSettingActivity target, View source) {
        this.target = target;

        target.newMsgIv = Utils.findRequiredViewAsType(source, R.id.new_msg_iv, "field 'newMsgIv'", ImageView.class);
        target.systemIv = Utils.findRequiredViewAsType(source, R.id.system_iv, "field 'systemIv'", ImageView.class);
        target.hlwClinicIv = Utils.findRequiredViewAsType(source, R.id.hlw_clinic_iv, "field 'hlwClinicIv'", ImageView.class);
        target.offlineBusinessIv = Utils.findRequiredViewAsType(source, R.id.offline_business_iv, "field 'offlineBusinessIv'", ImageView.class);
        target.payIv = Utils.findRequiredViewAsType(source, R.id.pay_iv, "field 'payIv'", ImageView.class);
        target.orderIv = Utils.findRequiredViewAsType(source, R.id.order_iv, "field 'orderIv'", ImageView.class);
        target.reportRemaindIv = Utils.findRequiredViewAsType(source, R.id.report_remaind_iv, "field 'reportRemaindIv'", ImageView.class);
        target.questionnaireIv = Utils.findRequiredViewAsType(source, R.id.questionnaire_iv, "field 'questionnaireIv'", ImageView.class);
        target.appInRemaindIv = Utils.findRequiredViewAsType(source, R.id.app_in_remaind_iv, "field 'appInRemaindIv'", ImageView.class);
        target.appBellIv = Utils.findRequiredViewAsType(source, R.id.app_bell_iv, "field 'appBellIv'", ImageView.class);
        target.appVibrationIv = Utils.findRequiredViewAsType(source, R.id.app_vibration_iv, "field 'appVibrationIv'", ImageView.class);
        target.settingItemLl = Utils.findRequiredViewAsType(source, R.id.setting_item_ll, "field 'settingItemLl'", LinearLayout.class);
    }

    /**
     * Subclasses that override unbind must call this one.
     */
    @Override
    @CallSuper
    public void unbind() {
        MsgSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the views are nulled, so a second call reads null and
        // fails with the exception above.
        this.target = null;

        target.newMsgIv = null;
        target.systemIv = null;
        target.hlwClinicIv = null;
        target.offlineBusinessIv = null;
        target.payIv = null;
        target.orderIv = null;
        target.reportRemaindIv = null;
        target.questionnaireIv = null;
        target.appInRemaindIv = null;
        target.appBellIv = null;
        target.appVibrationIv = null;
        // After this the activity keeps no reference to any of the twelve views.
        target.settingItemLl = null;
    }
}
