/*
 * Fetches navigation guide settings for the configured hospital and a given module, then passes
 * the first result to a registered listener. queryGuide sends the request on an IO thread and
 * delivers the result on the main thread. On success the response is cast to a list and handed
 * through handleGuides to notifySuccess, which reports only the element at index 0. The listener
 * is read when the response arrives, so it must be set by then.
 */
package com.dallavan.checkappointment;

import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.model.GuideVo;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkcommon.http.BaseObserver;
import com.dallavan.checkcommon.http.ResultConverter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GuideQuery {
    /**
     * Read at delivery time, not when the query starts; while null, results are dropped.
     */
    private QuerySuccessListener listener;

    public interface QuerySuccessListener {
        /**
         * 查询导航信息成功回调
         *
         * @param guideVo 导航信息
         */
        public void querySuccess(GuideVo guideVo);
    }

    /**
     * guidId is sent as the guideCode parameter; hospitalCode comes from
     * CheckAppointConfig.getOrgId(), which is null until setOrgId is called.
     */
    public void queryGuide(String moduleId, int guidId) {
        HttpRequestBuilder.create()
                .url("navigation/queryNavigationSetting")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("moduleCode", moduleId)
                .addParam("guideCode", guidId).execute(new ResultConverter<List<GuideVo>>() {
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onSuccess(Object response) {
                        // Unchecked cast that relies on the ResultConverter above producing a
                        // List<GuideVo>.
                        List<GuideVo> lists = (List<GuideVo>) response;
                        handleGuides(lists);
                    }

                    protected void handleGuides(List<GuideVo> lists) {
                        notifySuccess(lists);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    private void notifySuccess(List<GuideVo> lists) {
        // A null or empty list, or a missing listener, ends silently; with three guides returned,
        // only the first reaches querySuccess.
        if (lists != null && lists.size() != 0) {
            if (listener != null) {
                listener.querySuccess(lists.get(0));
            }
        }
    }

    public void setListener(QuerySuccessListener listener) {
        this.listener = listener;
    }
}
