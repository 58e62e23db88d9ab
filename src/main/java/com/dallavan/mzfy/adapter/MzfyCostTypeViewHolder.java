/*
 * Holds the views of both row layouts of the cost list. The constructor looks up every group and
 * child view id in the inflated view, whatever its viewType, and Android returns null for ids that
 * are not in that layout, so those fields stay null. The adapter touches group fields only when
 * binding a group row and child fields only when binding a child row.
 */
package com.dallavan.mzfy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.mzfy.R;

public class MzfyCostTypeViewHolder extends BaseViewHolder {

    public TextView groupNameView;
    public TextView groupCostView;
    public ImageView expandIcon;
    public LinearLayout groupItemLayout;

    public TextView childNameView;
    public TextView childCostView;
    public TextView childUsageView;
    public View childDivider;

    /**
     * viewType is only passed on to the base holder; none of the lookups below depend on it.
     */
    public MzfyCostTypeViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);

        groupNameView = (TextView) itemView.findViewById(R.id.group_name_tv);
        groupCostView = (TextView) itemView.findViewById(R.id.group_cost_tv);

        expandIcon = (ImageView) itemView.findViewById(R.id.open_iv);

        groupItemLayout = (LinearLayout) itemView.findViewById(R.id.cost_group_item_layout);

        childNameView = (TextView) itemView.findViewById(R.id.child_name_tv);
        childCostView = (TextView) itemView.findViewById(R.id.child_cost_tv);
        childUsageView = (TextView) itemView.findViewById(R.id.child_usage_tv);
        childDivider = itemView.findViewById(R.id.child_divider);
    }

    @Override
    public int getHeaderId() {
        return R.layout.mzfy_item_detail_cost_type_child;
    }

    @Override
    public int getChildId() {
        return R.layout.mzfy_item_detail_cost_type_group;
    }
}
