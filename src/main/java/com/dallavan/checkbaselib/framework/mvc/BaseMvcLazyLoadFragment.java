/*
 * Defers onLazyLoad until the fragment is resumed, marked visible to the user, and either has no
 * parent or has a parent that is a visible lazy-load fragment; it then runs onLazyLoad at most
 * once. setUserVisibleHint and onResume both retry the check. After a parent loads, it retries
 * each of its visible children, so a child that was held back only by its parent loads as soon as
 * the parent does.
 */
package com.dallavan.checkbaselib.framework.mvc;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Base fragment that loads its data once it is resumed and visible to the user
 */
public abstract class BaseMvcLazyLoadFragment extends BaseMvcFragment {

    private boolean resumed;
    private boolean userVisible;
    /**
     * Never reset, so onLazyLoad runs at most once per instance, even across later resumes.
     */
    private boolean loaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        tryLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        tryLoad();
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {

    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        // A parent that is not a BaseMvcLazyLoadFragment counts as invisible, so a child under
        // such a parent never loads.
        return parent == null ||
                parent instanceof BaseMvcLazyLoadFragment && ((BaseMvcLazyLoadFragment) parent).userVisible;
    }

    private void loadChildFragments() {
        FragmentManager childFm = getChildFragmentManager();
        List<Fragment> fs = childFm.getFragments();
        if (fs.isEmpty()) {
            return;
        }
        for (Fragment f : fs) {
            if (f instanceof BaseMvcLazyLoadFragment) {
                BaseMvcLazyLoadFragment lf = (BaseMvcLazyLoadFragment) f;
                if (lf.userVisible) {
                    lf.tryLoad();
                }
            }
        }
    }

    /**
     * Called real data load
     */
    public void tryLoad() {
        if (resumed && userVisible && isParentVisible() && !loaded) {
            onLazyLoad();
            // Set only after onLazyLoad returns, so if onLazyLoad throws, loaded stays false and a
            // later call tries again.
            loaded = true;
            loadChildFragments();
        }
    }

    protected abstract void onLazyLoad();
}
