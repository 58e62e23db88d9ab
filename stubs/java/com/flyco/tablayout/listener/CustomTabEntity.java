/*
 * Stand-in for com.flyco.tablayout.listener.CustomTabEntity (FlycoTabLayout), which no registry
 * serves: one tab of a CommonTabLayout, with the members the app calls.
 */
package com.flyco.tablayout.listener;

import androidx.annotation.DrawableRes;

public interface CustomTabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
