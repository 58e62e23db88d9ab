/*
 * Builds and shows a dialog that lists a department's appointment slots in a two-column grid,
 * along with the price. Callers set the department name, price, slots and listener, then call
 * build and then show. build reads the fields once, so setters called after it do not change the
 * shown dialog, and calling show before build finds no dialog. Tapping a slot with numbers left
 * hands the list and position to the listener and closes the dialog.
 */
package com.dallavan.appoint.request;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.appoint.R;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;

import java.util.List;

public class NumberSelectDialog {

    private Context context;
    private Dialog dialog;
    private String deptName;
    private double price;
    /**
     * Slots to show; each slot's leftNumber decides its colours and whether it can be picked.
     */
    private List<NumberVo> numbers;
    private DialogItemClickListener listener;

    public NumberSelectDialog(Context context) {
        this.context = context;
    }

    public NumberSelectDialog setDeptName(String deptName) {
        this.deptName = deptName;
        return this;
    }

    public NumberSelectDialog setPrice(double price) {
        this.price = price;
        return this;
    }

    public NumberSelectDialog setNumbers(List<NumberVo> numbers) {
        this.numbers = numbers;
        return this;
    }

    public NumberSelectDialog setListener(DialogItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The dialog is 280dp wide and not cancelable, so back presses and outside taps do not close
     * it; only the close icon or a slot pick does.
     */
    public NumberSelectDialog build() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.appoint_dialog_select_half_day_num, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtil.getDimen(R.dimen.dp_280), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, layoutParams);
        bindViews(dialogView);
        dialogView.findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
        dialog.setCancelable(false);
        return this;
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    private void bindViews(View view) {
        TextView deptTv = view.findViewById(R.id.dept_tv);
        TextView priceTv = view.findViewById(R.id.price_tv);
        deptTv.setText(deptName);
        priceTv.setText(PriceFormatUtils.formatPrice(price, 12, 16));

        // Each slot shows its diagnose time; a slot with leftNumber 0 is drawn in the no-number
        // colours.
        CommonAdapter adapter = new CommonAdapter(context, R.layout.appoint_item_select_num, numbers) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                convertNumber(holder, (NumberVo) item, position);
            }

            protected void convertNumber(ViewHolder holder, NumberVo item, int position) {
                RoundTextView timeTv = (RoundTextView) holder.getView(R.id.time_tv);
                timeTv.setText(item.getDiagnoseTime());
                timeTv.setTextColor(ContextCompat.getColor(mContext, item.leftNumber == 0 ? R.color.text_tips : R.color.text_has_number));
                timeTv.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, item.leftNumber == 0 ? R.color.bg_color_has_not_number : R.color.bg_color_has_number));
                ClickUtil.setOnClickListener(holder.getView(R.id.time_tv), v -> onItemClick(item, position, v));
            }

            // Slots with none left ignore taps. With no listener set, a tap does nothing and the
            // dialog stays open.
            private void onItemClick(NumberVo item, int position, View v) {
                if (item.leftNumber > 0) {
                    if (listener != null) {
                        listener.onDialogItemClick(numbers, position);
                        dialog.dismiss();
                    }
                }
            }
        };

        // The grid's view id comes from the baselib resources, not this module's.
        RecyclerView recyclerView = view.findViewById(com.dallavan.baselib.R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
    }

    /**
     * build must have run first, because dialog is only created there.
     */
    public void show() {
        dialog.show();
    }
}
