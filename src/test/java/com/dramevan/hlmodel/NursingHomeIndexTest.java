/*
 * Sets up the nursing module, then asks BSINCPManager for the merchant's home page and opens that
 * page through HuliyunManager. settle waits on AsyncTask's serial executor and idles the main
 * looper, so the results of the module's background requests are applied before each assertion.
 * The second half switches to an unknown merchant and checks that the page started is the
 * environment's default URL.
 */
package com.dramevan.hlmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallavan.backend.HospitalServer;
import com.dallavan.huliyun.HuliyunManager;
import com.dramevan.hlmodel.bsincp.BSINCPManager;
import com.dramevan.hlmodel.view.HealthyCareCommonActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The nursing module as HuliyunManager sets it up at the start (merchant "ywhlw", environment 1,
 * switches off): its home-index request goes to the gateway of the backend replacement, and the
 * page it names opens in HealthyCareCommonActivity; an unknown merchant gets the environment's
 * default page.
 */
@RunWith(RobolectricTestRunner.class)
public class NursingHomeIndexTest {

    private static final String HOME = "https://nurse.example/ywhlw/patient/index.html?tenantCode=ywhlw";

    @Test
    public void homeIndexOfTheMerchantOpensElseTheDefaultPage() throws Exception {
        // Makes sure the shared backend exists before the manager's first request.
        HospitalServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        HuliyunManager.getInstance(app).init();
        BSINCPManager manager = BSINCPManager.getInstance(app);
        assertEquals("ywhlw", manager.getMerchantCode());
        assertEquals(1, manager.getEnvironment());
        assertFalse(manager.isEnabled());
        settle();

        // the answer to the tenant and portal of the request body, kept: loadUrl answers at once
        String[] got = new String[1];
        // The callback runs before loadUrl returns, so got[0] is already set on the next line; the
        // URL it answers carries &platform=android.
        manager.loadUrl(app, "ywhlw", url -> got[0] = url);
        assertEquals(HOME + "&platform=android", got[0]);

        HuliyunManager.getInstance(app).openUrl(HOME);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HealthyCareCommonActivity.class.getName(), intent.getComponent().getClassName());
        HealthyCareCommonActivity page = Robolectric.buildActivity(HealthyCareCommonActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview);
        assertEquals(HOME + "&platform=android", shadowOf(webView).getLastLoadedUrl());
        // The page is loaded with a Referer header that names the test gateway.
        assertEquals("https://test-gateway.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("关闭", ((TextView) page.findViewById(R.id.title_bar_right_txt)).getText().toString());
        assertFalse(page.findViewById(R.id.tv_set).isShown());

        // no such merchant: the gateway answers 404 without a body, the page is the default one
        manager.updateMerchantCode("nosuch");
        settle();
        intent = shadowOf(app).getNextStartedActivity();
        // The default page has no query string, so platform is added with ? instead of &.
        assertEquals(BSINCPManager.getUrlForEnvironment(1) + "?platform=android", intent.getStringExtra("url"));
        // The intent carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from a context that is not an activity, such as the application.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Waits for the module's AsyncTask (they run one after another) and runs its result on the
     * main thread.
     */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
