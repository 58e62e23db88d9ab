/*
 * Registers a new account from a mobile number, an SMS code and a password entered twice. The
 * get-code and register buttons are click streams throttled to one tap per second and sent through
 * a check that either emits true or completes empty, so requestSmsCode and register run only for
 * input that passed. The SMS code is requested through VerifyCodeHelper, and the register request
 * sends the encrypted password; on success the screen closes, and on failure the server message is
 * shown. The window is marked secure, and eye icons switch each password field between masked and
 * plain text.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.feature.VerifyCodeHelper;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.common.view.MenuHidingEditText;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

/**
 * 注册
 */
@Route(path = "/account/RegisterActivity")
public class RegisterActivity extends BaseActivity {

    private EditText mobileEdt, verifyCodeEdt;
    private RoundTextView getCodeTv;
    private MenuHidingEditText pwdEdt, confirmPwdEdt;
    private ImageView clearMobileIv, pwdShowIv, confirmPwdShowIv;
    /**
     * Created on the first register attempt and then reused; dismissRegisterDialog cancels it from
     * the loading dialog.
     */
    private HttpRequest registerRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.account_activity_register);

        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar(getString(R.string.account_register));
        mobileEdt = findViewById(R.id.mobile_edt);
        clearMobileIv = findViewById(R.id.clear_iv);
        verifyCodeEdt = findViewById(R.id.verify_code_edt);
        getCodeTv = findViewById(R.id.get_code_tv);
        pwdEdt = findViewById(R.id.pwd_edt);
        pwdShowIv = findViewById(R.id.pwd_show_iv);
        confirmPwdEdt = findViewById(R.id.confirm_pwd_edt);
        confirmPwdShowIv = findViewById(R.id.confirm_pwd_show_iv);

        // Each eye icon's tag holds its current visibility as a Boolean; the toggles cast and
        // unbox it, so it must be set here before any tap.
        pwdShowIv.setTag(false);
        confirmPwdShowIv.setTag(false);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // textChanges emits the current text on subscribe, so the clear icon starts hidden for an
        // empty field and then follows every edit.
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(this::onMobileChanged);

        clearMobileIv.setOnClickListener(this::clearMobile);
        pwdShowIv.setOnClickListener(this::togglePwdVisibility);
        confirmPwdShowIv.setOnClickListener(this::toggleConfirmPwdVisibility);

        // throttleFirst drops taps within one second of an accepted tap; checkSmsInput returns an
        // empty observable for bad input, so flatMap emits nothing and requestSmsCode is skipped,
        // and bindToLifecycle ends the stream with the screen's lifecycle.
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::checkSmsInput)
                .compose(bindToLifecycle())
                .subscribe(this::requestSmsCode);

        // Same pattern as the get-code button: register runs only after validateRegisterInput
        // emits true.
        RxView.clicks(findViewById(R.id.register_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::checkRegisterInput)
                .compose(bindToLifecycle())
                .subscribe(this::register);

        ClickUtil.setOnClickListener(findViewById(R.id.protocal_tv), RegisterActivity::openUserProtocol);
        ClickUtil.setOnClickListener(findViewById(R.id.personal_protected_tv), RegisterActivity::openPrivacyPolicy);
    }

    private void onMobileChanged(String text) throws Exception {
        clearMobileIv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void clearMobile(View view) {
        mobileEdt.setText("");
    }

    private void togglePwdVisibility(View view) {
        // The tag says whether the password is shown now; a shown password is masked again and a
        // masked one is shown.
        boolean isPwdVisible = (Boolean) pwdShowIv.getTag(); // 密码是否可见
        if (isPwdVisible) {
            pwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            pwdShowIv.setImageResource(R.drawable.account_pwd_show);
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // 保持光标的位置
        Editable text = pwdEdt.getText();
        // Puts the cursor back at the end of the text after the input type changes.
        Selection.setSelection(text, text.length());

        // Stores the new state so the next tap reverses it.
        pwdShowIv.setTag(!isPwdVisible);
    }

    private void toggleConfirmPwdVisibility(View view) {
        // Same toggle as togglePwdVisibility, applied to the confirm field and its own icon tag.
        boolean isPwdVisible = (Boolean) confirmPwdShowIv.getTag(); // 密码是否可见
        if (isPwdVisible) {
            confirmPwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            confirmPwdShowIv.setImageResource(R.drawable.account_pwd_show);
            confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // 保持光标的位置
        Editable text = confirmPwdEdt.getText();
        Selection.setSelection(text, text.length());

        confirmPwdShowIv.setTag(!isPwdVisible);
    }

    private ObservableSource<Boolean> checkSmsInput(Object click) throws Exception {
        return validateMobileInput();
    }

    private void requestSmsCode(Boolean click) throws Exception {
        // A new VerifyCodeHelper is made for each accepted tap, with this screen's URL, user type
        // and module type, and is handed the get-code button.
        new VerifyCodeHelper(this).setRequestUrl("util/sendsmscode4auth")
                .setMobile(mobileEdt.getText().toString())
                .setUserType("1")
                .setModuleType("102")
                .setCodeButton(getCodeTv)
                .show();
    }

    private ObservableSource<Boolean> checkRegisterInput(Object click) throws Exception {
        return validateRegisterInput();
    }

    private void register(Boolean click) throws Exception {
        doRegister();
    }

    /**
     * 打开用户协议
     */
    private static void openUserProtocol(View view) {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "注册协议")
                .withString("url", H5PageUrls.getProtocolUrl("UserRegisterProtocal"))
                .navigation();
    }

    /**
     * 打开隐私保护协议
     */
    private static void openPrivacyPolicy(View view) {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "隐私保护协议")
                .withString("url", H5PageUrls.getProtocolUrl("US_privacy_protect"))
                .navigation();
    }


    /**
     * 验证手机号
     */
    private ObservableSource<Boolean> validateMobileInput() {
        // An empty number and a badly formed number each show their own message; both return
        // Observable.empty(), which ends the flatMap branch without a value.
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return Observable.empty();
        } else if (!ChineseCharUtils.isMobileNumber(mobileEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.common_input_correct_mobile_number_please));
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return Observable.empty();
        } else {
            return Observable.just(true);
        }
    }

    /**
     * 注册之前输入验证
     */
    private ObservableSource<Boolean> validateRegisterInput() {
        // Checks stop at the first failure, in this order: number, code, password and confirmation
        // present, password length 6 to 20, both passwords equal, then
        // StringUtils.isValidPassword; only emptiness of the number is checked here.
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
            ToastUtil.show(getString(R.string.account_input_pwd_please));
            KeyboardUtils.showSoftInput(mContext, pwdEdt);
            return Observable.empty();
        }

        if (TextUtils.isEmpty(confirmPwdEdt.getText().toString())) {
            ToastUtil.show(getString(R.string.account_input_confirm_pwd_please));
            KeyboardUtils.showSoftInput(mContext, confirmPwdEdt);
            return Observable.empty();
        }

        String password = pwdEdt.getText().toString();
        // Example: a 5-character or 21-character password fails here before the match check, while
        // lengths 6 through 20 go on to the remaining checks.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.show(getString(R.string.account_new_pwd_is_not_legal));
            KeyboardUtils.showSoftInput(mContext, pwdEdt);
            return Observable.empty();
        } else {
            String confirmPwd = confirmPwdEdt.getText().toString();
            if (!password.equals(confirmPwd)) {
                ToastUtil.show(getString(R.string.account_two_pwd_is_not_same));
                KeyboardUtils.showSoftInput(mContext, confirmPwdEdt);
                return Observable.empty();
            }

            if (!StringUtils.isValidPassword(password)) {
                ToastUtil.show(getString(R.string.account_pwd_is_not_legal));
                KeyboardUtils.showSoftInput(mContext, pwdEdt);
                return Observable.empty();
            }

            return Observable.just(true);
        }
    }

    /**
     * 开始注册
     */
    private void doRegister() {
        // Cancelling the loading dialog cancels the request through dismissRegisterDialog.
        showLoadingDialog("注册中...", this::dismissRegisterDialog);

        if (registerRequest == null) {
            registerRequest = new HttpRequest();
        }

        // Form post of the mobile number, the encrypted password and the SMS code; with no
        // onFinish set, each callback closes the loading dialog itself.
        registerRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("register")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("password", EncryptUtil.encrypt(pwdEdt.getText().toString()))
                .addParam("code", verifyCodeEdt.getText().toString())
                .onSuccess(this::onRegisterSucceeded)
                .onFail(this::onRegisterFailed)
                .execute(this);
    }

    private void dismissRegisterDialog() {
        registerRequest.cancel();
    }

    /**
     * 注册成功
     */
    private void onRegisterSucceeded(String type, String msg, String data) {
        ToastUtil.show("注册成功，请登录");

        dismissLoadingDialog();
        // Closes the register screen after the success message.
        finish();
    }

    /**
     * 注册失败
     */
    private void onRegisterFailed(int errorCode, String msg) {
        // The form keeps its input, so the user can retry with the server's message in view.
        ToastUtil.show(msg);
        dismissLoadingDialog();
    }
}
