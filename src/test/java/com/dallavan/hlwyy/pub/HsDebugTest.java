package com.dallavan.hlwyy.pub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallavan.backend.HospitalServer;
import com.dallavan.common.UserSession;
import com.dallavan.common.util.ProcessUtils;
import com.dallavan.hlwyy.pub.activity.LoadingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HsDebugTest {
    @Test
    public void debug() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("DBG app=" + app.getClass() + " proc=" + ProcessUtils.getProcessName() + " first=" + UserSession.isFirst() + " inst=" + AppApplication.getInstance());
        HospitalServer server = HospitalServer.shared();
        HospitalServer.Handler h = server.handler("auth/sysCopywriting/getSysCopywriting");
        server.route("auth/sysCopywriting/getSysCopywriting", call -> { System.out.println("DBG call " + call.params + " user=" + call.user); return h.handle(call); });
        com.dallavan.http.HttpClient.getInstance().header("t", "1").url("auth/sysCopywriting/getSysCopywriting")
            .addParam("hospitalCode", (Object) "460631436").addParam("code", (Object) "US_privacy_protect")
            .request(new com.dallavan.common.response.ObjectResponseParser<com.dallavan.common.model.TextConfigVo>() {})
            .subscribe(v -> System.out.println("DBG ok " + v.getRaw()), e -> { System.out.println("DBG err " + e); e.printStackTrace(System.out); });
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("DBG base=" + com.dallavan.common.util.UrlConfig.getBaseServiceUrl() + " host=" + System.getProperty("hospital.host"));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("DBG frags=" + loading.getSupportFragmentManager().getFragments() + " next=" + shadowOf(app).getNextStartedActivity() + " toast=" + ShadowToast.getTextOfLatestToast() + " finishing=" + loading.isFinishing());
    }
}
