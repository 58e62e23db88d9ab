/*
 * Wraps an adapter and appends one load-more row after its rows while loading is enabled and the
 * inner list is not empty. Binding that row, as it scrolls into view, calls onLoadMore. The caller
 * then fetches the next page, adds its items and notifies, or calls disableLoadMore when nothing
 * is left. Every other position passes to the inner adapter without an offset.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.baselib.R;
import com.dallavan.baselib.adapter.ViewHolder;

/**
 * Adds a "loading more" row under a non-empty list while load-more is enabled; binding that row
 * asks the listener for the next page.
 */
public class LoadMoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set far above ordinary view types so it does not collide with the inner adapter's types.
     */
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private final RecyclerView.Adapter mInnerAdapter;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Starts enabled, so the row appears as soon as the inner list has items.
     */
    private boolean mLoadMoreEnabled = true;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    private boolean hasLoadMore() {
        // An empty inner list shows no row, so an empty page never triggers loading.
        return mLoadMoreEnabled && mInnerAdapter.getItemCount() > 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row sits right after the last inner item; with 10 inner rows it is position 10. That
        // position exists only while hasLoadMore is true.
        if (position == mInnerAdapter.getItemCount()) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            return ViewHolder.createViewHolder(parent.getContext(), parent, R.layout.baselib_item_load_more);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_TYPE_LOAD_MORE) {
            if (mOnLoadMoreListener != null) {
                // Runs every time the row is bound, including rebinds after a notify, so the
                // listener can be called again while a load is still running.
                mOnLoadMoreListener.onLoadMore();
            }
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The load-more holder does not belong to the inner adapter, so only other holders are
        // passed on.
        if (holder.getItemViewType() != ITEM_TYPE_LOAD_MORE) {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (hasLoadMore() ? 1 : 0);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void enableLoadMore() {
        if (!mLoadMoreEnabled) {
            mLoadMoreEnabled = true;
            // The item count changes by one when the flag flips, so the list must be refreshed;
            // the guard skips the refresh when nothing changes.
            notifyDataSetChanged();
        }
    }

    public void disableLoadMore() {
        if (mLoadMoreEnabled) {
            mLoadMoreEnabled = false;
            notifyDataSetChanged();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
