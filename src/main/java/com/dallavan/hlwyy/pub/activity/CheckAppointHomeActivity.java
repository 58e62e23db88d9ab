/*
 * Shows the check-appointment home screen, driven by the family member picked in
 * ChangeFamilyLayout. Each selection arrives through onFamilySelected, which stores the member in
 * currentFamily and fetches the counts of unappointed outpatient and inpatient items, shown as
 * badges. Tapping either entry opens the appointment web page through ARouter, passing the
 * hospital code, the member's card type and number, and a type value: 1 for the outpatient entry
 * and 3 for the inpatient entry. Both taps only show a toast until a member has been selected.
 */
package com.dallavan.hlwyy.pub.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.callback2.FamilyCallback;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5ServiceUrls;
import com.dallavan.common.view.ChangeFamilyLayout;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.model.UnAppointNumVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;

/**
 * 检查预约主页
 */
@Route(path = "/CheckAppoint/HomeActivity")
public class CheckAppointHomeActivity extends BaseActivity implements FamilyCallback {

    /**
     * Null until the first onFamilySelected call. The click handlers check it, and
     * loadUnappointNum and openWebAppoint read its fields.
     */
    private FamilyVo currentFamily;
    private RoundTextView outpatientNumView, inpatientNumView;
    private ChangeFamilyLayout familyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_check_appoint_home);

        initViews();
        bindClicks();
    }

    private void initViews() {
        initToolbar("检查预约");
        outpatientNumView = findViewById(R.id.outpatient_unappoint_num_tv);
        inpatientNumView = findViewById(R.id.inpatient_unappoint_num_tv);
        familyLayout = findViewById(R.id.change_family_layout);
        // Registers this activity so that picking a member calls onFamilySelected.
        familyLayout.setChangeFamilyCallback(this);
    }

    private void bindClicks() {
        ClickUtil.setOnClickListener(findViewById(R.id.outpatients_appoint_ll), this::openOutpatientAppoint);
        ClickUtil.setOnClickListener(findViewById(R.id.inpatients_appoint_ll), this::openInpatientAppoint);
    }

    private void openOutpatientAppoint(View view) {
        // Without a selected member there is no card type or number to send, so the user is
        // prompted instead.
        if (currentFamily == null) {
            ToastUtil.show("请选择就诊人");
            return;
        }
        openWebAppoint(1);
    }

    private void openInpatientAppoint(View view) {
        if (currentFamily == null) {
            ToastUtil.show("请选择就诊人");
            return;
        }
        openWebAppoint(3);
    }

    private void openWebAppoint(int type) {
        // Reads currentFamily directly, so callers must have checked it for null first, as both
        // click handlers do.
        ARouter.getInstance()
                .build("/common/JsBrdigeWebActivity")
                .withString("url", H5ServiceUrls.getCheckAppointUrl(
                        UserSession.getLoginUser().getHospitalCode(),
                        currentFamily.cardtype,
                        currentFamily.idcard,
                        type))
                .navigation();
    }

    /**
     * Requires a non-null currentFamily. It is only called from onFamilySelected, right after the
     * field is set. The appointmentSign parameter is sent as 0.
     */
    private void loadUnappointNum() {
        HttpClient.getInstance()
                .url("auth/checkAppointment/getItemTotalByAppointmentSign")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientIdentityCardType", currentFamily.cardtype)
                .addParam("patientIdentityCardNumber", currentFamily.idcard)
                .addParam("appointmentSign", Integer.valueOf(0))
                .request(new ObjectResponseParser<UnAppointNumVo>() {
                })
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        // The parser is typed to UnAppointNumVo, so the result is cast back to
                        // that type for display.
                        showNum((UnAppointNumVo) result);
                    }

                    protected void showNum(UnAppointNumVo unAppointNumVo) {
                        // A null body leaves both badges as they were.
                        if (unAppointNumVo != null) {
                            // A badge is shown only for a positive count. For example, outpatient
                            // 2 and hospitalization 0 shows "2" on the outpatient badge and hides
                            // the inpatient one. The text is set even when the badge is hidden.
                            outpatientNumView.setVisibility(unAppointNumVo.outpatient > 0 ? View.VISIBLE : View.GONE);
                            outpatientNumView.setText(String.valueOf(unAppointNumVo.outpatient));
                            inpatientNumView.setVisibility(unAppointNumVo.hospitalization > 0 ? View.VISIBLE : View.GONE);
                            inpatientNumView.setText(String.valueOf(unAppointNumVo.hospitalization));
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        // When the request fails, both badges are hidden rather than left showing
                        // an earlier member's counts.
                        outpatientNumView.setVisibility(View.GONE);
                        inpatientNumView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onFamilySelected(FamilyVo familyVo) {
        // Each selection starts a new count request for the newly chosen member.
        currentFamily = familyVo;
        loadUnappointNum();
    }
}
