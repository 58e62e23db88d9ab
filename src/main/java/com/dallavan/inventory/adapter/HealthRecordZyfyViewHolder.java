/*
 * Holds the views of one HealthRecordZyfyadapter row. It looks up both group and child views in
 * whichever layout was inflated, so any id missing from that layout leaves its field null.
 */
package com.dallavan.inventory.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.inventory.R;

public class HealthRecordZyfyViewHolder extends BaseViewHolder {
    public LinearLayout groupLayout;
    public TextView costDateTv,
            costMedicalNameTv,
            costMedicalValueTv;
    public ImageView expandIv;
    public View childDivider;
    public HealthRecordZyfyViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        groupLayout = itemView.findViewById(R.id.group_layout);
        costDateTv = itemView.findViewById(R.id.cost_date);
        expandIv = itemView.findViewById(R.id.expand_cost_menu);
        costMedicalNameTv = itemView.findViewById(R.id.cost_medical_name);
        costMedicalValueTv = itemView.findViewById(R.id.cost_medical_value);
        childDivider = itemView.findViewById(R.id.child_divider);
    }



    /**
     * These ids tell the base holder which container is the group part and which is the child
     * part.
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
