/*
 * Runs the check-appointment home screen, where the user picks an organization and a patient
 * before entering the outpatient or inpatient appointment flow. initViews takes the organization
 * either from the provider's default (debug mode) or from its current selection shown in a dialog,
 * then restores any patient already held in CheckAppointConfig. Once an organization is known,
 * appointment parameters in SettingsCache.params are seeded with defaults and then overwritten
 * from a server query. Once both organization and patient are known, a second request fetches the
 * counts shown as badges. The orgSelected and patientSelected flags gate both requests and the
 * inpatient entry.
 */
package com.dallavan.checkappointment.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.SettingsCache;
import com.dallavan.checkappointment.a.b.OrganizationCallback;
import com.dallavan.checkappointment.a.c.PatientListener;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.c.UserType;
import com.dallavan.checkappointment.inpatients.activity.InPatientAppointActivity;
import com.dallavan.checkappointment.model.JKCSSystemConfigVo;
import com.dallavan.checkappointment.model.OrganizationInfoVo;
import com.dallavan.checkappointment.model.PatientInfoVo;
import com.dallavan.checkappointment.model.SystemConfigVo;
import com.dallavan.hlwyy.pub.model.UnAppointNumVo;
import com.dallavan.checkappointment.outpatients.activity.OutPatientsAppointActivity;
import com.dallavan.checkbaselib.util.RxTransformers;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkcommon.activity.BaseActivity;
import com.dallavan.checkcommon.http.BaseObserver;
import com.dallavan.checkcommon.http.HttpBaseResultVo;
import com.dallavan.checkcommon.http.ResultConverter;
import com.dallavan.checkcommon.util.StatusBarUtils;
import com.dallavan.checkcommon.util.ToastUtils;
import com.dallavan.checkcommon.view.dialog.OrganizationDialog;
import com.dallavan.baselib.view.round.RoundTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.Arrays;
import java.util.List;

/**
 * 描述:选择家人，也就是选择就诊人
 **/
@Route(path = "/checkappointment/HomeActivity")
public class CheckAppointmentHomeActivity extends BaseActivity {

    /**
     * Built only in chooseOrganization, so it stays null in debug mode and no organization click
     * handler is registered then.
     */
    private OrganizationDialog dialog;

    private LinearLayout outpatientsLayout, inpatientsLayout;
    private TextView patientNameView;
    private RoundTextView outpatientNumView, inpatientNumView;

    /**
     * Keys sent to the server for the HWLYY user type. The same keys get values in
     * initDefaultConfig and are the targets of the code-to-key mapping in saveExPropertyConfigs.
     */
    private String[] configKeys = {"EA_auto_cxl_lim", "EA_is_charge", "EA_cxl_appt_ddl", "EA_reappt_adv_lim", "EA_checkin_type",
            "EA_checkin_adv_lim", "EA_checkin_dist", "EA_update_Times"};

    /**
     * Set when an organization or a patient becomes known. loadUnAppointNum runs only when both
     * are true, and the inpatient entry checks both.
     */
    private  boolean orgSelected,patientSelected;

    /**
     * Ensures the parameter request is sent at most once per activity instance, even though
     * loadExPropertyData can be reached from more than one path.
     */
    private boolean exPropertyQueried;

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_choose_famliy_checkappoint;
    }

    private void bindViews(){
        outpatientsLayout = findViewById(R.id.outpatients_appoint_ll);
        inpatientsLayout = findViewById(R.id.inpatients_appoint_ll);
        patientNameView = findViewById(R.id.patient_name_tv);
        outpatientNumView = findViewById(R.id.outpatient_unappoint_num_tv);
        inpatientNumView = findViewById(R.id.inpatient_unappoint_num_tv);
    }

    @Override
    public void initViews(@Nullable final Bundle savedInstanceState) {
        // Outside debug mode the organization dialog is built here, before bindViews. Its call to
        // loadUnAppointNum returns early because patientSelected is still false, so the unbound
        // badge views are not touched yet.
        if(CheckAppointConfig.isDebugMode())
            initTitle("检查预约");
        else chooseOrganization();
        bindViews();
        // Must run after bindViews and chooseOrganization, because it attaches listeners to the
        // bound layouts and to the dialog's organization view.
        getActivityLifecycle();

        // Debug mode skips the dialog and uses the provider's default organization. That
        // organization is dereferenced without a null check, so the provider must return one.
        if(CheckAppointConfig.isDebugMode()){
            OrganizationInfoVo org = CheckAppointConfig.getInstance().getOrganizationProvider().getDefaultOrganization();
            CheckAppointConfig.setOrganization(org);
            CheckAppointConfig.setOrgId(org.getOrgCode());
            orgSelected = true;
            loadExPropertyData();
        }
        // A patient already stored in CheckAppointConfig is shown at once and its counts are
        // requested. That request still returns early if no organization was set above.
        if(CheckAppointConfig.getPatient() != null){
            patientSelected = true;
            patientNameView.setText(CheckAppointConfig.getPatient().getPatientName());
            loadUnAppointNum();
        }
    }

    /**
     * 获取配置参数
     */
    private void loadExPropertyData(){
        // Defaults are rewritten on every call, before any request is sent. Any key the server
        // omits or sends empty therefore keeps its default value.
        initDefaultConfig();
        if(orgSelected && !exPropertyQueried){
            exPropertyQueried = true;
            HttpRequestBuilder builder = HttpRequestBuilder.create()
                    .addHeader("X-Service-Id", "hcn.checkAppointmentService")
                    .addHeader("X-Service-Method", "queryExPropertyData")
                    .url(CheckAppointConfig.getUserType() == UserType.HWLYY ? "sysParameter/getSysParameterList" : "*.jsonRequest");
            // HWLYY users send the key list with an empty hospital code to a REST-style path.
            // Other users send the organization id as exPropertyCode to the service-routed
            // endpoint named by the X-Service headers.
            if(CheckAppointConfig.getUserType() == UserType.HWLYY) builder.addParam("parameterKeyList", Arrays.asList(configKeys)).addParam("hospitalCode", "");
            else {
                builder.addParam("exPropertyCode", CheckAppointConfig.getOrgId());
                builder.addParam("moduleId", "");
            }
            // A failed request is dropped by the empty error handler, which leaves the defaults in
            // place. The subscription ends when the activity is destroyed.
            builder.execute()
                    .compose(RxTransformers.applySchedulersWithEvent(this, ActivityEvent.DESTROY))
                    .subscribe(this::parseConfigResponse, throwable -> {});
        }
    }

    /**
     * 预约配置参数
     * @param json 返回数据
     */
    private void parseConfigResponse(String json) throws Exception {
        HttpBaseResultVo base = JSON.parseObject(json, HttpBaseResultVo.class);
        // Only codes 1 and 200 are accepted; any other code leaves the defaults untouched.
        if(base.code != 1 && base.code != 200) return;
        // A non-empty data field holds key/value pairs that are written straight into the cache.
        // The body field is read only when data is empty, and its code-based entries are
        // translated by saveExPropertyConfigs.
        if(!TextUtils.isEmpty(base.data)){
            List<SystemConfigVo> list = JSON.parseArray(base.data, SystemConfigVo.class);
            if(list != null && list.size() > 0){
                for(SystemConfigVo config : list){
                    // Entries with an empty value are skipped, so that key keeps its default.
                    if(!TextUtils.isEmpty(config.getParameterValue()))
                        SettingsCache.params.put(config.getParameterKey(), config.getParameterValue());
                }
            }
        }else if(!TextUtils.isEmpty(base.body)){
            List<JKCSSystemConfigVo> list = JSON.parseArray(base.body, JKCSSystemConfigVo.class);
            if(list != null && list.size() > 0)
                saveExPropertyConfigs(list);
        }
    }

    /**
     * 按扩展属性编码保存预约参数
     * @param list 参数列表
     */
    private void saveExPropertyConfigs(List<JKCSSystemConfigVo> list){
        for(JKCSSystemConfigVo config : list){
            if(TextUtils.isEmpty(config.exPropertyData)) continue;
            // Each extension code maps to exactly one parameter key. For example, an entry with
            // code "011203" and data "1" replaces the default "0" of EA_is_charge. Codes not
            // listed here match no case and are ignored.
            switch (config.exPropertyCode){

                case "011201":
                    SettingsCache.params.put("EA_reappt_adv_lim", config.exPropertyData);break;
                case "011202":
                    SettingsCache.params.put("EA_cxl_appt_ddl",config.exPropertyData);break;
                case "011203":
                    SettingsCache.params.put("EA_is_charge",config.exPropertyData);break;
                case "011204":
                    SettingsCache.params.put("EA_auto_cxl_lim",config.exPropertyData);break;
                case "011205":
                    SettingsCache.params.put("EA_update_Times",config.exPropertyData);break;
                case "011206":
                    SettingsCache.params.put("EA_checkin_type",config.exPropertyData);break;
                case "011207":
                    SettingsCache.params.put("EA_checkin_dist",config.exPropertyData);break;
                case "011208":
                    SettingsCache.params.put("EA_checkin_adv_lim",config.exPropertyData);break;
            }
        }
    }

    private void chooseOrganization() {
        //设置状态栏颜色
        StatusBarUtils.setLightStatusBar(this);
        // The dialog is made clickable with a transparent background; its organization view later
        // gets the selection listener.
        OrganizationDialog.OrganizationDialogBuilder dialogBuilder = new OrganizationDialog.OrganizationDialogBuilder(this)
                .setClickable(true)
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));

        OrganizationInfoVo org = CheckAppointConfig.getInstance().getOrganizationProvider().getSelectedOrganization();
        // An organization counts as selected only when it has a non-empty code. In that case its
        // parameters and counts are loaded at once and the dialog shows its name; otherwise the
        // dialog shows a prompt to pick one.
        if (org != null && !TextUtils.isEmpty(org.getOrgCode())) {
            CheckAppointConfig.setOrganization(org);
            CheckAppointConfig.setOrgId(org.getOrgCode());
            dialogBuilder.setOrganizationName(org.getOrgName());
            orgSelected = true;
            loadExPropertyData();
            //加载未就诊人数
            loadUnAppointNum();
        } else dialogBuilder.setOrganizationName("请选择机构");
        dialog = dialogBuilder.build();
    }

    public void getActivityLifecycle() {
        // The null check covers debug mode, where no dialog is built.
        if(dialog != null)
            dialog.getOrganizationView().setOnClickListener(this::onSelectOrganizationClick);

        outpatientsLayout.setOnClickListener(this::onOutpatientClick);
        inpatientsLayout.setOnClickListener(this::onInpatientClick);
        findViewById(R.id.choose_famliy_ll).setOnClickListener(this::onChoosePatientClick);
    }

    private void onSelectOrganizationClick(View view){
        // Hands the organization choice over to the provider configured in CheckAppointConfig.
        CheckAppointConfig.getInstance().getOrganizationProvider().chooseOrganization(new OrganizationCallback() {
        });
    }

    //选择门诊预约
    private void onOutpatientClick(View v) {
        // The outpatient entry checks the stored patient and organization id directly rather than
        // the flags, and skips the organization check in debug mode.
        if(CheckAppointConfig.getPatient() == null) ToastUtils.showShort("请选择就诊人");
        else if(!CheckAppointConfig.isDebugMode() && CheckAppointConfig.getOrgId() == null) ToastUtils.showShort("请选择机构");
        else{
            // Records which flow was entered before the activity starts: 1 for outpatient, 2 for
            // inpatient.
            SettingsCache.version = 1;
            startActivity(new Intent(this, OutPatientsAppointActivity.class));
        }
    }

    //选择住院预约
    private void onInpatientClick(View v) {
        if(!patientSelected) ToastUtils.showShort("请选择就诊人");
        else if(!orgSelected) ToastUtils.showShort("请选择机构");
        else {
            SettingsCache.version = 2;
            startActivity(new Intent(this, InPatientAppointActivity.class));
        }
    }

    //选择就诊人
    private void onChoosePatientClick(View v) {
        choosePatient();
    }

    private void choosePatient() {
        // When the requester returns a patient, it is stored globally, flagged and shown, and the
        // counts are refreshed. The refresh still waits until an organization is also selected.
        CheckAppointConfig.getInstance().getPatientRequester().requestPatient(new PatientListener() {
            @Override
            public void onPatientLoaded(PatientInfoVo patientInfo) {
                CheckAppointConfig.setPatient(patientInfo);
                patientSelected = true;
                patientNameView.setText(patientInfo.getPatientName());
                loadUnAppointNum();
            }
        });
    }

    //加载待预约人数
    private void loadUnAppointNum(){
        // Both must be set because the request sends the organization id as hospitalCode together
        // with the patient's ID card type and number.
        if(!orgSelected || !patientSelected) return;
        HttpRequestBuilder.create()
                .addHeader("X-Service-Id", "hcn.checkAppointmentService")
                .addHeader("X-Service-Method", "getItemNumberInfo")
                .url(CheckAppointConfig.getUserType() == UserType.HWLYY ? "auth/checkAppointment/getItemTotalByAppointmentSign" : "*.jsonRequest")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("patientIdentityCardType", CheckAppointConfig.getPatient().getPatientIdCardType())
                .addParam("patientIdentityCardNumber", CheckAppointConfig.getPatient().getPatientIdCardNumber())
                .addParam("appointmentSign", 0)
                .execute(new ResultConverter<UnAppointNumVo>(){})
                .compose(RxTransformers.applySchedulersWithEvent(this, ActivityEvent.DESTROY))
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        showUnAppointNum((UnAppointNumVo) data);
                    }
                    protected void showUnAppointNum(UnAppointNumVo unAppointNumVo) {
                        if (unAppointNumVo != null) {
                            // A badge is shown only for a count above zero; a zero count hides it,
                            // and a null result leaves the badges as they were.
                            if (unAppointNumVo.outpatient > 0) {
                                outpatientNumView.setVisibility(View.VISIBLE);
                                outpatientNumView.setText(String.valueOf(unAppointNumVo.outpatient));
                            } else outpatientNumView.setVisibility(View.GONE);
                            if (unAppointNumVo.hospitalization > 0) {
                                inpatientNumView.setVisibility(View.VISIBLE);
                                inpatientNumView.setText(String.valueOf(unAppointNumVo.hospitalization));
                            } else inpatientNumView.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(ApiException e) {}
                });
    }

    private void initDefaultConfig(){
        // Gives a string default to every key in configKeys. parseConfigResponse later replaces
        // any of them for which the server returns a non-empty value.
        SettingsCache.params.put("EA_auto_cxl_lim", "30");
        SettingsCache.params.put("EA_is_charge", "0");
        SettingsCache.params.put("EA_cxl_appt_ddl", "24");

        SettingsCache.params.put("EA_reappt_adv_lim", "24");
        SettingsCache.params.put("EA_checkin_type", "1");
        SettingsCache.params.put("EA_checkin_adv_lim", "30");

        SettingsCache.params.put("EA_checkin_dist", "100");
        SettingsCache.params.put("EA_update_Times", "2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registered exit callback, if any, is called after the activity is destroyed.
        if(CheckAppointConfig.getInstance().getExitCallback()!=null){
            CheckAppointConfig.getInstance().getExitCallback().onExit();
        }
    }
}
