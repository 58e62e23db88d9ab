/*
 * Runs the login screen in two modes, password and SMS code, which share the mobile field and
 * pwdEdt. What pwdEdt holds depends on pwdLoginMode. Text-change streams copy both fields into the
 * mobile and password fields, and those copies feed validation and the requests. A successful
 * login stores the user in UserSession and CacheManager, posts LoginSuccessEvent, and forwards to
 * an injected ARouter path if one was given. showSecurityWarning decides whether onPause warns
 * that the screen was covered.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.account.R;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.HomeWatcher;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.feature.VerifyCodeHelper;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.view.MenuHidingEditText;
import com.dallavan.common.UserSession;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/account/LoginActivity")
public class LoginActivity extends BaseActivity {

    /**
     * Injected by ARouter from the extras named AROUTER_BUNDLE and AROUTER_PATH. After login,
     * handleLoginResult forwards to path with these extras, and skips forwarding when path is
     * null.
     */
    @Autowired(name = "AROUTER_BUNDLE")
    Bundle bundleExtras;
    @Autowired(name = "AROUTER_PATH")
    String path;
    private LinearLayout pwdIndicatorLayout;
    private LinearLayout codeIndicatorLayout;
    private TextView pwdLoginTv;
    private TextView codeLoginTv;
    private RoundTextView pwdLoginView;
    private RoundTextView codeLoginView;
    private EditText mobileEdt;
    private ImageView clearIv;
    private MenuHidingEditText pwdEdt;
    private ImageView pwdShowIv;
    private RoundTextView getCodeTv;
    private TextView loginTv;
    /**
     * True means pwdEdt holds a password; false means it holds the verification code. It picks
     * both the validation messages and which request submitLogin sends.
     */
    private boolean pwdLoginMode = true;
    /**
     * Kept up to date by the text-change subscriptions. These copies, not the views, are what gets
     * validated and sent. password holds whatever pwdEdt contains in either mode.
     */
    private String mobile;
    private String password;
    private HomeWatcher homeWatcher;
    /**
     * Set to true in every onResume. It is cleared by close, register, forgot password, back, home
     * and a successful login, so onPause only warns when the screen is left in some other way.
     */
    private boolean showSecurityWarning = true; //控制是否显示安全警告
    /**
     * One request object per mode, created on first use and kept so that mode's cancel callback
     * can reach it.
     */
    private HttpRequest passwordLoginRequest;
    private HttpRequest codeLoginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays. It is
        // set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.account_activity_login);
        initViews();
        bindListeners();
        // homeWatcher must exist before onResume calls startWatch on it, which onCreate guarantees
        // by running first.
        initHomeWatcher();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // The keyboard is requested 200 ms later through a Handler post instead of at once. The
        // selection then moves the cursor to the end of any prefilled mobile number.
        new Handler().postDelayed(this::showKeyboard, 200);
        Editable editable = mobileEdt.getText();
        Selection.setSelection(editable, editable.length());
    }
    
    private void showKeyboard() {
        KeyboardUtils.showSoftInput(mContext, mobileEdt);
    }
    
    private void initViews() {
        pwdIndicatorLayout = findViewById(R.id.pwd_indicator_layout);
        codeIndicatorLayout = findViewById(R.id.code_indicator_layout);
        pwdLoginTv = findViewById(R.id.pwd_login_tv);
        codeLoginTv = findViewById(R.id.code_login_tv);
        pwdLoginView = findViewById(R.id.pwd_login_view);
        codeLoginView = findViewById(R.id.code_login_view);
        mobileEdt = findViewById(R.id.mobile_edt);
        clearIv = findViewById(R.id.clear_iv);
        pwdEdt = findViewById(R.id.pwd_edt);
        pwdShowIv = findViewById(R.id.pwd_show_iv);
        getCodeTv = findViewById(R.id.get_code_tv);
        loginTv = findViewById(R.id.login_tv);
        // Starts masked; onPwdTabClick and togglePwdVisibility both read this tag.
        pwdShowIv.setTag(false);
        
        // Prefills the stored mobile. Because this runs before bindListeners subscribes, the first
        // emission of textChanges copies it into mobile, so a prefilled number passes validation
        // without being edited.
        if (!TextUtils.isEmpty(UserSession.getMobile())) {
            mobileEdt.setText(UserSession.getMobile());
            clearIv.setVisibility(View.VISIBLE);
            Editable editable = mobileEdt.getText();
            Selection.setSelection(editable, editable.length());
        }
    }
    
    /**
     * Each click is throttled to one per second. Validation failure makes flatMap produce nothing,
     * so submitLogin and requestLoginCode only ever see true.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // Closing clears the warning flag first (see onCloseClick).
        findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
        
        // 手机号变化监听
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(this::updateClearVisibility);
        
        clearIv.setOnClickListener(this::clearMobile);
        
        // 密码变化监听
        RxTextView.textChanges(pwdEdt)
                .map(CharSequence::toString)
                .subscribe(this::onPasswordChanged);
        
        // 密码 Tab 点击
        pwdIndicatorLayout.setOnClickListener(this::onPwdTabClick);
        
        // 验证码 Tab 点击
        codeIndicatorLayout.setOnClickListener(this::onCodeTabClick);
        
        // 密码显示/隐藏
        pwdShowIv.setOnClickListener(this::togglePwdVisibility);
        
        // 获取验证码
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::validateMobileForCode)
                .subscribe(this::requestLoginCode);
        
        // 登录按钮
        RxView.clicks(loginTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::validateLoginSubmit)
                .subscribe(this::submitLogin);
        
        // 注册
        ClickUtil.setOnClickListener(findViewById(R.id.register_tv), this::openRegister);
        
        // 忘记密码
        ClickUtil.setOnClickListener(findViewById(R.id.forget_pwd_tv), this::openForgetPwd);
    }

    /**
     * Clearing the flag before finish means the onPause that follows shows no covered-screen
     * toast.
     */
    private void onCloseClick(View view) {
        showSecurityWarning = false;
        finish();
    }
    
    /**
     * Stores the mobile used by validation and both requests, besides toggling the clear icon.
     */
    private void updateClearVisibility(String mobile) throws Exception {
        this.mobile = mobile;
        clearIv.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
    }
    
    private void clearMobile(View view) {
        mobileEdt.setText("");
    }
    
    private void onPasswordChanged(String password) throws Exception {
        this.password = password;
    }
    
    /**
     * Switches back to password mode. pwdEdt is cleared, which through the text stream also
     * empties password, so a typed code is never sent as a password.
     */
    private void onPwdTabClick(View view) {
        pwdLoginMode = true;
        pwdLoginView.setVisibility(View.VISIBLE);
        codeLoginView.setVisibility(View.GONE);
        pwdLoginTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        codeLoginTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        pwdLoginTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        codeLoginTv.setTypeface(Typeface.DEFAULT);
        pwdShowIv.setVisibility(View.VISIBLE);
        getCodeTv.setVisibility(View.GONE);
        pwdEdt.setText("");
        pwdEdt.setHint(getString(R.string.account_input_pwd_please));
        // Code mode forces numeric input, so the password input type is restored from the tag.
        // True means the user last chose to show the password.
        if ((Boolean) pwdShowIv.getTag()) {
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
    
    private void onCodeTabClick(View view) {
        switchToCodeLogin();
    }
    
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
        Selection.setSelection(editable, editable.length());
        pwdShowIv.setTag(!isShow);
    }
    
    private ObservableSource<Boolean> validateMobileForCode(Object o) throws Exception {
        return validateMobile();
    }
    
    /**
     * Uses the cached mobile, which validateMobile has already checked for emptiness and format.
     */
    private void requestLoginCode(Boolean isValid) throws Exception {
        new VerifyCodeHelper(this)
                .setRequestUrl("util/phonecode")
                .setMobile(mobile)
                .setUserType("1")
                .setModuleType("101")
                .setCodeButton(getCodeTv)
                .show();
    }
    
    private ObservableSource<Boolean> validateLoginSubmit(Object o) throws Exception {
        return validateLoginCredentials();
    }
    
    /**
     * pwdLoginMode at the moment of the click decides which request is sent.
     */
    private void submitLogin(Boolean isValid) throws Exception {
        if (pwdLoginMode) {
            loginWithPassword();
        } else {
            submitCodeLogin();
        }
    }
    
    /**
     * Leaving for registration or password reset counts as deliberate, so no warning is shown.
     */
    private void openRegister(View view) {
        showSecurityWarning = false;
        ARouter.getInstance().build("/account/RegisterActivity").navigation();
    }
    
    private void openForgetPwd(View view) {
        showSecurityWarning = false;
        ARouter.getInstance().build("/account/ForgetPwdActivity").navigation();
    }
    
    /**
     * The tag and the show icon are left unchanged, so returning to password mode restores the
     * earlier show/hide choice. Clearing pwdEdt empties password, so a typed password can't be
     * sent as a code.
     */
    private void switchToCodeLogin() {
        pwdLoginMode = false;
        pwdLoginView.setVisibility(View.GONE);
        codeLoginView.setVisibility(View.VISIBLE);
        pwdLoginTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        codeLoginTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        pwdLoginTv.setTypeface(Typeface.DEFAULT);
        codeLoginTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        pwdShowIv.setVisibility(View.GONE);
        getCodeTv.setVisibility(View.VISIBLE);
        pwdEdt.setText("");
        pwdEdt.setHint(getString(R.string.common_input_verify_code_please));
        pwdEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    
    /**
     * Same two checks as the reset screen, but on the cached mobile rather than the view text.
     */
    private ObservableSource<Boolean> validateMobile() {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return Observable.empty();
        }
        if (!ChineseCharUtils.isMobileNumber(mobile)) {
            ToastUtil.show(getString(R.string.common_input_correct_mobile_number_please));
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return Observable.empty();
        }
        return Observable.just(true);
    }
    
    /**
     * Checks the mobile only for emptiness; its format is only checked when a code is requested.
     * The same password field is checked in both modes, with a message that matches the mode.
     */
    private ObservableSource<Boolean> validateLoginCredentials() {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showSoftInput(mContext, mobileEdt);
            return Observable.empty();
        }
        
        if (pwdLoginMode) {
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(getString(R.string.account_input_pwd_please));
                KeyboardUtils.showSoftInput(mContext, pwdEdt);
                return Observable.empty();
            }
        } else {
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(getString(R.string.common_input_verify_code_please));
                KeyboardUtils.showSoftInput(mContext, pwdEdt);
                return Observable.empty();
            }
        }
        return Observable.just(true);
    }
    
    /**
     * No onComplete is set, so each callback closes the loading dialog itself. The password goes
     * through EncryptUtil, and orgid is sent empty.
     */
    private void loginWithPassword() {
        // Passes cancelPasswordLogin to the loading dialog as its callback.
        showLoadingDialog("登录中...", this::cancelPasswordLogin);
        if (passwordLoginRequest == null) {
            passwordLoginRequest = new HttpRequest();
        }
        // The mobile is sent under the key username.
        passwordLoginRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("login")
                .addParam("username", mobile)
                .addParam("password", EncryptUtil.encrypt(password))
                .addParam("orgid", "")
                .onSuccess(this::onPasswordLoginSuccess)
                .onFail(this::onPasswordLoginError)
                .execute(this);
    }
    
    private void cancelPasswordLogin() {
        passwordLoginRequest.cancel();
    }
    
    private void onPasswordLoginSuccess(String errorCode, String result, String errorInfo) {
        // handleLoginResult runs before the dialog is dismissed, and it may already have called
        // finish by then.
        handleLoginResult(result);
        dismissLoadingDialog();
    }
    
    private void onPasswordLoginError(int errorCode, String errorInfo) {
        // Both -501 and -100 open a dialog with the server's message and a forgot-password button.
        // For -501 the positive button switches to code login; for -100 it only closes the dialog.
        // Any other code shows a toast.
        if(errorCode == -501){
            new DialogViews.AlertDialogBuilder(mContext)
                    .setTitle("安全提示")
                    .setMessage(errorInfo)
                    .setPositiveButton("验证码登录", this::onCodeLoginDialogClick)
                    .setButtonColor(getResources().getColor(R.color.main))
                    .setNegativeButton("忘记密码?", LoginActivity::onSecurityForgetPwdClick)
                    .show();
        }else if(errorCode == -100){
            new DialogViews.AlertDialogBuilder(mContext)
                    .setTitle("安全提示")
                    .setMessage(errorInfo)
                    .setPositiveButton("重试", LoginActivity::onRetryDismiss)
                    .setButtonColor(getResources().getColor(R.color.main))
                    .setNegativeButton("忘记密码?", LoginActivity::onForgetPwdDialogClick)
                    .show();
        }else{
            ToastUtil.show(errorInfo);
        }
        // Runs in all three branches, after any dialog has been shown.
        dismissLoadingDialog();
    }
    
    /**
     * Stays on this screen and keeps the typed mobile, only switching to code mode.
     */
    private void onCodeLoginDialogClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        switchToCodeLogin();
    }
    
    /**
     * Static because it uses nothing but the dialog and ARouter.
     */
    private static void onSecurityForgetPwdClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ARouter.getInstance().build("/account/ForgetPwdActivity").navigation();
    }
    
    /**
     * Retry only closes the dialog. The fields keep what was typed, so the user can submit again.
     */
    private static void onRetryDismiss(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
    
    private static void onForgetPwdDialogClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ARouter.getInstance().build("/account/ForgetPwdActivity").navigation();
    }
    
    /**
     * In code mode pwdEdt holds the code, so the cached password is sent as code.
     */
    private void submitCodeLogin() {
        showLoadingDialog("登录中...", this::cancelCodeLogin);
        if (codeLoginRequest == null) {
            codeLoginRequest = new HttpRequest();
        }
        codeLoginRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("phonecodelogin")
                .addParam("mobile", mobile)
                .addParam("code", password)
                .addParam("orgid", "")
                .onSuccess(this::onCodeLoginSuccess)
                .onFail(this::onCodeLoginError)
                .execute(this);
    }
    
    private void cancelCodeLogin() {
        codeLoginRequest.cancel();
    }
    
    private void onCodeLoginSuccess(String errorCode, String result, String errorInfo) {
        // Unlike the password path, the dialog is dismissed before handling the result.
        dismissLoadingDialog();
        handleLoginResult(result);
    }
    
    private void onCodeLoginError(int errorCode, String errorInfo) {
        dismissLoadingDialog();
        ToastUtil.show(errorInfo);
    }
    
    /**
     * isFirstLogin is written as true only when the stored value reads false, so it stays true
     * after the first login. A null parse result shows the failure toast and leaves the screen
     * open.
     */
    private void handleLoginResult(String result) {
        if (!CacheManager.getInstance().getBoolean("isFirstLogin")) {
            CacheManager.getInstance().put("isFirstLogin", true);
        }
        LoginUserVo user = JSON.parseObject(result, LoginUserVo.class);
        if (user != null) {
            UserSession.saveLoginUser(user);
            CacheManager.getInstance().put("token", user.token);
            CacheManager.getInstance().put("sn", user.sn);
            UserSession.setLogin(true);
            UserSession.setMobile(user.mobile);
            ToastUtil.show(getString(R.string.account_login_success));
            EventBus.getDefault().post(new Event<>("LoginSuccessEvent"));
            // Cleared so that the finish below produces no covered-screen toast.
            showSecurityWarning = false;
            if (path != null) {
                // 登录成功后跳转到原目标页面，并带上原有参数
                Postcard postcard = ARouter.getInstance().build(path);
                // Only String, Integer, Boolean, Double, Bundle and Parcelable values are copied;
                // other types are left out. Bundle is tested before Parcelable because Bundle
                // implements Parcelable, so nested bundles go through withBundle.
                if (bundleExtras != null && bundleExtras.size() > 0) {
                    for (String key : bundleExtras.keySet()) {
                        Object obj = bundleExtras.get(key);
                        if (obj instanceof String) {
                            postcard.withString(key, (String) obj);
                        } else if (obj instanceof Integer) {
                            postcard.withInt(key, (int) obj);
                        } else if (obj instanceof Boolean) {
                            postcard.withBoolean(key, (boolean) obj);
                        } else if (obj instanceof Double) {
                            postcard.withDouble(key, (double) obj);
                        } else if (obj instanceof Bundle) {
                            postcard.withBundle(key, (Bundle) obj);
                        } else if (obj instanceof Parcelable) {
                            postcard.withParcelable(key, (Parcelable) obj);
                        }
                    }
                }
                // The forwarded navigation uses the router callback that IAppService provides.
                IAppService appService = ARouter.getInstance().navigation(IAppService.class);
                postcard.navigation(mContext, appService.getRouterCallback());
            }
            // Finishes after any successful parse, whether or not a path was forwarded.
            finish();
        } else {
            ToastUtil.show(getString(R.string.account_login_failed));
        }
    }
    
    /**
     * Both short and long Home presses count as deliberate exits, so they clear the warning flag.
     */
    private void initHomeWatcher() {
        homeWatcher = new HomeWatcher(mContext);
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                LogUtils.debug("TAG", "Home键短按");
                showSecurityWarning = false;
            }
            
            @Override
            public void onHomeLongPressed() {
                LogUtils.debug("TAG", "Home键长按");
                showSecurityWarning = false;
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on every resume, so an exit cleared earlier only suppresses the warning once.
        showSecurityWarning = true;
        homeWatcher.startWatch();  //开始监听 Home 键
    }
    
    @Override
    protected void onPause() {
        // 非用户主动离开时，提示登录界面可能被其他窗口覆盖
        if (showSecurityWarning) {
            // Checked before super.onPause. The flag is still true only if nothing cleared it
            // since onResume.
            ToastUtil.show("您的登录界面被覆盖，请确认登录环境是否安全");
        }
        super.onPause();
        // Paired with startWatch in onResume, so the watcher runs only while the screen is in the
        // foreground.
        homeWatcher.stopWatch(); //停止监听 Home 键
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home clear the flag before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSecurityWarning = false;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            showSecurityWarning = false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
