/*
 * Shows two fragments in a ViewPager behind a pair of text tabs with a sliding indicator. A
 * subclass calls initViews first, because bindTabListeners and setFragments both use the tab views
 * and pager that it looks up. Tapping a tab jumps straight to its page. The inner page listener
 * keeps the indicator offset, the selected state and the bold typeface in step with the page on
 * screen.
 */
package com.dallavan.pay.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.pay.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTwoTabActivity extends BaseChangeFamilyActivity {

    private TextView leftTab;
    private TextView rightTab;
    private RoundTextView indicatorView;
    protected ViewPager viewPager;
    /**
     * Holds the two fragments from the latest setFragments call, with index 0 as the left tab and
     * 1 as the right, matching the pager positions.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int currentIndex;

    protected void initViews() {
        leftTab = findViewById(R.id.left_tv);
        rightTab = findViewById(R.id.right_tv);
        indicatorView = findViewById(R.id.indicator_view);
        viewPager = findViewById(R.id.viewpager);

        leftTab.setText(getLeftTitle());
        rightTab.setText(getRightTitle());

        // The left tab starts selected and bold because setFragments opens on page 0, and
        // onPageSelected handles styling after that.
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        viewPager.setOffscreenPageLimit(1);
    }

    protected void bindTabListeners() {
        leftTab.setOnClickListener(this::onLeftTabClick);
        rightTab.setOnClickListener(this::onRightTabClick);
    }

    private void onLeftTabClick(View view) {
        currentIndex = 0;
        viewPager.setCurrentItem(currentIndex, false);
    }

    private void onRightTabClick(View view) {
        currentIndex = 1;
        viewPager.setCurrentItem(currentIndex, false);
    }

    protected void setFragments(Fragment leftFragment, Fragment rightFragment) {
        fragments.clear();
        fragments.add(leftFragment);
        fragments.add(rightFragment);

        // The fragment manager reattaches fragments it already holds for a position and calls
        // getItem only for positions it has not created yet.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // The pager always opens on the left page, and subclasses may move to another page
        // afterwards.
        viewPager.setCurrentItem(0);
    }

    protected abstract String getLeftTitle();
    protected abstract String getRightTitle();
    protected abstract Fragment getLeftFragment();
    protected abstract Fragment getRightFragment();

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging away from page 0 the offset runs from 0 to 1, so the indicator slides
            // in proportion across dp_136. At an offset of 0.5 it sits at half that dimension.
            if (position == 0) {
                indicatorView.setTranslationX(positionOffset * DimenUtil.getDimen(R.dimen.dp_136));
            }

            // Page 1 is the last page, so the indicator stays pinned at the full dp_136 offset
            // under the right tab.
            if (position == 1) {
                indicatorView.setTranslationX(DimenUtil.getDimen(R.dimen.dp_136));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Both tabs are restyled on every page change, so only one of them looks active.
            leftTab.setSelected(position == 0);
            rightTab.setSelected(position == 1);
            leftTab.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD : Typeface.NORMAL));
            rightTab.setTypeface(Typeface.defaultFromStyle(position == 1 ? Typeface.BOLD : Typeface.NORMAL));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
