/*
 * Sets up the health card module as the app would, then checks the raw card query it sends. The
 * test logs a seeded user into a backend session, saves that login, caches a common family member,
 * and lets HealthCardHelper.syncLoginInfo convert the member into the module's own model. It then
 * sends the query through ApiRequest while a wrapping route records the call. Finally it checks
 * the login headers, the parameters taken from the converted member, and the card in the answer.
 */
package com.dallavan.mhealthp.healthcard.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.Call;
import com.dallavan.backend.HospitalServer;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.hlwyy.pub.helper.HealthCardHelper;
import com.dallavan.mhealthp.healthcard.HealthCardManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The health card module as HealthCardHelper sets it up: the card query of the selected family
 * member goes, signed with the login, to the base URL the helper gave.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCardQueryTest {

    /**
     * Written by the request's callbacks on the main thread and read after polling ends.
     */
    private String[] success;
    private String failMessage;
    private boolean finished;

    @Test
    public void cardQueryOfTheSelectedMemberIsSignedWithTheLogin() throws Exception {
        HospitalServer server = HospitalServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // The helper configures the module, including the base URL that the relative path below is
        // resolved against.
        HealthCardHelper.init(app);
        JSONObject user = server.table("users").getJSONObject(0);
        // The seeded user row is changed in place before a session is opened for it.
        user.put("mustModifyPwd", false);
        LoginUserVo login = new LoginUserVo();
        // The token and sn saved here are what the request must carry as headers.
        login.token = server.openSession(user);
        login.sn = user.getString("sn");
        UserSession.saveLoginUser(login);
        FamilyVo member = new FamilyVo();
        member.realname = "张三";
        member.cardtype = "1";
        member.idcard = "460100199001011230";
        member.sexcode = 1;
        member.birthdate = "1990-01-01";
        member.nation = "01";
        member.relation = "0";
        member.patientcode = "P0001001";
        // The common model's card type "1" is expected to reach the request as "01" after
        // syncLoginInfo converts it.
        CacheManager.getInstance().put("SelectedFamilyVo", member);
        HealthCardHelper.syncLoginInfo();
        com.dallavan.mhealthp.healthcard.model.FamilyVo family = HealthCardManager.getInstance().getFamily();
        assertEquals(app.getPackageName(), HealthCardManager.getInstance().getPackageName());

        String path = "auth/electronicHealthCard/getElectronicHealthCard";
        HospitalServer.Handler handler = server.handler(path);
        List<Call> received = new ArrayList<>();
        // Records each call and still answers with the seeded handler, so the reply is the real
        // one.
        server.route(path, call -> {
            received.add(call);
            return handler.handle(call);
        });
        try {
            new ApiRequest().setUrl("api/" + path)
                    .addParam("idType", family.certificate.certificateType)
                    .addParam("idNo", family.certificate.certificateNo)
                    .addParam("patientId", family.mpiId)
                    .onSuccess((code, data, message) -> success = new String[]{code, data, message})
                    .onFail((code, message) -> failMessage = message)
                    .onFinish(() -> finished = true)
                    .execute(null);
            // Polls for up to 500 × 10 ms = 5 s, idling the main looper each time, because the
            // callbacks are posted there.
            for (int i = 0; i < 500 && !finished; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The original handler is restored even on failure, because the server is shared.
            server.route(path, handler);
        }

        assertTrue(finished);
        assertEquals(1, received.size());
        Call call = received.get(0);
        assertEquals(login.token, call.header("token"));
        assertEquals("SN10001", call.header("sn"));
        assertNotNull(call.header("sign"));
        assertEquals("01", call.param("idType"));
        assertEquals("460100199001011230", call.param("idNo"));
        assertEquals("P0001001", call.param("patientId"));
        // If the query failed, its message becomes the assertion message.
        assertNotNull(failMessage, success);
        JSONObject card = JSON.parseObject(success[1]);
        assertEquals("1", card.getString("verifyState"));
        assertEquals("EHC4600000000001", card.getString("ehealthCardId"));
    }
}
