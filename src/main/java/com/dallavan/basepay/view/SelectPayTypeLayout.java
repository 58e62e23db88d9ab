/*
 * Lists the payment methods vertically, each with an icon, name, hint and a selected or unselected
 * mark, and lets the user pick one. The constructor loads the method list before building the
 * adapter over it. Tapping a row clears every method's selection, marks the tapped one, redraws
 * and reports its payType to the optional listener.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.basepay.R;
import com.dallavan.basepay.model.PayTypeVo;

import java.util.List;

/**
 * 描述：支付微信支付宝支付方式view
 */

public class SelectPayTypeLayout extends LinearLayout {

    private Context context;

    private List<PayTypeVo> payTypes;

    private PayTypeClickListener payTypeListener;

    public SelectPayTypeLayout(Context context) {
        this(context, null);
    }

    public SelectPayTypeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Must run before initView, because the adapter created there is handed this list and the
        // selection logic loops over it.
        payTypes = PayTypeVo.getPayTypeList(context);
        initView();
    }

    private void initView() {

        // Inflating into this layout adds the RecyclerView as a child, so findViewById below can
        // find it.
        inflate(context, R.layout.basepay_layout_pay_type_select, this);
        CommonAdapter<PayTypeVo> payTypeAdapter =
                new CommonAdapter(context, R.layout.basepay_item_select_pay_type, payTypes) {
                    @Override
                    protected void convert(ViewHolder holder, Object itemData, int position) {
                        bindPayType(holder, (PayTypeVo) itemData, position);
                    }

                    protected void bindPayType(ViewHolder holder, PayTypeVo bean, int position) {
                        holder.setImageResource(R.id.icon_iv, bean.payIcon);
                        holder.setText(R.id.pay_item_tv, bean.payTypeItem);
                        holder.setText(R.id.pay_tips_tv, bean.payTypeTips);
                        holder.setImageResource(R.id.select_iv, bean.isSelected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                        // The whole row is clickable, and the listener is set again on each bind
                        // so it captures the item currently shown in that holder.
                        holder.getItemView().setOnClickListener(view -> selectPayType(bean, view));
                    }

                    /**
                     * 选中支付方式
                     * @param bean 支付方式
                     * @param view 点击view
                     */
                    private void selectPayType(PayTypeVo bean, View view) {
                        // Clearing every method first leaves only the tapped one selected.
                        for (PayTypeVo payTypeVo : payTypes) {
                            payTypeVo.isSelected = false;
                        }
                        bean.isSelected = true;
                        notifyDataSetChanged();
                        if (payTypeListener != null) {
                            payTypeListener.onPayTypeSelected(bean.payType);
                        }
                    }
                };
        RecyclerView payTypeView = findViewById(R.id.recyclerview);
        payTypeView.setLayoutManager(new LinearLayoutManager(context));
        payTypeView.setAdapter(payTypeAdapter);
        // Turns off nested scrolling, so the list moves with an enclosing scrolling parent rather
        // than scrolling inside it.
        payTypeView.setNestedScrollingEnabled(false);
    }

    public void setOnPayTypeClickListener(PayTypeClickListener payTypeListener) {
        this.payTypeListener = payTypeListener;
    }

    public interface PayTypeClickListener {
        void onPayTypeSelected(int payType);
    }
}
