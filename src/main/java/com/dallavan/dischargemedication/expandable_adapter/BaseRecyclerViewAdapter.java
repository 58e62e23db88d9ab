package com.dallavan.dischargemedication.expandable_adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract adapter base; VH must extend BaseViewHolder.
 */
public abstract class BaseRecyclerViewAdapter<G, C, VH extends BaseViewHolder>
        extends RecyclerView.Adapter<VH> {



    public static final String TAG = "BaseRecyclerViewAdapter";




}
