/*
 * Lists drug orders under four tabs. A ViewPager holds one DrugOrderFragment per tab, and
 * SlidingTabLayout links the pager to the titles. Tab i is paired with the fragment created with
 * state i, so titles and fragments must stay the same length and in the same order.
 */
package com.dallavan.remoteservice.activity.drugorder;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.remoteservice.R;
import com.dallavan.remoteservice.fragment.DrugOrderFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

@Route(path = "/remoteservice/DrugOrderActivity")
public class DrugOrderActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Title order matches the states 0 to 3 passed in addFragments.
     */
    public String[] tabTitles = {"全部", "待付款", "待发货", "待收货"};
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_service_activity_drug_order);
        initViews();
    }

    private void initViews() {
        initToolbar("药品订单");
        tabLayout = findViewById(R.id.title_tablayout);
        viewPager = findViewById(R.id.fragment_viewpager);
        fragments = new ArrayList<>(4);
        addFragments();
        // Runs after addFragments, so the tab layout receives all four fragments at once.
        tabLayout.setViewPager(viewPager, tabTitles, this, fragments);
    }

    private void addFragments() {
        fragments.add(DrugOrderFragment.newInstance(0));
        fragments.add(DrugOrderFragment.newInstance(1));
        fragments.add(DrugOrderFragment.newInstance(2));
        fragments.add(DrugOrderFragment.newInstance(3));
    }
}
