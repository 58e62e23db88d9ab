/*
 * Asks the server for a patient's hospitalization records, identified by card type and number
 * within the logged-in user's hospital, and reports whether one of them is active. The first
 * record with status 1 goes to onInhospitalFound. A null or empty list, or one with no such
 * record, calls onNotInhospital and shows a toast that the patient is not in hospital. The loading
 * dialog of IAppService's activity stays up from subscription until the request ends.
 */
package com.dallavan.common.inhospital;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.InhospitalVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class InhospitalQueryImpl implements InhospitalQuery {

    @Override
    public void queryInhospital(String identityCardType, String identityCardNumber,
                                           final InhospitalCallback callback) {

        IAppService service = ARouter.getInstance()
                .navigation(IAppService.class);
        final BaseLoadingActivity activity = service.getLoadingActivity();

        HttpClient.getInstance()
                .url("auth/hospitalization/listHospitalizationRecord")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryType", "2")
                .addParam("patientIdentityCardType", identityCardType)
                .addParam("patientIdentityCardNumber", identityCardNumber)
                .request(new ObjectResponseParser<List<InhospitalVo>>(){})
                .doOnSubscribe(disposable -> activity.showLoadingDialog())
                .doFinally(() -> activity.dismissLoadingDialog())
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleInhospitalList((List<InhospitalVo>) result);
                    }

                    // For records with statuses 0, 1, 1, the loop reports the second record and
                    // stops, so the third is never looked at.
                    protected void handleInhospitalList(List<InhospitalVo> list) {
                        if (CollectionUtils.isEmpty(list)) {
                            callback.onNotInhospital();
                            ToastUtil.show("该患者并非在院状态");
                            return;
                        }
                        for (InhospitalVo hospitalVo : list) {
                            if (hospitalVo.status == 1) {
                                callback.onInhospitalFound(hospitalVo);
                                return;
                            }
                        }
                        // No record has status 1: onNotInhospital runs and the toast shows.
                        callback.onNotInhospital();
                        ToastUtil.show("该患者并非在院状态");
                    }

                    // A network error shows its message as a toast and then treats the patient as
                    // not in hospital, so callers get onNotInhospital for failures too.
                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show(e.getMessage());
                        if (callback != null) {
                            callback.onNotInhospital();
                        }
                    }
                });
    }

}
