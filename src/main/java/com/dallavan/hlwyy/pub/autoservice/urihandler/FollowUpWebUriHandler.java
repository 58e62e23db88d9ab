/*
 * Dispatches follow-up web links by business type: hospital area picking (10), group QR scanning
 * (11 or 14), health news (12), a no-op (13), a doctor detail page (16), family profile creation
 * (18) and opening an http or https URL (25). The scan and profile flows register this instance
 * with EventBus. onEventBus then handles one event and unregisters. The activity from handleUri is
 * kept for that later event.
 */
package com.dallavan.hlwyy.pub.autoservice.urihandler;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.autoservice.IWebUriHandler;
import com.dallavan.common.family.FamilyMatcher;
import com.dallavan.common.feature.HospitalAreaLoader;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.hlwyy.pub.helper.SchemeHandler;
import com.dallavan.hlwyy.pub.model.BaseInfoVo;
import com.google.auto.service.AutoService;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AutoService(IWebUriHandler.class)
public class FollowUpWebUriHandler implements IWebUriHandler {
    /**
     * Appended to "ScanSucceedEvent" to recognise the scan started here, and passed to the capture
     * screen as its tag extra.
     */
    public final String scanTag = "followupIntoGroup";
    /**
     * Overwritten on each handleUri call and read by onEventBus to drop events once the activity
     * is destroyed.
     */
    private BaseActivity activity;

    @Override
    public boolean handleUri(BaseActivity activity, Uri uri) {
        this.activity = activity;
        // Branches are substring tests tried in order, so a link of type 100 also contains "=10"
        // and is taken here.
        if (uri.toString().contains("com_dallavan_app_business_type=10")) {
            HospitalAreaLoader.getInstance()
                    .setListener(FollowUpWebUriHandler::openHospAreaPicker)
                    .load(activity);
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=11") || uri.toString().contains("com_dallavan_app_business_type=14")) {// 扫码入群
            // Registration and the scan screen happen only after the permission is granted. A
            // refusal leaves nothing subscribed, yet the link is still claimed.
            PermissionHelper.requestPermission(new RxPermissions(activity), new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    EventBus.getDefault().register(FollowUpWebUriHandler.this);
                    ARouter.getInstance().build("/scan/CaptureActivity").withString("tag", scanTag).navigation();
                }
            });
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=12")) {// 跳转健康资讯
            ARouter.getInstance()
                    .build("/common/WebActivity")
                    .withString("title", "健康资讯")
                    .withString("url", H5PageUrls.getNewsUrl())
                    .navigation();
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=13")) {
            // Claimed by returning true without doing anything.
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=16")) {
            // docid and departmentId become the doctor and department codes of the lookup.
            String doctorCode = uri.getQueryParameter("docid");
            String deptCode = uri.getQueryParameter("departmentId");
            String orgId = uri.getQueryParameter("orgId");
            queryDoctorInfo(doctorCode, deptCode, orgId);
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=18")) {
            String id = uri.getQueryParameter("mpiId");
            // The FamilyVo found for mpiId goes to openCreateProfile.
            new FamilyMatcher(activity).queryById(id, this::openCreateProfile);
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=25")) {
            String url = uri.getQueryParameter("url");
            Uri target = url == null ? null : Uri.parse(url);
            String scheme = target == null ? null : target.getScheme();
            // Only an http or https target is opened, compared case-insensitively. A missing url,
            // or one with another or no scheme, launches nothing, but the link is still claimed.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setData(target);
                this.activity.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    private void openCreateProfile(FamilyVo familyVo) {
        // Registering before navigating lets a later CreateProfileSucceedEvent trigger a WebView
        // reload.
        EventBus.getDefault().register(this);
        ARouter.getInstance().build("/family/CreateProfileActivity").withParcelable("familyVo", familyVo).navigation();
    }

    /**
     * 查询医生信息
     */
    private void queryDoctorInfo(String doctorCode, String deptCode, String orgId) {
        // Looks up the doctor by doctor and department code; on success it opens the doctor detail
        // page.
        HttpClient.getInstance()
                .url("auth/basDoctor/queryInfoById")
                .addParam("doctorCode", doctorCode)
                .addParam("deptCode", deptCode)
                .request(new ObjectResponseParser<BaseInfoVo>() {
                })
                .subscribe(new ApiObserver<BaseInfoVo>() {
                    @Override
                    protected void onSuccess(BaseInfoVo data) {
                        openRemoteService(data);
                    }

                    protected void openRemoteService(BaseInfoVo result) {
                        // Navigation happens only when both docInfo and deptInfo are present;
                        // otherwise a success is silent.
                        if (result != null && result.docInfo != null && result.deptInfo != null) {
                            ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity").withString("url", H5PageUrls.getDoctorDetailUrl(result.docInfo.id, result.deptInfo.id)).navigation();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show("获取医生信息失败");
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        // A stale subscription is dropped without acting when the stored activity is null or
        // destroyed.
        if (activity == null || activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            EventBus.getDefault().unregister(this);
            return;
        }
        // The scan result in event.data is handed to SchemeHandler as "scanIntoGroup". The cast
        // throws ClassCastException if data is not a String.
        if (("ScanSucceedEvent" + scanTag).equals(event.tag)) { // 扫描二维码跳转
            SchemeHandler.dispatch("scanIntoGroup", (String) event.data);
        } else if ("CreateProfileSucceedEvent".equals(event.tag)) { // 反馈到 H5 页面做数据刷新
            EventBus.getDefault().post(new Event<>("WebViewReloadEvent"));
        }

        // Unregisters after the first event of any tag, so each registration handles one event. An
        // unrelated tag is ignored but still ends the subscription.
        EventBus.getDefault().unregister(this);
    }

    public static void openHospAreaPicker(List<HospAreaVo> areaList) {
        // With exactly one area the notice screen opens directly; with zero or several, the
        // selection screen receives the whole list.
        if (areaList.size() == 1) {
            HospAreaVo vo = areaList.get(0);
            ARouter.getInstance().build("/appoint/AppointNoticeActivity").withParcelable("hospAreaVo", vo).navigation();
        } else {
            // The raw cast throws ClassCastException if the loader supplies a List that is not an
            // ArrayList.
            ARouter.getInstance().build("/common/SelectHospAreaActivity").withParcelableArrayList("hospAreaList", (ArrayList) areaList).navigation();
        }
    }
}
