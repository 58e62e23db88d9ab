/*
 * Shows the preliminary settlement amount for one hospital stay and lets the user pay it.
 * initViews binds the two views, starts the fee request and sets the pay button's click handler. A
 * successful response is parsed into the inherited payAmount, shown in amountTv, and the pay
 * button is set clickable. The pay handler passes payAmount and a callback to payAndNotify, which
 * routes to the success or failure screen. buildPayBody and getPayChannel supply BasePayActivity
 * with a CYJSBodyVo holding the two injected identifiers and a fixed channel code.
 */
package com.dallavan.dischargesettlement.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.dischargesettlement.R;
import com.dallavan.basepay.model.BudgetVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.model.pay.CYJSBodyVo;
import com.dallavan.paylib.model.pay.PayBodyVo;

import io.reactivex.disposables.Disposable;

@Route(path = "/cyjs/DischargeSettlementPayActivity")
public class DischargeSettlementPayActivity extends BasePayActivity {

    /**
     * The generated injector assigns this field directly, so it cannot be private.
     */
    @Autowired(name = "patientCode")
    String patientCode;

    @Autowired(name = "inHospitalRecordNumber")
    String inHospitalRecordNumber;

    private TextView amountTv;
    private RoundTextView payTv;

    @Override
    protected int getLayoutId() {
        return R.layout.cyjs_activity_pay;
    }

    @Override
    protected void initViews() {
        initToolbar("支付");
        amountTv = findViewById(R.id.amount_tv);
        payTv = findViewById(R.id.pay_tv);

        loadPrecalFee();
        payTv.setOnClickListener(this::onPayClick);
    }

    private void onPayClick(View view) {
        // payAmount is read at click time, so it holds whatever the fee request last stored, or
        // the base class's value if that request has not succeeded.
        payAndNotify(payAmount, new PayCallback() {
            @Override
            public void onPayConfirmed() {
                ARouter.getInstance().build("/cyjs/DischargeSettlementPaySucceedActivity").navigation();
            }

            @Override
            public void onPayNotConfirmed(String result, String message) {
                ARouter.getInstance().build("/cyjs/DischargeSettlementPayFailedActivity").navigation();
            }
        });
    }

    /**
     * Fetches the preliminary settlement fee.
     */
    private void loadPrecalFee() {
        // Sends the logged-in user's hospital code and the injected record number. doOnSubscribe
        // shows the loading dialog, and doFinally removes it on success, error or disposal.
        HttpClient.getInstance().url("auth/hospitalization/getInHospitalPrecalFee")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("inHospitalRecordNumber", inHospitalRecordNumber)
                .request(new ObjectResponseParser<BudgetVo>() {
                })
                .doOnSubscribe(this::showSettlingDialog)
                .doFinally(this::dismissSettlingDialog)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        showBudget((BudgetVo) data);
                    }

                    protected void showBudget(BudgetVo budget) {
                        try {
                            // Parses the amount string, for example "128.50" to 128.5. A
                            // non-numeric string goes to the catch below, leaving payAmount, the
                            // amount text and the button as they were.
                            payAmount = Double.valueOf(budget.payAmount);
                            amountTv.setText(PriceFormatUtils.formatPrice(payAmount, 22, 22));
                            payTv.setClickable(true);
                        } catch (NumberFormatException e1) {
                            ToastUtil.show("预结算金额出错");
                        }
                    }

                    @Override
                    public void onError(HttpException t) {
                        // The request error only raises a toast, so the amount stays unshown.
                        ToastUtil.show(t.getMessage());
                    }
                });
    }

    /**
     * Matches the Consumer<Disposable> shape that doOnSubscribe needs; the disposable is ignored.
     */
    private void showSettlingDialog(Disposable disposable) throws Exception {
        showLoadingDialog("结算中");
    }

    /**
     * Matches the Action shape that doFinally needs.
     */
    private void dismissSettlingDialog() throws Exception {
        dismissLoadingDialog();

    }

    /**
     * The body carries the two identifiers taken from the intent extras.
     */
    @Override
    protected PayBodyVo buildPayBody() {
        CYJSBodyVo body = new CYJSBodyVo();
        body.patientCode = patientCode;
        body.inHospitalRecordNumber = inHospitalRecordNumber;
        return body;
    }

    @Override
    protected String getPayChannel() {
        // Fixed channel code handed to BasePayActivity for this payment type.
        return "5";
    }
}
