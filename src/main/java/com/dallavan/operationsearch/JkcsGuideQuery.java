/*
 * Fetches one navigation-detail record and passes it to a JkcsGuideListener. create returns a
 * fresh instance, and query both stores the listener and fires the request. A failed request shows
 * a toast instead of calling back.
 */
package com.dallavan.operationsearch;

import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.opbaselib.http.exception.ApiException;
import com.dallavan.opcommon.http.BaseObserver;
import com.dallavan.opcommon.http.ResultConverter;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.model.JkcsGuideDataVo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class JkcsGuideQuery {

    private JkcsGuideListener listener;

    public static JkcsGuideQuery create(){
        return new JkcsGuideQuery();
    }

    public void query(JkcsGuideListener listener){
        // The observer reads this field when the reply arrives, not when query was called. Calling
        // query twice on one instance before the first reply therefore sends both results to the
        // second listener.
        this.listener = listener;
        // The header pair names the remote service and method, while the URL is a generic
        // endpoint. orgId carries the hospital code that the other requests send as hospitalCode,
        // and moduleCode is fixed here rather than supplied by the caller as in GuideQuery.
        // subscribeOn(io) and observeOn(mainThread) run the request off the main thread and
        // deliver both callbacks on it.
        com.dallavan.opbaselib.http.HttpManager.getInstance()
                .header("X-Service-Id", "hcn.navigationListSettingsService")
                .header("X-Service-Method", "getNavigationListSettingDetail")
                .url("*.jsonRequest")
                .param("orgId", OperationConfig.getHospitalCode())
                .param("moduleCode", "0114")
                .param("guideCode", com.dallavan.zhenqu.ZhenquConfig.guideCode)
                .post(new ResultConverter<JkcsGuideDataVo>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JkcsGuideDataVo>(){

                    @Override
                    protected void onSuccess(JkcsGuideDataVo data) {
                        handleGuide(data);
                    }

                    protected void handleGuide(JkcsGuideDataVo data) {
                        if(JkcsGuideQuery.this.listener == null){
                            return;
                        }

                        JkcsGuideQuery.this.listener.onGuideSuccess(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtil.show("获取导航信息错误");
                    }
                });
    }

    public interface JkcsGuideListener {
        void onGuideSuccess(JkcsGuideDataVo guide);
    }

}
