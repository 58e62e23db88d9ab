/*
 * Loads each fragment's data lazily, at most once, when it sits inside a ViewPager. tryLoad runs
 * from both setUserVisibleHint and onResume. It loads only when the fragment is resumed, its hint
 * is visible, its parent allows it and it has not loaded before. After loading it re-runs tryLoad
 * on visible children of this same type, because their own earlier attempts were blocked while
 * this parent's hint was still hidden.
 */
package com.dallavan.common.fragment;

import androidx.fragment.app.Fragment;

import com.dallavan.baselib.fragment.BaseLoadingFragment;

import java.util.List;

/**
 * 嵌套在VP中使用的懒加载Fragment
 */
public abstract class BaseIncludedByVPLazyLoadFragment extends BaseLoadingFragment {

    private boolean isViewResumed;
    private boolean visibleHint;
    /**
     * Despite its name, this marks that loadData has already run; nothing here resets it, so one
     * instance loads once.
     */
    private boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleHint = isVisibleToUser;

        tryLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        isViewResumed = true;

        tryLoad();
    }

    /**
     * An absent parent passes; a parent of this type passes only while its own hint is visible;
     * any other parent blocks loading.
     */
    private boolean isParentVisible() {
        Fragment fragment = getParentFragment();

        return fragment == null
                || (fragment instanceof BaseIncludedByVPLazyLoadFragment && ((BaseIncludedByVPLazyLoadFragment) fragment).visibleHint);
    }

    private void dispatchChildLoad() {
        List<Fragment> childs = getChildFragmentManager().getFragments();
        if (childs.isEmpty()) {
            return;
        }

        for (Fragment child : childs) {
            if (!(child instanceof BaseIncludedByVPLazyLoadFragment)) {
                continue;
            }

            BaseIncludedByVPLazyLoadFragment lazyChild = (BaseIncludedByVPLazyLoadFragment) child;
            if (lazyChild.visibleHint) {
                lazyChild.tryLoad();
            }
        }
    }

    public void tryLoad() {
        if (isViewResumed && visibleHint && isParentVisible() && !isVisibleToUser) {
            loadData();
            isVisibleToUser = true;
            dispatchChildLoad();
        }
    }

    protected abstract void loadData();
}
