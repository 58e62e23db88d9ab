/*
 * Connects HomeFragment's annotated view fields to the views of its inflated layout and later
 * releases them. The constructor looks up each id under the given root view and assigns it, cast
 * to the field's type, to the matching field, requiring every view to be present. unbind sets the
 * same fields to null and drops the fragment reference. It can run only once, since a second call
 * throws.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.common.view.InterceptSwipeRefreshLayout;
import com.dallavan.hlwyy.pub.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Stays set from construction until unbind; null afterwards marks the bindings as already
   * cleared.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // The quoted field name is only used to describe which binding failed if the view is missing
    // or has another type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", InterceptSwipeRefreshLayout.class);
    target.mHospTv = Utils.findRequiredViewAsType(source, R.id.hosp_tv, "field 'mHospTv'", TextView.class);
    target.mLoginTv = Utils.findRequiredViewAsType(source, R.id.login_tv, "field 'mLoginTv'", TextView.class);
    target.mScanIv = Utils.findRequiredViewAsType(source, R.id.scan_iv, "field 'mScanIv'", ImageView.class);
    target.mBannerIv = Utils.findRequiredViewAsType(source, R.id.banner_iv, "field 'mBannerIv'", ImageView.class);
    target.mConvenientBanner = Utils.findRequiredViewAsType(source, R.id.convenientBanner, "field 'mConvenientBanner'", ConvenientBanner.class);
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", LinearLayout.class);
    target.mAppointLayout = Utils.findRequiredViewAsType(source, R.id.appoint_layout, "field 'mAppointLayout'", LinearLayout.class);
    target.mCloudLayout = Utils.findRequiredViewAsType(source, R.id.cloud_layout, "field 'mCloudLayout'", LinearLayout.class);
    target.mZyServiceIv = Utils.findRequiredViewAsType(source, R.id.zy_service_iv, "field 'mZyServiceIv'", ImageView.class);
    target.mHealthCardIv = Utils.findRequiredViewAsType(source, R.id.health_card_iv, "field 'mHealthCardIv'", ImageView.class);
    target.mHealthReportIv = Utils.findRequiredViewAsType(source, R.id.health_record_iv, "field 'mHealthReportIv'", ImageView.class);
    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'mFlowLayout'", FlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so the fragment keeps no views
    // afterwards; HomeFragment.showBanners re-finds the banner if a callback arrives after this.
    target.mSwipeRefreshLayout = null;
    target.mHospTv = null;
    target.mLoginTv = null;
    target.mScanIv = null;
    target.mBannerIv = null;
    target.mConvenientBanner = null;
    target.mTopLayout = null;
    target.mAppointLayout = null;
    target.mCloudLayout = null;
    target.mZyServiceIv = null;
    target.mHealthCardIv = null;
    target.mHealthReportIv = null;
    target.mFlowLayout = null;
  }
}
