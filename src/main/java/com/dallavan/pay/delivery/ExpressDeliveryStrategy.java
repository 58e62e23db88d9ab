/*
 * Drives the home-delivery option of a drug payment page. It inflates address and carrier views
 * into the host activity and listens on EventBus for address events. It keeps a fare and posts it
 * as a "cloudPayExtraCost" event whenever the fare changes or is reset. Stores with storeType 1 go
 * from carrier list to pay mode and then, for prepaid only, to a billing-rule fare query; other
 * stores query a fare directly from store code, city and prescription contents. start must run
 * before address events can arrive, setStoreInfo must precede anything that reads storeType, and
 * validate and buildExtraData read the state these callbacks leave behind.
 */
package com.dallavan.pay.delivery;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.address.region.DefaultAddressFetcher;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.dialog.ItemPickerDialog;
import com.dallavan.common.UserSession;
import com.dallavan.common.dictionary.DictionaryLoader;
import com.dallavan.common.dictionary.DictionaryLoaderImpl;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.pay.R;
import com.dallavan.pay.model.DrugSendExtraDataVo;
import com.dallavan.pay.model.ExpressCompanyVo;
import com.dallavan.pay.model.ExpressCostVo;
import com.dallavan.pay.model.ExpressPayModeVo;
import com.dallavan.pay.model.SysBillingRuleVo;
import com.dallavan.pay.model.ToPayDetailItemVo;
import com.dallavan.pay.model.ToPayMergingItemVo;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpressDeliveryStrategy extends DeliveryStrategy {
    private BaseLoadingActivity activity;
    private ArrayList<ToPayMergingItemVo> mergingItems;
    private ViewStub addressViewStub;
    private ViewStub expressCompanyViewStub;
    private LinearLayout unselectedAddressLayout;
    private LinearLayout selectedAddressLayout;
    private LinearLayout expressCompanyLayout;
    private TextView receiverInfoView;
    private TextView receiverAddressView;
    /**
     * Receiving address, null until an event handled in onEventBus supplies one; validate, both
     * fare queries and buildExtraData read it.
     */
    private AddressVo address;
    /**
     * Carrier code from the picker or from applyExpress; sent with the pay-mode and billing-rule
     * queries and returned in the extra data.
     */
    private String deliveryModeCode;
    public boolean needDecocting;//是否代煎(中药才有)
    public String decoctingPackCapacity;//袋装容量(中药才有)
    private TextView expressCostView;
    /**
     * Current fare as parsed from the server strings; reset to 0 by prepare and applyExpress, and
     * kept at 0 for cash on delivery.
     */
    private double expressCost;
    /**
     * Backs the picker: the picker's position "which" selects the company at the same index, so
     * names and this list must share one order.
     */
    private List<ExpressCompanyVo> companies = new ArrayList<>();
    private TextView expressCompanyView;
    private ItemPickerDialog companyPicker;
    /**
     * Guards EventBus registration, because registering the same subscriber twice makes EventBus
     * throw.
     */
    private boolean registered;
    private DictionaryLoader httpHelper = new DictionaryLoaderImpl();
    /**
     * 快递支付方式：1-预付，其他-到付
     */
    private String payModeCode = "";
    /**
     * Set only when the direct fare query of a non-type-1 store fails. It is cleared when that
     * query succeeds or the carrier state is reset, and validate rejects the order while it is
     * true.
     */
    private boolean fareQueryFailed;

    public ExpressDeliveryStrategy(BaseLoadingActivity activity, ArrayList<ToPayMergingItemVo> mergingItems) {
        this.activity = activity;
        this.mergingItems = mergingItems;
    }

    @Override
    public void start() {
        if (!registered) {
            registered = true;
            EventBus.getDefault().register(this);
        }
        initAddressView();
    }

    @Override
    public void stop() {
        if (registered) {
            registered = false;
            EventBus.getDefault().unregister(this);
        }
        // Once a ViewStub is inflated, setVisibility on it forwards to the inflated layout, so
        // this hides the section while keeping its views for a later start.
        if (addressViewStub != null) {
            addressViewStub.setVisibility(View.GONE);
        }
        if (expressCompanyViewStub != null) {
            expressCompanyViewStub.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean validate() {
        if (address == null) {
            ToastUtil.show("请选择收货地址");
            return false;
        }
        // For type-1 stores the fare text stays empty until a carrier is picked and its pay mode
        // or cost arrives, so empty text means no usable carrier yet.
        if (storeInfo.storeType == 1 && TextUtils.isEmpty(expressCostView.getText())) {
            ToastUtil.show("请选择物流单位");
            return false;
        }
        // payModeCode "1" means prepaid. A prepaid order with a fare still at 0 is rejected, and so
        // is one whose fare query failed.
        if ("1".equals(payModeCode) && 0 == expressCost || fareQueryFailed) {
            ToastUtil.show("快递费用错误");
            return false;
        }
        return true;
    }

    @Override
    public DrugSendExtraDataVo buildExtraData() {
        // Only the address and carrier code travel with the order; the fare itself is reported
        // through the cloudPayExtraCost event.
        DrugSendExtraDataVo sendExtra = new DrugSendExtraDataVo();
        sendExtra.receiverAddressVo = address;
        sendExtra.deliveryModeCode = deliveryModeCode;
        return sendExtra;
    }

    @Override
    public void prepare(boolean needDecocting, String decoctingPackCapacity) {
        // Kept for buildPlanInfos, which adds them to herbal entries of the direct fare query.
        this.needDecocting = needDecocting;
        this.decoctingPackCapacity = decoctingPackCapacity;
        showExpressCompany();
    }

    @Override
    public void applyExpress(boolean needDecocting, String decoctingPackCapacity, ExpressCompanyVo company, ExpressPayModeVo payMode) {
        this.needDecocting = needDecocting;
        this.decoctingPackCapacity = decoctingPackCapacity;
        // Resets the fare and posts 0 first, so a fare from an earlier carrier never lingers. For
        // cash on delivery a second event confirms 0. For prepaid this method sends no query,
        // leaving expressCost at 0 and the fare view empty.
        expressCost = 0;
        fareQueryFailed = false;
        // Inflates the carrier stub on first use only, because ViewStub.inflate throws once the
        // stub has left its parent. showExpressCompany repeats these same lookups, so view ids
        // must match in both places.
        if (expressCompanyViewStub == null) {
            expressCompanyViewStub = activity.findViewById(R.id.express_company_view_stub);
            expressCompanyViewStub.inflate();
            expressCompanyLayout = activity.findViewById(R.id.express_company_layout);
            expressCompanyView = activity.findViewById(R.id.express_company_tv);
            expressCostView = activity.findViewById(R.id.express_cost_tv);
        }
        expressCostView.setText("");
        //设置快递费用
        EventBus.getDefault().post(new Event<>("cloudPayExtraCost", expressCost));
        // company and payMode are dereferenced only inside this branch, so callers for other store
        // types may pass null.
        if (storeInfo.storeType == 1) {
            expressCompanyView.setText(company.deliveryModeName);
            deliveryModeCode = company.deliveryModeCode;
            payModeCode = payMode.payModeCode;
            if (!"1".equals(payMode.payModeCode)) {
                expressCost = 0;
                expressCostView.setText("到付");
                //设置快递费用
                EventBus.getDefault().post(new Event<>("cloudPayExtraCost", expressCost));
            }
        }
        expressCompanyViewStub.setVisibility(View.VISIBLE);
        expressCompanyLayout.setVisibility(storeInfo.storeType == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideExpressCompany() {
        if (expressCompanyViewStub != null) {
            expressCompanyViewStub.setVisibility(View.GONE);
        }
    }

    //region 地址
    private void initAddressView() {
        // Inflated and wired on the first start; later starts only make the section visible again
        // and reuse the views and listeners.
        if (addressViewStub == null) {
            addressViewStub = activity.findViewById(R.id.express_address_view_stub);
            addressViewStub.inflate();
            unselectedAddressLayout = activity.findViewById(R.id.unselect_express_address_layout);
            selectedAddressLayout = activity.findViewById(R.id.selected_express_address_layout);
            receiverInfoView = activity.findViewById(R.id.receiver_info_tv);
            receiverAddressView = activity.findViewById(R.id.receiver_address_tv);
            unselectedAddressLayout.setOnClickListener(this::onUnselectedAddressClick);
            selectedAddressLayout.setOnClickListener(this::onSelectedAddressClick);
        } else {
            addressViewStub.setVisibility(View.VISIBLE);
        }
        // With no address yet, the empty prompt is shown and a default-address fetch is started;
        // the address itself is taken only from events in onEventBus.
        if (address == null) {
            unselectedAddressLayout.setVisibility(View.VISIBLE);
            selectedAddressLayout.setVisibility(View.GONE);
            DefaultAddressFetcher.getInstance().fetchDefaultAddress();
        } else {
            showSelectedAddress();
        }
    }

    private void onUnselectedAddressClick(View view) {
        openAddressManage();
    }

    private void onSelectedAddressClick(View view) {
        openAddressManage();
    }

    /**
     * Both address rows open the address manager, and a newly chosen address is read only from the
     * events handled in onEventBus.
     */
    private void openAddressManage() {
        ARouter.getInstance().build("/address/AddressManageActivity").navigation();
    }

    private void showSelectedAddress() {
        unselectedAddressLayout.setVisibility(View.GONE);
        selectedAddressLayout.setVisibility(View.VISIBLE);
        receiverInfoView.setText(StringUtils.joinWithSpace(address.consigneeName, address.consigneePhone));
        receiverAddressView.setText(address.getAddress());
    }

    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        if (TextUtils.equals(event.tag, "ChangeAddressEvent") || TextUtils.equals(event.tag, "GetDefaultAddressSuccessEvent")) {
            // event.data is cast without a check, so events with these two tags must carry an
            // AddressVo.
            address = (AddressVo) event.data;
            showSelectedAddress();
            // Re-queries only when a fare is already shown and that fare depends on the address: a
            // non-type-1 store, or a type-1 store that is prepaid. Example: a type-1 store with
            // payModeCode "2" shows the cash-on-delivery label, so the text is not empty, but the
            // query is skipped and the fare stays 0.
            if (expressCostView != null && !TextUtils.isEmpty(expressCostView.getText())
                    && (storeInfo.storeType != 1 || "1".equals(payModeCode))) {
                queryExpressCost();
            }
        }
    }
    //endregion

    //region 配送方式

    private void showExpressCompany() {
        // Clears carrier, fare and failure state and posts 0 before anything else, so the page
        // total drops any fare from an earlier selection.
        expressCost = 0;
        fareQueryFailed = false;
        if (expressCompanyViewStub == null) {
            expressCompanyViewStub = activity.findViewById(R.id.express_company_view_stub);
            expressCompanyViewStub.inflate();
            expressCompanyLayout = activity.findViewById(R.id.express_company_layout);
            expressCompanyView = activity.findViewById(R.id.express_company_tv);
            expressCostView = activity.findViewById(R.id.express_cost_tv);
        }
        expressCompanyView.setText("");
        expressCostView.setText("");
        //设置快递费用
        EventBus.getDefault().post(new Event<>("cloudPayExtraCost", expressCost));
        // A type-1 store waits for a tap on the carrier row. Other stores have no carrier choice
        // and query the fare at once; that query reads address.cityId, so an address must already
        // be set.
        if (storeInfo.storeType == 1) {
            ClickUtil.setOnClickListener(expressCompanyView, this::onExpressCompanyClick);
        } else {
            queryExpressCost();
        }
        expressCompanyViewStub.setVisibility(View.VISIBLE);
        expressCompanyLayout.setVisibility(storeInfo.storeType == 1 ? View.VISIBLE : View.GONE);
    }

    private void onExpressCompanyClick(View view) {
        // Companies are reloaded on each tap, but only once an address exists, since the later
        // billing rules need its city and province.
        if (address == null) {
            ToastUtil.show("请先选择收货地址");
        } else {
            loadExpressCompanies();
        }
    }

    private void loadExpressCompanies() {
        // Uses the hospital code of the first merging item, so mergingItems must not be empty. A
        // failure only shows a toast and leaves the previous carrier as it was.
        HttpClient.getInstance()
                .url("auth/sysPayCof/getDeliveryModeCof")
                .addParam("hospitalCode", mergingItems.get(0).hospitalCode)
                .addParam("moduleId", "028000")
                .request(new ObjectResponseParser<List<ExpressCompanyVo>>() {
                })
                .subscribe(new ApiObserver<List<ExpressCompanyVo>>() {
                    @Override
                    protected void onSuccess(List<ExpressCompanyVo> data) {
                        onCompaniesLoaded(data);
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show("获取快递列表失败");
                    }
                });
    }

    protected void onCompaniesLoaded(List<ExpressCompanyVo> companies) {
        // Replaces the contents in place, so companyNames and onCompanySelected index the same
        // list.
        this.companies.clear();
        this.companies.addAll(companies);
        showCompanyPicker(activity);
    }

    private void showCompanyPicker(BaseLoadingActivity activity) {
        // Built once, on the first load, and reused for later shows.
        if (companyPicker == null) {
            companyPicker = new ItemPickerDialog(activity)
                    .setItems(companyNames())
                    .setCancelable(true)
                    .setTitle("请选择承运商")
                    .setTitleSize(14)
                    .setTitleColor(R.color.text_tips)
                    .setOnItemClickListener(this::onCompanySelected)
                    .build();
        }
        companyPicker.show();
    }

    private void onCompanySelected(int which) {
        // Stores the carrier code before the pay-mode query, because that query sends it.
        ExpressCompanyVo company = companies.get(which);
        expressCompanyView.setText(company.deliveryModeName);
        deliveryModeCode = company.deliveryModeCode;
        loadExpressPayMode();
    }

    private List<String> companyNames() {
        List<String> list = new ArrayList<>();
        for (ExpressCompanyVo company : companies) {
            list.add(company.deliveryModeName);
        }
        return list;
    }
    //endregion

    //region 查询快递支付方式
    private void loadExpressPayMode() {
        // Bound to the activity's DESTROY event so a late response does not reach destroyed views.
        // doFinally dismisses the loading dialog on success, error or disposal.
        HttpClient.getInstance()
                .url("auth/diagnosisPayment/getExpressPayMode")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("moduleId", "028000")
                .addParam("deliveryModeCode", deliveryModeCode)
                .request(new ObjectResponseParser<ExpressPayModeVo>() {
                })
                .compose(ClickUtil.bindUntilEvent(activity, ActivityEvent.DESTROY))
                .doOnSubscribe(this::showFareLoading)
                .doFinally(this::hideFareLoading)
                .subscribe(new ApiObserver<ExpressPayModeVo>() {
                    @Override
                    protected void onSuccess(ExpressPayModeVo payModeVo) {
                        onExpressPayModeLoaded(payModeVo);
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    /**
     * Method references for doOnSubscribe and doFinally; the throws clauses match RxJava's
     * Consumer and Action signatures.
     */
    private void showFareLoading(Disposable disposable) throws Exception {
        activity.showLoadingDialog("快递费用查询中...");
    }

    private void hideFareLoading() throws Exception {
        activity.dismissLoadingDialog();
    }

    protected void onExpressPayModeLoaded(ExpressPayModeVo payModeVo) {
        // A null body leaves the previous pay mode and fare unchanged. Pay mode "1" is prepaid and
        // fetches a fare; any other value means cash on delivery with a fare of 0.
        if (payModeVo != null) {
            payModeCode = payModeVo.payModeCode;
            if ("1".equals(payModeVo.payModeCode)) {
                queryExpressCost();
            } else {
                expressCost = 0;
                expressCostView.setText("到付");
                //设置快递费用
                EventBus.getDefault().post(new Event<>("cloudPayExtraCost", expressCost));
            }
        }
    }
    //endregion

    //region 查询快递费用
    /*
     * 查询快递费用
     */
    private void queryExpressCost() {
        // Type 1 prices through billing rules built from carrier, region and item counts; other
        // stores ask for a fare by store code, city and plan contents.
        if (storeInfo.storeType == 1) {
            HttpClient.getInstance()
                    .url("auth/sysBillingRule/getExpressCost")
                    .addParam("sysBillingRuleList", buildBillingRules())
                    .request(new ObjectResponseParser<ExpressCostVo>() {
                    })
                    .compose(ClickUtil.bindUntilEvent(activity, ActivityEvent.DESTROY))
                    .doOnSubscribe(this::showCostLoading)
                    .doFinally(this::hideCostLoading)
                    .subscribe(new ApiObserver<ExpressCostVo>() {
                        @Override
                        protected void onSuccess(ExpressCostVo data) {
                            onExpressCostLoaded(data);
                        }

                        @Override
                        public void onError(HttpException e) {
                            // Clearing the text makes validate report a missing carrier for type-1
                            // stores; fareQueryFailed is not changed on this path.
                            expressCostView.setText("");
                            ToastUtil.show(e.getMessage());
                        }
                    });
        } else {
            HttpClient.getInstance()
                    .url("auth/diagnosisPayment/queryFare")
                    .addParam("storeId", storeInfo.storeCode)
                    .addParam("regionCode", address.cityId)
                    .addParam("planInfos", buildPlanInfos())
                    .request(new ObjectResponseParser<ExpressCostVo>() {
                    }).subscribe(new ApiObserver<ExpressCostVo>() {
                @Override
                protected void onSuccess(ExpressCostVo data) {
                    // deliveryFee arrives as a string, and a non-numeric value makes parseDouble
                    // throw inside onSuccess.
                    expressCost = Double.parseDouble(data.deliveryFee);
                    fareQueryFailed = false;
                    expressCostView.setText(PriceFormatUtils.formatPrice(expressCost, 12, 16));
                    //设置快递费用
                    EventBus.getDefault().post(new Event<>("cloudPayExtraCost", expressCost));
                }

                @Override
                public void onError(HttpException e) {
                    // Marks the failure so validate blocks submission until a later query succeeds
                    // or the carrier state is reset.
                    fareQueryFailed = true;
                    expressCostView.setText("");
                    ToastUtil.show(e.getMessage());
                }
            });
        }
    }

    /**
     * Same dialog pair as showFareLoading, used by the billing-rule query.
     */
    private void showCostLoading(Disposable disposable) throws Exception {
        activity.showLoadingDialog("快递费用查询中...");
    }

    private void hideCostLoading() throws Exception {
        activity.dismissLoadingDialog();
    }

    protected void onExpressCostLoaded(ExpressCostVo costVo) {
        // A missing or non-numeric expressCost is logged and skipped, leaving expressCost and its
        // text at their earlier values; the event below still posts that earlier value.
        try {
            expressCost = Double.parseDouble(costVo.expressCost);
            expressCostView.setText(PriceFormatUtils.formatPrice(expressCost, 12, 16));
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }
        //设置快递费用
        EventBus.getDefault().post(new Event<>("cloudPayExtraCost", expressCost));
    }

    public List<SysBillingRuleVo> buildBillingRules() {
        List<SysBillingRuleVo> sysBillingRuleVoList = new ArrayList<>();
        // Builds one rule per merging item, all sharing the address region and the carrier. A null
        // or empty list gives an empty result.
        if (CollectionUtils.isNotEmpty(mergingItems)) {
            for (ToPayMergingItemVo vo : mergingItems) {
                SysBillingRuleVo sys = new SysBillingRuleVo();
                sys.cityCode = address.cityId;
                sys.deliveryModeCode = deliveryModeCode;
                // 药品类别：1-西药成药、2-中药
                sys.drugType = vo.isChineseHerbalMedicine() ? 2 : 1;
                sys.hospitalCode = UserSession.getLoginUser().getHospitalCode();
                sys.moduleId = "028000";

                // Western-medicine items add their itemNumber values to piece, and herbal items
                // add their recipeNumber values. For example, details with itemNumber "2" and "3"
                // add 5 to piece. Items of neither kind add nothing, and a non-numeric count
                // throws NumberFormatException out of this method.
                if (CollectionUtils.isNotEmpty(vo.detailsItems)) {
                    if (vo.isWesternMedicine()) {
                        for (ToPayDetailItemVo toPayDetailItemVo : vo.detailsItems) {
                            sys.piece += Double.parseDouble(toPayDetailItemVo.itemNumber);
                        }
                    } else if (vo.isChineseHerbalMedicine()) {
                        for (ToPayDetailItemVo toPayDetailItemVo : vo.detailsItems) {
                            sys.piece += Double.parseDouble(toPayDetailItemVo.recipeNumber);
                        }
                    }
                }
                sys.provinceCode = address.provinceId;
                sysBillingRuleVoList.add(sys);
            }
        }

        return sysBillingRuleVoList;
    }

    public List buildPlanInfos() {
        List<JSONObject> planInfoJsonArray = new ArrayList();
        // Builds one JSON object per merging item. Herbal items also carry the pack capacity, the
        // recipe count of their first detail as the pack number, and needDecocting as "1" or "0".
        for (ToPayMergingItemVo vo : mergingItems) {
            JSONObject planInfo = new JSONObject();
            if (vo.isChineseHerbalMedicine()) {
                planInfo.put("decoctingPackCapacity", decoctingPackCapacity);
                // get(0) throws on an empty list, so herbal items need at least one detail.
                planInfo.put("decoctingPackNum", vo.detailsItems.get(0).recipeNumber);
            }
            List detailsJson = new ArrayList();
            // Each detail becomes a commercialId plus a qty, copied from itemCode and itemNumber
            // as stored.
            for (ToPayDetailItemVo detailsItem : vo.detailsItems) {
                JSONObject detailJson = new JSONObject();
                detailJson.put("commercialId", detailsItem.itemCode);
                detailJson.put("qty", detailsItem.itemNumber);
                detailsJson.add(detailJson);
            }
            planInfo.put("details", detailsJson);
            if (vo.isChineseHerbalMedicine()) {
                planInfo.put("needDecocting", needDecocting ? "1" : "0");
            }
            planInfoJsonArray.add(planInfo);
        }
        return planInfoJsonArray;
    }
    //endregion

    @Override
    public int getType() {
        // 1 marks express delivery; SelfPickupStrategy returns 2.
        return 1;
    }
}
