/*
 * Provides a rounded button that starts the verification-code flow for a phone number. Callers
 * supply the number through setPhoneNum and the host screen through setActivity before the button
 * is tapped. The click handler checks the number, then passes it, the activity and this button to
 * a VerifyCodeHelper and shows it. When the view is detached, it cancels the held HttpRequest and
 * disposes the Disposable if either is set.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.R;
import com.dallavan.common.feature.VerifyCodeHelper;
import com.dallavan.common.network.HttpRequest;

import io.reactivex.disposables.Disposable;

/**
 * 获取验证码按钮
 */

public class GetVerifyCodeButton extends RoundTextView {

    private String phoneNum;

    private HttpRequest httpRequest;
    private BaseLoadingActivity activity;
    private Disposable disposable;

    public GetVerifyCodeButton(Context context) {
        this(context, null);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();

        // A request object is created here so that onDetachedFromWindow has one to cancel.
        if (httpRequest == null) {
            httpRequest = new HttpRequest();
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the button is marked non-clickable.
                if (isClickable()) {
                    // An empty or non-mobile number shows a toast and sends nothing.
                    if (TextUtils.isEmpty(phoneNum) || !ChineseCharUtils.isMobileNumber(phoneNum)) {
                        ToastUtil.show("请输入正确的手机号码");
                        return;
                    }

                    // The helper is given the activity from setActivity, so setActivity has to be
                    // called before the first tap.
                    new VerifyCodeHelper(activity)
                            .setRequestUrl("util/phonecode")
                            .setMobile(phoneNum)
                            .setUserType("1")
                            .setModuleType("")
                            .setCodeButton(GetVerifyCodeButton.this)
                            .show();
                }
            }
        });
    }

    /**
     * 手机号
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * 当前页面
     */
    public void setActivity(BaseLoadingActivity activity) {
        this.activity = activity;
    }

    public String getPhoneNum() {

        return phoneNum;
    }

    private void initStyle() {
        setClickable(true);
        setText("获取验证码");
        // The background color goes through RoundTextView's delegate, which handles the rounded
        // shape.
        getDelegate().setBackgroundColor(getResources().getColor(R.color.deep_orange));
        setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending work is stopped once the view leaves the window.
        if (httpRequest != null){
            httpRequest.cancel();
        }

        if (disposable != null){
            disposable.dispose();
        }
    }

}
