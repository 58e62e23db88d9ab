/*
 * Lets the user pick an ethnic group from a dictionary list fetched from the server. onCreate
 * creates the request and finds the views, binds the adapter to nationList, then sends the request
 * while a loading indicator shows. On success the response is parsed into a group whose child
 * entries are appended to nationList and the adapter is refreshed. A failure shows the server
 * message as a toast, and the finish callback hides the indicator. Tapping an entry posts that
 * HlwyyNaitonChildVo object itself to the default EventBus and closes the screen.
 */
package com.dallavan.mhealthp.healthcard.common;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.activity.base.HcardBaseActivity;
import com.dallavan.mhealthp.healthcard.model.HlwyyNaitonChildVo;
import com.dallavan.mhealthp.healthcard.model.HlwyyNaitonGroupVo;
import com.dallavan.mhealthp.healthcard.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HlwyyNationActivity extends HcardBaseActivity {
    private RecyclerView recyclerView;
    private CommonAdapter<HlwyyNaitonChildVo> adapter;
    /**
     * The adapter reads this same list instance, so it must be filled in place (as addAll does)
     * and never reassigned.
     */
    private List<HlwyyNaitonChildVo> nationList = new ArrayList<>();
    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcard_activity_hlwyy_nation);

        // initViews must run first, because it creates request and finds recyclerView, which
        // initAdapter and loadNations both use.
        initViews();
        initAdapter();

        loadNations();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<HlwyyNaitonChildVo>(mContext, R.layout.hcard_item_naiton, nationList) {

            @Override
            protected void convert(ViewHolder holder, HlwyyNaitonChildVo item, int position) {
                holder.setText(R.id.naiton_tv, item.TITLE);
                // The listener is set again on every bind, so a recycled row always posts the item
                // now bound to it.
                holder.getItemView().setOnClickListener(view -> onItemClicked(item, view));
            }

            private void onItemClicked(HlwyyNaitonChildVo nation, View view) {
                EventBus.getDefault().post(nation);
                HlwyyNationActivity.this.finish();
            }

        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void loadNations() {
        showLoading();
        // The success, fail and finish callbacks send the outcome to the three handlers below.
        request.setUrl("api/util/getDictionaryListByDictionaryId")
                .addParam("dictionaryId", "ethnic")
                .onSuccess((tag, response, msg) -> onNationsLoaded(tag, response, msg))
                .onFail((code, msg) -> onLoadError(code, msg))
                .onFinish(() -> onRequestComplete())
                .execute(this);
    }

    private void onNationsLoaded(String tag, String response, String msg) {
        HlwyyNaitonGroupVo groupVo = JSON.parseObject(response, HlwyyNaitonGroupVo.class);
        // A missing or empty child list leaves nationList unchanged, so the screen stays empty and
        // shows no message.
        if (groupVo.child != null && groupVo.child.size() > 0) {
            nationList.addAll(groupVo.child);
            adapter.notifyDataSetChanged();
        }
    }

    private static void onLoadError(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void onRequestComplete() {
        hideLoading();
    }

    private void initViews() {
        request = new ApiRequest();
        initToolbar( "民族");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

}
