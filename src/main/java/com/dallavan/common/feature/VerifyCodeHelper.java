/*
 * Shows a dialog with an image captcha for a mobile number. After the user enters the code, it
 * sends a form request to requestUrl that asks the server to send an SMS code, and then starts a
 * countdown on the caller's code button. The fluent setters configure the request and must be
 * called before show. codeButton is needed before confirming, and it must be a RoundTextView for
 * the countdown cast. The flow is show, loadCodeImage, confirm, sendVerifyCode, then onSendSuccess
 * or onSendError, with dismissLoading after either.
 */
package com.dallavan.common.feature;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.transform.RoundCornerTransform;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.R;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.CountdownHelper;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.common.view.dialog.CommonDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 图形验证码弹窗
 */
public class VerifyCodeHelper {

    private EditText codeEdit;
    private ImageView codeImage;
    /**
     * Sent as an empty string when setModuleType is not called.
     */
    private String moduleType = "";
    private String requestUrl;
    private String mobile;
    /**
     * Sent as "1" unless setUserType overrides it.
     */
    private String userType = "1";
    private CommonDialog dialog;
    private BaseLoadingActivity activity;
    /**
     * Created on the first send and reused for later sends. cancelRequest reads it, so the loading
     * dialog's cancel action only exists after a send has started.
     */
    private HttpRequest request;
    private TextView codeButton;

    public VerifyCodeHelper(BaseLoadingActivity activity) {
        this.activity = activity;
    }

    public VerifyCodeHelper setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public VerifyCodeHelper setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public VerifyCodeHelper setUserType(String userType) {
        this.userType = userType;
        return this;
    }

    /**
     * 模块类型
     */
    public VerifyCodeHelper setModuleType(String moduleType) {
        this.moduleType = moduleType;
        return this;
    }

    /**
     * 点击按钮
     */
    public VerifyCodeHelper setCodeButton(TextView codeButton) {
        this.codeButton = codeButton;
        return this;
    }

    public void show() {
        // Cancelable is off. In this class, the dialog is dismissed only through the close icon
        // and a successful send.
        dialog = new CommonDialog.CommonDialogBuilder(activity)
                .setLayout(R.layout.common_dialog_verify_code)
                .setOnClickListener(R.id.close_iv, this::onCloseClick)
                .setCancelable(false)
                .build();
        codeEdit = (EditText) dialog.getView(R.id.verify_code_edt);
        // The keyboard is requested 100 ms later on a Handler bound to the current thread's
        // looper, not immediately.
        new Handler().postDelayed(this::showKeyboard, 100);

        codeImage = (ImageView) dialog.getView(R.id.image);
        loadCodeImage();
        ClickUtil.setOnClickListener(dialog.getView(R.id.refresh_tv), view -> onRefreshClick((View) view));
        ClickUtil.setOnClickListener(dialog.getView(R.id.confirm_tv), view -> onConfirmClick((View) view));

    }

    private void onCloseClick(View v) {
        dialog.dismiss();
    }

    /**
     * 弹出输入法
     */
    private void showKeyboard() {
        KeyboardUtils.showSoftInput(activity, codeEdit);
    }

    /**
     * 加载验证码图片
     */
    private void loadCodeImage() {
        // The string concatenation turns a null mobile into the text "null" in the query.
        String url = UrlConfig.getBaseServiceUrl() + "/api/securityCodeImage/getCheckCodeImg?phoneNo=" + mobile;
        // Memory and disk caching are both off. The URL is the same on every load, so a cached
        // copy would return the old image on refresh instead of a new one from the server.
        Glide.with(activity)
                .load(url)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new RoundCornerTransform(activity, 4))
                        .placeholder(R.drawable.common_pic_default)
                        .error(R.drawable.common_pic_default))
                .into(codeImage);
    }

    private void onRefreshClick(View view) {
        loadCodeImage();
    }

    /**
     * 确认点击事件
     */
    private void onConfirmClick(View view) {
        String code = codeEdit.getText().toString();

        // With empty input the dialog stays open, a toast is shown and the keyboard is raised
        // again. No request is sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请填写验证码");
            KeyboardUtils.showSoftInput(activity, codeEdit);
            return;
        }

        sendVerifyCode(code);
    }

    private void sendVerifyCode(String code) {

        // The button stays unclickable during the send. onSendError makes it clickable again. On
        // success, the countdown takes over the button.
        codeButton.setClickable(false);
        activity.showLoadingDialog(this::cancelRequest);

        if (request == null) {
            request = new HttpRequest();
        }

        // The same request object is reconfigured on every send, with the current code and the
        // configured fields.
        request.setType(HttpRequest.RequestType.FORM)
                .setUrl(requestUrl)
                .addParam("userType", userType)
                .addParam("mobile", mobile)
                .addParam("verifyCode", code)
                .addParam("moduleType", moduleType)
                .onSuccess(this::onSendSuccess)
                .onFail(this::onSendError)
                .onFinish(this::dismissLoading)
                .execute(activity);

    }

    private void cancelRequest() {
        request.cancel();
    }

    private void onSendSuccess(String status, String data, String message) {
        dialog.dismiss();
        // The cast requires the code button to be a RoundTextView. Any other TextView throws
        // ClassCastException here.
        new CountdownHelper(activity, (RoundTextView) codeButton).startCountdown();
        ToastUtil.show("已成功发送短信");
    }

    /**
     * A failed send loads a new captcha image, shows the server message, and restores the button's
     * clickability and label.
     */
    private void onSendError(int errorCode, String message) {
        loadCodeImage();
        ToastUtil.show(message);
        codeButton.setClickable(true);
        codeButton.setText("获取验证码");
    }

    /**
     * Runs through onFinish after both success and failure.
     */
    private void dismissLoading() {
        activity.dismissLoadingDialog();
    }

}
