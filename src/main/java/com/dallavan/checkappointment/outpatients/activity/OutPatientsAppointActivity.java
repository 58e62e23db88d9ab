/*
 * Hosts the outpatient exam appointment screen, with two lazily loaded fragment tabs under one
 * title. Setup builds both fragments once and hands them with their titles to a sliding tab layout
 * bound to the pager. When the running activity gets a new intent, it broadcasts the outpatient
 * visit type over the default EventBus for any subscriber to react to.
 */
package com.dallavan.checkappointment.outpatients.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.b.VisitType;
import com.dallavan.checkappointment.outpatients.fragment.OutPatientAppointedFragment;
import com.dallavan.checkappointment.outpatients.fragment.OutPatientUnappointFragment;
import com.dallavan.checkcommon.activity.BaseActivity;
import com.dallavan.checkcommon.fragment.MyBaseLazyLoadFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * ARouter opens this screen by this path string, so callers depend on it staying the same.
 */
@Route(path = "/checkappointment/OutPatientsActivity")
public class OutPatientsAppointActivity extends BaseActivity {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * Titles pair with fragments by index, so this order must match the add order in initViews.
     */
    private String[] tabTitles = new String[]{"待预约", "待执行"};

    private MyBaseLazyLoadFragment unappointFragment;//待预约fragment
    private MyBaseLazyLoadFragment appointedFragment;//待执行fragment

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_patients_checkappoint;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        initTitle("门诊检查预约");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.title_tablayout);

        ArrayList<Fragment> fragments = new ArrayList<>();
        unappointFragment = new OutPatientUnappointFragment();
        appointedFragment = new OutPatientAppointedFragment();
        fragments.add(unappointFragment);
        fragments.add(appointedFragment);
        // Tab count comes from both arrays together, so adding a fragment needs a matching title.
        tabLayout.setViewPager(viewPager, tabTitles, this, fragments);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is not stored or read, so getIntent still returns the first one.
        EventBus.getDefault().post(VisitType.OUTPATIENT);
    }
}
