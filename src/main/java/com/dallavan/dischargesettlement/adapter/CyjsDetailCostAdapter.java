/*
 * Binds expandable cost groups and their child line items into one list through the shared
 * BaseRecyclerViewAdapter. The base class calls createHolder, createHeaderView/createChildView and
 * the two bind hooks, which cast the item and delegate to the typed bindGroup and bindChild. A
 * group row shows its name, amount and an arrow, and tapping it toggles expansion both in the base
 * adapter and in the item's own isExpanded flag before refreshing. Divider visibility is worked
 * out from positions in groupItems, so the last row of the whole list shows no divider.
 */
package com.dallavan.dischargesettlement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.common.expandable_adapter.BaseRecyclerViewAdapter;
import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.common.expandable_adapter.ExpandableGroup;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.dischargesettlement.R;
import com.dallavan.dischargesettlement.model.CyjsDetailCostChildVo;
import com.dallavan.dischargesettlement.model.CyjsDetailCostGroupVo;

import java.util.List;

public class CyjsDetailCostAdapter extends BaseRecyclerViewAdapter {

    /**
     * This is the same list handed to super, indexed by groupPos, so its order must match the base
     * adapter's group order.
     */
    private List<ExpandableGroupWrapper<CyjsDetailCostGroupVo, CyjsDetailCostChildVo>> groupItems;
    private Context context;

    @Override
    public BaseViewHolder createHolder(Context context, View itemView, int viewType) {
        return newViewHolder(context, itemView, viewType);
    }

    @Override
    public void bindChildViewHolder(BaseViewHolder holder, int groupPos, int childPos, int absolutePosition, Object item) {
        // Items reaching this hook must be CyjsDetailCostChildVo, or the cast throws
        // ClassCastException.
        bindChild((CyjsDetailCostViewHolder) holder, groupPos, childPos, absolutePosition, (CyjsDetailCostChildVo) item);
    }

    @Override
    public void bindGroupViewHolder(BaseViewHolder holder, int groupPos, int absolutePosition, Object item) {
        bindGroup((CyjsDetailCostViewHolder) holder, groupPos, absolutePosition, (CyjsDetailCostGroupVo) item);
    }

    /**
     * The raw List is stored unchecked; each element must be an ExpandableGroupWrapper of the
     * group and child types, or the later casts and getGroup() use fail.
     */
    public CyjsDetailCostAdapter(Context context, List groups) {
        super(context, groups);
        this.groupItems = groups;
        this.context = context;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        // Passing parent with attach=false sizes the row from parent's layout params and leaves
        // attaching to the RecyclerView.
        return LayoutInflater.from(context).inflate(R.layout.cyjs_item_detail_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cyjs_item_detail_child, parent, false);
    }

    public CyjsDetailCostViewHolder newViewHolder(Context context, View itemView, int viewType) {
        return new CyjsDetailCostViewHolder(context, itemView, viewType);
    }

    public void bindGroup(CyjsDetailCostViewHolder holder, int groupPos, final int absolutePosition, CyjsDetailCostGroupVo item) {
        holder.groupTitleTv.setText(item.chargeName);
        holder.groupCostTv.setText(PriceFormatUtils.formatPrice(item.amount, 20, 20));
        holder.arrowIv.setImageResource(item.isExpanded ? R.drawable.cyjs_detail_cost_opend : R.drawable.cyjs_detail_cost_closed);
        // Hidden only for the last group while it is collapsed. For example, with 3 groups,
        // groupPos 2 collapsed gives GONE; once it is expanded, its last child's divider is hidden
        // instead.
        holder.groupDivider.setVisibility(groupPos == groupItems.size() - 1 && !item.isExpanded ? View.GONE : View.VISIBLE);
        final ExpandableGroup group = groupItems.get(groupPos).getGroup();

        holder.groupLayout.setOnClickListener(v -> onGroupClick(group, absolutePosition, item, v));
    }

    private void onGroupClick(ExpandableGroup group, int absolutePosition, CyjsDetailCostGroupVo item, View v) {
        // Chooses from the base group's state, while the arrow uses item.isExpanded. Both flip on
        // each tap, so they stay in step only if they start equal.
        if (group.isExpanded()) {
            collapseGroup(absolutePosition);
        } else {
            expandGroup(absolutePosition);
        }

        item.isExpanded = !item.isExpanded;

        // Rebinds the rows so the arrow image and the divider visibility reflect the new state.
        refresh();
    }

    public void bindChild(CyjsDetailCostViewHolder holder, int groupPos, int childPos, int absolutePosition, CyjsDetailCostChildVo item) {
        holder.detailNameTv.setText(item.costName);
        // Joins the formatted unit price, "*", the quantity and the unit with no spaces.
        holder.numberTv.setText(StringUtils.joinWithoutSpace(PriceFormatUtils.formatPrice(item.costUnitPrice, 14, 14).toString(),
                "*", item.costQuantity, item.costUnit));
        holder.detailAmountTv.setText(PriceFormatUtils.formatPrice(item.costSubtotal, 16, 16));

        ExpandableGroup<CyjsDetailCostGroupVo, CyjsDetailCostChildVo> group = groupItems.get(groupPos).getGroup();
        // Hidden only for the last child of the last group, which is the final row of the list.
        holder.childDivider.setVisibility(groupPos == groupItems.size() - 1 && childPos == group.getChildren().size() - 1 ? View.GONE : View.VISIBLE);
    }
}
