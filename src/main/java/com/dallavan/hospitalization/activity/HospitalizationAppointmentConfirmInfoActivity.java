/*
 * Shows a family member's identity details for a hospitalization booking, collects the remaining
 * personal and contact data, and passes a booking summary to the submit screen. onCreate binds
 * views, fills the read-only fields from intent extras, then wires click handlers, and it must
 * keep that order because the extras are written straight into the bound views. Address rows open
 * the address picker with request codes 100 to 103 and onActivityResult writes the picked region
 * back. Marital status, occupation and relation come back through onEventBus rather than as
 * activity results. The next button checks every field, fills userInfo and a
 * HospitalizationAppointmentSubmitInfo, and starts the submit screen.
 */
package com.dallavan.hospitalization.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.address.model.CommonAddressVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.DictionaryUtils;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.dictionary.DictionaryChildVo;
import com.dallavan.hospitalization.R;
import com.dallavan.hospitalization.model.ElectronicResidentCardInfo;
import com.dallavan.hospitalization.model.HospitalizationAppointmentSubmitInfo;
import com.dallavan.hospitalization.model.HospitalizationAppointmentUserInfo;
import com.dallavan.hospitalization.model.HospitalizationRelationVo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @description  确认住院人信息界面
 */
public class HospitalizationAppointmentConfirmInfoActivity extends BaseActivity {

    private TextView nameView;
    private TextView certificateView;
    private TextView nationView;
    private TextView sexView;
    private TextView birthdayView;
    private TextView mobileView;
    private TextView addressView;
    private TextView nativePlaceView;
    private TextView birthPlaceView;
    private TextView householdView;
    private TextView matrimonyView;
    private TextView occupationView;
    private EditText companyEdit;
    private EditText liaisonEdit;
    private TextView relationView;
    private EditText liaisonMobileEdit;
    private TextView nextButton;
    /**
     * Patient record read from the "FamilyVo" extra; name, sex, birthday, mobile, certificate type
     * and number are all read from it, both for display and when submitting.
     */
    private FamilyVo family;

    /**
     * Built up step by step: region ids and titles from onActivityResult, marital and career
     * indexes from onEventBus, and the remaining fields when the next button is pressed.
     */
    private HospitalizationAppointmentUserInfo userInfo = new HospitalizationAppointmentUserInfo();
    // 0 现居住地址, 1 籍贯, 2 出生地, 3 户口地址
    private int addressType = 0;

    /**
     * Source retention means the compiler drops this annotation, so it is never visible at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AddressType {}

    /**
     * Relation id from the chosen HospitalizationRelationVo; the submit info gets this id, while
     * userInfo.relation gets the displayed text.
     */
    private String relation;
    /**
     * Defaults to 0 when the caller passes no "recordId" extra.
     */
    private int recordId;
    /**
     * Department, doctor and hospital proof data copied into the submit info when the next button
     * is pressed.
     */
    private ElectronicResidentCardInfo residentCardInfo;
    /**
     * Hospital code and name are taken from the intent and copied unchanged into the submit info.
     */
    String hospitalCode;
    String hospitalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById only finds views in the
        // content view.
        setContentView(R.layout.activity_hospitalization_appointment_confirm_info);
        // Views are bound before loadIntentData, which writes text into them.
        initViews();
        loadIntentData();
        setClickListeners();
    }

    private void setClickListeners() {
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the kind of address being picked and passes it as "type";
                // onActivityResult tells the four kinds apart by request code instead.
                addressType = 0;
                Intent intent = new Intent();
                intent.setClass(HospitalizationAppointmentConfirmInfoActivity.this, HospitalizationAppointmentSelectAddressActivity.class);
                intent.putExtra("type", addressType);
                String fullAddress = addressView.getText().toString().trim();
                // The detail part kept from the last pick for this row, or null before any pick.
                String secondAddress = userInfo.address;

                String firstAddress = fullAddress;
                if (!TextUtils.isEmpty(secondAddress)) {
                    // Strips the stored detail from the shown text so the picker gets the region
                    // part and the detail separately; for shown text "R1R2 D" and detail " D",
                    // firstAddress is "R1R2". With no stored detail the whole text goes as
                    // FIRST_ADDRESS.
                    firstAddress = fullAddress.replace(secondAddress, "");
                }

                intent.putExtra("FIRST_ADDRESS", firstAddress);
                intent.putExtra("SECOND_ADDRESS", secondAddress);
                // Code 100 sends the result to the current-address branch of onActivityResult.
                startActivityForResult(intent, 100);
            }
        });

        nativePlaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressType = 1;
                Intent intent = new Intent();
                intent.setClass(HospitalizationAppointmentConfirmInfoActivity.this, HospitalizationAppointmentSelectAddressActivity.class);
                intent.putExtra("type", addressType);
                // Native place and birthplace have no stored detail part, so the full shown text
                // is sent and the detail is empty.
                intent.putExtra("FIRST_ADDRESS", nativePlaceView.getText().toString().trim());
                intent.putExtra("SECOND_ADDRESS", "");
                // Code 101 is the native-place branch; code 102 below is the birthplace branch.
                startActivityForResult(intent, 101);
            }
        });

        birthPlaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressType = 2;
                Intent intent = new Intent();
                intent.setClass(HospitalizationAppointmentConfirmInfoActivity.this, HospitalizationAppointmentSelectAddressActivity.class);
                intent.putExtra("type", addressType);
                intent.putExtra("FIRST_ADDRESS", birthPlaceView.getText().toString().trim());
                intent.putExtra("SECOND_ADDRESS", "");
                startActivityForResult(intent, 102);
            }
        });

        householdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressType = 3;
                Intent intent = new Intent();
                intent.setClass(HospitalizationAppointmentConfirmInfoActivity.this, HospitalizationAppointmentSelectAddressActivity.class);
                intent.putExtra("type", addressType);
                String fullAddress = householdView.getText().toString().trim();
                String secondAddress = userInfo.registeredAddress;

                // Unlike the current-address row, the region part stays null unless both the shown
                // text and the stored detail are non-empty.
                String firstAddress = null;
                if (!TextUtils.isEmpty(fullAddress) && !TextUtils.isEmpty(secondAddress)) {
                    firstAddress = fullAddress.replace(secondAddress, "");
                }

                intent.putExtra("FIRST_ADDRESS", firstAddress);
                intent.putExtra("SECOND_ADDRESS", secondAddress);
                // Code 103 is the household-address branch of onActivityResult.
                startActivityForResult(intent, 103);
            }
        });

        matrimonyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择婚姻状况
                ARouter.getInstance()
                        .build("/common/DictionaryActivity")
                        .withString("dictionaryId", "maritals")
                        .withString("toolbarTitle", "婚姻状况")
                        .navigation();
            }
        });

        relationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取与住院人关系
                ARouter.getInstance()
                        .build("/hospitalzation/HospitalzationRelationActivity")
                        .navigation();
            }
        });
        occupationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //职业
                ARouter.getInstance()
                        .build("/common/DictionaryActivity")
                        .withString("dictionaryId", "careerType")
                        .withString("toolbarTitle", "职业")
                        .navigation();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order; the first empty one shows its toast and
                // stops the handler, so at most one message appears per press.
                if (TextUtils.isEmpty(addressView.getText().toString().trim())) {
                    ToastUtil.show("现居住地址不能为空");
                    return;
                }
                if (TextUtils.isEmpty(nativePlaceView.getText().toString().trim())) {
                    ToastUtil.show("籍贯不能为空");
                    return;
                }
                if (TextUtils.isEmpty(birthPlaceView.getText().toString().trim())) {
                    ToastUtil.show("出生地不能为空");
                    return;
                }
                if (TextUtils.isEmpty(householdView.getText().toString().trim())) {
                    ToastUtil.show("户口地址不能为空");
                    return;
                }
                if (TextUtils.isEmpty(matrimonyView.getText().toString().trim())) {
                    ToastUtil.show("婚姻状况不能为空");
                    return;
                }
                if (TextUtils.isEmpty(occupationView.getText().toString().trim())) {
                    ToastUtil.show("职业不能为空");
                    return;
                }
                if (TextUtils.isEmpty(companyEdit.getText().toString().trim())) {
                    ToastUtil.show("工作单位不能为空");
                    return;
                }
                if (TextUtils.isEmpty(liaisonEdit.getText().toString().trim())) {
                    ToastUtil.show("联系人不能为空");
                    return;
                }
                if (TextUtils.isEmpty(relationView.getText().toString().trim())) {
                    ToastUtil.show("与住院人关系不能为空");
                    return;
                }
                if (TextUtils.isEmpty(liaisonMobileEdit.getText().toString().trim())) {
                    ToastUtil.show("手机号不能为空");
                    return;
                }
                //判断手机号码是否正确
                if (!ChineseCharUtils.isMobileNumber(liaisonMobileEdit.getText().toString().trim())) {
                    ToastUtil.show("请填写正确的联系电话");
                    return;
                }

                // Identity fields come from the family record, not from the views, so they cannot
                // be changed on this screen.
                userInfo.personName = family.realname;
                userInfo.sex = family.getSex();
                userInfo.dob = family.getBirthday();
                userInfo.phoneNo = family.mobile;
                // Fixed values that agree with the fixed nation text set in loadIntentData.
                userInfo.nation = "01";
                userInfo.nationText = "汉族";
                userInfo.nationality = "CN";
                userInfo.workPlace = companyEdit.getText().toString().trim();
                userInfo.relation = relationView.getText().toString().trim();

                userInfo.contacts = liaisonEdit.getText().toString().trim();
                userInfo.contactsPhone = liaisonMobileEdit.getText().toString().trim();

                // Holds the data passed to the submit screen; it is built from the family record,
                // the resident card info, the hospital extras, the contact fields and the relation
                // id.
                HospitalizationAppointmentSubmitInfo submitInfo = new HospitalizationAppointmentSubmitInfo();
                submitInfo.setPatientName(family.realname);//患者姓名
                submitInfo.setPatientCode(family.patientcode);//患者编码
                submitInfo.setPatientMobile(family.mobile);//患者手机号

                submitInfo.setHospitalName(hospitalName); //医院名称
                submitInfo.setDeptName(residentCardInfo.getDeptName());
                submitInfo.setDoctorCode(residentCardInfo.getDoctorCode());
                submitInfo.setDoctorName(residentCardInfo.getDoctorName());
                submitInfo.setContacts(liaisonEdit.getText().toString().trim());
                submitInfo.setContactsPhone(liaisonMobileEdit.getText().toString().trim());
                submitInfo.setHospitalCode(hospitalCode);
                submitInfo.setCertificateNo(family.idcard);
                submitInfo.setCertificateType(family.cardtype);

                submitInfo.setDeptCode(residentCardInfo.getDeptCode());
                // Uses the relation id field, not the relation text shown in relationView.
                submitInfo.setRelation(relation);
                submitInfo.setHospitalProveCode(residentCardInfo.getHospitalProveCode());
                submitInfo.setProveDate(residentCardInfo.getProveDate());
                submitInfo.setRecordId(recordId);
                Intent intent = new Intent();
                intent.setClass(HospitalizationAppointmentConfirmInfoActivity.this, HospitalizationAppointmentSubmitActivity.class);
                // The submit info is passed under the "SubmitInfo" key, which the submit screen
                // must read with the same key.
                intent.putExtra("SubmitInfo", submitInfo);
                startActivity(intent);
            }
        });

    }

    private void loadIntentData() {
        // These extras must be supplied by the caller; nothing here falls back if "FamilyVo" or
        // the resident card info is missing.
        family = getIntent().getParcelableExtra("FamilyVo");
        hospitalCode = getIntent().getStringExtra("hospitalCode");
        hospitalName = getIntent().getStringExtra("hospitalName");
        recordId = getIntent().getIntExtra("recordId", 0);
        residentCardInfo = (ElectronicResidentCardInfo) getIntent().getSerializableExtra("ElectronicResidentCardInfo");

        nameView.setText(family.realname);
        // The certificate line is shown as the dictionary name for the card type, a hyphen, then
        // the id number.
        String certificateText = DictionaryUtils.getCertificateName(family.cardtype);
        certificateView.setText(certificateText + "-" + family.idcard);
        // Nation is always shown as a fixed value and is not read from the family record.
        nationView.setText("汉族");
        sexView.setText(family.getSex());
        birthdayView.setText(family.getBirthday());
        mobileView.setText(family.mobile);
    }

    private void initViews() {
        // Sets the toolbar title through the base activity before the views are looked up.
        initToolbar("确认住院人信息");
        nameView = (TextView) findViewById(R.id.tv_name);
        certificateView = (TextView) findViewById(R.id.tv_certificate);
        nationView = (TextView) findViewById(R.id.tv_nation);
        sexView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        mobileView = (TextView) findViewById(R.id.tv_mobile);
        addressView = (TextView) findViewById(R.id.tv_address);
        nativePlaceView = (TextView) findViewById(R.id.tv_native_place);
        birthPlaceView = (TextView) findViewById(R.id.tv_birth_place);
        householdView = (TextView) findViewById(R.id.tv_household);
        matrimonyView = (TextView) findViewById(R.id.tv_matrimony);
        occupationView = (TextView) findViewById(R.id.tv_occupation);
        // Company, contact and contact mobile are EditTexts typed by the user; the other rows are
        // TextViews filled from extras, pickers or events.
        companyEdit = (EditText) findViewById(R.id.tv_company);
        liaisonEdit = (EditText) findViewById(R.id.tv_liaison);
        relationView = (TextView) findViewById(R.id.tv_relationship);
        liaisonMobileEdit = (EditText) findViewById(R.id.tv_liaison_mobile);
        nextButton = (TextView) findViewById(R.id.hospitalization_appointment_confirm_info_next_btn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled pickers change nothing, so earlier picks and userInfo values are kept.
        if (resultCode == Activity.RESULT_OK) {
            // The shown text is the region text followed by the detail, which is what the address
            // click handlers later split apart again.
            String fullAddressText = intent.getExtras().getString("address");
            String detailAddress = intent.getExtras().getString("detailAddress");
            // The province, city and area objects may each be missing, so each is null-checked and
            // only the levels present are stored.
            CommonAddressVo provinceAddress = intent.getExtras().getParcelable("selectedProvinceVo");
            CommonAddressVo cityAddress = intent.getExtras().getParcelable("selectedCityVo");
            CommonAddressVo areaAddress = intent.getExtras().getParcelable("selectedAreaVo");
            switch (requestCode) {
                case 100: {
                    addressView.setText(fullAddressText + detailAddress);
                    if (provinceAddress != null) {
                        userInfo.province = String.valueOf(provinceAddress.id);
                        userInfo.provinceText = provinceAddress.title;
                    }
                    if (cityAddress != null) {
                        userInfo.city = String.valueOf(cityAddress.id);
                        userInfo.cityText = cityAddress.title;
                    }
                    if (areaAddress != null) {
                        userInfo.district = String.valueOf(areaAddress.id);
                        userInfo.districtText = areaAddress.title;
                    }

                    // Storing the detail lets the next click on this row split the shown text back
                    // into region and detail.
                    userInfo.address = detailAddress;
                    break;
                }
                case 101: {
                    nativePlaceView.setText(fullAddressText + detailAddress);
                    if (provinceAddress != null) {
                        // Native place keeps only province and city ids; an area from the picker
                        // is ignored here.
                        userInfo.nativePlaceProvince = String.valueOf(provinceAddress.id);
                    }
                    if (cityAddress != null) {
                        userInfo.nativePlaceCity = String.valueOf(cityAddress.id);
                    }
                    break;
                }
                case 102: {
                    birthPlaceView.setText(fullAddressText + detailAddress);
                    if (provinceAddress != null) {
                        userInfo.birthProvince = String.valueOf(provinceAddress.id);
                    }
                    if (cityAddress != null) {
                        userInfo.birthCity = String.valueOf(cityAddress.id);
                    }
                    if (areaAddress != null) {
                        userInfo.birthDistrict = String.valueOf(areaAddress.id);
                    }
                    break;
                }
                case 103: {
                    householdView.setText(fullAddressText + detailAddress);
                    if (provinceAddress != null) {
                        // Household address stores region ids, while the click handler reads
                        // userInfo.registeredAddress, which is not set in this method.
                        userInfo.registeredProvince = String.valueOf(provinceAddress.id);
                    }
                    if (cityAddress != null) {
                        userInfo.registeredCity = String.valueOf(cityAddress.id);
                    }
                    if (areaAddress != null) {
                        userInfo.registeredDistrict = String.valueOf(areaAddress.id);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onEventBus(Event event) {
        //在此接收EventBus频道传来的信息
        if ("DictionarySelected".equals(event.tag)) {
            if (event.data instanceof DictionaryChildVo) {
                DictionaryChildVo childVo = (DictionaryChildVo) event.data;
                // The dictionary CID tells which picker sent the choice: "maritals" fills marital
                // status and "careerType" fills occupation, each storing the title for display and
                // the IDX in userInfo. Any other CID is ignored.
                switch (childVo.CID) {
                    case "maritals":
                        matrimonyView.setText(childVo.TITLE);
                        userInfo.maritalStatus = childVo.IDX;
                        break;
                    case "careerType":
                        occupationView.setText(childVo.TITLE);
                        userInfo.profession = childVo.IDX;
                        break;
                }

            } else if (event.data instanceof HospitalizationRelationVo) {
                HospitalizationRelationVo relationVo = (HospitalizationRelationVo) event.data;
                // The relation text fills the row that the next button validates, and the id is
                // kept for the submit info.
                relationView.setText(relationVo.relationText);
                relation = relationVo.relationId;
            }
        }
    }
}
