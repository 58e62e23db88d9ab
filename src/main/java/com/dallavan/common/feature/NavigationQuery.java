/*
 * Queries navigation guide settings for a hospital, module and guide code. A non-empty list goes
 * to the callback. An empty list or any error shows a toast saying navigation is not yet
 * available, and the callback is not called. The activity comes from IAppService through ARouter
 * on every query, and the request is bound to that activity's DESTROY event. A loading dialog is
 * shown only for instances made by createWithLoading(true). That method must set the static flag
 * before constructing, because the instance copies the flag at construction.
 */
package com.dallavan.common.feature;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 导航查询
 */
public class NavigationQuery {

    /**
     * These fields are static and shared by all instances. Each instance copies showLoading when
     * it is created, and loadingActivity when it queries, so a later query changes neither.
     */
    private static BaseLoadingActivity loadingActivity;
    private static boolean showLoading;

    /**
     * This field initializer runs inside the constructor, after createWithLoading has set the
     * static flag. So createWithLoading(true) gives loading true, and create() first resets the
     * flag to false.
     */
    private final boolean loading = showLoading;
    private BaseLoadingActivity activity;

    public static NavigationQuery create() {
        return createWithLoading(false);
    }

    public static NavigationQuery createWithLoading(boolean showLoading) {
        NavigationQuery.showLoading = showLoading;
        return new NavigationQuery();
    }

    public void queryNavigation(String hospitalCode, String moduleCode, int guideCode, NavigationCallback callback) {
        loadingActivity = ARouter.getInstance().navigation(IAppService.class).getLoadingActivity();
        activity = loadingActivity;
        HttpClient.getInstance()
                .url("navigation/queryNavigationSetting")
                .addParam("hospitalCode", hospitalCode)
                .addParam("moduleCode", moduleCode)
                .addParam("guideCode", guideCode == 0 ? null : guideCode)
                .request(new ObjectResponseParser<List<GuideVo>>() {
                })
                .compose(ClickUtil.bindUntilEvent(loadingActivity, ActivityEvent.DESTROY))
                .doOnSubscribe(this::showLoading)
                .doFinally(this::dismissLoading)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleSuccess((List<GuideVo>) data);
                    }

                    private void handleSuccess(List<GuideVo> list) {
                        // isNotEmpty is false for both null and an empty list, so either case
                        // shows the toast.
                        if (CollectionUtils.isNotEmpty(list)) {
                            callback.querySuccess(list);
                        } else {
                            ToastUtil.show("暂未开通导航功能");
                        }
                    }

                    @Override
                    public void onError(HttpException error) {
                        // Failures share the same message as an empty result, so callers cannot
                        // tell them apart through the callback.
                        ToastUtil.show("暂未开通导航功能");
                    }
                });
    }

    /**
     * Show and dismiss both read this query's own flag and activity. The Disposable is unused.
     */
    private void showLoading(Disposable d) throws Exception {
        if (loading) {
            activity.showLoadingDialog();
        }
    }

    /**
     * When loading is false, neither helper touches the activity.
     */
    private void dismissLoading() throws Exception {
        if (loading) {
            activity.dismissLoadingDialog();
        }
    }

    /*------------------------------callback----------------------------------*/

    public interface NavigationCallback {
        /**
         * Called only with a non-empty list.
         */
        void querySuccess(List<GuideVo> list);
    }

}
