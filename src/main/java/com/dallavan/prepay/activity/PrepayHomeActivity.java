/*
 * Lets a user top up an inpatient prepayment. It finds the patient's active hospitalization, shows
 * fees and balance, checks the entered amount against configured limits, and then starts payment
 * through the base pay activity. A hospitalization is found either by the selected family member's
 * ID card (queryType 2, started from onFamilySelected) or by an inpatient number and name typed
 * into a dialog (queryType 4). Both paths go through queryHospitalization, whose success handler
 * stores the record number, record code and hospitalCode that buildPayBody, submitPrepay and the
 * record page read later. payAmount is written by the amount field and the preset amount buttons,
 * and limits and presets arrive asynchronously from system parameters loaded at the end of
 * initViews.
 */
package com.dallavan.prepay.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.basepay.view.SelectAmountView;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.callback2.FamilyCallback;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.model.SystemConfigVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.util.SystemConfigUtils;
import com.dallavan.common.view.ChangeFamilyLayout;
import com.dallavan.common.view.dialog.CommonDialog;
import com.dallavan.paylib.callback.PayCallback;
import com.dallavan.paylib.model.pay.PayBodyVo;
import com.dallavan.paylib.model.pay.ZYYJBodyVo;
import com.dallavan.prepay.R;
import com.dallavan.prepay.model.HistoryCostVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.Arrays;
import java.util.List;

@Route(path = "/prepay/PrepayHomeActivity")
public class PrepayHomeActivity extends BasePayActivity implements FamilyCallback {
    /**
     * An empty or null value means no active record: submitPrepay refuses to pay and
     * onQueryFinished hides the record link.
     */
    public String inHospitalRecordNumber;
    public String inHospitalRecordCode;
    public String hospitalCode;
    /**
     * Set true when a number lookup starts and cleared only when the typed name does not match;
     * onQueryFinished closes the dialog only while it is true.
     */
    public boolean numberQueryMode;
    private TextView hospitalNumberTv;
    private TextView consumptionAmountTv;
    private TextView prepayAmountTv;
    private TextView leftAmountTv;
    private RoundTextView viewRecordTv;
    private EditText amountEdt;
    private LinearLayout guideLayout;
    private BottomPayLayout bottomPayLayout;
    private ChangeFamilyLayout changeFamilyLayout;
    private LinearLayout inHospitalInfoLayout;

    private FamilyVo currentFamily;
    private CommonDialog hospitalNumDialog;
    /**
     * Captured from the dialog on confirm and reused when a successful payment triggers another
     * number lookup.
     */
    private String hospitalNumber;
    private String patientName;
    private String patientNameInput;
    /**
     * Stays 0 until the first lookup, then holds 2 or 4 to match the last lookup mode.
     */
    private int queryType;

    private ArrayMap<String, String> configMap;
    private String defaultAmounts;
    /**
     * Both stay 0.0 until the config is parsed, and they keep their previous value if the config
     * value does not parse.
     */
    private double upperLimit, floorLimit;
    /**
     * Built from the parameter's remark, value and unit; a limit is enforced only when its message
     * is non-empty.
     */
    private String upperLimitMsg, floorLimitMsg;

    private HttpRequest hospitalRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.prepay_activity_home;
    }

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.prepay_prepay));

        hospitalNumberTv = findViewById(R.id.zyh_02_tv);
        consumptionAmountTv = findViewById(R.id.consumption_amount_tv);
        prepayAmountTv = findViewById(R.id.prepay_amount_tv);
        leftAmountTv = findViewById(R.id.left_amount_tv);
        viewRecordTv = findViewById(R.id.view_record_tv);
        amountEdt = findViewById(R.id.amount_edt);
        bottomPayLayout = findViewById(R.id.bottom_pay_layout);
        configMap = new ArrayMap<>();
        inHospitalInfoLayout = findViewById(R.id.inhospital_info_layout);

        guideLayout = findViewById(R.id.guide_layout);
        guideLayout.setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);
        changeFamilyLayout = findViewById(R.id.change_family_layout);
        changeFamilyLayout.setChangeFamilyCallback(this);

        // Starts as the logged-in user's hospital and is replaced by the record's hospital after a
        // successful lookup.
        hospitalCode = UserSession.getLoginUser().getHospitalCode();

        bindListeners();

        // Runs after the views are found, because the callback fills configMap and looks up
        // select_amount_view.
        loadSystemConfig();
    }

    private void loadSystemConfig() {
        SystemConfigUtils.loadSystemParams(new SystemConfigUtils.SystemParamCallback() {
            @Override
            public void onSuccess(SystemConfigVo... vos) {
                // Cleared first so that a repeated load does not keep keys from an earlier
                // response.
                configMap.clear();
                for (SystemConfigVo vo : vos) {
                    configMap.put(vo.parameterKey, vo.parameterValue);
                    if ("HA_pay_upper".equals(vo.parameterKey)) {
                        upperLimitMsg = StringUtils.joinWithoutSpace(vo.parameterRemake, vo.parameterValue, vo.parameterUnit);
                    } else if ("HA_pay_floor".equals(vo.parameterKey)) {
                        floorLimitMsg = StringUtils.joinWithoutSpace(vo.parameterRemake, vo.parameterValue, vo.parameterUnit);
                    }
                }
                // Both methods read the configMap filled above, so they must run after the loop.
                parseLimits();
                loadDefaultAmounts();
            }

            // On error nothing changes: the limits keep their current values and no preset amounts
            // are shown.
            @Override
            public void onError(String message) {

            }
        }, "HA_pay_upper", "HA_pay_floor", "HA_def_amount");// 配置表上下限, 默认金额
    }

    @Override
    protected PayBodyVo buildPayBody() {
        ZYYJBodyVo vo = new ZYYJBodyVo();
        // currentFamily must be set here; submitPrepay checks it before calling payAndNotify.
        vo.patientCode = currentFamily.patientcode;
        vo.inHospitalRecordNumber = inHospitalRecordNumber;
        return vo;
    }

    private void loadDefaultAmounts() {
        if (!TextUtils.isEmpty(configMap.get("HA_def_amount"))) {
            defaultAmounts = configMap.get("HA_def_amount");
            // For example, "100,500,1000" becomes three buttons "100", "500" and "1000"; spaces
            // around the commas are not trimmed.
            String[] defaultAmountArr = defaultAmounts.split(",");
            List<String> defaultAmountList = Arrays.asList(defaultAmountArr);
            SelectAmountView selectAmountView = findViewById(R.id.select_amount_view);
            selectAmountView.setAmountStrings(defaultAmountList)
                    .setOnAmountClickListener(this::setAmount)
                    .loadAmounts();
        }
    }

    // 点击推荐金额填写到下方表框中
    private void setAmount(int amount) {
        payAmount = amount;
        // Setting the text also fires the textChanges subscription, which parses the same value
        // back into payAmount.
        amountEdt.setText(String.valueOf(payAmount));
        bottomPayLayout.setAmount(payAmount);
    }

    private void parseLimits() {
        if (!TextUtils.isEmpty(configMap.get("HA_pay_upper"))) {
            String upperStr = configMap.get("HA_pay_upper");
            try {
                // A parse failure is logged and the limit keeps its previous value, which is 0.0
                // before the first success.
                upperLimit = Double.parseDouble(upperStr);
            } catch (Exception e) {
                LogUtils.error("TAG", e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(configMap.get("HA_pay_floor"))) {
            String floorStr = configMap.get("HA_pay_floor");
            try {
                floorLimit = Double.parseDouble(floorStr);
            } catch (Exception e) {
                LogUtils.error("TAG", e.getMessage());
            }
        }
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        ClickUtil.setOnClickListener(guideLayout, PrepayHomeActivity::onGuideClick);

        // 下面的按钮, 查看记录
        ClickUtil.setOnClickListener(viewRecordTv, this::onViewRecordClick);

        // 按住院号充值布局
        ClickUtil.setOnClickListener(findViewById(R.id.prepay_by_hospitalnum_layout), this::showHospitalNumDialog);

        // RxTextView.textChanges emits the current text as soon as it is subscribed, so payAmount
        // starts at 0.0 from the empty field.
        RxTextView.textChanges(amountEdt)
                .map(CharSequence::toString)
                .subscribe(this::onAmountChanged);
        bottomPayLayout.setOnConfirmClickListener(this::submitPrepay);
    }

    private static void onGuideClick(View v) {
        if (!AppConfig.guideEnabled) return;

        // gotoGuide opens the first guide in the returned list.
        NavigationQuery.createWithLoading(true).queryNavigation(UserSession.getLoginUser().getHospitalCode(),
                "013000", 3,
                PrepayHomeActivity::gotoGuide);
    }

    private static void gotoGuide(List<GuideVo> guides) {
        GuideVo guideVo = guides.get(0);
        guideVo.gotoDestination(null);
    }

    private void onViewRecordClick(View view) {
        // Passes the current lookup state so the record page queries the same way: with queryType
        // 4 it uses inHospNumber, otherwise the family's ID card.
        ARouter.getInstance()
                .build("/prepay/PrePayRecordActivity")
                .withParcelable("familyVo", currentFamily)
                .withString("inHospNumber", inHospitalRecordNumber)
                .withString("inHospCode", inHospitalRecordCode)
                .withString("patientName", patientName)
                .withString("hospitalCode", hospitalCode)
                .withInt("queryType", queryType)
                .navigation();
    }

    // 显示输入住院号dialog
    private void showHospitalNumDialog(View v) {
        // The dialog cannot be cancelled; it closes through the cancel button or through
        // onQueryFinished after a number lookup.
        hospitalNumDialog = new CommonDialog.CommonDialogBuilder(mContext)
                .setLayout(R.layout.prepay_dialog_hospital_num)
                .setCancelable(false)
                .setAnimationStyle(R.style.dialog_from_bottom_anim)
                .setOnClickListener(R.id.hospital_num_scan_iv, PrepayHomeActivity::openScanner)
                .setOnClickListener(R.id.confirm_tv, this::onConfirmHospitalNum)
                .setOnClickListener(R.id.cancel_tv, this::dismissHospitalNumDialog)
                .build();
    }

    private static void openScanner(View view) {
        ARouter.getInstance()
                .build("/scan/CaptureActivity")
                .navigation();
    }

    // 点击dialog确定按钮
    private void onConfirmHospitalNum(View view) {
        hospitalNumber = hospitalNumDialog.getText(R.id.hospital_num_ed);
        patientNameInput = hospitalNumDialog.getText(R.id.patient_name_ed);

        // Both the inpatient number and the name are required before the lookup runs.
        if (TextUtils.isEmpty(hospitalNumber)) {
            ToastUtil.show("请输入住院号");
            return;
        }
        if (TextUtils.isEmpty(patientNameInput)) {
            ToastUtil.show("请输入姓名");
            return;
        }

        queryHospitalization(true);
    }

    private void dismissHospitalNumDialog(View v) {
        hospitalNumDialog.dismiss();
    }

    private void onAmountChanged(String amountStr) throws Exception {
        // An empty field gives 0.0, and text such as "1.2.3" fails to parse and resets the field.
        // Clearing the field fires this method again with "", which leaves payAmount at 0.0.
        try {
            payAmount = !TextUtils.isEmpty(amountStr) ? Double.parseDouble(amountStr) : 0.0;
        } catch (Exception e) {
            ToastUtil.showLong("请输入正确的金额");
            amountEdt.setText("");
            payAmount = 0.0;
        }

        bottomPayLayout.setAmount(payAmount);
    }

    private void submitPrepay() {
        // The checks run in order: family selected, active record, minimum amount, upper limit,
        // then lower limit. The first failure shows a toast and stops.
        KeyboardUtils.hideKeyboard(this);

        if (currentFamily == null) {
            ToastUtil.showLong("请选择就诊人");
            return;
        }
        if (TextUtils.isEmpty(inHospitalRecordNumber)) {
            ToastUtil.showLong("该病人暂无住院记录");
            return;
        }
        // Any value below 0.01 stops here, including 0, which is what an empty or
        // unparseable field yields.
        if (payAmount < 0.01) {
            ToastUtil.showLong("请输入充值金额");
            KeyboardUtils.showSoftInput(mContext, amountEdt);
            return;
        }

        // 判断金额上下限
        if (!"0".equals(configMap.get("HA_pay_upper"))) {   // 上限值不等于0才判断上限值
            if (payAmount > upperLimit && !TextUtils.isEmpty(upperLimitMsg)) {
                ToastUtil.show(upperLimitMsg);
                return;
            }
        }
        // For example, with HA_pay_floor "100", 50 is refused. When the key is missing, floorLimit
        // is 0.0 and the message is null, so this check never fires.
        if (payAmount < floorLimit && !TextUtils.isEmpty(floorLimitMsg)) {
            ToastUtil.show(floorLimitMsg);
            return;
        }

        // After a confirmed payment the balances are refreshed with the same lookup mode. Any
        // queryType other than 2 repeats the number lookup with the last dialog's number and name.
        payAndNotify(payAmount, new PayCallback() {
            @Override
            public void onPayConfirmed() {
                if (queryType == 2)
                    queryHospitalization(false);
                else
                    queryHospitalization(true);
            }

            @Override
            public void onPayNotConfirmed(String flag, String msg) {
                ToastUtil.show(flag);
            }
        });
    }

    @Override
    protected String getPayChannel() {
        return "4";
    }

    @Override
    protected String getHospitalCode() {
        return hospitalCode;
    }

    // 按姓名和身份证, 或住院号查询住院信息
    private void queryHospitalization(boolean isHospitalCode) {
        // Cancelling the loading dialog cancels hospitalRequest through cancelRequest.
        showLoadingDialog("住院信息查询中...", this::cancelRequest);

        if (hospitalRequest == null)
            hospitalRequest = new HttpRequest();

        hospitalRequest // 【通过身份证查询】【通过住院号查询】
                .setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/hospitalization/listHospitalizationRecord");

        if (isHospitalCode) {
            // queryType is stored so onPayConfirmed and the record page reuse the same lookup mode.
            // Here it is sent as the string "4" or "2", while the record page sends an int.
            queryType = 4;
            numberQueryMode = true;
            hospitalRequest.addParam("queryType", "4").addParam("inHospitalRecordCode", hospitalNumber);
        } else {
            queryType = 2;
            hospitalRequest
                    .addParam("queryType", "2")
                    .addParam("patientIdentityCardType", currentFamily.cardtype)
                    .addParam("patientIdentityCardNumber", currentFamily.idcard);
        }

        // hospitalCode is always taken from the logged-in user here, not from the field, so a code
        // copied from an earlier record does not change which hospital is queried.
        hospitalRequest
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .onSuccess((status, response, errorMsg) -> onHospitalizationLoaded(isHospitalCode, status, response, errorMsg))
                .onFail(this::onQueryError)
                .onFinish(this::onQueryFinished)
                .execute(this);
    }

    private void cancelRequest() {
        hospitalRequest.cancel();
    }

    // 成功
    private void onHospitalizationLoaded(boolean isHospitalCode, String status, String response, String msg) {
        // A null parse result clears the panel, the same as a list with no matching entry.
        List<HistoryCostVo> list = JSON.parseArray(response, HistoryCostVo.class);
        if (list != null) {
            HistoryCostVo inhospitalVo = null;
            for (HistoryCostVo vo : list) {
                // The first entry whose status is 1 is used, and the rest are ignored.
                if (vo.status == 1) {
                    inhospitalVo = vo;
                    break;
                }
            }
            if (inhospitalVo != null) { // 更新住院信息
                inHospitalInfoLayout.setVisibility(View.VISIBLE);

                if (isHospitalCode) {   // 由住院号查询
                    // hospitalCode is replaced by the record's value only after this name check
                    // passes. The typed name must equal the record's name exactly.
                    if (!patientNameInput.equals(inhospitalVo.patientName)) {   // 若输入的住院号和姓名不匹配则不设置
                        // On a mismatch the method returns with the info layout already visible
                        // and the earlier record fields unchanged. Clearing numberQueryMode keeps
                        // the dialog open so the user can correct the input.
                        ToastUtil.show("住院号和姓名不匹配");
                        numberQueryMode = false;
                        return;
                    }
                    patientName = inhospitalVo.patientName;
                    changeFamilyLayout.setFamilyName(patientName);
                }

                hospitalCode = inhospitalVo.hospitalCode;
                inHospitalRecordNumber = inhospitalVo.inHospitalRecordNumber;
                inHospitalRecordCode = inhospitalVo.inHospitalRecordCode;

                hospitalNumberTv.setText(inHospitalRecordCode);
                consumptionAmountTv.setText(PriceFormatUtils.formatPrice(inhospitalVo.totalFee, 12, 14));
                prepayAmountTv.setText(PriceFormatUtils.formatPrice(inhospitalVo.totalBalance, 12, 14));
                // The remaining amount is balance minus fee; for example, 3000 - 1200.5 gives
                // 1799.5, and it is negative when the fee exceeds the balance.
                leftAmountTv.setText(PriceFormatUtils.formatPrice(inhospitalVo.totalBalance - inhospitalVo.totalFee, 12, 14));
            } else {
                clearInfo();
            }
        } else {
            clearInfo();
        }
    }

    // 失败
    private void onQueryError(int status, String errorMsg) {
        ToastUtil.show(errorMsg);
        clearInfo();
    }

    private void onQueryFinished() {
        // 若以输入住院号查询的有结果后则隐藏dialog
        if (hospitalNumDialog != null && hospitalNumDialog.isShowing() && numberQueryMode) {
            hospitalNumDialog.dismiss();
        }
        dismissLoadingDialog();

        // INVISIBLE keeps the link's space in the layout, so the layout does not shift when it
        // appears.
        viewRecordTv.setVisibility(TextUtils.isEmpty(inHospitalRecordNumber) ? View.INVISIBLE : View.VISIBLE); // 显示查看记录
    }

    /**
     * Resets the record identifiers to empty strings so submitPrepay and onQueryFinished treat the
     * patient as having no record. hospitalCode and patientName are left unchanged.
     */
    private void clearInfo() {
        inHospitalInfoLayout.setVisibility(View.GONE);
        ToastUtil.showLong("该病人暂无住院记录");
        inHospitalRecordNumber = "";
        inHospitalRecordCode = "";
        hospitalNumberTv.setText("");
        consumptionAmountTv.setText("");
        prepayAmountTv.setText("");
        leftAmountTv.setText("");
    }

    @Override
    public void onEventBus(Event event) {
        // This event arrives after the scanner opened from the dialog returns a result.
        if ("ScanSucceedEvent".equals(event.tag)) {
            String number = (String) event.data;
            hospitalNumDialog.setText(R.id.hospital_num_ed, number);

            // The text is read back from the dialog, and the cursor is placed at the end of
            // whatever the field now holds.
            number = hospitalNumDialog.getText(R.id.hospital_num_ed);
            EditText hospitalNumEd = (EditText) hospitalNumDialog.getView(R.id.hospital_num_ed); // 光标移到末尾
            hospitalNumEd.setSelection(number.length());
        }
    }

    @Override
    public void onFamilySelected(FamilyVo familyVo) {
        // Choosing a family member switches to an ID card lookup and takes the displayed name from
        // the member's realname.
        currentFamily = familyVo;
        this.patientName = currentFamily.realname;
        queryHospitalization(false);
    }
}
