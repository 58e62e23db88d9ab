/*
 * Builds a two-tab screen over a ViewPager. initViews finds the two tab labels, the indicator and
 * the pager, and marks the left tab selected and bold. bindTabClicks makes tapping a label jump to
 * page 0 or 1, and setFragments installs the two fragments plus a page listener. That listener
 * keeps each tab's selected state and bold style in step with the shown page and slides the
 * indicator while the pager scrolls. initViews must run before bindTabClicks and setFragments,
 * since both use the views it looks up.
 */
package com.dallavan.common.activity.base;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 两个Tab
 */
public abstract class BaseTwoTabActivity extends com.dallavan.common.activity.base.BaseActivity {

    private TextView leftTab, rightTab;
    protected ViewPager viewPager;
    private RoundTextView indicatorView;
    private int currentIndex;
    private List<Fragment> fragments = new ArrayList<>();

    protected void initViews() {
        leftTab = (TextView) findViewById(R.id.left_tv);
        rightTab = (TextView) findViewById(R.id.right_tv);
        indicatorView = (RoundTextView) findViewById(R.id.indicator_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        leftTab.setText(getLeftTitle());
        rightTab.setText(getRightTitle());
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // A limit of 1 keeps the other page alive, so with two pages both fragments stay built
        // while switching.
        viewPager.setOffscreenPageLimit(1);
    }

    protected void bindTabClicks() {
        leftTab.setOnClickListener(this::onLeftTabClick);
        rightTab.setOnClickListener(this::onRightTabClick);
    }

    private void onLeftTabClick(View view) {
        currentIndex = 0;
        // Passing false switches pages without the scroll animation; the page listener still
        // updates the tab styles.
        viewPager.setCurrentItem(currentIndex, false);
    }

    private void onRightTabClick(View view) {
        currentIndex = 1;
        viewPager.setCurrentItem(currentIndex, false);
    }

    protected void setFragments(Fragment leftFragment, Fragment rightFragment) {
        // Clearing first keeps the list at exactly two entries on a repeat call; the adapter reads
        // this list on every getCount and getItem.
        fragments.clear();
        fragments.add(leftFragment);
        fragments.add(rightFragment);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());

        viewPager.setCurrentItem(0);
    }

    protected abstract String getLeftTitle();

    protected abstract String getRightTitle();

    protected abstract Fragment createLeftFragment();

    protected abstract Fragment createRightFragment();

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            leftTab.setSelected(position == 0);
            rightTab.setSelected(position == 1);
            leftTab.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD : Typeface.NORMAL));
            rightTab.setTypeface(Typeface.defaultFromStyle(position == 1 ? Typeface.BOLD : Typeface.NORMAL));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging from page 0 with positionOffset 0.5, the indicator moves half of
            // dp_136. At position 1 it rests at the full dp_136 offset, under the right tab.
            if (position == 0) {
                indicatorView.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136) * positionOffset);
            }
            if (position == 1) {
                indicatorView.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //no op
        }
    }
}
