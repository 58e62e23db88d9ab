/*
 * Lets the user pick a province, city and area, plus a typed detail address for some address
 * kinds, and returns them to the caller as an activity result. The intent extra "type" chooses the
 * heading and whether the detail field is shown and required. Tapping the container opens
 * RegionPickerPopup, loading the region list from the server first when the popup has none. A pick
 * fills the region text and the three selected region objects, and Save validates them and hands
 * everything back with RESULT_OK.
 */
package com.dallavan.hospitalization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.address.region.RegionPickerPopup;
import com.dallavan.address.model.CommonAddressVo;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.hospitalization.R;

import java.util.List;

/**
 * 选择地址
 */
public class HospitalizationAppointmentSelectAddressActivity extends BaseActivity {
    private TextView titleView;
    private RelativeLayout containerLayout;
    private TextView firstAddressView;
    private EditText detailAddressView;
    private TextView saveButton;

    /**
     * From the "type" extra, default 0: 0 current residence, 1 native place, 2 birthplace, 3
     * household registration, any other value a generic heading.
     */
    private int addressType;
    private RegionPickerPopup addressPicker;
    /**
     * Server region list, kept so showLocalPicker can hand it to the popup again.
     */
    private List<CommonAddressVo> regionList;
    /**
     * The three selections are set together in onAddressPicked; until a pick they are null and are
     * returned that way on save.
     */
    private CommonAddressVo selectedProvince;
    private CommonAddressVo selectedCity;
    private CommonAddressVo selectedArea;
    private HttpRequest regionHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization_appointment_select_address);
        initViews();
        // updateTitle must run after initViews because it hides detailAddressView.
        updateTitle();
        bindListeners();
    }

    private void updateTitle() {
        addressType = getIntent().getIntExtra("type", 0);
        if (addressType == 1) {
            titleView.setText("请选择籍贯地址");
            // Types 1 and 2 hide the detail field, and the save check skips the detail requirement
            // for the same two types.
            detailAddressView.setVisibility(View.GONE);
        } else if (addressType == 0) {
            titleView.setText("请选择现居住地址");
        } else if (addressType == 2) {
            titleView.setText("请选择出生地址");
            detailAddressView.setVisibility(View.GONE);
        } else if (addressType == 3) {
            titleView.setText("请选择户口地址");
        } else {
            titleView.setText("请选择地址");
        }
    }

    private void bindListeners() {
        ClickUtil.setOnClickListener(containerLayout, v -> onSelectAddressClick(v));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstAddress = firstAddressView.getText().toString().trim();
                // The region text must be non-empty after trimming before any result is returned.
                if (TextUtils.isEmpty(firstAddress)) {
                    ToastUtil.show("请选择街道");
                    return;
                }
                String detailAddress = detailAddressView.getText().toString().trim();
                // For example, type 0 with an empty detail is rejected, while type 2 with an empty
                // detail passes and returns an empty string.
                if (TextUtils.isEmpty(detailAddress) && addressType != 1 &&addressType != 2) {
                    ToastUtil.show("请填写具体地址");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("address",firstAddress);
                intent.putExtra("detailAddress",detailAddress);
                intent.putExtra("selectedProvinceVo",selectedProvince);
                intent.putExtra("selectedCityVo",selectedCity);
                intent.putExtra("selectedAreaVo",selectedArea);
                // The result carries both texts and the three picked region objects.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void onSelectAddressClick(View v) {
        // Hides the soft keyboard so it does not cover the popup.
        KeyboardUtils.hideKeyboard(this);
        if (addressPicker == null) {
            addressPicker = new RegionPickerPopup(this);
        }
        // The server is asked only when the popup reports it has no provinces; otherwise the
        // stored list is shown directly.
        if (addressPicker.hasProvinces()) {
            showLocalPicker();
        } else {
            loadRegions();
        }
    }

    private void showLocalPicker() {
        addressPicker.setProvinces(regionList)
                .setListener((province, city, area) -> onAddressPicked(province, city, area))
                .show();
    }

    private void onAddressPicked(CommonAddressVo province, CommonAddressVo city, CommonAddressVo area) {
        selectedProvince = province;
        selectedCity = city;
        selectedArea = area;
        // Titles are joined with no separator, so province "A", city "B" and area "C" display as
        // "ABC".
        firstAddressView.setText(selectedProvince.title + selectedCity.title + selectedArea.title);
    }

    private void loadRegions() {
        // Cancelling the loading dialog cancels the request, and onFinish dismisses the dialog
        // when the request ends.
        showLoadingDialog(() -> cancelRegionRequest());
        if (regionHttp == null) {
            regionHttp = new HttpRequest();
        }
        regionHttp.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/shippingAddress/getRegionLevelList")
                .addParam("pid", 1)
                .onSuccess((jsonResult, data, pageTotal) -> onRegionsLoaded(jsonResult, data, pageTotal))
                .onFail((code, msg) -> onRegionsError(code, msg))
                .onFinish(() -> dismissLoadingDialog())
                .execute(this);
    }

    private void cancelRegionRequest() {
        regionHttp.cancel();
    }

    private void onRegionsLoaded(String jsonResult, String data, String pageTotal) {
        regionList = JSON.parseArray(data, CommonAddressVo.class);
        // A null or empty list shows a failure toast and leaves the picker closed.
        if (regionList != null && regionList.size() > 0) {
            showLocalPicker();
        } else {
            ToastUtil.show("请求失败");
        }
    }

    /**
     * Static, so it only shows the server message and changes no state.
     */
    private static void onRegionsError(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void initViews() {
        initToolbar("选择地址");
        titleView = (TextView) findViewById(R.id.select_address_title);
        containerLayout = (RelativeLayout) findViewById(R.id.select_address_container);
        firstAddressView = (TextView) findViewById(R.id.select_address_first_address);
        detailAddressView = (EditText) findViewById(R.id.select_address_second_address);
        saveButton = (TextView) findViewById(R.id.select_address_save_btn);
    }
}
