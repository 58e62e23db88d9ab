/*
 * Shows one dictionary's entries as a pick list. loadData passes dictionaryId to a
 * DictionaryLoaderImpl, and its callbacks route results, the empty case and errors into
 * BaseRvActivity's display methods. Tapping a row posts a "DictionarySelected" event carrying that
 * entry on the default EventBus, then closes the screen. The caller therefore gets the choice
 * through an event subscriber, not an activity result.
 */
package com.dallavan.common.activity.common;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.R;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.common.dictionary.DictionaryCallback;
import com.dallavan.common.dictionary.DictionaryLoader;
import com.dallavan.common.dictionary.DictionaryLoaderImpl;
import com.dallavan.common.model.dictionary.DictionaryChildVo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

@Route(path = "/common/DictionaryActivity")
public class CommonDictionaryActivity extends BaseRvActivity<DictionaryChildVo> implements DictionaryCallback {

    @Autowired(name = "dictionaryId")
    String dictionaryId;
    @Autowired(name = "toolbarTitle")
    String toolbarTitle;

    /**
     * Assigned in initViews, so loadDictionary only works once initViews has run.
     */
    private DictionaryLoader presenter;

    @Override
    protected void initViews() {
        // A missing title extra becomes an empty toolbar title.
        initToolbar(toolbarTitle == null ? "" : toolbarTitle);
        presenter = new DictionaryLoaderImpl();
    }

    @Override
    protected MultiItemTypeAdapter<DictionaryChildVo> createAdapter(List<DictionaryChildVo> dataList) {
        return new CommonAdapter<DictionaryChildVo>(mContext, R.layout.common_item_dictionary, dataList) {
            @Override
            protected void convert(ViewHolder holder, DictionaryChildVo dictionaryChildVo, int position) {
                bindItem(holder, dictionaryChildVo, position);
            }

            protected void bindItem(ViewHolder holder, DictionaryChildVo item, int position) {
                holder.setText(R.id.item_tv, item.TITLE);
                holder.getItemView().setOnClickListener(v -> onItemClick(item, v));
            }

            private void onItemClick(DictionaryChildVo item, View view) {
                EventBus.getDefault().post(new Event<>("DictionarySelected", item));
                CommonDictionaryActivity.this.finish();
            }
        };
    }

    @Override
    protected void loadData() {
        loadDictionary(dictionaryId);
    }

    public void loadDictionary(String dictionaryId) {
        // The loading state is shown before the request starts; onLoaded, onEmpty or onError then
        // replaces it.
        showLoading();
        presenter.loadDictionary(dictionaryId, this);
    }

    @Override
    public void onLoaded(List<DictionaryChildVo> data) {
        onDataLoaded(data);
    }

    @Override
    public void onEmpty() {
        showEmpty();
    }

    @Override
    public void onError(String error) {
        onLoadError(error);
    }
}
