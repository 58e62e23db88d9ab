/*
 * Lets one list show several row kinds. getItemViewType asks each ItemViewDelegate, in ascending
 * key order, whether it takes the item and returns the key of the first that does.
 * onCreateViewHolder inflates that delegate's layout, and onBindViewHolder hands the item to the
 * same delegate's convert. Item clicks reach an optional listener that is attached once per
 * created holder.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;

import java.util.List;

/**
 * RecyclerView adapter whose rows are drawn by ItemViewDelegates; the first delegate whose
 * isForViewType accepts an item draws it. Delegates added without a view type get 0, 1, 2... in
 * the order they are added.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    /**
     * Held by reference, so callers change this list and then notify the adapter.
     */
    private final List<T> mDatas;
    /**
     * SparseArray keeps its keys sorted, so index i walks the delegates by ascending view type,
     * not by insertion order.
     */
    private final SparseArray<ItemViewDelegate<T>> mDelegates = new SparseArray<>();
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        // Uses the current count as the key: after delegates 0 and 1, the next one gets 2. Putting
        // to a key that is already used replaces that delegate; adding one at type 1 and then one
        // without a type gives key 1 again.
        mDelegates.put(mDelegates.size(), delegate);
    }

    public void addItemViewDelegate(int viewType, ItemViewDelegate<T> delegate) {
        mDelegates.put(viewType, delegate);
    }

    @Override
    public int getItemViewType(int position) {
        // Throws for a position outside the list.
        T item = mDatas.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.valueAt(i).isForViewType(item, position)) {
                return mDelegates.keyAt(i);
            }
        }
        // Every item must be taken by some delegate; otherwise layout stops with this exception.
        throw new IllegalArgumentException("No ItemViewDelegate for the item at position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a key returned by getItemViewType, so the lookup finds the delegate that
        // accepted the item.
        ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mDelegates.get(viewType).getLayoutId());
        setListener(parent, holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type picks the delegate that created it. The cast holds because
        // every holder comes from onCreateViewHolder above.
        mDelegates.get(holder.getItemViewType()).convert((ViewHolder) holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Rows of a view type for which this returns false get no item click listeners.
     */
    protected boolean isEnabled(int viewType) {
        return true;
    }

    /**
     * Runs once per holder at creation, so the listeners read the position at click time through
     * getAdapterPosition instead of capturing it.
     */
    protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
        if (!isEnabled(viewType)) {
            return;
        }
        viewHolder.getItemView().setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives -1 (NO_POSITION) when the row was removed before the
                // click was handled.
                mOnItemClickListener.onItemClick(v, viewHolder, viewHolder.getAdapterPosition());
            }
        });
        // Returns false when no listener is set, so the long press is not consumed and the view's
        // default handling continues.
        viewHolder.getItemView().setOnLongClickListener(v -> mOnItemClickListener != null
                && mOnItemClickListener.onItemLongClick(v, viewHolder, viewHolder.getAdapterPosition()));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
