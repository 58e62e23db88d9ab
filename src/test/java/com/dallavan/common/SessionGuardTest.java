/*
 * Checks how a common screen reacts when one of its requests meets the server's re-login answer or
 * its forced password change answer. Each test first makes the screen look like the top of the
 * app's task through the shadow ActivityManager, because the guard checks the running tasks before
 * it shows a dialog. It then opens the screen, lets a request go out, waits for the AlertDialog
 * and presses one of its buttons. The asserts check the session and the route that follow.
 */
package com.dallavan.common;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.activity.SelectHospAreaActivity;
import com.dallavan.common.activity.common.WebUriHandlerActivity;
import com.dallavan.common.model.HospAreaVo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The session guard of every common screen: the server's re-login answer and its forced password
 * change answer, met by a request of the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionGuardTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    /**
     * Puts the screen on top of the app's task, where the guard looks before showing a dialog.
     */
    private static void inFront(Class<? extends Activity> screen) {
        // A single fake task whose top activity is the given class; setTasks replaces any earlier
        // list, so the last call wins.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Polls for a dialog that both exists and is showing, since the dialog only appears after
        // the request's answer arrives.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void expiredLoginLeadsToTheLoginScreen() throws Exception {
        ArrayList<HospAreaVo> areas = new ArrayList<>(JSON.parseArray(
                CommonTestApp.server.table("hospitalAreas").toJSONString(), HospAreaVo.class));
        // This must come before open so that the guard sees this screen on top when the answer
        // comes in.
        inFront(SelectHospAreaActivity.class);
        SelectHospAreaActivity screen = open(ARouter.getInstance().build("/common/SelectHospAreaActivity")
                .withString("operation", "guide")
                .withParcelableArrayList("hospAreaList", areas), SelectHospAreaActivity.class);
        // The token is replaced only after the screen has opened, so the tap's request is the one
        // that carries the value the server rejects.
        CacheManager.getInstance().put("token", "expired");

        CommonTestApp.row(screen.findViewById(R.id.recyclerview), 0).performClick();
        AlertDialog dialog = awaitDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());

        // Confirming clears the session, finishes the screen and routes to the login path, as the
        // asserts below check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(UserSession.isLogin());
        assertNull(UserSession.getLoginUser());
        assertTrue(screen.isFinishing());
        CommonTestApp.assertRequested("/account/LoginActivity");
    }

    @Test
    public void passwordChangeCanBePutOff() throws Exception {
        // In digital-ward mode the screen reads the selected family from the cache, so the self
        // family is stored before opening.
        CacheManager.getInstance().put("SelectedFamilyVo", UserSession.getSelfFamily());
        // Setting the flag on the server's user record makes the server's answers carry the
        // password change code.
        CommonTestApp.user.put("mustModifyPwd", true);
        inFront(WebUriHandlerActivity.class);
        open(ARouter.getInstance().build("/common/WebUriHandlerActivity")
                .withString("digitalWardType", "02"), WebUriHandlerActivity.class);
        AlertDialog dialog = awaitDialog();
        assertEquals("您的密码安全性较低，请修改密码", shadowOf(dialog).getMessage().toString());

        // The negative button puts the change off; the await waits until the request this starts
        // has cleared the flag in the server's record, and the session stays logged in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !CommonTestApp.user.getBooleanValue("mustModifyPwd"));
        assertTrue(UserSession.isLogin());
    }
}
