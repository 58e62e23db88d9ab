/*
 * Runs the online payment step for a set of selected fees, in cloud or clinic mode as chosen by
 * isCloud. On start it turns the selected items into fee records, asks the server for a
 * pre-settlement budget and, in cloud mode, starts an order countdown. A non-null budget stores
 * the amount and sets budgetReady, which the confirm button checks before handing off to
 * payAndNotify. Cloud payments go through a PayProcessor built with the store's merchant data,
 * clinic payments use the inherited flow, and both rely on buildPayBody, which needs the stored
 * budget.
 */
package com.dallavan.pay.activity;

import android.os.CountDownTimer;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.pay.R;
import com.dallavan.pay.model.BudgetVo;
import com.dallavan.pay.model.DrugStoreInfoVo;
import com.dallavan.pay.model.FeeRecordVo;
import com.dallavan.pay.model.OrderSubmitVo;
import com.dallavan.pay.model.ToPayMergingItemVo;
import com.dallavan.pay.model.ZJZFPayBodyVo;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.callback.PayResultListener;
import com.dallavan.paylib.pay.PayProcessor;
import com.dallavan.paylib.model.pay.FeeRecord;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

@Route(path = "/pay/PayOnLineActivity")
public class PayOnLineActivity extends BasePayActivity {

    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    @Autowired(name = "boilSign")
    String boilSign;
    @Autowired(name = "sendType")
    int sendType;
    @Autowired(name = "storeInfoVo")
    DrugStoreInfoVo storeInfoVo;
    @Autowired(name = "addressVo")
    AddressVo addressVo;
    @Autowired(name = "isCheckList")
    boolean checkList;
    @Autowired(name = "orderSubmitVo")
    OrderSubmitVo orderSubmitVo;

    private BottomPayLayout bottomPayLayout;
    private TextView payAmountTextView;
    private TextView cloudTipsTextView;
    private TextView commonTipsTextView;
    private TextView refreshTextView;

    private LinearLayout guideLayout;

    /**
     * Only a non-null budget response sets this to true, and a null response or an error clears
     * it. onConfirmPay checks it before paying.
     */
    private boolean budgetReady;
    /**
     * Comes from the selectedToPayItemList extra and may be null. Each item supplies a fee number,
     * fee type and hospital code.
     */
    private ArrayList<ToPayMergingItemVo> selectedItems;
    /**
     * These FeeRecordVo copies are sent with the budget request. buildPayBody builds its own
     * FeeRecord list from selectedItems.
     */
    private ArrayList<FeeRecordVo> feeRecords;
    private BudgetVo budgetVo;
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_activity_on_line;
    }

    @Override
    protected void initViews() {
        initToolbar("在线支付");
        bottomPayLayout = findViewById(R.id.pay_bottom_layout);
        payAmountTextView = findViewById(R.id.pay_amount_tv);
        commonTipsTextView = findViewById(R.id.common_pay_tips_tv);
        cloudTipsTextView = findViewById(R.id.cloud_pay_tips_tv);
        guideLayout = findViewById(R.id.guide_layout);

        // The guide entry is offered only in clinic mode with AppConfig.guideEnabled on, and
        // onGuideClick checks the same condition again.
        guideLayout.setVisibility(!isCloud && AppConfig.guideEnabled ? View.VISIBLE : View.GONE);

        selectedItems = getIntent().getParcelableArrayListExtra("selectedToPayItemList");
        // The fee records must exist before requestBudget runs, because it sends them as a
        // parameter.
        buildFeeRecords();
        requestBudget();
        bindListeners();

        startCountDown();
    }

    private void startCountDown() {
        if (isCloud) {
            // remainingTime is counted in seconds, and zero means the order has already expired,
            // so the pay bar is hidden and no timer starts. Cloud mode requires orderSubmitVo to
            // be present.
            if (orderSubmitVo.remainingTime == 0L) {
                cloudTipsTextView.setText("支付超时");
                bottomPayLayout.setVisible(false);
                return;
            }

            // The timer ticks every second for remainingTime seconds, so 90 seconds becomes a
            // 90000 ms timer.
            countDownTimer = new CountDownTimer(orderSubmitVo.remainingTime * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Formatting the remaining milliseconds as a GMT time of day turns them into a
                    // plain duration with no zone offset. For example, 125000 ms shows as
                    // 00:02:05.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String time = formatter.format(millisUntilFinished);
                    cloudTipsTextView.setText(Html.fromHtml(getString(R.string.cloud_pay_remaining_time, time)));
                }

                @Override
                public void onFinish() {
                    // On expiry the pay bar is hidden, so the order can no longer be paid from
                    // this screen.
                    cloudTipsTextView.setText("支付超时");
                    bottomPayLayout.setVisible(false);
                }
            };

            countDownTimer.start();
        }
    }

    @Override
    protected String getHospitalCode() {
        // The first selected item's hospital code is used for the whole request, and with no items
        // the inherited code applies.
        return CollectionUtils.isNotEmpty(selectedItems) ? selectedItems.get(0).hospitalCode : super.getHospitalCode();
    }

    private void buildFeeRecords() {
        feeRecords = new ArrayList<>();

        if (selectedItems != null) {
            for (ToPayMergingItemVo itemVo : selectedItems) {
                FeeRecordVo feeRecordVo = new FeeRecordVo();
                feeRecordVo.setFeeNo(itemVo.feeNo);
                feeRecordVo.setFeeTypeCode(itemVo.feeTypeCode);
                feeRecords.add(feeRecordVo);
            }
        }
    }

    private void requestBudget() {
        // Clinic mode sends fixed values: takeWay 1, boilSign "0" and outpatientType 1. Cloud mode
        // passes the delivery choice and boil flag from the extras.
        HttpClient httpClient = HttpClient.getInstance()
                .url("auth/diagnosisPayment/paymentBudget")
                .addParam("hospitalCode", getHospitalCode())
                .addParam("takeWay", isCloud ? sendType : 1)
                .addParam("boilSign", isCloud ? boilSign : "0")
                .addParam("patientCode", familyVo.patientcode)
                .addParam("feeRecords", feeRecords)
                .addParam("outpatientType", isCloud ? 2 : 1); // 门诊类型 1-诊间支付；2-云支付

        if (isCloud) {
            httpClient.addParam("orderId", orderSubmitVo.orderId);

            // With sendType 1, the request adds the province, city, county and street joined
            // without spaces, plus the consignee's name and phone. addressVo must be present in
            // this case.
            if (sendType == 1) {
                httpClient.addParam("detailedAddress", StringUtils.joinWithoutSpace(addressVo.province, addressVo.city, addressVo.county, addressVo.detailedAddress))
                        .addParam("consigneeName", addressVo.consigneeName)
                        .addParam("consigneePhone", addressVo.consigneePhone);
            }
        }

        // The loading dialog shows while the request runs and is dismissed on success, error or
        // disposal. Binding to DESTROY drops any response that arrives after the activity is gone.
        httpClient.request(new ObjectResponseParser<BudgetVo>() {
        })
                .doOnSubscribe(this::showLoading)
                .doFinally(this::dismissLoading)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ApiObserver<BudgetVo>() {
                    @Override
                    protected void onSuccess(BudgetVo vo) {
                        budgetVo = vo;
                        // budgetReady becomes true only here. A null body shows a tip and clears
                        // the flag, as onError does.
                        if (budgetVo != null) {
                            if (isCloud) {
                                cloudTipsTextView.setVisibility(View.VISIBLE);
                                commonTipsTextView.setVisibility(View.GONE);
                            } else {
                                cloudTipsTextView.setVisibility(View.GONE);
                                commonTipsTextView.setVisibility(View.VISIBLE);
                            }
                            payAmountTextView.setText(PriceFormatUtils.formatPrice(budgetVo.payAmount, 20, 20));
                            // payAmount is the inherited field that onConfirmPay later hands to
                            // payAndNotify. An exception from these steps is only logged.
                            try {
                                payAmount = budgetVo.payAmount;
                                budgetReady = true;
                                bottomPayLayout.setAmount(payAmount);
                            } catch (Exception e) {
                                LogUtils.error("TAG", e.getMessage());
                            }
                        } else {
                            budgetReady = false;
                            ToastUtil.show("预结算失败");
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        // budgetVo keeps any earlier value, but clearing the flag still blocks
                        // payment until a later budget request succeeds.
                        ToastUtil.show(e.getMessage());
                        budgetReady = false;
                    }
                });
    }

    /**
     * These signatures match the Consumer and Action that doOnSubscribe and doFinally expect.
     */
    private void showLoading(Disposable disposable) throws Exception {
        showLoadingDialog("预结算中...");
    }

    private void dismissLoading() throws Exception {
        dismissLoadingDialog();
    }

    private void bindListeners() {
        bottomPayLayout.setOnConfirmClickListener(this::onConfirmPay);
        ClickUtil.setOnClickListener(guideLayout, this::onGuideClick);
    }

    private void onConfirmPay() {
        // Without a successful budget there is no amount or budget number to pay with.
        if (!budgetReady) {
            ToastUtil.show("预结算失败，无法支付");
            return;
        }

        // A whole amount below 0.01 leaves nothing to pay
        if (payAmount < 0.01) {
            // For example, 0.0 and -2.0 both return here. An amount of 0.005 leaves a remainder of
            // 0.005 and goes on to payAndNotify.
            if (payAmount % 1 == 0) {
                return;
            }
        }

        // A confirmed result goes to onPaySuccess, and any unconfirmed result goes to onPayFailed
        // with its state and trade number.
        payAndNotify(payAmount, new PayCallback() {
            @Override
            public void onPayConfirmed() {
                onPaySuccess();
            }

            @Override
            public void onPayNotConfirmed(String state, String outTradeNo) {
                onPayFailed(state, outTradeNo);
            }
        });
    }

    private void onGuideClick(View view) {
        if (!AppConfig.guideEnabled || isCloud) {
            return;
        }

        // Shows a loading indicator while the navigation entries for this hospital are queried,
        // then passes the result to gotoGuide.
        NavigationQuery.createWithLoading(true).queryNavigation(getHospitalCode(), "023000", 3, PayOnLineActivity::gotoGuide);
    }

    private static void gotoGuide(List<GuideVo> list) {
        // Opens the first entry the query returned.
        list.get(0).gotoDestination(null);
    }

    @Override
    public void doPay(double amount, @Nullable  PayResultListener callBackResultListener, PayCallback getPayResultCallback) {
        // Cloud mode skips the inherited payment and builds its own PayProcessor, while clinic
        // mode uses super.doPay unchanged.
        if (isCloud) {
            // A payment method must be chosen first. Otherwise a toast is shown and nothing is
            // paid.
            if (getPayType() == null) {
                Toast.makeText(PayOnLineActivity.this, "请选择支付方式", Toast.LENGTH_LONG).show();
                return;
            }

            com.alibaba.fastjson.JSONObject jo = new JSONObject();
            // Merchant fields are sent only when checkList is false, and storeInfoVo must be set
            // in that case.
            if (!checkList) {
                jo.put("merchantNo", storeInfoVo.operatePlatformStoreId);    // 商户号
                jo.put("merchantName", storeInfoVo.storeName);  // 商户名称
            }
            boolean initPaySdk = initPaySdk();
            // When initPaySdk returns false, no processor is built and no payment starts.
            if (initPaySdk) {
                // The processor is stored in the inherited payProcessor field before doPay runs.
                payProcessor = new PayProcessor.Builder(this)
                        .setHospitalCode(getHospitalCode())
                        .setBody(buildPayBody())
                        .setMobile(UserSession.getMobile())
                        .setPayTypeJson(getPayType())
                        .setExtra(jo.toJSONString())
                        .setName(UserSession.getLoginUser().realname)
                        .build();

                payProcessor.doPay(amount, callBackResultListener, getPayResultCallback);
            }

        } else {
            super.doPay(amount, callBackResultListener, getPayResultCallback);
        }
    }

    @Override
    protected String getPayChannel() {
        return isCloud ? "9" : "2";
    }

    @Override
    protected PayBodyVo buildPayBody() {
        ZJZFPayBodyVo zjzfPayBodyVo = new ZJZFPayBodyVo();
        // Only cloud mode sets busType and the order ids, so clinic bodies leave them at their
        // defaults.
        if (isCloud) {
            if (!checkList) {
                // busType follows storeType: 1 gives "7-1" and 2 gives "7-2". Any other value, or
                // a check-list order, gives "9".
                if (storeInfoVo.storeType == 1) {
                    zjzfPayBodyVo.busType = "7-1";
                } else if (storeInfoVo.storeType == 2) {
                    zjzfPayBodyVo.busType = "7-2";
                } else {
                    zjzfPayBodyVo.busType = "9";
                }
            } else {
                zjzfPayBodyVo.busType = "9";
            }
            zjzfPayBodyVo.orderId = orderSubmitVo.orderId;
            zjzfPayBodyVo.orderIdOutter = orderSubmitVo.outTradeNo;
        }

        // budgetVo must hold a successful response here, and onConfirmPay's budgetReady check
        // makes sure of that before payment starts.
        zjzfPayBodyVo.paymentBudgetNumber = budgetVo.paymentBudgetNumber;
        zjzfPayBodyVo.patientCode = familyVo.patientcode;
        zjzfPayBodyVo.invoiceNumber = budgetVo.invoiceNumber;

        // Unlike the request's FeeRecordVo list, these records also carry feeTypeName. A null
        // selectedItems gives an empty list.
        List<FeeRecord> feeRecords = new ArrayList<>();

        if (selectedItems != null) {
            for (ToPayMergingItemVo itemVo : selectedItems) {
                FeeRecord feeRecord = new FeeRecord();
                feeRecord.feeNo = itemVo.feeNo;
                feeRecord.feeTypeCode = itemVo.feeTypeCode;
                feeRecord.feeTypeName = itemVo.feeTypeName;
                feeRecords.add(feeRecord);
            }
        }

        zjzfPayBodyVo.feeRecords = feeRecords;
        return zjzfPayBodyVo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the views of a destroyed activity. The
        // timer is null in clinic mode or when the order had already expired.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    protected void onPaySuccess() {
        // PayHomeActivity handles this event by pushing the current family into its tabs again.
        EventBus.getDefault().post(new Event<>("PaySuccessEvent"));

        if (isCloud) {
            // drugPaySucceedWay is 1 when sendType is 2 and 0 for any other sendType.
            ARouter.getInstance()
                    .build("/pay/CloudPaySucceedActivity")
                    .withBoolean("isCheckList", checkList)
                    .withInt("drugPaySucceedWay", sendType == 2 ? 1 : 0)
                    .withParcelable("orderSubmitVo", orderSubmitVo)
                    .navigation();
        } else {
            ARouter.getInstance()
                    .build("/basepay/PaySuccessActivity")
                    .withBoolean("isCloud", isCloud)
                    .withParcelable("familyVo", familyVo)
                    .navigation();
        }

        // Finishing removes this screen, so going back from the result page skips it.
        finish();
    }

    protected void onPayFailed(String state, String outTradeNo) {
        // Cloud failures open the failure page with no extras, while clinic failures pass the
        // family and trade number. This screen stays open in both cases.
        if (isCloud) {
            ARouter.getInstance().build("/basepay/PayFailedActivity").navigation();
        } else {
            ARouter.getInstance().build("/basepay/PayFailedActivity")
                    .withBoolean("isCloud", isCloud)
                    .withParcelable("familyVo", familyVo)
                    .withString("outTradeNo", outTradeNo)
                    .navigation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        // The refresh action runs the budget request again, which can set budgetReady again after
        // an error cleared it.
        refreshTextView = (TextView) menu.findItem(R.id.item_common).getActionView();
        refreshTextView.setText("刷新");
        ClickUtil.setOnClickListener(refreshTextView, this::onRefreshClick);
        return super.onCreateOptionsMenu(menu);
    }

    private void onRefreshClick(View view) {
        requestBudget();
    }

    @Override
    protected String getExtraInfo() {
        // Cloud store orders report the store's platform id as serviceMchId. Check-list and clinic
        // payments use the inherited extra info.
        if(isCloud && !checkList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serviceMchId" , storeInfoVo.operatePlatformStoreId);
            return jsonObject.toJSONString();
        }else {
            return super.getExtraInfo();
        }
    }

}
