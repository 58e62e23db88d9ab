package com.dallavan.hlwyy.pub.autoservice.urihandler;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;

import com.alibaba.android.arouter.c.a_2;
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

/**
 * Returns true for every recognised business type, even when nothing further happens (type 13, or
 * type 25 with a non-http url). The last activity is kept for later EventBus callbacks.
 */
@AutoService(IWebUriHandler.class)
public class FollowUpWebUriHandler implements IWebUriHandler {
    public final String scanTag = "followupIntoGroup";
    private BaseActivity activity;

    @Override
    public boolean handleUri(BaseActivity activity, Uri uri) {
        // Overwritten on every call, so onEventBus and the type 25 branch use the most recent
        // activity.
        this.activity = activity;
        if (uri.toString().contains("com_dallavan_app_business_type=10")) {
            HospitalAreaLoader.getInstance()
                    .setListener(this::openHospAreaPicker)
                    .load(activity);
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=11") || uri.toString().contains("com_dallavan_app_business_type=14")) {// 扫码入群
            PermissionHelper.requestPermission(new RxPermissions(activity), new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted() {
                    // Registered just before the scanner opens, so the ScanSucceedEvent tagged
                    // with scanTag reaches onEventBus.
                    EventBus.a().a(FollowUpWebUriHandler.this);
                    a_2.a().a("/scan/CaptureActivity").a("tag", scanTag).j();
                }
            });
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=12")) {// 跳转健康资讯
            a_2.a()
                    .a("/common/WebActivity")
                    .a("title", "健康资讯")
                    .a("url", H5PageUrls.getNewsUrl())
                    .j();
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=13")) {
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=16")) {
            String doctorCode = uri.getQueryParameter("docid");
            String deptCode = uri.getQueryParameter("departmentId");
            String orgId = uri.getQueryParameter("orgId");
            queryDoctorInfo(doctorCode, deptCode, orgId);
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=18")) {
            String id = uri.getQueryParameter("mpiId");
            new FamilyMatcher(activity).queryById(id, this::openCreateProfile);
            return true;
        } else if (uri.toString().contains("com_dallavan_app_business_type=25")) {
            String url = uri.getQueryParameter("url");
            // Only http and https targets are opened. A missing url or any other scheme is ignored
            // but still reported as handled.
            Uri target = url == null ? null : Uri.parse(url);
            String scheme = target == null ? null : target.getScheme();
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
        // Registered so that a later CreateProfileSucceedEvent triggers a WebViewReloadEvent for
        // the H5 page.
        EventBus.a().a(this);
        a_2.a().a("/family/CreateProfileActivity").a("familyVo", familyVo).j();
    }

    /**
     * 查询医生信息
     */
    private void queryDoctorInfo(String doctorCode, String deptCode, String orgId) {
        HttpClient.getInstance()
                .url("auth/basDoctor/queryInfoById")
                .addParam("doctorCode", (Object) doctorCode)
                .addParam("deptCode", (Object) deptCode)
                .request(new ObjectResponseParser<BaseInfoVo>() {
                })
                .subscribe(new ApiObserver<BaseInfoVo>() {
                    @Override
                    protected void onSuccess(BaseInfoVo data) {
                        openRemoteService(data);
                    }

                    protected void openRemoteService(BaseInfoVo result) {
                        // Nothing opens unless the response has both docInfo and deptInfo.
                        if (result != null && result.docInfo != null && result.deptInfo != null) {
                            a_2.a().a("/remoteservice/RemoteServiceWebActivity").a("url", H5PageUrls.getDoctorDetailUrl(result.docInfo.id, result.deptInfo.id)).j();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show("获取医生信息失败");
                    }
                });
    }

    /**
     * Delivered on the main thread, so the lifecycle check and navigation run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        // Once the activity is gone or destroyed, stop listening without acting on the event.
        if (activity == null || activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            EventBus.a().c(this);
            return;
        }
        // Matches the tag "ScanSucceedEventfollowupIntoGroup". event.data must be a String, or the
        // cast throws ClassCastException.
        if (("ScanSucceedEvent" + scanTag).equals(event.tag)) { // 扫描二维码跳转
            SchemeHandler.dispatch("scanIntoGroup", (String) event.data);
        } else if ("CreateProfileSucceedEvent".equals(event.tag)) { // 反馈到 H5 页面做数据刷新
            EventBus.a().d(new Event<>("WebViewReloadEvent"));
        }

        // Unregisters after any event, handled or not, so each registration serves exactly one
        // event.
        EventBus.a().c(this);
    }

    private void openHospAreaPicker(List<HospAreaVo> areaList) {
        // A single area skips the picker. For more areas, the list must really be an ArrayList for
        // the cast below to succeed.
        if (areaList.size() == 1) {
            HospAreaVo vo = areaList.get(0);
            a_2.a().a("/appoint/AppointNoticeActivity").a("hospAreaVo", vo).j();
        } else {
            a_2.a().a("/common/SelectHospAreaActivity").a("hospAreaList", (ArrayList) areaList).j();
        }
    }
}
