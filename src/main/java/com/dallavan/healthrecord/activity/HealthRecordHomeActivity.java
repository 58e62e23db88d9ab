/*
 * Health record home screen for the chosen family member, with three tabs that share one
 * HealthRecordHomeFragment class. The tabs differ only by a type code "0", "1" or "2". The
 * fragments are built once, either at creation when the base activity already has selectedFamily,
 * or on the first onFamilyChanged. Later family changes push the new member into the existing
 * fragments instead of rebuilding them. The inited flag decides which of these two paths runs.
 */
package com.dallavan.healthrecord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.healthrecord.R;
import com.dallavan.healthrecord.fragment.home.HealthRecordHomeFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

@Route(path = "/healthrecord/HealthRecordHomeActivity")
public class HealthRecordHomeActivity extends BaseChangeFamilyActivity {

    /**
     * Index of the tab to open first. It stays 0, the first tab, unless the optype extra overrides
     * it.
     */
    @Autowired(name = "optype")
    int operationType;//初始选中的tab

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>(4);
    private SlidingTabLayout tabLayout;
    /**
     * Indexes match the fragment list order built in initFragments, so tab i shows the fragment
     * created with type code i.
     */
    private String[] tabTitles = {"全部", "门诊", "互联网诊疗"};
    private TextView patientNameView;//就诊人姓名
    private HealthRecordHomeFragment allFragment;//所有就诊记录界面（未指定就诊类型）
    private HealthRecordHomeFragment onlineFragment;//特定就诊类型就诊记录界面
    private HealthRecordHomeFragment thirdFragment;
    /**
     * Guards initFragments so the three fragments are added to the list only once; a second call
     * would append duplicates.
     */
    private boolean inited = false;//活动fragment初始是否已加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_record_actvity_home);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        //就诊人选择
        findViewById(R.id.choose_famliy_ll).setOnClickListener(this::onChooseFamilyClick);
    }

    private void onChooseFamilyClick(View view) {
        openFamilyPicker();
    }

    private void initViews() {
        initToolbar("健康记录");
        tabLayout = findViewById(R.id.title_tablayout);
        viewPager = findViewById(R.id.fragment_viewpager);
        patientNameView = findViewById(R.id.patient_name_tv);

        // With no family yet, the tabs stay unbuilt until onFamilyChanged supplies one.
        if (selectedFamily != null) {
            patientNameView.setText(selectedFamily.realname);
            initFragments(selectedFamily);
        }
    }

    private void initFragments(FamilyVo patient) {
        allFragment = HealthRecordHomeFragment.newInstance("0", patient);
        onlineFragment = HealthRecordHomeFragment.newInstance("1", patient);
        thirdFragment = HealthRecordHomeFragment.newInstance("2", patient);
        fragments.add(allFragment);
        fragments.add(onlineFragment);
        fragments.add(thirdFragment);

        tabLayout.setVisibility(View.VISIBLE);
        // A limit of 3 covers all three pages, so none is destroyed when the user swipes away.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(viewPager, tabTitles, this, fragments);
        // For example, optype 1 opens the second tab. The value must lie between 0 and 2 to match
        // a tab.
        tabLayout.setCurrentTab(operationType, true);//按optype选中当前开始显示的tab;
        inited = true;
    }


    @Override
    protected void onFamilyChanged(FamilyVo family) {
        patientNameView.setText(family.realname);
        // The first family to arrive builds the tabs. After that, only the patient shown in each
        // fragment is updated.
        if (!inited) {
            initFragments(family);
        } else {
            refreshFragments(family);
        }
    }

    private void refreshFragments(FamilyVo family) {
        //刷新不同tabs的fragment的就诊人信息
        allFragment.setFamily(family);
        onlineFragment.setFamily(family);
        thirdFragment.setFamily(family);
    }

}
