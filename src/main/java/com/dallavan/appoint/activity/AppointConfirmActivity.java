/*
 * Shows the chosen registration slot (fee, hospital area, doctor, department, date, time, address)
 * and submits the appointment. onCreate reads the slot, doctor and patient from intent extras. A
 * submit click then runs a chain: an optional pass-card check, then, for cloud visits, compression
 * and upload of case-history pictures, then the confirm request. The result leads either to the
 * pay screen or to a success dialog, chosen by the OA_pay_type config. A patient change and a
 * finished pass-card check come back through onEventBus, which updates family or resumes the same
 * chain.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointConfirmVo;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.model.PicVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.common.callback.TextConfigLoader;
import com.dallavan.common.callback.TextConfigLoaderImpl;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.ImageUploadHelper;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.SystemConfigUtils;
import com.dallavan.common.util.h5url.H5ServiceUrls;
import com.dallavan.common.view.dialog.CommonDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Route(path = "/appoint/AppointConfirmActivity")
public class AppointConfirmActivity extends BaseActivity {

    /**
     * Selects the cloud-visit path: it hides the change hints, disables changing the patient,
     * uploads pictures, adds cloud-only request fields and sends outpatientType 2.
     */
    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "diseaseStr")
    String disease;                 //  所患疾病
    @Autowired(name = "describeStr")
    String describe;                //  病情描述
    @Autowired(name = "hospAreaVo")
    HospAreaVo hospArea;            //  医院、院区
    @Autowired(name = "docVo")
    DocVo doc;                      //  医生、科室
    @Autowired(name = "selectDate")
    String selectDate;              //  预约日期
    @Autowired(name = "numberVo")
    NumberVo number;                //  挂号序号
    @Autowired(name = "timeFlag")
    int timeFlag;                   //  时间段，标记序号
    /**
     * May be replaced by the cached SelectedFamilyVo in initViews or by a ChangeFamilyEvent.
     * Submission stops early while it is null.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;                //  就诊人

    private TextView nameTv, balanceTv, submitTv;
    private TextView rechargeTv;
    private LinearLayout tipsLayout;
    /**
     * Local picture paths from the picPathArray extra; when this is null or empty, submission goes
     * ahead without an upload.
     */
    String[] picPaths;
    /**
     * Comma-joined URLs returned by the upload. Once set, a later submit attempt skips uploading
     * again.
     */
    private String picUrls;
    /**
     * Created once in onCreate and reused for every attempt; cancelUpload and cancelSubmit act on
     * these same objects.
     */
    private HttpRequest uploadRequest, confirmRequest;
    private HttpRequest passCardRequest;
    private CommonDialog clinicDialog;                      //  提示去门诊校检
    private ImageUploadHelper imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onSubmitClick and handleConfirmResult later read these two keys from
        // AppConfig.sysConfigMap and call parameterValue on the entry directly, so each entry must
        // exist by then.
        SystemConfigUtils.fetchParameter(this, "OA_pay_type", "1");
        SystemConfigUtils.fetchParameter(this, "prexam_triage", "0");
        setContentView(R.layout.appoint_activity_confirm);
        // Read straight from the intent because picPathArray has no @Autowired field.
        picPaths = getIntent().getStringArrayExtra("picPathArray");
        uploadRequest = new HttpRequest();
        confirmRequest = new HttpRequest();
        passCardRequest = new HttpRequest();
        // initViews must run first, because bindListeners attaches a listener to submitTv, which
        // initViews looks up.
        initViews();
        bindListeners();
    }

    private List<String> pathList = new ArrayList<>();

    private void initViews() {

        initToolbar(getString(R.string.appoint_confirm));

        nameTv = (TextView) findViewById(R.id.name_tv);
        balanceTv = (TextView) findViewById(R.id.balance_tv);

        //  提交按钮
        submitTv = (TextView) findViewById(R.id.submit_tv);
        rechargeTv = (TextView) findViewById(R.id.recharge_tv);
        tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);

        // Below, number and doc are read without null checks, so this screen needs both the
        // numberVo and docVo extras. Only hospArea falls back, to the logged-in user's title.
        TextView priceTv = (TextView) findViewById(R.id.price_tv),
                hospitalAreaTv = (TextView) findViewById(R.id.hospital_area_tv),
                docTv = (TextView) findViewById(R.id.doc_tv),
                deptTv = (TextView) findViewById(R.id.dept_tv),
                dateTv = (TextView) findViewById(R.id.date_tv),
                timeTv = (TextView) findViewById(R.id.time_tv),
                addressTv = (TextView) findViewById(R.id.address_tv);

        //  挂号费
        priceTv.setText(PriceFormatUtils.formatPrice(number.regFee, 12, 18));
        //  院区
        hospitalAreaTv.setText(hospArea != null ? hospArea.title : UserSession.getLoginUser().title);
        docTv.setText(doc.doctorName);
        //  科室
        deptTv.setText(doc.departmentName);
        //  时间
        dateTv.setText(selectDate);
        timeTv.setText(number.getDiagnoseTime());
        addressTv.setText(doc.visitAddress);
        //  云门诊提示
        if (isCloud) {
            // Cloud visits show the cloud tip and hide both change-patient hints, matching
            // change_family_layout being made unclickable in bindListeners.
            TextView cloudTipTv = (TextView) findViewById(R.id.cloud_tips_tv);
            cloudTipTv.setVisibility(View.VISIBLE);
            findViewById(R.id.change_tips_tv).setVisibility(View.GONE);
            findViewById(R.id.change_tips_iv).setVisibility(View.GONE);
        }
        //  初始化就诊人
        if (family != null && !TextUtils.isEmpty(family.patientMedicalCardNumber)) {
            // A passed-in patient counts only if it has a medical card number. Otherwise the
            // cached SelectedFamilyVo is tried, and if that also lacks a number the patient picker
            // opens.
            nameTv.setText(family.getNameAndCardNumber());
        } else {
            family = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
            if (family != null && !TextUtils.isEmpty(family.patientMedicalCardNumber)) {
                nameTv.setText(family.getNameAndCardNumber());
            } else {
                // The picker's choice arrives later as a ChangeFamilyEvent in onEventBus.
                goChangeFamily();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        // This runs after the listener is attached, so for cloud visits the layout ends up not
        // clickable and the patient stays fixed.
        findViewById(R.id.change_family_layout).setClickable(!isCloud);
        ClickUtil.setOnClickListener(submitTv, this::onSubmitClick);
    }

    //  点击事件
    private void onChangeFamilyClick(View view) {
        goChangeFamily();
    }

    private void onSubmitClick(View v) {
        // Guards the later reads of family.id, patientcode and the other patient fields.
        if (family == null) {
            ToastUtil.show(getString(R.string.appoint_tip_select_jzr));
            return;
        }
        //  判断是否需要线上校检，如果需要，判断是否已经进行了校检
        if (AppConfig.sysConfigMap.get("prexam_triage").parameterValue.equals("1")) {
            // A prexam_triage value of "1" requires a valid pass card before anything is uploaded
            // or submitted. Any other value skips the check.
            checkPassCard();
        } else {
            //  根据类型，判断是否需要上传病例
            if (isCloud) {
                uploadPicsThenSubmit();
            } else {
                submitAppointment();
            }
        }
    }

    /**
     * Asks the server whether patient family.id holds a valid pass card; onPassCardResult decides
     * whether to continue.
     */
    private void checkPassCard() {
        passCardRequest
                .setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/getPassCardValid")
                .addParam("userId", family.id)
                .onSuccess(this::onPassCardResult)
                .onFail(AppointConfirmActivity::onPassCardError)
                .execute(this);
    }

    /**
     * A response that parses to null stops silently. A validStatus of 1 continues to upload or
     * submit. Any other value opens the clinic dialog, including a missing key, for which
     * fastjson's getIntValue returns 0.
     */
    private void onPassCardResult(String message, String json, String extra) {
        final JSONObject result = JSON.parseObject(json);
        if (result == null) {
            return;
        }
        //  判断流调卡状态
        final int validStatus = result.getIntValue("validStatus");
        if (validStatus == 1) {
            //  判断是否需要上传病例
            if (isCloud) {
                uploadPicsThenSubmit();
            } else {
                submitAppointment();
            }
        } else {
            showClinicDialog();
        }
    }

    /**
     * Static because it touches no activity state; it only shows the server's message.
     */
    private static void onPassCardError(int errorCode, String errorMessage) {
        ToastUtil.show(errorMessage);
    }

    /**
     * Builds a non-cancelable dialog that slides in from the bottom. Its WebView shows the
     * triage_notice text for the user's hospital. Confirm opens the investigation page; cancel
     * only closes the dialog.
     */
    private void showClinicDialog() {
        clinicDialog = new CommonDialog.CommonDialogBuilder(mContext)
                .setLayout(R.layout.appoint_dialog_clinic)
                .setCancelable(false)
                .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_320))
                .setAnimationStyle(R.style.dialog_from_bottom_anim)
                .setOnClickListener(R.id.confirm_tv, this::onClinicConfirm)
                .setOnClickListener(R.id.cancel_tv, this::onClinicCancel).build();
        // JavaScript is enabled and both the background colour and the drawable alpha are cleared,
        // so the HTML sits on the dialog's own background.
        final WebView tipsView = (WebView) clinicDialog.getView(R.id.auth_tips_tv);
        tipsView.getSettings().setJavaScriptEnabled(true);
        tipsView.getSettings().setDefaultTextEncodingName("utf-8");
        tipsView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        tipsView.getBackground().setAlpha(0);

        // The loader calls loadClinicTips with the fetched TextConfigVo, filling the WebView after
        // the dialog has been built.
        final TextConfigLoader textConfigPresenter = new TextConfigLoaderImpl(this, vo -> loadClinicTips(tipsView, vo));
        textConfigPresenter.loadTextConfig(UserSession.getLoginUser().getHospitalCode(), "triage_notice");
    }

    private void onClinicConfirm(View v) {
        // Opens the investigation H5 page for this patient. A later flowMeterCompletedEvent
        // resumes submission in onEventBus.
        ARouter.getInstance().build("/appoint/AppointClinicActivity")
                .withString("url", H5ServiceUrls.getFlowInvestigationUrl(1, family)).navigation();
        clinicDialog.dismiss();
    }

    private void onClinicCancel(View v) {
        clinicDialog.dismiss();
    }

    private static void loadClinicTips(WebView tipsView, TextConfigVo vo) {
        // The content is rendered as UTF-8 HTML with no base URL and no history URL.
        tipsView.loadDataWithBaseURL(null, vo.content, "text/html", "utf-8", null);
    }

    private void uploadPicsThenSubmit() {
        //  判断是否需要上传病例
        if (picPaths != null && picPaths.length > 0) {
            if (picUrls != null) {
                submitAppointment();
            } else {
                // The helper is created once and reused on later attempts, keeping the same
                // completion listener.
                if (imagePicker == null) {
                    imagePicker = new ImageUploadHelper(this).setCompleteListener(this::onPicsSelected);
                }
                imagePicker.compressImages(Arrays.asList(picPaths));
            }
        } else {
            submitAppointment();
        }
    }

    /**
     * Receives the compressed paths from the helper and turns the raw List into the String array
     * that setFiles takes.
     */
    private void onPicsSelected(List pathList) {
        String[] paths = new String[pathList.size()];
        pathList.toArray(paths);
        uploadCaseHistory(paths);
    }

    private void uploadCaseHistory(String[] paths) {
        // The loading dialog's cancel action cancels uploadRequest.
        showLoadingDialog("病例图片上传中...", this::cancelUpload);
        uploadRequest
                .setUrl("upload/caseHistory")
                .addParam("uid", UserSession.getLoginUser().id)
                .setFiles(paths)
                .onSuccess(this::onUploadSucceed)
                .onFail(this::onUploadError)
                .execute(this);
    }

    private void cancelUpload() {
        uploadRequest.cancel();
    }

    private void onUploadSucceed(String message, String json, String extra) {
        dismissLoadingDialog();
        final List<PicVo> picList = JSON.parseArray(json, PicVo.class);
        // Only a non-empty picture list leads to submission. An empty or unparseable result just
        // closes the loader.
        if (picList != null && picList.size() > 0) {
            joinPicUrls(picList);
            submitAppointment();
        }
    }

    private void onUploadError(int errorCode, String errorMessage) {
        dismissLoadingDialog();
        ToastUtil.show(errorMessage);
    }

    //  逗号拼接病例图片的 URL
    private void joinPicUrls(List<PicVo> picVos) {
        // Example: file URLs "a.jpg" and "b.jpg" build "a.jpg,b.jpg,", and the substring drops the
        // last character to give "a.jpg,b.jpg". This is only called with a non-empty list, so
        // there is always a trailing comma to drop.
        StringBuilder builder = new StringBuilder();
        for (PicVo picVo : picVos) {
            builder.append(picVo.fileurl).append(",");
        }
        picUrls = builder.toString().substring(0, builder.toString().length() - 1);
    }

    private void submitAppointment() {
        // The loader's cancel action runs cancelSubmit. onFinish closes the loader after either
        // success or failure.
        showLoadingDialog("预约提交中...", this::cancelSubmit);
        confirmRequest
                .setUrl("auth/appointment/confirmAppointment")
                .setType(HttpRequest.RequestType.JSON);
        //  云门诊
        if (isCloud) {
            // Cloud-only fields. pictureUrl is null when there were no pictures to upload.
            confirmRequest
                    .addParam("registerType", 1)
                    .addParam("diseaseName", disease)
                    .addParam("diseaseDescribe", describe)
                    .addParam("pictureUrl", picUrls)
                    .addParam("scheduleDate", selectDate)
                    .addParam("beginTime", number.getBeginTime())
                    .addParam("endTime", number.getEndTime())
                    .addParam("scheduleDetailId", number.serialNumber)
                    .addParam("patientType", 1)
                    .addParam("outOrderNumber", "");
        }
        // Fields sent for both visit types. hospitalCode falls back to the login user's hospital
        // when no area was passed, outpatientType is 2 for cloud visits and 1 otherwise, and the
        // medical card type and number are sent empty.
        confirmRequest
                .addParam("hospitalCode", hospArea != null ? hospArea.code : UserSession.getLoginUser().getHospitalCode())
                .addParam("departmentCode", doc.departmentCode)
                .addParam("doctorName", doc.doctorName)
                .addParam("appointmentType", doc.doctorType)
                .addParam("departmentName", doc.departmentName)
                .addParam("doctorCode", doc.doctorCode)
                .addParam("timeFlag", timeFlag)
                .addParam("regFee", number.regFee)
                .addParam("patientCode", family.patientcode)
                .addParam("outpatientType", isCloud ? 2 : 1)
                .addParam("patientMedicalCardType", "")
                .addParam("patientMedicalCardNumber", "")
                .addParam("patientName", family.realname)
                .addParam("patientSex", family.sexcode)
                .addParam("patientMobile", family.mobile)
                .addParam("patientBirthday", family.getBirthday())
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .addParam("workId", number.workId)
                .addParam("source", 1)
                .addParam("beginTime", number.beginTime)
                .addParam("endTime", number.endTime)
                .addParam("visitAddress", doc.visitAddress)
                .onSuccess(this::onSubmitSucceed)
                .onFail(AppointConfirmActivity::onSubmitError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelSubmit() {
        confirmRequest.cancel();
    }

    private void onSubmitSucceed(String message, String json, String extra) {
        // The server message is passed along so it can be shown either as a toast or as dialog
        // text.
        handleConfirmResult(json, message);
    }

    private static void onSubmitError(int errorCode, String errorMessage) {
        ToastUtil.show(errorMessage);
    }

    private void handleConfirmResult(String json, String message) {
        // Cloud visits always go to payment. Otherwise OA_pay_type "1" goes to payment, while "0",
        // "2" and any other value show a confirm dialog with the server message.
        final AppointConfirmVo vo = JSON.parseObject(json, AppointConfirmVo.class);
        if (isCloud) { //  直接挑转订单支付页面
            goToPay(vo, message);
        } else {
            final String payType = AppConfig.sysConfigMap.get("OA_pay_type").parameterValue;
            switch (payType) {
                case "1":
                    goToPay(vo, message);
                    break;
                case "2":
                case "0":
                default:
                    showPayConfirm(vo, message);
                    break;
            }
        }
    }

    /**
     * Not cancelable, so the positive button is the only way out.
     */
    private void showPayConfirm(final AppointConfirmVo vo, String message) {
        new DialogViews.AlertDialogBuilder(mContext).setMessage(message)
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setPositiveButton(getString(R.string.common_confirm), (dialog, which) -> onPaySuccessConfirmed(vo, dialog, which))
                .setCancelable(false).create().show();
    }

    private void onPaySuccessConfirmed(final AppointConfirmVo vo, DialogInterface dialog, int which) {
        // Opens the success screen with the order number and hospital code, broadcasts
        // AppointSuccessEvent, then finishes this screen.
        dialog.dismiss();
        ARouter.getInstance().build("/appoint/AppointNewSuccessActivity")
                .withString("recordId", vo.hisOrderNumber)
                .withString("organizationId", vo.hospitalCode)
                .navigation();
        // AppointNoticeActivity finishes itself on this tag, so the notice page leaves the flow as
        // well.
        EventBus.getDefault().post(new Event<>("AppointSuccessEvent"));
        finish();
    }

    private void goToPay(AppointConfirmVo vo, String message) {
        // A null parse result means there is no order: the server message is shown and the user
        // stays on this screen.
        if (vo == null) {
            ToastUtil.show(message);
            return;
        }
        ARouter.getInstance().build("/basepay/CommonPayActivity")
                .withBoolean("isCloud", isCloud)
                .withString("hisOrderNumber", vo.hisOrderNumber)
                .withParcelable("familyVo", family)
                .withParcelable("hospAreaVo", hospArea)
                .withDouble("regFee", number.regFee)
                .navigation();
        EventBus.getDefault().post(new Event<>("AppointSuccessEvent"));
        finish();
    }

    private void goChangeFamily() {
        // The selected patient comes back as a ChangeFamilyEvent.
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isAppoint", true)
                .navigation();
    }

    /**
     * ChangeFamilyEvent shows the card number when one is bound and the ID number otherwise.
     * flowMeterCompletedEvent continues submission, uploading pictures first for cloud visits.
     */
    @Override
    public void onEventBus(Event event) {
        switch (event.tag) {
            case "ChangeFamilyEvent":
                // event.data is cast without a check, so anything posting this tag must send a
                // FamilyVo.
                family = (FamilyVo) event.data;
                if (family.hasBindCard()) {
                    nameTv.setText(family.getNameAndCardNumber());
                } else {
                    nameTv.setText(family.getNameAndIdCardNumber());
                }
                break;
            // Accepted, but it changes nothing on this screen.
            case "RechargeSuccessEvent":
                break;
            case "flowMeterCompletedEvent":
                //  流调卡验证完成后，继续提交
                if (isCloud) {
                    uploadPicsThenSubmit();
                } else {
                    submitAppointment();
                }
                break;
        }
    }
}
