/*
 * Pays for an appointment order. On open it requests a pre-settlement budget for the order and
 * shows its details, amount and an optional countdown. On confirm it either calls the zero-payment
 * endpoint or runs the inherited pay flow. isBudgetSuccess and payAmount, both set from the budget
 * response, decide whether and how much to pay, and the refresh menu repeats the budget request.
 * Success posts PaySuccessEvent and opens the matching success page. Failure opens
 * PayFailedActivity, and this screen stays open until a PaySuccessEvent finishes it.
 */
package com.dallavan.basepay.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.basepay.R;
import com.dallavan.basepay.timer.CountdownTimer;
import com.dallavan.basepay.model.BudgetVo;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.dallavan.paylib.model.pay.YYGHBodyVo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

@Route(path = "/basepay/CommonPayActivity")
public class CommonPayActivity extends BasePayActivity {

    /**
     * PayFailedActivity posts the same string after a successful retry, and onEventBus finishes
     * this screen when it arrives.
     */
    private static final String PAY_SUCCESS_EVENT_TAG = "PaySuccessEvent";

    @Autowired(name = "isCloud")
    boolean isCloud;

    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Autowired(name = "hisOrderNumber")
    String hisOrderNumber;

    @Autowired(name = "hospAreaVo")
    HospAreaVo hospAreaVo;

    @Autowired(name = "regFee")
    double regFee;

    @Autowired(name = "hospitalCode")
    String hospitalCode;

    /**
     * Both requests are created lazily and then reused, so each cancel callback targets the same
     * object that was executed.
     */
    private HttpRequest budgetRequest;
    private HttpRequest zeroPayRequest;
    private LinearLayout guideLayout;
    /**
     * Set only by onBudgetResponse. buildPayBody reads paymentBudgetNumber from it, and paying is
     * reached only after onConfirmPay has seen isBudgetSuccess true, which requires a parsed
     * budget.
     */
    private BudgetVo budget;
    /**
     * True only after a budget has parsed and its payAmount has read as a number. Every budget
     * failure path sets it back to false.
     */
    private boolean isBudgetSuccess;
    private TextView minuteTv;
    private TextView secondTv;
    private TextView detailTv;
    private CountdownTimer countDownTimer;
    private BottomPayLayout bottomPayLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.basepay_activity_pay;
    }

    @Override
    protected void initViews() {
        initToolbar("在线支付");
        bottomPayLayout = findViewById(R.id.pay_bottom_layout);
        minuteTv = findViewById(R.id.minute_tv);
        secondTv = findViewById(R.id.second_tv);
        detailTv = findViewById(R.id.detail_tv);
        guideLayout = findViewById(R.id.guide_layout);
        // The guide entry is shown only when the app-wide flag is on, and onGuideClick checks the
        // same flag again.
        guideLayout.setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);

        bindListeners();

        // hospitalCode is set synchronously at the start of loadBudget, before onCreate calls
        // setupPayTypeLayout, which reads it through getHospitalCode.
        loadBudget();
    }

    @Override
    protected PayBodyVo buildPayBody() {
        YYGHBodyVo yyghBody = new YYGHBodyVo();
        yyghBody.hisOrderNumber = hisOrderNumber;
        yyghBody.paymentBudgetNumber = budget.paymentBudgetNumber;
        // Sent as the string "2" for cloud visits and "1" otherwise. The budget and zero-pay
        // requests send the same choice as an integer.
        yyghBody.outpatientType = isCloud ? "2" : "1";
        // The patient code comes from the familyVo route extra.
        yyghBody.patientCode = familyVo.patientcode;
        return yyghBody;
    }

    private void loadBudget() {
        // Hospital code precedence is the area's code, then the hospitalCode extra, then the login
        // user's code. For example, with no area and no extra it falls back to the session. On a
        // refresh, the value already set is kept unless an area is present.
        if (hospAreaVo != null) {
            hospitalCode = hospAreaVo.code;
        } else {
            if (hospitalCode == null) {
                hospitalCode = UserSession.getLoginUser().getHospitalCode();
            }
        }

        // Cancelling the loading dialog cancels the budget request. onFinish dismisses the dialog
        // when the request ends.
        showLoadingDialog("预结算中...", this::cancelBudget);

        if (budgetRequest == null) {
            budgetRequest = new HttpRequest();
        }
        budgetRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/paymentBudget")
                .addParam("hospitalCode", hospitalCode)
                .addParam("hisOrderNumber", hisOrderNumber)
                .addParam("outpatientType", isCloud ? 2 : 1)
                .onSuccess(this::onBudgetResponse)
                .onFail(this::onBudgetError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelBudget() {
        budgetRequest.cancel();
    }

    private void onBudgetResponse(String statusCode, String result, String msg) {
        // A null parse result is treated as a failed budget, and none of the views are touched.
        budget = JSON.parseObject(result, BudgetVo.class);

        if (budget == null) {
            isBudgetSuccess = false;
            ToastUtil.show("预结算失败");
            return;
        }

        if (!TextUtils.isEmpty(budget.settlementDetails)) {
            // Commas become line breaks, so "a,b" shows as two lines. Empty details leave the
            // previous text in place.
            budget.settlementDetails = budget.settlementDetails.replace(",", "\n");
            detailTv.setText(budget.settlementDetails);
        }
        try {
            // A non-numeric payAmount marks the budget as failed but leaves payAmount at its
            // earlier value. The countdown below still starts in that case.
            payAmount = Double.parseDouble(budget.payAmount);
            isBudgetSuccess = true;
            bottomPayLayout.setAmount(payAmount);
        } catch (Exception e) {
            isBudgetSuccess = false;
            ToastUtil.show("预结算失败");
            LogUtils.error("TAG", e.getMessage());
        }
        // Each response with a positive remaining time restarts the timer. Zero or less leaves the
        // timer views as they were.
        if (budget.remainingPaymentTime > 0) {//剩余支付时间
            findViewById(R.id.timer_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.timer_divider).setVisibility(View.VISIBLE);
            startCountdown(budget.remainingPaymentTime);
        }
    }

    private void onBudgetError(int statusCode, String error) {
        ToastUtil.show(error);
        isBudgetSuccess = false;
    }

    @Override
    protected String getHospitalCode() {
        return hospitalCode;
    }

    private void bindListeners() {
        bottomPayLayout.setOnConfirmClickListener(this::onConfirmPay);

        ClickUtil.setOnClickListener(guideLayout, this::onGuideClick);
    }

    private void onConfirmPay() {
        // Blocks paying until a budget request has succeeded, whether from the first load or a
        // refresh.
        if (!isBudgetSuccess) {
            ToastUtil.showLong("预结算失败，无法支付");
            return;
        }
        //预结算为0，调用0元支付接口
        if (payAmount < 0.01 && payAmount % 1 == 0) {
            zeroPayment();
        } else {//预结算不为0，正常调用支付
            // payAndNotify shows the result toast, while this callback decides the navigation
            // depending on whether the payment was confirmed.
            payAndNotify(payAmount, new PayCallback() {
                @Override
                public void onPayConfirmed() {
                    navigateAfterPaySuccess();
                }

                @Override
                public void onPayNotConfirmed(String code, String outTradeNo) {
                    navigateAfterPayFailed(code, outTradeNo);
                }
            });
        }
    }

    private void onGuideClick(View v) {
        // The hospital code settled by loadBudget is passed to the navigation query along with
        // fixed arguments.
        if (AppConfig.guideEnabled) {
            NavigationQuery.createWithLoading(true)
                    .queryNavigation(hospitalCode, "004000", 3, CommonPayActivity::openGuideDestination);
        }
    }

    private static void openGuideDestination(List<GuideVo> guides) {
        // Opens only the first entry returned.
        guides.get(0).gotoDestination(null);
    }

    /**
     * 开始倒计时
     *
     * @param time 剩余支付时间
     */
    private void startCountdown(long time) {
        // Cancelling an existing timer before restarting keeps a refresh from running two
        // countdowns into the same views.
        if (countDownTimer == null) {
            countDownTimer = new CountdownTimer();
        } else {
            countDownTimer.cancel();
        }
        countDownTimer.setMinuteView(minuteTv)
                .setSecondView(secondTv)
                .setOnFinish(CommonPayActivity::onPayTimeout)
                .start(time);
    }

    /**
     * Only shows a toast. The confirm button keeps working after the timeout.
     */
    private static void onPayTimeout() {
        ToastUtil.showLong("支付超时");
    }

    /**
     * 0元支付
     */
    private void zeroPayment() {
        // Uses the loading dialog without a message. Cancelling it cancels zeroPayRequest.
        showLoadingDialog(this::cancelZeroPayment);
        if (zeroPayRequest == null) {
            zeroPayRequest = new HttpRequest();
        }
        // Sent as a form, unlike the JSON budget request. payAmount goes as a string, and totalFee
        // is the regFee route extra.
        zeroPayRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/agPay/zeroPaymentForRegister")
                .addParam("hospitalCode", hospitalCode)
                .addParam("hisOrderNumber", hisOrderNumber)
                .addParam("outpatientType", isCloud ? 2 : 1)
                .addParam("payAmount", String.valueOf(payAmount))
                .addParam("totalFee", regFee)
                .onSuccess(this::onZeroPaySuccess)
                .onFail(CommonPayActivity::onZeroPayError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelZeroPayment() {
        zeroPayRequest.cancel();
    }

    /**
     * Any success callback counts as paid, and the response body is not read.
     */
    private void onZeroPaySuccess(String statusCode, String result, String msg) {
        navigateAfterPaySuccess();
    }

    private static void onZeroPayError(int statusCode, String error) {
        ToastUtil.show(error);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView tv = (TextView) menu.findItem(R.id.item_common).getActionView();
        tv.setText("刷新");
        // The refresh action reruns loadBudget, which recomputes the amount and restarts the
        // countdown.
        ClickUtil.setOnClickListener(tv, this::onRefreshClick);
        return super.onCreateOptionsMenu(menu);
    }

    private void onRefreshClick(View v) {
        loadBudget();
    }

    /**
     * 跳转到支付结果页面（成功）
     */
    protected void navigateAfterPaySuccess() {
        // Posted before navigating so that screens listening for it can close. The finish call
        // below closes this screen either way.
        EventBus.getDefault().post(new Event<>(PAY_SUCCESS_EVENT_TAG));
        // Cloud visits go to PaySuccessActivity marked as appointment pay. Other visits open the
        // appointment success page, keyed by hisOrderNumber and hospitalCode.
        if (isCloud) {
            ARouter.getInstance().build("/basepay/PaySuccessActivity")
                    .withBoolean("isCloud", isCloud)
                    .withBoolean("isFromAppointPay", true)
                    .navigation();
        } else {
            ARouter.getInstance().build("/appoint/AppointNewSuccessActivity")
                    .withString("recordId", hisOrderNumber)
                    .withString("organizationId", hospitalCode)
                    .navigation();
        }
        finish();
    }

    /**
     * 跳转到支付结果页面（失败）
     */
    protected void navigateAfterPayFailed(String code, String outTradeNo) {
        // Does not finish, so this screen stays behind the failure page. A successful later result
        // query there closes it through PaySuccessEvent. familyVo is passed along so that it can
        // reach the success page.
        ARouter.getInstance().build("/basepay/PayFailedActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("familyVo", familyVo)
                .withString("outTradeNo", outTradeNo)
                .withBoolean("isFromAppointPay", true)
                .navigation();
    }

    @Override
    public void onEventBus(Event event) {
        // Only PaySuccessEvent is acted on, and every other tag falls through to the empty
        // default.
        switch (event.tag) {
            case PAY_SUCCESS_EVENT_TAG:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that its timeout toast cannot fire after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected String getPayChannel() {
        // Passed to the pay-type picker through setupPayTypeLayout.
        return "1";
    }

}
