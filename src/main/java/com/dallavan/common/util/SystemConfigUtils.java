/*
 * Fetches server-side system parameters, caches each in AppConfig.sysConfigMap by parameter key
 * and reports results through callbacks. The deprecated single-key path seeds the cache with a
 * default before its request. The list path posts a hospital code and a key list, caches every
 * returned entry and passes the array on. Overloads without a hospital code take it from the
 * logged-in user, and SystemParamAdapter narrows a list result to its first item.
 */
package com.dallavan.common.util;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.callback2.SystemConfigCallback;
import com.dallavan.common.model.SystemConfigVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.baselib.activity.BaseLoadingActivity;

import io.reactivex.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * desc   : 系统配置获取
 */
public class SystemConfigUtils {

    /**
     * Same request with no callback; only the cache is updated.
     */
    @Deprecated
    public static void fetchParameter(BaseLoadingActivity activity, String parameterKey, String defValue) {
        fetchParameter(activity, parameterKey, defValue, null);
    }

    @Deprecated
    public static void fetchParameter(BaseLoadingActivity activity, String parameterKey, String defValue, @Nullable SystemConfigCallback callback) {
        // 先设置一个默认的值
        SystemConfigVo defConfig = new SystemConfigVo();
        // The default stays cached if the request fails or the body parses to null. Readers of
        // sysConfigMap therefore see defValue until a real value arrives.
        defConfig.parameterValue = defValue;
        AppConfig.sysConfigMap.put(parameterKey, defConfig);

        // 调用接口获取参数值
        new HttpRequest()
                .setUrl("sysParameter/getSysParameter")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("parameterKey", parameterKey)
                .onSuccess((message, data, extra) -> handleParameterResponse(parameterKey, callback, message, data, extra))
                .onFail((code, message) -> notifyParameterError(callback, code, message))
                .execute(activity);
    }

    private static void handleParameterResponse(String parameterKey, SystemConfigCallback callback, String message, String data, String extra) {
        // The parsed object is stored under the requested key, not under its own parameterKey
        // field.
        SystemConfigVo config = JSON.parseObject(data, SystemConfigVo.class);
        if (config != null) {
            AppConfig.sysConfigMap.put(parameterKey, config);
            if (callback != null) {
                callback.onConfigLoaded(config);
            }
        }
    }

    private static void notifyParameterError(SystemConfigCallback callback, int code, String message) {
        if (callback != null) {
            callback.onConfigError(message);
        }
    }

    /**
     * 加载系统配置参数
     */
    public static void loadSystemConfig(String parameterKey, SystemParamAdapter onAdapter) {
        // The hospital code comes from the current login user's session.
        String hospitalCode = UserSession.getLoginUser().getHospitalCode();
        loadSystemConfig(hospitalCode, parameterKey, onAdapter);
    }

    public static void loadSystemConfig(String hospitalCode, String parameterKey, SystemParamAdapter onAdapter) {
        // A single key goes through the list request, so the adapter receives an array and uses
        // its first element.
        loadSystemParams(hospitalCode, onAdapter, parameterKey);
    }

    /**
     * 加载系统配置参数列表
     */
    public static void loadSystemParams(SystemParamCallback callback, String... parameterKeyList) {
        String hospitalCode = UserSession.getLoginUser().getHospitalCode();
        loadSystemParams(hospitalCode, callback, parameterKeyList);
    }

    public static void loadSystemParams(@Nullable String hospitalCode, SystemParamCallback callback, String... parameterKeyList) {
        // The request runs against the loading activity supplied by the IAppService that ARouter
        // finds, not against an activity the caller passes.
        IAppService appService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IAppService.class);
        new HttpRequest()
                .setUrl("sysParameter/getSysParameterList")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("hospitalCode", hospitalCode)
                .addParam("parameterKeyList", Arrays.asList(parameterKeyList))
                .onSuccess((message, data, extra) -> handleSystemParams(callback, message, data, extra))
                .onFail((code, message) -> onSystemParamError(callback, code, message))
                .execute(appService.getLoadingActivity());
    }

    private static void handleSystemParams(SystemParamCallback callback, String message, String data, String extra) {
        // Entries are cached under the parameterKey each returned item carries. A null or empty
        // list shows a toast and calls onError with the server's message.
        List<SystemConfigVo> paramList = JSON.parseArray(data, SystemConfigVo.class);
        if (CollectionUtils.isNotEmpty(paramList)) {
            for (SystemConfigVo paramVo : paramList) {
                AppConfig.sysConfigMap.put(paramVo.parameterKey, paramVo);
            }
            if (callback != null) {
                // The callback runs only after every entry is cached, so it can read any of them
                // from sysConfigMap.
                callback.onSuccess(paramList.toArray(new SystemConfigVo[paramList.size()]));
            }
        } else {
            ToastUtil.show("获取系统配置为空");
            if (callback != null) {
                callback.onError(message);
            }
        }
    }

    private static void onSystemParamError(SystemParamCallback callback, int code, String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }

    public interface SystemParamCallback {
        void onSuccess(SystemConfigVo... list);

        void onError(String message);
    }

    /**
     * Subclasses implement handleConfig and also onError, which this abstract class leaves open.
     * An empty array shows "获取系统参数错误" instead of calling handleConfig.
     */
    public static abstract class SystemParamAdapter implements SystemParamCallback {

        @Override
        public void onSuccess(SystemConfigVo... list) {
            if (list.length > 0) {
                handleConfig(list[0]);
            } else {
                ToastUtil.show("获取系统参数错误");
            }
        }

        /**
         * Receives only the first config of a response; any further entries are still cached but
         * are not passed here.
         */
        protected abstract void handleConfig(SystemConfigVo config);
    }

}
