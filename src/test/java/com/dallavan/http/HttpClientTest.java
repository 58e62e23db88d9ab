/*
 * Tests HttpClient end to end against the in-process backend. setUp opens a session for the first
 * user and caches its token and sn before HttpInitializer configures the client. Each request
 * either goes through the test's envelope parser as an Observable or through a callback. Results
 * are collected in the shared fields result, error and done, which idleUntilDone waits on while
 * running the main looper. The second test shows how a missing parameter, an expired token and a
 * forged sign come back.
 */
package com.dallavan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.HospitalServer;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.hlwyy.pub.helper.HttpInitializer;
import com.dallavan.http.callback.HttpCallback;
import com.dallavan.http.exception.ApiException;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.http.observer.OptionalValue;
import com.dallavan.http.parser.IParser;
import com.dallavan.http.util.TypeUtil;

import java.util.List;

import io.reactivex.Observable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HttpClient set up by HttpInitializer against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Unwraps the envelope as common.response.ObjectResponseParser does: code 200 gives data as T,
     * another code an ApiException with the server's message.
     */
    static class EnvelopeParser<T> implements IParser<T> {
        @Override
        public T parse(String response) throws ApiException {
            // Parses the whole body; code 200 is the only success.
            JSONObject envelope = JSON.parseObject(response);
            if (envelope.getIntValue("code") != 200) {
                throw new ApiException(envelope.getString("msg"));
            }
            String data = envelope.getString("data");
            // data is parsed again as the anonymous subclass's type argument, which is why callers
            // write new EnvelopeParser<...>() {}. A missing data field gives null.
            return data == null ? null : JSON.parseObject(data, TypeUtil.getGenericType(this, 0));
        }
    }

    /**
     * Shared between the request helpers and the callbacks. subscribe resets result and error, and
     * idleUntilDone resets done.
     */
    private Object result;
    private HttpException error;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        HospitalServer server = HospitalServer.shared();
        AppContext.init(RuntimeEnvironment.getApplication());
        JSONObject user = server.table("users").getJSONObject(0);
        // The token comes from a session the backend opens for the first users row; sn is stored
        // alongside it.
        CacheManager.getInstance().put("token", server.openSession(user));
        CacheManager.getInstance().put("sn", user.getString("sn"));
        // Must run after the token and sn are cached.
        HttpInitializer.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedRequestsGetParsedEnvelopes() {
        JSONObject text = await(HttpClient.getInstance()
                .header("t", "1")
                .url("auth/sysCopywriting/getSysCopywriting")
                .addParam("hospitalCode", "460631436")
                .addParam("code", "US_privacy_protect")
                .request(new EnvelopeParser<JSONObject>() {
                }));
        assertEquals("隐私保护指引", text.getString("title"));
        assertEquals("2.0", text.getString("versionNo"));

        List<JSONObject> guides = await(HttpClient.getInstance()
                .url("navigation/queryNavigationSetting")
                .addParam("hospitalCode", "460631436")
                .addParam("moduleCode", "004000")
                .addParam("guideCode", 2)
                .request(new EnvelopeParser<List<JSONObject>>() {
                }));
        assertEquals(1, guides.size());
        assertEquals("去报告打印机", guides.get(0).getString("guideName"));

        // execute with an HttpCallback<JSONObject> gets the whole envelope, not just data. Without
        // the guideCode filter used above, data holds two entries instead of one.
        HttpClient.getInstance()
                .url("navigation/queryNavigationSetting")
                .addParam("hospitalCode", "460631436")
                .addParam("moduleCode", "004000")
                .execute(new HttpCallback<JSONObject>() {
                    @Override
                    protected void onSuccess(JSONObject envelope) {
                        result = envelope;
                        done = true;
                    }

                    @Override
                    public void onFailure(HttpException e) {
                        error = e;
                        done = true;
                    }
                });
        idleUntilDone();
        assertEquals(200, ((JSONObject) result).getIntValue("code"));
        assertEquals(2, ((JSONObject) result).getJSONArray("data").size());
    }

    @Test
    public void errorCodesBecomeHttpException() {
        awaitError(HttpClient.getInstance()
                .url("auth/sysCopywriting/getSysCopywriting")
                .addParam("hospitalCode", "460631436")
                .request(new EnvelopeParser<JSONObject>() {
                }));
        assertEquals("code不能为空", error.getMessage());

        CacheManager.getInstance().put("token", "expired");
        // An expired token is not turned into an error here. The raw request, mapped through
        // OptionalValue.of, delivers the body, whose envelope code is -99.
        String body = await(HttpClient.getInstance()
                .url("auth/sysCopywriting/getSysCopywriting")
                .addParam("hospitalCode", "460631436")
                .addParam("code", "US_privacy_protect")
                .request()
                .map(OptionalValue::of));
        assertEquals(-99, JSON.parseObject(body).getIntValue("code"));

        // Replaces the signing step with one that puts a wrong sign header, which the backend
        // rejects. The processor stays set for the rest of this test.
        HttpClient.setParamsProcessor((headers, params) -> {
            headers.put("sign", "forged");
            return new RequestData(headers, params);
        });
        awaitError(HttpClient.getInstance()
                .url("navigation/queryNavigationSetting")
                .addParam("hospitalCode", "460631436")
                .addParam("moduleCode", "004000")
                .request(new EnvelopeParser<List<JSONObject>>() {
                }));
        assertEquals("校验不通过", error.getMessage());
    }

    @SuppressWarnings("unchecked")
    private <T> T await(Observable<OptionalValue<T>> observable) {
        subscribe(observable);
        // The error's message is used as the assertion message, so a failed request shows the
        // server's reason.
        assertNull(error == null ? null : error.getMessage(), error);
        return (T) result;
    }

    private <T> void awaitError(Observable<OptionalValue<T>> observable) {
        subscribe(observable);
        assertNotNull(error);
    }

    private <T> void subscribe(Observable<OptionalValue<T>> observable) {
        // Cleared for each request so a value left from the earlier call can't pass as this one's.
        result = null;
        error = null;
        observable.subscribe(new ApiObserver<T>() {
            @Override
            protected void onSuccess(T t) {
                result = t;
                done = true;
            }

            @Override
            public void onError(HttpException e) {
                error = e;
                done = true;
            }
        });
        idleUntilDone();
    }

    /**
     * Runs the main looper, where HttpClient delivers, until the answer has come.
     */
    private void idleUntilDone() {
        // Allows up to ten seconds of wall time. Each round runs posted main-looper work and
        // yields so the network thread can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", done);
        // Reset so the next request waits for its own answer.
        done = false;
    }
}
