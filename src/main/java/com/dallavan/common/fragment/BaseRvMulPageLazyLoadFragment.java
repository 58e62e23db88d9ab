/*
 * Adds paging state to the RecyclerView base; subclasses must implement onLoadMore.
 */
package com.dallavan.common.fragment;

import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;

/**
 * 懒加载加载更多
 */
public abstract class BaseRvMulPageLazyLoadFragment<T> extends BaseRvLazyLoadFragment<T> implements LoadMoreWrapper.OnLoadMoreListener {

    /**
     * Static and non-final, so any change applies to every subclass.
     */
    protected static int PAGE_SIZE = 10;

    protected int pageIndex = 1;

}
