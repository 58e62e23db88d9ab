/*
 * Turns a JSON link description into navigation inside the app, and also shows the medication
 * reminder dialog. handleLink reads businessType, linkType and linkTarget, then dispatches at once
 * or, when the app is not running yet, opens the loading screen and polls for up to five seconds.
 * Business links that name a family member by fid or uid first fetch the contact list and store
 * the match in the static selectedFamily, then route by the six-digit target code. Payment,
 * prepay, check-appointment and operation routes read that shared value. All state is static, so a
 * family chosen for one link can still be in place for later ones.
 */
package com.dallavan.hlwyy.pub.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.feature.HospitalAreaLoader;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ActivityUtils;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.common.util.h5url.H5ServiceUrls;
import com.dallavan.common.view.dialog.CommonDialog;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.huliyun.HuliyunManager;
import com.dallavan.hlwyy.pub.AppApplication;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.autoservice.urihandler.FollowUpWebUriHandler;
import com.dallavan.hlwyy.pub.model.MedicalReminderVo;
import com.dallavan.mhealthp.healthcard.activity.HealthCardMainActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkDispatcher {
    /**
     * A single request object reused for every contact-list lookup; the loading dialog's cancel
     * action cancels whatever request it currently holds.
     */
    private static HttpRequest requestBuilder = new HttpRequest();//拉取亲情号列表
    /**
     * Handle for the startup poll, stored in onSubscribe so that onNext can stop the poll once it
     * has dispatched.
     */
    private static Disposable timerDisposable;//定时器
    /**
     * Family member picked by selectFamily and passed to payment, prepay, check-appointment and
     * operation routes. It changes only when a lookup runs, so a link without fid or uid reuses
     * the value left by an earlier link. It is null after an empty list or a failed match.
     */
    private static FamilyVo selectedFamily = null;
    /**
     * Medication reminder dialog built by showMedicalReminder, kept here so the confirm button's
     * handler can dismiss it.
     */
    private static CommonDialog reminderDialog;

    //从链接json中获取相应信息，进行路由，带入参数
    public static void handleLink(BaseLoadingActivity loadingActivity, String link) {
        // A null or empty link is ignored without any navigation.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Any exception from parsing, or from an immediate dispatch, is caught below. A missing
        // businessType, linkType or linkTarget, or a non-integer type, just prints a stack trace
        // and drops the link.
        try {
            JSONObject linkJo = new JSONObject(link);
            int bt = linkJo.getInt("businessType");//业务类型
            int type = linkJo.getInt("linkType");//链接类型
            String target = linkJo.getString("linkTarget");//链接target
            // When the app is not running, the loading screen is opened first and the parsed link
            // is held by delayedDispatch until AppConfig.appRunning becomes true.
            if (AppConfig.appRunning) {
                dispatchByLinkType(loadingActivity, bt, type, target, linkJo);
            } else {
                ARouter.getInstance()
                        .build("/app/LoadingActivity")
                        .navigation();
                delayedDispatch(loadingActivity, bt, type, target, linkJo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    （1）linkType=1，无需跳转
    （2）linkType=2，打开指定的 h5 页面
    （3）linkType=3，打开独立的 app 页面，此时取 linkTarget 对应的值，查下列表应路由到指定
    的页面。
     */
    private static void dispatchByLinkType(BaseLoadingActivity loadingActivity, int bt, int linkType, String target, JSONObject jo) {
        // A linkType other than 1, 2 or 3 matches no case and the link is ignored.
        switch (linkType) {
            case 1:
                break;
            case 2:
                openWebUrl(target);
                break;
            case 3:
                // Business type 203 treats linkTarget as a URL for HuliyunManager instead of a
                // route code.
                if (bt == 203) {
                    HuliyunManager.getInstance(loadingActivity).openUrl(target);
                } else {
                    // A JSONException from a missing route-specific field is printed, and only
                    // this dispatch is abandoned.
                    try {
                        dispatchByUser(loadingActivity, target, jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    //未登录时每秒检查一次登录状态，最多5次，登录后再分发
    private static void delayedDispatch(BaseLoadingActivity loadingActivity, int bt, int linkType, String target, JSONObject jo) {
        // interval(1, 1, SECONDS) with take(5) ticks at 1, 2, 3, 4 and 5 seconds. If
        // AppConfig.appRunning is still false at the fifth tick, the stream completes and the link
        // is never dispatched. Each check and dispatch runs on the Android main thread.
        Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (AppConfig.appRunning) {
                            dispatchByLinkType(loadingActivity, bt, linkType, target, jo);
                            // Disposing right after the dispatch stops the remaining ticks, so one
                            // link is dispatched at most once.
                            timerDisposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //通过用户选择信息查询相应信息
    private static void dispatchByUser(BaseLoadingActivity loadingActivity, String target, JSONObject jo) throws JSONException {
        // The mere presence of either key starts the contact lookup, even when its value is empty.
        // In that case routing waits for the request instead of running at once.
        if (jo.has("fid") || jo.has("uid")) {
            requestContactList(loadingActivity, target, jo);
        } else {
            routeByCode(loadingActivity, target, jo);
        }
    }

    private static void requestContactList(BaseLoadingActivity loadingActivity, String target, JSONObject jo) {
        // Uses the given activity, or the current one when it is null, to host a loading dialog
        // whose cancel action cancels the shared request. With neither activity available, the
        // request still runs without a dialog.
        BaseLoadingActivity currentActivity;
        if (loadingActivity == null) {
            currentActivity = ActivityUtils.getCurrentActivity();
        } else {
            currentActivity = loadingActivity;
        }
        if (currentActivity != null) {
            currentActivity.showLoadingDialog(LinkDispatcher::cancelContactRequest);
        }
        BaseLoadingActivity activity = currentActivity;//lambda 中使用的变量必须是 effectively final，所以再声明一次

        // The route is started from onFinish, which also dismisses the dialog, and it reads
        // whatever selectedFamily the onSuccess handler has set by then.
        requestBuilder.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/ainfo/contact/list")
                .onSuccess((code, msg, data) -> onContactResponse(jo, code, msg, data))
                .onFinish(() -> dismissAndDispatch(activity, target, jo))
                .execute(loadingActivity);
    }

    private static void cancelContactRequest() {
        requestBuilder.cancel();
    }

    private static void onContactResponse(JSONObject jo, String returnCode, String msg, String data) {
        List<FamilyVo> list = JSON.parseArray(msg, FamilyVo.class);
        selectFamily(jo, list);
    }

    /**
     * The activity here is the one that hosted the loading dialog, possibly the current activity
     * rather than the one first passed to handleLink.
     */
    private static void dismissAndDispatch(BaseLoadingActivity loadingActivity, String target, JSONObject jo) {
        if (loadingActivity != null) {
            loadingActivity.dismissLoadingDialog();
        }
        try {
            routeByCode(loadingActivity, target, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * fid is checked before uid; when fid is present and non-empty, uid is never consulted. IDs
     * are compared as text, so a FamilyVo with id 12 matches fid "12". An empty or null list, or
     * no match, clears selectedFamily. When fid and uid are both empty, it keeps its previous
     * value.
     */
    private static void selectFamily(JSONObject jo, List<FamilyVo> list) {
        if (list == null || list.size() == 0) {
            selectedFamily = null;
            return;
        }
        try {
            if (jo.has("fid") && !TextUtils.isEmpty(jo.getString("fid"))) {
                String fid = jo.getString("fid");
                for (int i = 0; i < list.size(); i++) {
                    String id = "" + list.get(i).id;
                    if (id.equals(fid)) {
                        selectedFamily = list.get(i);
                        return;
                    }
                }
                selectedFamily = null;
            } else if (jo.has("uid") && !TextUtils.isEmpty(jo.getString("uid"))) {
                String uid = jo.getString("uid");
                for (int i = 0; i < list.size(); i++) {
                    String id = "" + list.get(i).uid;
                    if (id.equals(uid)) {
                        selectedFamily = list.get(i);
                        return;
                    }
                }
                selectedFamily = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            selectedFamily = null;
        }
    }

    /**
     * Target codes are six digits: the first three name the business group noted beside each case,
     * and the last three name the screen. A code with no case does nothing. The 006 codes open the
     * report screens with source 1, and the matching 011 codes open the same screens with source
     * 2.
     */
    private static void routeByCode(BaseLoadingActivity loadingActivity, String target, JSONObject jo) throws JSONException {
        switch (target) {
            //挂号 001
            case "001000"://预约通知
                openAppointNotice(loadingActivity);
                break;
            case "001001"://预约记录
                openAppointRecord();
                break;
            case "001002":// 挂号单
                openAppointRecordSource0();
                break;
            case "001003"://挂号记录
                openAppointRecordSource1();
                break;
            //充值 002
            case "002000"://充值首页
                openRecharge();
                break;
            //智能就诊 003
            case "003000"://智能就诊首页
                openIntelligentPatient();
                break;
            //签约 004
            case "004000"://签约首页
            case "004001"://签约列表
                openSignHome();
                break;
            case "004002":
                openGhdSign(jo);
                break;
            //排队 005
            case "005000":
                openQueueHome();
                break;
            //报告查询 006
            case "006000"://报告列表
                openReportHome();
                break;
            //检验 006
            case "006001"://检验详情
                openInspectDetail(jo);
                break;
            //检查 006
            case "006002"://检查详情
                openCheckDetail(jo);
                break;
            //门诊费用 007
            case "007000"://门诊费用首页
                openMzfyHome();
                break;
            //医院介绍 009
            case "009000"://医院介绍
                openHospIntro();
                break;
            //价格公示 010
            case "010000"://收费项目一览表
                openPriceNotice();
                break;
            //报告查询
            case "011000"://报告列表
                openReportHomeSource2();
                break;
            case "011001"://检验详情
                openInspectDetailSource2(jo);
                break;
            case "011002"://检查详情
                openCheckDetailSource2(jo);
                break;
            //住院费用 012
            case "012000":
                openZyfyDaily();
                break;
            //预付 013
            case "013000":
                openPrepay();
                break;
            //云排队 019
            case "019000":
                openCloudQueue();
                break;
            //云门诊 018
            case "018000"://云门诊首页
                openPayCloud();
                break;
            case "018001":
                openPayCloudSource0();
                break;
            case "018002":
                openPayCloudSource1();
                break;
            //门诊缴费 023
            case "023000"://账单列表
                openPay();
                break;
            case "023001":
                openPaySource0();
                break;
            case "023002":
                openPaySource1();
                break;
            //健康资讯 024
            case "024000"://新闻列表
                openHealthNews();
                break;
            //远程服务 017
            case "017000"://远程服务首页
                openRemoteService();
                break;
            //检查预约 029
            case "029000"://检查预约首页
                openCheckAppoint();
                break;
            // Both groups open the check-appointment web page. The 029001, 029003 and 029005 codes
            // pass 1 as the last URL argument, and the 029002, 029004 and 029006 codes pass 3.
            case "029001":
            case "029003":
            case "029005":
                openJsBridgeWebA();
                break;
            case "029002":
            case "029004":
            case "029006":
                openJsBridgeWebB();
                break;
            //病历复印 030
            case "030000":
                openBlfyHome();
                break;
            case "030001":
                openBlfyPrint();
                break;
            case "030002":
                openBlfyApplyRecord();
                break;
            case "030003":
                openBlfyFaq();
                break;
            case "030004":
                openBlfyRecordDetail(jo);
                break;
            //手术查询 032
            case "032000":
                openOperationSearch();
                break;
            case "032001":
                openOperationSearchAlt();
                break;
            case "032002":
                openOperationDetail(jo);
                break;
            //门诊用药提醒 033
            case "033000":
                openMedicineReminder();
                break;
            //住院预约 034
            case "034000":
                openHospitalizationAppointment();
                break;
            case "016000"://复诊开药
                openRemoteServiceWeb();
                break;
            case "015000"://在线问诊
                openRemoteServiceWebAlt();
                break;
            //健康卡 045
            case "045000":
            case "045001":
                openHealthCardWeb();
                break;
            case "045002":
                openHealthCardWeb();
                break;
            //电子通行证 047
            case "047000":
                openElectronicPass();
                break;
            case "047001":
            case "047002":
                openAccompanyWeb(jo);
                break;
                //问卷调查
            case "048002":
                openSurveyWeb(jo);
                break;

            //051 导诊
            case "051001":
                openGuideDestination(jo);
                break;
        }
    }

    /**
     * Needs hospitalCode, an integer guideCode, moduleCode and parameterValue in the link; if one
     * is missing, the stack trace is printed and no guide opens. Nothing happens when
     * AppConfig.guideEnabled is false. Otherwise the navigation query hands its result list and
     * parameterValue to gotoGuide.
     */
    private static void openGuideDestination(JSONObject linkJo) {
        try {
            String hospitalCode = linkJo.getString("hospitalCode");
            int deptId = linkJo.getInt("guideCode");
            String moduleCode = linkJo.getString("moduleCode");
            String moduleResult = linkJo.getString("parameterValue");
            if (AppConfig.guideEnabled) {
                NavigationQuery.createWithLoading(true).queryNavigation(hospitalCode, moduleCode, deptId, list -> gotoGuide(moduleResult, list));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first guide entry is used, so the result list must hold at least one entry.
     */
    private static void gotoGuide(String moduleResult, List<GuideVo> list) {
        GuideVo guideVo = list.get(0);
        guideVo.gotoDestination(moduleResult);
    }

    /**
     * patientSurveyId must be in the link; H5ServiceUrls turns it into the page URL.
     */
    private static void openSurveyWeb(JSONObject jo) throws JSONException {
        ARouter.getInstance()
                .build("/common/WebUriHandlerActivity")
                .withString("url", H5ServiceUrls.getMessageUrl(jo.getString("patientSurveyId")))
                .navigation();
    }

    /**
     * Login info is synced before the screen opens. The activity is started from the application
     * context, which Android accepts only with FLAG_ACTIVITY_NEW_TASK.
     */
    private static void openHealthCardWeb() {
        HealthCardHelper.syncLoginInfo();
        Context context = AppApplication.getInstance();
        context.startActivity(new Intent(context, HealthCardMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void openElectronicPass() {
        ARouter.getInstance()
                .build("/common/WebUriHandlerActivity")
                .withString("url", H5ServiceUrls.getPassportUrl())
                .withString("title", "电子通行证")
                .navigation();
    }

    /**
     * Used for both 047001 and 047002; accompanyId must be in the link.
     */
    private static void openAccompanyWeb(JSONObject jo) throws JSONException {
        ARouter.getInstance()
                .build("/common/WebUriHandlerActivity")
                .withString("url", H5ServiceUrls.getPassportViewUrl(jo.getString("accompanyId")))
                .navigation();
    }

    private static void openHospitalizationAppointment() {
        ARouter.getInstance()
                .build("/hospitalzation/HospitalzationAppointmentMainActivity")
                .navigation();
    }

    /**
     * Used for linkType 2: the link target is opened as a URL, with no title passed.
     */
    private static void openWebUrl(String url) {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("url", url)
                .navigation();
    }

    /**
     * Code 001000 does not navigate directly. It loads hospital areas for the given activity and
     * hands the result to FollowUpWebUriHandler.openHospAreaPicker.
     */
    private static void openAppointNotice(BaseLoadingActivity loadingActivity) {
        HospitalAreaLoader.getInstance()
                .setListener(FollowUpWebUriHandler::openHospAreaPicker)
                .load(loadingActivity);
    }

    private static void openAppointRecord() {
        ARouter.getInstance()
                .build("/appoint/AppointRecordActivity")
                .navigation();
    }

    /**
     * Same screen as 001001, but 001002 passes source 0 and 001003 passes source 1, while 001001
     * passes no source at all.
     */
    private static void openAppointRecordSource0() {
        ARouter.getInstance()
                .build("/appoint/AppointRecordActivity")
                .withInt("source", 0)
                .navigation();
    }

    private static void openAppointRecordSource1() {
        ARouter.getInstance()
                .build("/appoint/AppointRecordActivity")
                .withInt("source", 1)
                .navigation();
    }

    private static void openRecharge() {
        ARouter.getInstance()
                .build("/recharge/RechargeHomeActivity")
                .navigation();
    }

    private static void openIntelligentPatient() {
        ARouter.getInstance()
                .build("/intelligent/IntelligentPatientInfoActivity")
                .navigation();
    }

    private static void openSignHome() {
        ARouter.getInstance()
                .build("/sign/SignHomeActivity")
                .navigation();
    }

    /**
     * hisOrderNumber and hospitalCode must be in the link. The pay status is always the fixed paid
     * label, whatever the link says.
     */
    private static void openGhdSign(JSONObject jo) throws JSONException {
        ARouter.getInstance()
                .build("/sign/GhdActivity")
                .withString("hisOrderNumber", jo.getString("hisOrderNumber"))
                .withString("payStatusStr", "已支付")
                .withString("hospitalCode", jo.getString("hospitalCode"))
                .navigation();
    }

    private static void openQueueHome() {
        ARouter.getInstance()
                .build("/queue/QueueHomeActivity")
                .navigation();
    }

    private static void openReportHome() {
        ARouter.getInstance()
                .build("/report/ReportHomeActivity")
                .withInt("source", 1)
                .navigation();
    }

    /**
     * inspectId must be in the link; 006001 passes source 1 and the 011001 variant below passes
     * source 2.
     */
    private static void openInspectDetail(JSONObject jo) throws JSONException {
        ARouter.getInstance()
                .build("/report/InspectDetailActivity")
                .withInt("source", 1)
                .withString("inspectId", jo.getString("inspectId"))
                .navigation();
    }

    /**
     * requestId and hospitalCode must both be in the link, or the route is dropped with a printed
     * JSONException.
     */
    private static void openCheckDetail(JSONObject jo) throws JSONException {
        ARouter.getInstance()
                .build("/report/CheckDetailActivity")
                .withInt("source", 1)
                .withString("requestId", jo.getString("requestId"))
                .withString("hospitalCode", jo.getString("hospitalCode"))
                .navigation();
    }

    private static void openMzfyHome() {
        ARouter.getInstance()
                .build("/mzfy/MzfyHomeActivity")
                .navigation();
    }

    private static void openHospIntro() {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("url", H5PageUrls.getAboutUrl())
                .withString("title", "医院介绍")
                .navigation();
    }

    private static void openPriceNotice() {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("url", H5PageUrls.getPriceUrl())
                .withString("title", "价格公示")
                .navigation();
    }

    private static void openReportHomeSource2() {
        ARouter.getInstance()
                .build("/report/ReportHomeActivity")
                .withInt("source", 2)
                .navigation();
    }

    private static void openInspectDetailSource2(JSONObject jo) throws JSONException {
        ARouter.getInstance()
                .build("/report/InspectDetailActivity")
                .withInt("source", 2)
                .withString("inspectId", jo.getString("inspectId"))
                .navigation();
    }

    private static void openCheckDetailSource2(JSONObject jo) throws JSONException {
        ARouter.getInstance()
                .build("/report/CheckDetailActivity")
                .withInt("source", 2)
                .withString("requestId", jo.getString("requestId"))
                .withString("hospitalCode", jo.getString("hospitalCode"))
                .navigation();
    }

    private static void openZyfyDaily() {
        ARouter.getInstance()
                .build("/zyfy/ZyfyDailyListActivity")
                .navigation();
    }

    /**
     * Passes selectedFamily as it stands, which is null when the lookup found no match, and
     * possibly left from an earlier link when this one carried no fid or uid.
     */
    private static void openPrepay() {
        ARouter.getInstance()
                .build("/prepay/PrepayHomeActivity")
                .withParcelable("familyVo", selectedFamily)
                .navigation();
    }

    private static void openCloudQueue() {
        ARouter.getInstance()
                .build("/queue/CloudQueueActivity")
                .navigation();
    }

    /**
     * The six payment routes differ only in isCloud, set for the 018 codes, and in source, which
     * is absent, 0 or 1. All of them pass selectedFamily as inputFamilyVo.
     */
    private static void openPayCloud() {
        ARouter.getInstance()
                .build("/pay/PayHomeActivity")
                .withBoolean("isCloud", true)
                .withParcelable("inputFamilyVo", selectedFamily)
                .navigation();
    }

    private static void openPayCloudSource0() {
        ARouter.getInstance()
                .build("/pay/PayHomeActivity")
                .withBoolean("isCloud", true)
                .withInt("source", 0)
                .withParcelable("inputFamilyVo", selectedFamily)
                .navigation();
    }

    private static void openPayCloudSource1() {
        ARouter.getInstance()
                .build("/pay/PayHomeActivity")
                .withBoolean("isCloud", true)
                .withInt("source", 1)
                .withParcelable("inputFamilyVo", selectedFamily)
                .navigation();
    }

    private static void openPay() {
        ARouter.getInstance()
                .build("/pay/PayHomeActivity")
                .withParcelable("inputFamilyVo", selectedFamily)
                .navigation();
    }

    private static void openPaySource0() {
        ARouter.getInstance()
                .build("/pay/PayHomeActivity")
                .withInt("source", 0)
                .withParcelable("inputFamilyVo", selectedFamily)
                .navigation();
    }

    private static void openPaySource1() {
        ARouter.getInstance()
                .build("/pay/PayHomeActivity")
                .withInt("source", 1)
                .withParcelable("inputFamilyVo", selectedFamily)
                .navigation();
    }

    private static void openHealthNews() {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("url", H5PageUrls.getNewsUrl())
                .withString("title", "健康资讯")
                .navigation();
    }

    private static void openRemoteService() {
        ARouter.getInstance()
                .build("/remoteservice/RemoteServiceHomeActivity")
                .navigation();
    }

    private static void openCheckAppoint() {
        ARouter.getInstance()
                .build("/CheckAppoint/HomeActivity")
                .navigation();
    }

    /**
     * Uses the link-selected family, or else the one cached under SelectedFamilyVo. Its cardtype
     * and idcard go into the check-appointment URL together with the logged-in user's hospital
     * code and 1 as the last argument.
     */
    private static void openJsBridgeWebA() {
        FamilyVo familyVo;
        if (selectedFamily != null) {
            familyVo = selectedFamily;
        } else {
            familyVo = loadSelectedFamily();
        }
        ARouter.getInstance()
                .build("/common/JsBrdigeWebActivity")
                .withString("url", H5ServiceUrls.getCheckAppointUrl(UserSession.getLoginUser().getHospitalCode(), familyVo.cardtype, familyVo.idcard, 1))
                .navigation();
    }

    /**
     * Same as openJsBridgeWebA, but with 3 as the last URL argument.
     */
    private static void openJsBridgeWebB() {
        FamilyVo familyVo;
        if (selectedFamily != null) {
            familyVo = selectedFamily;
        } else {
            familyVo = loadSelectedFamily();
        }
        ARouter.getInstance()
                .build("/common/JsBrdigeWebActivity")
                .withString("url", H5ServiceUrls.getCheckAppointUrl(UserSession.getLoginUser().getHospitalCode(), familyVo.cardtype, familyVo.idcard, 3))
                .navigation();
    }

    /**
     * Each BLFY route syncs login info into BlfySdkHelper before its screen opens.
     */
    private static void openBlfyHome() {
        BlfySdkHelper.getInstance().syncLoginInfo();
        ARouter.getInstance()
                .build("/blfy/BlfyHomeActivity")
                .navigation();
    }

    private static void openBlfyPrint() {
        BlfySdkHelper.getInstance().syncLoginInfo();
        ARouter.getInstance()
                .build("/blfy/ApplyPrintActivity")
                .navigation();
    }

    private static void openBlfyApplyRecord() {
        BlfySdkHelper.getInstance().syncLoginInfo();
        ARouter.getInstance()
                .build("/blfy/ApplyRecordActivity")
                .navigation();
    }

    /**
     * The BLFY web screen takes a Bundle under key: key1 holds the page URL, built from the BLFY
     * base URL plus the FAQ fragment route, and key2 holds the title.
     */
    private static void openBlfyFaq() {
        BlfySdkHelper.getInstance().syncLoginInfo();
        String baseUrl = BlfyConfig.getInstance().getBaseUrl();
        Bundle faq = new Bundle();
        faq.putString("key1", baseUrl + "#/medicalRecord/faq");
        faq.putString("key2", "常见问题");
        ARouter.getInstance()
                .build("/blfy/BlfyWebActivity")
                .withBundle("key", faq)
                .navigation();
    }

    /**
     * copyApplyRecordId must be in the link and is passed to the detail screen under key.
     */
    private static void openBlfyRecordDetail(JSONObject jo) throws JSONException {
        BlfySdkHelper.getInstance().syncLoginInfo();
        String recordId = jo.getString("copyApplyRecordId");
        ARouter.getInstance()
                .build("/blfy/ApplyRecordDetailActivity")
                .withString("key", recordId)
                .navigation();
    }


    /**
     * Sets AppConfig.familyType to 3, then lets OperationSearchHelper log in the chosen family and
     * open the search home. The family comes from the link lookup or else from the cache.
     */
    private static void openOperationSearch(){
        AppConfig.familyType = 3;
        LoginUserVo allLoginUser = UserSession.getLoginUser();
        FamilyVo familyVo;
        if (selectedFamily != null) {
            familyVo = selectedFamily;
        } else {
            familyVo = loadSelectedFamily();
        }
        OperationSearchHelper.loginAndOpen(allLoginUser, familyVo, "/operationsearch/HomeActivity");
    }
    /**
     * Identical in effect to openOperationSearch; code 032001 takes this path.
     */
    private static void openOperationSearchAlt(){
        AppConfig.familyType = 3;
        LoginUserVo allLoginUser = UserSession.getLoginUser();
        FamilyVo familyVo;
        if (selectedFamily != null) {
            familyVo = selectedFamily;
        } else {
            familyVo = loadSelectedFamily();
        }
        OperationSearchHelper.loginAndOpen(allLoginUser, familyVo, "/operationsearch/HomeActivity");
    }
    /**
     * Logs in the same way, but opens the detail screen itself with operationId from the link
     * instead of going through loginAndOpen.
     */
    private static void openOperationDetail(JSONObject jo) throws JSONException {
        AppConfig.familyType = 3;
        LoginUserVo allLoginUser = UserSession.getLoginUser();
        FamilyVo familyVo;
        if (selectedFamily != null) {
            familyVo = selectedFamily;
        } else {
            familyVo = loadSelectedFamily();
        }
        OperationSearchHelper.login(allLoginUser, familyVo);
        ARouter.getInstance()
                .build("/operationsearch/DetailActivity")
                .withString("operationId", jo.getString("operationId"))
                .navigation();
    }

    private static void openMedicineReminder() {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("url", H5PageUrls.getDrugReminderUrl())
                .withString("title", "用药提醒")
                .navigation();
    }

    private static void openRemoteServiceWeb() {
        ARouter.getInstance()
                .build("/remoteservice/RemoteServiceWebActivity")
                .withString("url", H5PageUrls.getMedicalAgainUrl())
                .navigation();
    }

    private static void openRemoteServiceWebAlt() {
        ARouter.getInstance()
                .build("/remoteservice/RemoteServiceWebActivity")
                .withString("url", H5PageUrls.getOnlineQueryUrl())
                .navigation();
    }

    /**
     * Reads the family persisted in CacheManager under SelectedFamilyVo. This is the fallback for
     * routes that need a family when no link lookup has set one.
     */
    private static FamilyVo loadSelectedFamily() {
        return CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
    }

    /**
     * With no current activity there is nothing to host a dialog, so the main tab screen is opened
     * with showMedicalReminderDialog set and the reminderId passed on. Otherwise the reminders for
     * reminderId are fetched and shown in a dialog on that activity, and a request error is shown
     * as a toast.
     */
    public static void showMedicalReminder(String reminderId) {
        Activity activity = AppApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            ARouter.getInstance().build("/app/MainTabActivity")
                    .withBoolean("showMedicalReminderDialog", true)
                    .withString("reminderId", reminderId)
                    .navigation();
        } else {
            HttpClient.getInstance().url("auth/medicationReminder/findByIds")
                    .addParam("reminderId", reminderId)
                    .request(new ObjectResponseParser<List<MedicalReminderVo>>() {
                    })
                    .subscribe(new ApiObserver<List<MedicalReminderVo>>() {
                        @Override
                        protected void onSuccess(List<MedicalReminderVo> data) {
                            showReminders(data);
                        }

                        protected void showReminders(List<MedicalReminderVo> data) {
                            // A null or empty result builds no dialog.
                            if (data == null || data.isEmpty()) {
                                return;
                            }
                            // Built as non-cancelable, so only the confirm button's handler closes
                            // it.
                            reminderDialog = new CommonDialog.CommonDialogBuilder(activity)
                                    .setCancelable(false)
                                    .setLayout(R.layout.app_dialog_medication_reminder)
                                    .setOnClickListener(R.id.confirm_tv, view -> dismissDialog(view))
                                    .setWidth(activity.getResources().getDimensionPixelSize(R.dimen.dp_240))
                                    .build();

                            TextView usernameTv = (TextView) reminderDialog.getView(R.id.username_tv);
                            // The first reminder supplies the user name and reminder time for the
                            // whole dialog; the list below shows every entry.
                            usernameTv.setText(StringUtils.joinWithoutSpace(data.get(0).userName, " 该吃药啦"));

                            TextView remindTimeTv = (TextView) reminderDialog.getView(R.id.remind_time_tv);
                            remindTimeTv.setText(data.get(0).reminderTime);

                            CommonAdapter<MedicalReminderVo> adapter = new CommonAdapter<MedicalReminderVo>(activity, R.layout.app_item_medication_reminder, data) {
                                @Override
                                protected void convert(ViewHolder holder, MedicalReminderVo bean, int position) {
                                    // Rows are numbered from 1, so position 0 shows "1". The dose
                                    // column joins takeWay and dosage with a space.
                                    holder.setText(R.id.order_tv, String.valueOf(position + 1))
                                            .setText(R.id.medication_name_tv, bean.drugName)
                                            .setText(R.id.dose_tv, StringUtils.joinWithSpace(bean.takeWay, bean.dosage));
                                }
                            };
                            RecyclerView recyclerView = (RecyclerView) reminderDialog.getView(R.id.recyclerview);
                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                            recyclerView.setAdapter(adapter);
                        }

                        private void dismissDialog(View view) {
                            reminderDialog.dismiss();
                        }

                        @Override
                        public void onError(HttpException e) {
                            ToastUtil.show(e.getMessage());
                        }
                    });
        }
    }
}
