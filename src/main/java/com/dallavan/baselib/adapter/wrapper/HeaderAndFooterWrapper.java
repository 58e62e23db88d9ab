/*
 * Wraps another adapter so that headers come first, then its rows, then footers, with inner
 * positions shifted by the header count. Each header or footer view gets its own view type from a
 * separate base. onCreateViewHolder recognises those types and wraps the stored view instead of
 * asking the inner adapter, so an inner view type in either range would be taken for a header or
 * footer.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.baselib.adapter.ViewHolder;

/**
 * Shows fixed header views above and footer views below the rows of another adapter.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types run 100000, 100001 and so on, and footer types run 200000, 200001 and so on;
     * each stored view is its own type because it exists only once.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private final SparseArray<View> mHeaderViews = new SparseArray<>();
    private final SparseArray<View> mFootViews = new SparseArray<>();
    private final RecyclerView.Adapter mInnerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        // Keys are consecutive from the base; for example, the third header gets 100002.
        mHeaderViews.put(BASE_ITEM_TYPE_HEADER + mHeaderViews.size(), view);
    }

    public void addFootView(View view) {
        mFootViews.put(BASE_ITEM_TYPE_FOOTER + mFootViews.size(), view);
    }

    private int getInnerItemCount() {
        return mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            // keyAt(position) works because header keys are consecutive and sorted, so the index
            // among headers equals the position.
            return mHeaderViews.keyAt(position);
        }
        if (position >= mHeaderViews.size() + getInnerItemCount()) {
            // Example: with 2 headers and 5 inner rows, position 7 is footer index 0, type 200000.
            return mFootViews.keyAt(position - mHeaderViews.size() - getInnerItemCount());
        }
        // Shifts the position back by the header count; with 2 headers, position 2 is inner row 0.
        return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mHeaderViews.get(viewType) != null) {
            // Header and footer holders wrap the view that was added, without inflating anything.
            return new ViewHolder(parent.getContext(), mHeaderViews.get(viewType));
        }
        if (mFootViews.get(viewType) != null) {
            return new ViewHolder(parent.getContext(), mFootViews.get(viewType));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - mHeaderViews.size();
        // Headers, footers and out-of-range positions are skipped, since their views need no
        // binding.
        if (innerPosition >= 0 && innerPosition < getInnerItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, innerPosition);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        // Only inner holders reach the inner adapter's recycle hook.
        if (mHeaderViews.get(viewType) == null && mFootViews.get(viewType) == null) {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + getInnerItemCount() + mFootViews.size();
    }
}
