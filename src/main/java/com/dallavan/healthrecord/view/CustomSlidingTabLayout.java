/*
 * Extends the flyco SlidingTabLayout. bindViewPager attaches the pager and puts a click handler
 * that reports its index on each child view, and onTabClick turns each click into either a page
 * switch or a reselect callback. The first child is treated as a TextView and takes the arrow icon
 * and the title. The arrowHidden flag is sticky, so hideArrow wins over any later setArrowIcon.
 */
package com.dallavan.healthrecord.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Tab row of the visit detail screens: the first tab (the record page) carries an arrow that opens
 * the template switch; taps report select and reselect to the listener.
 */
public class CustomSlidingTabLayout extends SlidingTabLayout {

    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private boolean arrowHidden;

    public CustomSlidingTabLayout(Context context) {
        super(context);
    }

    public CustomSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before onTabClick can fire, because it sets viewPager; the new handlers replace any
     * click listener set earlier on those children.
     */
    public void bindViewPager(ViewPager vp, String[] titles, FragmentActivity activity, ArrayList<Fragment> fragments) {
        viewPager = vp;
        setViewPager(vp, titles, activity, fragments);
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> onTabClick(position));
        }
    }

    /**
     * Clicking the current item reports a reselect. Otherwise the pager moves first, so the
     * listener already sees the new current item, and a null listener just skips the callback.
     */
    private void onTabClick(int position) {
        if (viewPager.getCurrentItem() == position) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
        } else {
            viewPager.setCurrentItem(position);
            if (listener != null) {
                listener.onTabSelect(position);
            }
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void hideArrow() {
        arrowHidden = true;
        if (getChildCount() > 0) {
            ((TextView) getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * resId goes into the right-hand drawable slot, and a value of 0 removes the drawable there.
     */
    public void setArrowIcon(int resId) {
        if (!arrowHidden && getChildCount() > 0) {
            ((TextView) getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
    }

    public void setTabTitle(String title) {
        if (getChildCount() > 0) {
            ((TextView) getChildAt(0)).setText(title);
        }
    }

    /**
     * Applies the same width to every child, so 200 makes each child 200 pixels wide.
     */
    public void setTabViewWidth(int width) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.width = width;
            getChildAt(i).setLayoutParams(params);
        }
    }
}
