/*
 * Expandable RecyclerView adapter with a date group and CostDetailVo children. The base adapter
 * calls createHeaderView and createChildView for the layouts and createHolder for the holder. It
 * then calls bindGroupViewHolder and bindChildViewHolder, which cast to the concrete types and
 * delegate. Every group object in the list must therefore be a CostDateVo. A tap on a group
 * changes both the wrapper's expansion state and the CostDateVo's own flag, then refreshes.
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
import com.dallavan.inventory.model.CostDateVo;
import com.dallavan.inventory.model.CostDetailVo;

import java.util.List;

/**
 * This is an expandable list of per-day groups (CostDateVo) with CostDetailVo children. dateGroups is
 * the same list that was passed to the base adapter.
 */
public class HealthRecordZyfyadapter extends BaseRecyclerViewAdapter {
    private Context context;
    private List<ExpandableGroupWrapper<CostDateVo, CostDetailVo>> dateGroups;
    @Override
    public BaseViewHolder createHolder(Context itemView,View root, int viewType) {

        return newViewHolder(itemView,root, viewType);
    }

    @Override
    public void bindChildViewHolder(BaseViewHolder baseViewHolder,int groupIndex, int childIndex, int position, Object o) {

        bindChild((HealthRecordZyfyViewHolder) baseViewHolder, groupIndex,childIndex,position, (CostDetailVo) o);
    }

    @Override
    public void bindGroupViewHolder(BaseViewHolder baseViewHolder,int groupIndex,int position, Object group) {

        bindGroup((HealthRecordZyfyViewHolder) baseViewHolder,groupIndex,position, (CostDateVo) group);
    }

    public HealthRecordZyfyadapter(Context context, List mItems) {
        super(context, mItems);
        this.context = context;
        dateGroups=mItems;
    }
    @Override
    public View createHeaderView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.health_record_item_inhospitable_cost_date, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.health_record_item_inhospitable_cost_date_detail, parent, false);
    }

    public HealthRecordZyfyViewHolder newViewHolder(Context context,View itemView, int viewType) {
        return new HealthRecordZyfyViewHolder(context,itemView, viewType);
    }




    /**
     * The direction comes from the wrapper's ExpandableGroup, while the arrow icon reads
     * CostDateVo.isExpanded, which is flipped separately. The two stay in step only when they
     * start out equal.
     */
    private void toggleGroup(ExpandableGroup onOff, int index,CostDateVo group,View view) {
        if (onOff.isExpanded()) {
            collapseGroup(index);
        } else {
            expandGroup(index);
        }
        group.isExpanded=!group.isExpanded;
        refresh();
    }

    /**
     * The divider is visible only under the very last child of the last group. For example, with 3
     * groups where the last has 2 children, only groupIndex 2 with childIndex 1 shows it.
     */
    public void bindChild(HealthRecordZyfyViewHolder vh, int groupIndex,int childIndex, int position, CostDetailVo child ) {
        vh.costMedicalNameTv.setText(child.costName);
        vh.costMedicalValueTv.setText(PriceFormatUtils.formatPrice(child.costSubtotal,14,14));
        ExpandableGroup group = dateGroups.get(groupIndex).getGroup();
        if (groupIndex == dateGroups.size()-1 && childIndex == group.getChildren().size()-1) {
            vh.childDivider.setVisibility(View.VISIBLE);
        } else {
            vh.childDivider.setVisibility(View.GONE);
        }
    }

    public void bindGroup(HealthRecordZyfyViewHolder vh,int groupIndex,int position, CostDateVo group ) {
        vh.costDateTv.setText(group.costDate);
        // An expanded group shows the down arrow and a collapsed group shows the up arrow.
        vh.expandIv.setImageResource(group.isExpanded? R.drawable.arrow_down_gray :R.drawable.arrow_up_gray);
        ExpandableGroup onOff = dateGroups.get(groupIndex).getGroup();
        // The click lambda captures position and passes it to toggleGroup as the index for
        // expandGroup and collapseGroup.
        vh.groupLayout.setOnClickListener(v -> toggleGroup(onOff,position,group,v));
    }
}
