/*
 * Checks that the check-appointment module is fully set up once AppointmentHelper.init has run and
 * a session token and device sn are set on CheckAppointConfig. It also checks that the module can
 * send a signed settings-list request that HospitalServer answers with code 200. The answer comes
 * back through RxJava on the main thread. The test therefore idles the main looper until the
 * subscriber stores either the answer or the error. It then parses the result wrapper and its data
 * into parameter key/value pairs and checks a few values.
 */
package com.dallavan.checkappointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.HospitalServer;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.c.UserType;
import com.dallavan.checkappointment.model.SystemConfigVo;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkcommon.http.HttpBaseResultVo;
import com.dallavan.hlwyy.pub.helper.AppointmentHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CheckAppointConfig as AppointmentHelper sets it up at the app's start, with the session that
 * MyQueueFragment hands it, sending the settings list request of the check-appointment home to
 * the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckAppointConfigTest {

    /**
     * The eight setting keys asked for; seven come back, and EA_update_Times is not among them.
     */
    private static final String[] CONFIG_KEYS = {"EA_auto_cxl_lim", "EA_is_charge", "EA_cxl_appt_ddl", "EA_reappt_adv_lim",
            "EA_checkin_type", "EA_checkin_adv_lim", "EA_checkin_dist", "EA_update_Times"};

    /**
     * Set by the subscriber: the raw JSON answer, or the error that ended the request.
     */
    private String answer;
    private Throwable error;

    @Before
    public void setUp() throws Exception {
        HospitalServer server = HospitalServer.shared();
        JSONObject user = server.table("users").getJSONObject(0);
        AppointmentHelper.init(RuntimeEnvironment.getApplication());
        // The token comes from a session opened for the first seeded user, and the sn from the
        // same user, so the two headers belong together.
        CheckAppointConfig.setToken(server.openSession(user));
        CheckAppointConfig.setDeviceSn(user.getString("sn"));
    }

    @Test
    public void settingsListIsSignedAndAnswered() {
        // None of these is set by this test, so all of them come from AppointmentHelper.init
        // alone.
        assertEquals(UserType.HWLYY, CheckAppointConfig.getUserType());
        assertNotNull(CheckAppointConfig.getInstance().getOrganizationProvider());
        assertNotNull(CheckAppointConfig.getInstance().getPatientRequester());
        assertNotNull(CheckAppointConfig.getInstance().getLoginRequester());
        assertNotNull(CheckAppointConfig.getInstance().getDistanceCalculator());
        assertNotNull(CheckAppointConfig.getInstance().getExitCallback());

        // subscribeOn moves the call to an IO thread and observeOn posts its result to the main
        // looper, which only runs when the loop below idles it.
        HttpRequestBuilder.create()
                .addHeader("X-Service-Id", "hcn.checkAppointmentService")
                .addHeader("X-Service-Method", "queryExPropertyData")
                .url("sysParameter/getSysParameterList")
                .addParam("parameterKeyList", Arrays.asList(CONFIG_KEYS))
                .addParam("hospitalCode", "")
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> answer = s, e -> error = e);
        // Waits ten seconds at most; Thread.yield gives the IO thread room between idles.
        long end = System.currentTimeMillis() + 10000;
        while (answer == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // The error's text is the assertion message, so a failed request shows its cause.
        assertNull(String.valueOf(error), error);
        assertNotNull("no answer", answer);

        // code 200, not -4: the server's sign over the headers and params it got matches the app's
        HttpBaseResultVo base = JSON.parseObject(answer, HttpBaseResultVo.class);
        // The server's message is shown if the code is not 200.
        assertEquals(base.getMsg(), 200, base.code);
        List<SystemConfigVo> list = JSON.parseArray(base.data, SystemConfigVo.class);
        Map<String, String> params = new HashMap<>();
        for (SystemConfigVo config : list) {
            params.put(config.getParameterKey(), config.getParameterValue());
        }
        // There must be seven distinct keys, all from the requested set: a repeated key would
        // lower the count, and an unrequested key fails containsAll.
        assertEquals(7, params.size());
        assertTrue(Arrays.asList(CONFIG_KEYS).containsAll(params.keySet()));
        assertEquals("15", params.get("EA_auto_cxl_lim"));
        assertEquals("1", params.get("EA_is_charge"));
        assertEquals("500", params.get("EA_checkin_dist"));
        assertNull(params.get("EA_update_Times"));
    }
}
