/*
 * Shows a fixed list of hospitalization relationship options and returns the chosen one to the
 * caller. loadData passes the static list from HospitalizationRelationVo to onDataLoaded, and
 * createAdapter builds each row from the shared dictionary item layout. Tapping a row posts a
 * DictionarySelected event carrying that option on the default EventBus, then closes the screen.
 */
package com.dallavan.hospitalization.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.hospitalization.R;
import com.dallavan.hospitalization.model.HospitalizationRelationVo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/hospitalzation/HospitalzationRelationActivity")
public class HospitalizaitonRelationActivity extends BaseRvActivity<HospitalizationRelationVo> {

    @Override
    protected void initViews() {
        initToolbar("住院人关系");
    }

    @Override
    protected MultiItemTypeAdapter<HospitalizationRelationVo> createAdapter(List<HospitalizationRelationVo> datas) {
        // Reuses the common dictionary row layout, so each row shows only a single text view.
        return new CommonAdapter<HospitalizationRelationVo>(mContext, R.layout.common_item_dictionary, datas) {
            @Override
            protected void convert(ViewHolder holder, HospitalizationRelationVo t, int position) {
                /*字典布局是通用的，只需要展示对象的relationText字段即可*/
                holder.setText(com.dallavan.common.R.id.item_tv, t.relationText);
                // Subscribers recognise the result by the tag string "DictionarySelected", so that
                // tag and the payload type must match what the caller expects.
                holder.getItemView().setOnClickListener(view -> {
                    /*点击后发出一个字典选择的通知，参数为选择的实体对象*/
                    EventBus.getDefault().post(new Event<>(
                            "DictionarySelected",
                            t
                    ));
                    // The event is posted before finishing, so the caller gets the selection as
                    // this picker closes.
                    finish();
                });
            }
        };
    }

    @Override
    protected void loadData() {
        // The options come from a local static list, not a network request.
        onDataLoaded(HospitalizationRelationVo.getRelationList());
    }
}
