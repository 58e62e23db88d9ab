/*
 * Holds the views for one ZyfyAdapter row. It resolves both category and detail view ids against
 * the inflated layout, so fields whose ids are not in that layout stay null. The adapter's
 * bindGroup uses only the category fields and its bindChild only the detail fields.
 */
package com.dallavan.inventory.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.inventory.R;

public class ZyfyViewHolder extends BaseViewHolder {
    public LinearLayout groupLayout;
    public TextView itemNameTv,
            itemAmountTv,
            detailNameTv,
            numberTv,
            detailAmountTv;
    public ImageView arrowIv;
    public View childDivider,groupDivider;
    public ZyfyViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        groupLayout = itemView.findViewById(R.id.group_layout);
        itemNameTv = itemView.findViewById(R.id.item_name_tv);
        itemAmountTv = itemView.findViewById(R.id.item_amount_tv);
        arrowIv = itemView.findViewById(R.id.arrow_iv);
        groupDivider = itemView.findViewById(R.id.group_divider);
        detailNameTv = itemView.findViewById(R.id.detail_name_tv);
        numberTv = itemView.findViewById(R.id.number_tv);
        detailAmountTv = itemView.findViewById(R.id.detail_amount_tv);
        childDivider = itemView.findViewById(R.id.child_divider);
    }



    /**
     * These ids tell the base holder which container is the category header and which is the
     * detail part.
     */
    @Override
    public int getHeaderId() {
        return R.id.group_layout;
    }

    @Override
    public int getChildId() {
        return R.id.child_layout;
    }

}
