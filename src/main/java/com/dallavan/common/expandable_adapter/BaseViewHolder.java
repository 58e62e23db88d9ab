/*
 * Base holder whose constructor finds the header container for view type 1 or the child container
 * for view type 2, using ids supplied by the subclass. The other container field stays null.
 */
package com.dallavan.common.expandable_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup headerContainer;
    public ViewGroup childContainer;

    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        switch (viewType) {
            case 2:
                childContainer = itemView.findViewById(getChildId());
                break;
            case 1:
                headerContainer = itemView.findViewById(getHeaderId());
                break;
        }
    }

    /**
     * Called from this constructor before subclass fields are initialised, so the returned id must
     * not depend on them.
     */
    public abstract int getChildId();

    public abstract int getHeaderId();

}
