/*
 * Shows cost details as an expandable list: each group row holds a fee type name, its total and an
 * arrow, and each child row holds one item with its usage text and cost. The base adapter gets
 * header and child views from the two create methods, wraps each in a MzfyCostTypeViewHolder, and
 * then calls the two bind methods. The groups list is the same list handed to the base adapter,
 * and binding reads it by index, so its order must match the positions the base adapter passes in.
 * Tapping a group row toggles its expansion and refreshes the list.
 */
package com.dallavan.mzfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.common.expandable_adapter.BaseRecyclerViewAdapter;
import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.common.expandable_adapter.ExpandableGroup;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.mzfy.R;
import com.dallavan.mzfy.model.CostDetailTypeChildVo;
import com.dallavan.mzfy.model.CostDetailTypeGroupVo;

import java.util.List;

public class MzfyCostTypeAdapter extends BaseRecyclerViewAdapter<CostDetailTypeGroupVo,
        CostDetailTypeChildVo, MzfyCostTypeViewHolder> {

    private Context context;
    /**
     * Kept so binding can reach a group's data and its details list by index.
     */
    private List<ExpandableGroupWrapper<CostDetailTypeGroupVo, CostDetailTypeChildVo>> groups;

    public MzfyCostTypeAdapter(Context context,
                               List<ExpandableGroupWrapper<CostDetailTypeGroupVo, CostDetailTypeChildVo>> items) {
        super(context, items);
        this.context = context;
        this.groups = items;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.mzfy_item_detail_cost_type_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.mzfy_item_detail_cost_type_child, parent, false);
    }

    @Override
    public MzfyCostTypeViewHolder createHolder(Context context, View view, int viewType) {
        return new MzfyCostTypeViewHolder(context, view, viewType);
    }

    @Override
    public void bindGroupViewHolder(MzfyCostTypeViewHolder holder, final int position,
                                    final int layoutId, CostDetailTypeGroupVo list) {

        holder.groupNameView.setText(list.feeTypeName);
        try {
            // A formatting failure is only logged, so a recycled holder keeps whatever cost text
            // it showed before.
            holder.groupCostView.setText(PriceFormatUtils.formatPrice(list.totalFee, 14, 16));
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }
        holder.expandIcon.setImageResource(list.isExpand ? R.drawable.common_arrow_list_close
                : R.drawable.common_arrow_list_open);

        // Taken once at bind time, so the click listener reads the expansion state of the group at
        // this position.
        final ExpandableGroup group = groups.get(position).getGroup();

        holder.groupItemLayout.setOnClickListener((view) -> {
            // 改变展开状态
            if (group.isExpanded()) {
                collapseGroup(layoutId);
            } else {
                expandGroup(layoutId);
            }

            // The arrow icon is chosen from this flag, so it is flipped before refresh() rebinds
            // the rows; otherwise the arrow would keep its old direction.
            list.isExpand = !list.isExpand;
            refresh();
        });
    }

    @Override
    public void bindChildViewHolder(MzfyCostTypeViewHolder holder, int child,
                                    final int layoutId, int position, CostDetailTypeChildVo detail) {
        holder.childNameView.setText(detail.itemName);

        String itemNumber = StringUtils.joinIfAllNotEmpty(detail.itemNumber, detail.dosageUnit);

        String description = StringUtils.joinWithSpace(itemNumber, detail.frequency, detail.usage);

        holder.childUsageView.setText(description);

        // Unlike the group total, a formatting failure here is not caught.
        holder.childCostView.setText(PriceFormatUtils.formatPrice(detail.totalFee, 14, 16));

        // Divider only after the last child of a group, except for the last group
        if (layoutId == ((CostDetailTypeGroupVo) groups.get(child).getGroup().getGroup()).details.size() - 1) {
            holder.childDivider.setVisibility(View.VISIBLE);

            // With three groups, the last detail of the group at index 1 keeps the divider, while
            // the last detail of the group at index 2 hides it here.
            if (child == groups.size() - 1) {
                holder.childDivider.setVisibility(View.GONE);
            }
        } else {
            holder.childDivider.setVisibility(View.GONE);
        }
    }
}
