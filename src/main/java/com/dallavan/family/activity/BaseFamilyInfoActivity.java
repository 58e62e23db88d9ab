/*
 * Collects and edits one family member's details (name, relationship, certificate type and number,
 * sex, ethnicity, birthday, mobile, region and street address) for an abstract screen that
 * subclasses complete by implementing submitFamily. onCreate reads the member and the mode flags
 * from the launching intent, binds the views, wires the listeners and loads a hospital-specific
 * tips page into a WebView. Each choice field follows the same path: a click hides the keyboard,
 * lazily builds a list of names and a picker, preselects the stored index, and the selection
 * callback writes the index, the matching value object and the label back to shared fields. The
 * region field instead fetches its province data over HTTP the first time the popup reports none.
 * Saving runs the field checks in a fixed order, stops at the first failure, and calls
 * submitFamily only after a confirmation dialog.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dallavan.address.model.CommonAddressVo;
import com.dallavan.address.region.RegionPickerPopup;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.IdCardUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.picker.TimePickerDialog2;
import com.dallavan.common.DictionaryUtils;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.callback.TextConfigLoaderImpl;
import com.dallavan.common.constant.IdCardTypeMap;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.StringUtils;
import com.dallavan.family.R;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply submitFamily and may call fillFamilyInfo to show an existing member; the
 * protected fields below are the state that both read and write.
 */
public abstract class BaseFamilyInfoActivity extends BaseActivity {
    //组件
    protected EditText nameEdit;
    protected TextView relationText;
    protected LinearLayout relationLayout;
    protected TextView certTypeText;
    protected LinearLayout certTypeLayout;
    protected EditText certNumEdit;
    protected TextView sexText;
    protected LinearLayout sexLayout;
    protected TextView birthdayText;
    protected LinearLayout birthdayLayout;
    protected EditText mobileEdit;
    protected EditText addressEdit;
    protected LinearLayout setDefaultLayout;
    protected ImageView setDefaultIcon;
    protected LinearLayout bottomLayout;
    protected TextView deleteText;
    protected ImageView relationArrow;
    protected ImageView nationArrow;
    protected ImageView areaArrow;
    protected ImageView certTypeArrow;
    protected ImageView sexArrow;
    protected ImageView birthdayArrow;
    protected LinearLayout nationLayout;
    protected TextView nationText;
    protected LinearLayout areaLayout;
    protected TextView areaText;
    //请求
    protected HttpRequest reminderRequest;
    protected HttpRequest extraRequest;
    //状态
    protected boolean isAddFamily;//是否添加就诊人
    protected boolean isModifyFamily;//是否修改就诊人
    /**
     * Besides locking fields in fillFamilyInfo, this flag together with isAddFamily decides
     * whether the save menu item is shown at all.
     */
    protected boolean isCanModify;//是否可修改就诊人
    //就诊人
    protected FamilyVo family;
    //性别选择器
    protected OptionsPicker<String> sexPicker;
    //民族选择器
    protected OptionsPicker<String> nationPicker;
    //关系选择器
    protected OptionsPicker<String> relationPicker;
    //证件类型选择器
    protected OptionsPicker<String> certTypePicker;
    /**
     * Starts as an empty object rather than null, and onCreate fills its iid and title from the
     * member's nation code when one is given.
     */
    protected DictionaryVo nationVo = new DictionaryVo();
    /**
     * Position last chosen in nationNames; it preselects the picker on the next open and is also
     * the index into DictionaryUtils.getEthnicities.
     */
    protected int nationIndex;
    protected ArrayList<String> nationNames;
    /**
     * Stays null until the ID-number focus check, the sex picker or fillFamilyInfo sets it.
     */
    protected DictionaryVo sexVo;
    protected int sexIndex;
    protected ArrayList<String> sexNames;
    protected DictionaryVo relationVo;
    protected int relationIndex;
    protected ArrayList<String> relationNames;
    /**
     * Key from IdCardTypeMap.certTypeNames; findViews sets it to the first key, and only the value
     * "01" turns on the ID-number checks and the birthday and sex filling.
     */
    protected String certType;
    /**
     * Index into IdCardTypeMap.certTypeNames that matches certType; its default of 0 agrees with
     * the first key chosen in findViews.
     */
    protected int certIndex;
    protected ArrayList<String> certNames;
    //生日数据
    protected String birthday = "";
    //生日选择器
    protected TimePickerDialog2 birthdayPicker;
    /*身份证号*/
    protected String idCard;
    /*通讯地址*/
    protected String address;
    //选择器控件·地址选择
    protected RegionPickerPopup addressPicker;
    // 基础地址数据
    protected List<CommonAddressVo> addressList;
    //省市区
    protected CommonAddressVo addressProvince = new CommonAddressVo();
    /**
     * The three region objects start empty so onCreate can copy the member's titles into them
     * before any selection; onAddressSelected replaces all three together.
     */
    protected CommonAddressVo addressCity = new CommonAddressVo();
    protected CommonAddressVo addressArea = new CommonAddressVo();
    /**
     * Created on the first region request and reused afterwards; cancelRegionRequest reads it, and
     * it exists by then because it is created in the same call that shows the cancellable loading
     * dialog.
     */
    protected HttpRequest regionRequest;
    //提示信息
    private WebView tipsWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews, which looks every view up in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_family_info);
        //获取传递数据
        family = getIntent().getParcelableExtra("familyVo");
        isAddFamily = getIntent().getBooleanExtra("isAddFamily", false);
        isModifyFamily = getIntent().getBooleanExtra("isModifyFamily", false);
        isCanModify = getIntent().getBooleanExtra("isCanModify", false);
        // Seeds the region titles, ID number and nation from the stored member so later checks and
        // the subclass see those values even if the user never touches the fields.
        if (family != null) {
            this.addressProvince.title = family.province;
            this.addressCity.title = family.city;
            this.addressArea.title = family.area;
            this.idCard = family.idcard;
            if (family.nation != null) {
                nationVo.iid = family.nation;
                nationVo.title = DictionaryUtils.getEthnicName(family.nation);
            }
            if (address != null) {
                address = family.address;
            }
        }
        //查找控件
        findViews();
        //绑定事件监听
        bindListeners();
        reminderRequest = new HttpRequest();
        extraRequest = new HttpRequest();
        //加载提示文本
        new TextConfigLoaderImpl(this, textConfigVo -> {
            showTips(textConfigVo);
        }).loadTextConfig(UserSession.getLoginUser().getHospitalCode(), "PM_pi_reminder");
    }

    private void showTips(TextConfigVo content) {
        // Renders the config's content string as HTML with no base URL, so the page comes from the
        // string alone.
        tipsWebView.loadDataWithBaseURL(null, content.content, "text/html", "utf-8", null);
    }

    private void findViews() {
        nameEdit = (EditText) findViewById(R.id.name_edt);
        relationText = (TextView) findViewById(R.id.relation_tv);
        relationLayout = (LinearLayout) findViewById(R.id.relation_layout);
        certTypeText = (TextView) findViewById(R.id.certificate_type_tv);
        certTypeLayout = (LinearLayout) findViewById(R.id.certificate_type_layout);
        certNumEdit = (EditText) findViewById(R.id.certificate_num_edt);
        sexText = (TextView) findViewById(R.id.sex_tv);
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        birthdayText = (TextView) findViewById(R.id.birthday_tv);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        mobileEdit = (EditText) findViewById(R.id.mobile_edt);
        setDefaultLayout = (LinearLayout) findViewById(R.id.set_default_family_layout);
        setDefaultIcon = (ImageView) findViewById(R.id.set_default_family_iv);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        deleteText = (TextView) findViewById(R.id.delete_family_tv);
        relationArrow = (ImageView) findViewById(R.id.relation_arrow_iv);
        certTypeArrow = (ImageView) findViewById(R.id.certificate_type_arrow_iv);
        sexArrow = (ImageView) findViewById(R.id.sex_arrow_iv);
        birthdayArrow = (ImageView) findViewById(R.id.birthday_arrow_iv);

        // Defaults the certificate type to the first entry of IdCardTypeMap.certTypeNames, both
        // the key and the shown name, so certType and certIndex 0 agree before any choice is made.
        certType = IdCardTypeMap.certTypeNames.keyAt(0);
        certTypeText.setText(IdCardTypeMap.certTypeNames.valueAt(0));

        // The settings below let the tips page render over the screen's own background.
        tipsWebView = findViewById(R.id.tips_tv);
        tipsWebView.getSettings().setJavaScriptEnabled(true);
        tipsWebView.getSettings().setDefaultTextEncodingName("utf-8");
        tipsWebView.setBackgroundColor(Color.TRANSPARENT);
        //设置webview 为透明
        tipsWebView.getBackground().setAlpha(0);

        nationLayout = (LinearLayout) findViewById(R.id.nation_layout);
        nationText = (TextView) findViewById(R.id.nation_tv);
        nationArrow = (ImageView) findViewById(R.id.nation_arrow_iv);
        addressEdit = (EditText) findViewById(R.id.address_edt);
        areaLayout = (LinearLayout) findViewById(R.id.area_layout);
        areaArrow = (ImageView) findViewById(R.id.area_arrow_iv);
        areaText = (TextView) findViewById(R.id.area_tv);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // These subscriptions copy every text change of the number and address fields into idCard
        // and address, which the focus check and save read instead of the views.
        RxTextView.textChanges(certNumEdit).map(CharSequence::toString).subscribe(this::setIdCard);
        RxTextView.textChanges(addressEdit).map(CharSequence::toString).subscribe(this::setAddress);
        // Birthday and sex are derived from the number only when the field loses focus, not while
        // the user is typing.
        certNumEdit.setOnFocusChangeListener(this::onIdCardFocusChanged);
        areaLayout.setOnClickListener(this::onAreaClick);
        certTypeLayout.setOnClickListener(this::onCertTypeClick);
        relationLayout.setOnClickListener(this::onRelationClick);
        sexLayout.setOnClickListener(this::onSexClick);
        nationLayout.setOnClickListener(this::onNationClick);
        birthdayLayout.setOnClickListener(this::onBirthdayClick);
    }

    /**
     * The throws clause matches RxJava's Consumer.accept, the interface this method is subscribed
     * as.
     */
    private void setIdCard(String card) throws Exception {
        this.idCard = card;
    }

    private void setAddress(String value) throws Exception {
        this.address = value;
    }

    /**
     * 身份证焦点变化事件
     *
     * @param v
     * @param hasFocus
     */
    private void onIdCardFocusChanged(View v, boolean hasFocus) {
        // Example: with type "01" and an 18-character number that IdCardUtil.isValid accepts,
        // leaving the field replaces the birthday with IdCardUtil.getBirthday and sets sexVo to
        // the first getGenders entry when getGender returns "男", otherwise the second; other
        // lengths, other types or invalid numbers leave both fields as they were.
        if (!hasFocus) {//lost focus
            //若为身份证获取生日等信息
            if (idCard.length() == 18 && TextUtils.equals("01", certType)) {
                if (IdCardUtil.isValid(idCard)) {
                    birthday = IdCardUtil.getBirthday(idCard);
                    birthdayText.setText(birthday);
                    if (IdCardUtil.getGender(idCard).equals("男")) {
                        sexVo = DictionaryUtils.getGenders().get(0);
                    } else {
                        sexVo = DictionaryUtils.getGenders().get(1);
                    }
                    sexText.setText(sexVo.title);
                }
            }
        }
    }

    /**
     * 点击联系地区
     *
     * @param view
     */
    private void onAreaClick(View view) {
        //收起键盘
        KeyboardUtils.hideKeyboard(this);
        //加载地址选择控件
        if (addressPicker == null) {
            addressPicker = new RegionPickerPopup(this);
        }
        // A network request is made only when the popup reports no province data; otherwise the
        // popup opens at once.
        if (addressPicker.hasProvinces()) {//已有省信息
            showAddressPicker();
        } else {//没有省信息 去请求
            requestRegionLevels();
        }
    }

    /**
     * 点击证件类型
     *
     * @param view
     */
    private void onCertTypeClick(View view) {
        //收起键盘
        KeyboardUtils.hideKeyboard(this);
        //加载证件类型Dialog
        if (certNames == null || certNames.size() == 0) {
            this.certNames = extractValues(IdCardTypeMap.certTypeNames);
        }
        if (certTypePicker == null) {
            initCertTypePicker();
        }
        // The list and the preselection are applied on every open, so the picker starts at the
        // last chosen certIndex.
        certTypePicker.setPicker(certNames);
        certTypePicker.setCyclic(false);
        certTypePicker.setSelectOptions(certIndex);
        certTypePicker.show();
    }

    /**
     * 点击关系
     *
     * @param view
     */
    private void onRelationClick(View view) {
        //收起键盘
        KeyboardUtils.hideKeyboard(this);
        //加载关系Dialog
        if (relationNames == null || relationNames.size() == 0) {
            this.relationNames = extractTitles(DictionaryUtils.getRelationships());
        }
        if (relationPicker == null) {
            initRelationPicker();
        }
        relationPicker.setPicker(relationNames);
        relationPicker.setCyclic(false);
        relationPicker.setSelectOptions(relationIndex);
        relationPicker.show();
    }

    /**
     * 点击性别
     *
     * @param view
     */
    private void onSexClick(View view) {
        //收起键盘
        KeyboardUtils.hideKeyboard(this);
        //加载性别选择Dialog
        if (sexNames == null || sexNames.size() == 0) {
            this.sexNames = extractTitles(DictionaryUtils.getGenders());
        }
        if (sexPicker == null) {
            initSexPicker();
        }
        sexPicker.setPicker(sexNames);
        sexPicker.setCyclic(false);
        sexPicker.setSelectOptions(sexIndex);
        sexPicker.show();
    }

    /**
     * Opens the ethnicity picker; names come from getEthnicities in list order, and
     * onNationSelected maps the chosen position back to the same list.
     */
    private void onNationClick(View view) {
        //收起键盘
        KeyboardUtils.hideKeyboard(this);
        //加载民族选择Dialog
        if (nationNames == null || nationNames.size() == 0) {
            this.nationNames = extractTitles(DictionaryUtils.getEthnicities());
        }
        if (nationPicker == null) {
            initNationPicker();
        }
        nationPicker.setPicker(nationNames);
        nationPicker.setCyclic(false);
        nationPicker.setSelectOptions(nationIndex);
        nationPicker.show();
    }

    /**
     * 点击生日
     *
     * @param view
     */
    private void onBirthdayClick(View view) {
        //收起键盘
        KeyboardUtils.hideKeyboard(this);
        //加载生日选择Dialog
        if (birthdayPicker == null) {
            initBirthdayPicker();
        }
        // The picker opens on the current birthday string parsed as yyyy-MM-dd, whether it came
        // from the ID number, fillFamilyInfo or an earlier pick.
        birthdayPicker.setTime(DateUtil.parseDate("yyyy-MM-dd", birthday));
        birthdayPicker.show();
    }

    /**
     * 显示地址选择器
     */
    @SuppressLint("SetTextI18n")
    private void showAddressPicker() {
        // Hands the cached addressList to the popup on each open and routes the selected province,
        // city and area to onAddressSelected.
        addressPicker.setProvinces(addressList).setListener(this::onAddressSelected).show();
    }

    private void onAddressSelected(CommonAddressVo province, CommonAddressVo city, CommonAddressVo area) {
        // The objects the popup returns replace the placeholders seeded in onCreate.
        addressProvince = province;
        addressCity = city;
        addressArea = area;
        // The label joins the three titles without separators; for example, titles "A", "B" and
        // "C" show as "ABC".
        areaText.setText(addressProvince.title + addressCity.title + addressArea.title);
    }

    /**
     * 初始化生日选择器
     */
    private void initBirthdayPicker() {
        // Built only on the first birthday click, with year, month and day columns.
        birthdayPicker = new TimePickerDialog2(mContext, TimePickerDialog2.TimePickerType.YEAR_MONTH_DAY);
        birthdayPicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        birthdayPicker.setCyclic(false);
        birthdayPicker.setTitle(getString(R.string.family_select_birthday_please));
        birthdayPicker.setCancelable(true);
        birthdayPicker.setOnTimeSelectListener(this::onBirthdaySelected);
    }

    /**
     * 生日选择回调
     *
     * @param date
     */
    private void onBirthdaySelected(Date date) {
        // Example: a date after today, such as tomorrow, only shows a toast and keeps the previous
        // birthday; today or any earlier date is stored as yyyy-MM-dd and shown.
        String birthdayEdit = DateUtil.format(date, "yyyy-MM-dd");
        if (DateUtil.isAfterToday(birthdayEdit)) {
            ToastUtil.show(getString(R.string.family_can_not_select_later_date));
        } else {
            birthday = birthdayEdit;
            birthdayText.setText(birthday);
        }
    }

    /**
     * 请求基础地址信息
     */
    private void requestRegionLevels() {
        // Cancelling the loading dialog aborts the region request, and onFinish dismisses the
        // dialog after either success or failure.
        showLoadingDialog(this::cancelRegionRequest);
        if (regionRequest == null) {
            regionRequest = new HttpRequest();
        }
        // Asks for regions under pid 1 as a JSON request; a successful response goes to
        // onRegionResponse.
        regionRequest
                .setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/shippingAddress/getRegionLevelList")
                .addParam("pid", 1)
                .onSuccess(this::onRegionResponse)
                .onFail(BaseFamilyInfoActivity::onRegionError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelRegionRequest() {
        regionRequest.cancel();
    }

    /**
     * 基础地址请求成功
     *
     * @param code
     * @param data
     * @param msg
     */
    private void onRegionResponse(String code, String data, String msg) {
        // Caches the parsed list in addressList so later opens can reuse it; a null or empty
        // result shows a failure toast instead of the popup.
        addressList = JSON.parseArray(data, CommonAddressVo.class);
        if (addressList != null && addressList.size() > 0) {
            showAddressPicker();
        } else {
            ToastUtil.show("请求失败");
        }
    }

    /**
     * 基础地址请求失败
     *
     * @param code
     * @param msg
     */
    private static void onRegionError(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * 初始化性别选择器
     */
    private void initSexPicker() {
        sexPicker = new OptionsPicker<>(mContext);
        sexPicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        sexPicker.setCancelable(true);
        sexPicker.setTitle(getString(R.string.family_select_sex_please));
        sexPicker.setOnOptionsSelectListener(this::onSexSelected);
    }

    /**
     * 性别选择回调
     *
     * @param options1
     * @param option2
     * @param options3
     */
    private void onSexSelected(int options1, int option2, int options3) {
        // The stored index preselects the picker on the next open, and the value object comes from
        // getGenders at that same position.
        sexIndex = options1;
        sexVo = DictionaryUtils.getGenders().get(options1);
        sexText.setText(sexVo.title);
    }

    private void initNationPicker() {
        nationPicker = new OptionsPicker<>(mContext);
        nationPicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        nationPicker.setCancelable(true);
        nationPicker.setTitle(getString(R.string.family_select_nation_please));
        nationPicker.setOnOptionsSelectListener(this::onNationSelected);
    }

    private void onNationSelected(int options1, int option2, int options3) {
        // Keeps nationIndex and nationVo pointing at the same getEthnicities entry, so the next
        // open preselects what is shown.
        nationIndex = options1;
        nationVo = DictionaryUtils.getEthnicities().get(options1);
        nationText.setText(nationVo.title);
    }


    /**
     * 初始化关系选择器
     */
    private void initRelationPicker() {
        relationPicker = new OptionsPicker<>(mContext);
        relationPicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        relationPicker.setCancelable(true);
        relationPicker.setTitle(getString(R.string.family_select_relation_please));
        relationPicker.setOnOptionsSelectListener(this::onRelationSelected);
    }

    /**
     * 关系选择回调
     *
     * @param options1
     * @param option2
     * @param options3
     */
    private void onRelationSelected(int options1, int option2, int options3) {
        // The index and the value object come from the same position in getRelationships, matching
        // the order of relationNames.
        relationIndex = options1;
        relationVo = DictionaryUtils.getRelationships().get(options1);
        relationText.setText(relationVo.title);
    }

    /**
     * 初始化证件类型选择器
     */
    private void initCertTypePicker() {
        certTypePicker = new OptionsPicker<>(mContext);
        certTypePicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        certTypePicker.setCancelable(true);
        certTypePicker.setTitle(getString(R.string.family_select_certification_type_please));
        certTypePicker.setOnOptionsSelectListener(this::onCertTypeSelected);
    }

    /**
     * 证件类型选择回调
     *
     * @param options1
     * @param option2
     * @param options3
     */
    private void onCertTypeSelected(int options1, int option2, int options3) {
        // certType and the shown name come from the same ArrayMap index, which keeps them
        // consistent with the position in certNames.
        certIndex = options1;
        certType = IdCardTypeMap.certTypeNames.keyAt(options1);
        certTypeText.setText(IdCardTypeMap.certTypeNames.valueAt(options1));
    }

    /**
     * 提取ArrayMap中的value组成数组
     *
     * @param source
     * @return
     */
    private ArrayList<String> extractValues(ArrayMap<String, String> source) {
        ArrayList<String> arrayList = new ArrayList<>();
        // Copies the map's values in iteration order; callers rely on that order matching the
        // map's index order to turn a picker position back into a key.
        arrayList.addAll(source.values());
        return arrayList;
    }

    /**
     * 提取DictionaryVo集合每个对象的title生成数组
     *
     * @param source
     * @return
     */
    private ArrayList<String> extractTitles(ArrayList<DictionaryVo> source) {
        // Keeps the source order, one title per entry, so index i in the result names source entry
        // i.
        ArrayList<String> arrayList = new ArrayList<>();
        for (DictionaryVo vo : source) {
            arrayList.add(vo.title);
        }
        return arrayList;
    }

    private void save() {
        // Checks run top to bottom and stop at the first failure; text fields that fail get the
        // keyboard reopened on them, while picker fields only get a toast.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtil.show(getString(R.string.family_input_name_please));
            KeyboardUtils.showSoftInput(mContext, nameEdit);
            return;
        }
        if (TextUtils.isEmpty(certNumEdit.getText().toString())) {
            ToastUtil.show(getString(R.string.family_input_certification_number_please));
            KeyboardUtils.showSoftInput(mContext, certNumEdit);
            return;
        }
        // The number is checked with IdCardUtil.isValid only for type "01", and the check reads
        // idCard, the mirrored text, rather than the view.
        if (TextUtils.equals("01", certType)) {
            if (!IdCardUtil.isValid(idCard)) {
                ToastUtil.show(getString(R.string.family_input_correct_certification_number_please));
                KeyboardUtils.showSoftInput(mContext, certNumEdit);
                return;
            }
        }
        if (TextUtils.isEmpty(sexText.getText().toString())) {
            ToastUtil.show(getString(R.string.family_select_sex_please));
            return;
        }
        if (TextUtils.isEmpty(nationText.getText().toString())) {
            ToastUtil.show(getString(R.string.family_select_nation_please));
            return;
        }
        if (TextUtils.isEmpty(birthdayText.getText().toString())) {
            ToastUtil.show(getString(R.string.family_select_birthday_please));
            return;
        }
        // The relationship is required only when adding; the mobile number must be present and
        // pass ChineseCharUtils.isMobileNumber when adding or modifying, and is not checked
        // otherwise.
        if (isAddFamily && TextUtils.isEmpty(relationText.getText().toString())) {
            ToastUtil.show(getString(R.string.family_select_relation_please));
            return;
        }
        if (isAddFamily || isModifyFamily) {
            if (TextUtils.isEmpty(mobileEdit.getText().toString())) {
                ToastUtil.show(getString(R.string.common_input_mobile_number_please));
                KeyboardUtils.showSoftInput(mContext, mobileEdit);
                return;
            }
            if (!ChineseCharUtils.isMobileNumber(mobileEdit.getText().toString())) {
                ToastUtil.show(getString(R.string.common_input_correct_mobile_number_please));
                KeyboardUtils.showSoftInput(mContext, mobileEdit);
                return;
            }
        }
        if (TextUtils.isEmpty(areaText.getText().toString())) {
            ToastUtil.show(getString(R.string.family_input_area_please));
            return;
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            KeyboardUtils.showSoftInput(mContext, addressEdit);
            ToastUtil.show(getString(R.string.family_input_address_please));
            return;
        }
        // The last step asks for confirmation: cancel only dismisses, while save calls
        // submitFamily and then dismisses, so nothing is submitted unless every check above passed
        // and the user confirmed.
        new DialogViews.AlertDialogBuilder(mContext).setTitle("注意") .setMessage("本院采取实名制就医，需您提供真实有效的个人信息，包含姓名，性别，民族，手机号码，地址等，" +
                "用于实名认证，在院建档，创建预约记录，查询各类病例资料。")
                .setNegativeButton("取消",(dialog, which) -> {
                    dialog.dismiss();
                }).setButtonColor(getResources().getColor(R.color.main))
                .setPositiveButton("保存", (dialog, which) -> {
                    submitFamily();
                    dialog.dismiss();
                }).show();
    }

    /**
     * Subclasses carry out the actual submission; it is reached only through the confirmation
     * dialog in save.
     */
    protected abstract void submitFamily();

    @SuppressLint("CheckResult")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action appears only when editing is allowed or a member is being added; with
        // neither flag set, save cannot be reached.
        if (isCanModify || isAddFamily) {
            getMenuInflater().inflate(R.menu.common_menu_tv, menu);
            TextView tv = (TextView) menu.findItem(R.id.item_common).getActionView();
            tv.setText(getString(R.string.common_save));
            // The save text view's click is routed through ClickUtil to save.
            ClickUtil.setOnClickListener(tv, this::onSaveMenuClick);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void onSaveMenuClick(View view) {
        save();
    }

    /**
     * 回写就诊人的信息
     */
    protected void fillFamilyInfo() {
        // Requires family to be non-null because it reads the member directly; when isCanModify is
        // false, each field is greyed with text_tips, made non-focusable or non-clickable, and has
        // its arrow hidden.
        nameEdit.setText(family.realname);
        if (!isCanModify) {
            nameEdit.setFocusable(false);
            nameEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        }
        // The logged-in user has no relationship to fill, so this row is hidden for them, as is
        // the bottom layout at the end of this method.
        if (family.isLoginUser()) {//登陆用户自身的关系不需要填写
            relationLayout.setVisibility(View.GONE);
        } else {
            relationLayout.setVisibility(View.VISIBLE);
            // Builds a fresh value object that holds only the stored relation code; the label
            // comes from getRelationshipName instead of a title.
            relationVo = new DictionaryVo();
            relationVo.iid = family.relation;
            relationText.setText(DictionaryUtils.getRelationshipName(family.relation));
            if (!isCanModify) {
                relationText.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
                relationLayout.setClickable(false);
                relationArrow.setVisibility(View.INVISIBLE);
            }
        }

        certTypeText.setText(IdCardTypeMap.getCertTypeName(family.cardtype));
        // certType takes the member's stored type, so the "01" checks in save and in the focus
        // listener follow it.
        certType = family.cardtype;
        if (!isCanModify) {
            certTypeText.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            certTypeLayout.setClickable(false);
            certTypeArrow.setVisibility(View.INVISIBLE);
        }

        certNumEdit.setText(family.idcard);
        if (!isCanModify) {
            certNumEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            certNumEdit.setFocusable(false);
            // A locked member shows StringUtils.maskMiddle of the number instead of the full
            // value.
            String modified = StringUtils.maskMiddle(family.idcard);
            certNumEdit.setText(modified);
        }
        // The sex code becomes a string by concatenation, for example 1 becomes "1", both for the
        // name lookup and for sexVo.iid.
        sexText.setText(DictionaryUtils.getGenderName(family.sexcode + ""));
        sexVo = new DictionaryVo();
        sexVo.iid = family.sexcode + "";
        if (!isCanModify) {
            sexText.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            sexLayout.setClickable(false);
            sexArrow.setVisibility(View.INVISIBLE);
        }
        // birthday is updated along with the label so the birthday picker opens on the stored
        // date.
        birthday = family.getBirthday();
        birthdayText.setText(birthday);
        if (!isCanModify) {
            birthdayText.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            birthdayLayout.setClickable(false);
            birthdayArrow.setVisibility(View.INVISIBLE);
        }

        nationText.setText(DictionaryUtils.getEthnicName(family.nation));
        if (!isCanModify) {
            nationText.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            nationLayout.setClickable(false);
            nationArrow.setVisibility(View.INVISIBLE);
        }
        // The region label joins the province, city and area the same way onAddressSelected does.
        areaText.setText(family.province + family.city + family.area);
        if (!isCanModify) {
            areaText.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            areaLayout.setClickable(false);
            areaArrow.setVisibility(View.INVISIBLE);
        }
        addressEdit.setText(family.address);
        if (!isCanModify) {
            addressEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            addressEdit.setFocusable(false);
        }
        mobileEdit.setText(family.mobile);
        if (!isCanModify) {
            mobileEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
            mobileEdit.setFocusable(false);
            // A locked member sees StringUtils.maskPhone of the mobile number.
            String modified = StringUtils.maskPhone(family.mobile);
            mobileEdit.setText(modified);
        }
        // The bottom layout is shown only for members other than the logged-in user.
        bottomLayout.setVisibility(family.isLoginUser() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the tips WebView after the base class has finished its own teardown.
        tipsWebView.destroy();
    }
}
