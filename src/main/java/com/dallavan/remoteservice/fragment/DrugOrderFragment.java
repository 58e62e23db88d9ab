/*
 * Shows one page of drug orders filtered by a status. The status is stored in the fragment
 * arguments, read back in loadData and sent as "status" to queryOrderList. A successful response
 * goes to updateData, and a failure shows the error view. Each row from createAdapter shows only
 * the order id.
 */
package com.dallavan.remoteservice.fragment;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.common.fragment.BaseRvLazyLoadFragment;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.pay.model.DrugOrderVo;
import com.dallavan.remoteservice.R;
import com.dallavan.remoteservice.constant.OrderState;

import java.util.List;

@Route(path = "/remoteservice/DrugOrderFragment")
public class DrugOrderFragment extends BaseRvLazyLoadFragment<DrugOrderVo> {
    /**
     * Set in loadData from the arguments, not in newInstance.
     */
    private int orderState;

    /**
     * Stores the state in the arguments Bundle, which Android keeps when it recreates the
     * fragment.
     */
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
        // Relies on newInstance having set the arguments; a fragment built any other way has no
        // "orderState" to read.
        orderState = getArguments().getInt("orderState");
        // Asks for page 1 with a page size of 1000 and never asks for later pages, so orders past
        // the 1000th are not shown.
        HttpClient.getInstance().url("auth/orderManage/queryOrderList")
                .addParam("status", orderState)
                .addParam("pageNo", 1)
                .addParam("pageSize", 1000)
                .request(new ObjectResponseParser<List<DrugOrderVo>>() {
                })
                .compose(ClickUtil.applySchedulers())
                .doOnSubscribe(disposable -> showLoadingView())
                .subscribe(new ApiObserver<List<DrugOrderVo>>() {
                    @Override
                    protected void onSuccess(List<DrugOrderVo> list) {
                        updateData(list);
                    }

                    @Override
                    public void onError(HttpException e) {
                        // On failure the error view replaces the list, and the data is not
                        // updated.
                        showErrorView();
                    }
                });
    }

    @Override
    public MultiItemTypeAdapter<DrugOrderVo> createAdapter(List<DrugOrderVo> dataList) {
        return new CommonAdapter<DrugOrderVo>(mContext, R.layout.remote_service_item_order, dataList) {

            @Override
            protected void convert(ViewHolder holder, DrugOrderVo item, int position) {
                bindOrder(holder, item, position);
            }

            // Binds only the order id into order_id_tv.
            protected void bindOrder(ViewHolder holder, DrugOrderVo item, int position) {
                holder.setText(R.id.order_id_tv, item.orderId);
            }
        };
    }
}
