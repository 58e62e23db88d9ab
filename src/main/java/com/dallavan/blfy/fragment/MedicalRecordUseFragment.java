/*
 * Loads the list of medical record use options from a dictionary service, shows them with
 * selectable icons, and sends the chosen ones to the host activity. Selection is kept in two
 * places that must stay in step: each item's isSelected flag, which drives the icon, and the
 * selectedItems list, which drives the next button and is what gets submitted. When the activity
 * holds an existing apply record, its saved use codes are matched against the loaded items and
 * preselected. A load failure or an empty result shows an error view whose retry runs the request
 * again.
 */
package com.dallavan.blfy.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.blfy.R;
import com.dallavan.blfy.net.ApiRequest;
import com.dallavan.blfy.fragment.base.BlfyBaseFragment;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyParamUseVo;
import com.dallavan.blfy.model.BlytItemVo;
import com.dallavan.blfy.model.BlytVo;
import com.dallavan.blfy.util.ClickThrottler;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历用途．
 */
public class MedicalRecordUseFragment extends BlfyBaseFragment {

    /**
     * The same list object backs the adapter, so it is only changed in place and never reassigned.
     */
    private List<BlytItemVo> items;
    private List<BlytItemVo> selectedItems;
    private CommonAdapter<BlytItemVo> adapter;
    private TextView nextTv;

    private ApiRequest apiRequest;

    /**
     * The lists are created here, before onActivityCreated builds the adapter around items.
     */
    public MedicalRecordUseFragment() {
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new ApiRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blfy_fragment_medical_record_use;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindConfirm();
        loadDictionary();
    }

    private void initViews() {
        nextTv = rootView.findViewById(R.id.next_tv);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<BlytItemVo>(mContext, R.layout
                .blfy_item_medical_record_use,
                items) {
            @Override
            protected void convert(ViewHolder viewHolder, BlytItemVo item, int position) {
                bindItem(viewHolder, item, position);
            }

            protected void bindItem(ViewHolder holder, BlytItemVo item, int i) {
                holder.setText(R.id.title_tv, item.TITLE);
                holder.setText(R.id.content_tv, item.MEMO);
                holder.setImageResource(R.id.select_iv, item.isSelected ? R.drawable
                        .blfy_icon_selected : R.drawable.blfy_icon_unselected);
                // Only the icon reacts to taps, and its listener is set again on each bind so it
                // always refers to the item now shown.
                holder.getView(R.id.select_iv).setOnClickListener(v -> toggleSelection(item, v));
            }

            private void toggleSelection(BlytItemVo item, View v) {
                // The whole list is redrawn after a flip. The flag and the list are changed
                // together so the icon and the next button agree.
                item.isSelected = !item.isSelected;
                notifyDataSetChanged();

                if (item.isSelected) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
                updateNextButton();

            }
        };

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        // mLoadViewHelper switches the root layout between loading, error and content states.
        mLoadViewHelper = new LoadViewHelper(rootView.findViewById(R.id.root_layout),
                R.color.blfy_main);
    }

    private void bindConfirm() {
        ClickThrottler.throttleClicks(nextTv, this::onConfirmClick);
    }

    private void onConfirmClick(View v) {
        // At least one option is required. The activity moves to step 4 and then receives the
        // selection list.
        if (selectedItems.size() == 0) {
            ToastUtil.show("请选择病历用途");
            return;
        }
        activity.goToStep(4);
        activity.setBlytItems(selectedItems);
    }

    /**
     * 加载病历用途字典
     */
    private void loadDictionary() {
        mLoadViewHelper.showLoading();
        apiRequest.setUrl(isJkcs() ? "*.jsonRequest" : "api/util/getDictionaryListByDictionaryId");
        if (isJkcs()) {
            apiRequest.addHeader("X-Service-Id", "hcn.sysDictionary")
                    .addHeader("X-Service-Method", "getDictionaryListByDictionaryId");
        }
        // The request asks for the dictionary with id "copyUseCode". Its entries' IDX values are
        // what restoreSelection compares with saved use codes.
        apiRequest.addParam("dictionaryId", "copyUseCode")
                .onSuccess(this::onDictionaryResponse)
                .onFail(this::onDictionaryError)
                .execute(this);
    }

    private void onDictionaryResponse(String result, String data, String msg) {
        BlytVo blytVo = JSON.parseObject(data, BlytVo.class);
        showItems(blytVo);

    }

    private void onDictionaryError(int errorCode, String msg) {
        mLoadViewHelper.showError(this::onRetryDictionary);
    }

    private void onRetryDictionary(View v) {
        loadDictionary();
    }

    private void showItems(BlytVo blytVo) {
        // A null response and an empty child list both show a toast and the error view, and both
        // retry handlers call loadDictionary.
        if (blytVo == null) {
            ToastUtil.show("未查询到病例用途选项");
            mLoadViewHelper.showError(this::onRetryItems);
            return;
        }
        List<BlytItemVo> data = blytVo.child;
        if (data == null || data.size() == 0) {
            ToastUtil.show("未查询到病例用途选项");
            mLoadViewHelper.showError(this::onRetryLoad);
            return;
        }
        // The items are replaced in place so the adapter keeps its reference. The selection is
        // restored before notifyDataSetChanged so the icons are drawn with it.
        items.clear();
        items.addAll(data);
        restoreSelection();
        adapter.notifyDataSetChanged();
        mLoadViewHelper.showContent();
    }

    private void onRetryItems(View v) {
        loadDictionary();
    }

    private void onRetryLoad(View v) {
        loadDictionary();
    }

    private void restoreSelection() {
        BlfyApplyRecordDetailVo detailVo = activity.getApplyRecord();
        if (detailVo == null) {
            return;
        }
        List<BlfyParamUseVo> copyUseList = detailVo.copyUseList;
        if (copyUseList == null || copyUseList.size() == 0) {
            return;
        }
        for (BlfyParamUseVo parmVo : copyUseList) {
            for (BlytItemVo item : items) {
                // Each saved code selects at most one item, the first with an equal IDX. Codes
                // with no match are skipped.
                if (parmVo.copyUseCode.equals(item.IDX)) {
                    item.isSelected = true;
                    selectedItems.add(item);
                    break;
                }
            }
        }
        updateNextButton();
    }

    private void updateNextButton() {
        nextTv.setBackgroundColor(ContextCompat.getColor(mContext, hasSelection() ? R.color
                .blfy_main : R.color.text_hint));
    }

    private boolean hasSelection() {
        return selectedItems.size() != 0;
    }

}
