/*
 * Shows a horizontal, single-choice row of recharge amounts. loadAmounts fills the list the
 * adapter shares. It uses the strings given to setAmountStrings, or RechargeAmountVo.getAmountList
 * when there are none or one fails to parse. Tapping an item clears every selection, marks that
 * item, redraws the row and passes its integer amount to the optional listener. The setters and
 * loadAmounts return this, so setAmountStrings has to come before loadAmounts in a chain for the
 * strings to be used.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.view.round.RoundDelegate;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.basepay.R;
import com.dallavan.basepay.model.RechargeAmountVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择金额
 */

public class SelectAmountView extends RecyclerView {

    private CommonAdapter<RechargeAmountVo> adapter;

    /**
     * The adapter is built over this exact list object, so it must only be changed in place with
     * clear and add; assigning a new list would leave the adapter showing the old items.
     */
    private List<RechargeAmountVo> amounts = new ArrayList<>();

    private Context context;

    private List<String> amountStrings;

    private AmountClickListener amountListener;

    public SelectAmountView(Context context) {
        this(context, null);
    }

    public SelectAmountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Created as a raw CommonAdapter, so convert gets each item as Object and casts it to
        // RechargeAmountVo before binding.
        adapter = new CommonAdapter(context, R.layout.basepay_item_select_amount, amounts) {
            @Override
            protected void convert(com.dallavan.baselib.adapter.ViewHolder holder, Object itemData, int position) {
                convertAmount(holder, (RechargeAmountVo) itemData, position);
            }

            protected void convertAmount(com.dallavan.baselib.adapter.ViewHolder holder, final RechargeAmountVo bean, int position) {
                RoundTextView amountView = (RoundTextView) holder.getView(R.id.amount_tv);
                amountView.setText(bean.getAmount());
                RoundDelegate delegate = amountView.getDelegate();
                // A selected item is drawn filled in the main colour with no stroke and white
                // text; an unselected one is white with a stroke of width 1 and secondary-coloured
                // text.
                delegate.setBackgroundColor(ContextCompat.getColor(mContext, bean.isSelected ? R.color.main : R.color.white));
                delegate.setStrokeColor(ContextCompat.getColor(mContext, bean.isSelected ? R.color.main : R.color.stroke));
                delegate.setStrokeWidth(bean.isSelected ? 0 : 1);
                amountView.setTextColor(ContextCompat.getColor(mContext, bean.isSelected ? R.color.white : R.color.text_secondary));
                // The click listener is set again on every bind so it captures the item now shown
                // in this recycled holder.
                holder.setOnClickListener(R.id.amount_tv, view -> selectAmount(bean, view));
            }

            /**
             * 选中金额
             * @param bean 金额数据
             * @param view 点击view
             */
            private void selectAmount(RechargeAmountVo bean, View view) {
                // Clearing all items before marking the tapped one leaves only that item selected.
                for (RechargeAmountVo amountVo : amounts) {
                    amountVo.isSelected = false;
                }
                bean.isSelected = true;
                // Redraws every row, because both the previously selected item and the new one
                // change their look.
                notifyDataSetChanged();
                if (amountListener != null) {
                    amountListener.onAmountClick(bean.amount);
                }
            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);
        setAdapter(adapter);
    }

    public SelectAmountView loadAmounts() {
        amounts.clear();
        // For ["50", "abc"], 50 is added, then "abc" throws, so the list is cleared and only the
        // default amounts remain. For a null or empty list, the defaults are added directly.
        if (amountStrings!=null&&amountStrings.size()>0){
            for (String s : amountStrings) {
                RechargeAmountVo amountVo=new RechargeAmountVo();
                try {
                    // parseInt takes only whole numbers, so a value such as "10.5" also sends the
                    // whole list to the defaults.
                    amountVo.amount = Integer.parseInt(s);
                    amounts.add(amountVo);
                } catch (Exception e) {
                    // 配置的金额无法解析时改用默认金额，仍使用适配器持有的同一列表
                    amounts.clear();
                    amounts.addAll(RechargeAmountVo.getAmountList());
                    break;
                }
            }
        }else {
            amounts.addAll(RechargeAmountVo.getAmountList());
        }
        adapter.notifyDataSetChanged();
        return this;
    }

    public SelectAmountView setAmountStrings(List<String> amountStrings) {
        this.amountStrings = amountStrings;
        return this;
    }

    public SelectAmountView setOnAmountClickListener(AmountClickListener amountListener) {
        this.amountListener = amountListener;
        return this;
    }

    public interface AmountClickListener {
        void onAmountClick(int amount);
    }
}
