/*
 * Shows appointment records in two tabs, with pending visits on the left and all appointments on
 * the right, inside the two-tab base activity. onCreate requests the pay-type config parameter and
 * inflates the layout. setupViews then builds the toolbar, the fragments and the pager, and tab
 * clicks are bound last. Both fragments share one arguments bundle carrying the cloud flag, and
 * the injected source picks the opening tab. Event-bus messages either close the page after a new
 * booking or refresh both lists after a cancel, payment or evaluation.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.appoint.fragment.AllAppointFragment;
import com.dallavan.appoint.fragment.DjzFragment;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.activity.base.BaseTwoTabActivity;
import com.dallavan.common.util.SystemConfigUtils;

@Route(path = "/appoint/AppointRecordActivity")
public class AppointRecordActivity extends BaseTwoTabActivity {

    /**
     * Kept so that events can call the refresh methods directly; initFragments may replace these
     * with instances the fragment manager restored.
     */
    private DjzFragment djzFragment;
    private AllAppointFragment allAppointFragment;
    //是否是互联网记录
    @Autowired(name = "isCloud")
    boolean cloud;
    //跳转来源 0 待就诊 1全部预约
    @Autowired(name = "source")
    int source;
    /**
     * One bundle is handed to both fragments, so they see the same isCloud value.
     */
    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemConfigUtils.fetchParameter(this, "OA_pay_type", "1");
        setContentView(R.layout.appoint_activity_record);
        setupViews();
        bindTabClicks();
    }

    //初始话标题栏、tab、viewPager和fragments
    private void setupViews() {
        initToolbar(getString(R.string.appoint_record));
        initFragments();
        initViews();
        setFragments(createLeftFragment(), createRightFragment());
        // source is used directly as the pager index: 0 opens the pending tab and 1 opens the
        // all-appointments tab.
        viewPager.setCurrentItem(source);
    }

    //初始化fragments
    private void initFragments() {
        // This must run before createLeftFragment and createRightFragment, because they attach
        // this bundle to the fragment fields created here.
        args = new Bundle();
        args.putBoolean("isCloud", cloud);
        djzFragment = new DjzFragment();
        allAppointFragment = new AllAppointFragment();
        // After a recreate the pager shows the restored fragments, so refreshes must reach those.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DjzFragment) {
                djzFragment = (DjzFragment) fragment;
            } else if (fragment instanceof AllAppointFragment) {
                allAppointFragment = (AllAppointFragment) fragment;
            }
        }
    }

    @Override
    protected String getLeftTitle() {
        return getString(R.string.appoint_djz);
    }

    @Override
    protected String getRightTitle() {
        return getString(R.string.appoint_all_appoint);
    }

    @Override
    protected Fragment createLeftFragment() {
        djzFragment.setArguments(args);
        return djzFragment;
    }

    @Override
    protected Fragment createRightFragment() {
        allAppointFragment.setArguments(args);
        return allAppointFragment;
    }

    /**
     * The pending list always reloads, while the full list reloads only if it has already loaded
     * once.
     */
    private void refreshFragments() {
        djzFragment.refreshList();
        allAppointFragment.refreshIfLoaded();
    }

    @Override
    public void onEventBus(Event event) {
        if ("AppointSuccessEvent".equals(event.tag)) {//预约成功（关闭本页面）
            finish();
        } else if ("CancelAppointSuccessEvent".equals(event.tag)) {//取消预约成功（刷新列表）
            refreshFragments();
        } else if ("PaySuccessEvent".equals(event.tag)) {//支付成功（刷新列表）
            refreshFragments();
        } else if ("EvaluateSuccessEvent".equals(event.tag)) {//评价成功（刷新列表）
            refreshFragments();
        }
    }
}
