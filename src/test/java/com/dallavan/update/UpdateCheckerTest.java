/*
 * Runs UpdateChecker against the shared HospitalServer, with its "version" route wrapped so each
 * query is recorded, then pumps the main looper until an alert dialog appears or ten seconds pass.
 * The test checks the single query sent, the dialog's message and buttons, and the AppConfig flags
 * the checker leaves set. tearDown clears those flags because they are static and would otherwise
 * carry into later tests.
 */
package com.dallavan.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.HospitalServer;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.common.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The update check as MainTabActivity runs it on resume: UpdateChecker sends the version query
 * with the installed version, and the newer release the server answers is offered in a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @After
    public void tearDown() {
        AppConfig.updateDialogShowing = false;
        AppConfig.optionalDialogShown = false;
    }

    @Test
    public void newerReleaseIsOffered() throws Exception {
        HospitalServer server = HospitalServer.shared();
        AppContext.init(RuntimeEnvironment.getApplication());
        List<JSONObject> received = new ArrayList<>();
        HospitalServer.Handler version = server.handler("version");
        // The wrapper keeps a clone of each call's params as it arrives, then hands the call to
        // the route's own handler, so the server answers exactly as before.
        server.route("version", call -> {
            received.add((JSONObject) call.params.clone());
            return version.handle(call);
        });
        try {
            BaseLoadingActivity activity = Robolectric.buildActivity(BaseLoadingActivity.class).setup().get();
            new UpdateChecker(activity).checkUpdate(activity, true);
            // The dialog appears only after the server's answer has been handled, so the main
            // looper is idled again and again. The deadline bounds the wait, and a timeout
            // surfaces below as the null-dialog assertion.
            long end = System.currentTimeMillis() + 10000;
            while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
        } finally {
            // Restored in finally because the server is shared: a failure above must not leave the
            // recording route in place for later tests.
            server.route("version", version);
        }

        assertEquals(1, received.size());
        assertEquals("android_pub", received.get(0).getString("appcode"));
        assertEquals("1.0.0", received.get(0).getString("appversion"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no update dialog", dialog);
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("1.新增检查预约、手术查询\n2.修复已知问题"));
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(AppConfig.updateDialogShowing);
        // The release answered is not a forced one, so the checker marks the optional dialog as
        // shown.
        assertTrue(!AppConfig.forceUpdate && AppConfig.optionalDialogShown);
    }
}
