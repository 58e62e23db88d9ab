/*
 * Sends one discharge settlement query the way the app does, then checks both the answer and what
 * reached the server. The test wraps the shared HospitalServer's settlement handler with one that
 * records selected headers and a copy of the params before delegating. It then initialises the SDK
 * and session through DischargeMedicationHelper, builds the params from DischargeConfig's
 * organisation and patient, and posts through HttpManager. The original handler is put back in a
 * finally block so later tests on the shared server see the unwrapped route even if this one
 * throws.
 */
package com.dallavan.dischargemedication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.HospitalServer;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.dischargemedication.config.DischargeConfig;
import com.dallavan.dischargemedication.model.OrganizationInfoVo;
import com.dallavan.dischargemedication.model.PatientInfoVo;
import com.dallavan.dmbaselib.http.HttpManager;
import com.dallavan.hlwyy.pub.helper.DischargeMedicationHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Discharge medication set up as DischargeMedicationHelper does at start and when the module is
 * opened, sending the patient's discharge settlement query through dmbaselib's HttpManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DischargeRequestTest {

    /**
     * The same path is used to look up and re-route the server handler and as the post path, so
     * the recorder only sees calls to this endpoint.
     */
    private static final String SETTLEMENT = "auth/hospitalization/getDischargeSettlementInfo";

    @Test
    public void dischargeQueryIsSignedAndAnswered() throws Exception {
        HospitalServer server = HospitalServer.shared();
        JSONObject userRow = server.table("users").getJSONObject(0);
        // The session token issued for the first user row is later put on the login object, so the
        // token header can be compared with it.
        String token = server.openSession(userRow);
        List<JSONObject> received = new ArrayList<>();
        // The original handler is kept so the recorder can delegate to it for the real answer and
        // so it can be restored afterwards.
        HospitalServer.Handler settlement = server.handler(SETTLEMENT);
        server.route(SETTLEMENT, call -> {
            JSONObject seen = new JSONObject();
            for (String name : new String[]{"sign", "timestamp", "token", "sn", "utype", "device"}) {
                seen.put(name, call.header(name));
            }
            // A copy of the params is stored so the assertions read what was sent at the time of
            // the call.
            seen.put("params", call.params.clone());
            received.add(seen);
            return settlement.handle(call);
        });
        String body;
        try {
            // The row is cloned so adding the token does not change the shared "users" table.
            JSONObject login = (JSONObject) userRow.clone();
            login.put("token", token);
            LoginUserVo user = JSON.toJavaObject(login, LoginUserVo.class);
            FamilyVo family = new FamilyVo();
            family.realname = "张三";
            family.cardtype = "01";
            family.idcard = "460100199001011230";
            family.patientcode = "P0001001";

            DischargeMedicationHelper.initSdk(RuntimeEnvironment.getApplication());
            DischargeMedicationHelper.setupSession(user, family);

            OrganizationInfoVo organization = DischargeConfig.getInstance().getOrganizationProvider().getOrganization();
            PatientInfoVo patient = DischargeConfig.getPatient();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("hospitalCode", organization.getOrgCode());
            params.put("queryType", "2");
            // %02d pads the card type to two digits: type 1 becomes "01", the value asserted on
            // the server side below.
            params.put("patientIdentityCardType", String.format("%02d", patient.getPatientIdCardType()));
            params.put("patientIdentityCardNumber", patient.getPatientIdCardNumber());
            // blockingFirst waits for the first emission, so the body is available before the
            // finally block restores the route.
            body = HttpManager.post(SETTLEMENT, params).blockingFirst();
        } finally {
            server.route(SETTLEMENT, settlement);
        }

        JSONObject answer = JSON.parseObject(body);
        // The server's msg is the failure message, so a non-200 answer shows why.
        assertEquals(answer.getString("msg"), 200, answer.getIntValue("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("ZY20261128001", data.getString("inHospitalRecordNumber"));
        assertEquals("张三", data.getString("patientName"));
        assertEquals(2450.4, data.getDoubleValue("paymentPendingCost"), 0.001);

        // Exactly one recorded call means nothing else posted to this path during initialisation
        // and session setup.
        assertEquals(1, received.size());
        JSONObject seen = received.get(0);
        assertEquals(token, seen.getString("token"));
        assertEquals(userRow.getString("sn"), seen.getString("sn"));
        // The utype header is sent, but it is empty for this session.
        assertEquals("", seen.getString("utype"));
        assertFalse(seen.getString("device").isEmpty());
        assertNotNull(seen.getString("timestamp"));
        // Only the sign's length is checked here; its value is not recomputed.
        assertEquals(32, seen.getString("sign").length());
        JSONObject sent = seen.getJSONObject("params");
        assertEquals("460631436", sent.getString("hospitalCode"));
        assertEquals("01", sent.getString("patientIdentityCardType"));
        assertEquals("460100199001011230", sent.getString("patientIdentityCardNumber"));
    }
}
