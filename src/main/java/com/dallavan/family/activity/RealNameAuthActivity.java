/*
 * Shows one family member's name, masked ID number and certificate type, asks the server for that
 * member's certificate and face-recognition status, and renders each as done, in progress or not
 * started. The certificate row opens CardAuthActivity. The face row is shown only when a system
 * config value allows it; it launches a mini program page built from the member's data, or a
 * dialog when the card type is not "01". onCreate must call initViews first, since the config
 * callback, click wiring and status rendering all use the views it finds. Events from the editing
 * and certificate screens swap in an updated member and query the status again.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.baselib.view.round.RoundRelativeLayout;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.constant.IdCardTypeMap;
import com.dallavan.common.constant.FaceAuthConstant;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.model.SystemConfigVo;
import com.dallavan.common.util.UrlConfig;
import com.dallavan.common.util.h5url.MiniProgramLauncher;
import com.dallavan.common.util.SystemConfigUtils;
import com.dallavan.common.view.DrawableTextView;
import com.dallavan.family.R;

/**
 * Real-name authentication: certificate upload and face recognition.
 */
@Route(path = "/family/RealNameAuthActivity")
public class RealNameAuthActivity extends BaseActivity {

    /**
     * Every request, label and URL here reads this member; the ModifyFamilySuccessEvent and
     * CompleteInfoSuccessEvent handlers replace it.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    /**
     * Passed unchanged to the status query and to the mini program URL.
     */
    @Autowired(name = "flag")
    String flag;

    private Drawable doneIcon, arrowRightIcon;
    private DrawableTextView faceResultTv, certificateResultTv;
    private RoundRelativeLayout faceAuthLayout, certificateLayout;
    private HttpRequest request;
    /**
     * True when the matching server period is "1" or "2"; updateStatusViews uses them to disable a
     * row that is finished or pending.
     */
    private boolean faceCertified, certified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_real_name_auth);
        initViews();
        loadData();
        bindClicks();
        queryAuthStatus();
    }

    private void initViews() {
        initToolbar(getString(R.string.family_certificate));
        // Both icons are loaded once, and setResultIcon swaps between them on each status update.
        arrowRightIcon = getResources().getDrawable(R.drawable.common_arrow_right);
        doneIcon = getResources().getDrawable(R.drawable.family_icon_ywc);
        certificateResultTv = findViewById(R.id.tv_zjrz_result);
        faceResultTv = findViewById(R.id.tv_rlsb_result);
        faceAuthLayout = findViewById(R.id.rl_rlsb_main_view);
        certificateLayout = findViewById(R.id.rl_card_main_view);
    }

    private void loadData() {
        loadSystemConfig();
        bindUserInfo();
    }

    private void loadSystemConfig() {
        SystemConfigUtils.loadSystemConfig(
                FaceAuthConstant.faceAuthTag,
                new SystemConfigUtils.SystemParamAdapter() {
                    @Override
                    protected void handleConfig(SystemConfigVo configVo) {
                        // Face recognition row is shown only when the config value is "1"
                        faceAuthLayout.setVisibility("1".equals(configVo.parameterValue)
                                ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String errorStr) {
                        // On error the face row's visibility is left as it was, and the message is
                        // only shown as a toast.
                        ToastUtil.show(errorStr);
                    }
                }
        );
    }

    private void bindClicks() {
        certificateLayout.setOnClickListener(v -> openCardAuth());
        faceAuthLayout.setOnClickListener(v -> {
            // Face recognition requires card type "01"; any other type shows the dialog offering
            // to edit the info or upload a certificate.
            if (!"01".equals(family.cardtype)) {
                showNoIdcardDialog();
                return;
            }
            MiniProgramLauncher.launchMiniProgram(
                    MiniProgramLauncher.miniProgramUserNameMain,
                    buildH5Url());
        });
    }

    /**
     * Queries the certificate and face recognition validity periods of this family.
     */
    private void queryAuthStatus() {
        // Dismissing the loading dialog cancels the request through cancelRequest.
        showLoadingDialog(this::cancelRequest);
        if (this.request == null) {
            this.request = new HttpRequest();
        }
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/ainfo/queryCertifiedStatus")
                .addParam("id", family.id)
                .addParam("flag", flag)
                .onSuccess((url, response, code) -> {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String certificateValidityPeriod = jsonObject.getString("certificationValidityPeriod");
                    String faceRecognitionValidityPeriod = jsonObject.getString("faceCertificationValidityPeriod");
                    // Example: certificate period "2" and face period null give certified = true
                    // and faceCertified = false; both flags are set before updateStatusViews,
                    // which reads them.
                    certified = "1".equals(certificateValidityPeriod) || "2".equals(certificateValidityPeriod);
                    faceCertified = "1".equals(faceRecognitionValidityPeriod) || "2".equals(faceRecognitionValidityPeriod);
                    updateStatusViews(certificateValidityPeriod, faceRecognitionValidityPeriod);
                    // If face auth already approved, reflect at user-level too
                    if ("1".equals(faceRecognitionValidityPeriod) && family.isLoginUser()) {
                        LoginUserVo loginUser = UserSession.getLoginUser();
                        loginUser.certified = "1";
                        UserSession.saveLoginUser(loginUser);
                    }
                })
                .onFail((statusCode, err) -> ToastUtil.show(err))
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelRequest() {
        request.cancel();
    }

    private void bindUserInfo() {
        setText(R.id.name_tv, family.getName());
        setText(R.id.idcard_tv, family.getIdcardHideStr());
        // The card type code is turned into a display name through IdCardTypeMap.
        setText(R.id.card_type_tv, IdCardTypeMap.getCertTypeName(family.cardtype));
    }

    /**
     * For each row, "1" shows the finished label, "2" the in-progress label, and anything else,
     * including null, the to-do label; finished and pending rows are disabled and gray, while
     * others stay clickable in the main color.
     */
    private void updateStatusViews(String certificateValidityPeriod, String faceRecognitionValidityPeriod) {
        certificateLayout.setEnabled(!certified);
        setResultIcon(certificateResultTv, certified);
        certificateResultTv.setTextColor(getResources().getColor(certified ? R.color.gray : R.color.main));
        if ("1".equals(certificateValidityPeriod)) {
            certificateResultTv.setText("已认证");
        } else if ("2".equals(certificateValidityPeriod)) {
            certificateResultTv.setText("认证中");
        } else {
            certificateResultTv.setText("去认证");
        }
        faceAuthLayout.setEnabled(!faceCertified);
        faceResultTv.setTextColor(getResources().getColor(faceCertified ? R.color.gray : R.color.main));
        setResultIcon(faceResultTv, faceCertified);
        if ("1".equals(faceRecognitionValidityPeriod)) {
            faceResultTv.setText("已实名");
        } else if ("2".equals(faceRecognitionValidityPeriod)) {
            faceResultTv.setText("认证中");
        } else {
            faceResultTv.setText("去实名");
        }
    }

    private void setResultIcon(DrawableTextView view, boolean isDone) {
        // Finished and pending states both get doneIcon; only an unstarted check gets the arrow.
        view.setDrawable(2, isDone ? doneIcon : arrowRightIcon);
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.tag) {
            case "CompleteInfoSuccessEvent":
            case "ModifyFamilySuccessEvent":
                // ModifyFamilySuccessEvent carries the edited FamilyVo as its data, while for
                // CompleteInfoSuccessEvent the login user's own entry is read from UserSession; in
                // both cases the status is queried again for the new member.
                if (event.tag.equals("ModifyFamilySuccessEvent")) {
                    this.family = (FamilyVo) event.data;
                } else {
                    this.family = UserSession.getSelfFamily();
                }
                queryAuthStatus();
                break;
            case "AuthCertificateEvent":
                // Keeps the current member and only queries the status again.
                queryAuthStatus();
                break;
        }
    }

    /**
     * Shown when the family's certificate is not a resident ID card: the user
     * can modify the info or authenticate by certificate upload.
     */
    private void showNoIdcardDialog() {
        new DialogViews.AlertDialogBuilder(mContext)
                .setMessage("您未填写居民身份证信息, 请修改证件信息或选择证件上传方式进行认证")
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setPositiveButton("修改信息", (dialog, which) -> {
                    // With a bound card the member can't switch certificates, so only a toast
                    // appears and the dialog stays open, because dismiss is skipped.
                    if (family.hasBindCard()) {
                        ToastUtil.show("人脸识别认证需要使用身份证信息，您已使用其他证件绑定医院账号，无法进行人脸认证，请使用证件认证");
                        return;
                    }
                    // The login user goes to CompleteInfoActivity and other members go to
                    // FamilyInfoActivity, both with editing allowed.
                    ARouter.getInstance()
                            .build(family.isLoginUser() ? "/family/CompleteInfoActivity" : "/family/FamilyInfoActivity")
                            .withParcelable("familyVo", family)
                            .withBoolean("isCanModify", true)
                            .navigation();
                    dialog.dismiss();
                })
                .setNegativeButton("证件上传认证", (dialog, which) -> {
                    openCardAuth();
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Shared by the certificate row and the dialog's upload button.
     */
    private void openCardAuth() {
        ARouter.getInstance()
                .build("/family/CardAuthActivity")
                .withParcelable("familyVo", family)
                .navigation();
    }

    /**
     * Builds the mini program page path with the family's authentication parameters.
     */
    private String buildH5Url() {
        // Builds a relative page path whose query carries the member's ids, card data and sex
        // code, a fixed type "HOL", the flag, the session token and the base service URL.
        Uri.Builder builder = new Uri.Builder();
        builder.path("pages/fis/fis");
        builder.appendQueryParameter("userId", String.valueOf(family.uid));
        builder.appendQueryParameter("familyId", String.valueOf(family.id));
        builder.appendQueryParameter("idcard", family.idcard);
        builder.appendQueryParameter("cardtype", family.cardtype);
        builder.appendQueryParameter("realname", family.realname);
        builder.appendQueryParameter("sexcode", String.valueOf(family.sexcode));
        builder.appendQueryParameter("type", "HOL");
        builder.appendQueryParameter("flag", flag);
        builder.appendQueryParameter("token", UserSession.getLoginUser().token);
        builder.appendQueryParameter("baseUrl", UrlConfig.getBaseServiceUrl());
        String url = builder.build().toString();
        // Uri.decode undoes the percent-encoding that appendQueryParameter added, so the returned
        // path carries the raw values.
        return Uri.decode(url);
    }
}
