/*
 * Lists a patient's unpaid outpatient fees, one tab per patient card, and lets the user pick the
 * fees to pay together. loadData clears all state, asks the server for the fee list, and builds a
 * card-to-items map and the tabs; in cloud mode it also fetches unfinished drug orders for the tip
 * bar. selectAll and onItemSelected share one rule: a selection may only hold fees from one visit
 * (emergency number) and, in cloud mode, of one mapped fee type. Both update the running total and
 * the confirm button. retryLoadOnError then sends the selection to a payment page, first saving an
 * order when cloud mode holds checklist fees.
 */
package com.dallavan.pay.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseRvLazyLoadFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.common.view.SelectImageView;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.pay.R;
import com.dallavan.pay.model.DrugOrderVo;
import com.dallavan.pay.model.OrderSubmitVo;
import com.dallavan.pay.model.ToPayDetailItemVo;
import com.dallavan.pay.model.ToPayMergingItemVo;
import com.dallavan.pay.model.ToPayVo;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.dallavan.baselib.activity.BaseLoadingActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ToPayFragment extends BaseRvLazyLoadFragment<ToPayMergingItemVo> {

    private SelectImageView selectAllView;
    private TextView totalFeeText;
    private TextView confirmText;
    /**
     * Sum of mergingSubtotal over the selected items of the current tab. onItemSelected adds to it
     * or subtracts from it; selectAll rebuilds it; resetSelection and tab changes set it to zero.
     */
    private double totalFee;
    private TabLayout tabLayout;
    private LinearLayout tipsLayout;
    private TextView tipsText;
    private ImageView closeView;

    /**
     * Read once from the arguments. It switches endpoints, routes, the countdown label, the
     * fee-type rule and the takeWay rule.
     */
    private boolean isCloud;
    private FamilyVo familyVo;

    /**
     * Tab order: the card at index i belongs to tab position i, so selectedTabIndex indexes
     * straight into this list.
     */
    private List<PatientCard> cardList;//医保卡类集合
    /**
     * PatientCard does not override equals or hashCode, so lookups only succeed with the same
     * instances stored in cardList.
     */
    private ArrayMap<PatientCard, List<ToPayMergingItemVo>> mergingItemsByCard;

    /**
     * Sent as patientCodelist. The code shown here holds at most one code: it starts empty, and
     * setFamily clears it before adding.
     */
    private List<String> patientCodes;  //默认家庭成员
    //当前选中的标签下是否全选状态
    private boolean allSelected;
    /**
     * Position of the tab whose items are on screen; set to 0 by setupTabs and updated by the tab
     * listener.
     */
    private int selectedTabIndex;
    //缓存已选中的那一次就诊单据号
    private String selectedEmergencyNo = "";
    //选中的类型
    private String selectedFeeType = "";
    /**
     * These two values are the only non-empty results of mapFeeType; checklistType is what turns
     * on isChecklist.
     */
    private final String prescriptionType = "ordonnance";
    private final String checklistType = "checklist";

    /**
     * Decides whether confirm in cloud mode first calls saveOrder. It is set from the first
     * selected item's mapped fee type.
     */
    private boolean isChecklist;


    @Override
    protected int getLayoutId() {
        return R.layout.pay_fragment_topay;
    }

    @Override
    protected void onViewInflated(View rootView) {
        selectAllView = rootView.findViewById(R.id.all_select_iv);
        totalFeeText = rootView.findViewById(R.id.total_fee_tv);
        confirmText = rootView.findViewById(R.id.confirm_tv);
        tabLayout = rootView.findViewById(R.id.tablayout);
        tipsLayout = rootView.findViewById(R.id.tips_layout);
        tipsText = rootView.findViewById(R.id.tips_tv);
        closeView = rootView.findViewById(R.id.close_iv);

        // The collections are created before any load, so that loadData and setFamily can always
        // clear them.
        cardList = new ArrayList<>();
        mergingItemsByCard = new ArrayMap<>();
        patientCodes = new ArrayList<>();

        if (getArguments() != null) {
            familyVo = getArguments().getParcelable("familyVo");
            isCloud = getArguments().getBoolean("isCloud", false);
            if (familyVo != null) {
                // The opening family member becomes the only patient code used by the first
                // request.
                patientCodes.add(familyVo.patientcode);
            }
        }

        // Only wires listeners; the data load itself happens through loadData.
        onPullRefresh();
    }

    private void onPullRefresh() {
        // Closing only hides the tip bar; the next cloud-mode loadData may show it again.
        ClickUtil.setOnClickListener(closeView, this::onCloseClick);

        // Tapping the tip opens the order history web page, where the unfinished drug orders can
        // be viewed.
        ClickUtil.setOnClickListener(tipsText, ToPayFragment::retryLoad);

        // The select-all box acts on the current tab's list only.
        selectAllView.setOnSelectListener(this::selectAll);
        // Confirm submits the selection; setSubmitEnabled turns its clickability on and off.
        ClickUtil.setOnClickListener(confirmText, this::retryLoadOnError);
    }

    private void onCloseClick(View view) {
        setTipsVisible(false);

    }

    private static void retryLoad(View view) {
        ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity")
                .withString("url", H5PageUrls.getOrderHistoryUrl()).navigation();
    }

    /**
     * Checks every item of the current tab before changing any of them, so a rejected select-all
     * leaves flags and total as they were. Example: emergency numbers A, A, B stop at B, and the
     * box is unticked. In cloud mode, feeTypeCode "1" then "4" (prescription versus checklist) is
     * also rejected. Unticking clears the cached baseline.
     */
    private void selectAll(boolean select) {
        // With no cards there are no tabs and no list to act on.
        if (cardList.size() > 0) {
            List<ToPayMergingItemVo> list = mergingItemsByCard.get(cardList.get(selectedTabIndex));
            if (select) {
                String emergencyNo = "";
                String mappedType = "";
                for (ToPayMergingItemVo item : list) {
                    // 第一次获取缓存emergencyNo
                    if (TextUtils.isEmpty(emergencyNo)) {
                        emergencyNo = item.emergencyNumber;
                        mappedType = mapFeeType(item.feeTypeCode);
                        isChecklist = checklistType.equals(mappedType); // 判断是否是检查单
                    } else if (!TextUtils.equals(emergencyNo, item.emergencyNumber)) {
                        ToastUtil.show("非同次就诊单据，不能合并支付");
                        selectAllView.setSelected(false);
                        return;
                    } else if (isCloud && !TextUtils.equals(mappedType, mapFeeType(item.feeTypeCode))) {
                        //云端逻辑
                        ToastUtil.show("");
                        selectAllView.setSelected(false);
                        return;
                    }
                }
            } else {
                selectedEmergencyNo = "";
                selectedFeeType = "";
                isChecklist = false;
            }

            // The total is rebuilt from scratch. Example: subtotals 12.5 and 7.5 give 20.0 when
            // selecting, and 0 when unselecting.
            totalFee = 0;
            for (ToPayMergingItemVo item : list) {
                item.isSelected = select;
                if (select) {
                    totalFee += item.mergingSubtotal;
                }

                updateData(list);
            }
            // Confirm is enabled only when something was really selected.
            setSubmitEnabled(select && CollectionUtils.isNotEmpty(list));
            // Negative totals are shown as zero.
            totalFeeText.setText(PriceFormatUtils.formatPrice(totalFee <= 0 ? 0 : totalFee, 18, 18));
        }
    }

    /**
     * Runs when confirm is tapped. It gathers the selected items; in cloud mode it also requires
     * their takeWay values to nest by substring. Example: "1,2" then "1" narrows the baseline to
     * "1"; a following "3" matches neither way, so a toast is shown and nothing is sent. A cloud
     * checklist selection goes through saveOrder; any other selection opens its payment page
     * directly.
     */
    private void retryLoadOnError(View view) {
        // 1. 准备收集选中的项
        List<ToPayMergingItemVo> selectedItems = new ArrayList<>();
        // Baseline flow method. It only ever narrows to a value that the previous baseline
        // contains.
        String takeWay = ""; // 缓存流转方式

        // 2. 遍历数据列表，查找所有 isSelected 为 true 的项
        for (ToPayMergingItemVo item : this.dataList) {
            if (item.isSelected) {
                // 3. 标识：流转方式 (仅云医院模式检查)
                if (isCloud) {
                    if (TextUtils.isEmpty(takeWay)) {
                        // 第一次选中，以这次的流转方式为基准
                        takeWay = item.takeWay;
                    } else if (takeWay.contains(item.takeWay)) {
                        // 基准包含当前项的流转方式 -> 以当前项为基准
                        takeWay = item.takeWay;
                    } else if (!item.takeWay.contains(takeWay)) {
                        // 流转方式互不包含，不允许合并支付
                        ToastUtil.show("流转方式不同的处方不能合并支付，请分开支付");
                        return;
                    }
                }
                // 4. 将选中项加入列表
                selectedItems.add(item);
            }
        }

        // 5. 如果选中了项目，发起请求
        if (!selectedItems.isEmpty()) {

            //云医院 + 检查单
            if (isCloud && isChecklist) {
                // The hospital code comes from the first selected item. expenseIdList carries
                // every selected feeNo in selection order. The call is bound to the host
                // activity's DESTROY event, so the activity must be a BaseLoadingActivity for this
                // cast to work.
                HttpClient.getInstance().url("auth/diagnosisPayment/saveOrder")
                        .addParam("hospitalCode", selectedItems.get(0).hospitalCode)
                        .addParam("expenseIdList", collectFeeNos(selectedItems))
                        .addParam("source", "3")
                        .addParam("payWay", "1")
                        .request(new ObjectResponseParser<OrderSubmitVo>() {
                        })
                        .compose(ClickUtil.bindUntilEvent((BaseLoadingActivity) getActivity(), ActivityEvent.DESTROY))
                        .doOnSubscribe(this::onSubmitSubscribe)
                        .doFinally(this::dismissLoading).subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        openPayPage((OrderSubmitVo) result);
                    }

                    // Passes both the server's order and the selected items on to the online
                    // payment page. The ArrayList cast holds because selectedItems was built as
                    // one.
                    protected void openPayPage(OrderSubmitVo orderSubmitVo) {
                        if (orderSubmitVo != null) {
                            ARouter.getInstance().build("/pay/PayOnLineActivity")
                                    .withBoolean("isCloud", true)
                                    .withParcelable("familyVo", familyVo)
                                    .withString("boilSign", "0")
                                    .withInt("sendType", 2)
                                    .withBoolean("isCheckList", true)
                                    .withParcelable("orderSubmitVo", orderSubmitVo)
                                    .withSerializable("selectedToPayItemList", (ArrayList) selectedItems).navigation();
                        } else {
                            ToastUtil.show("");
                        }
                    }

                    @Override
                    public void onError(HttpException httpException) {
                    }
                });
            } else {
                //待支付页面
                ARouter.getInstance().build(isCloud ? "/pay/RemoteServicePayDetailActivity" : "/pay/PayOnLineActivity")
                        .withBoolean("isCloud", isCloud)
                        .withParcelable("familyVo", familyVo)
                        .withSerializable("selectedToPayItemList", (ArrayList) selectedItems).navigation();
            }
        }


    }

    /**
     * Declared with throws Exception so it fits RxJava's Consumer and Action as a method
     * reference.
     */
    private void onSubmitSubscribe(Disposable disposable) throws Exception {
        showLoadingDialog("");
    }

    private void dismissLoading() throws Exception {
        dismissLoadingDialog();
    }


    //获取选中项的费用单号列表
    private List<String> collectFeeNos(List<ToPayMergingItemVo> selectedItems) {
        List<String> feeNos = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(selectedItems)) {
            for (ToPayMergingItemVo item : selectedItems) {
                feeNos.add(item.feeNo);
            }
        }
        return feeNos;
    }

    /**
     * Codes "1"–"3" map to prescription, "4"–"5" to checklist, and any other non-empty code to
     * prescription. Null or empty maps to "", which equals neither type, so in cloud mode such an
     * item conflicts with typed items.
     */
    private String mapFeeType(String feeTypeCode) {
        if (TextUtils.isEmpty(feeTypeCode)) {
            return "";
        }
        switch (feeTypeCode) {
            case "1":
            case "2":
            case "3":
                return prescriptionType;
            case "4":
            case "5":
                return checklistType;
            default:
                return prescriptionType;
        }
    }

    /**
     * Full reload: the selection is reset, the drug-order tip request runs on its own in cloud
     * mode, and the fee list request rebuilds cards and tabs.
     */
    @Override
    public void loadData() {

        // Must run first: handleToPayList appends to cardList and mergingItemsByCard, so stale
        // entries would otherwise mix with the new ones.
        resetSelection();
        //获取未支付成功的订单
        if (isCloud) {
            loadDrugOrders();
        }

        HttpClient.getInstance().url("auth/diagnosisPayment/listPayment")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryType", "1")
                .addParam("outpatientType", isCloud ? 2 : 1)  //门诊类型分类,1门诊，2云医院门诊
                .addParam("patientCodelist", patientCodes)
                .request(new ObjectResponseParser<List<ToPayVo>>() {
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY)).doOnSubscribe(this::onLoadSubscribe)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleToPayList((List<ToPayVo>) result);
                    }

                    // Each ToPayVo with a card number gets a new PatientCard and its own tab, so
                    // two entries with the same number give two tabs. Entries without a number are
                    // dropped; if all of them are dropped, the empty view is shown.
                    protected void handleToPayList(List<ToPayVo> list) {
                        if (CollectionUtils.isNotEmpty(list)) {
                            selectAllView.setClickable(true);
                            for (ToPayVo v : list) {
                                //无医保卡或就诊卡的项不显示
                                if (!TextUtils.isEmpty(v.patientMedicalCardNumber)) {
                                    PatientCard card = new PatientCard();
                                    card.cardNumber = v.patientMedicalCardNumber;
                                    card.cardType = v.patientMedicalCardType;
                                    cardList.add(card);
                                    List<ToPayMergingItemVo> data = v.mergingItems;
                                    mergingItemsByCard.put(card, data);

                                }
                            }

                            if (CollectionUtils.isNotEmpty(cardList)) {
                                setupTabs();
                            } else {
                                showEmptyView();
                            }
                        } else {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onError(HttpException httpException) {
                        showErrorView();
                    }
                });
    }

    /**
     * Same Consumer signature need as onSubmitSubscribe.
     */
    private void onLoadSubscribe(Disposable disposable) throws Exception {
        showLoadingView();
    }

    /**
     * Requests the first 1000 orders with status 1 and shows their count in the tip bar. Unlike
     * the fee request, it is not bound to the fragment lifecycle and only applies applySchedulers.
     */
    @SuppressLint("CheckResult")
    private void loadDrugOrders() {
        HttpClient.getInstance().url("auth/orderManage/queryOrderList")
                .addParam("status", 1)
                .addParam("pageNo", 1)
                .addParam("pageSize", 1000)
                .request(new ObjectResponseParser<List<DrugOrderVo>>() {
                })
                .compose(ClickUtil.applySchedulers())
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleDrugOrders((List<DrugOrderVo>) result);
                    }

                    protected void handleDrugOrders(List<DrugOrderVo> list) {
                        if (CollectionUtils.isNotEmpty(list)) {
                            setTipsVisible(true);
                            // Example: three orders produce the count 3 followed by the fixed
                            // message.
                            tipsText.setText(StringUtils.joinObjectsWithoutSpace("", list.size(), "笔未支付成功的订单，点击前往药品配送页面查看"));
                        } else {
                            // An empty result or an error both hide the tip bar.
                            setTipsVisible(false);
                        }
                    }

                    @Override
                    public void onError(HttpException httpException) {
                        setTipsVisible(false);
                    }
                });
    }

    private void setTipsVisible(boolean visible) {
        tipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Clears everything loadData rebuilds. Removing the tab listeners keeps setupTabs from
     * stacking a second listener on each reload.
     */
    private void resetSelection() {
        selectAllView.setSelected(false);
        totalFee = 0;
        totalFeeText.setText(PriceFormatUtils.formatPrice(0, 18, 18));
        setSubmitEnabled(false);
        cardList.clear();

        selectedEmergencyNo = "";
        selectedFeeType = "";
        isChecklist = false;
        allSelected = false;
        mergingItemsByCard.clear();
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();

    }

    /**
     * Tabs are added while no listener is attached, so selecting the first tab automatically fires
     * no callback; the first card's list is shown by hand instead. The tab bar is hidden when
     * there is only one card. The caller guarantees that cardList is not empty.
     */
    private void setupTabs() {
        for (PatientCard card : cardList) {
            tabLayout.addTab(tabLayout.newTab().setText(card.cardNumber));
        }
        selectedTabIndex = 0;

        List<ToPayMergingItemVo> list = mergingItemsByCard.get(cardList.get(0));
        for (ToPayMergingItemVo item : list) {
            item.isSelected = false;
        }
        updateData(list);
        tabLayout.setVisibility(cardList.size() <= 1 ? View.GONE : View.VISIBLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Selection state belongs to one tab, so total, confirm, baseline and flags all start
            // over. The new tab's items are unticked; items on the previous tab are cleared when
            // that tab is shown again.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                totalFeeText.setText(PriceFormatUtils.formatPrice(0, 18, 18));
                selectAllView.setSelected(false);
                setSubmitEnabled(false);
                totalFee = 0;
                selectedTabIndex = tab.getPosition();
                // 初始化选中状态的缓存
                selectedEmergencyNo = "";
                selectedFeeType = "";
                isChecklist = false;

                allSelected = false; // 显式重置

                PatientCard card = cardList.get(selectedTabIndex);
                List<ToPayMergingItemVo> data = mergingItemsByCard.get(card);
                for (ToPayMergingItemVo item : data) {
                    item.isSelected = false;
                }
                updateData(data);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Used as a map key by identity, since equals and hashCode are not overridden.
     */
    public class PatientCard {
        public String cardNumber;
        public int cardType;
    }

    @Override
    public MultiItemTypeAdapter<ToPayMergingItemVo> createAdapter(List<ToPayMergingItemVo> dataList) {
        return new CommonAdapter<ToPayMergingItemVo>(mContext, R.layout.pay_item_topay_mergin, dataList) {
            @Override
            protected void convert(ViewHolder holder, ToPayMergingItemVo item, int position) {
                bindItem(holder, item, position);
            }

            // The countdown label shows only in cloud mode. The detail container is emptied on
            // every bind because holders are reused, and rows would otherwise pile up.
            protected void bindItem(ViewHolder holder, ToPayMergingItemVo mergingVo, final int position) {
                // 基础信息
                holder.setText(R.id.fee_type_name_tv, mergingVo.feeTypeName)
                        .setVisible(R.id.fee_type_name_tv, !TextUtils.isEmpty(mergingVo.feeTypeName))
                        .setText(R.id.dept_name_tv, mergingVo.departmentName)
                        .setVisible(R.id.overtime_tv, isCloud)
                        .setText(R.id.overtime_tv, formatCountDown(mergingVo.countDown))
                        .setText(R.id.subtotal_tv, PriceFormatUtils.formatPrice(mergingVo.mergingSubtotal, 14, 14).toString())
                        .setVisible(R.id.prescription_tv, mergingVo.isPrescription())//处方
                        .setOnClickListener(R.id.prescription_tv, v -> openDetailPage(mergingVo, v));

                // 选择框
                final SelectImageView selectIv = holder.getView(R.id.select_iv);
                // Checkbox state is restored from the model, because holders are reused for other
                // items.
                selectIv.setSelected(mergingVo.isSelected);
                selectIv.setOnSelectListener(isSelected -> onItemSelected(mergingVo, selectIv, isSelected));

                // detail 子项显示
                LinearLayout detailContainer = holder.getView(R.id.detail_container_layout);
                detailContainer.removeAllViews();

                if (CollectionUtils.isNotEmpty(mergingVo.detailsItems)) {
                    // Herbal groups get one combined row. Example: items A 10 g and B 5 g give
                    // "A(10g) B(5g) " followed by the first item's recipe number. The price shown
                    // is the group subtotal, and the specs line is hidden.
                    if (!mergingVo.isChineseHerbalMedicine()) {
                        // 检查,检验 || 西药、成药
                        for (ToPayDetailItemVo itemVo : mergingVo.detailsItems) {
                            detailContainer.addView(buildDetailView(mergingVo, itemVo));
                        }
                    } else {
                        // 中药 只展现一项
                        View detailView = getLayoutInflater().inflate(R.layout.pay_item_topay_detail, null);
                        TextView tvInfo = detailView.findViewById(R.id.medical_info_tv);
                        TextView tvMedicalPrice = detailView.findViewById(R.id.medical_price_tv);
                        TextView tvMedicalSpecs = detailView.findViewById(R.id.medical_specs_tv);
                        tvMedicalSpecs.setVisibility(View.GONE);

                        StringBuilder content = new StringBuilder();
                        for (ToPayDetailItemVo itemVo : mergingVo.detailsItems) {
                            content.append(itemVo.itemName)
                                    .append("(").append(itemVo.itemNumber).append(itemVo.unit).append(") ");
                        }
                        content.append("").append(mergingVo.detailsItems.get(0).recipeNumber).append("");

                        tvInfo.setText(content.toString());
                        tvMedicalPrice.setText(PriceFormatUtils.formatPrice(mergingVo.mergingSubtotal, 14, 14));
                        detailContainer.addView(detailView);
                    }

                }
            }

            // The recipe page opens in the remote-service web activity in cloud mode and in the
            // common web activity otherwise.
            private void openDetailPage(ToPayMergingItemVo item, View v) {
                ARouter.getInstance().build(isCloud ? "/remoteservice/RemoteServiceWebActivity" : "/common/WebActivity")
                        .withString("url", H5PageUrls.getRecipeUrl(
                                item.hospitalCode,
                                item.emergencyNumber,
                                item.feeNo,
                                isCloud ? "" : ""
                        ))
                        .navigation();
            }

            // The first tick sets the visit and fee-type baseline. A tick from another visit, or
            // in cloud mode of another mapped type, is undone with a toast. Otherwise the flag is
            // stored, select-all is set from a scan of dataList, and confirm is enabled if any
            // item is ticked. The total changes by this one subtotal. Example: ticking 30 and 20
            // gives 50; unticking the 30 leaves 20.
            private void onItemSelected(ToPayMergingItemVo item, SelectImageView selectIv, boolean isSelected) {
                // 选中检查
                if (isSelected) {

                    // 第一次选中，初始化缓存状态
                    if (TextUtils.isEmpty(selectedEmergencyNo)) {
                        selectedEmergencyNo = item.emergencyNumber;
                        selectedFeeType = mapFeeType(item.feeTypeCode);
                        isChecklist = checklistType.equals(selectedFeeType);
                    }

                    if (!TextUtils.equals(selectedEmergencyNo, item.emergencyNumber)) {
                        selectIv.setSelected(false);
                        ToastUtil.show("非同次就诊单据，不能合并支付");
                        return;
                    } else if (isCloud && !TextUtils.equals(selectedFeeType, mapFeeType(item.feeTypeCode))) {
                        //云端才需要检查分类
                        selectIv.setSelected(false);
                        ToastUtil.show("");
                        return;
                    }

                }
                item.isSelected = isSelected;
                allSelected = true;
                // 检查是否全选
                for (ToPayMergingItemVo data : ToPayFragment.this.dataList) {
                    if (!data.isSelected) {
                        allSelected = false;
                        break;
                    }
                }

                // 设置提交按钮状态
                setSubmitEnabled(false);
                for (ToPayMergingItemVo data : ToPayFragment.this.dataList) {
                    if (data.isSelected) {
                        setSubmitEnabled(true);
                        break;
                    }
                }

                // Confirm's clickability means that at least one item is ticked. When none is
                // left, the baseline is dropped so that the next tick can start a new visit.
                if (!confirmText.isClickable()) {
                    //若没有被选中 清除缓存
                    selectedEmergencyNo = "";
                    selectedFeeType = "";
                    isChecklist = false;
                }
                selectAllView.setSelected(allSelected);
                if (isSelected) {
                    totalFee += item.mergingSubtotal;
                } else {
                    totalFee -= item.mergingSubtotal;
                }
                // The clamp keeps repeated floating subtraction from showing a value below zero.
                totalFeeText.setText(PriceFormatUtils.formatPrice(totalFee <= 0 ? 0 : totalFee, 18, 18));
            }
        };
    }

    /**
     * Uses integer division with strict bounds. Examples: 7200 gives 2, 3600 gives 60 (it is not
     * above 3600), 90 gives 1, and 45 gives 45. The value is joined to an empty suffix.
     */
    private String formatCountDown(long countDown) {
        return countDown > 3600 ?
                StringUtils.joinObjectsWithoutSpace(countDown / 3600, "") :
                countDown > 60 ?
                        StringUtils.joinObjectsWithoutSpace(countDown / 60, "") :
                        StringUtils.joinObjectsWithoutSpace(countDown, "");
    }

    /**
     * For western medicine, the name sits on the info line and specs plus quantity on the specs
     * line. For other non-herbal items, everything shares the info line, with the name part styled
     * in the secondary colour at size 16; an empty name leaves the info text unset. The price is
     * each item's own fee.
     */
    public View buildDetailView(ToPayMergingItemVo mergingVo, ToPayDetailItemVo itemVo) {
        View detailView = getLayoutInflater().inflate(R.layout.pay_item_topay_detail, null);
        TextView medicalInfoTv = detailView.findViewById(R.id.medical_info_tv);
        TextView medicalPriceTv = detailView.findViewById(R.id.medical_price_tv);
        TextView tvMedicalSpecs = detailView.findViewById(R.id.medical_specs_tv);

        if (!mergingVo.isChineseHerbalMedicine()) {
            // 检查,检验 || 西药、成药
            if (mergingVo.isWesternMedicine()) {
                tvMedicalSpecs.setVisibility(View.VISIBLE);
                String specs = StringUtils.joinWithSpace(itemVo.specifications, itemVo.getItemNumber());
                tvMedicalSpecs.setText(specs);
                medicalInfoTv.setText(itemVo.itemName);
            } else {
                tvMedicalSpecs.setVisibility(View.GONE);
                String medical = StringUtils.joinWithSpace(itemVo.itemName, itemVo.specifications, itemVo.getItemNumber());
                if (!TextUtils.isEmpty(itemVo.itemName)) {
                    medicalInfoTv.setText(PriceFormatUtils.setSizeAndColorSpan(medical, 0, itemVo.itemName.length(), getResources().getColor(R.color.text_secondary), 16));
                }
            }
        } else {
            // 中药：名称与数量分行显示
            String content = StringUtils.joinWithoutSpace(itemVo.itemName, "\n", itemVo.itemNumber);
            medicalInfoTv.setText(content.toString());
        }
        medicalPriceTv.setText(PriceFormatUtils.formatPrice(itemVo.fee, 14, 14));
        return detailView;
    }

    /**
     * Clickability doubles as the "something selected" flag that onItemSelected reads.
     */
    private void setSubmitEnabled(boolean enable) {
        confirmText.setClickable(enable);
        confirmText.setBackgroundColor(getResources().getColor(enable ? R.color.main : R.color.text_hint));
    }


    /**
     * Swaps the patient code and reloads. A null family keeps the previous codes and still
     * reloads.
     */
    public void setFamily(FamilyVo family) {
        this.familyVo = family;
        if (familyVo != null) {
            patientCodes.clear();
            patientCodes.add(familyVo.patientcode);
        }
        loadData();
    }
}
