/*
 * Backs a list that mixes month headers and transaction rows, built from a flat list of AdapterVo
 * items marked by isParent. The constructor registers two delegates, and the base adapter picks
 * the one whose isForViewType accepts an item. Because one tests isParent and the other its
 * negation, every item matches exactly one delegate. Child rows show a consumption item's name,
 * trimmed time and signed amount; parent rows show only the group's date.
 */
package com.dallavan.recharge.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;
import com.dallavan.common.model.ConsumptionItemVo;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.recharge.R;
import com.dallavan.recharge.model.AdapterVo;

import java.util.List;

public class AccountAdapter extends MultiItemTypeAdapter<AdapterVo> {

    private Context context;

    public AccountAdapter(Context context, List<AdapterVo> datas) {
        super(context, datas);
        this.context = context;
        addItemViewDelegate(new ChildItemDelegate());
        addItemViewDelegate(new ParentItemDelegate());
    }

    /**
     * Only view type 0 is reported as enabled and every other type returns false. Which delegate
     * owns type 0 depends on how the base adapter numbers delegates, so reordering the
     * addItemViewDelegate calls may change which rows are enabled.
     */
    @Override
    protected boolean isEnabled(int viewType) {
        if (viewType == 0) {
            return true;
        }
        return false;
    }

    private class ChildItemDelegate implements ItemViewDelegate<AdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.recharge_item_account_child;
        }

        @Override
        public boolean isForViewType(AdapterVo item, int position) {
            return !item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, AdapterVo adapterVo, int position) {
            ConsumptionItemVo consumptionItemVo = adapterVo.childVo;
            holder.setText(R.id.item_name_tv, consumptionItemVo.itemName);
            // substring(5) drops the first five characters of itemTime, so itemTime must be
            // non-null and at least five characters long.
            holder.setText(R.id.time_tv, consumptionItemVo.itemTime.substring(5));
            TextView accountTv = (TextView) holder.getView(R.id.account_tv);
            try {
                // The amount is parsed once and reused for both the signed text and the colour.
                // Zero and positive values get the primary text colour and negatives get red; for
                // example "-12.5" is shown in red. A bad amount is only logged, so the holder
                // keeps whatever text and colour it already had.
                double count = Double.parseDouble(consumptionItemVo.itemAmount);
                accountTv.setText(PriceFormatUtils.formatSignedPrice(count, 12, 16));
                accountTv.setTextColor(ContextCompat.getColor(context, count >= 0 ? R.color.text_primary : R.color.red));
            } catch (Exception e) {
                LogUtils.error("TAG", e.getMessage());
            }
            // The divider is hidden under an item flagged isLastOne, and the arrow is shown only
            // when the item has a non-empty trade number.
            holder.setVisible(R.id.divider_view, !consumptionItemVo.isLastOne);
            holder.setVisible(R.id.arrow_iv, !TextUtils.isEmpty(consumptionItemVo.tradeNo));
        }
    }

    private class ParentItemDelegate implements ItemViewDelegate<AdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.recharge_item_account_group;
        }

        @Override
        public boolean isForViewType(AdapterVo item, int position) {
            return item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, AdapterVo adapterVo, int position) {
            holder.setText(R.id.month_tv, adapterVo.parentVo.getDate());
        }
    }
}
