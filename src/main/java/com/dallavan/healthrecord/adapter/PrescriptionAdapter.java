/*
 * Binds a list of prescription groups to rows, choosing one of two row layouts for each group. The
 * constructor builds two item delegates and registers them as view types 0 and 1. A group is shown
 * by the delegate whose isForViewType accepts it: the first checks isWesternOrChineseDrug and the
 * second checks isHerbalDrug. The first delegate fills a FlowLayout with one inflated child view
 * per drug, while the second writes only the group's first drug into fixed text views. Both
 * delegates hide the top divider on the row at position 0.
 */
package com.dallavan.healthrecord.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.healthrecord.R;
import com.dallavan.healthrecord.model.PrescriptionDetailChildVo;
import com.dallavan.healthrecord.model.PrescriptionDetailGroupVo;

import java.util.List;

/**
 * 处方列表适配器
 */
public class PrescriptionAdapter extends MultiItemTypeAdapter<PrescriptionDetailGroupVo> {

    public PrescriptionAdapter(Context context, List<PrescriptionDetailGroupVo> datas) {
        super(context, datas);

        // 西药 or 中药
        ItemViewDelegate<PrescriptionDetailGroupVo> delegate = new ItemViewDelegate<PrescriptionDetailGroupVo>() {
            @Override
            public int getLayoutId() {
                return R.layout.health_record_item_prescription_western;
            }

            @Override
            public boolean isForViewType(PrescriptionDetailGroupVo detailGroupVo, int position) {
                return detailGroupVo.isWesternOrChineseDrug();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void convert(ViewHolder holder, PrescriptionDetailGroupVo detailGroupVo, int position) {
                // The divider separates a row from the one above it, so only the first row
                // (position 0) is shown without it.
                holder.setVisible(R.id.divider, position != 0);

                // 处方类型标题
                holder.setText(R.id.prescription_type_tv, detailGroupVo.getPrescriptionTypeName());

                // 西药 or 中药数据
                List<PrescriptionDetailChildVo> prescriptionDrugList = detailGroupVo.prescriptionDrugList;

                FlowLayout flowLayout = holder.getView(R.id.flow_layout);
                // Holders are reused, so old drug views are cleared first, also for a group without
                // drugs. Without this, drugs from a previously bound group would stay in the layout.
                flowLayout.removeAllViews();
                // A null or empty list adds no child views, so the layout stays empty after the
                // clearing above.
                if (prescriptionDrugList != null && prescriptionDrugList.size() != 0) {
                    for (int i = 0; i < prescriptionDrugList.size(); i++) {
                        PrescriptionDetailChildVo childVo = prescriptionDrugList.get(i);
                        // The view is inflated without a parent, so it gets no layout params from
                        // its XML root. The next two lines give it full width and content height
                        // before it is added to the FlowLayout.
                        View childView = LayoutInflater.from(mContext).inflate(R.layout.health_record_item_prescription_western_child, null);
                        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        childView.setLayoutParams(lp);

                        // Each drug's divider separates it from the next drug, so the last one
                        // hides it. With three drugs, children 0 and 1 show a divider and child 2
                        // does not.
                        childView.findViewById(R.id.divider).setVisibility(i == prescriptionDrugList.size() - 1 ? View.GONE : View.VISIBLE);

                        // 名称
                        TextView medicationNameTv = childView.findViewById(R.id.medication_name_tv);
                        // 数量
                        TextView medicationNumTv = childView.findViewById(R.id.medication_num_tv);
                        // 用药方法
                        TextView medicationMethodTv = childView.findViewById(R.id.medication_method_tv);

                        medicationNameTv.setText(childVo.getWesternDrugNameAndSpecifications());
                        medicationNumTv.setText(childVo.getWesternDrugQuantity());
                        medicationMethodTv.setText(childVo.getDrugUsage());

                        flowLayout.addView(childView);

                    }
                }
            }

        };


        // 草药
        ItemViewDelegate<PrescriptionDetailGroupVo> delegate2 = new ItemViewDelegate<PrescriptionDetailGroupVo>() {

            @Override
            public int getLayoutId() {
                return R.layout.health_record_item_prescription_herbal;
            }

            @Override
            public boolean isForViewType(PrescriptionDetailGroupVo detailGroupVo, int position) {
                return detailGroupVo.isHerbalDrug();
            }

            @Override
            public void convert(ViewHolder holder, PrescriptionDetailGroupVo detailGroupVo, int position) {
                // This uses the same divider rule as the other delegate. setVisible returns the
                // holder, which lets the title be set in the same chain.
                holder.setVisible(R.id.divider, position != 0).setText(R.id.prescription_type_tv, detailGroupVo.getPrescriptionTypeName());

                if (detailGroupVo.prescriptionDrugList != null && !detailGroupVo.prescriptionDrugList.isEmpty()) {
                    // Only the first entry of the list is displayed; any further entries in the
                    // group are not bound.
                    PrescriptionDetailChildVo childVo = detailGroupVo.prescriptionDrugList.get(0);
                    holder.setText(R.id.medication_name_tv, childVo.getHerbalDrugName())
                            .setText(R.id.medication_num_tv, childVo.getHerbalDrugNum())
                            .setText(R.id.medication_method_tv, childVo.getDrugUsage());

                } else {
                    // A reused row must not keep the herbs of the group it showed before.
                    holder.setText(R.id.medication_name_tv, "").setText(R.id.medication_num_tv, "").setText(R.id.medication_method_tv, "");
                }
            }
        };

        // Each delegate is registered under its own view type key: 0 for the per-drug list layout
        // and 1 for the herbal layout.
        addItemViewDelegate(0, delegate);
        addItemViewDelegate(1, delegate2);

    }


}
