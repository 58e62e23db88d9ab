/*
 * Runs a three-step wizard that changes the account's bound mobile number: pick a verification
 * method, prove identity, then enter the new number with an SMS code. currentStep, verifyType and
 * direction are shared state. Clicks only start a 600 ms slide of a progress image, and the step
 * changes in that animation's end callback, which runs the matching setup or reset method. Step 2
 * checks either an SMS code or an ID number on the server, and only success starts the slide to
 * step 3. A successful change clears the session and opens the login screen.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.R;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.transform.RoundCornerTransform;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.CountdownHelper;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.common.view.dialog.CommonDialog;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 修改手机
 */
@Deprecated
@Route(path = "/account/ModifyMobileActivity")
public class ModifyMobileActivity extends BaseActivity {
    /**
     * Runs the resend countdown on getCodeView; started after an SMS is sent and cancelled when
     * the wizard enters step 3 or returns to step 1 or 2.
     */
    private CountdownHelper countDownTimer;
    /**
     * Each request object is created lazily on first use and reused for later submissions of the
     * same kind; the cancel methods reach them through these fields.
     */
    private HttpRequest sendCodeRequest;
    private HttpRequest verifyMobileRequest;
    private HttpRequest checkCardRequest;
    private HttpRequest modifyMobileRequest;
    /**
     * Rebuilt on every get-code click; captchaImage and dialogCodeEdit always point into the most
     * recently built dialog.
     */
    private CommonDialog verifyCodeDialog;

    private ImageView captchaImage;
    private EditText dialogCodeEdit;

    /**
     * Pixel distance the progress images slide, read from dp_86 in onCreate; for example at 3x
     * density 86 dp gives 258 px, so showStepOne slides 0 to 258 and hideStepOne 258 back to 0.
     */
    private int stepOffset;          // 步骤滑动偏移量

    // ── 控件 ──────────────────────────────────────────────────────────
    private ImageView stepImageOne;
    private ImageView stepImageTwo;
    private RoundTextView stepOneCircle;
    private RoundTextView stepTwoCircle;
    private RoundTextView stepThreeCircle;
    private TextView stepOneLabel;
    private TextView stepTwoLabel;
    private TextView stepThreeLabel;
    private RoundTextView stepOneRightView;
    private RoundTextView stepTwoLeftView;
    private RoundTextView stepTwoRightView;
    private RoundTextView stepThreeLeftView;
    private RoundTextView stepThreeRightView;

    private LinearLayout stepLayoutOne;      // 步骤1内容区
    private RoundTextView verifyByPwdView;           // 密码验证
    private RoundTextView verifyByCertView;       // 证件验证

    private LinearLayout stepLayoutTwo;      // 步骤2内容区
    private TextView verifyNameLabel;             // 验证码/证件号提示
    private EditText mobileEdit;
    private EditText verifyCodeEdit;    // 验证码 / 证件号
    private RoundTextView getCodeView;            // 获取验证码

    private TextView nextView;             // 子layout底部按钮（下一步/确定）
    // ── 枚举 ──────────────────────────────────────────────────────────
    /**
     * 步骤滑动方向
     */
    public enum StepDirection {
        /**
         * 向右滑动，准备进入下一步
         */
        ADD_TO_HERE,
        /**
         * 向左滑动，准备进入上一步
         */
        REDUCE_TO_HERE
    }

    /**
     * Set before every slide and read in the animation end callback to decide whether currentStep
     * goes up or down.
     */
    private StepDirection direction;
    /**
     * Start and end X for the next slide; animateStep reads them when it builds the animation, so
     * they must be set before it is called.
     */
    private float startX = 0;           // 动画起始X
    private int endX = 0;            // 动画终止X
    /**
     * Ranges 1 to 3 and changes only when a slide ends, so during the 600 ms animation it still
     * names the step being left.
     */
    private int currentStep = 1;           // 当前步骤
    // 验证方式：1=密码验证（使用手机验证码） 2=证件验证（使用证件号码）
    private int verifyType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_modify_mobile);

        stepOffset = DimenUtil.getDimen(R.dimen.dp_86);

        // initViews must run before bindClicks, because the listeners are attached to the fields
        // it fills and it builds the countdown helper around getCodeView.
        initViews();
        bindClicks();
    }

    private void initViews() {
        initToolbar("修改手机");

        // 步骤指示
        stepImageOne = (ImageView) findViewById(R.id.process_iv);
        stepImageTwo = (ImageView) findViewById(R.id.process_iv_02);
        stepOneCircle = (RoundTextView) findViewById(R.id.tv_step_one);
        stepTwoCircle = (RoundTextView) findViewById(R.id.tv_step_two);
        stepThreeCircle = (RoundTextView) findViewById(R.id.tv_step_three);
        stepOneLabel = (TextView) findViewById(R.id.tv_step_one_label);
        stepTwoLabel = (TextView) findViewById(R.id.tv_step_two_label);
        stepThreeLabel = (TextView) findViewById(R.id.tv_step_three_label);
        stepOneRightView = (RoundTextView) findViewById(R.id.step_one_right_view);
        stepTwoLeftView = (RoundTextView) findViewById(R.id.step_two_left_view);
        stepTwoRightView = (RoundTextView) findViewById(R.id.step_two_right_view);
        stepThreeLeftView = (RoundTextView) findViewById(R.id.step_three_left_view);
        stepThreeRightView = (RoundTextView) findViewById(R.id.step_three_right_view);

        // 步骤1
        stepLayoutOne = (LinearLayout) findViewById(R.id.step_layout_01);
        verifyByPwdView = (RoundTextView) findViewById(R.id.verify_by_pwd_rtv);
        verifyByCertView = (RoundTextView) findViewById(R.id.verify_by_certification_rtv);

        // 步骤2 / 3内容区
        stepLayoutTwo = (LinearLayout) findViewById(R.id.step_layout_02);
        verifyNameLabel = (TextView) findViewById(R.id.verify_name_tv);

        //手机号
        mobileEdit = (EditText) findViewById(R.id.mobile_edt);

        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edt);
        getCodeView = (RoundTextView) findViewById(R.id.get_code_tv);

        nextView = (TextView) findViewById(R.id.next_tv);

        // 倒计时工具
        countDownTimer = new CountdownHelper(this, getCodeView);
    }

    /**
     * Starts the slide from step 1 to step 2: the first progress image is made visible and moves
     * from 0 to stepOffset; setupStepTwo runs when it ends.
     */
    private void showStepOne() {
        startX = 0;
        endX = stepOffset;
        stepImageOne.setVisibility(View.VISIBLE);
        animateStep(stepImageOne);
    }

    /**
     * Starts the slide to step 3; called only from the success handlers of the step-2 verification
     * requests, relying on goNextStep having already set direction forward.
     */
    private void showStepTwo() {
        startX = 0;
        endX = stepOffset;
        stepImageTwo.setVisibility(View.VISIBLE);
        animateStep(stepImageTwo);
    }

    /**
     * Reverses the first slide, from stepOffset to 0; when it ends currentStep drops to 1 and
     * resetToStepOne hides the image.
     */
    private void hideStepOne() {
        startX = stepOffset;
        endX = 0;
        animateStep(stepImageOne);
    }

    /**
     * Reverses the second slide; when it ends currentStep drops to 2 and resetToStepTwo runs.
     */
    private void hideStepTwo() {
        startX = stepOffset;
        endX = 0;
        animateStep(stepImageTwo);
    }

    private void bindClicks() {
        verifyByPwdView.setOnClickListener(this::onVerifyByPwdClick);
        verifyByCertView.setOnClickListener(this::onVerifyByCertClick);
        nextView.setOnClickListener(this::onNextClick);
        getCodeView.setOnClickListener(this::onGetCodeClick);
        // The toolbar arrow walks the wizard backwards instead of always leaving the screen.
        mToolbar.setNavigationOnClickListener(this::onBackClick);
    }


    /**
     * Both method buttons record verifyType before advancing, because updateVerifyHint reads it in
     * setupStepTwo once the slide ends.
     */
    private void onVerifyByPwdClick(View v) {
        verifyType = 1;     // 密码验证（使用手机验证码）
        goNextStep();
    }

    private void onVerifyByCertClick(View v) {
        verifyType = 2;     // 证件验证（使用身份证号）
        goNextStep();
    }

    private void onNextClick(View v) {
        goNextStep();
    }

    private void onGetCodeClick(View v) {
        checkMobileAndShowDialog();
    }

    /**
     * Step 1 closes the screen; steps 2 and 3 slide back one step and the reset runs when the
     * animation ends. For example at step 3 this calls hideStepTwo, then currentStep becomes 2 and
     * resetToStepTwo restores the read-only current number.
     */
    private void onBackClick(View v) {
        direction = StepDirection.REDUCE_TO_HERE;
        switch (currentStep) {
            case 1:
                finish();
                break;
            case 2:
                hideStepOne();
                break;
            case 3:
                hideStepTwo();
                break;
        }
    }

    // ── 步骤导航 ──────────────────────────────────────────────────────

    /**
     * 👉 下一步
     */
    private void goNextStep() {
        // Set here even for steps 2 and 3, where the slide starts later from a request's success
        // handler, which does not set direction again.
        direction = StepDirection.ADD_TO_HERE;
        // Step 1 advances at once; step 2 validates and sends the chosen check; step 3 validates
        // and submits the new number, which ends the wizard on success instead of sliding.
        switch (currentStep) {
            case 1:
                showStepOne();
                break;
            case 2:
                if (!validateInputs()) return;
                if (verifyType == 1) {
                    submitMobileCode();
                } else {
                    submitIdCard();
                }
                break;
            case 3:
                if (!validateInputs()) return;
                submitModifyMobile();
                break;
        }
    }

    /**
     * Restores step 1 after a backward slide: hides the first progress image, clears the code
     * field, swaps the content areas back, hides the bottom button and greys the step-2 circle,
     * label and connectors.
     */
    private void resetToStepOne() {
        stepImageOne.setVisibility(View.GONE);
        verifyCodeEdit.setText("");
        stepLayoutOne.setVisibility(View.VISIBLE);
        stepLayoutTwo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);

        stepTwoCircle.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepTwoLabel.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        stepOneRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepTwoLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));

        // Stops any resend countdown that was running for step 2.
        countDownTimer.cancel();
    }


    /**
     * 进入步骤2
     */
    private void setupStepTwo() {
        // Step 2 always works on the logged-in number, so the SMS code and the ID check both use
        // this value.
        mobileEdit.setText(UserSession.getLoginUser().mobile);

        stepLayoutOne.setVisibility(View.GONE);
        stepLayoutTwo.setVisibility(View.VISIBLE);
        nextView.setVisibility(View.VISIBLE);

        // Orange marks the step-2 circle, its label and the connectors on both sides of it as
        // reached.
        stepTwoCircle.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepTwoLabel.setTextColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepOneRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepTwoLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));

        // Runs after currentStep has become 2, so it chooses the code or ID-number layout from
        // verifyType.
        updateVerifyHint();

    }

    /**
     * 从步骤3返回步骤2
     */
    private void resetToStepTwo() {
        // Undoes setupStepThree: the button reads next again and the number field goes back to the
        // current login number, read-only and greyed.
        stepImageTwo.setVisibility(View.GONE);
        nextView.setText("下一步");

        mobileEdit.setText(UserSession.getLoginUser().mobile);
        mobileEdit.setFocusable(false);
        mobileEdit.setFocusableInTouchMode(false);
        mobileEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));

        verifyCodeEdit.setText("");

        // Greys the step-3 circle, label and connectors again.
        stepThreeCircle.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepThreeLabel.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        stepTwoRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepThreeLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));

        updateVerifyHint();

        countDownTimer.cancel();
    }

    /**
     * 进入步骤3
     */
    private void setupStepThree() {
        // Step 3 empties the number field and makes it editable so the new number can be typed;
        // the code field is cleared because the step-2 code or ID number is not reused.
        nextView.setText("确定");

        mobileEdit.setText("");
        mobileEdit.setFocusable(true);
        mobileEdit.setFocusableInTouchMode(true);
        mobileEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        mobileEdit.requestFocus();

        verifyCodeEdit.setText("");

        stepThreeCircle.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepThreeLabel.setTextColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepTwoRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepThreeLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));

        updateVerifyHint();

        // Stops the countdown started for the old number.
        countDownTimer.cancel();
    }

    // ── 动画公共方法 ──────────────────────────────────────────
    private void animateStep(ImageView stepImage) {
        // Only X moves, relative to the image's laid-out position, using the startX and endX set
        // by the caller.
        TranslateAnimation anim = new TranslateAnimation(startX, endX, 0, 0);
        anim.setDuration(600);
        stepImage.startAnimation(anim);
        // The listener is attached right after startAnimation but before any frame runs on this
        // thread, so the end callback still fires; without fillAfter the image returns to its
        // layout position when the slide ends.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Forward slides run setupStepTwo or setupStepThree for the new step; backward
                // slides run the matching reset. Step 3 submits instead of sliding, so currentStep
                // does not pass 3.
                if (direction == StepDirection.ADD_TO_HERE) {
                    currentStep++;
                    switch (currentStep) {
                        case 2:
                            setupStepTwo();
                            break;
                        case 3:
                            setupStepThree();
                            break;
                    }
                } else if (direction == StepDirection.REDUCE_TO_HERE) {
                    currentStep--;
                    switch (currentStep) {
                        case 1:
                            resetToStepOne();
                            break;
                        case 2:
                            resetToStepTwo();
                            break;
                    }
                }
            }
        });
    }

    // ── 切换验证方式 ──────────────────────
    private void updateVerifyHint() {
        // Step 2 shows either an SMS code field (up to 8 characters, numeric keyboard, get-code
        // button) or an ID-number field (up to 18 characters, text keyboard, no get-code button).
        if (currentStep == 2) {
            if (verifyType == 1) {
                // 手机验证码
                verifyNameLabel.setText("验证码");
                verifyCodeEdit.setHint("请输入验证码");
                verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                getCodeView.setVisibility(View.VISIBLE);
            } else {
                // 证件号码
                verifyNameLabel.setText("证件号码");
                verifyCodeEdit.setHint("请输入证件号");
                verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                getCodeView.setVisibility(View.GONE);
            }
        }
        if (currentStep == 3) {
            // 步骤3始终显示验证码输入框，与验证方式无关
            verifyNameLabel.setText("验证码");
            verifyCodeEdit.setHint("请输入验证码");
            // The length limit goes back to 8 because the ID path may have set 18.
            verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            getCodeView.setVisibility(View.VISIBLE);
        }
    }

    // ── 校验 ──────────────────────────────────────────────────────────

    /**
     * 校验当前步骤输入
     */
    private boolean validateInputs() {
        // 步骤3：校验手机号
        if (currentStep == 3 && TextUtils.isEmpty(mobileEdit.getText().toString())) {
            ToastUtil.show("请输入手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showSoftInput(mContext, mobileEdit);
            return false;
        }
        // The format check uses the trimmed text while the empty check does not, so input of only
        // spaces passes the first check and reaches this one.
        if (currentStep == 3 && !ChineseCharUtils.isMobileNumber(mobileEdit.getText().toString().trim())) {
            ToastUtil.show("请输入正确的手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showSoftInput(mContext, mobileEdit);
            return false;
        }
        // 步骤2/3：校验验证码或证件号
        if (verifyType == 1 && TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
            ToastUtil.show("请输入验证码");
            verifyCodeEdit.requestFocus();
            KeyboardUtils.showSoftInput(mContext, verifyCodeEdit);
            return false;
        }
        // verifyType only picks the toast text; both branches require the shared field to be
        // non-empty.
        if (verifyType == 2 && TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
            ToastUtil.show("请输入证件号码");
            verifyCodeEdit.requestFocus();
            KeyboardUtils.showSoftInput(mContext, verifyCodeEdit);
            return false;
        }
        // Every rule for the current step passed; goNextStep then sends the step's request.
        return true;
    }

    // ── 图片验证码 Dialog ─────────────────────────────────────────────
    private void checkMobileAndShowDialog() {
        // 步骤3：获取验证码需先校验手机号
        if (currentStep == 3 && TextUtils.isEmpty(mobileEdit.getText().toString())) {
            ToastUtil.show("请输入手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showSoftInput(mContext, mobileEdit);
            return;
        }
        if (currentStep == 3 && !ChineseCharUtils.isMobileNumber(mobileEdit.getText().toString().trim())) {
            ToastUtil.show("请输入正确的手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showSoftInput(mContext, mobileEdit);
            return;
        }
        // In step 2 the number is the logged-in one and is not rechecked; in step 3 the typed
        // number must pass both checks above before a captcha is shown.
        showVerifyCodeDialog();
    }

    private void loadCaptcha() {
        // The number currently in the field goes into the phoneNo query, so in step 3 the captcha
        // is requested for the new number.
        String checkImgUrl = UrlConfig.getBaseServiceUrl() + "/api/securityCodeImage/getCheckCodeImg?phoneNo=" + mobileEdit.getText().toString();
        // Memory and disk caches are skipped because refresh loads the same URL again; with
        // caching Glide would show the stored image instead of fetching a new captcha.
        com.bumptech.glide.Glide.with(this)
            .load(checkImgUrl)
            .apply(new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundCornerTransform(this, 4))
                .placeholder(R.drawable.common_pic_default)
                .error(R.drawable.common_pic_default))
            .into(captchaImage);
    }

    private void showVerifyCodeDialog() {
        // A new non-cancelable dialog is built on each click; besides a successful send, only the
        // close icon dismisses it.
        verifyCodeDialog = new CommonDialog.CommonDialogBuilder(this)
            .setLayout(R.layout.common_dialog_verify_code)
            .setOnClickListener(R.id.close_iv, this::onDialogCloseClick)
            .setCancelable(false)
            .build();

        dialogCodeEdit = (EditText) verifyCodeDialog.getView(R.id.verify_code_edt);
        // The keyboard request is posted 100 ms later on the main thread, so it runs after the
        // rest of this method has set the dialog up.
        new Handler().postDelayed(this::showDialogKeyboard, 100);

        captchaImage = (ImageView) verifyCodeDialog.getView(R.id.image);

        loadCaptcha();

        ClickUtil.setOnClickListener(verifyCodeDialog.getView(R.id.refresh_tv), this::onRefreshCaptchaClick);
        ClickUtil.setOnClickListener(verifyCodeDialog.getView(R.id.confirm_tv), this::onConfirmCodeClick);
    }

    private void onDialogCloseClick(View v) {
        verifyCodeDialog.dismiss();
    }

    private void showDialogKeyboard() {
        KeyboardUtils.showSoftInput(this, dialogCodeEdit);
    }

    private void onRefreshCaptchaClick(View v) {
        loadCaptcha();
    }

    private void onConfirmCodeClick(View v) {
        String dialogVerifyCode = dialogCodeEdit.getText().toString();
        // An empty captcha keeps the dialog open and sends nothing.
        if (TextUtils.isEmpty(dialogVerifyCode)) {
            ToastUtil.show("请填写验证码");
            KeyboardUtils.showSoftInput(this, dialogCodeEdit);
            return;
        }
        // The get-code button is disabled and relabelled while the SMS request runs; the error
        // handler restores it and the success handler hands it to the countdown. The image captcha
        // goes as verifyCode, with the number from the main form.
        getCodeView.setClickable(false);
        getCodeView.setText("获取中...");

        if (sendCodeRequest == null) {
            sendCodeRequest = new HttpRequest();
        }
        sendCodeRequest.setType(HttpRequest.RequestType.FORM)
            .setUrl("util/phonecode")
            .addParam("userType", 1)
            .addParam("mobile", mobileEdit.getText().toString())
            .addParam("verifyCode", dialogVerifyCode)
            .addParam("moduleType", "106")
            .onSuccess(this::onSendCodeSuccess)
            .onFail(this::onSendCodeError)
            .execute(this);
    }

    /**
     * The captcha dialog closes only on success, so after a failure the user can retry from the
     * same dialog.
     */
    private void onSendCodeSuccess(String status, String msg, String data) {
        verifyCodeDialog.dismiss();
        countDownTimer.startCountdown();
        ToastUtil.show(getString(R.string.common_sms_is_send));
    }

    /**
     * Re-enables the button and restores its label; the captcha dialog stays open.
     */
    private void onSendCodeError(int code, String msg) {
        ToastUtil.showLong(msg);
        getCodeView.setClickable(true);
        getCodeView.setText(getString(R.string.common_get_verify_code));
    }

    // ── 手机验证码提交────────────────────────────────────────────────────────
    private void submitMobileCode() {
        // Cancelling the loading dialog aborts this request; onFinish hides the loading dialog
        // when the request finishes.
        showLoadingDialog(this::cancelVerifyRequest);
        if (verifyMobileRequest == null) {
            verifyMobileRequest = new HttpRequest();
        }
        // mobile is the logged-in number filled in by setupStepTwo, checked together with the SMS
        // code sent to it.
        verifyMobileRequest.setType(HttpRequest.RequestType.FORM)
            .setUrl("auth/ainfo/verify/mobile")
            .addParam("mobile", mobileEdit.getText().toString())
            .addParam("code", verifyCodeEdit.getText().toString())
            .onSuccess(this::onVerifyMobileSuccess)
            .onFail(ModifyMobileActivity::onVerifyMobileError)
            .onFinish(this::dismissLoadingDialog)
            .execute(this);
    }

    private void cancelVerifyRequest() {
        verifyMobileRequest.cancel();
    }

    private void onVerifyMobileSuccess(String status, String msg, String data) {
        // Only a verified code advances to step 3.
        showStepTwo();
    }

    /**
     * Shows the server message; the wizard stays on step 2.
     */
    private static void onVerifyMobileError(int code, String msg) {
        ToastUtil.showLong(msg);
    }

    // ── 证件验证提交 ───────────────────────────────────────────────────
    private void submitIdCard() {
        showLoadingDialog(this::cancelCheckCardRequest);
        if (checkCardRequest == null) {
            checkCardRequest = new HttpRequest();
        }
        // Sends the current number with the typed ID number; a match advances to step 3 just like
        // the SMS path.
        checkCardRequest.setType(HttpRequest.RequestType.FORM)
            .setUrl("findpsw/checkcard")
            .addParam("mobile", mobileEdit.getText().toString())
            .addParam("idcard", verifyCodeEdit.getText().toString())
            .onSuccess(this::onCheckCardSuccess)
            .onFail(ModifyMobileActivity::onCheckCardError)
            .onFinish(this::dismissLoadingDialog)
            .execute(this);
    }

    private void cancelCheckCardRequest() {
        checkCardRequest.cancel();
    }

    private void onCheckCardSuccess(String status, String msg, String data) {
        showStepTwo();
    }

    private static void onCheckCardError(int code, String msg) {
        ToastUtil.showLong(msg);
    }

    // ── 修改手机号提交 ─────────────────────────────────────────────────
    private void submitModifyMobile() {
        showLoadingDialog(this::cancelModifyRequest);
        if (modifyMobileRequest == null) {
            modifyMobileRequest = new HttpRequest();
        }
        // mobile is now the new number typed in step 3, and code is the SMS code sent to that
        // number.
        modifyMobileRequest.setType(HttpRequest.RequestType.FORM)
            .setUrl("auth/ainfo/modify/mobile")
            .addParam("mobile", mobileEdit.getText().toString())
            .addParam("code", verifyCodeEdit.getText().toString())
            .onSuccess(this::onModifySuccess)
            .onFail(ModifyMobileActivity::onModifyError)
            .onFinish(this::dismissLoadingDialog)
            .execute(this);
    }

    private void cancelModifyRequest() {
        modifyMobileRequest.cancel();
    }

    private void onModifySuccess(String status, String msg, String data) {
        finishWithLogout();
    }

    /**
     * Shows the server message and leaves step 3 as it is, so the code can be corrected and
     * confirm pressed again.
     */
    private static void onModifyError(int code, String msg) {
        ToastUtil.showLong(msg);
    }

    /**
     * Asks other open screens to close, clears the stored login, announces logout and opens the
     * login screen, matching the toast that tells the user to sign in again with the new number.
     */
    private void finishWithLogout() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("CloseAllActivityEvent", false));
        UserSession.clearSession();
        org.greenrobot.eventbus.EventBus.getDefault().post(new Event<>("LogoutEvent"));
        ToastUtil.show("手机号更改成功，请重新登录");
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
            .build("/account/LoginActivity")
            .navigation();
        finish();
    }
}
