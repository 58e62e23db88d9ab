/*
 * Base fragment that records the ViewPager visibility hint and calls lazyLoad every time the hint
 * turns true, with no once-only guard.
 */
package com.dallavan.common.fragment;

public abstract class BaseLazyLoadFragment extends BaseFragment {

    protected boolean initialized;
    protected boolean isVisibleToUser;//记录当前页面是否可见
    protected boolean dataLoaded;//记录数据是否被加载

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            this.isVisibleToUser = true;
            lazyLoad();
        } else {
            this.isVisibleToUser = false;
        }
    }

    protected abstract void lazyLoad();
}
