/*
 * Adapts a title and two icon resource ids to flyco's CustomTabEntity. Its getters return the
 * public fields as set by the constructor or by later assignment.
 */
package com.dallavan.hlwyy.pub.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One bottom tab of the main screen: title and the icons for its selected and unselected states.
 */
public class MainTabVo implements CustomTabEntity {
    public String title;
    public int selectedIcon;
    public int unSelectedIcon;

    /**
     * The selected icon comes before the unselected one; swapping the arguments silently swaps the
     * tab's two states.
     */
    public MainTabVo(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
