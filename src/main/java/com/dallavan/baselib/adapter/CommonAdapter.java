/*
 * Narrows MultiItemTypeAdapter to one row layout. It registers a single delegate under view type 0
 * that accepts every item and passes binding to the subclass's convert.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;

import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;

import java.util.List;

/**
 * Adapter with a single row layout; subclasses bind each item in convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        // Because this delegate accepts every item and getItemViewType stops at the first match, a
        // delegate added later under a higher view type is never chosen.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                // CommonAdapter.this is required because the anonymous delegate has its own
                // convert with the same signature; a bare call would recurse.
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
