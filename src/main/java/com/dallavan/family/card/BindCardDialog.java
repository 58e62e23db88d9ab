/*
 * Builds a fixed-size, non-cancelable dialog that lists cards with a tick each and returns the
 * ticked ones through a listener. Calls must go setCards, then setListener, then build, then show:
 * build hands the card list to the list adapter and creates the Dialog that show and the buttons
 * use. The selection lives in each CardVo's isSelected flag, so it stays on the caller's objects
 * after the dialog closes.
 */
package com.dallavan.family.card;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.model.CardVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.family.R;

import java.util.ArrayList;
import java.util.List;

public class BindCardDialog {

    private Context context;
    private List<CardVo> cards;
    private Dialog dialog;
    private OnCardConfirmListener listener;
    /**
     * Reused on every confirm: cleared and refilled, so a listener keeping the reference sees it
     * change on the next confirm.
     */
    private List<CardVo> selectedCards=new ArrayList<>();

    public BindCardDialog(Context context) {
        this.context = context;
    }

    public BindCardDialog setCards(List<CardVo> cards) {
        this.cards = cards;
        return this;
    }

    public BindCardDialog setListener(OnCardConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sizes the content to the dp_300 by dp_270 dimens and wires the list and buttons.
     */
    public BindCardDialog build() {
        this.dialog = new Dialog(context, R.style.CustomDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.family_dialog_bind_card, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtil.getDimen(R.dimen.dp_300), DimenUtil.getDimen(R.dimen.dp_270));
        dialog.setContentView(dialogView, params);
        setupContent(dialogView);
        // Back and outside taps do not close the dialog; only Cancel does, or the listener.
        dialog.setCancelable(false);
        return this;
    }


    private void setupContent(View dialogView) {
        CommonAdapter adapter = new CommonAdapter(context, R.layout.common_item_dialog_bind_card, cards) {
            @Override
            protected void convert(ViewHolder viewHolder, Object item, int position) {
                bindCard(viewHolder, (CardVo) item, position);
            }

            protected void bindCard(ViewHolder vh,final CardVo vo, int position) {
                vh.setText(R.id.card_name_tv, vo.patientMedicalCardName);
                vh.setText(R.id.card_type_tv, vo.patientNature);
                vh.setText(R.id.card_num_tv, vo.patientMedicalCardNumber);
                vh.setImageResource(R.id.select_iv, vo.isSelected? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                ClickUtil.setOnClickListener(
                        vh.getItemView(),
                        v -> toggleSelected(vo, v)
                );
            }

            private void toggleSelected(CardVo vo, View v) {
                // Flips the flag on the shared CardVo, then redraws every row so the tick icon
                // follows it.
                vo.isSelected = !vo.isSelected;
                notifyDataSetChanged();
            }


        };
        RecyclerView recyclerView = dialogView.findViewById(com.dallavan.baselib.R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        RoundTextView cancelText = dialogView.findViewById(R.id.cancel_tv);
        RoundTextView confirmText = dialogView.findViewById(R.id.confirm_tv);
        cancelText.setOnClickListener(this::onCancelClick);
        confirmText.setOnClickListener(this::onConfirmClick);
    }

    private void onCancelClick(View v) {
        dialog.dismiss();
    }

    /**
     * Confirm does not dismiss the dialog; the listener gets the dialog and must close it, and
     * with nothing ticked a toast is shown and the dialog stays open.
     */
    private void onConfirmClick(View v) {
        collectSelected();
        if (selectedCards.size() == 0) {
            ToastUtil.show(context.getString(R.string.family_select_card_please));
        } else {
            // With no listener set, a confirm with ticked cards does nothing.
            if (listener != null) {
                listener.onConfirmClick(selectedCards, dialog);
            }
        }
    }

    private void collectSelected() {
        selectedCards.clear();
        for (CardVo card : cards) {
            if (card.isSelected) {
                selectedCards.add(card);
            }
        }
    }

    public void show() {
        dialog.show();
    }


    public interface OnCardConfirmListener {
        void onConfirmClick(List<CardVo> selectedCards, Dialog dialog);
    }

}
