/*
 * Drives a payment-confirmation screen for the selected to-pay items: onCreate reads them from the
 * intent, lists them with a subtotal, wires the clicks and then loads default shipping info, which
 * preselects the strategy at index 1 and a default store. Delivery handling is delegated to
 * DeliveryStrategy objects cached by picker index, while a newly chosen store and an express cost
 * arrive later through onEventBus. For Chinese herbal items a decoction section is inflated per
 * store, and its amount is added to or removed from totalFee, a running sum every step must adjust
 * in matched pairs. Both pay buttons run the same checks, may confirm or ask about decoction, then
 * post saveOrder and route onward by pay way.
 */
package com.dallavan.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.baselib.view.dialog.ItemPickerDialog;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.view.SelectImageView;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.pay.R;
import com.dallavan.pay.delivery.DeliveryStrategy;
import com.dallavan.pay.delivery.ExpressDeliveryStrategy;
import com.dallavan.pay.delivery.SelfPickupStrategy;
import com.dallavan.pay.dialog.BoilDrugDialog;
import com.dallavan.pay.model.BoilDrugCostVo;
import com.dallavan.pay.model.DefaultDragLayoutVo;
import com.dallavan.pay.model.DrugStoreInfoVo;
import com.dallavan.pay.model.OrderSubmitVo;
import com.dallavan.pay.model.ToPayDetailItemVo;
import com.dallavan.pay.model.ToPayMergingItemVo;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

@Route(path = "/pay/RemoteServicePayDetailActivity")
public class RemoteServicePayDetailActivity extends BaseActivity {
    /**
     * Source-only marker on payWay parameters; this screen passes 1 for paying now and 0 for
     * paying at the hospital.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayWay {
    }

    /**
     * Set by the generated injector from the "familyVo" extra; read only when forwarding to the
     * online payment screen.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    private TextView sendTypeTv;
    private LinearLayout dispatchUnitLayout;
    private TextView dispatchDrugUnitTv;
    private LinearLayout drugContentLayout;
    private RoundTextView payNowTv, payToHospTv;
    private TextView totalCostTv;
    private ViewStub drugProviderStub;

    /**
     * Labels for the delivery-type picker; a picked index doubles as the key into sendHandlers, so
     * indices 0 and 1 must match the strategies built in switchSendType.
     */
    private List<String> takeDrugTypes;
    /**
     * Strategies cached by picker index, so switching back to a type reuses the same instance and
     * whatever state it holds.
     */
    private SparseArray<DeliveryStrategy> sendHandlers;
    private DeliveryStrategy currentHandler;
    /**
     * Read from the intent in onCreate; several places read get(0), so at least one item is
     * expected.
     */
    private ArrayList<ToPayMergingItemVo> selectedItems;
    private DrugStoreInfoVo storeInfo;
    /**
     * Running total shown on screen: item subtotal, plus the current express cost, plus the
     * decoction amount while boilFlag is set.
     */
    private double totalFee;
    /**
     * Taken from currentHandler.getType(); 0 is treated as not chosen yet, 1 as the case needing a
     * receiver address and a store name, 2 as the case showing a store detail card.
     */
    private int sendType;
    /**
     * Last express cost received, kept so it can be subtracted before a new one is added; also
     * decides freightCollect when submitting.
     */
    private double expressCost;
    private boolean hasChineseHerbal;
    private ViewStub boilDrugStub;
    private ArrayList<String> capacityLabels = new ArrayList<>();
    private TextView boilUnitPriceTv;
    private TextView boilCostTv;
    private SelectImageView boilSelectView;
    private LinearLayout boilCapacityLayout;
    private TextView boilCapacityTv;
    private TextView boilUnsupportTip;
    /**
     * Whether decoction is chosen; kept in step with boilSelectView and passed to the strategy and
     * the order.
     */
    private boolean boilFlag;
    /**
     * Cost fetched only for store type 1 with decoction; when null, boilAmount falls back to the
     * store's boilFeeAmount.
     */
    private BoilDrugCostVo boilDrugCost;
    /**
     * Pack size in ml, defaulted to the store's first capacity and changed by the capacity picker.
     */
    private int decoctingPackCapacity;
    /**
     * Kept so the loading dialog's retry can re-run the same configured request.
     */
    private HttpRequest shippingRequest;
    private boolean toHospitalPay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: selectedItems must be read before initData iterates it, and initViews
        // must run first because refreshItemList writes into drugContentLayout and totalCostTv.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_confirm);
        selectedItems = getIntent().getParcelableArrayListExtra("selectedToPayItemList");
        initViews();
        initData();
        bindListeners();
        loadData();
    }

    private void loadData() {
        if (shippingRequest == null) {
            shippingRequest = new HttpRequest();
        }
        // The second argument is the retry action, which re-executes shippingRequest; onFinish
        // dismisses the dialog.
        showLoadingDialog("加载中...", this::reloadDefaultInfo);
        shippingRequest.setUrl("auth/shippingAddress/defaultInfo")
                .setType(HttpRequest.RequestType.JSON)
                .onSuccess(this::onDefaultInfoResponse)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    /**
     * Only valid after loadData has created and configured shippingRequest.
     */
    private void reloadDefaultInfo() {
        shippingRequest.execute();
    }

    /**
     * Only the data part of the response is parsed; the raw string and message are ignored.
     */
    private void onDefaultInfoResponse(String rawStr, String dataStr, String msg) {
        DefaultDragLayoutVo dragLayoutVo = JSON.parseObject(dataStr, DefaultDragLayoutVo.class);
        applyDefaultInfo(dragLayoutVo);
    }

    private void applyDefaultInfo(DefaultDragLayoutVo dragLayoutVo) {
        // Preselects the type at index 1 with a freshly built ExpressDeliveryStrategy, replacing
        // any cached one.
        sendTypeTv.setText(takeDrugTypes.get(1));
        ExpressDeliveryStrategy deliverHandler = new ExpressDeliveryStrategy(this, selectedItems);
        sendHandlers.put(1, deliverHandler);
        currentHandler = sendHandlers.get(1);
        // The strategy first receives the current storeInfo (null on the first load), is started,
        // and only then gets the default store from data2.
        currentHandler.setStoreInfo(storeInfo);
        currentHandler.start();
        currentHandler.hideExpressCompany();
        // sendType must be read after start so it reflects the new strategy.
        sendType = currentHandler.getType();
        storeInfo = dragLayoutVo.data2;
        currentHandler.setStoreInfo(storeInfo);
        dispatchDrugUnitTv.setText(storeInfo.storeName);
        // Only when the first item is western medicine is the express cost requested, passing the
        // decoction capacity as "0" together with data3 and data4.
        if (selectedItems.get(0).isWesternMedicine()) {
            currentHandler.applyExpress(boilFlag, "0", dragLayoutVo.data3, dragLayoutVo.data4);
        }
    }


    private void initViews() {
        initToolbar("确认支付");
        sendTypeTv = (TextView) findViewById(R.id.send_type_tv);
        dispatchUnitLayout = (LinearLayout) findViewById(R.id.dispatch_drug_unit_layout);
        dispatchDrugUnitTv = (TextView) findViewById(R.id.dispatch_drug_unit_tv);
        drugContentLayout = (LinearLayout) findViewById(R.id.drug_content_layout);
        payNowTv = (RoundTextView) findViewById(R.id.pay_now_tv);
        payToHospTv = (RoundTextView) findViewById(R.id.pay_to_hosp_tv);
        totalCostTv = (TextView) findViewById(R.id.total_cost_tv);
    }

    private void initData() {
        sendHandlers = new SparseArray<>();
        // Arrays.asList gives a fixed-size list backed by the resource array.
        takeDrugTypes = Arrays.asList(getResources().getStringArray(R.array.take_drug_type));
        refreshItemList();
    }

    /**
     * Builds one row per detail of a non-herbal item and one row per herbal item joining all its
     * details; num counts rows, not items. Example: a western item with 3 details and a herbal
     * item with 5 details give num 4. Items with no details still add their mergingSubtotal but
     * get no row.
     */
    private void refreshItemList() {
        // Reset first because the loop only ever sets it to true.
        hasChineseHerbal = false;
        drugContentLayout.removeAllViews();
        double itemTotalFee = 0;
        int num = 0;
        for (ToPayMergingItemVo vo : selectedItems) {
            itemTotalFee = itemTotalFee + vo.mergingSubtotal;
            if (vo.isChineseHerbalMedicine()) {
                hasChineseHerbal = true;
            }
            if (CollectionUtils.isNotEmpty(vo.detailsItems)) {
                if (!vo.isChineseHerbalMedicine()) {
                    for (ToPayDetailItemVo detailVo : vo.detailsItems) {
                        num++;
                        View view = getLayoutInflater().inflate(R.layout.pay_item_topay_detail, null);
                        TextView tvName = (TextView) view.findViewById(R.id.medical_info_tv);
                        TextView tvSpecs = (TextView) view.findViewById(R.id.medical_specs_tv);
                        TextView tvPrice = (TextView) view.findViewById(R.id.medical_price_tv);
                        tvName.setText(detailVo.itemName);
                        tvName.setTextColor(getResources().getColor(R.color.text_secondary));
                        tvSpecs.setVisibility(View.VISIBLE);
                        // Quantity and unit are appended only when both are present. Example:
                        // specifications "10mg", number 2, unit "box" show "10mg       *2box".
                        if (null != detailVo.itemNumber && null != detailVo.unit) {
                            String spaceStr = "       *";
                            tvSpecs.setText(detailVo.specifications + spaceStr + detailVo.itemNumber + detailVo.unit);
                        } else {
                            tvSpecs.setText(detailVo.specifications);
                        }
                        tvPrice.setText(PriceFormatUtils.formatPrice(detailVo.fee, 14, 14));
                        drugContentLayout.addView(view);
                    }
                } else {
                    num++;
                    View view = getLayoutInflater().inflate(R.layout.pay_item_topay_detail, null);
                    TextView tvName = (TextView) view.findViewById(R.id.medical_info_tv);
                    TextView tvPrice = (TextView) view.findViewById(R.id.medical_price_tv);
                    String str = "";
                    // Joins every detail into one line. Example: "A" 10 "g" and "B" 5 "g" give "A
                    // 10g B 5g ".
                    for (ToPayDetailItemVo detailVo : vo.detailsItems) {
                        str += detailVo.itemName + " " + detailVo.itemNumber + detailVo.unit + " ";
                    }
                    tvName.setText(str);
                    tvName.setTextColor(getResources().getColor(R.color.text_secondary));
                    // Herbal rows show the merged subtotal, not per-detail fees.
                    tvPrice.setText(PriceFormatUtils.formatPrice(vo.mergingSubtotal, 14, 14));
                    drugContentLayout.addView(view);
                }
            }
        }

        setText(R.id.drug_num_tv, StringUtils.joinObjectsWithoutSpace("共", num, "件"));
        setText(R.id.drug_total_fee_tv, PriceFormatUtils.formatPrice(itemTotalFee, 14, 14));
        // Overwrites totalFee, so any express or decoction amount added before would be dropped by
        // another call.
        totalFee = itemTotalFee;
        refreshTotalFee();
    }

    private void bindListeners() {
        ClickUtil.setOnClickListener(sendTypeTv, this::onSendTypeClick);
        ClickUtil.setOnClickListener(dispatchDrugUnitTv, this::onDispatchUnitClick);
        ClickUtil.setOnClickListener(payNowTv, this::onPayNowClick);
        ClickUtil.setOnClickListener(payToHospTv, this::onPayToHospClick);
    }

    /**
     * The picked index goes straight to switchSendType.
     */
    private void onSendTypeClick(View view) {
        new ItemPickerDialog(this)
                .setItems(takeDrugTypes)
                .setOnItemClickListener(this::switchSendType)
                .build().show();
    }

    private void onDispatchUnitClick(View view) {
        // sendType is 0 until a strategy has been started, so the store picker is blocked before a
        // delivery type exists.
        if (sendType == 0) {
            ToastUtil.show("请先选择配药单位");
            return;
        }
        navigateToDispatchUnit();
    }

    private void onPayNowClick(View view) {
        // Set before the check because checkDispatchThenPay reads it to decide whether to show the
        // hospital-pay confirmation.
        toHospitalPay = false;
        checkDispatchThenPay(1);
    }

    private void onPayToHospClick(View view) {
        toHospitalPay = true;
        checkDispatchThenPay(0);
    }

    private void navigateToDispatchUnit() {
        // The store selection screen opens only after location permission is granted, and receives
        // the current sendType and the selected items.
        PermissionHelper.requestLocationPermission(new RxPermissions(this), new PermissionHelper.PermissionCallback2() {
            @Override
            public void onPermissionGranted() {
                ARouter.getInstance().build("/pay/SelectDispatchDrugUnitActivity")
                        .withInt("drugSendType", sendType)
                        .withParcelableArrayList("toPayMergingItemList", selectedItems)
                        .navigation();
            }
        });
    }

    /**
     * Switching type clears the displayed store and hides the store card, because the store must
     * be chosen again for the new type.
     */
    private void switchSendType(int sendTypeIndex) {
        dispatchUnitLayout.setVisibility(View.VISIBLE);
        dispatchDrugUnitTv.setText("");
        dispatchDrugUnitTv.setHint("请选择配药单位");
        if (null != drugProviderStub) {
            drugProviderStub.setVisibility(View.GONE);
        }

        // Only redraws; express or decoction amounts already in totalFee stay in it.
        refreshTotalFee();

        sendTypeTv.setText(takeDrugTypes.get(sendTypeIndex));
        if (currentHandler != null) {
            // The previous strategy is stopped before another becomes current.
            currentHandler.stop();
        }
        // Strategies are built lazily, once per index, and reused afterwards.
        if (null == sendHandlers.get(sendTypeIndex)) {
            if (sendTypeIndex == 0) {
                SelfPickupStrategy deliverHandler = new SelfPickupStrategy(this);
                sendHandlers.put(sendTypeIndex, deliverHandler);
            } else if (sendTypeIndex == 1) {
                ExpressDeliveryStrategy deliverHandler = new ExpressDeliveryStrategy(this, selectedItems);
                sendHandlers.put(sendTypeIndex, deliverHandler);
            }
        }
        // Same start sequence as applyDefaultInfo: give the store, start, hide the express
        // company, then read the type.
        currentHandler = sendHandlers.get(sendTypeIndex);
        currentHandler.setStoreInfo(storeInfo);
        currentHandler.start();
        currentHandler.hideExpressCompany();
        sendType = currentHandler.getType();
    }


    private void refreshTotalFee() {
        totalCostTv.setText(PriceFormatUtils.formatPrice(totalFee, 18, 18));
    }


    @Override
    public void onEventBus(Event event) {
        if ("drugProviderInfoEvent".equals(event.tag)) {
            // Any decoction amount is removed first, while storeInfo and boilDrugCost still
            // describe the previous store, since boilAmount reads them. Example: total 128 with an
            // 8 decoction becomes 120 and the box is unchecked.
            if (boilFlag) {
                totalFee -= boilAmount(boilDrugCost);
                boilFlag = false;
                boilSelectView.setSelected(false);
                refreshTotalFee();
            }
            storeInfo = (DrugStoreInfoVo) event.data;
            currentHandler.setStoreInfo(storeInfo);
            // Decoction pricing depends on the store, so it is reloaded for each newly chosen
            // store.
            if (hasChineseHerbal) {
                loadBoilCost();
            }
            // Type 2 swaps the picker row for the store detail card; type 1 shows the store name
            // and, for western items, asks the strategy to prepare without decoction.
            if (sendType == 2) {
                dispatchUnitLayout.setVisibility(View.GONE);
                showStoreDetail(storeInfo);
            } else if (sendType == 1) {
                dispatchDrugUnitTv.setText(storeInfo.storeName);
                if (selectedItems.get(0).isWesternMedicine()) {
                    currentHandler.prepare(boilFlag, "0");
                }
            }
        } else if ("cloudPayExtraCost".equals(event.tag)) {
            // Replaces the previous express cost rather than adding to it. Example: total 130
            // including 10 express, new cost 12, gives 130 - 10 + 12 = 132.
            totalFee -= expressCost;
            expressCost = (double) event.data;
            totalFee += expressCost;
            refreshTotalFee();
        }

    }

    private void showStoreDetail(DrugStoreInfoVo storeInfo) {
        // The stub is inflated once; later calls on the same ViewStub set the visibility of the
        // inflated layout.
        if (null == drugProviderStub) {
            drugProviderStub = (ViewStub) findViewById(R.id.drug_provider_detail_view_stub);
            drugProviderStub.inflate();
        }
        drugProviderStub.setVisibility(View.VISIBLE);
        setText(R.id.drug_provider_name_tv, storeInfo.storeName);
        setText(R.id.drug_provider_distance_tv, storeInfo.distance);
        setText(R.id.drug_provider_address_tv, storeInfo.address);
        setText(R.id.drug_provider_phone_tv, storeInfo.phone);
        // Tapping the card reopens store selection.
        ClickUtil.setOnClickListener(findViewById(R.id.drug_provider_detail_layout), this::onStoreDetailClick);

    }

    private void onStoreDetailClick(View view) {
        navigateToDispatchUnit();
    }

    private void checkDispatchThenPay(@PayWay int payWay) {
        // The checks run in order: a type must be chosen, type 1 needs a store name, and type 2
        // still shows the picker row until a store card replaces it.
        if (sendType == 0) {
            ToastUtil.show("请先选择配药方式");
            return;
        }
        if (sendType == 1 && TextUtils.isEmpty(dispatchDrugUnitTv.getText())) {
            ToastUtil.show("请选择配药单位");
            return;
        }
        if (sendType == 2 && dispatchUnitLayout.getVisibility() == View.VISIBLE) {
            ToastUtil.show("请选择配药单位");
            return;
        }

        // When the strategy's validate returns false, nothing further happens here.
        if (currentHandler.validate()) {
            // Paying at the hospital asks for confirmation first; cancelling only closes the
            // dialog.
            if (toHospitalPay) {
                new DialogViews.AlertDialogBuilder(this)
                        .setTitle("确定选择到院支付吗？")
                        .setMessage("选择到院支付后，请携带就诊卡到医院窗口或自助机进行缴费，缴费完成后到药房取药.")
                        .setButtonColor(getResources().getColor(R.color.main))
                        .setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            checkBoilThenPay(payWay);
                        })
                        .setNegativeButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            } else {
                checkBoilThenPay(payWay);
            }


        }
    }

    private void checkBoilThenPay(@PayWay int payWay) {
        // Asks about decoction only for herbal orders whose decoction section was shown and left
        // unchecked; otherwise submits directly.
        if (hasChineseHerbal && boilSelectView != null && !boilSelectView.isSelected()) {
            new BoilDrugDialog.BoilDrugDialogBuilder(mContext)
                    .setDrugCost(boilDrugCost)
                    .setConfirmListener(boilFlag -> {
                        onBoilSelected(payWay, boilFlag);
                    })
                    .build()
                    .show();
        } else {
            submitOrder(payWay);
        }
    }

    private void onBoilSelected(@PayWay int payWay, boolean boilFlag) {
        // The dialog's choice updates the checkbox and flag; the order is submitted whichever way
        // the user chose.
        boilSelectView.setSelected(boilFlag);
        this.boilFlag = boilFlag;
        if (boilFlag) {
            // Adds the current store's decoction amount once. Example: 120 plus 8 gives 128.
            totalFee += boilAmount(boilDrugCost);
            refreshTotalFee();
        }
        submitOrder(payWay);
    }

    private void submitOrder(@PayWay int payWay) {
        // storeInfo and its position are dereferenced here, so a store must be set. freightCollect
        // is 0 when an express cost above zero was received and 1 otherwise.
        HttpClient requestClient = HttpClient.getInstance()
                .url("auth/diagnosisPayment/saveOrder")
                .addParam("hospitalCode", selectedItems.get(0).hospitalCode)
                .addParam("boilFlag", boilFlag ? 1 : 0)
                .addParam("takeWay", sendType)
                .addParam("payWay", payWay)
                .addParam("storeType", storeInfo.storeType)
                .addParam("storeCode", storeInfo.storeCode)
                .addParam("storeName", storeInfo.storeName)
                .addParam("storePhone", storeInfo.phone)
                .addParam("storeAddress", storeInfo.address)
                .addParam("storeLongitude", storeInfo.position.longitude)
                .addParam("storeLatitude", storeInfo.position.latitude)
                .addParam("operatePlatformStoreId", storeInfo.operatePlatformStoreId)
                .addParam("source", 3)
                .addParam("freightCollect", expressCost > 0 ? 0 : 1)
                .addParam("feeNoList", collectFeeNos())
                .addParam("drugInfo", storeInfo.drugInfo);
        // Decoction fee and pack capacity are sent only for store type 2 with decoction chosen.
        if (boilFlag && storeInfo.storeType == 2) {
            requestClient.addParam("boilFeeAmount", storeInfo.boilFeeAmount)
                    .addParam("decoctingPackCapacity", decoctingPackCapacity);
        }
        // Receiver address and delivery mode come from the current strategy's extra data; the
        // street is sent empty.
        if (sendType == 1) {
            AddressVo addressVo = currentHandler.buildExtraData().receiverAddressVo;
            requestClient.addParam("reciverProvince", addressVo.provinceId)
                    .addParam("reciverCity", addressVo.cityId)
                    .addParam("reciverDistrict", addressVo.countyId)
                    .addParam("reciverStreet", "")
                    .addParam("address", addressVo.detailedAddress)
                    .addParam("expressCost", String.valueOf(expressCost))
                    .addParam("reciverName", addressVo.consigneeName)
                    .addParam("reciverPhone", addressVo.consigneePhone)
                    .addParam("deliveryModeCode", currentHandler.buildExtraData().deliveryModeCode);
        }

        // The request is disposed when the activity is destroyed; the loading dialog shows on
        // subscribe and is dismissed in doFinally, which also runs on error or disposal.
        requestClient.request(new ObjectResponseParser<OrderSubmitVo>() {
                })
                .compose(ClickUtil.bindUntilEvent(this, ActivityEvent.DESTROY))
                .doOnSubscribe(this::showSubmitLoading)
                .doFinally(this::dismissOrderLoading)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleSubmitResult((OrderSubmitVo) data);
                    }

                    protected void handleSubmitResult(OrderSubmitVo data) {
                        // A null result counts as a failed submission.
                        if (null != data) {
                            // The success event is posted before navigating away.
                            EventBus.getDefault().post(new Event<>("cloudPaySubmitOrderSucceedEvent"));
                            // Pay way 0 goes to the success screen with way 2; pay way 1 goes to
                            // online payment with family, store, address, items and the submitted
                            // order.
                            if (payWay == 0) {
                                ARouter.getInstance().build("/pay/CloudPaySucceedActivity")
                                        .withInt("drugPaySucceedWay", 2)
                                        .withParcelable("orderSubmitVo", data)
                                        .navigation();
                            } else if (payWay == 1) {
                                ARouter.getInstance().build("/pay/PayOnLineActivity")
                                        .withBoolean("isCloud", true)
                                        .withParcelable("familyVo", family)
                                        .withString("boilSign", boilFlag ? "1" : "0")
                                        .withInt("sendType", sendType)
                                        .withParcelable("storeInfoVo", storeInfo)
                                        .withParcelable("orderSubmitVo", data)
                                        .withParcelable("addressVo", currentHandler.buildExtraData().receiverAddressVo)
                                        .withParcelableArrayList("selectedToPayItemList", selectedItems)
                                        .navigation();
                            }
                            // The screen closes after either route.
                            finish();
                        } else {
                            ToastUtil.show("订单提交失败");
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show(e.getMessage());
                    }


                });


    }

    /**
     * Signatures match RxJava's Consumer and Action, which declare throws Exception.
     */
    private void showSubmitLoading(Disposable disposable) throws Exception {
        showLoadingDialog("订单提交中...");
    }


    private void dismissOrderLoading() throws Exception {
        dismissLoadingDialog();
    }


    /**
     * One feeNo per selected item, in list order; duplicates are kept and an empty or null list
     * gives an empty result.
     */
    private List<String> collectFeeNos() {
        List<String> list = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(selectedItems)) {
            for (ToPayMergingItemVo vo : selectedItems) {
                list.add(vo.feeNo);
            }
        }
        return list;
    }

    private void loadBoilCost() {
        // Without a chosen store there is nothing to price.
        if (null == storeInfo) {
            return;
        }

        // Store type 1 with decoction fetches the cost before showing the section; store type 2
        // shows it with the store's own fee; any other type only shows a message and leaves the
        // section hidden. Stores without decoction still show the section, which then carries the
        // unsupported tip when decoctingFlag is 0.
        if (storeInfo.decoctingFlag == 1) {
            if (storeInfo.storeType == 1) {
                HttpClient.getInstance().url("auth/diagnosisPayment/getMachiningChineseHerbalMedicineCost")
                        .addParam("hospitalCode", selectedItems.get(0).hospitalCode)
                        .addParam("outpatientType", 2)
                        .addParam("feeNoList", collectFeeNos())
                        .request(new ObjectResponseParser<BoilDrugCostVo>() {
                        })
                        .compose(ClickUtil.bindUntilEvent(this, ActivityEvent.DESTROY))
                        .subscribe(new ApiObserver() {

                            @Override
                            protected void onSuccess(Object data) {
                                handleBoilCost((BoilDrugCostVo) data);
                            }

                            protected void handleBoilCost(BoilDrugCostVo data) {
                                boilDrugCost = data;
                                showBoilDrug(data);
                            }

                            @Override
                            public void onError(HttpException e) {
                                ToastUtil.show(e.getMessage());
                            }
                        });
            } else if (storeInfo.storeType == 2) {
                showBoilDrug(null);
            } else {
                ToastUtil.show("药房类型错误");
            }

        } else {
            showBoilDrug(null);
        }
    }


    private void showBoilDrug(BoilDrugCostVo data) {
        // The stub is inflated once and its views cached; later calls only refresh their contents.
        if (null == boilDrugStub) {
            boilDrugStub = (ViewStub) findViewById(R.id.boil_drug_view_stub);
            boilDrugStub.inflate();
            boilSelectView = (SelectImageView) findViewById(R.id.boil_drug_select_iv);
            boilUnitPriceTv = (TextView) findViewById(R.id.boil_drug_unit_price_tv);
            boilCostTv = (TextView) findViewById(R.id.boil_drug_cost_tv);
            boilCapacityLayout = (LinearLayout) findViewById(R.id.boil_drug_capacity_layout);
            boilCapacityTv = (TextView) findViewById(R.id.boil_drug_capacity_tv);
            boilUnsupportTip = (TextView) findViewById(R.id.boil_unsupport_tip);
        }
        boilCapacityLayout.setVisibility(storeInfo.decoctingFlag == 1 ? View.VISIBLE : View.GONE);
        boilUnsupportTip.setVisibility(storeInfo.decoctingFlag == 0 ? View.VISIBLE : View.GONE);

        // Store type 1 shows unit price and fetched amount when both are available, otherwise the
        // store's boilFeeAmount parsed as a decimal; store type 2 uses boilFeeAmount only.
        if (storeInfo.storeType == 1) {
            if (storeInfo.decoctingFlag == 1 && data != null) {
                boilUnitPriceTv.setVisibility(View.VISIBLE);
                boilUnitPriceTv.setText(StringUtils.joinWithoutSpace("(", data.price, data.unit, ")"));
                boilCostTv.setText(PriceFormatUtils.formatPrice(data.amount, 16, 16));
            } else {
                boilUnitPriceTv.setVisibility(View.GONE);
                boilCostTv.setText(PriceFormatUtils.formatPrice(Double.parseDouble(storeInfo.boilFeeAmount), 16, 16));
            }
        } else if (storeInfo.storeType == 2) {
            boilUnitPriceTv.setVisibility(View.GONE);
            boilCostTv.setText(PriceFormatUtils.formatPrice(Double.parseDouble(storeInfo.boilFeeAmount), 16, 16));
        }
        // The box can be toggled only when the store supports decoction.
        boilSelectView.setSelectEnable(storeInfo.decoctingFlag == 1);
        // Re-registered on each call so the listener uses this store's cost data.
        boilSelectView.setOnSelectListener(selected -> {
            onBoilToggled(data, selected);
        });

        // Defaults to the first listed capacity. Example: capacities 150 and 200 show "150ml" and
        // call prepare(boilFlag, "150").
        if (storeInfo.decoctingFlag == 1 && CollectionUtils.isNotEmpty(storeInfo.drugCapacities)) {
            boilCapacityTv.setText(storeInfo.drugCapacities.get(0).capacity + "ml");
            decoctingPackCapacity = storeInfo.drugCapacities.get(0).capacity;
            currentHandler.prepare(boilFlag, "" + decoctingPackCapacity);

            boilCapacityLayout.setOnClickListener(this::onBoilDetailClick);
        }
    }


    private void onBoilToggled(BoilDrugCostVo data, boolean selected) {
        // Adds or removes the same boilAmount so totalFee returns to its prior value. Example: 95
        // with a 12 amount becomes 107 when checked and 95 again when unchecked.
        this.boilFlag = selected;
        totalFee = selected ? totalFee + boilAmount(data) : totalFee - boilAmount(data);
        // The strategy is told the new flag together with the current capacity as a string.
        currentHandler.prepare(boilFlag, "" + decoctingPackCapacity);
        refreshTotalFee();
    }


    private void onBoilDetailClick(View view) {
        showCapacityPicker(storeInfo.drugCapacities);
    }

    private double boilAmount(BoilDrugCostVo data) {
        // Uses the fetched amount only for store type 1 with decoction and cost data; otherwise
        // parses the store's boilFeeAmount, so "6.5" gives 6.5.
        if (storeInfo.storeType == 1 && storeInfo.decoctingFlag == 1 && data != null) {
            return data.amount;
        }
        return Double.parseDouble(storeInfo.boilFeeAmount);
    }

    /**
     * Built once on first use and reused; selectedCapacityIndex preselects the last pick.
     */
    protected OptionsPicker<String> optionsPicker;
    private int selectedCapacityIndex;

    private void showCapacityPicker(List<DrugStoreInfoVo.DrugCapacity> capacities) {

        KeyboardUtils.hideKeyboard(this);
        // Labels are rebuilt each time from the current store's capacities, so picker indices
        // match storeInfo.drugCapacities.
        capacityLabels.clear();
        for (DrugStoreInfoVo.DrugCapacity capacity : capacities) {
            capacityLabels.add(capacity.capacity + "ml");
        }

        if (optionsPicker == null) {
            optionsPicker = new OptionsPicker<>(mContext);
            optionsPicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
            optionsPicker.setCancelable(true);
            optionsPicker.setTitle("选择代煎规格");
            optionsPicker.setOnOptionsSelectListener(this::onCapacityPicked);
        }
        // The new labels are set on every show, while theme, title and listener are set only when
        // the picker is created.
        optionsPicker.setPicker(capacityLabels);
        optionsPicker.setCyclic(false);
        optionsPicker.setSelectOptions(selectedCapacityIndex);
        optionsPicker.show();

    }


    private void onCapacityPicked(int options1, int options2, int options3) {
        // Only the first column is used, matching the single list given to setPicker; the index is
        // remembered to preselect it next time.
        selectedCapacityIndex = options1;
        boilCapacityTv.setText(storeInfo.drugCapacities.get(options1).capacity + "ml");
        decoctingPackCapacity = storeInfo.drugCapacities.get(options1).capacity;
        // The strategy receives the new capacity together with the current decoction flag.
        currentHandler.prepare(boilFlag, "" + decoctingPackCapacity);
    }
}
