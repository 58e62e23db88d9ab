/*
 * Holds the views of both the family group row and the card child row, so one holder type serves
 * both layouts built by FamilyAdapter. Each field is set once in the constructor and read by the
 * adapter's bind methods.
 */
package com.dallavan.family.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.family.R;

public class FamilyViewHolder extends BaseViewHolder {

    public LinearLayout familyGroupLayout, familyChildLayout, bottomLayout;
    public ImageView headerIcon, tagIcon;
    public TextView nameText;
    public RoundTextView statusText,selectText;
    public TextView cardNumText;

    public TextView cardInfoText;
    public View groupDivider;
    public View lastDivider;
    public View divider;

    /**
     * Looks up the views of both layouts whichever one was inflated; findViewById returns null for
     * ids the layout lacks, so a group row's child fields are null and a child row's group fields
     * are null, and each bind method must touch only the views of its own row.
     */
    public FamilyViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        familyGroupLayout = itemView.findViewById(R.id.family_group_layout);
        familyChildLayout = itemView.findViewById(R.id.family_child_layout);
        bottomLayout = itemView.findViewById(R.id.bottom_layout);
        headerIcon = itemView.findViewById(R.id.header_iv);
        nameText = itemView.findViewById(R.id.name_tv);
        statusText = itemView.findViewById(R.id.status_tv);
        cardNumText = itemView.findViewById(R.id.card_num_tv);
        tagIcon = itemView.findViewById(R.id.tag_iv);
        groupDivider = itemView.findViewById(R.id.group_divider_view);

        cardInfoText = itemView.findViewById(R.id.card_info_tv);
        cardInfoText = itemView.findViewById(R.id.card_info_tv);
        lastDivider = itemView.findViewById(R.id.last_divider);
        divider = itemView.findViewById(R.id.divider_view);

        selectText = itemView.findViewById(R.id.select_tv);
    }

    @Override
    public int getHeaderId() {
        return R.id.family_child_layout;
    }

    @Override
    public int getChildId() {
        return R.id.family_group_layout;
    }
}
