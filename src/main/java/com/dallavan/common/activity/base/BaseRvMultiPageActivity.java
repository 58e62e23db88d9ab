/*
 * Adds page-number state and the load-more listener contract on top of BaseRvActivity, with paging
 * starting at page 1; the paging work is left to subclasses.
 */
package com.dallavan.common.activity.base;

import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;

public abstract class BaseRvMultiPageActivity<T> extends BaseRvActivity<T> implements LoadMoreWrapper.OnLoadMoreListener {

    protected int pageIndex = 1;

    private static int pageSize = 10;

}
