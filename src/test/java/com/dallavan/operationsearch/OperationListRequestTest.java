/*
 * Sets up operation search the way the app does at start and at login, then sends the current list
 * request through the HTTP stack. The backend route is wrapped to record headers and parameters
 * before delegating to the seeded handler. The response passes through the loading hooks and a
 * lifecycle binding into a BaseObserver. Polling the main looper delivers the answer, after which
 * the list, the loading order and the signed request are checked.
 */
package com.dallavan.operationsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.HospitalServer;
import com.dallavan.common.GlobalState;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.hlwyy.pub.helper.OperationSearchHelper;
import com.dallavan.opbaselib.framework.lifecycle.LifecycleHost;
import com.dallavan.opbaselib.framework.mvc.view.MvcView;
import com.dallavan.opbaselib.http.HttpManager;
import com.dallavan.opbaselib.http.exception.ApiException;
import com.dallavan.opbaselib.rx.RxUtil;
import com.dallavan.opcommon.http.BaseObserver;
import com.dallavan.opcommon.http.ResultConverter;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.model.OperationVo;
import com.dallavan.operationsearch.model.PatientIdentityCardVo;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Operation search set up as OperationSearchHelper does at start and login, sending the current
 * list's request (OperationCurrentFragment) to the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationListRequestTest {

    private static final String LIST_QUERY = "auth/operation/listQuery";

    /**
     * Set by the observer on the main thread; done ends the polling.
     */
    private List<OperationVo> result;
    private ApiException error;
    private boolean done;
    /**
     * Records the loading calls in order, to check that the first is show and the last is hide.
     */
    private final List<String> loading = new ArrayList<>();

    @Test
    public void operationListIsSignedAndAnswered() throws Exception {
        HospitalServer server = HospitalServer.shared();
        JSONObject userRow = server.table("users").getJSONObject(0);
        String token = server.openSession(userRow);
        List<JSONObject> received = new ArrayList<>();
        HospitalServer.Handler listQuery = server.handler(LIST_QUERY);
        // Copies the headers and a clone of the parameters so that the record is kept apart from
        // the call object.
        server.route(LIST_QUERY, call -> {
            JSONObject seen = new JSONObject();
            for (String name : new String[]{"sign", "timestamp", "token", "sn", "utype", "device"}) {
                seen.put(name, call.header(name));
            }
            seen.put("params", call.params.clone());
            received.add(seen);
            return listQuery.handle(call);
        });
        try {
            // The login object is the user row plus the session token, converted into LoginUserVo.
            JSONObject login = (JSONObject) userRow.clone();
            login.put("token", token);
            LoginUserVo user = JSON.toJavaObject(login, LoginUserVo.class);
            GlobalState.token = token;
            FamilyVo family = new FamilyVo();
            family.realname = "张三";
            family.cardtype = "01";
            family.idcard = "460100199001011230";
            family.patientcode = "P0001001";

            OperationSearchHelper.initSdk(RuntimeEnvironment.getApplication());
            // Login stores the family's identity card as the current patient, which the card below
            // reads back.
            OperationSearchHelper.login(user, family);
            // As the home screen does in enabled mode: the source's organisation becomes the hospital.
            OperationConfig.setHospitalCode(OperationConfig.getInstance().getOrganizationSource().getDefaultOrganization().getOrgCode());

            PatientIdentityCardVo card = new PatientIdentityCardVo();
            card.patientIdentityCardNumber = OperationConfig.getPatient().getPatientIdCardNumber();
            card.patientIdentityCardType = OperationConfig.getPatient().getPatientIdCardType();
            // The request carries the service headers, the hospital code, query type 2 and a
            // one-card list.
            HttpManager.getInstance()
                    .header("X-Service-Id", "hcn.inpatientQueue")
                    .header("X-Service-Method", "getSurgeryInfo")
                    .url(LIST_QUERY)
                    .param("hospitalCode", OperationConfig.getHospitalCode())
                    .param("queryType", 2)
                    .param("patientIdentityCardList", Collections.singletonList(card))
                    .post(new ResultConverter<List<OperationVo>>() {
                    })
                    .compose(RxUtil.applyLifecycle(new MvcView() {
                        @Override
                        public void showLoading() {
                            loading.add("show");
                        }

                        @Override
                        public void hideLoading() {
                            loading.add("hide");
                        }
                    }, new LifecycleHost() {
                        @Override
                        public <T> LifecycleTransformer<T> bindToLifecycle() {
                            // Bound to a fresh subject that never emits, so no lifecycle event
                            // cuts the request short.
                            return RxLifecycle.bind(BehaviorSubject.create());
                        }
                    }))
                    .subscribe(new BaseObserver<List<OperationVo>>() {
                        @Override
                        protected void onSuccess(List<OperationVo> data) {
                            result = data;
                            done = true;
                        }

                        @Override
                        public void onError(ApiException e) {
                            error = e;
                            done = true;
                        }
                    });
            // Waits until one of the observer's callbacks has run.
            idleUntilDone();
        } finally {
            server.route(LIST_QUERY, listQuery);
        }

        // Uses the error's message as the failure text, so an unexpected error shows why it
        // happened.
        assertNull(error == null ? null : error.getMessage(), error);
        assertEquals(2, result.size());
        assertEquals("OP20261201001", result.get(0).operationId);
        assertEquals("腹腔镜胆囊切除术", result.get(0).operationName);
        assertEquals(1, result.get(0).status);
        assertEquals("OP20261105002", result.get(1).operationId);
        assertEquals(11, result.get(1).status);
        // Loading must begin with show and end with hide; any calls in between are not checked.
        assertEquals(Collections.singletonList("show"), loading.subList(0, 1));
        assertEquals("hide", loading.get(loading.size() - 1));

        assertEquals(1, received.size());
        JSONObject seen = received.get(0);
        assertEquals(token, seen.getString("token"));
        assertEquals(userRow.getString("sn"), seen.getString("sn"));
        // utype is sent empty for this login.
        assertEquals("", seen.getString("utype"));
        assertFalse(seen.getString("device").isEmpty());
        assertNotNull(seen.getString("timestamp"));
        // The sign header is 32 characters long.
        assertEquals(32, seen.getString("sign").length());
        JSONObject params = seen.getJSONObject("params");
        // The hospital code sent is the default organisation's code that was set before the
        // request.
        assertEquals("460631436", params.getString("hospitalCode"));
        assertEquals(2, params.getIntValue("queryType"));
        JSONObject sentCard = params.getJSONArray("patientIdentityCardList").getJSONObject(0);
        assertEquals("01", sentCard.getString("patientIdentityCardType"));
        assertEquals("460100199001011230", sentCard.getString("patientIdentityCardNumber"));
    }

    /**
     * Runs the main looper, where the list is delivered, until the answer has come.
     */
    private void idleUntilDone() {
        // The wait is capped at 10 s, so a missing answer fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yields between idles so that work on other threads can post its result.
            Thread.yield();
        }
        assertTrue("no answer", done);
    }
}
