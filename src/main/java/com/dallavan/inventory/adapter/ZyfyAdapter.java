/*
 * Expandable RecyclerView adapter for cost categories with CostDetailVo children, as used by the
 * history detail screen. The base adapter inflates the group and child layouts, builds
 * ZyfyViewHolder instances, and calls the bind hooks, which cast to CostVo and CostDetailVo before
 * delegating. A tap on a category toggles the wrapper's ExpandableGroup and the CostVo's
 * isExpanded flag, then refreshes. Dividers are chosen from each row's place in costGroups, so the
 * list must be refilled before refresh is called.
 */
package com.dallavan.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.common.expandable_adapter.BaseRecyclerViewAdapter;
import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.common.expandable_adapter.ExpandableGroup;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;

import java.util.List;

/**
 * This is an expandable list of cost categories (CostVo) with CostDetailVo children. costGroups is the
 * same list the activity clears and refills.
 */
public class ZyfyAdapter extends BaseRecyclerViewAdapter {
    private Context context;
    private List<ExpandableGroupWrapper<CostVo, CostDetailVo>> costGroups;
    @Override
    public BaseViewHolder createHolder(Context itemView, View root, int viewType) {

        return newViewHolder(itemView,root, viewType);
    }

    @Override
    public void bindChildViewHolder(BaseViewHolder fatherHolder, int groupIndex, int childIndex, int position, Object o) {

        bindChild((ZyfyViewHolder) fatherHolder, groupIndex,childIndex,position, (CostDetailVo) o);
    }

    @Override
    public void bindGroupViewHolder(BaseViewHolder fatherHolder, int groupIndex,int position, Object group) {

        bindGroup((ZyfyViewHolder) fatherHolder,groupIndex,position, (CostVo) group);
    }

    public ZyfyAdapter(Context context, List mItems) {
        super(context, mItems);
        this.context = context;
        costGroups=mItems;
    }
    @Override
    public View createHeaderView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.zyfy_item_dailylist_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.zyfy_item_dailylist_child, parent, false);
    }

    public ZyfyViewHolder newViewHolder(Context context,View itemView, int viewType) {
        return new ZyfyViewHolder(context,itemView, viewType);
    }




    /**
     * The expand or collapse decision follows the wrapper's state, but the arrow and the group
     * divider read CostVo.isExpanded. Both are flipped here so they stay aligned when they start
     * equal.
     */
    private void toggleGroup(ExpandableGroup onOff, int index,CostVo group,View view) {
        if (onOff.isExpanded()) {
            collapseGroup(index);
        } else {
            expandGroup(index);
        }
        group.isExpanded=!group.isExpanded;
        refresh();
    }

    /**
     * The child divider is hidden only after the last child of the last category. Every other
     * child row gets one.
     */
    public void bindChild(ZyfyViewHolder vh, int groupIndex,int childIndex, int position, CostDetailVo child ) {
        vh.detailNameTv.setText(child.costName);
        vh.numberTv.setText(child.getNumber());
        // Child amounts use the same formatting arguments as the category totals in bindGroup, 12
        // and 16.
        vh.detailAmountTv.setText(PriceFormatUtils.formatPrice(child.costSubtotal,12,16));
        ExpandableGroup group = costGroups.get(groupIndex).getGroup();
        if ((groupIndex == costGroups.size()-1) && (childIndex == group.getChildren().size()-1)) {
            vh.childDivider.setVisibility(View.GONE);
        } else {
            vh.childDivider.setVisibility(View.VISIBLE);
        }
    }

    public void bindGroup(ZyfyViewHolder vh,int groupIndex,int position, CostVo group ) {
        vh.itemNameTv.setText(group.chargeName);
        vh.itemAmountTv.setText(PriceFormatUtils.formatPrice(group.amount,12,16));
        vh.arrowIv.setImageResource(group.isExpanded?R.drawable.common_arrow_list_close: R.drawable.common_arrow_list_open);

        // The last category hides its divider only while collapsed. When it is expanded, the
        // divider stays and its children follow below it.
        if (groupIndex == costGroups.size()-1 && !group.isExpanded) {
            vh.groupDivider.setVisibility(View.GONE);
        } else {
            vh.groupDivider.setVisibility(View.VISIBLE);
        }
        ExpandableGroup onOff = costGroups.get(groupIndex).getGroup();
        // Position, not groupIndex, is captured here and used as the index for expandGroup and
        // collapseGroup.
        vh.groupLayout.setOnClickListener(v -> toggleGroup(onOff,position,group,v));
    }
}
