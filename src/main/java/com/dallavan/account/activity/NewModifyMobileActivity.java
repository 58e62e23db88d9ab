/*
 * Runs a two-step screen for changing the logged-in user's mobile number: step one picks proof by
 * login password or by identity document, and step two collects that proof plus the new number and
 * an SMS code. Picking a method sets verifyType and slides the progress image; currentStep changes
 * and the step-two form appears only when the slide animation ends. On step two the back arrow
 * reverses the slide and wipes the form. Getting the SMS code goes through a picture-captcha
 * dialog first, and a successful change posts close and logout events, clears the session and
 * routes to the login screen.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.IdCardUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.transform.RoundCornerTransform;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.constant.IdCardTypeMap;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.CountdownHelper;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.common.view.MenuHidingEditText;
import com.dallavan.common.view.dialog.CommonDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 修改手机号码
 * <p>
 * <p>
 * 用户登录之后可以修改绑定手机号，验证过程（登录密码/或证件号码）>-(手机号 + 验证码)>-(-提示,掉登陆接口)-(跳登陆界面)
 */
@Route(path = "/account/NewModifyMobileActivity")
public class NewModifyMobileActivity extends BaseActivity {

    /**
     * Progress image that slides between the two step markers; it is made visible before the
     * forward slide and hidden again once the backward slide ends.
     */
    private ImageView processImage;// 进度条
    private View stepOneRightView;// 第一步右边的view
    private View middleView;// 中间view
    private View stepTwoLeftView;// 第二步左边的view
    private RoundTextView stepTwoTv;// 第二步
    private TextView stepTwoLabel;// 第二步的文字
    private LinearLayout stepOneLayout;// 第一步布局
    private RoundTextView verifyByPwdTv;// 密码验证
    private RoundTextView verifyByCertTv;// 证件验证

    private LinearLayout stepTwoLayout;// 第二步布局
    private LinearLayout certificateLayout;// 证件布局
    private LinearLayout pwdLayout;// 登录密码布局
    private LinearLayout certTypeLayout;// 证件类型布局
    private TextView certTypeTv;// 证件类型
    private EditText certNumEdt;// 证件号码
    private MenuHidingEditText pwdEdt;// 登录密码
    private EditText mobileEdt;// 手机号
    private EditText verifyCodeEdt;// 验证码
    private RoundTextView getCodeTv;// 获取验证码
    private TextView submitTv;// 确定按钮

    private HttpRequest smsRequest;// 获取短信验证码请求
    private CountdownHelper codeCountdown;// 验证码倒计时

    /**
     * Pixel width of the slide, read once in onCreate; goToNextStep animates from 0 to this value
     * and goToPrevStep from this value back to 0.
     */
    private int slideOffset;// 需要滑动的距离
    private float animStartX = 0f;// 动画开始坐标
    private int animEndX = 0;// 动画结束坐标

    /**
     * Holds 1 or 2 and is changed only in the animation end callback, so it still holds the old
     * step while the 600 ms slide runs.
     */
    private int currentStep = 1;// 当前所处的步骤

    /**
     * Read through isPasswordVerify, and set before goToNextStep so that showStepTwo shows the
     * matching proof fields.
     */
    private int verifyType = 1;// 1-通过密码验证；2-通过证件验证
    /**
     * Key of the chosen document type, looked up in IdCardTypeMap by picker index and sent as
     * idCardType; null until a type is picked and again after resetStepOne.
     */
    private String certType;// 证件类型
    private OptionsPicker<String> certTypePicker;// 证件类型选择器
    /**
     * Picker index of the last chosen type, used to preselect it when the picker reopens; it
     * starts at 0 and resetStepOne leaves it unchanged, so the picker reopens on the earlier
     * choice even though the label was cleared.
     */
    private int certTypeIndex;
    /**
     * Type names kept in the same index order as IdCardTypeMap.certTypeNames, so an index from the
     * picker maps straight back to its key.
     */
    private ArrayList<String> certTypeNames;
    private HttpRequest modifyRequest;// 修改手机号请求

    /**
     * 滑动方向
     */
    public enum SlideDirection {
        ADD_TO_HERE,// 前进
        REDUCE_TO_HERE// 倒退
    }

    /**
     * 滑动的方向
     */
    private SlideDirection slideDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_new_activity_modify_mobile);

        // Must be set before any slide starts, since both step changes read it for the animation
        // range.
        slideOffset = DimenUtil.getDimen(R.dimen.dp_172);
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar("修改手机");
        processImage = findViewById(R.id.process_iv);
        stepOneRightView = findViewById(R.id.step_one_right_view);
        middleView = findViewById(R.id.middle_view);
        stepTwoLeftView = findViewById(R.id.step_two_left_view);
        stepTwoTv = findViewById(R.id.tv_step_two);
        stepTwoLabel = findViewById(R.id.tv_step_two_label);
        stepOneLayout = findViewById(R.id.step_layout_01);
        verifyByPwdTv = findViewById(R.id.verify_by_pwd_rtv);
        verifyByCertTv = findViewById(R.id.verify_by_certification_rtv);

        stepTwoLayout = findViewById(R.id.step_layout_02);
        certificateLayout = findViewById(R.id.certificate_layout);
        pwdLayout = findViewById(R.id.pwd_layout);
        certTypeLayout = findViewById(R.id.certificate_type_layout);
        certTypeTv = findViewById(R.id.certificate_type_tv);
        certNumEdt = findViewById(R.id.certificate_num_edt);
        pwdEdt = findViewById(R.id.pwd_edt);
        mobileEdt = findViewById(R.id.mobile_edt);
        verifyCodeEdt = findViewById(R.id.verify_code_edt);
        getCodeTv = findViewById(R.id.get_code_tv);
        submitTv = findViewById(R.id.submit_tv);
        // Countdown bound to the get-code button; onSmsSent starts it, and it is cancelled
        // whenever either step is shown.
        codeCountdown = new CountdownHelper(this, getCodeTv);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        verifyByPwdTv.setOnClickListener(this::onVerifyByPwdClick);
        verifyByCertTv.setOnClickListener(this::onVerifyByCertClick);
        certTypeLayout.setOnClickListener(this::onCertTypeClick);
        submitTv.setOnClickListener(this::onSubmitClick);
        getCodeTv.setOnClickListener(this::onGetCodeClick);
        // The toolbar back arrow goes through onBackClick, so on step two it returns to step one
        // instead of closing the screen.
        mToolbar.setNavigationOnClickListener(this::onBackClick);
    }

    /**
     * 选择密码验证方式
     */
    private void onVerifyByPwdClick(View view) {
        verifyType = 1;
        goToNextStep();
    }

    /**
     * 选择证件验证方式
     */
    private void onVerifyByCertClick(View view) {
        verifyType = 2;
        goToNextStep();
    }

    /**
     * 点击证件类型
     */
    private void onCertTypeClick(View view) {
        KeyboardUtils.hideKeyboard(this);
        // The name list and the picker are built lazily on the first tap and reused afterwards;
        // setPicker is still called with the same list each time.
        if (certTypeNames == null || certTypeNames.size() == 0) {
            certTypeNames = toStringList(IdCardTypeMap.certTypeNames);
        }
        if (certTypePicker == null) {
            initCertTypePicker();
        }
        certTypePicker.setPicker(certTypeNames);
        certTypePicker.setCyclic(false);
        // Preselects the last chosen index, which is 0 before any choice.
        certTypePicker.setSelectOptions(certTypeIndex);
        certTypePicker.show();
    }

    /**
     * 点击确定修改
     */
    private void onSubmitClick(View view) {
        // validateForm returns true when a check failed, so submitModify runs only when every
        // field passed.
        if (validateForm())
            return;

        submitModify();
    }

    /**
     * 点击获取验证码
     */
    private void onGetCodeClick(View view) {
        // Only validates the number here; on success validateMobile opens the captcha dialog, and
        // the SMS request itself is sent from that dialog's confirm button.
        validateMobile();
    }

    /**
     * 点击返回按钮
     */
    private void onBackClick(View view) {
        // Any value other than 1 or 2 does nothing. Because currentStep changes only when the
        // slide ends, a back press during the forward slide still finishes the screen.
        switch (currentStep) {
            case 1:
                finish();
                break;
            case 2:
                goToPrevStep();
                break;
        }
    }

    /**
     * 输入验证
     */
    private void validateMobile() {
        // The empty check uses the raw text while the format check uses the trimmed text, so
        // surrounding spaces do not make a number fail the format check.
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show("请输入手机号");
            mobileEdt.requestFocus();
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
        } else if (!ChineseCharUtils.isMobileNumber(mobileEdt.getText()
                .toString()
                .trim())) {

            ToastUtil.show("请输入正确的手机号");
            mobileEdt.requestFocus();
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
        } else {
            showVerifyDialog();
        }
    }

    /**
     * 图形验证码图
     */
    private ImageView captchaImage;
    /**
     * 图形验证码输入框
     */
    private EditText dialogVerifyCodeEdt;

    private void loadCaptcha() {
        // The captcha is requested for the number in the field at the moment of the call, so it
        // follows whatever was typed when the dialog opened or was refreshed.
        String url = UrlConfig.getBaseServiceUrl() + "/api/securityCodeImage/getCheckCodeImg?phoneNo=" + mobileEdt.getText()
                .toString();
        // Memory and disk caching are both off; the URL stays the same for one number, and without
        // this a refresh could return the cached picture instead of fetching a new one.
        Glide.with(this)
                .load(url)
                .apply(new RequestOptions().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new RoundCornerTransform(this, 4))
                        .placeholder(R.drawable.common_pic_default)
                        .error(R.drawable.common_pic_default))
                .into(captchaImage);
    }

    /**
     * Holds the dialog from the latest showVerifyDialog call; the close icon and onSmsSent dismiss
     * it through this field.
     */
    private CommonDialog verifyDialog;

    private void showVerifyDialog() {
        // A new dialog is built on every call and is not cancelable, so it closes through the
        // close icon or after an SMS is sent.
        verifyDialog = new CommonDialog.CommonDialogBuilder(this).setLayout(R.layout.common_dialog_verify_code)
                .setOnClickListener(R.id.close_iv, this::dismissVerifyDialog)
                .setCancelable(false)
                .build();

        dialogVerifyCodeEdt = (EditText) verifyDialog.getView(R.id.verify_code_edt);
        // Opens the keyboard on the captcha input 100 ms later rather than immediately.
        new Handler().postDelayed(this::showVerifyKeyboard, 100);

        captchaImage = (ImageView) verifyDialog.getView(R.id.image);
        loadCaptcha();

        ClickUtil.setOnClickListener(verifyDialog.getView(R.id.refresh_tv), this::onRefreshCaptcha);
        // Refresh reloads the picture; confirm sends the SMS request with the typed captcha.
        ClickUtil.setOnClickListener(verifyDialog.getView(R.id.confirm_tv), this::sendSmsCode);
    }

    private void dismissVerifyDialog(View view) {
        verifyDialog.dismiss();
    }

    private void showVerifyKeyboard() {
        KeyboardUtils.showSoftInput(this, dialogVerifyCodeEdt);
    }

    private void onRefreshCaptcha(View view) {
        loadCaptcha();
    }

    /**
     * 请求短信验证码
     */
    private void sendSmsCode(View view) {
        // The captcha is only checked for being non-empty before it is sent as verifyCode.
        String verifyCode = dialogVerifyCodeEdt.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show("请填写验证码");
            KeyboardUtils.showSoftInput(this, dialogVerifyCodeEdt);
            return;
        }

        /**** 手机号码正确 ****/
        getCodeTv.setClickable(false);
        // The button is disabled and relabelled before the request goes out; onSmsFailed
        // re-enables it and restores its label.
        getCodeTv.setText("获取中...");

        // One HttpRequest object is reused for every SMS request.
        if (smsRequest == null) {
            smsRequest = new HttpRequest();
        }

        smsRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("util/phonecode")
                .addParam("userType", 1)
                .addParam("mobile", mobileEdt.getText()
                        .toString())
                .addParam("verifyCode", verifyCode)
                .addParam("moduleType", "106")
                .onSuccess(this::onSmsSent)
                .onFail(this::onSmsFailed)
                .execute(this);
    }

    /**
     * Closes the captcha dialog and starts the button countdown; the callback's arguments are not
     * used.
     */
    private void onSmsSent(String type, String msg, String data) {
        verifyDialog.dismiss();
        codeCountdown.startCountdown();
        ToastUtil.show(getString(R.string.common_sms_is_send));
    }

    private void onSmsFailed(int code, String msg) {
        // Loads a new captcha picture so the user can retry in the dialog, which stays open, then
        // shows the server message and restores the button.
        loadCaptcha();

        ToastUtil.show(msg);
        getCodeTv.setClickable(true);
        getCodeTv.setText(getString(R.string.common_get_verify_code));
    }

    /**
     * Copies the map values in index order, so list position i names the entry whose key is
     * keyAt(i), which onCertTypeSelected relies on; an empty map gives an empty list.
     */
    private ArrayList<String> toStringList(ArrayMap<String, String> type) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < type.size(); i++) {
            result.add(type.valueAt(i));
        }
        return result;
    }

    /**
     * 证件类型选择器
     */
    private void initCertTypePicker() {
        certTypePicker = new OptionsPicker<>(mContext);
        certTypePicker.setThemeColor(ContextCompat.getColor(mContext, R.color.main));
        certTypePicker.setCancelable(true);
        certTypePicker.setTitle("请选择证件类型");
        certTypePicker.setOnOptionsSelectListener(this::onCertTypeSelected);
    }

    /**
     * Only the first option index is used. For example, choosing the third row gives options1 = 2,
     * so certType becomes keyAt(2) and the label becomes valueAt(2).
     */
    private void onCertTypeSelected(int options1, int option2, int options3) {
        certTypeIndex = options1;
        certType = IdCardTypeMap.certTypeNames.keyAt(options1);
        certTypeTv.setText(IdCardTypeMap.certTypeNames.valueAt(options1));
    }

    /**
     * 表单校验
     */
    private boolean validateForm() {
        // Returns true at the first failed check after showing its message. The checks run in this
        // order: the proof for the chosen method, then the new number, then the SMS code.
        if (isPasswordVerify()) { // 密码验证
            if (TextUtils.isEmpty(pwdEdt.getText().toString())) {
                ToastUtil.show("请输入登陆密码");
                pwdEdt.requestFocus();
                KeyboardUtils.showSoftInput(mContext, pwdEdt);
                return true;
            }
        } else { // 证件验证
            // This check reads the label text, not certType; onCertTypeSelected sets both together
            // and resetStepOne clears both together.
            if (TextUtils.isEmpty(certTypeTv.getText().toString())) {
                ToastUtil.show("请选择证件类型");
                return true;
            }

            if (TextUtils.isEmpty(certNumEdt.getText().toString())) {
                ToastUtil.show("请输入证件号码");
                certNumEdt.requestFocus();
                KeyboardUtils.showSoftInput(mContext, certNumEdt);
                return true;
            } else if (TextUtils.equals("01", certType)) {
                // Only when certType equals "01" is the number checked with IdCardUtil; for any
                // other type a non-empty number is enough.
                if (!IdCardUtil.isValid(certNumEdt.getText()
                        .toString())) {
                    ToastUtil.show("请输入正确的身份证号码");
                    KeyboardUtils.showSoftInput(mContext, certNumEdt);
                    return true;
                }
            }
        }

        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show("请输入手机号");
            mobileEdt.requestFocus();
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return true;
        }

        // Same format rule as validateMobile, applied again because the field can be edited after
        // the SMS was requested.
        if (!ChineseCharUtils.isMobileNumber(mobileEdt.getText()
                .toString()
                .trim())) {

            ToastUtil.show("请输入正确的手机号");
            mobileEdt.requestFocus();
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return true;
        }

        // Only emptiness is checked; the code is sent as newVerificationCode.
        if (TextUtils.isEmpty(verifyCodeEdt.getText().toString())) {
            ToastUtil.show("请输入验证码");
            verifyCodeEdt.requestFocus();
            KeyboardUtils.showSoftInput(mContext, verifyCodeEdt);
            return true;
        }
        return false;
    }

    /**
     * 返回上一步
     */
    private void goToPrevStep() {
        // The direction is kept in a field because the single animation listener reads it when the
        // slide ends to choose the target step.
        slideDirection = SlideDirection.REDUCE_TO_HERE;
        animStartX = slideOffset;
        animEndX = 0;
        slideStepIndicator(processImage);
    }

    /**
     * 跳转至下一步
     */
    private void goToNextStep() {
        slideDirection = SlideDirection.ADD_TO_HERE;
        animStartX = 0f;
        animEndX = slideOffset;
        // The image is shown before sliding forward; resetStepOne hides it again after the
        // backward slide.
        processImage.setVisibility(View.VISIBLE);
        slideStepIndicator(processImage);
    }


    /**
     * 滑动进度条
     */
    private void slideStepIndicator(ImageView indicator) {
        // Slides horizontally from animStartX to animEndX, for example from 0 to slideOffset when
        // going forward; both y values stay 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(animStartX, animEndX, 0, 0);
        translateAnimation.setDuration(600);
        indicator.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The step change and the layout swap happen only here, after the 600 ms slide:
                // going forward 1 becomes 2 and step two is shown, going back 2 becomes 1 and step
                // one is reset.
                if (slideDirection == SlideDirection.ADD_TO_HERE) {
                    currentStep += 1;
                    showStepTwo();
                } else if (slideDirection == SlideDirection.REDUCE_TO_HERE) {
                    currentStep -= 1;
                    resetStepOne();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 是否属于密码验证方式，true-为密码验证；false-证件验证
     */
    private boolean isPasswordVerify() {
        return verifyType == 1;
    }

    /**
     * 跳至第二步
     */
    private void showStepTwo() {
        stepOneLayout.setVisibility(View.GONE);
        stepTwoLayout.setVisibility(View.VISIBLE);
        // Only the proof fields for the chosen method are shown: the password layout when
        // verifyType is 1, the document layout otherwise.
        certificateLayout.setVisibility(isPasswordVerify() ? View.GONE : View.VISIBLE);
        pwdLayout.setVisibility(isPasswordVerify() ? View.VISIBLE : View.GONE);
        submitTv.setVisibility(View.VISIBLE);

        // 设置进度的显示状态，亮起。
        stepTwoTv.getDelegate()
                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepTwoLabel.setTextColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepOneRightView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        middleView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepTwoLeftView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        // Stops any countdown running on the code button when step two opens.
        codeCountdown.cancel();
    }

    /**
     * 重置第一步
     */
    private void resetStepOne() {
        processImage.setVisibility(View.GONE);
        stepOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.GONE);
        submitTv.setVisibility(View.GONE);

        // 设置进度的显示状态，暗下来。
        stepTwoTv.getDelegate()
                .setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepTwoLabel.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        stepOneRightView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        middleView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepTwoLeftView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        codeCountdown.cancel();

        // 清除界面上的数据
        pwdEdt.setText("");
        // The password field above and the number, code and document inputs below are all emptied,
        // so a later visit starts from blank fields.
        mobileEdt.setText("");
        verifyCodeEdt.setText("");

        certType = null;
        certTypeTv.setText("");
        certNumEdt.setText("");
    }

    /**
     * 提交修改
     */
    private void submitModify() {
        // Cancelling the loading dialog cancels the request, and onFinish closes the dialog
        // however the request ends.
        showLoadingDialog(this::cancelModifyRequest);

        if (modifyRequest == null) {
            modifyRequest = new HttpRequest();
        }

        // The fields sent depend on the method: password mode sends modifyType 3 and the encrypted
        // password with empty document fields; document mode sends modifyType 2, the current
        // user's mobile from UserSession, and the document type and number with an empty password.
        modifyRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/ainfo/modify/mobile")
                .addParam("userType", 1)
                .addParam("modifyType", isPasswordVerify() ? 3 : 2)// 3-通过密码修改手机号，2-通过证件修改手机号
                .addParam("password", isPasswordVerify() ? EncryptUtil.encrypt(pwdEdt.getText().toString()) : "")
                .addParam("oldMobilePhoneNo", isPasswordVerify() ? "" : UserSession.getLoginUser().mobile)
                .addParam("oldVerificationCode", "")// 原手机收到的验证码
                .addParam("newMobilePhoneNo", mobileEdt.getText().toString())
                .addParam("newVerificationCode", verifyCodeEdt.getText().toString())
                .addParam("idCardType", verifyType == 2 ? certType : "")
                .addParam("idCardNo", verifyType == 2 ? certNumEdt.getText().toString() : "")
                .onSuccess(this::onModifySucceeded)
                .onFail(NewModifyMobileActivity::onModifyFailed)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelModifyRequest() {
        // Reached only from the loading dialog opened in submitModify, which runs after
        // modifyRequest has been created.
        modifyRequest.cancel();
    }

    /**
     * 修改手机号成功
     */
    private void onModifySucceeded(String code, String msg, String content) {
        logoutAndFinish();
    }

    /**
     * Only shows the server message; the form keeps its input so the user can correct it and
     * submit again.
     */
    private static void onModifyFailed(int errorCode, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * 手机号修改成功，返回登录界面并清除登录数据
     */
    private void logoutAndFinish() {
        // 关闭全部的Activity
        EventBus.getDefault()
                .post(new Event<Boolean>("CloseAllActivityEvent", false));
        // 清除登录数据
        UserSession.clearSession();
        // 发送退出登录成功的事件
        EventBus.getDefault()
                .post(new Event("LogoutEvent"));

        ToastUtil.show("手机号更改成功，请重新登录");
        // 跳转登录页面
        ARouter.getInstance()
                .build("/account/LoginActivity")
                .navigation();

        // This screen is finished last, after navigation to the login screen has been requested.
        finish();
    }
}
