/*
 * Shows a family member's details for a final check and then submits either a new electronic
 * health card registration or a change to an existing card. onCreate finds the views, fills them
 * from the "family" extra, wires the click handlers and registers on the default EventBus, and
 * onDestroy unregisters. The nation and phone rows open picker screens, and their results come
 * back as EventBus events that update the shared fields nationCode, nationItem and family.phoneNo.
 * The Next button sends one ApiRequest whose URL, headers and nation value depend on
 * isJkcsCardType. On success it posts the family object and finishes.
 */
package com.dallavan.mhealthp.healthcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.data.ChoiceDictionary;
import com.dallavan.mhealthp.healthcard.activity.base.HcardBaseActivity;
import com.dallavan.mhealthp.healthcard.c.CertTypeUtils;
import com.dallavan.mhealthp.healthcard.c.DateUtils;
import com.dallavan.mhealthp.healthcard.c.MaskUtils;
import com.dallavan.mhealthp.healthcard.c.StringUtils;
import com.dallavan.mhealthp.healthcard.common.ChoiceEvent;
import com.dallavan.mhealthp.healthcard.common.DicActivity;
import com.dallavan.mhealthp.healthcard.common.HlwyyNationActivity;
import com.dallavan.mhealthp.healthcard.model.ChoiceItem;
import com.dallavan.mhealthp.healthcard.model.FamilyVo;
import com.dallavan.mhealthp.healthcard.model.HlwyyNaitonChildVo;
import com.dallavan.mhealthp.healthcard.network.ApiRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * Desc: 确认申领信息2
 */
public class ApplyCardInfoSecondActivity extends HcardBaseActivity {


    private TextView tvName;
    private RelativeLayout rlNameRow;
    private TextView tvIdCard;
    private RelativeLayout rlIdCardRow;
    private TextView tvNation;
    private RelativeLayout rlNation;
    private TextView tvSex;
    private RelativeLayout rlSex;
    private TextView tvBirthDate;
    private RelativeLayout rlBirthDate;
    private TextView tvPhone;
    private RelativeLayout rlPhone;
    private EditText etAddress;
    private ImageView ivAddressArrow;
    private RelativeLayout rlWorkAddress;
    private EditText etWorkAddress;
    private ImageView ivWorkAddressArrow;
    private RelativeLayout rlWorkAddressRow;
    private TextView tvNext;
    /**
     * Read from the intent in loadFamilyInfo. The click handlers and submit methods read its
     * fields directly, so it must be non-null before any row or button is tapped.
     */
    private FamilyVo family;
    /**
     * Nation value sent when isJkcsCardType is false. It starts at "01" and is replaced by the
     * family's nation or by onChooseNation.
     */
    private String nationCode = "01";//名族ID
    /**
     * Nation value sent when isJkcsCardType is true. It is replaced only by onChooseDic and is
     * also passed to DicActivity as the current selection.
     */
    ChoiceItem nationItem = new ChoiceItem("01", "汉族"); //名族Item
    private int authType;
    /**
     * Taken from the "type" extra. When true, the screen works in modify mode: the button reads
     * "保存", the birth date is converted for display and tvNext calls submitModify.
     */
    boolean isModify;
    /**
     * Both requests are created on the first submit and reused on later taps of the button.
     */
    private ApiRequest registerRequest;
    private ApiRequest modifyRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcard_activity_confirm_apply_info_second);
        initViews();
        loadFamilyInfo();
        bindClickListeners();
        // The isRegistered guard matters because EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering phone and nation events to a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Reads the "family" extra and fills the form. The family's nation is used only for non-jkcs
     * types. The jkcs type always starts from the default nation item.
     */
    private void loadFamilyInfo() {
        family = (FamilyVo) getIntent().getSerializableExtra("family");
        if (family == null)
            return;
        tvSex.setText(family.getSexValue());
        if (!isJkcsCardType()) {
            tvNation.setText(TextUtils.isEmpty(family.nationText) ? nationItem.itemName : family.nationText);
            if (!TextUtils.isEmpty(family.nation))
                nationCode = family.nation;
        } else {
            tvNation.setText(nationItem.itemName);
        }
        // These two reads come after the null-family return, so without a "family" extra authType
        // stays 0 and isModify stays false.
        authType = getIntent().getIntExtra("authType", 0);
        isModify = getIntent().getBooleanExtra("type", false);

        tvName.setText(family.personName);
        // Joins the certificate type name and the masked number with "-". This needs
        // family.certificate to be non-null.
        tvIdCard.setText(CertTypeUtils.getCertTypeName(family.certificate.certificateType)
                + "-" + MaskUtils.maskIdNumber(family.certificate.certificateNo));

        // In modify mode the stored dob is yyyyMMdd, so "19900102" is shown as "1990-01-02". Both
        // submit methods parse tvBirthDate as yyyy-MM-dd and turn it back into yyyyMMdd.
        if (isModify) {
            tvBirthDate.setText(DateUtils.convertDateFormat(family.dob, "yyyyMMdd", "yyyy-MM-dd"));
        } else
            tvBirthDate.setText(family.dob);

        // An empty phone leaves tvPhone with its layout text. A picked phone fills it later
        // through onChoosePhone.
        if (!StringUtils.isEmpty(family.phoneNo))
            tvPhone.setText(MaskUtils.maskPhone(family.phoneNo));
        etAddress.setText(family.address);
        etWorkAddress.setText(family.workaddress);

        tvNext.setText(isModify ? "保存" : "下一步");
        initToolbar(isModify ? "修改卡信息" : "确认申领信息");
    }

    private void initViews() {
        tvName = (TextView) findViewById(R.id.tv_name);
        rlNameRow = (RelativeLayout) findViewById(R.id.rl_1);
        tvIdCard = (TextView) findViewById(R.id.tv_idcard);
        rlIdCardRow = (RelativeLayout) findViewById(R.id.rl_2);
        tvNation = (TextView) findViewById(R.id.tv_nation);
        rlNation = (RelativeLayout) findViewById(R.id.rl_3);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        rlSex = (RelativeLayout) findViewById(R.id.rl_4);
        tvBirthDate = (TextView) findViewById(R.id.tv_birth_date);
        rlBirthDate = (RelativeLayout) findViewById(R.id.rl_5);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_8);
        etAddress = (EditText) findViewById(R.id.tv_address);
        ivAddressArrow = (ImageView) findViewById(R.id.iv_6);
        rlWorkAddress = (RelativeLayout) findViewById(R.id.rl_6);
        etWorkAddress = (EditText) findViewById(R.id.tv_work_address);
        ivWorkAddressArrow = (ImageView) findViewById(R.id.iv_7);
        rlWorkAddressRow = (RelativeLayout) findViewById(R.id.rl_7);
        tvNext = (TextView) findViewById(R.id.tv_next);
    }

    private void bindClickListeners() {
        // Each branch is paired with its own event. DicActivity receives the nation list and the
        // current nationItem, and its choice arrives as a ChoiceEvent in onChooseDic.
        // HlwyyNationActivity's choice arrives as an HlwyyNaitonChildVo in onChooseNation.
        rlNation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isJkcsCardType()) {
                    Intent intent = new Intent(mContext, DicActivity.class);
                    intent.putExtra("title", "名族");
                    intent.putExtra("data", ChoiceDictionary.getInstance().getNations());
                    intent.putExtra("result", nationItem);
                    intent.putExtra("action", "1");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, HlwyyNationActivity.class);
                    startActivity(intent);
                }

            }
        });
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current number goes to the editor as "value". The new number returns as a
                // plain String event handled by onChoosePhone.
                Intent intent = new Intent(mContext, MyPhoneSettingActivity.class);
                if (!StringUtils.isEmpty(family.phoneNo))
                    intent.putExtra("value", family.phoneNo);
                startActivity(intent);
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 修改时需填写完整地址信息后保存
                if (isModify) {
                    // Modify mode checks each address on its own, so the toast names the field
                    // that is empty. Register mode checks both together in submitRegister with one
                    // combined message.
                    if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
                        ToastUtil.show("请填写居住地址");
                        return;
                    }
                    if (TextUtils.isEmpty(etWorkAddress.getText().toString().trim())) {
                        ToastUtil.show("请填写工作单位地址");
                        return;
                    }
                    submitModify();
                } else
                    submitRegister();
            }
        });
    }

    private void submitModify() {
        showLoading();
        // The creation time is a 14-digit local timestamp, such as yyyyMMddHHmmss. It is sent only
        // in the jkcs branch, as alterTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String createTime = simpleDateFormat.format(Calendar.getInstance().getTime());
        if (modifyRequest == null)
            modifyRequest = new ApiRequest();
        // The jkcs type posts to a generic endpoint, and the X-Service-Id and X-Service-Method
        // headers choose the operation. The other type uses a dedicated update path.
        modifyRequest.setUrl(isJkcsCardType() ? "*.jsonRequest" : "api/auth/electronicHealthCard/updateElectronicHealthCard");
        if (isJkcsCardType()) {
            modifyRequest.addHeader("X-Service-Id", "hcn.ehcService")
                    .addHeader("X-Service-Method", "modify")
                    .addParam("name", family.personName)
                    .addParam("alterNo", "445566")
                    .addParam("alterTime", createTime);
        }
        // The nation parameter follows the same isJkcsCardType split as the nation row. The value
        // sent therefore always comes from the picker that row opened.
        modifyRequest.addParam("eHealthCardId", family.healthCard)
                .addParam("gender", family.sex)
                .addParam("nation", isJkcsCardType() ? nationItem.index : nationCode)
                .addParam("birthday", DateUtil.formatDate(tvBirthDate.getText().toString().trim(), "yyyy-MM-dd", "yyyyMMdd"))
                .addParam("cellphone", family.phoneNo)
                .addParam("address", etAddress.getText().toString().trim())
                .addParam("unit", etWorkAddress.getText().toString().trim())
                .onSuccess((url, json, response) -> onModifySuccess(url, json, response))
                .onFail((code, desc) -> onModifyFailure(code, desc))
                .execute(this);
    }

    /**
     * The posted family carries any phone number changed through onChoosePhone, so subscribers see
     * the updated number.
     */
    private void onModifySuccess(String url, String json, String response) {
        hideLoading();
        ToastUtil.show("修改成功");
        EventBus.getDefault().post(family);
        finish();

    }

    /**
     * This only dismisses the loading state. The form stays filled so the user can tap Save again.
     */
    private void onModifyFailure(int code, String desc) {
        hideLoading();
    }


    /**
     * Register mode needs both addresses. Either one empty after trimming stops the submit before
     * showLoading.
     */
    private void submitRegister() {
        if (TextUtils.isEmpty(etAddress.getText().toString().trim())
                || TextUtils.isEmpty(etWorkAddress.getText().toString().trim())
                ) {
            ToastUtil.show("请输入居住地址和工作单位地址");
            return;
        }
        showLoading();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String createTime = simpleDateFormat.format(Calendar.getInstance().getTime());
        if (registerRequest == null)
            registerRequest = new ApiRequest();
        registerRequest.setUrl(isJkcsCardType() ? "*.jsonRequest"
                : "api/auth/electronicHealthCard/registerElectronicHealthCard");
        if (isJkcsCardType()) {
            registerRequest.addHeader("X-Service-Id", "hcn.ehcService")
                    .addHeader("X-Service-Method", "addEhcInfo")
                    .addParam("registerNo", "")
                    .addParam("registerTime", createTime);
        }
        // Gender comes from the displayed text: "男" maps to "1" and any other text maps to "2".
        // Modify mode sends family.sex unchanged instead.
        registerRequest.addParam("patientId", family.mpiId)
                .addParam("idType", family.certificate.certificateType)
                .addParam("idNo", family.certificate.certificateNo)
                .addParam("applyType", "1")
                .addParam("name", tvName.getText().toString().trim())
                .addParam("gender", tvSex.getText().toString().trim().equals("男") ? "1" : "2")
                .addParam("nation", isJkcsCardType() ? nationItem.index : nationCode)
                .addParam("birthday", DateUtil.formatDate(tvBirthDate.getText().toString().trim(), "yyyy-MM-dd", "yyyyMMdd"))
                .addParam("cellphone", family.phoneNo)
                .addParam("address", etAddress.getText().toString().trim())
                .addParam("unit", etWorkAddress.getText().toString().trim())
                .onSuccess((url, json, response) -> onRegisterSuccess(url, json, response))
                .onFail((code, desc) -> onRegisterFailure(code, desc))
                .execute(this);
    }

    /**
     * Mirrors onModifySuccess but with a different toast. The posted family includes a phone
     * changed on this screen.
     */
    private void onRegisterSuccess(String url, String json, String response) {
        hideLoading();
        ToastUtil.show("保存成功");
        EventBus.getDefault().post(family);
        finish();
    }

    /**
     * Unlike the modify failure path, this shows the server's description to the user.
     */
    private void onRegisterFailure(int code, String desc) {
        hideLoading();
        ToastUtil.show(desc);
    }

    /**
     * Any String posted on the default bus while this activity is registered arrives here. It
     * updates both the masked display and family.phoneNo, which the submit methods send as
     * cellphone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePhone(String phone) {
        tvPhone.setText(MaskUtils.maskPhone(phone));
        family.phoneNo = phone;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseNation(HlwyyNaitonChildVo naitonChildVo) {
        tvNation.setText(naitonChildVo.TITLE);
        nationCode = naitonChildVo.IDX;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseDic(ChoiceEvent event) {
        nationItem = event.choice;
        tvNation.setText(nationItem.itemName);
    }


}
