package com.dallavan.dischargemedication.expandable_adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder type required by BaseRecyclerViewAdapter's VH parameter.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected BaseViewHolder(View itemView) {
        super(itemView);
    }


}
