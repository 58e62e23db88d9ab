package com.dallavan.remoteservice.fragment;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.common.fragment.BaseRvLazyLoadFragment;
import com.dallavan.remoteservice.R;
import com.dallavan.remoteservice.constant.OrderState;
import com.dallavan.remoteservice.model.DrugOrderVo;

import java.util.List;

@Route(path = "/remoteservice/DrugOrderFragment")
public class DrugOrderFragment extends BaseRvLazyLoadFragment<DrugOrderVo> {
    private int orderState;

    public static DrugOrderFragment newInstance(@OrderState.orderState int orderState) {
        DrugOrderFragment fragment = new DrugOrderFragment();
        Bundle args = new Bundle();
        args.putInt("orderState", orderState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_swipe_refresh;
    }

    @Override
    public void loadData() {
        orderState = getArguments().getInt("orderState");
    }

    @Override
    public MultiItemTypeAdapter<DrugOrderVo> createAdapter(List<DrugOrderVo> dataList) {
        return new CommonAdapter<DrugOrderVo>(mContext, R.layout.remote_service_item_order, dataList) {

            @Override
            protected void convert(ViewHolder holder, DrugOrderVo item, int position) {
                bindOrder(holder, item, position);
            }

            protected void bindOrder(ViewHolder holder, DrugOrderVo item, int position) {

            }
        };
    }
}
