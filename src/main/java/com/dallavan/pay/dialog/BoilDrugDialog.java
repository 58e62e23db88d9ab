/*
 * Builds a dialog that shows the herbal decoction price and lets the user pick between the boil
 * and don't-boil icons. The builder keeps the current choice in its checked field, which both icon
 * handlers update. Confirming dismisses the dialog and reports the choice through ConfirmListener.
 * Because checked starts false, confirming without tapping either icon reports false. setDrugCost
 * and setConfirmListener must be called before build for the price and callback to take effect.
 */
package com.dallavan.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.pay.R;
import com.dallavan.pay.model.BoilDrugCostVo;

public class BoilDrugDialog extends Dialog {
    public BoilDrugDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * 草药煎药 dialog
     */
    public static class BoilDrugDialogBuilder {
        private Context context;
        private BoilDrugCostVo drugCost;
        private ConfirmListener confirmListener;
        /**
         * Defaults to false. It lives on the builder, so every dialog built from the same builder
         * shares one selection.
         */
        private boolean checked;

        public BoilDrugDialogBuilder(Context ctx) {
            this.context = ctx;
        }

        public BoilDrugDialogBuilder setDrugCost(BoilDrugCostVo drugCost) {
            this.drugCost = drugCost;
            return this;
        }

        public BoilDrugDialogBuilder setConfirmListener(ConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * The price is read only once here, so later setDrugCost calls do not update a dialog that
         * is already built.
         */
        public BoilDrugDialog build() {
            BoilDrugDialog boilDrugDialog = new BoilDrugDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.pay_dialog_boil_drug, null);
            // The dialog width is fixed at dp_280, and the height wraps the content.
            int width = DimenUtil.getDimen(R.dimen.dp_280);
            boilDrugDialog.setContentView(layout, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView costTv = layout.findViewById(R.id.cost_tv);
            ImageView boilIv = layout.findViewById(R.id.boil_iv);
            ImageView unBoilIv = layout.findViewById(R.id.un_boil_iv);
            RoundTextView cancelTv = layout.findViewById(R.id.cancel_tv);
            RoundTextView confirmTv = layout.findViewById(R.id.confirm_tv);
            // With no drugCost, the cost text keeps whatever the layout defines.
            if (drugCost != null) {
                costTv.setText(drugCost.getPrice());
            }
            // The two icons act as a radio pair. Each handler swaps both images and sets checked
            // to match.
            boilIv.setOnClickListener(v -> selectBoil(unBoilIv, boilIv, v));
            unBoilIv.setOnClickListener(v -> selectUnBoil(boilIv, unBoilIv, v));
            cancelTv.setOnClickListener(v -> cancelDialog(boilDrugDialog, v));
            confirmTv.setOnClickListener(v -> confirm(boilDrugDialog, v));
            boilDrugDialog.setCancelable(true);
            return boilDrugDialog;
        }

        /**
         * Shows boil as selected and unboil as unselected, and records true.
         */
        private void selectBoil(ImageView unBoilIv, ImageView boilIv, View v) {
            unBoilIv.setImageResource(R.drawable.common_icon_unselected);
            boilIv.setImageResource(R.drawable.common_icon_selected);
            checked = true;
        }

        /**
         * Shows unboil as selected and boil as unselected, and records false.
         */
        private void selectUnBoil(ImageView boilIv, ImageView unBoilIv, View v) {
            boilIv.setImageResource(R.drawable.common_icon_unselected);
            unBoilIv.setImageResource(R.drawable.common_icon_selected);
            checked = false;
        }

        private static void cancelDialog(BoilDrugDialog boilDrugDialog, View v) {
            boilDrugDialog.dismiss();
        }

        /**
         * The dialog is dismissed before the callback runs; the listener is optional.
         */
        private void confirm(BoilDrugDialog boilDrugDialog, View v) {
            boilDrugDialog.dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(checked);
            }
        }
    }

    /**
     * boil is the value of checked at the moment confirm was tapped.
     */
    public interface ConfirmListener {
        void onClick(boolean boil);
    }
}
