/*
 * Recharges a patient's outpatient account. Picking a member in ChangeFamilyLayout loads that
 * member's balance and unpaid amounts; the user then types or picks an amount and confirms
 * payment. The amount field and the preset amount buttons both feed payAmount and the bottom pay
 * bar. Payment goes through the base class's payAndNotify, using the body from buildPayBody. On
 * confirmation the screen posts RechargeSuccessEvent for other listeners and reloads its own
 * amounts.
 */
package com.dallavan.recharge.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.basepay.view.SelectAmountView;
import com.dallavan.common.UserSession;
import com.dallavan.common.callback2.FamilyCallback;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.view.ChangeFamilyLayout;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.dallavan.paylib.model.pay.ZHCZBodyVo;
import com.dallavan.recharge.R;
import com.dallavan.recharge.model.RechargeVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * 账户充值
 */
@Route(path = "/recharge/RechargeHomeActivity")
public class RechargeActivity extends BasePayActivity implements FamilyCallback {

    private ChangeFamilyLayout familyLayout;

    private TextView balanceTextView;
    private TextView unpaidAmountTextView;
    private TextView toPayAmountTextView;
    private RoundTextView accountListButton;
    private EditText amountEditText;
    private BottomPayLayout payLayout;

    //账户查询相关
    private FamilyVo family;
    /**
     * Last parsed unpaid-amount response; it is replaced on every successful query.
     */
    private RechargeVo rechargeVo;
    private HttpRequest request;

    @Override
    protected int getLayoutId() {
        return R.layout.recharge_activity;
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.recharge_account_recharge));

        familyLayout = findViewById(R.id.change_family_layout);
        balanceTextView = findViewById(R.id.balance_tv);
        unpaidAmountTextView = findViewById(R.id.unpaid_amount_tv);
        toPayAmountTextView = findViewById(R.id.to_pay_amount_tv);
        accountListButton = findViewById(R.id.account_list_tv);
        amountEditText = findViewById(R.id.amount_edt);
        payLayout = findViewById(R.id.bottom_pay_layout);

        // Registers this screen to receive onFamilySelected when a member is chosen in the layout.
        familyLayout.setChangeFamilyCallback(this);

        bindListeners();
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        ClickUtil.setOnClickListener(accountListButton, this::onAccountListClick);
        // Every text change reaches onAmountChanged, including changes made by setAmount or by
        // clearing invalid input.
        RxTextView.textChanges(amountEditText)
                .map(CharSequence::toString)
                .subscribe(this::onAmountChanged);
        ((SelectAmountView) findViewById(R.id.select_amount_view))
                .setOnAmountClickListener(this::setAmount)
                .loadAmounts();
        payLayout.setOnConfirmClickListener(this::onConfirmPay);
    }

    private void onAccountListClick(View view) {
        // Passes the current member under the familyVo key, which the record screen's injector
        // reads.
        ARouter.getInstance().build("/recharge/RechargeRecordActivity").withParcelable("familyVo", family).navigation();
    }

    private void onAmountChanged(String amount) throws Exception {
        try {
            // Empty text means 0. For example, 12.5 becomes 12.5, while text that fails to parse
            // falls through to the catch.
            payAmount = TextUtils.isEmpty(amount) ? 0 : Double.parseDouble(amount);
        } catch (Exception e) {
            ToastUtil.show("请输入正确的金额");
            // Clearing the field fires another change with empty text, which sets payAmount to 0
            // again.
            amountEditText.setText("");
            payAmount = 0;
        }
        payLayout.setAmount(payAmount);
    }

    private void setAmount(int amount) {
        // Setting the text also triggers onAmountChanged; the direct assignment makes payAmount
        // correct straight away.
        amountEditText.setText(amount + "");
        payAmount = amount;
        payLayout.setAmount(payAmount);
    }

    private void onConfirmPay() {
        KeyboardUtils.hideKeyboard(this);
        if (family == null) {
            ToastUtil.show("请选择就诊人");
            return;
        }
        // Amounts under one cent, including 0 from an empty field, are rejected and the keyboard
        // is reopened on the amount field.
        if (payAmount < 0.01) {
            ToastUtil.show("请输入充值金额");
            KeyboardUtils.showSoftInput(mContext, amountEditText);
            return;
        }
        payAndNotify(payAmount, new PayCallback() {
            @Override
            public void onPayConfirmed() {
                //支付完成后通知刷新充值信息
                EventBus.getDefault().post(new Event<>("RechargeSuccessEvent"));
                // Refreshes this screen's balance and unpaid amounts for the same member.
                queryUnpaidAmount();
            }

            @Override
            public void onPayNotConfirmed(String code, String message) {
                //支付失败
                ToastUtil.show(code);
            }
        });

    }

    @Override
    protected PayBodyVo buildPayBody() {
        ZHCZBodyVo body = new ZHCZBodyVo();
        // Reads family without a null check; onConfirmPay returns early when no member is
        // selected.
        body.patientCode = family.patientcode;
        return body;
    }

    /**
     * 门诊账户充值订单查询
     */
    private void queryUnpaidAmount() {
        // The user can cancel the loading dialog, which cancels the shared request; onFinish
        // closes the dialog after success or failure.
        showLoadingDialog("账户查询中...", this::cancelRequest);
        if (request == null) {
            request = new HttpRequest();
        }
        // Requires a selected member, because patientCode is read from family directly.
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/hisaccount/unpaidAmount")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientCode", family.patientcode)
                .onSuccess(this::onUnpaidAmountSuccess)
                .onFail(RechargeActivity::onUnpaidAmountError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelRequest() {
        request.cancel();
    }

    private void onUnpaidAmountSuccess(String code, String body, String message) {
        rechargeVo = JSON.parseObject(body, RechargeVo.class);
        if (rechargeVo != null) {
            balanceTextView.setText(rechargeVo.getAccountBalance());
            // Each amount label is updated only when the model returns a value, so otherwise the
            // earlier text stays.
            if (rechargeVo.getUnpaidAmount(mContext) != null) {
                unpaidAmountTextView.setText(rechargeVo.getUnpaidAmount(mContext));
            }
            if (rechargeVo.getPaymentAmount(mContext) != null) {
                toPayAmountTextView.setText(rechargeVo.getPaymentAmount(mContext));
            }

            accountListButton.setVisibility(View.VISIBLE);
        } else {
            // A null parse is reported as a failed query, clears all three amounts and hides the
            // record link.
            ToastUtil.show(getString(R.string.common_account_query_failed));
            balanceTextView.setText("");
            unpaidAmountTextView.setText("");
            toPayAmountTextView.setText("");
            accountListButton.setVisibility(View.GONE);
        }
    }

    private static void onUnpaidAmountError(int code, String message) {
        ToastUtil.show(message);
    }

    @Override
    public void onFamilySelected(FamilyVo familyVo) {
        family = familyVo;
        queryUnpaidAmount();
    }

    @Override
    protected String getPayChannel() {
        return "3";
    }

}
