/*
 * Wraps a row view for the adapters and gives short access to its children. getView looks a child
 * up by id once and caches it per holder, and every setter goes through getView, sets one property
 * and returns this so updates chain. The stored context resolves colour resources.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder that caches the views it looks up; its setters return the holder so calls chain.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id and holding whatever findViewById returned. An id missing from the row
     * caches null, so it is searched again on each call and the setters then throw
     * NullPointerException.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        // Resolves the resource id to a colour int through ContextCompat, whereas setTextColor
        // takes the colour int directly.
        tv.setTextColor(ContextCompat.getColor(mContext, colorRes));
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hiding uses GONE, so the view also gives up its space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView iv = getView(viewId);
        iv.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
