/*
 * Shows the screen that follows a remote-service order, choosing one of three layouts from the
 * routed delivery code, or only a view-order button when the checklist flag is set. The flag, the
 * code and the order object are filled from the launching intent's extras; the order supplies
 * hospital name, address and coordinates for the self-pickup and submitted layouts. Each
 * view-order action either opens the order history web page through the router or posts an event,
 * and then closes this screen. Tapping the hospital address asks for location permission, takes
 * one position fix and offers Baidu map navigation from that position to the hospital.
 */
package com.dallavan.pay.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.map_baidu.BaiduLocator;
import com.dallavan.map_baidu.BaiduNavigationHelper;
import com.dallavan.pay.R;
import com.dallavan.pay.model.OrderSubmitVo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付成功
 * <p>
 * 配送方式:<br>
 * 0 快递配送<br>
 * 1 自提配送<br>
 * 2 无<br>
 */
@Route(path = "/pay/CloudPaySucceedActivity")
public class RemoteServicePaySucceedActivity extends BaseActivity {
    /**
     * When the extra is missing this stays 0, so the express layout is shown.
     */
    @Autowired(name = "drugPaySucceedWay")
    int succeedWay;
    /**
     * Dereferenced without a null check in the self-pickup and submitted layouts and in the
     * navigation handlers, so those modes need this extra.
     */
    @Autowired(name = "orderSubmitVo")
    OrderSubmitVo orderSubmitVo;
    /**
     * When true, the delivery code is ignored and only the view-order button is shown.
     */
    @Autowired(name = "isCheckList")
    boolean isCheckList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_pay_succeed);
        // Only code 2 gets the order-placed title; 0, 1 and any other value get the
        // payment-succeeded title.
        initToolbar(succeedWay == 2 ? "下单成功" : "支付成功");
        showDeliveryView(succeedWay);
    }

    private void showDeliveryView(int succeedWay) {
        // Checked before the switch, so the checklist case wins over every delivery code.
        if (isCheckList) {
            showViewOrderButton();
            return;
        }
        // A value outside 0 to 2 matches no case, so no stub is inflated and only the base layout
        // shows.
        switch (succeedWay) {
            case 0:
                showExpressDeliveryView();
                break;
            case 1:
                showByselfDeliveryView();
                break;
            case 2:
                showSubmitSucceedView();
                break;
        }
    }

    private void showViewOrderButton() {
        // Reuses the express stub for its button and relabels it; a ViewStub can be inflated once,
        // so only one show method may run per screen.
        ViewStub viewStub = findViewById(R.id.byexpress_delivery_view_stub);
        viewStub.inflate();
        RoundTextView scanDrugOrderButton = findViewById(R.id.scan_drug_order_rtv);
        scanDrugOrderButton.setText("查看订单");
        scanDrugOrderButton.setOnClickListener(this::postShowPayedEvent);
    }

    private void postShowPayedEvent(View v) {
        // Lets a subscriber for this event tag open the paid orders instead of the web page, then
        // closes this screen.
        EventBus.getDefault().post(new Event<>("ShowPayedFragmentEvent"));
        finish();
    }

    /**
     * 下单成功
     */
    private void showSubmitSucceedView() {
        ViewStub viewStub = findViewById(R.id.submit_order_succeed_view_stub);
        viewStub.inflate();
        // The self-pickup and submitted stubs share these view ids, so the lookup finds the views
        // of whichever stub was just inflated.
        setText(R.id.hosp_name_tv, orderSubmitVo.hospitalName);
        setText(R.id.hosp_address_tv, orderSubmitVo.hospitalAddress);
        ClickUtil.setOnClickListener(findViewById(R.id.scan_drug_order_tv), this::onViewOrderClick);
        ClickUtil.setOnClickListener(findViewById(R.id.hosp_address_tv), this::onHospitalAddressClick);
    }

    private void onViewOrderClick(View v) {
        openRemoteServiceWeb();
    }

    private void onHospitalAddressClick(View v) {
        navigateToHospital(orderSubmitVo.hospitalLatitude, orderSubmitVo.hospitalLongitude, orderSubmitVo.hospitalName);
    }

    private void showByselfDeliveryView() {
        ViewStub viewStub = findViewById(R.id.byself_delivery_view_stub);
        viewStub.inflate();
        setText(R.id.hosp_name_tv, orderSubmitVo.hospitalName);
        setText(R.id.hosp_address_tv, orderSubmitVo.hospitalAddress);
        // Only the self-pickup layout shows the store address of the dispensing unit.
        setText(R.id.drug_provider_tv, orderSubmitVo.storeAddress);
        ClickUtil.setOnClickListener(findViewById(R.id.scan_drug_order_tv), this::onViewOrderSelfClick);
        ClickUtil.setOnClickListener(findViewById(R.id.hosp_address_tv), this::onHospitalAddressSelfClick);
    }

    private void onViewOrderSelfClick(View v) {
        openRemoteServiceWeb();
    }

    private void onHospitalAddressSelfClick(View v) {
        navigateToHospital(orderSubmitVo.hospitalLatitude, orderSubmitVo.hospitalLongitude, orderSubmitVo.hospitalName);
    }

    private void showExpressDeliveryView() {
        ViewStub viewStub = findViewById(R.id.byexpress_delivery_view_stub);
        viewStub.inflate();
        ClickUtil.setOnClickListener(findViewById(R.id.scan_drug_order_rtv), this::onViewOrderExpressClick);
    }

    private void onViewOrderExpressClick(View v) {
        openRemoteServiceWeb();
    }

    private void openRemoteServiceWeb() {
        // Opens the order history page; finish() follows so Back does not return to this screen.
        ARouter.getInstance()
                .build("/remoteservice/RemoteServiceWebActivity")
                .withString("url", H5PageUrls.getOrderHistoryUrl())
                .navigation();
        finish();
    }

    private void navigateToHospital(double hospitalLatitude, double hospitalLongitude, String hospitalName) {
        // Location is requested only from the permission-granted callback.
        PermissionHelper.requestLocationPermission(new RxPermissions(this), new PermissionHelper.PermissionCallback2() {
            @Override
            public void onPermissionGranted() {
                // A new locator is created on each tap and stopped after its first callback.
                BaiduLocator baiduLocator = new BaiduLocator();
                baiduLocator.startLocationWithListener(mContext, new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        if (bdLocation != null) {
                            // A longitude equal to Double.MIN_VALUE is treated as a failed fix, so
                            // no dialog is offered.
                            if (bdLocation.getLongitude() != Double.MIN_VALUE) {
                                double latitude = bdLocation.getLatitude();
                                double longitude = bdLocation.getLongitude();

                                new DialogViews.AlertDialogBuilder(mContext)
                                        .setMessage("是否打开百度地图导航到医院？")
                                        .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                                        .setNegativeButton("取消", (DialogInterface dialog, int which) -> {
                                            dialog.dismiss();
                                        })
                                        .setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                                            dialog.dismiss();
                                            BaiduNavigationHelper mapNavigationHelper = new BaiduNavigationHelper(mContext);
                                            // Routes from the fix just received to the order's
                                            // hospital coordinates.
                                            mapNavigationHelper.openNavigationToCoordinates(latitude, longitude, hospitalLatitude, hospitalLongitude, hospitalName);
                                        })
                                        .create()
                                        .show();
                            } else {
                                ToastUtil.show("定位失败");
                            }
                        } else {
                            ToastUtil.show("定位失败，请打开GPS完成定位");
                        }
                        // Runs after success and both failure paths, so each tap handles at most
                        // one position callback.
                        baiduLocator.stopLocation();
                    }
                });
            }
        });
    }
}
