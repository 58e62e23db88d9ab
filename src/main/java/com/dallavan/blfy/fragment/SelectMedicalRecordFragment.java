/*
 * Drives the step where the user picks which medical-record sections to copy, how many copies, and
 * a remark. On start it fetches the billing rule, shows the unit price, then fetches the copyable
 * sections into a two-column grid; a failure at either step shows an error view whose retry starts
 * again from the billing rule. Each item's isSelected flag and the selectedItems list are kept in
 * step by every toggle, select-all and prefill path. When the user presses next with at least one
 * section chosen, the rule, count, remark and selection are handed to the host activity.
 */
package com.dallavan.blfy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundLinearLayout;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.R;
import com.dallavan.blfy.net.ApiRequest;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.fragment.base.BlfyBaseFragment;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyBillRuleVo;
import com.dallavan.blfy.model.BlfyParamCopyVo;
import com.dallavan.blfy.model.BlfyPrintContentItemVo;
import com.dallavan.blfy.model.BlfyPrintContentVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 复印病历-选择病历
 */
public class SelectMedicalRecordFragment extends BlfyBaseFragment {

    private TextView priceText;
    private RoundLinearLayout printNumLayout;
    private EditText numEdit;
    private EditText remarkEdit;
    private ImageView selectAllIcon;
    private TextView nextText;
    private TextView remarkCountText;
    /**
     * Built over allItems itself, so the list must be changed in place and never replaced, or the
     * grid would stop showing updates.
     */
    private CommonAdapter<BlfyPrintContentItemVo> adapter;
    private BlfyBillRuleVo billRule;
    private ApiRequest billRuleRequest;
    private ApiRequest copyContentRequest;
    private List<BlfyPrintContentItemVo> allItems = new ArrayList<>();
    /**
     * Mirrors the items whose isSelected flag is true, in the order they were picked; each path
     * that flips a flag also adds to or removes from this list.
     */
    private List<BlfyPrintContentItemVo> selectedItems = new ArrayList<>();
    /**
     * Written on each numEdit text change, so it follows the field: empty text gives 0. The plus
     * and minus buttons keep it between 0 and 99.
     */
    private int copyCount = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here and reused on every retry, before onActivityCreated issues the first
        // request.
        billRuleRequest = new ApiRequest();
        copyContentRequest = new ApiRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blfy_fragment_select_medical_record;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before loadBillRule, because it creates mLoadViewHelper, which
        // loadBillRule shows at once.
        initViews();
        bindClickListeners();
        loadBillRule();
        bindRootLayoutListener();
    }

    private void bindRootLayoutListener() {
        LinearLayout rootLayout = rootView.findViewById(R.id.root_layout);
        // Root size changes are used to detect the soft keyboard opening or closing.
        rootLayout.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop,
                                              oldRight, oldBottom) ->
                onRootLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                        oldBottom));
    }

    private void onRootLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A shrinking bottom edge means the keyboard has opened: e.g. bottom going from 1800 to
        // 1100 gives diff -700, so the next button is collapsed to zero height; a positive diff
        // restores the fixed 44dp button and 50dp copy-count row.
        int diff = bottom - oldBottom;
        if (diff < 0) { // 软键盘弹出
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            nextText.setLayoutParams(layoutParams);
            // The copy-count row stays visible while its own field has focus, so the user can see
            // what they type; otherwise it is collapsed too.
            if (!numEdit.hasFocus()) { // 未聚焦
                printNumLayout.setLayoutParams(layoutParams);
            }
        }
        if (diff > 0) { // 软键盘收起
            int marginPx15 = DimenUtil.getDimen(R.dimen.dp_15);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DimenUtil.getDimen(R.dimen.dp_50));
            layoutParams.setMargins(marginPx15, marginPx15, marginPx15, marginPx15);
            printNumLayout.setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DimenUtil.getDimen(R.dimen.dp_44));
            nextText.setLayoutParams(layoutParams);
        }
    }

    @SuppressLint({"CheckResult", "SetTextI18n", "ClickableViewAccessibility"})
    private void initViews() {
        priceText = rootView.findViewById(R.id.price_tv);
        printNumLayout = rootView.findViewById(R.id.print_num_layout);
        selectAllIcon = rootView.findViewById(R.id.select_all_iv);
        numEdit = rootView.findViewById(R.id.num_edt);
        remarkEdit = rootView.findViewById(R.id.remark_edt);
        nextText = rootView.findViewById(R.id.next_tv);
        remarkCountText = rootView.findViewById(R.id.remark_num_tv);
        remarkEdit.setOnTouchListener((view, motionEvent) ->
                onRemarkTouch(view, motionEvent));
        // Texts over 200 characters are cut down inside the filter; the resulting setText fires a
        // fresh change that passes, so pasting 250 characters ends with 200 kept and "200/200"
        // shown.
        RxTextView.textChanges(remarkEdit).map(CharSequence::toString).filter(value ->
                checkRemarkLength(value)).subscribe(value ->
                updateRemarkCount(value));
        initRecycler();
    }

    private boolean onRemarkTouch(View view, MotionEvent motionEvent) {
        // Once the remark runs past four lines, the parent is told not to steal the drag, so the
        // field scrolls its own text; returning false keeps normal touch handling.
        remarkEdit.getParent().requestDisallowInterceptTouchEvent(remarkEdit.getLineCount() > 4);
        return false;
    }

    private boolean checkRemarkLength(String s) throws Exception {
        // Returns false for the long value so its count is skipped; the truncated text triggers
        // its own update.
        if (s.length() > 200) {
            ToastUtil.show("最多输入200个字符");
            remarkEdit.setText(s.substring(0, 200));
            remarkEdit.setSelection(200);
            return false;
        }
        return true;
    }

    private void updateRemarkCount(String s) throws Exception {
        remarkCountText.setText(s.length() + "/200");
    }

    private void initRecycler() {
        // Each cell shows a section title and a tick icon that toggles the section.
        adapter = new CommonAdapter<BlfyPrintContentItemVo>(mContext,
                R.layout.blfy_item_print_content, allItems) {
            @Override
            protected void convert(ViewHolder viewHolder,
                                   BlfyPrintContentItemVo printContentItem, int position) {
                bindItem(viewHolder, printContentItem, position);
            }

            protected void bindItem(ViewHolder viewHolder,
                                    BlfyPrintContentItemVo printContentItem, int position) {
                viewHolder.setText(R.id.print_content_tv, printContentItem.TITLE);
                int drawable = printContentItem.isSelected ? R.drawable.blfy_icon_selected
                        : R.drawable.blfy_icon_unselected;
                viewHolder.setImageResource(R.id.select_iv, drawable);
                viewHolder.setOnClickListener(R.id.select_iv, view ->
                        toggleItem(printContentItem, view));
            }

            /**
             * 勾选/取消
             */
            private void toggleItem(BlfyPrintContentItemVo printContentItem, View v) {
                // The flag is flipped first so the select-all icon and the add-or-remove branch
                // both see the new state.
                printContentItem.isSelected = !printContentItem.isSelected;
                notifyDataSetChanged();
                selectAllIcon.setImageResource(isAllSelected() ? R.drawable.blfy_icon_selected
                        : R.drawable.blfy_icon_unselected);
                if (printContentItem.isSelected) {
                    selectedItems.add(printContentItem);
                } else {
                    selectedItems.remove(printContentItem);
                }
                updateNextButton();
            }
        };
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        // Two sections per row; nested scrolling is off so the grid scrolls with the page around
        // it.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        mLoadViewHelper = new LoadViewHelper(rootView.findViewById(R.id.loading_layout),
                R.color.blfy_main);
    }

    @SuppressLint("CheckResult")
    private void bindClickListeners() {
        // Keeps copyCount in line with whatever is in the field, including text set by the plus
        // and minus buttons or by the prefill.
        RxTextView.textChanges(numEdit).map(CharSequence::toString)
                .subscribe(text -> setCopyCount(text));
        numEdit.setOnClickListener(v -> onCopyNumClick(v));
        rootView.findViewById(R.id.add_tv).setOnClickListener(view ->
                onAddClick(view));
        rootView.findViewById(R.id.decrease_tv).setOnClickListener(v ->
                onDecreaseClick(v));
        ClickThrottler.throttleClicks(selectAllIcon, view -> onSelectAllClick(view));
        ClickThrottler.throttleClicks(nextText, view -> onNextClick(view));
    }

    private void setCopyCount(String text) throws Exception {
        // An empty field counts as zero copies rather than leaving the previous number.
        if (text.length() == 0) {
            copyCount = 0;
        } else {
            copyCount = Integer.valueOf(text);
        }
    }

    private void onCopyNumClick(View v) {
        numEdit.setCursorVisible(true);
        numEdit.setSelection(numEdit.getText().length());
    }

    private void onAddClick(View v) {
        numEdit.setCursorVisible(false);
        copyCount += 1;
        // Capped at 99: with 99 shown, plus gives 100, which is pulled back to 99 before the field
        // is rewritten.
        if (copyCount > 99) {
            copyCount = 99;
        }
        numEdit.setText(String.valueOf(copyCount));
    }

    private void onDecreaseClick(View v) {
        numEdit.setCursorVisible(false);
        copyCount -= 1;
        // Floor of zero, so minus at 0 leaves 0; the cursor is hidden because the value now comes
        // from the buttons.
        if (copyCount < 0) {
            copyCount = 0;
        }
        numEdit.setText(String.valueOf(copyCount));
    }

    private void onSelectAllClick(View view) {
        // The icon works as a toggle: if every item is ticked it clears them all, otherwise it
        // ticks them all, then refreshes the grid and the next button.
        if (isAllSelected()) {
            deselectAll();
            adapter.notifyDataSetChanged();
            selectAllIcon.setImageResource(R.drawable.blfy_icon_unselected);
        } else {
            selectAll();
            adapter.notifyDataSetChanged();
            selectAllIcon.setImageResource(R.drawable.blfy_icon_selected);
        }
        updateNextButton();
    }

    private void onNextClick(View view) {
        // The next button's colour only signals state; this check is what stops moving on with
        // nothing selected.
        if (selectedItems.size() == 0) {
            ToastUtil.show("请选择复印内容");
            return;
        }
        // Moves the host to step 3 and passes the billing rule, copy count, remark text and the
        // selected list.
        activity.goToStep(3);
        activity.setBillRule(billRule);
        activity.setPageNum(copyCount);
        activity.setRemark(remarkEdit.getText().toString());
        activity.setPrintContentItems(selectedItems);
    }

    public boolean isAllSelected() {
        // Returns true when allItems is empty, since no item fails the check.
        for (BlfyPrintContentItemVo model : allItems) {
            if (!model.isSelected) {
                return false;
            }
        }
        return true;
    }

    private void selectAll() {
        for (BlfyPrintContentItemVo model : allItems) {
            model.isSelected = true;
        }
        selectedItems.clear();
        // Rebuilt from allItems so the list holds each item once, in grid order.
        selectedItems.addAll(allItems);
    }

    private void deselectAll() {
        for (BlfyPrintContentItemVo model : allItems) {
            model.isSelected = false;
        }
        selectedItems.clear();
    }

    /**
     * 查询计费规则
     */
    private void loadBillRule() {
        mLoadViewHelper.showLoading();
        requestBillRule();
    }

    @SuppressLint("SetTextI18n")
    private void requestBillRule() {
        // In isJkcs mode a shared endpoint is used and the real service and method are named in
        // headers; otherwise a dedicated path is called.
        billRuleRequest.setUrl(isJkcs() ? "*.jsonRequest" :
                "api/auth/sysBillingRule/getSysBillingRule");
        if (isJkcs()) {
            billRuleRequest.addHeader("X-Service-Id", "hcn.applyCopyService")
                    .addHeader("X-Service-Method", "getSysBillingRule");
        }
        billRuleRequest.addParam("hospitalCode", BlfyConfig.getInstance().getHospitalCode())
                .addParam("moduleId", BlfyConfig.getInstance().getModuleId())
                .onSuccess((msg, data, extra) -> onBillRuleLoaded(msg, data, extra))
                .onFail((status, msg) -> onBillRuleError(status, msg))
                .execute(this);
    }

    private void onBillRuleLoaded(String msg, String data, String extra) {
        // A body that parses to null is treated like a failed call and shown as an error with
        // retry.
        billRule = JSON.parseObject(data, BlfyBillRuleVo.class);
        if (billRule == null) {
            mLoadViewHelper.showError(view -> onBillRuleRetry(view));
            return;
        }
        priceText.setText(billRule.unitPrice + "元/张");
        // Copy content is fetched only after the billing rule has loaded, so the price is set
        // before the grid appears.
        loadCopyContent();
    }

    private void onBillRuleRetry(View view) {
        loadBillRule();
    }

    /**
     * 错误重试
     */
    private void onBillRuleError(int status, String msg) {
        mLoadViewHelper.showError(view -> onBillRuleErrorRetry(view));
    }

    private void onBillRuleErrorRetry(View view) {
        loadBillRule();
    }

    /**
     * 查询复印内容
     */
    private void loadCopyContent() {
        // Same two endpoint styles as the billing rule request, asking for the dictionary of
        // copy-content codes.
        copyContentRequest.setUrl(isJkcs() ? "*.jsonRequest" :
                "api/util/getDictionaryListByDictionaryId");
        if (isJkcs()) {
            copyContentRequest.addHeader("X-Service-Id", "hcn.sysDictionary")
                    .addHeader("X-Service-Method", "getDictionaryListByDictionaryId");
        }
        copyContentRequest.addParam("dictionaryId", "copyContentCode")
                .onSuccess((msg, data, extra) -> onCopyContentLoaded(msg, data, extra))
                .onFail((status, msg) -> onCopyContentError(status, msg))
                .execute(this);
    }

    private void onCopyContentLoaded(String msg, String data, String extra) {
        showCopyContent(JSON.parseObject(data, BlfyPrintContentVo.class));
    }

    private void onCopyContentError(int status, String msg) {
        mLoadViewHelper.showError(view -> onCopyContentRetry(view));
    }

    private void onCopyContentRetry(View view) {
        // Retry starts again from the billing rule, which then chains back to this request.
        loadBillRule();
    }

    private void showCopyContent(BlfyPrintContentVo printContentVo) {
        if (printContentVo == null) {
            ToastUtil.show("未查询到复印内容");
            mLoadViewHelper.showError(view -> onCopyContentEmptyRetry(view));
            return;
        }
        List<BlfyPrintContentItemVo> items = printContentVo.child;
        // An empty list shows the empty view with no retry, unlike a null body, which shows an
        // error with retry.
        if (items == null || items.size() == 0) {
            ToastUtil.show("未查询到复印内容");
            mLoadViewHelper.showEmpty();
            return;
        }
        // Copied into allItems in place because the adapter holds that list.
        allItems.clear();
        allItems.addAll(items);
        // Prefill runs before the grid refresh, so earlier choices appear on the first draw.
        fillApplyRecord();
        adapter.notifyDataSetChanged();
        mLoadViewHelper.showContent();
    }

    private void onCopyContentEmptyRetry(View view) {
        loadBillRule();
    }

    /**
     * 回填申请单信息
     */
    private void fillApplyRecord() {
        BlfyApplyRecordDetailVo detail = activity.getApplyRecord();
        if (detail == null) {
            return;
        }
        remarkEdit.setText(detail.remarkInfo);
        // Setting this text also updates copyCount through the numEdit listener.
        numEdit.setText(String.valueOf(detail.copyNumber));
        List<BlfyParamCopyVo> copys = detail.copyContentList;
        if (copys == null || copys.size() == 0) {
            return;
        }
        for (BlfyParamCopyVo copy : copys) {
            for (BlfyPrintContentItemVo contentItemVo : allItems) {
                // Matches each saved code against item IDX values and stops at the first hit,
                // marking that item and adding it to selectedItems.
                if (copy.copyContentCode.equals(contentItemVo.IDX)) {
                    contentItemVo.isSelected = true;
                    selectedItems.add(contentItemVo);
                    break;
                }
            }
        }
        selectAllIcon.setImageResource(isAllSelected() ? R.drawable.blfy_icon_selected :
                R.drawable.blfy_icon_unselected);
        updateNextButton();
    }

    private void updateNextButton() {
        // Main colour when something is selected, hint colour when not; pressing stays possible
        // and is checked in onNextClick.
        int resId = hasSelection() ? R.color.blfy_main : R.color.text_hint;
        nextText.setBackgroundColor(ContextCompat.getColor(mContext, resId));
    }

    private boolean hasSelection() {
        return selectedItems.size() != 0;
    }
}
