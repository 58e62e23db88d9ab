/*
 * Describes one row kind: the layout it inflates, a test for which items it draws and the code
 * that fills a holder with an item.
 */
package com.dallavan.baselib.adapter.delegate;

import com.dallavan.baselib.adapter.ViewHolder;

/**
 * One row kind of a MultiItemTypeAdapter: its layout, the items it takes and how it binds them.
 */
public interface ItemViewDelegate<T> {

    int getLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
