/*
 * Discharge settlement home screen. It shows the selected family member, read from CacheManager at
 * start or replaced by a ChangeFamilyEvent, requests settlement info for that member, then fills
 * the view and decides whether payment is needed. inhospitalFamily gathers the card type and
 * number from the family and the record number from the response; the detail screen receives it as
 * a parcelable, and the pay screen receives the record number along with the patient code.
 * paymentPendingCost is reset to zero when each request subscribes and set from a successful
 * response, so the pay button reflects only the latest load.
 */
package com.dallavan.dischargesettlement.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.dischargesettlement.R;
import com.dallavan.dischargesettlement.model.CyjsInfoVo;
import com.dallavan.dischargesettlement.model.InhospitalFamilyVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;

import io.reactivex.disposables.Disposable;

/**
 * 出院结算首页
 */
@Route(path = "/cyjs/DischargeSettlementHomeActivity")
public class DischargeSettlementHomeActivity extends BaseActivity {


    /**
     * Null until a family is cached or chosen; every method that reads it runs only after a family
     * exists.
     */
    private FamilyVo family;
    /**
     * Created once in initViews and updated on each load, rather than replaced.
     */
    private InhospitalFamilyVo inhospitalFamily;
    /**
     * Zero means nothing to pay; it is reset at the start of each request.
     */
    private double paymentPendingCost;
    private TextView tvGuideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyjs_activity_home);

        initViews();
    }

    protected void initViews() {
        initToolbar("出院结算");
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.root_layout), R.color.main);
        tvGuideView=findViewById(R.id.guide_tv);
        // Only visibility depends on AppConfig.guideEnabled; the guide text is set either way.
        tvGuideView.setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);
        // Created before the click handlers and the first load, so neither ever sees it as null.
        inhospitalFamily = new InhospitalFamilyVo();
        bindClickListeners();

        // With no cached selection, the info layout stays hidden until a ChangeFamilyEvent
        // arrives.
        family = getSelectedFamily();
        if (family != null) {
            showFamilyInfo();
        }
        setGuideText(this,tvGuideView);
    }

    private void onChangeFamilyClick(View view) {
        gotoChangeFamily();
    }

    private void bindClickListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), view -> onChangeFamilyClick(view));
        ClickUtil.setOnClickListener(findViewById(R.id.pay_tv), view -> onPayClick(view));

        ClickUtil.setOnClickListener(findViewById(R.id.cyjs_cost_ll), view -> onDetailClick(view));
    }

    private void onPayClick(View view) {
        // An exact comparison with zero, so any nonzero pending amount opens the pay screen;
        // family is non-null here because the amount comes only from a load for a family.
        if (paymentPendingCost == 0) {
            ToastUtil.show("无需支付");
        } else {
            ARouter.getInstance()
                    .build("/cyjs/DischargeSettlementPayActivity")
                    .withString("patientCode", family.patientcode)
                    .withString("inHospitalRecordNumber", inhospitalFamily.inHospitalRecordNumber)
                    .navigation();
        }
    }

    private void onDetailClick(View view) {
        // The record number stays null until a settlement has been shown, so earlier taps do
        // nothing.
        if (inhospitalFamily.inHospitalRecordNumber != null) {
            ARouter.getInstance()
                    .build("/cyjs/DischargeSettlementDetailActivity")
                    .withParcelable("inhospitalFamilyVo", inhospitalFamily)
                    .navigation();
        }
    }

    @Override
    public void onEventBus(Event event) {
        // Each matching event replaces the family and reloads the settlement; event.data must be a
        // FamilyVo, or the cast fails.
        if ("ChangeFamilyEvent".equals(event.tag)) {
            family = (FamilyVo) event.data;
            showFamilyInfo();
        }
    }

    /**
     * Reveals the info block and starts a settlement load for the current family.
     */
    private void showFamilyInfo() {
        setVisible(R.id.info_layout, true);
        setText(R.id.name_tv, family.realname);
        setText(R.id.age_tv, family.getAge());
        setText(R.id.sex_tv, family.getSex());

        loadSettlement();
    }

    private void loadSettlement() {

        // Copied before the request, so the detail screen gets the same identity that was queried.
        inhospitalFamily.patientIdentityCardType = family.cardtype;
        inhospitalFamily.patientIdentityCardNumber = family.idcard;

        HttpClient.getInstance()
                .url("auth/hospitalization/getDischargeSettlementInfo")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryType", "2")
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .request(new ObjectResponseParser<CyjsInfoVo>() {
                })
                .doOnSubscribe(disposable -> onSettlementRequested(disposable))
                .subscribe(new ApiObserver<CyjsInfoVo>() {
                    @Override
                    protected void onSuccess(CyjsInfoVo data) {
                        handleSettlement(data);
                    }

                    protected void handleSettlement(CyjsInfoVo cyjsInfoVo) {
                        // The content view is restored first, whether data arrived or not.
                        mLoadViewHelper.showContent();
                        if (cyjsInfoVo != null) {
                            showSettlement(cyjsInfoVo);
                        } else {
                            showNoData();
                        }
                    }

                    @Override
                    public void onError(HttpException error) {
                        // On failure the card type is hidden and an error view is shown; its retry
                        // runs loadSettlement again with whichever family is current at that
                        // moment.
                        setVisible(R.id.card_type_tv, false);
                        ToastUtil.show(error.getMessage());
                        mLoadViewHelper.showError(view -> retry(view));
                    }

                    private void retry(View view) {
                        loadSettlement();
                    }
                });
    }

    /**
     * The throws clause matches the signature of RxJava's Consumer, which doOnSubscribe takes.
     */
    private void onSettlementRequested(Disposable d) throws Exception {
        mLoadViewHelper.showLoading();
        paymentPendingCost = 0;
    }

    /**
     * 切换当前就诊人
     */
    public void gotoChangeFamily() {
        // This screen updates when a ChangeFamilyEvent reaches onEventBus, not from an activity
        // result.
        ARouter.getInstance()
                .build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", false)
                .navigation();
    }

    /**
     * @return 获取选中的家人
     */
    public FamilyVo getSelectedFamily() {
        return CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
    }

    private void showNoData() {
        setVisible(R.id.card_type_tv, false);
        setVisible(R.id.null_data_layout, true);
    }

    /**
     * Saves the record number first, so the detail click is enabled even when the text fields
     * below are unchanged.
     */
    private void showSettlement(CyjsInfoVo cyjsInfoVo) {
        inhospitalFamily.inHospitalRecordNumber = cyjsInfoVo.inHospitalRecordNumber;
        setVisible(R.id.null_data_layout, false);
        setVisible(R.id.card_type_tv, true);

        // Only costType "01" can show the pay layout, and only when isNeedOwnCost is true; every
        // other type hides it and shows the other tip.
        if ("01".equals(cyjsInfoVo.costType)) {
            setVisible(R.id.pay_layout, cyjsInfoVo.isNeedOwnCost());
            setText(R.id.tips_tv, getString(R.string.back_fee_tip));
        } else {
            setVisible(R.id.pay_layout, false);
            setText(R.id.tips_tv, getString(R.string.medical_insurance_tips));
        }

        setText(R.id.card_type_tv, cyjsInfoVo.getCostType());
        setText(R.id.zyhm_tv, cyjsInfoVo.inHospitalRecordNumber);
        setText(R.id.department_tv, cyjsInfoVo.departmentName);
        setText(R.id.ward_number_tv, cyjsInfoVo.getWardNumber());
        setText(R.id.hospital_date_tv, cyjsInfoVo.getHospitalDate());
        setHtmlText(R.id.hospital_days_tv, cyjsInfoVo.getHospitalDays());

        setText(R.id.hospitalized_diagnosis_tv, cyjsInfoVo.hospitalizedDiagnosis);
        setText(R.id.leavehospital_diagnosis_tv, cyjsInfoVo.leaveHospitalDiagnosis);

        setText(R.id.total_cost_tv, cyjsInfoVo.getTotalCost());
        setText(R.id.medical_expenses_cost_tv, cyjsInfoVo.getMedicalExpensesCost());
        setText(R.id.deposit_cost_tv, cyjsInfoVo.getDepositCost());
        // The same isNeedOwnCost flag picks both this title and the amount shown on the next line,
        // a pending amount or a refund amount.
        setText(R.id.give_or_back_title_tv, cyjsInfoVo.isNeedOwnCost() ? "待缴金额" : "待退金额");

        setText(R.id.give_or_back_cost_tv, cyjsInfoVo.isNeedOwnCost() ? cyjsInfoVo.getPaymentPendingCost() : cyjsInfoVo.getBackCost());
        setText(R.id.pay_cost_tv, cyjsInfoVo.getPaymentPendingCost());


        // The raw double, not the formatted text, is what onPayClick compares with zero.
        this.paymentPendingCost = cyjsInfoVo.paymentPendingCost;
    }
    /**
     * Makes characters at offsets 15 to 21 of the fixed text clickable and styled. Editing the
     * text means adjusting these offsets, because both spans must stay within its length.
     */
    private void setGuideText(Context context,TextView tv) {
        String text = "当前医院支持线下支付,可在医院窗口/自助机进行缴费结算";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        //设置文字点击事件
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //点击之后监听文字背景的变化,系统默认是蓝色的。
                ((TextView) widget).setHighlightColor(context.getResources().getColor(R.color.transparent));
                // Queries navigation for the logged-in hospital with fixed arguments, then opens
                // the first result, cast to GuideVo.
                NavigationQuery.createWithLoading(true).queryNavigation(UserSession.getLoginUser()
                        .getHospitalCode(), "043000", 3, infoVos -> ((GuideVo) infoVos.get(0)).gotoDestination(null));
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //设置文字样式
        ssb.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The UnderlineSpan is overridden only to color the text; the underline itself is
                // turned off.
                ds.setColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                ds.setUnderlineText(false);//背景下划线
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv.setText(ssb);
        //开始响应点击事件 必须设置否则点击无效
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
