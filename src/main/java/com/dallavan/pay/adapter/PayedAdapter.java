/*
 * Renders paid fee invoices as one flat list in which each invoice row is followed by its cost
 * item rows, picking the layout per entry from PayedAdapterVo.isParent through two item delegates.
 * Invoice rows show pickup method, visit date, total and payment status; item rows show name,
 * department and location, dimmed once executed. Taps on the whole row, the QR code image and the
 * prescription view are passed to listeners set by the owner, with the holder's current adapter
 * position. Tapping an item's location starts an in-hospital navigation query when guiding is
 * switched on.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.pay.R;
import com.dallavan.pay.model.PayedAdapterVo;
import com.dallavan.pay.model.PayedItemVo;
import com.dallavan.pay.model.PayedVo;

import java.util.List;

/**
 * 已缴费用
 */
public class PayedAdapter extends MultiItemTypeAdapter<PayedAdapterVo> {
    /**
     * Both delegates are registered, and their isForViewType checks are opposite tests on
     * isParent, so each entry matches exactly one of them.
     */
    public PayedAdapter(Context context, List<PayedAdapterVo> datas) {
        super(context, datas);
        addItemViewDelegate(new ChildItemDelegate());
        addItemViewDelegate(new ParentItemDelegate());
    }

    @Override
    protected void setListener(ViewGroup parent, ViewHolder viewHolder, int viewType) {
        // Each lookup is null-checked, so a holder whose layout lacks that view gets no listener
        // for it.
        super.setListener(parent, viewHolder, viewType);
        // 原始处方
        View originalPrescriptionRtv = viewHolder.getView(R.id.original_prescription_rtv);
        if (originalPrescriptionRtv != null) {
            // The prescription view is hidden at setup, but its listener still forwards clicks to
            // the OnYscfClickListener if the view is later made visible.
            originalPrescriptionRtv.setVisibility(View.GONE);
            ClickUtil.setOnClickListener(originalPrescriptionRtv, v -> onYscfClick(viewHolder, v));
        }
        // 二维码
        View qrCodeIv = viewHolder.getView(R.id.qr_code_iv);
        if (qrCodeIv != null) {
            ClickUtil.setOnClickListener(qrCodeIv, v -> onQrCodeClick(viewHolder, v));
        }
        // 点击发票详情
        viewHolder.getItemView().setOnClickListener(v -> onFeeDetailClick(viewHolder, v));
    }

    /**
     * The listener fields are read at click time, so a listener set after holders were created
     * still receives clicks, and a null listener turns the click into a no-op.
     */
    private void onYscfClick(ViewHolder viewHolder, View v) {
        if (yscfClickListener != null) {
            // getAdapterPosition gives the holder's position at the moment of the click, so
            // inserts or removals since binding are taken into account.
            int position = viewHolder.getAdapterPosition();
            yscfClickListener.onYscfClick(viewHolder, position);
        }
    }

    private void onQrCodeClick(ViewHolder viewHolder, View v) {
        if (qrCodeClickListener != null) {
            int position = viewHolder.getAdapterPosition();
            qrCodeClickListener.onViewClick(viewHolder, position);
        }
    }

    private void onFeeDetailClick(ViewHolder viewHolder, View v) {
        if (feeDetailClickListener != null) {
            int position = viewHolder.getAdapterPosition();
            feeDetailClickListener.onDetailClick(viewHolder, position);
        }
    }

    private class ParentItemDelegate implements ItemViewDelegate<PayedAdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.pay_item_payed_group;
        }

        @Override
        public boolean isForViewType(PayedAdapterVo item, int position) {
            return item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, PayedAdapterVo t, int position) {
            PayedVo vo = t.parentVo;
            // 取药方式
            holder.setVisible(R.id.deliver_tv, !TextUtils.isEmpty(vo.takeWay));
            // Only takeWay "1" reads as home delivery, and any other non-empty value reads as
            // self-pickup at the hospital. An empty value hides the label, though its text is
            // still set.
            holder.setText(R.id.deliver_tv, "1".equals(vo.takeWay) ? "快递到家" : "到院自取");
            // medicalDate arrives with a time of day and is shown as a date only, dropping hours,
            // minutes and seconds.
            holder.setText(R.id.jz_date_tv, DateUtil.formatDate(vo.medicalDate,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            ((TextView) holder.getView(R.id.total_cost_tv)).setText(PriceFormatUtils.formatPrice(vo.totalFee, 12, 14));
            // Status text and badge background both come from PayedVo, so the two stay in step for
            // every status.
            holder.setText(R.id.receipt_num_tv, vo.invoiceNumber)
                    .setText(R.id.cost_time_tv, vo.costDate)
                    .setText(R.id.status_tv, vo.getPayStatusText())
                    .setBackgroundResource(R.id.status_tv, vo.getPayStatusBgRes());
        }
    }

    private class ChildItemDelegate implements ItemViewDelegate<PayedAdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.pay_item_payed_child;
        }

        @Override
        public boolean isForViewType(PayedAdapterVo item, int position) {
            return !item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, PayedAdapterVo t, int position) {
            PayedItemVo vo = t.childVo;
            holder.setText(R.id.item_name_tv, vo.itemName);
            holder.setText(R.id.dept_name_tv, vo.execute);
            TextView addressTv = holder.getView(R.id.address_tv);
            addressTv.setText(vo.remark);
            holder.setVisible(R.id.guide_iv, AppConfig.guideEnabled);
            // Executed items use the tips color on all three text views and show the executed
            // mark; other items use the secondary color.
            holder.setTextColor(R.id.item_name_tv, ContextCompat.getColor(mContext,
                    vo.isExecuted() ? R.color.text_tips : R.color.text_secondary));
            holder.setTextColor(R.id.dept_name_tv, ContextCompat.getColor(mContext,
                    vo.isExecuted() ? R.color.text_tips : R.color.text_secondary));
            holder.setTextColor(R.id.address_tv, ContextCompat.getColor(mContext,
                    vo.isExecuted() ? R.color.text_tips : R.color.text_secondary));
            holder.setVisible(R.id.executed_iv, vo.isExecuted());
            // isLast is set by the owner while flattening the list, so the last item of an invoice
            // shows last_divider and the others show the regular divider.
            holder.setVisible(R.id.divider, !vo.isLast);
            holder.setVisible(R.id.last_divider, vo.isLast);
            // The lambda captures this row's item, so a tap on the location text navigates toward
            // that item's execute value.
            ClickUtil.setOnClickListener(addressTv, v -> onGuideClick(vo, v));
        }

        /**
         * 查询院内导航
         */
        private void onGuideClick(PayedItemVo vo, View v) {
            // 导诊开关
            if (AppConfig.guideEnabled) {
                // The hospital code is read from the logged-in user at click time; the map code is
                // a fixed value.
                String hospitalCode = UserSession.getLoginUser().getHospitalCode();
                String mapCode = "023000";
                NavigationQuery.createWithLoading(true).queryNavigation(hospitalCode, mapCode, 1,
                        o -> onGuideListLoaded(vo, o)
                );
            }
        }

        private void onGuideListLoaded(PayedItemVo vo, List<GuideVo> o) {
            // Navigation starts from the first GuideVo in the returned list, with the item's
            // execute value as the destination.
            GuideVo guideVo = o.get(0);
            guideVo.gotoDestination(vo.execute);
        }
    }

    /**
     * 仅 viewType 为 1 的条目可点击
     */
    @Override
    protected boolean isEnabled(int viewType) {
        return viewType == 1;
    }


    public interface OnYscfClickListener {
        void onYscfClick(ViewHolder holder, int position);
    }

    public interface OnViewClickListener {
        void onViewClick(ViewHolder holder, int position);
    }

    public interface OnDetailClickListener {
        void onDetailClick(ViewHolder holder, int position);
    }

    private OnYscfClickListener yscfClickListener;
    private OnViewClickListener qrCodeClickListener;
    private OnDetailClickListener feeDetailClickListener;

    public void setOnYSCFClickListener(OnYscfClickListener listener) {
        yscfClickListener = listener;
    }

    public void setOnQrCodeClickListener(OnViewClickListener listener) {
        qrCodeClickListener = listener;
    }

    public void setOnFeeDetailClickListener(OnDetailClickListener listener) {
        feeDetailClickListener = listener;
    }
}
