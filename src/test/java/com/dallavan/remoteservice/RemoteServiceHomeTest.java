/*
 * Robolectric tests of the remote-service home and its web handler screen, run against the test
 * server. The home test waits for the unpaid-fee badge, lays out the window so the badge has a
 * size, and follows the waiting tile. The web tests call the page's WebViewClient and
 * WebChromeClient hooks directly through the WebView shadow, standing in for what the page's
 * script would trigger. They then check the result through the router, the started intent or the
 * server's payTrades table.
 */
package com.dallavan.remoteservice;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.common.WebScreensTest.pick;
import static com.dallavan.common.WebScreensTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.CommonTestApp;
import com.dallavan.queue.activity.CloudQueueActivity;
import com.dallavan.remoteservice.activity.RemoteServiceHandlerWebActivity;
import com.dallavan.remoteservice.activity.RemoteServiceHomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Remote service home: the unpaid cloud fee lights the payment badge, and the waiting tile
 * opens the cloud waiting room; its web page's hooks pay a drug order to the pharmacy's merchant
 * (a zero amount starts nothing) and open the consultations, and it gets the pictures picked for it through the app's
 * file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceHomeTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    @Test
    public void unpaidCloudFeeShowsTheBadgeAndTheWaitingTileOpensTheQueue() throws Exception {
        RemoteServiceHomeActivity home = open(ARouter.getInstance().build("/remoteservice/RemoteServiceHomeActivity"), RemoteServiceHomeActivity.class);
        View badge = home.findViewById(R.id.cloud_pay_indicator);
        // The badge is shown only after the home's query finds an unpaid cloud fee.
        await(() -> badge.getVisibility() == View.VISIBLE);
        View window = badge.getRootView();
        // Robolectric does not lay out the window on its own, so it is measured and laid out at
        // 480x800. Without this the badge's width and height stay 0.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        assertTrue("the badge has no size", badge.getWidth() > 0 && badge.getHeight() > 0);
        CommonTestApp.assertFilled(badge);

        click(home.findViewById(R.id.waitting_layout));
        assertEquals(CloudQueueActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void webPageGetsPickedPicturesThroughTheAppsProvider() throws Exception {
        // Camera and storage are granted up front so the chooser proceeds without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RemoteServiceHandlerWebActivity screen = open(ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity")
                .withString("url", CommonTestApp.server.getHost() + "/queryOnline/#/consult"), RemoteServiceHandlerWebActivity.class);
        WebView webView = screen.findViewById(R.id.web_view);
        List<Uri[]> answers = new ArrayList<>();
        // Each Uri array passed back to the page is collected, so the test can count the answers
        // and read them.
        ValueCallback<Uri[]> chooser = answers::add;
        // The chooser is started as the WebView would start it, with no FileChooserParams.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chooser, null);
        // Idling lets the chooser's pending work run before a picture is picked.
        CommonTestApp.idle();
        pick(screen, picture("tongue.png"));
        await(() -> answers.size() == 1);
        // The picked file is handed to the page as a content URI under the app's FileProvider
        // authority.
        assertEquals("com.dallavan.xamrmyy.pub.provider", answers.get(0)[0].getAuthority());
    }

    @Test
    public void webPageHooksPayDrugsToThePharmacyAndOpenTheConsultations() throws Exception {
        RemoteServiceHandlerWebActivity screen = open(ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity"), RemoteServiceHandlerWebActivity.class);
        WebView webView = screen.findViewById(R.id.web_view);
        WebViewClient page = shadowOf(webView).getWebViewClient();
        JSONObject pay = new JSONObject();
        pay.put("amt", 0);
        // A pay request with amount 0 is not handled, so the hook returns false and no payment
        // starts.
        assertFalse(page.shouldOverrideUrlLoading(webView, "app://queryOnlinePay?param=" + Uri.encode(pay.toJSONString())));
        assertTrue(page.shouldOverrideUrlLoading(webView, "app://toQueryOnlineList"));
        // The list hook is handled and routes to the consultation records.
        CommonTestApp.assertRequested("/remoteservice/MyConsultationRecordActivity");

        // A fresh screen is opened for the drug payment.
        screen = open(ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity"), RemoteServiceHandlerWebActivity.class);
        webView = screen.findViewById(R.id.web_view);
        // The pay parameters go as JSON, URL-encoded into the param query, including the
        // pharmacy's merchant number and the order in body.
        pay.put("amt", 36.5);
        pay.put("payType", "7-16");
        pay.put("hospitalCode", "460631436");
        pay.put("merchantNo", "PH0001");
        pay.put("merchantName", "大药房");
        pay.put("body", "{\"orderId\":\"DO1001\"}");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://drugPay?param=" + Uri.encode(pay.toJSONString())));
        // The payment is confirmed when the server records a trade under the pharmacy's merchant
        // number.
        await(() -> CommonTestApp.server.data.getJSONArray("payTrades").stream()
                .anyMatch(trade -> "PH0001".equals(((JSONObject) trade).getString("merchantNo"))));
    }
}
