/*
 * Implements the ButterKnife Unbinder for MyFragment: the constructor finds each annotated view by
 * id under the given root and assigns it to the matching fragment field, and unbind sets those
 * same fields back to null. Utils.findRequiredViewAsType throws when a view is missing or has the
 * wrong type, and the field description text is used in that error. The target reference guards
 * the lifecycle: it is cleared on the first unbind, so a second unbind throws
 * IllegalStateException. The hidden-settings label is not bound here, which is why the fragment
 * looks it up itself.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.hlwyy.pub.R;

public class MyFragment_ViewBinding implements Unbinder {
    private MyFragment target;

    @UiThread
    public MyFragment_ViewBinding(MyFragment target, View source) {
        this.target = target;

        // Lookups run in this order, so a missing view stops binding at that field and leaves the
        // later ones unset.
        target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", RelativeLayout.class);
        target.mHeaderIv = Utils.findRequiredViewAsType(source, R.id.header_iv, "field 'mHeaderIv'", CircleImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'mNameTv'", TextView.class);
        target.mLoginTv = Utils.findRequiredViewAsType(source, R.id.login_tv, "field 'mLoginTv'", RoundTextView.class);
        target.mCertificateIv = Utils.findRequiredViewAsType(source, R.id.certificate_iv, "field 'mCertificateIv'", ImageView.class);
        target.mMyFamilyLayout = Utils.findRequiredViewAsType(source, R.id.my_family_layout, "field 'mMyFamilyLayout'", LinearLayout.class);
        target.mMyCollectLayout = Utils.findRequiredViewAsType(source, R.id.mine_collect_layout, "field 'mMyCollectLayout'", LinearLayout.class);
        target.mTradeRecordLayout = Utils.findRequiredViewAsType(source, R.id.trade_record_layout, "field 'mTradeRecordLayout'", LinearLayout.class);
        target.mRecordAppointLayout = Utils.findRequiredViewAsType(source, R.id.record_appoint_layout, "field 'mRecordAppointLayout'", LinearLayout.class);
        target.mCompleteInfoLayout = Utils.findRequiredViewAsType(source, R.id.complete_info_layout, "field 'mCompleteInfoLayout'", LinearLayout.class);
        target.mAddressManageLayout = Utils.findRequiredViewAsType(source, R.id.address_manage_layout, "field 'mAddressManageLayout'", LinearLayout.class);
        target.mVisitRecordLayout = Utils.findRequiredViewAsType(source, R.id.visitrecord_layout, "field 'mVisitRecordLayout'", LinearLayout.class);
        target.mAccountQueryLayout = Utils.findRequiredViewAsType(source, R.id.account_query_layout, "field 'mAccountQueryLayout'", LinearLayout.class);
        target.mAboutLayout = Utils.findRequiredViewAsType(source, R.id.about_layout, "field 'mAboutLayout'", LinearLayout.class);
        target.mFeedBackLayout = Utils.findRequiredViewAsType(source, R.id.feekback_layout, "field 'mFeedBackLayout'", LinearLayout.class);
        target.mSettingLayout = Utils.findRequiredViewAsType(source, R.id.setting_layout, "field 'mSettingLayout'", LinearLayout.class);
        target.mEleInvoiceLayout = Utils.findRequiredViewAsType(source, R.id.ele_invoice_layout, "field 'mEleInvoiceLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyFragment target = this.target;
        // A second unbind call fails here instead of quietly nulling an already released fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field bound in the constructor is nulled here, so the fragment holds no view
        // references after its view is destroyed.
        target.mTopLayout = null;
        target.mHeaderIv = null;
        target.mNameTv = null;
        target.mLoginTv = null;
        target.mCertificateIv = null;
        target.mMyFamilyLayout = null;
        target.mMyCollectLayout = null;
        target.mTradeRecordLayout = null;
        target.mRecordAppointLayout = null;
        target.mCompleteInfoLayout = null;
        target.mAddressManageLayout = null;
        target.mVisitRecordLayout = null;
        target.mAccountQueryLayout = null;
        target.mAboutLayout = null;
        target.mFeedBackLayout = null;
        target.mSettingLayout = null;
        target.mEleInvoiceLayout = null;
    }
}
