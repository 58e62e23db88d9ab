/*
 * Defers data loading until the fragment is resumed and its visibility hint is true. It must also
 * have either no parent fragment or a lazy-loading parent that is visible. lazyLoad runs at most
 * once per instance, since isDataLoaded is never reset. That first load then retries visible child
 * fragments whose earlier attempt was blocked by this parent.
 */
package com.dallavan.dmbaselib.framework.mvc;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class BaseMvcLazyLoadFragment extends BaseMvcFragment {

	private boolean isDataLoaded;
	private boolean isResumed;
	private boolean isVisibleToUser;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		loadDataIfVisible();
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		loadDataIfVisible();
	}

	public void loadDataIfVisible() {
		if (!isResumed || !isVisibleToUser)
			return;
		if (!isParentVisible())
			return;
		if (!isDataLoaded) {
			lazyLoad();
			isDataLoaded = true;
			loadVisibleChildren();
		}

	}

	private boolean isParentVisible() {
		Fragment parent = this.getParentFragment();
		// A parent that is a plain Fragment fails this test, so a child nested in it never loads.
		return parent == null || ((parent instanceof BaseMvcLazyLoadFragment) && ((BaseMvcLazyLoadFragment) parent).isVisibleToUser);
		// parent == null ：说明它的容器就是Activity
		// parent instanceof BaseMvcLazyLoadFragment && ((BaseMvcLazyLoadFragment) parent).isVisibleToUser:说明有父容器，但需要满足父容器是Fragment，而且已经处于显示状态
	}

	/**
	 * 加载当前fragment中已可见的子fragment数据
	 */

	private void loadVisibleChildren() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();// 获取当前Fragment下的全部子fragment
		if (fragments.isEmpty()) {
			return;
		}
		for (Fragment fragment : fragments) {
			if (fragment instanceof BaseMvcLazyLoadFragment && ((BaseMvcLazyLoadFragment) fragment).isVisibleToUser) {
				((BaseMvcLazyLoadFragment) fragment).loadDataIfVisible();
			}
		}
	}

	/**
	 * 实现数据的懒加载,交给子类完成
	 */
	protected abstract void lazyLoad();
}
