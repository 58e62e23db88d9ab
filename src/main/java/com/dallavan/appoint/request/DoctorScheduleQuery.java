/*
 * Fetches the doctors with schedules in a department through a single shared instance and one
 * reused HttpRequest. Callers set the hospital area and listeners, then call queryDoctors; these
 * stay on the shared instance across calls. A non-empty parsed list goes to the success listener.
 * An empty result or a request failure shows a toast and calls the fail listener, and the finish
 * listener is notified through onFinish.
 */
package com.dallavan.appoint.request;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.network.HttpRequest;

import java.util.List;

/**
 * 查询科室医生排班
 */
public class DoctorScheduleQuery {

    private static DoctorScheduleQuery instance;
    private HttpRequest request;

    private HospAreaVo hospArea;
    private QuerySuccessListener successListener;
    private QueryFailListener failListener;
    private QueryFinishListener finishListener;

    public static DoctorScheduleQuery getInstance() {
        if (instance == null) {
            instance = new DoctorScheduleQuery();
        }
        return instance;
    }

    private DoctorScheduleQuery() {
        request = new HttpRequest();
    }

    /**
     * hospitalCode falls back to the logged-in user's hospital when no area is set. halfDay sends
     * outpatientType 2, otherwise 1. The context is passed to execute.
     */
    public void queryDoctors(BaseActivity context, String deptCode, boolean halfDay) {
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/listDoctor")
                .addParam("hospitalCode", hospArea != null ? hospArea.code : UserSession.getLoginUser().getHospitalCode())
                .addParam("departmentCode",deptCode)
                .addParam("scheduleDate","")
                .addParam("doctorCode", "")
                .addParam("doctorType", 0)
                .addParam("outpatientType", halfDay ? 2 : 1)
                .onSuccess(this::onDoctorsLoaded)
                .onFail(this::onQueryError)
                .onFinish(this::notifyFinish)
                .execute(context);
    }

    /**
     * Unlike the date query, an empty list counts as a failure: the fail listener runs and a
     * no-schedule toast is shown.
     */
    private void onDoctorsLoaded(String code, String data, String message) {
        List<DocVo> list = JSON.parseArray(data, DocVo.class);
        if (list != null && list.size() > 0) {
            if (successListener != null) {
                successListener.querySuccess(list);
            }
        } else {
            if (failListener != null) {
                failListener.queryFail();
            }
            ToastUtil.show("未查询到该医生的排班数据");
        }
    }

    /**
     * The server message is shown before the fail listener runs.
     */
    private void onQueryError(int code, String message){
        ToastUtil.show(message);
        if (failListener != null) {
            failListener.queryFail();
        }
    }

    private void notifyFinish(){
        if (finishListener != null) {
            finishListener.queryFinish();
        }
    }

    /**
     * Cancels the request in flight. The listeners stay set on the shared instance, so a new
     * caller should replace them.
     */
    public void reset(){
        request.cancel();
    }

    public DoctorScheduleQuery setHospArea(HospAreaVo hospArea) {
        this.hospArea = hospArea;
        return this;
    }

    public DoctorScheduleQuery setSuccessListener(QuerySuccessListener listener) {
        successListener = listener;
        return this;
    }

    public DoctorScheduleQuery setFailListener(QueryFailListener listener) {
        failListener = listener;
        return this;
    }

    public DoctorScheduleQuery setFinishListener(QueryFinishListener listener){
        finishListener = listener;
        return this;
    }

    public interface QuerySuccessListener {
        void querySuccess(List<DocVo> list);
    }

    public interface QueryFailListener {
        void queryFail();
    }

    public interface QueryFinishListener {
        void queryFinish();
    }
}
