/*
 * Runs the password reset screen: the user enters a mobile number, asks for a verification code,
 * types the new password twice and submits. Each button's click stream is throttled and then
 * flatMapped into a validator that emits a single true or nothing, so the code request or reset
 * request runs only after its checks pass. Field values are read from the EditTexts at the moment
 * of each check or request rather than cached. Both password fields use the same show/hide toggle,
 * whose state lives in each icon's view tag.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.R;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.feature.VerifyCodeHelper;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.view.MenuHidingEditText;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

// 忘记密码
@Route(path = "/account/ForgetPwdActivity")
public class ForgetPwdActivity extends BaseActivity {

    private EditText mobileEdt;
    private ImageView clearIv;
    private EditText verifyCodeEdt;
    private RoundTextView getCodeTv;
    private MenuHidingEditText pwdEdt;
    private MenuHidingEditText confirmPwdEdt;
    private ImageView pwdShowIv;
    private ImageView confirmPwdShowIv;
    /**
     * Created on the first submit and kept afterwards, so cancelResetRequest can reach the call
     * that is in flight.
     */
    private HttpRequest resetRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views, and initViews must run
        // before bindListeners, because the listeners use the fields and tags it sets.
        setContentView(R.layout.account_activity_forget_pwd);
        initViews();
        bindListeners();
    }
    
    private void initViews() {
        initToolbar(getString(R.string.account_forget_pwd));
        mobileEdt = findViewById(R.id.mobile_edt);
        clearIv = findViewById(R.id.clear_iv);
        verifyCodeEdt = findViewById(R.id.verify_code_edt);
        getCodeTv = findViewById(R.id.get_code_tv);
        pwdEdt = findViewById(R.id.pwd_edt);
        pwdShowIv = findViewById(R.id.pwd_show_iv);
        confirmPwdEdt = findViewById(R.id.confirm_pwd_edt);
        confirmPwdShowIv = findViewById(R.id.confirm_pwd_show_iv);
        // The tag records whether the password is shown. The toggles cast it to boolean, so it
        // must be set before any click, and false matches the masked input the layout starts with.
        pwdShowIv.setTag(false);
        confirmPwdShowIv.setTag(false);
    }
    
    /**
     * throttleFirst lets the first click through and drops any more clicks for one second, so a
     * double tap sends one request. When validation fails, flatMap gets an empty Observable and
     * that click simply ends. bindToLifecycle ties the two click chains to the activity's
     * lifecycle.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // 手机号变化监听
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(this::updateClearVisibility);
        
        clearIv.setOnClickListener(this::clearMobile);
        
        // 新密码显示/隐藏
        pwdShowIv.setOnClickListener(this::togglePwdVisibility);
        
        // 确认密码显示/隐藏
        confirmPwdShowIv.setOnClickListener(this::toggleConfirmPwdVisibility);
        
        // 获取验证码按钮
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::validateMobileForCode)
                .compose(bindToLifecycle())
                .subscribe(this::requestVerifyCode);
        
        // 提交按钮
        RxView.clicks(findViewById(R.id.submit_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::validateResetSubmit)
                .compose(bindToLifecycle())
                .subscribe(this::submitReset);
    }
    
    /**
     * textChanges emits the current text as soon as it is subscribed, so the icon already matches
     * the field on start. TextUtils.isEmpty treats both null and "" as empty.
     */
    private void updateClearVisibility(String mobile) throws Exception {
        clearIv.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
    }
    
    private void clearMobile(View view) {
        // Setting empty text fires the text-change stream, which then hides the clear icon.
        mobileEdt.setText("");
    }
    
    /**
     * Flips between masked and visible input. For example, tag false switches to the show icon and
     * VISIBLE_PASSWORD, then stores true.
     */
    private void togglePwdVisibility(View view) {
        boolean isShow = (boolean) pwdShowIv.getTag();
        if (isShow) {
            pwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            pwdShowIv.setImageResource(R.drawable.account_pwd_show);
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable editable = pwdEdt.getText();
        // Puts the cursor back at the end of the text after the input type changes, so further
        // typing appends.
        Selection.setSelection(editable, editable.length());
        // The tag is updated only after the view has changed, so it always matches the mode just
        // applied.
        pwdShowIv.setTag(!isShow);
    }
    
    /**
     * Same toggle as for the new password, but with its own tag, so each field's visibility
     * changes independently.
     */
    private void toggleConfirmPwdVisibility(View view) {
        boolean isShow = (boolean) confirmPwdShowIv.getTag();
        if (isShow) {
            confirmPwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            confirmPwdShowIv.setImageResource(R.drawable.account_pwd_show);
            confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable editable = confirmPwdEdt.getText();
        Selection.setSelection(editable, editable.length());
        confirmPwdShowIv.setTag(!isShow);
    }
    
    /**
     * Adapter for flatMap: the click event itself is ignored, and only the mobile field is
     * checked.
     */
    private ObservableSource<Boolean> validateMobileForCode(Object o) throws Exception {
        return validateMobile();
    }
    
    /**
     * Only reached after validateMobile emitted true. A new helper is built on each click, so it
     * gets the current mobile text, the code button, and fixed user and module type values.
     */
    private void requestVerifyCode(Boolean isValid) throws Exception {
        VerifyCodeHelper verifyCodeHelper = new VerifyCodeHelper(this);
        verifyCodeHelper.setRequestUrl("findpsw/mobileisexists")
                .setMobile(mobileEdt.getText().toString())
                .setUserType("1")
                .setModuleType("103")
                .setCodeButton(getCodeTv)
                .show();
    }
    
    private ObservableSource<Boolean> validateResetSubmit(Object o) throws Exception {
        return validateResetForm();
    }
    
    /**
     * Runs only for clicks whose validation emitted true.
     */
    private void submitReset(Boolean isValid) throws Exception {
        submitResetRequest();
    }
    
    /**
     * Checks stop at the first failure. Each failure shows a toast, opens the keyboard on the
     * field at fault, and returns an empty Observable so nothing reaches submitReset. The order
     * is: all four fields non-empty, then length, then match, then format. The mobile is only
     * checked for emptiness here; its format is checked when a code is requested.
     */
    private ObservableSource<Boolean> validateResetForm() {
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return Observable.empty();
        }
        if (TextUtils.isEmpty(verifyCodeEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.common_input_verify_code_please));
            KeyboardUtils.showSoftInput(mContext, verifyCodeEdt);
            return Observable.empty();
        }
        if (TextUtils.isEmpty(pwdEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.account_input_new_pwd_please));
            KeyboardUtils.showSoftInput(mContext, pwdEdt);
            return Observable.empty();
        }
        if (TextUtils.isEmpty(confirmPwdEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.account_input_confirm_pwd_please));
            KeyboardUtils.showSoftInput(mContext, confirmPwdEdt);
            return Observable.empty();
        }
        
        String password = pwdEdt.getText().toString();
        // Both bounds are inclusive and counted in chars. For example, "abc12" (5) fails, "abc123"
        // (6) passes, 20 chars passes and 21 fails.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.show(getString(R.string.account_new_pwd_is_not_legal));
            KeyboardUtils.showSoftInput(mContext, pwdEdt);
            return Observable.empty();
        }
        
        // Checked after length, so a too-short pair reports the length problem rather than the
        // mismatch.
        if (!password.equals(confirmPwdEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.account_two_pwd_is_not_same));
            KeyboardUtils.showSoftInput(mContext, confirmPwdEdt);
            return Observable.empty();
        }
        
        // The format rule of StringUtils.isValidPassword runs last, only on a password that
        // already has a valid length and matches its confirmation.
        if (!StringUtils.isValidPassword(password)) {
            ToastUtil.show(getString(R.string.account_pwd_is_not_legal));
            KeyboardUtils.showSoftInput(mContext, pwdEdt);
            return Observable.empty();
        }
        
        return Observable.just(true);
    }
    
    /**
     * Checks emptiness first, then the format through ChineseCharUtils.isMobileNumber. Either
     * failure puts the keyboard on the mobile field.
     */
    private ObservableSource<Boolean> validateMobile() {
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return Observable.empty();
        }
        if (!ChineseCharUtils.isMobileNumber(mobileEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.common_input_correct_mobile_number_please));
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return Observable.empty();
        }
        return Observable.just(true);
    }
    
    /**
     * One HttpRequest is reused across submits. Only the password goes through EncryptUtil; the
     * mobile and code are sent as typed. The loading dialog is closed through setOnComplete rather
     * than in each callback.
     */
    private void submitResetRequest() {
        // The dialog receives cancelResetRequest as its callback, alongside the text it shows.
        showLoadingDialog("提交中...", this::cancelResetRequest);
        if (resetRequest == null) {
            resetRequest = new HttpRequest();
        }
        // Each submit reads all three fields again and registers the callbacks again on the same
        // request object. onFinish closes the loading dialog.
        resetRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("findpsw/modifypwd")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("password", EncryptUtil.encrypt(pwdEdt.getText().toString()))
                .addParam("code", verifyCodeEdt.getText().toString())
                .onSuccess(this::onResetSuccess)
                .onFail(ForgetPwdActivity::onResetError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }
    
    private void cancelResetRequest() {
        resetRequest.cancel();
    }
    
    /**
     * The server result is not used here: the user sees a toast and the screen closes.
     */
    private void onResetSuccess(String errorCode, String result, String errorInfo) {
        ToastUtil.show(getString(R.string.account_new_pwd_set_success));
        finish();
    }
    
    /**
     * Static because it only shows the server's error message; errorCode is ignored.
     */
    private static void onResetError(int errorCode, String errorInfo) {
        ToastUtil.show(errorInfo);
    }
}
