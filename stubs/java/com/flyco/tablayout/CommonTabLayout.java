/*
 * Stand-in for com.flyco.tablayout.CommonTabLayout (FlycoTabLayout), which no registry serves:
 * a row of tabs (icon, title, unread badge) that switches the fragments shown in a container, with
 * the members the app calls.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {
    private final LinearLayout tabsContainer;
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private final ArrayList<TextView> badges = new ArrayList<>();
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes are not read here, so colours and sizes are fixed in code; the library reads
     * its tl_ attributes for text colours, sizes and the indicator.
     */
    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the tabs and adds the fragments to the container, showing only the current one.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        this.fragmentManager = fa.getSupportFragmentManager();
        this.fragments = fragments;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(containerViewId, fragment);
            transaction.hide(fragment);
        }
        transaction.commit();
        setTabData(tabEntities);
    }

    /**
     * An empty list is taken here and gives no tabs; the library throws IllegalStateException when
     * the list is null or empty.
     */
    public void setTabData(ArrayList<CustomTabEntity> entities) {
        tabEntities.clear();
        tabEntities.addAll(entities);
        tabsContainer.removeAllViews();
        badges.clear();
        for (int i = 0; i < tabEntities.size(); i++) {
            addTab(i, tabEntities.get(i));
        }
        setCurrentTab(currentTab);
    }

    private void addTab(final int position, CustomTabEntity entity) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        int size = dp(24);
        iconFrame.addView(icon, new LayoutParams(size, size, Gravity.CENTER));
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setColor(Color.RED);
        dot.setCornerRadius(dp(8));
        badge.setBackground(dot);
        badge.setVisibility(GONE);
        iconFrame.addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
        tab.addView(iconFrame, new LinearLayout.LayoutParams(dp(40), size));
        TextView title = new TextView(context);
        title.setText(entity.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.setOnClickListener(v -> {
            if (currentTab != position) {
                setCurrentTab(position);
                if (listener != null) {
                    listener.onTabSelect(position);
                }
            } else if (listener != null) {
                listener.onTabReselect(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        badges.add(badge);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) tabsContainer.getChildAt(i);
            boolean selected = i == currentTab;
            ImageView icon = (ImageView) ((FrameLayout) tab.getChildAt(0)).getChildAt(0);
            CustomTabEntity entity = tabEntities.get(i);
            icon.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#999999"));
            tab.setSelected(selected);
        }
        if (fragments != null && currentTab < fragments.size()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                if (i == currentTab) {
                    transaction.show(fragments.get(i));
                } else {
                    transaction.hide(fragments.get(i));
                }
            }
            transaction.commit();
        }
    }

    /**
     * Shows the unread badge of a tab with the count.
     */
    public void showMsg(int position, int num) {
        TextView badge = badges.get(position);
        // A count of 0 or less is shown here as its number. The library instead shows a small
        // round dot with no text.
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setVisibility(VISIBLE);
    }

    public void hideMsg(int position) {
        badges.get(position).setVisibility(GONE);
    }

    /**
     * Moves the badge of a tab by the margins in dp.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView badge = badges.get(position);
        LayoutParams lp = (LayoutParams) badge.getLayoutParams();
        lp.setMargins(dp(leftPadding), 0, 0, dp(bottomPadding));
        badge.setLayoutParams(lp);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
