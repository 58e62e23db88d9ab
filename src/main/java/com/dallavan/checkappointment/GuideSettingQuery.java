/*
 * Requests the health-city guide detail for the configured organization, using a fixed module code
 * and the JKCS guide code. queryDetail stores the listener and then issues the request. The
 * request is routed by service headers to a generic JSON endpoint, runs on an IO thread, and calls
 * back on the main thread. On success the parsed JkcsGuideDataVo goes to the listener. API errors
 * show a toast instead.
 */
package com.dallavan.checkappointment;

import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.model.JkcsGuideDataVo;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkbaselib.http.observer.ResultObserver;
import com.dallavan.checkcommon.http.ResultConverter;
import com.dallavan.zhenqu.Conts;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GuideSettingQuery {
    /**
     * Replaced on every queryDetail call, so if queries overlap, every response goes to the latest
     * listener.
     */
    private GuideDetailListener listener;

    /**
     * Plain factory; each call gives a separate instance with its own listener.
     */
    public static GuideSettingQuery newInstance() {
        return new GuideSettingQuery();
    }

    public void queryDetail(GuideDetailListener listener) {
        this.listener = listener;
        HttpRequestBuilder.create()
                .addHeader("X-Service-Id", "hcn.navigationListSettingsService")
                .addHeader("X-Service-Method", "getNavigationListSettingDetail")
                .url("*.jsonRequest")
                .addParam("orgId", CheckAppointConfig.getOrgId())
                .addParam("moduleCode", "0112")
                .addParam("guideCode", Conts.GUIDE_JKCS)
                .execute(new ResultConverter<JkcsGuideDataVo>() {

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<JkcsGuideDataVo>() {
                    @Override
                    protected void onSuccess(JkcsGuideDataVo guideDataVo) {
                        // Guards against a null listener passed to queryDetail.
                        if (null != GuideSettingQuery.this.listener) {
                            GuideSettingQuery.this.listener.onGuideSuccess(guideDataVo);
                        }
                    }

                    @Override
                    public void onApiError(ApiException e) {
                        ToastUtil.show("获取导航信息错误");
                    }
                });
    }

    public interface GuideDetailListener {
        /**
         * 查询成功回掉
         */
        void onGuideSuccess(JkcsGuideDataVo guideDataVo);
    }
}
