/*
 * Opens this module's evaluation screens from anywhere in the app. Each public method gets the
 * current BaseLoadingActivity through the ARouter-provided IAppService and shows its loading
 * dialog. It then sends a form request and, on success, routes to the edit or detail activity with
 * the server data passed as a JSON string extra. Failures show the server's message as a toast.
 * The two HttpRequest objects are created on first use and then reused on every later call,
 * because the single shared instance keeps them.
 */
package com.dallavan.evaluate;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.evaluate.model.EvaluateTemplateVo;

/**
 * 功能：模块服务类
 * 文件名：EvaluateService
 */
public class EvaluateService {
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile EvaluateService instance = null;
    /**
     * Reused for every template fetch, and cancelRequest reaches it through the loading dialog's
     * cancel callback.
     */
    private HttpRequest templateRequest;
    private HttpRequest detailRequest;

    // 单例模式
    public static EvaluateService getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (EvaluateService.class) {
                if (instance == null) instance = new EvaluateService();
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private EvaluateService() {
    }

    /**
     * 打开评价编辑界面
     *
     * @param hisOrderNo 对应his平台订单号
     * @param doctorCode 对应医生code
     * @param doctorName 对应医生名字
     * @param templateId 对应评价模板id
     */
    public void openEvaluateEdit(final String hisOrderNo, final String doctorCode, final String doctorName, final int templateId) {
        // The activity that hosts the loading dialog and runs the request comes from the app
        // module through IAppService, so this class holds no reference to a specific screen.
        final BaseLoadingActivity loadingActivity = ARouter.getInstance().navigation(IAppService.class).getLoadingActivity();
        if (templateRequest == null) templateRequest = new HttpRequest();
        // The dialog is shown before the request starts. Cancelling it calls cancelRequest, and
        // the onFinish callback dismisses it when the request ends.
        loadingActivity.showLoadingDialog(this::cancelRequest);
        templateRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/evaluation/getEvaluationTemplate")
                .addParam("templateId", templateId)
                .onSuccess((code, result, configVersionCode) ->
                        onTemplateLoaded(templateId, hisOrderNo, doctorCode, doctorName, code, result, configVersionCode))
                .onFail(EvaluateService::onTemplateError)
                .onFinish(loadingActivity::dismissLoadingDialog)
                .execute(loadingActivity);
    }

    /**
     * Only the template request is cancelled here. It is non-null because openEvaluateEdit creates
     * it before showing the dialog that calls this method.
     */
    private void cancelRequest() {
        templateRequest.cancel();
    }

    private static void onTemplateLoaded(final int templateId, final String hisOrderNo, final String doctorCode, final String doctorName,
                                         final String code, final String result, final String configVersionCode) {
        // A body that fastjson cannot turn into a template, including a null result, yields null
        // and ends in the first toast.
        final EvaluateTemplateVo evaluateTemplate = JSON.parseObject(result, EvaluateTemplateVo.class);
        if (evaluateTemplate == null) {
            ToastUtil.show("\u8bc4\u4ef7\u6a21\u677f\u83b7\u53d6\u5931\u8d25");
            return;
        }
        // A template whose service switch is off stops here with a toast instead of opening the
        // editor.
        if (!evaluateTemplate.turnOnEvaluateService()) {
            ToastUtil.show("\u6682\u672a\u5f00\u542f\u8bc4\u4ef7\u529f\u80fd");
            return;
        }
        // The parsed template is serialized back to a JSON string for the route extra, and
        // EvaluateEditActivity parses templateJson again in onCreate.
        ARouter.getInstance().build("/evaluate/EvaluateEditActivity")
                .withString("templateJson", JSONObject.toJSONString(evaluateTemplate))
                .withInt("evaluateTemplateId", templateId)
                .withString("hisOrderNo", hisOrderNo)
                .withString("doctorCode", doctorCode)
                .withString("doctorName", doctorName)
                .navigation();
    }

    /**
     * The failure text in result is shown directly as the toast.
     */
    private static void onTemplateError(final int code, final String result) {
        ToastUtil.show(result);
    }

    /**
     * 获取评价详情，并以json字符串形式通过路由传给详情页面，方便详情页面直接使用
     *
     * @param correlationId  关联唯一标识，即his订单号
     * @param evaluateTempId 评价模板id
     */
    public void loadEvaluateDetail(final String correlationId, final int evaluateTempId) {
        final BaseLoadingActivity loadingActivity = ARouter.getInstance().navigation(IAppService.class).getLoadingActivity();
        // This dialog is shown without a cancel callback, unlike the one in openEvaluateEdit.
        loadingActivity.showLoadingDialog("\u8bc4\u4ef7\u5185\u5bb9\u83b7\u53d6\u4e2d...");

        if (detailRequest == null) {
            detailRequest = new HttpRequest();
        }
        // templateId and correlationId, the order number, together pick which saved evaluation to
        // fetch.
        detailRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/evaluation/queryPatientEvaluateDetails")
                .addParam("templateId", evaluateTempId)
                .addParam("correlationId", correlationId)
                .onSuccess(EvaluateService::onDetailLoaded)
                .onFail(EvaluateService::onDetailError)
                .onFinish(() -> hideLoading(loadingActivity))
                .execute(loadingActivity);
    }

    /**
     * The raw response string is passed on unparsed as detailJson, and EvaluateDetailActivity
     * parses it itself.
     */
    private static void onDetailLoaded(final String code, final String result, final String configVersionCode) {
        if (result == null) {
            ToastUtil.show("\u8bc4\u4ef7\u5185\u5bb9\u83b7\u53d6\u5931\u8d25");
            return;
        }
        ARouter.getInstance().build("/evaluate/EvaluateDetailActivity")
                .withString("detailJson", result)
                .navigation();
    }

    private static void onDetailError(final int code, final String result) {
        ToastUtil.show(result);
    }

    private static void hideLoading(final BaseLoadingActivity loadingActivity) {
        loadingActivity.dismissLoadingDialog();
    }
}
