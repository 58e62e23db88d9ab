/*
 * Shows one family member's details for a health card application, lets nation, gender and birth
 * date be chosen again, and sends the form to a registration endpoint. onCreate reads the family
 * and authType extras, finds the views, wires the click handlers, fills the fields and then
 * registers on the default EventBus, and onDestroy unregisters it. Nation and gender are picked on
 * DicActivity screens, and their answers are taken from ChoiceEvent posts whose action matches the
 * tag each row sent. The birth date comes from a TimePickerDialog that calls onDateSet. When Next
 * is tapped, submitRegister sends the index of the nation field, while gender and birth date are
 * sent from the text shown on screen.
 */
package com.dallavan.mhealthp.healthcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.data.ChoiceDictionary;
import com.dallavan.mhealthp.healthcard.activity.base.HcardBaseActivity;
import com.dallavan.mhealthp.healthcard.c.CertTypeUtils;
import com.dallavan.mhealthp.healthcard.c.MaskUtils;
import com.dallavan.mhealthp.healthcard.c.StringUtils;
import com.dallavan.mhealthp.healthcard.common.ChoiceEvent;
import com.dallavan.mhealthp.healthcard.common.DicActivity;
import com.dallavan.mhealthp.healthcard.model.ChoiceItem;
import com.dallavan.mhealthp.healthcard.model.FamilyVo;
import com.dallavan.mhealthp.healthcard.network.ApiRequest;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * First step of confirming the card application. It shows the family member's details, lets the
 * nation, gender and birth date be chosen again, and on a successful save opens
 * ApplyCardInfoSecondActivity with the same family. It implements OnDateSetListener so the date picker can
 * report back through onDateSet(...).
 */
public class ApplyCardInfoFirstActivity extends HcardBaseActivity implements OnDateSetListener {
    private RelativeLayout nameRow;
    private EditText nameEdit;
    private ImageView nameArrow;
    private RelativeLayout idCardRow;
    private TextView idCardText;
    private ImageView idCardArrow;
    private RelativeLayout nationRow;
    private TextView nationText;
    private ImageView nationArrow;
    private RelativeLayout sexRow;
    private TextView sexText;
    private ImageView sexArrow;
    private RelativeLayout birthDateRow;
    private TextView birthDateText;
    private ImageView birthDateArrow;
    private RelativeLayout workAddressRow;
    private EditText addressEdit;
    private ImageView addressArrow;
    private RelativeLayout workAddressRowLayout;
    private EditText workAddressEdit;
    private ImageView workAddressArrow;
    private RelativeLayout phoneRow;
    private TextView phoneText;
    private ImageView phoneArrow;
    private TextView nextButton;

    LayoutInflater layoutInflater;
    InputMethodManager inputMethodManager;
    private FamilyVo family;
    /**
     * Current nation choice. bindFamilyInfo sets it whenever family is non-null, and
     * submitRegister sends its index.
     */
    private ChoiceItem nation;
    /**
     * Current gender choice, passed to the picker as the preselected result. It stays null when
     * the family has no sex code. submitRegister does not read it and builds the gender code from
     * sexText instead.
     */
    private ChoiceItem gender;
    /**
     * Read from the intent with a default of 0. A value of 0 runs the full validateInput check
     * before submitting, and any other value checks only the two address fields.
     */
    private int authType;
    private ApiRequest request;
    /**
     * Reused by onDateSet to turn the picked milliseconds into a date.
     */
    Calendar calendar = Calendar.getInstance();
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcard_activity_confirm_apply_info_first);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Extras must be read before bindFamilyInfo uses family, and views must be found before
        // listeners or values are set on them.
        readIntentExtras();
        initViews();
        bindClickListeners();
        bindFamilyInfo();
        // EventBus throws if the same subscriber is registered twice, so the check keeps this
        // instance from registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void bindFamilyInfo() {
        // With no family extra, every field is left as the layout has it and nation stays null.
        if (family == null) {
            return;
        }
        nameEdit.setText(family.personName);
        // Shows the certificate type name and the masked number joined by a dash. The full number
        // stays in family, and that full number is what submitRegister sends.
        idCardText.setText(CertTypeUtils.getCertTypeName(family.certificate.certificateType) + "-" + MaskUtils.maskIdNumber(family.certificate.certificateNo));

        // An empty nation code falls back to "01", the first entry of ChoiceDictionary's nation
        // list. After this step nation is always set.
        if (StringUtils.isEmpty(family.nation)) {
            nation = new ChoiceItem("01", "汉族");
        } else {
            nation = new ChoiceItem(family.nation, family.nationText);
        }
        nationText.setText(nation.itemName);
        // Turns eight digits YYYYMMDD into "YYYY-MM-DD " with a trailing space. submitRegister
        // trims the text before parsing it back.
        birthDateText.setText(!StringUtils.isEmpty(family.dob) ? DateUtil.formatDate(family.dob, "yyyyMMdd", "yyyy-MM-dd ") : "");
        // gender is built only when a sex code exists, so the sex picker may receive a null
        // preselection.
        if (!StringUtils.isEmpty(family.sex)) {
            gender = new ChoiceItem(family.sex, family.getSexValue());
        }
        sexText.setText(family.getSexValue());
        phoneText.setText(MaskUtils.maskPhone(family.phoneNo));
        // Only non-empty addresses replace what the layout already holds.
        if (!StringUtils.isEmpty(family.address)) {
            addressEdit.setText(family.address);
        }
        if (!StringUtils.isEmpty(family.workaddress)) {
            workAddressEdit.setText(family.workaddress);
        }
    }

    private void bindClickListeners() {
        // Name and ID cannot be edited on this screen, and tapping them only shows a notice.
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ApplyCardInfoFirstActivity.this, "姓名不能修改", Toast.LENGTH_SHORT).show();
            }
        });
        idCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ApplyCardInfoFirstActivity.this, "证件号不能修改", Toast.LENGTH_SHORT).show();
            }
        });
        nationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DicActivity.class);
                intent.putExtra("title", "名族");
                intent.putExtra("data", ChoiceDictionary.getInstance().getNations());
                // The current choice is passed so the picker can preselect it. Action "1" is the
                // tag that onChooseResult maps to nation.
                intent.putExtra("result", nation);
                intent.putExtra("action", "1");
                startActivity(intent);
            }
        });
        birthDateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        sexRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DicActivity.class);
                intent.putExtra("title", "性别");
                intent.putExtra("data", ChoiceDictionary.getInstance().getGenders());
                intent.putExtra("result", gender);
                // Action "2" is the tag that onChooseResult maps to gender.
                intent.putExtra("action", "2");
                startActivity(intent);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // authType 0 validates name, sex and both addresses. Any other value checks only
                // the home and work addresses, each with its own toast, before submitting.
                if (authType == 0) {
                    if (validateInput()) {
                        submitRegister();
                    }
                } else {
                    if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                        ToastUtil.show("请填写居住地址");
                    } else if (TextUtils.isEmpty(workAddressEdit.getText().toString().trim())) {
                        ToastUtil.show("请填写工作单位地址");
                    } else {
                        submitRegister();
                    }
                }
            }
        });
    }

    private void submitRegister() {
        // The loading indicator is hidden again in both the success and the failure callback.
        showLoading();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The current local time as 14 digits, running from year through to seconds.
        String registerTime = simpleDateFormat.format(Calendar.getInstance().getTime());

        // One ApiRequest is created lazily and reused on later taps.
        if (request == null) {
            request = new ApiRequest();
        }
        // isJkcsCardType chooses the endpoint, and in that case the two service headers are also
        // added.
        request.setUrl(isJkcsCardType() ? "*.jsonRequest" : "api/auth/electronicHealthCard/registerElectronicHealthCard");
        if (isJkcsCardType()) {
            request.addHeader("X-Service-Id", "hcn.ehcService").addHeader("X-Service-Method", "addEhcInfo");
        }
        // Gender is taken from the displayed text: "男" gives "1", and any other text, including
        // empty, gives "2", matching ChoiceDictionary's gender codes. The birthday reverses the
        // display format, so the trimmed YYYY-MM-DD becomes YYYYMMDD.
        request.addParam("registerNo", "")
                .addParam("patientId", family.mpiId)
                .addParam("registerTime", registerTime)
                .addParam("applyType", "1")
                .addParam("idType", family.certificate.certificateType)
                .addParam("idNo", family.certificate.certificateNo)
                .addParam("name", nameEdit.getText().toString().trim())
                .addParam("gender", sexText.getText().toString().trim().equals("男") ? "1" : "2")
                .addParam("nation", nation.index)
                .addParam("birthday", DateUtil.formatDate(birthDateText.getText().toString().trim(), "yyyy-MM-dd", "yyyyMMdd"))
                .addParam("cellphone", family.phoneNo)
                .addParam("address", addressEdit.getText().toString().trim())
                .addParam("unit", workAddressEdit.getText().toString().trim())
                .onSuccess((data, message, result) -> {
                    // Success and failure both go to their own handler methods, so the loading
                    // state is cleared on either path.
                    onRegisterSuccess(data, message, result);
                })
                .onFail((code, message) -> {
                    onRegisterFailure(code, message);
                }).execute(this);
    }

    private void onRegisterSuccess(String data, String message, String result) {
        hideLoading();
        ToastUtil.show("保存成功");
        // This screen is not finished, so pressing Back on the next step returns here with the
        // fields as they were entered.
        Intent intent = new Intent(mContext, ApplyCardInfoSecondActivity.class);
        intent.putExtra("family", family);
        startActivity(intent);
    }

    private void onRegisterFailure(int code, String message) {
        // Only the loading indicator is cleared. No message is shown, and the form stays as
        // entered so it can be sent again.
        hideLoading();
    }

    /**
     * Checks the fields in order and stops at the first empty one with a toast, so a single tap
     * shows at most one message.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.show("请填写姓名");
            return false;
        }
        if (TextUtils.isEmpty(sexText.getText().toString().trim())) {
            ToastUtil.show("请填写性别");
            return false;
        }
        if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
            ToastUtil.show("请填写居住地址");
            return false;
        }
        if (TextUtils.isEmpty(workAddressEdit.getText().toString().trim())) {
            ToastUtil.show("请填写工作单位地址");
            return false;
        }
        return true;
    }

    private void readIntentExtras() {
        // A missing extra leaves family null, and authType falls back to 0.
        family = (FamilyVo) getIntent().getSerializableExtra("family");
        authType = getIntent().getIntExtra("authType", 0);
    }

    /**
     * Time of the last accepted navigation tap. Because it starts at 0, the first tap always
     * passes the 500 ms check.
     */
    private long lastClickTime = 0L;

    private void initViews() {
        // Each numbered row layout is paired with the text and arrow views that share its number.
        nameRow = (RelativeLayout) findViewById(R.id.rl_1);
        nameEdit = (EditText) findViewById(R.id.tv_name);
        nameArrow = (ImageView) findViewById(R.id.iv_1);
        idCardRow = (RelativeLayout) findViewById(R.id.rl_2);
        idCardText = (TextView) findViewById(R.id.tv_idcard);
        idCardArrow = (ImageView) findViewById(R.id.iv_2);
        nationRow = (RelativeLayout) findViewById(R.id.rl_3);
        nationText = (TextView) findViewById(R.id.tv_nation);
        nationArrow = (ImageView) findViewById(R.id.iv_3);
        sexRow = (RelativeLayout) findViewById(R.id.rl_4);
        sexText = (TextView) findViewById(R.id.tv_sex);
        sexArrow = (ImageView) findViewById(R.id.iv_4);
        birthDateRow = (RelativeLayout) findViewById(R.id.rl_5);
        birthDateText = (TextView) findViewById(R.id.tv_birth_date);
        birthDateArrow = (ImageView) findViewById(R.id.iv_5);
        workAddressRow = (RelativeLayout) findViewById(R.id.rl_6);
        addressEdit = (EditText) findViewById(R.id.tv_address);
        addressArrow = (ImageView) findViewById(R.id.iv_6);
        workAddressRowLayout = (RelativeLayout) findViewById(R.id.rl_7);
        workAddressEdit = (EditText) findViewById(R.id.tv_work_address);
        workAddressArrow = (ImageView) findViewById(R.id.iv_7);
        phoneRow = (RelativeLayout) findViewById(R.id.rl_8);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneArrow = (ImageView) findViewById(R.id.iv_8);
        nextButton = (TextView) findViewById(R.id.tv_next);

        initToolbar("确认申领卡信息");
        // Navigation taps go through the debounce in onNavigationClicked instead of finishing the
        // activity directly.
        toolbar.setNavigationOnClickListener((v) -> {
            onNavigationClicked(v);
        });
    }


    private void onNavigationClicked(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // ignore repeated taps within 500 ms
        if (currentTimeMillis - lastClickTime > 500) {
            lastClickTime = currentTimeMillis;
            finish();
        }
    }

    private void showDatePicker() {

        // Passing this as the callback sends the chosen date to onDateSet. The dialog is shown
        // through the support fragment manager under the tag year_month_day.
        TimePickerDialog mDialogYearMonthDay = new TimePickerDialog.Builder()
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择查询时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setThemeColor(getResources().getColor(R.color.actionbar_bg))
                .setType(com.jzxiang.pickerview.data.Type.YEAR_MONTH_DAY)
                .setCallBack(this)
                .build();
        mDialogYearMonthDay.show(getSupportFragmentManager(), "year_month_day");
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millSeconds) {
        // The picked milliseconds are stored in the shared calendar and shown as yyyy-MM-dd, the
        // format submitRegister parses back.
        calendar.setTimeInMillis(millSeconds);
        birthDateText.setText(DateUtil.format("yyyy-MM-dd", calendar.getTimeInMillis()));
    }

    /**
     * Runs on the main thread because it updates views. Action "1" replaces nation and "2"
     * replaces gender, and events with any other action change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseResult(ChoiceEvent event) {

        String action = event.action;
        switch (action) {
            case "1"://nation
                nation = event.choice;
                nationText.setText(nation.itemName);
                break;
            case "2"://gender
                gender = event.choice;
                sexText.setText(gender.itemName);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from keeping and calling into a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
