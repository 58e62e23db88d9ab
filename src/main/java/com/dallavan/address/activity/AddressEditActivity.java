/*
 * Screen for adding or editing a shipping or service address. The two routed flags pick the
 * wording, and in edit mode the passed AddressVo pre-fills the form and seeds the selected
 * province, city and county. Tapping the region row creates the picker on first use and fetches
 * the region list from the server when the picker has none, then shows it; the picker's callback
 * stores the three chosen levels. Save checks the fields in a fixed order, posts every field to
 * the add-or-update endpoint, and on success broadcasts an EventBus event so the list screen
 * reloads, then closes.
 */
package com.dallavan.address.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.address.R;
import com.dallavan.address.model.CommonAddressVo;
import com.dallavan.address.region.RegionPickerPopup;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加/编辑收货地址
 */
@Route(path = "/address/AddressEditActivity")
public class AddressEditActivity extends BaseActivity {
    /**
     * Selects edit mode: it sets the title, triggers pre-filling in initViews, adds the id to the
     * save request and chooses which success event is posted.
     */
    @Autowired(name = "isModify")
    boolean isModify;
    /**
     * Only changes wording: the title and the name label switch to the service-address variants.
     */
    @Autowired(name = "isFromHLY")
    boolean isFromHLY;
    /**
     * Read only when isModify is true, by initViews, onDefaultToggle and saveAddress.
     */
    @Autowired(name = "addressVo")
    AddressVo addressVo;
    private EditText nameEdit, mobileEdit, detailAddressEdit;
    private TextView provinceCityAreaText;
    /**
     * Created on the first tap of the region row and kept, so later taps reuse it instead of
     * building a new popup.
     */
    private RegionPickerPopup regionPicker;
    private ImageView defaultAddressImage;

    /**
     * Toggle state: false for a new address, copied from addressVo in edit mode, and sent as 1 or
     * 0 on save.
     */
    private boolean isDefault;
    /**
     * Filled by onRegionListSuccess from the response data and handed to the picker each time it
     * is shown.
     */
    private List<CommonAddressVo> regions;
    /**
     * Current region selection whose title and id go into the save request. In add mode these stay
     * null until setRegion runs.
     */
    private CommonAddressVo province, city, county;
    // 地区列表请求
    private HttpRequest regionRequest;
    // 保存地址请求
    private HttpRequest saveRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity_edit);
        initViews();
        bindListeners();
    }

    /**
     * For example, isModify true with isFromHLY false gives "编辑收货地址", and both false gives
     * "新增收货地址".
     */
    private String buildTitle() {
        if (isModify) {
            return isFromHLY ? "编辑服务地址" : "编辑收货地址";
        } else return isFromHLY ? "新增服务地址" : "新增收货地址";
    }

    private void initViews() {
        initToolbar(buildTitle());

        ((TextView) findViewById(R.id.name_tv)).setText(isFromHLY ? "姓名" : "收货人姓名");
        nameEdit = findViewById(R.id.name_edt);
        mobileEdit = findViewById(R.id.mobile_edt);
        detailAddressEdit = findViewById(R.id.detail_address_edt);
        provinceCityAreaText = findViewById(R.id.province_city_area_tv);
        defaultAddressImage = findViewById(R.id.default_address_iv);
        // In edit mode the stored ids and titles become the selection, so saving without reopening
        // the picker sends the original region.
        if (isModify) {
            province = new CommonAddressVo();
            // An empty id string becomes 0. A non-empty id must be numeric, or Integer.valueOf
            // throws NumberFormatException.
            province.id = TextUtils.isEmpty(addressVo.provinceId) ? 0 : Integer.valueOf(addressVo.provinceId);
            province.title = addressVo.province;
            city = new CommonAddressVo();
            city.id = TextUtils.isEmpty(addressVo.cityId) ? 0 : Integer.valueOf(addressVo.cityId);
            city.title = addressVo.city;
            county = new CommonAddressVo();
            county.id = TextUtils.isEmpty(addressVo.countyId) ? 0 : Integer.valueOf(addressVo.countyId);
            county.title = addressVo.county;

            nameEdit.setText(addressVo.consigneeName);
            mobileEdit.setText(addressVo.consigneePhone);
            detailAddressEdit.setText(addressVo.detailedAddress);
            provinceCityAreaText.setText(addressVo.getProvinceCityAreaStr());
            // Starting isDefault from the stored value keeps the toggle image and the saved value
            // in step.
            isDefault = addressVo.isDefaultAddress();
            defaultAddressImage.setImageResource(addressVo.isDefaultAddress() ? R.drawable.common_btn_on : R.drawable.common_btn_off);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showRegionPicker() {
        // Regions are passed on every show; the listener routes the picked levels to setRegion.
        regionPicker.setProvinces(regions)
                .setListener(this::setRegion)
                .show();
    }

    private void setRegion(CommonAddressVo province, CommonAddressVo city, CommonAddressVo county) {
        this.province = province;
        this.city = city;
        this.county = county;
        // The label joins the three titles with no separator, e.g. titles A, B and C show as
        // "ABC". This label is what onSaveClick checks for a chosen region.
        provinceCityAreaText.setText(this.province.title + this.city.title + this.county.title);
    }

    private void bindListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.select_address_layout), this::onSelectAddressClick);
        ClickUtil.setOnClickListener(defaultAddressImage, this::onDefaultToggle);
        ClickUtil.setOnClickListener(findViewById(R.id.save_tv), this::onSaveClick);
    }

    private void onSelectAddressClick(View view) {
        KeyboardUtils.hideKeyboard(this);
        if (regionPicker == null)
            regionPicker = new RegionPickerPopup(this);
        // hasProvinces decides whether a network fetch is needed; after a fetch,
        // onRegionListSuccess shows the picker.
        if (regionPicker.hasProvinces()) {
            // 省市区数据已加载
            showRegionPicker();
        } else {
            // 请求省市区数据
            loadRegionList();
        }
    }

    private void onDefaultToggle(View view) {
        isDefault = !isDefault;
        defaultAddressImage.setImageResource(isDefault ? R.drawable.common_btn_on : R.drawable.common_btn_off);
        if (isModify) {
            // In edit mode the flag is also written back into addressVo, as 1 or 0.
            addressVo.isDefault = isDefault ? 1 : 0;
        }
    }

    private void onSaveClick(View view) {
        // The checks run in order: name, mobile present, mobile format, region, street address.
        // The first failure shows a toast, reopens the keyboard on that field when it is a text
        // field, and returns without saving.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.show("请填写收货人姓名");
            KeyboardUtils.showSoftInput(mContext, nameEdit);
            return;
        }
        if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            ToastUtil.show("请填写手机号码");
            KeyboardUtils.showSoftInput(mContext, mobileEdit);
            return;
        }
        if (!ChineseCharUtils.isMobileNumber(mobileEdit.getText().toString().trim())) {
            ToastUtil.show("请填写正确的手机号码");
            KeyboardUtils.showSoftInput(mContext, mobileEdit);
            return;
        }
        // The label is set only by setRegion or by edit-mode pre-filling, so passing this check
        // means province, city and county are non-null for saveAddress.
        if (TextUtils.isEmpty(provinceCityAreaText.getText().toString().trim())) {
            ToastUtil.show("请选择省、市、区");
            return;
        }
        if (TextUtils.isEmpty(detailAddressEdit.getText().toString().trim())) {
            ToastUtil.show("请填写街道地址");
            KeyboardUtils.showSoftInput(mContext, detailAddressEdit);
            return;
        }
        // 保存地址
        saveAddress();
    }

    /**
     * 加载地区列表
     */
    private void loadRegionList() {
        // Cancelling the loading dialog cancels regionRequest.
        showLoadingDialog(this::cancelRegionRequest);

        if (regionRequest == null)
            regionRequest = new HttpRequest();
        // The request is reused across taps and sent with pid 1. The dialog is closed by onFinish
        // rather than by the success or fail handler.
        regionRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/shippingAddress/getRegionLevelList")
                .addParam("pid", 1)
                .onSuccess(this::onRegionListSuccess)
                .onFail(AddressEditActivity::onRegionListError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelRegionRequest() {
        regionRequest.cancel();
    }

    /**
     * 地区列表请求成功
     */
    private void onRegionListSuccess(String code, String data, String message) {
        // A null or empty parse result shows a failure toast instead of the picker.
        regions = JSON.parseArray(data, CommonAddressVo.class);
        if (regions != null &&
                regions.size() > 0) {
            // 显示地区选择器
            showRegionPicker();
        } else
            ToastUtil.show("请求失败");
    }

    /**
     * 地区列表请求错误
     */
    private static void onRegionListError(int code, String message) {
        ToastUtil.show(message);
    }

    /**
     * 保存地址
     */
    private void saveAddress() {
        // No onFinish is set here, so onSaveSuccess and onSaveError each dismiss the dialog
        // themselves.
        showLoadingDialog("保存中...", this::cancelSaveRequest);

        if (saveRequest == null)
            saveRequest = new HttpRequest();
        saveRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/shippingAddress/addOrUpdate");
        // The id is added only when editing; in add mode the request carries no id.
        if (isModify)
            saveRequest.addParam("id", addressVo.id);
        // The text fields are trimmed the same way as in onSaveClick, so the values sent are the
        // ones that were checked.
        saveRequest.addParam("consigneeName", nameEdit.getText().toString().trim())
                .addParam("consigneePhone", mobileEdit.getText().toString().trim())
                .addParam("province", province.title)
                .addParam("city", city.title)
                .addParam("county", county.title)
                .addParam("provinceId", province.id)
                .addParam("cityId", city.id)
                .addParam("countyId", county.id)
                .addParam("detailedAddress", detailAddressEdit.getText().toString().trim())
                .addParam("isDefault", isDefault ? 1 : 0)
                .onSuccess(this::onSaveSuccess)
                .onFail(this::onSaveError)
                .execute(this);
    }

    private void cancelSaveRequest() {
        saveRequest.cancel();
    }

    /**
     * The posted tag depends on the mode. AddressManageActivity.onEventBus reloads its list for
     * either tag.
     */
    private void onSaveSuccess(String code, String data, String message) {
        dismissLoadingDialog();
        ToastUtil.show(isModify ? "修改成功" : "添加成功");
        // 通知地址管理界面刷新数据
        EventBus.getDefault().post(isModify ? new Event<>("ModifyAddressSuccessEvent") : new Event<>("AddAddressSuccessEvent"));
        finish();
    }

    private void onSaveError(int code, String message) {
        // The server message is shown, and the form stays open so the user can retry.
        ToastUtil.show(message);
        dismissLoadingDialog();
    }

}
