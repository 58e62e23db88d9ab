/*
 * Collects gender and birth date for guided triage, then opens IntelligentActivity with a page URL
 * built from the chosen gender's iid and the age in months. When a logged-in user has an ID card
 * number, gender and birth date are prefilled from that user; otherwise male is preselected and
 * the birth date stays empty. The birth date picker refuses today and later dates, and confirm is
 * blocked until a date is set. The screen closes on AppointSuccessEvent.
 */
package com.dallavan.intelligent.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.picker.TimePickerDialog2;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.DictionaryUtils;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.intelligent.R;

import java.util.Date;

@Route(path = "/intelligent/IntelligentPatientInfoActivity")
public class IntelligentPatientInfoActivity extends BaseActivity {
    private CircleImageView femaleAvatar;
    private ImageView femaleSelectIcon;
    private TextView femaleText;
    private CircleImageView maleAvatar;
    private ImageView maleSelectIcon;
    private TextView maleText;
    private TextView birthdayText;
    private RoundTextView confirmButton;

    private TimePickerDialog2 timePicker;

    /**
     * The gender dictionary entry whose iid goes into the URL; initViews sets it on both branches,
     * so it is never null by the time confirm runs.
     */
    private DictionaryVo selectedDictionary;
    /**
     * Birth date as "yyyy-MM-dd"; stays null until it is prefilled or picked, and confirm refuses
     * to continue while it is empty.
     */
    private String birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligent_activity_patient_info);
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar("智能导诊");

        femaleText = (TextView) findViewById(R.id.female_tv);
        maleText = (TextView) findViewById(R.id.male_tv);
        birthdayText = (TextView) findViewById(R.id.birthday_tv);
        confirmButton = (RoundTextView) findViewById(R.id.confirm_tv);

        femaleAvatar = (CircleImageView) findViewById(R.id.female_iv);
        maleAvatar = (CircleImageView) findViewById(R.id.male_iv);
        femaleSelectIcon = (ImageView) findViewById(R.id.female_select_iv);
        maleSelectIcon = (ImageView) findViewById(R.id.male_select_iv);

        // Prefills only when the login user has an ID card number; sexcode 1 selects male, and any
        // other value selects female.
        if (UserSession.isLogin() && !TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
            LoginUserVo loginUser = UserSession.getLoginUser();
            if (loginUser.sexcode == 1) {
                selectMale();
            } else {
                selectFemale();
            }
            birthday = DateUtil.format("yyyy-MM-dd", loginUser.birthdate);
            birthdayText.setText(birthday);
        } else {
            selectMale();
        }
    }

    private void selectFemale() {
        unhighlightGender(maleAvatar, maleSelectIcon, maleText);
        highlightGender(femaleAvatar, femaleSelectIcon, femaleText);
        // Index 1 of the gender list is taken as female and index 0 as male, so the list must keep
        // male first.
        selectedDictionary = (DictionaryVo) DictionaryUtils.getGenders().get(1);
    }

    private void selectMale() {
        unhighlightGender(femaleAvatar, femaleSelectIcon, femaleText);
        highlightGender(maleAvatar, maleSelectIcon, maleText);
        selectedDictionary = (DictionaryVo) DictionaryUtils.getGenders().get(0);
    }

    private void bindListeners() {
        femaleAvatar.setOnClickListener(this::onFemaleClick);
        maleAvatar.setOnClickListener(this::onMaleClick);
        findViewById(R.id.birthday_layout).setOnClickListener(this::onBirthdayClick);
        ClickUtil.setOnClickListener(confirmButton, this::onConfirmClick);
    }

    private void onFemaleClick(View view) {
        selectFemale();
    }

    private void onMaleClick(View view) {
        selectMale();
    }

    private void onBirthdayClick(View view) {
        // The picker is built on the first tap and reused afterwards.
        if (timePicker == null) {
            initTimePicker();
        }
        timePicker.show();
    }

    private void onConfirmClick(View view) {
        // A missing birth date stops here with a toast; gender needs no check because one is
        // always selected.
        if (TextUtils.isEmpty(birthday)) {
            ToastUtil.show("请选择出生日期");
            return;
        }
        // The URL carries the gender iid, the age in months from computeAgeInMonths and a fixed
        // channel id.
        final String url = "https://h5.witspring.com/examplehosp/view/home?gender=" + selectedDictionary.iid + "&ageMonth=" + computeAgeInMonths() + "&channel_id=" + "EXAMPLEHOSP";
        ARouter.getInstance()
                .build("/intelligent/IntelligentActivity")
                .withString("title", "智能导诊")
                .withString("url", url)
                .navigation();
    }

    /**
     * Selected: main-color border, tick icon shown, and bold main-color text. unhighlightGender
     * reverses each of these with a transparent border, a hidden icon and normal secondary-color
     * text.
     */
    private void highlightGender(CircleImageView iv, ImageView select_iv, TextView tv) {
        iv.setBorderColor(ContextCompat.getColor(mContext, R.color.main));
        select_iv.setVisibility(View.VISIBLE);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.main));
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void unhighlightGender(CircleImageView iv, ImageView select_iv, TextView tv) {
        iv.setBorderColor(Color.TRANSPARENT);
        select_iv.setVisibility(View.GONE);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    private void initTimePicker() {
        timePicker = new TimePickerDialog2(mContext, TimePickerDialog2.TimePickerType.YEAR_MONTH_DAY);
        timePicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        timePicker.setCyclic(false);
        timePicker.setTitle("请选择出生日期");
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(this::onBirthdaySelected);
    }

    private void onBirthdaySelected(Date date) {
        String _birth = DateUtil.format(date, "yyyy-MM-dd");
        // Today or later is refused, and the previous birthday stays as it was.
        if (DateUtil.isNotBeforeToday(_birth)) {
            ToastUtil.show("无法选择今天及以后的日期");
            return;
        }
        birthday = _birth;
        birthdayText.setText(birthday);
    }

    private long computeAgeInMonths() {
        Date date = DateUtil.parseDate("yyyy-MM-dd", birthday);
        // Counts months as whole 30-day blocks: dividing the millisecond difference by 30, 24, 60,
        // 60 and 1000 gives days over 30. So 365 days gives 12 and 29 days gives 0, and a date
        // that cannot be parsed also gives 0.
        return (date == null) ? 0 : (System.currentTimeMillis() - date.getTime()) / 30 / 24 / 60 / 60 / 1000;
    }

    @Override
    public void onEventBus(Event event) {
        // Closes after an appointment succeeds further along the flow.
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
