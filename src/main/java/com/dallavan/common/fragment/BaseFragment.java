/*
 * Nothing here assigns mRootView, so it stays null until a subclass's onCreateView sets it.
 */
package com.dallavan.common.fragment;

import android.view.View;

import com.dallavan.baselib.fragment.BaseLoadingFragment;

/**
 * Base of the fragments that inflate their own view in onCreateView and keep it in mRootView.
 */
public abstract class BaseFragment extends BaseLoadingFragment {
    protected View mRootView;
}
