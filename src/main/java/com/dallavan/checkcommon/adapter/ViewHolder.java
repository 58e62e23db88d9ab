/*
 * Row holder that caches the views it finds by id and offers setters that return this, so one row
 * can be filled in a single chain. All setters go through getView, so each id is searched in the
 * row layout only once.
 */
package com.dallavan.checkcommon.adapter;

import android.graphics.Bitmap;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row; finds the row's views by id once and sets them in chained calls.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id; this holder's views are found once and then reused while RecyclerView
     * recycles the row.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // An id not found stores null, so it is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setSpannedText(int viewId, Spanned text) {
        // Spanned is a CharSequence, so styled text goes through setText unchanged.
        return setText(viewId, text);
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // GONE takes no space in the layout, unlike INVISIBLE.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
