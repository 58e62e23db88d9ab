package com.dallavan.remoteservice;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.common.WebScreensTest.pick;
import static com.dallavan.common.WebScreensTest.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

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
 * J55 remote service home: the unpaid cloud fee lights the payment badge, and the waiting tile
 * opens the cloud waiting room; its web page gets the pictures picked for it through the app's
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
        await(() -> badge.getVisibility() == View.VISIBLE);

        click(home.findViewById(R.id.waitting_layout));
        assertEquals(CloudQueueActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void webPageGetsPickedPicturesThroughTheAppsProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RemoteServiceHandlerWebActivity screen = open(ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity")
                .withString("url", CommonTestApp.server.getHost() + "/queryOnline/#/consult"), RemoteServiceHandlerWebActivity.class);
        WebView webView = screen.findViewById(R.id.web_view);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> chooser = answers::add;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, chooser, null);
        CommonTestApp.idle();
        pick(screen, picture("tongue.png"));
        await(() -> answers.size() == 1);
        assertEquals("com.dallavan.xamrmyy.pub.provider", answers.get(0)[0].getAuthority());
    }
}
