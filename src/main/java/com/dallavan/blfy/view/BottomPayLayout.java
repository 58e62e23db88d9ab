/*
 * Bottom bar view that shows a payment amount and a confirm button. The constructor inflates the
 * layout into this LinearLayout and shows the starting amount of 0 through PriceFormatter with
 * sizes 12 and 16. Clicks on the confirm text pass through ClickThrottler before reaching the
 * single registered listener, and setAmount redraws the amount text.
 */
package com.dallavan.blfy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dallavan.blfy.R;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.PriceFormatter;

public class BottomPayLayout extends LinearLayout {
    private Context context;
    private TextView amountTv;
    private TextView confirmTv;
    private double amount = 0D;
    private OnConfirmClickListener listener;

    public BottomPayLayout(Context context) {
        this(context, null);
    }

    public BottomPayLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // init must run after the context field is set, because initViews inflates with it.
        init();
    }

    private void init() {
        initViews();
        bindClick();
    }

    private void initViews() {
        inflate(context, R.layout.blfy_layout_pay_bottom, this);
        amountTv = findViewById(R.id.amount_tv);
        confirmTv = findViewById(R.id.confirm_tv);
        amountTv.setText(PriceFormatter.buildSpannable(amount, 12, 16));
    }

    private void bindClick() {
        ClickThrottler.throttleClicks(confirmTv, view -> {
            onConfirmTvClick(view);
        });
    }

    /**
     * 点击确认支付按钮
     */
    private void onConfirmTvClick(View v) {
        // With no listener registered, a confirm click does nothing.
        if (listener != null) {
            listener.onConfirmClick();
        }
    }

    /**
     * 设置支付金额
     */
    public void setAmount(double amount) {
        this.amount = amount;
        // amountTv is found in the constructor, so this can be called at any time after
        // construction; the same 12 and 16 sizes as the first render are used.
        amountTv.setText(PriceFormatter.buildSpannable(this.amount, 12, 16));
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        // Only one listener is kept; a new call replaces the old one, and null turns confirm
        // clicks off.
        this.listener = listener;
    }

    /**
     * 确认按钮点击回调
     */
    public interface OnConfirmClickListener {
        void onConfirmClick();
    }
}
