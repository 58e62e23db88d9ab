/*
 * Lists the dispensing units available for the pending fees and hands the chosen one back through
 * an event bus post. loadData first takes one position fix, then requests the unit list for the
 * hospital and fee numbers using that position; the same latitude and longitude fields are read
 * while binding rows to show each unit's distance. The hospital code comes from the first pay item
 * passed in the intent, or from the logged-in user when none are passed. Rows allow dialling the
 * unit's phone or selecting the unit, which closes the screen.
 */
package com.dallavan.pay.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.common.feature.CallPhoneHelper;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.map_baidu.BaiduLocator;
import com.dallavan.map_baidu.BaiduNavigationHelper;
import com.dallavan.pay.R;
import com.dallavan.pay.model.DrugProviderInfoVo;
import com.dallavan.pay.model.DrugStoreInfoVo;
import com.dallavan.pay.model.ToPayMergingItemVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 选择配药单位
 */
@Route(path = "/pay/SelectDispatchDrugUnitActivity")
public class SelectDispatchDrugUnitActivity extends BaseRvActivity<DrugStoreInfoVo> {
    @Autowired(name = "drugSendType")
    int drugSendType;

    // -360.0 marks a position that has not been located yet
    private double latitude = -360.0, longitude = -360.0;
    private boolean locationReceived;
    /**
     * Sent as the hospitalCode parameter of the supplier request.
     */
    private String hospitalCode;

    private CallPhoneHelper phoneDialer;
    private ArrayList<ToPayMergingItemVo> toPayMergingItems;
    private BaiduLocator locationHelper;
    private BaiduNavigationHelper mapNavigator;

    @Override
    protected void initViews() {
        initToolbar("配药单位");
        phoneDialer = new CallPhoneHelper(this);
        mapNavigator = new BaiduNavigationHelper(this);

        // May be null when the extra is absent; CollectionUtils.isNotEmpty treats null as empty,
        // so the user's hospital is used then.
        toPayMergingItems = getIntent().getParcelableArrayListExtra("toPayMergingItemList");
        if (CollectionUtils.isNotEmpty(toPayMergingItems)) {
            // Only the first item's hospital code is used for the request.
            hospitalCode = toPayMergingItems.get(0).hospitalCode;
        } else {
            hospitalCode = UserSession.getLoginUser().getHospitalCode();
        }
    }

    @Override
    protected MultiItemTypeAdapter<DrugStoreInfoVo> createAdapter(List<DrugStoreInfoVo> data) {
        return new CommonAdapter<DrugStoreInfoVo>(mContext, R.layout.pay_item_drug_unit, data) {

            @Override
            protected void convert(ViewHolder holder, DrugStoreInfoVo drugStore, int position) {
                bindItem(holder, drugStore, position);
            }

            protected void bindItem(ViewHolder holder, DrugStoreInfoVo drugProvider, int position) {
                // Skipped while either coordinate still holds the -360.0 sentinel, meaning no fix
                // has succeeded yet.
                if (latitude != -360.0 && longitude != -360.0) {
                    long distance = calculateDistance(latitude, longitude, drugProvider.position.latitude, drugProvider.position.longitude);
                    // Stores the text on the item itself, so the posted selection carries the
                    // distance string.
                    drugProvider.distance = formatDistance(distance);
                    holder.setText(R.id.hosp_distance_tv, drugProvider.distance);
                }
                holder
                        .setText(R.id.hosp_name_tv, drugProvider.storeName)
                        .setText(R.id.hosp_address_tv, drugProvider.address)
                        .setText(R.id.hosp_phone_num_tv, drugProvider.phone)
                        .setVisible(R.id.boil_drug_flag_tv, drugProvider.decoctingFlag == 1)
                        .setOnClickListener(R.id.hosp_phone_num_tv, view -> onPhoneClick(drugProvider, view))
                        .setOnClickListener(R.id.hosp_address_tv, this::onAddressClick);
                TextView drugTotalFeeTv = (TextView) holder.getView(R.id.drug_total_fee_tv);
                drugTotalFeeTv.setText(PriceFormatUtils.formatPrice(drugProvider.totalPrice, 18, 18));
                // Tapping anywhere on the row selects the unit.
                holder.getItemView().setOnClickListener(view -> onItemClick(drugProvider, view));
            }

            private void onPhoneClick(DrugStoreInfoVo item, View v) {
                phoneDialer.dial(item.phone);
            }

            // Consumes address clicks without further action
            private void onAddressClick(View v) {
            }

            private void onItemClick(DrugStoreInfoVo item, View v) {
                // The selected unit is posted under the drugProviderInfoEvent tag for a subscriber
                // to receive.
                EventBus.getDefault().post(new Event<>("drugProviderInfoEvent", item));
                finish();
            }
        };
    }

    /**
     * Examples: 850 gives "850m", 2000 gives "2km", and 1234 gives "1.23km".
     */
    private String formatDistance(long distance) {
        String distanceStr;
        if (distance < 1000) {
            distanceStr = distance + "m";
        } else {
            if (distance % 1000 == 0) {
                distanceStr = distance / 1000 + "km";
            } else {
                distanceStr = String.format("%.2f", Long.valueOf(distance).doubleValue() / Long.valueOf(1000).doubleValue()) + "km";
            }
        }

        return distanceStr;
    }

    @Override
    protected void loadData() {
        // The locator is kept in the field so later reloads reuse it.
        if (locationHelper == null) {
            locationHelper = new BaiduLocator();
        }
        locationHelper.startLocationWithListener(mContext, new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Success or failure, the locator stops and the request is made; after a failure
                // the coordinates keep their previous values, -360.0 if none.
                if (bdLocation != null) {
                    if (bdLocation.getLongitude() != Double.MIN_VALUE) {
                        locationReceived = true;
                        latitude = bdLocation.getLatitude();
                        longitude = bdLocation.getLongitude();
                    } else {
                        ToastUtil.show("定位失败");
                    }
                } else {
                    ToastUtil.show("定位失败，请打开GPS完成定位");
                }
                locationHelper.stopLocation();
                requestDrugSuppliers();
            }
        });
    }

    private void requestDrugSuppliers() {
        HttpClient.getInstance().url("auth/diagnosisPayment/findRecipeSuppliers")// 获取配药单位列表
                .addParam("longitude", longitude)// 当前位置经度
                .addParam("latitude", latitude)// 当前位置纬度
                .addParam("hospitalCode", hospitalCode)
                .addParam("feeNoList", getFeeNoList())
                .request(new ObjectResponseParser<DrugProviderInfoVo>() {})
                .compose(ClickUtil.bindLifecycle(this, this))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object baseVo) {
                        handleProviderInfo((DrugProviderInfoVo) baseVo);
                    }

                    protected void handleProviderInfo(DrugProviderInfoVo response) {
                        // A null or empty storesInfo shows the empty state instead of the list.
                        if (CollectionUtils.isNotEmpty(response.storesInfo)) {
                            onDataLoaded(response.storesInfo);
                        } else {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onError(HttpException httpException) {
                        // Passes the exception message to the base class's error display.
                        onLoadError(httpException.getMessage());
                    }
                });
    }

    /**
     * Collects feeNo values in item order; returns an empty list when no items were passed.
     */
    private Object getFeeNoList() {
        List<String> feeNoList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(toPayMergingItems)) {
            for (ToPayMergingItemVo item : toPayMergingItems) {
                feeNoList.add(item.feeNo);
            }
        }

        return feeNoList;
    }

    /**
     * Haversine great-circle distance with a radius of 6378.137 km, returned in whole metres.
     * Example: 0.01 degrees of latitude is 0.000174533 rad, times 6378.137 gives 1.113195 km,
     * which rounds to 1.1132, then 1113.2 m, truncated to 1113.
     */
    private long calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double earthRadius = 6378.137;
        double radLatitude1 = toRadians(latitude1);
        double radLatitude2 = toRadians(latitude2);
        double latitudeDiff = radLatitude1 - radLatitude2;
        double longitudeDiff = toRadians(longitude1) - toRadians(longitude2);

        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latitudeDiff / 2), 2) +
                Math.cos(radLatitude1) * Math.cos(radLatitude2) * Math.pow(Math.sin(longitudeDiff / 2), 2)));
        distance = distance * earthRadius;
        // Rounds the kilometres to four decimals, which is 0.1 m.
        distance = Math.round(distance * 10000) / 10000.0;

        // The cast truncates toward zero, so 1113.2 m becomes 1113.
        return (long) (distance * 1000);
    }

    /**
     * Converts degrees to radians, matching Math.toRadians.
     */
    private static double toRadians(double degree) {
        return degree * Math.PI / 180.0;
    }
}
