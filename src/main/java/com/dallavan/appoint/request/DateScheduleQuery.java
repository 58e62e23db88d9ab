/*
 * Fetches the schedule dates of one cycle through a single shared instance and one reused
 * HttpRequest. Callers set half-day mode, hospital area and listeners on the instance, then call
 * query; these settings stay on the shared instance for later callers. A non-empty parsed list
 * goes to the success listener and a null or empty one to the empty listener. A request failure
 * passes its message to the fail listener.
 */
package com.dallavan.appoint.request;

import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.network.HttpRequest;

import java.util.List;

/**
 * 查询一个周期中的排班日期
 */
public class DateScheduleQuery {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static DateScheduleQuery instance;
    private HttpRequest request;

    private boolean halfDay;
    private HospAreaVo hospArea;
    private QuerySuccessListener successListener;
    private QueryFailListener failListener;
    private EmptyListener emptyListener;
    private CycleFinishListener finishListener;

    public static DateScheduleQuery getInstance() {
        if (instance == null) {
            instance = new DateScheduleQuery();
        }
        return instance;
    }

    private DateScheduleQuery() {
        request = new HttpRequest();
    }

    public DateScheduleQuery setHalfDay(boolean halfDay) {
        this.halfDay = halfDay;
        return this;
    }

    public DateScheduleQuery setHospArea(HospAreaVo hospArea) {
        this.hospArea = hospArea;
        return this;
    }

    /**
     * hospitalCode comes from the chosen area, or from the logged-in user when none is set.
     * halfDay sends outpatientType 2, otherwise 1. The tag is handed to execute.
     */
    public <T> void query(T tag) {
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/listScheduleCycle")
                .addParam("hospitalCode", hospArea != null ? hospArea.code : UserSession.getLoginUser().getHospitalCode())
                .addParam("outpatientType", halfDay ? 2 : 1)
                .onSuccess(this::onDatesLoaded)
                .onFail(this::onQueryError)
                .onFinish(this::notifyFinish)
                .execute(tag);
    }

    private void onDatesLoaded(String code, String data, String message) {
        List<DateVo> list = JSON.parseArray(data, DateVo.class);
        if (list != null && list.size() > 0) {
            if (successListener != null) {
                successListener.querySuccess(list);
            }
        } else {
            if (emptyListener != null) {
                emptyListener.queryEmpty();
            }
        }
    }

    private void onQueryError(int code, String message) {
        if (failListener != null) {
            failListener.queryFail(message);
        }
    }

    private void notifyFinish() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * Cancels any request in flight; listeners and settings are kept.
     */
    public void reset() {
        request.cancel();
    }

    public DateScheduleQuery setSuccessListener(QuerySuccessListener listener) {
        successListener = listener;
        return this;
    }

    public DateScheduleQuery setFailListener(QueryFailListener listener) {
        failListener = listener;
        return this;
    }

    public DateScheduleQuery setEmptyListener(EmptyListener listener) {
        emptyListener = listener;
        return this;
    }

    public interface QuerySuccessListener {
        void querySuccess(List<DateVo> dateList);
    }

    public interface QueryFailListener {
        void queryFail(String msg);
    }

    public interface EmptyListener {
        void queryEmpty();
    }

    public interface CycleFinishListener {
        void onFinish();
    }
}
