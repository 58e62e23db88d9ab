/*
 * Shows the consultation records as five tabs over a ViewPager, each tab a
 * MyConsultationRecordFragment built with its own status argument. The fragment list is filled
 * before the tab layout is bound, and the titles are matched to the fragments by index. A new
 * intent to this activity, or an "EvaluateSuccessEvent" on the event bus, reloads every tab. Each
 * resume also refreshes the unread message count.
 */
package com.dallavan.remoteservice.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.chat.helper.MsgUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.remoteservice.R;
import com.dallavan.remoteservice.fragment.MyConsultationRecordFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

@Route(path = "/remoteservice/MyConsultationRecordActivity")
public class MyConsultationRecordActivity extends BaseActivity {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Titles pair by index with the fragments added in addFragments, so both must keep five
     * entries in the same order.
     */
    private String[] tabTitles = new String[]{"全部", "待支付", "待接诊", "进行中", "待评价"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_service_activity_consultation_record);
        initView();
    }

    private void initView() {
        initToolbar("我的问诊");
        tabLayout = (SlidingTabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addFragments();
        tabLayout.setViewPager(viewPager, tabTitles, this, fragments);
    }

    private void addFragments() {
        // The empty argument goes with the first title; "0" to "3" follow the remaining titles in
        // order.
        fragments.add(MyConsultationRecordFragment.newInstance(""));
        fragments.add(MyConsultationRecordFragment.newInstance("0"));
        fragments.add(MyConsultationRecordFragment.newInstance("1"));
        fragments.add(MyConsultationRecordFragment.newInstance("2"));
        fragments.add(MyConsultationRecordFragment.newInstance("3"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every fragment is cast to MyConsultationRecordFragment, so the list must hold only that
        // type.
        for (Fragment fragment : fragments) {
            ((MyConsultationRecordFragment) fragment).loadData();
        }
    }

    @Override
    public void onEventBus(Event event) {
        // Only this tag triggers a reload; any other event is ignored here.
        if (event.tag.equals("EvaluateSuccessEvent")) {
            for (Fragment fragment : fragments) {
                ((MyConsultationRecordFragment) fragment).loadData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MsgUtil.refreshUnreadMsgCount(this);
    }

}
