/*
 * Caches each looked-up view by id in a SparseArray, and the setters return the holder so calls
 * can be chained inside convert.
 */
package com.dallavan.opcommon.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of CommonAdapter: finds the row's views by id once and keeps them.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        // The first call for an id searches the row and later calls return the stored view. An id
        // that is not in the row stores null, so it is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the caller uses the result.
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public ViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
