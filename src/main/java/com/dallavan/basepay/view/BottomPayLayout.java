/*
 * Shows a formatted payment total beside a confirm button at the bottom of a pay screen. Both
 * constructors inflate the layout, look up the two views, show the starting amount of 0 and send
 * confirm taps through ClickUtil to an optional listener. setAmount stores and reformats the
 * total, while setVisible switches whether the button takes taps and which colour it shows.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dallavan.basepay.R;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;

/**
 * 描述：底部支付金额与确认按钮
 */
public class BottomPayLayout extends LinearLayout {

    //    确认
    private TextView confirmView;
    //    总额度
    private TextView amountView;

    private Context context;

    private double amount = 0d;

    private ConfirmClickListener confirmListener;

    public BottomPayLayout(Context context) {
        this(context, null);
    }

    /**
     * This constructor inflates the layout and finds the views, and setAmount and setVisible
     * rely on those views.
     */
    public BottomPayLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        initViews();
        bindEvents();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to this LinearLayout, which is
        // why findViewById on the next lines can find them.
        inflate(context, R.layout.basepay_layout_pay_bottom, this);
        amountView = findViewById(R.id.amount_tv);
        confirmView = findViewById(R.id.confirm_tv);

        // Uses the same format arguments, 12 and 16, as setAmount, so the starting 0 is displayed
        // the same way later totals are.
        amountView.setText(PriceFormatUtils.formatPrice(amount,12, 16));

 
    }

    private void bindEvents() {

        ClickUtil.setOnClickListener(confirmView,this::handleConfirmClick);
    }


    /**
     * When no listener has been set, the tap is dropped, so taps before setOnConfirmClickListener
     * have no effect.
     */
    private void handleConfirmClick(View view) {
        if (confirmListener != null) {
            confirmListener.onConfirmClick();
        }
    }


    public void setAmount(double amount) {
        this.amount = amount;
        amountView.setText(PriceFormatUtils.formatPrice(this.amount,12, 16));
    }

    public void setOnConfirmClickListener(ConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * The view stays on screen either way: true makes the button clickable with the main colour,
     * and false makes it unclickable and gray.
     */
    public void setVisible(boolean clicked) {
        confirmView.setClickable(clicked);
        confirmView.setBackgroundColor(getResources().getColor(clicked?R.color.main:R.color.gray));
    }

    public interface ConfirmClickListener {
        void onConfirmClick();
    }

}
