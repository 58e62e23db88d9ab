/*
 * Feeds app and tel links to the about page's WebViewClient and checks the intents it starts. A
 * doctor link becomes a doctor-page intent carrying the parsed codes. A tel link asks first and
 * only calls after the positive button. A map link, with no position available, ends in a dialog
 * whose positive button opens the location settings.
 */
package com.dallavan.hosp;

import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hosp.activity.HospIntroduceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Hospital introduction: the about page and its links to a doctor's page, to a call and to
 * the map (where the device gives no position here, the page offers the location settings).
 */
@RunWith(RobolectricTestRunner.class)
public class HospIntroduceTest {

    @Test
    public void aboutPageLinksOpenTheDoctorTheCallAndTheLocationSettings() throws Exception {
        CommonTestApp.start();
        // The phone and location permissions are granted up front, so no permission prompt stands
        // between a link and the intent it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HospIntroduceActivity intro = open(ARouter.getInstance().build("/hosp/HospIntroduceActivity")
                .withString("url", H5PageUrls.getAboutUrl()).withString("title", "医院介绍"), HospIntroduceActivity.class);
        WebView web = intro.findViewById(com.dallavan.common.R.id.web_view);
        WebViewClient page = shadowOf(web).getWebViewClient();

        // True means the client handled the link itself instead of loading it. The query's
        // doctorCode arrives as the docCode extra, and hospAreaCode arrives inside the parcelled
        // HospAreaVo.
        assertTrue(page.shouldOverrideUrlLoading(web, "app://doctor?doctorCode=D1001&departmentCode=0101&hospAreaCode=460631436&hospitalName=示例市人民医院"));
        Intent doctor = nextStarted();
        assertEquals("com.dallavan.appoint.activity.DocHomeActivity", doctor.getComponent().getClassName());
        assertEquals("D1001", doctor.getStringExtra("docCode"));
        assertEquals("460631436", ((HospAreaVo) doctor.getParcelableExtra("hospAreaVo")).code);

        assertTrue(page.shouldOverrideUrlLoading(web, "tel://0898-66000001"));
        // The negative button closes the confirmation without starting anything, so the next
        // started activity is null. The link is then sent again to get a fresh dialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        page.shouldOverrideUrlLoading(web, "tel://0898-66000001");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed URI drops the two slashes after tel:, as the expected data string shows.
        assertEquals("tel:0898-66000001", call.getDataString());

        assertTrue(page.shouldOverrideUrlLoading(web, "app://map?latitude=20.02&longitude=110.33&title=示例市人民医院"));
        // The map link's failure dialog only appears after queued main-looper work has run.
        CommonTestApp.idle();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        click(failed.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }
}
