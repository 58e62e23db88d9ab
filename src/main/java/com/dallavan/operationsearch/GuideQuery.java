/*
 * Posts a navigation-settings request built from the configured hospital code plus a caller-given
 * module and guide code, and hands the first returned GuideVo to the registered GuideListener. The
 * caller constructs the object, calls setListener, then query. The listener field is read only
 * when the response arrives, so setting it after query still works if done before delivery. An
 * empty reply or a failed request produces no callback and no message.
 */
package com.dallavan.operationsearch;

import com.dallavan.opbaselib.framework.lifecycle.LifecycleHost;
import com.dallavan.opbaselib.framework.mvc.view.MvcView;
import com.dallavan.opbaselib.http.exception.ApiException;
import com.dallavan.opcommon.http.BaseObserver;
import com.dallavan.opcommon.http.ResultConverter;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.model.GuideVo;

import java.util.List;

/**
 * 导航数据查询
 */
public class GuideQuery {

    private LifecycleHost host;
    private MvcView view;
    private GuideListener listener;

    /**
     * 构造函数
     *
     * @param view view
     * @param host host
     */
    public GuideQuery(MvcView view, LifecycleHost host) {
        this.host = host;
        this.view = view;
    }

    /**
     * 查询导航信息
     *
     * @param moduleCode 模块代码
     * @param guideCode  导航代码
     */
    public void query(String moduleCode, int guideCode) {
        // The request goes through the shared HttpManager that OperationConfig.init configured
        // with the base URL and request signer.
        com.dallavan.opbaselib.http.HttpManager.getInstance()
                .url("navigation/queryNavigationSetting")
                .param("hospitalCode", OperationConfig.getHospitalCode())
                .param("moduleCode", moduleCode)
                .param("guideCode", guideCode)
                .postAsync(new ResultConverter<List<GuideVo>>() {
                })
                .subscribe(new BaseObserver<List<GuideVo>>() {
                    @Override
                    protected void onSuccess(List<GuideVo> data) {
                        handleGuides(data);
                    }

                    protected void handleGuides(List<GuideVo> data) {
                        notifySuccess(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
    }


    private void notifySuccess(List<GuideVo> data) {
        // A null or empty list ends here without a callback. Otherwise only element 0 is passed
        // on, so a reply holding three settings delivers just the first.
        if (data == null || data.size() == 0) {
            return;
        }

        if (listener != null) {
            listener.querySuccess(data.get(0));
        }
    }

    public interface GuideListener {
        /**
         * 获取导航成功
         *
         * @param guideVo 导航数据
         */
        void querySuccess(GuideVo guideVo);
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

}
