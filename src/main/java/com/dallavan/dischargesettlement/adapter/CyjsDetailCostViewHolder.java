/*
 * One holder type serves both group and child rows. The constructor looks up all nine views, and
 * those missing from the inflated layout stay null. Binding only touches the set matching the
 * row's type. getHeaderId and getChildId report the ids of the group and child row layouts to
 * BaseViewHolder.
 */
package com.dallavan.dischargesettlement.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.dischargesettlement.R;

public class CyjsDetailCostViewHolder extends BaseViewHolder {

    public LinearLayout groupLayout;
    public TextView groupTitleTv;
    public TextView groupCostTv;
    public ImageView arrowIv;
    public View groupDivider;

    public TextView detailNameTv;
    public TextView numberTv;
    public TextView detailAmountTv;
    public View childDivider;

    public CyjsDetailCostViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        // findViewById returns null for an id not in this row's layout, so child-row holders have
        // null group fields and group-row holders have null child fields.
        groupLayout = itemView.findViewById(R.id.group_layout);
        groupTitleTv = itemView.findViewById(R.id.group_title_tv);
        groupCostTv = itemView.findViewById(R.id.group_cost_tv);
        arrowIv = itemView.findViewById(R.id.arrow_iv);
        groupDivider = itemView.findViewById(R.id.group_divider);

        detailNameTv = itemView.findViewById(R.id.detail_name_tv);
        numberTv = itemView.findViewById(R.id.number_tv);
        detailAmountTv = itemView.findViewById(R.id.detail_amount_tv);
        childDivider = itemView.findViewById(R.id.child_divider);
    }

    /**
     * Id of the group row's layout, which CyjsDetailCostAdapter also uses as the tap target for
     * expanding.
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
