/*
 * Binds each evaluation record into a list row: the name, time and content text, a star count, and
 * a row of rounded label chips built at bind time. convert casts every item to EvaluateVo and
 * passes it to bindItem, so the data list must hold only EvaluateVo objects or the cast throws.
 * The star count is the score halved and rounded half up, so a score of 7 gives 3.5, which rounds
 * to 4 stars.
 */
package com.dallavan.evaluate.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.view.StarBar;
import com.dallavan.evaluate.R;
import com.dallavan.evaluate.model.EvaluateVo;

import java.util.List;

public class EvaluateAdapter extends CommonAdapter {

    public EvaluateAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindItem(holder, (EvaluateVo) item, position);
    }

    // 绑定每条的数据
    protected void bindItem(ViewHolder holder, EvaluateVo vo, int position) {
        holder.setText(R.id.name_tv, vo.patientName);
        holder.setText(R.id.time_tv, vo.evaluateTime);
        holder.setText(R.id.evaluate_content_tv, vo.content);
        ((StarBar) holder.getView(R.id.star_bar)).setFillStarNum((int) Math.round(vo.score / 2.0)).rebuildStars();
        FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.flow_layout);
        // A null or empty label list hides the layout with GONE, so the row takes no space for it.
        if (vo.labelList == null || vo.labelList.size() == 0) {
            flowLayout.setVisibility(View.GONE);
        } else {
            flowLayout.setVisibility(View.VISIBLE);
            // Clears chips added by any earlier bind of this same view before adding this record's
            // labels; without it, labels would pile up across binds.
            flowLayout.removeAllViews();
            for (int i = 0; i < vo.labelList.size(); i++) {
                // A new chip is built for each label on every bind, styled in code rather than
                // inflated from a layout.
                RoundTextView roundTextView = new RoundTextView(mContext);
                roundTextView.setText(vo.labelList.get(i).title);
                roundTextView.setTextSize(10);
                roundTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
                roundTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_color));
                roundTextView.getDelegate().setCornerRadius(DimenUtil.getDimen(R.dimen.dp_10));
                roundTextView.setGravity(Gravity.CENTER);
                roundTextView.setPadding(DimenUtil.getDimen(R.dimen.dp_10), 0, DimenUtil.getDimen(R.dimen.dp_10), 0);
                // Chip width wraps its text while height is fixed at dp_20; margins leave dp_10 to
                // the right and dp_5 above and below, which sets the gaps as FlowLayout wraps
                // chips.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT, DimenUtil.getDimen(R.dimen.dp_20));
                lp.setMargins(0, DimenUtil.getDimen(R.dimen.dp_5), DimenUtil.getDimen(R.dimen.dp_10), DimenUtil.getDimen(R.dimen.dp_5));
                roundTextView.setLayoutParams(lp);
                flowLayout.addView(roundTextView);
            }
        }

    }
}
