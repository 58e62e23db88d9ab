/*
 * Checks that once BlfySdkHelper is initialised and has synced a saved login, an ApiRequest for
 * the copywriting text reaches HospitalServer with that login's token, device sn, a sign and the
 * configured hospital code, and that the success callback gets the expected title and content. The
 * test wraps the server's own handler for the path so each Call is recorded, then sends the
 * request. It pumps the main looper until the completion callback sets finished. Afterwards the
 * original handler is put back, so the server's route table is left as it was.
 */
package com.dallavan.blfy.net;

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
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.hlwyy.pub.helper.BlfySdkHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The medical-record copy module as BlfySdkHelper sets it up at start and before a blfy page:
 * the copywriting request goes, signed with the login, to the base URL the helper gave.
 */
@RunWith(RobolectricTestRunner.class)
public class CopywritingRequestTest {

    /**
     * Filled by the request's callbacks: code, data and message of a success, the message of a
     * failure, and whether onComplete ran.
     */
    private String[] success;
    private String failMessage;
    private boolean finished;

    @Test
    public void copywritingIsSignedWithTheLoginTheHelperSynced() throws Exception {
        HospitalServer server = HospitalServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        BlfySdkHelper.getInstance().init(app);
        // The first seeded user; openSession returns the token that the request is then expected
        // to carry in its header.
        JSONObject user = server.table("users").getJSONObject(0);
        user.put("mustModifyPwd", false);
        LoginUserVo login = new LoginUserVo();
        login.token = server.openSession(user);
        login.sn = user.getString("sn");
        login.hospitalCode = user.getString("hospitalCode");
        UserSession.saveLoginUser(login);
        // The login is saved before syncLoginInfo runs, so there is a saved login for the helper
        // to sync into BlfyConfig.
        BlfySdkHelper.getInstance().syncLoginInfo();
        assertEquals(app.getPackageName(), BlfyConfig.getInstance().getPackageName());

        String path = "auth/sysCopywriting/getSysCopywriting";
        HospitalServer.Handler handler = server.handler(path);
        List<Call> received = new ArrayList<>();
        // Every call goes on to the original handler, so the answer is unchanged; the Call is kept
        // for the header and param checks below.
        server.route(path, call -> {
            received.add(call);
            return handler.handle(call);
        });
        try {
            new ApiRequest().setUrl("api/" + path)
                    .addParam("code", "MEDICAL_RECORD_APPLY_TIPS")
                    .addParam("hospitalCode", BlfyConfig.getInstance().getHospitalCode())
                    .onSuccess((code, data, message) -> success = new String[]{code, data, message})
                    .onFail((code, message) -> failMessage = message)
                    .onComplete(() -> finished = true)
                    .execute(null);
            // At most 500 rounds of 10 ms, about five seconds; idling the main looper runs the
            // callbacks posted there.
            for (int i = 0; i < 500 && !finished; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Put back even when the request throws, so the recording wrapper never stays on the
            // server after this test.
            server.route(path, handler);
        }

        assertTrue(finished);
        assertEquals(1, received.size());
        Call call = received.get(0);
        assertEquals(login.token, call.header("token"));
        assertEquals("SN10001", call.header("sn"));
        assertNotNull(call.header("sign"));
        assertEquals("460631436", call.param("hospitalCode"));
        // A failure leaves success null, and its message then becomes the assertion message.
        assertNotNull(failMessage, success);
        assertEquals("200", success[0]);
        TextConfigVo text = JSON.parseObject(success[1], TextConfigVo.class);
        assertEquals("病历复印申请须知", text.title);
        assertTrue(text.content.startsWith("<p>申请病历复印"));
    }
}
