/*
 * Generic RecyclerView adapter that inflates one layout for every row and has subclasses fill each
 * row through convert. The list is held by reference, not copied, so the caller edits it and then
 * calls notifyDataSetChanged.
 */
package com.dallavan.checkcommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list the caller owns (changes show after notifyDataSetChanged), one layout per
 * row, filled by convert.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    private final int layoutId;
    /**
     * The list is the caller's own; its current size is the row count.
     */
    private final List<T> datas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout parameters and
        // leaves adding it to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes the shared list directly, so a list changed without a notify call
        // can throw IndexOutOfBoundsException here.
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
