/*
 * Runs HttpRequest calls against HospitalServer.shared() and records what reaches each callback.
 * setUp opens a server session for the first user with the password change flag off, and stores
 * its token and sn in CacheManager, from where the requests send them. The test registers on
 * EventBus to collect the events posted for account codes. run clears the recorded results,
 * attaches onSuccess, onFail and onFinish, executes the request, and then sleeps and idles the
 * main looper until onFinish has fired.
 */
package com.dallavan.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.HospitalServer;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HttpRequest against the backend replacement: FORM, JSON and multipart calls, the envelope, the
 * error paths and the account codes (-98, -99, -500) with their events.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * The shared instance; setUp resets mustModifyPwd on its first user every time because
     * passwordChangeCodeUntilCancelled sets it.
     */
    private HospitalServer server;
    private JSONObject user;
    /**
     * Holds message, data and properties from onSuccess, or stays null if onSuccess never ran.
     */
    private String[] success;
    private int failCode;
    private String failMessage;
    private boolean finished;
    private final List<Event> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = HospitalServer.shared();
        AppContext.init(RuntimeEnvironment.getApplication());
        user = server.table("users").getJSONObject(0);
        user.put("mustModifyPwd", false);
        // openSession issues the token the server accepts for this user;
        // loginElsewhereClearsTheSession opens a second session to make this one stale.
        CacheManager.getInstance().put("token", server.openSession(user));
        CacheManager.getInstance().put("sn", user.getString("sn"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void run(HttpRequest request) throws InterruptedException {
        success = null;
        failCode = 0;
        failMessage = null;
        finished = false;
        request.onSuccess((message, data, properties) -> success = new String[]{message, data, properties})
                .onFail((code, message) -> {
                    failCode = code;
                    failMessage = message;
                })
                .onFinish(() -> finished = true)
                .execute(this);
        // Waits at most 500 rounds of 10 ms, about five seconds, and idles the main looper each
        // round so posted callbacks run; the assert fails the test if onFinish never fired.
        for (int i = 0; i < 500 && !finished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished);
    }

    @Test
    public void formCallGivesMessageAndData() throws Exception {
        run(new HttpRequest().setUrl("auth/sysCopywriting/getSysCopywriting")
                .setType(HttpRequest.RequestType.FORM)
                .addParam("hospitalCode", "460631436")
                .addParam("code", "US_privacy_protect"));
        // failMessage serves as the assert message, so a failed call reports the server's text.
        assertNotNull(failMessage, success);
        assertEquals("成功", success[0]);
        assertEquals("隐私保护指引", JSON.parseObject(success[1]).getString("title"));
    }

    @Test
    public void jsonCallIsSignedAndSendsLists() throws Exception {
        run(new HttpRequest().setUrl("sysParameter/getSysParameterList")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("hospitalCode", "460631436")
                .addParam("parameterKeyList", Arrays.asList("OA_pay_type", "hospital_navigation_flag")));
        assertNotNull(failMessage, success);
        assertEquals(2, JSON.parseArray(success[1]).size());
    }

    @Test
    public void errorCodeReachesOnFailWithServerMessage() throws Exception {
        run(new HttpRequest().setUrl("util/getDictionaryListByDictionaryId")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("dictionaryId", "unknown"));
        assertNull(success);
        // A server error passes both its code, 400, and its message to onFail, and onSuccess is
        // not called.
        assertEquals(400, failCode);
        assertEquals("字典unknown不存在", failMessage);
    }

    @Test
    public void networkFailureReachesOnFail() throws Exception {
        run(new HttpRequest().setUrl("no/such/path"));
        assertNull(success);
        // An unknown path reaches onFail with -1 rather than a server code.
        assertEquals(-1, failCode);
    }

    @Test
    public void filesGoAsMultipartUpload() throws Exception {
        File first = File.createTempFile("first", ".png");
        File second = File.createTempFile("second", ".jpg");
        // Only the first file gets content while the second stays empty; both are still uploaded,
        // which gives two URLs.
        try (FileOutputStream out = new FileOutputStream(first)) {
            out.write(new byte[]{1, 2, 3});
        }
        run(new HttpRequest().setUrl("upload/uploadImage")
                .setType(HttpRequest.RequestType.JSON)
                .setFileKey("images")
                .setFiles(new String[]{first.getPath(), second.getPath()}));
        assertNotNull(failMessage, success);
        List<String> urls = JSON.parseArray(success[1], String.class);
        assertEquals(2, urls.size());
        // Reading the first URL back returns the three written bytes, so the upload kept the
        // file's content.
        HttpURLConnection connection = (HttpURLConnection) new URL(urls.get(0)).openConnection();
        byte[] bytes = new byte[3];
        assertEquals(3, connection.getInputStream().read(bytes));
        assertEquals(3, bytes[2]);
    }

    @Test
    public void captchaIsCheckedBeforeTheSmsCode() throws Exception {
        String mobile = "13800000009";
        // Fetching the captcha image makes the server record a captcha for this number, which the
        // test then reads from the server data.
        new URL(server.getHost() + "/base-service/api/securityCodeImage/getCheckCodeImg?phoneNo=" + mobile)
                .openConnection().getInputStream().close();
        String captcha = server.data.getJSONObject("captchas").getString(mobile);
        run(new HttpRequest().setUrl("util/phonecode")
                .addParam("userType", "1").addParam("mobile", mobile)
                .addParam("verifyCode", "0000".equals(captcha) ? "1111" : "0000").addParam("moduleType", ""));
        assertEquals("图形验证码错误", failMessage);

        // A fresh image is fetched before the retry, so the check uses the captcha that is current
        // at that moment.
        new URL(server.getHost() + "/base-service/api/securityCodeImage/getCheckCodeImg?phoneNo=" + mobile)
                .openConnection().getInputStream().close();
        captcha = server.data.getJSONObject("captchas").getString(mobile);
        run(new HttpRequest().setUrl("util/phonecode")
                .addParam("userType", "1").addParam("mobile", mobile)
                .addParam("verifyCode", captcha).addParam("moduleType", ""));
        assertNotNull(failMessage, success);
        // Success means the server stored a six-character SMS code for the number.
        assertEquals(6, server.data.getJSONObject("smsCodes").getString(mobile).length());
    }

    @Test
    public void passwordChangeCodeUntilCancelled() throws Exception {
        user.put("mustModifyPwd", true);
        run(new HttpRequest().setUrl("auth/hos/detail").addParam("orgId", "1"));
        // -98 reaches onFail and also posts CommonModifyPassWordEvent; the idle below delivers the
        // posted event before it is read.
        assertEquals(-98, failCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CommonModifyPassWordEvent", events.get(0).tag);

        // cancelPwd clears the flag, and after that the same detail request succeeds.
        run(new HttpRequest().setUrl("auth/ainfo/cancelPwd"));
        assertNotNull(failMessage, success);
        run(new HttpRequest().setUrl("auth/hos/detail").addParam("orgId", "1"));
        assertEquals("BLD460631436", JSON.parseObject(success[1]).getString("navigationUrl"));
    }

    @Test
    public void invalidTokenPostsRelogin() throws Exception {
        CacheManager.getInstance().put("token", "not-a-session");
        run(new HttpRequest().setUrl("auth/ainfo/cancelPwd"));
        // A token the server does not know gives -99 and posts SSOLoginEvent.
        assertEquals(-99, failCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SSOLoginEvent", events.get(0).tag);
    }

    @Test
    public void loginElsewhereClearsTheSession() throws Exception {
        // A second session for the same user makes the stored token stale; the server answers
        // -500, and the client posts SSOLoginEvent and empties the stored token.
        server.openSession(user);
        run(new HttpRequest().setUrl("auth/hos/detail").addParam("orgId", "1"));
        assertEquals(-500, failCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SSOLoginEvent", events.get(0).tag);
        assertEquals("", CacheManager.getInstance().getString("token"));
    }

    @Test
    public void cancelDropsTheAnswerAndFinishes() throws Exception {
        HttpRequest request = new HttpRequest().setUrl("auth/sysCopywriting/getSysCopywriting")
                .addParam("hospitalCode", "460631436")
                .addParam("code", "US_privacy_protect");
        success = null;
        finished = false;
        request.onSuccess((message, data, properties) -> success = new String[]{message, data, properties})
                .onFinish(() -> finished = true)
                .execute(this);
        // Cancelling right after execute: after 300 ms and an idle, onFinish has run but onSuccess
        // has not, so a cancelled request drops its answer and still signals its end.
        request.cancel();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished);
        assertNull(success);
    }
}
