/*
 * Drives the account screens with Robolectric against the shared backend replacement. Each test
 * seeds what it needs through account, reaches the screen through a route or a tap, types into
 * fields and checks both the UI and the replacement's stored rows. The helpers share one rhythm:
 * click throttles and idles, await runs the looper until a condition holds, and started takes the
 * next started intent and builds that activity. started must follow the action that starts a
 * screen, because it consumes the intents in the order they were started. The login state lives in
 * UserSession and CacheManager, and account can set it directly.
 */
package com.dallavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.account.activity.AccountSettingActivity;
import com.dallavan.account.activity.ForgetPwdActivity;
import com.dallavan.account.activity.LoginActivity;
import com.dallavan.account.activity.ModifyMobileActivity;
import com.dallavan.account.activity.ModifyPwdActivity;
import com.dallavan.account.activity.NewModifyMobileActivity;
import com.dallavan.account.activity.RegisterActivity;
import com.dallavan.backend.HospitalServer;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.activity.common.WebUriHandlerActivity;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.hlwyy.pub.activity.my.SettingActivity;
import com.dallavan.hlwyy.pub.arouter.interceptor.LoginRedirectService;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the routes users reach them by, against the backend replacement: each
 * once with a mistake the screen or the server checks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private HospitalServer server;
    /**
     * Wall-clock time of the last tap; it is static, so the one-second spacing also holds between
     * tests.
     */
    private static long lastClick;

    @Before
    public void setUp() throws Exception {
        // Every test works on the same replacement instance, so rows added by account sit beside
        // the ones already there.
        server = HospitalServer.shared();
    }

    @Test
    public void passwordLoginContinuesToTheGuardedRoute() throws Exception {
        // Adds no account, so it relies on the replacement's data holding 13800000001 with
        // password Abc12345.
        LoginActivity login = loginFromSettings();
        // Abc12399 differs from the stored password, so the first attempt is refused with a count
        // of the attempts left.
        type(login, R.id.mobile_edt, "13800000001");
        type(login, R.id.pwd_edt, "Abc12399");
        click(login, R.id.login_tv);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号或密码错误，您还可以尝试4次", shadowOf(dialog).getMessage().toString());
        // The alert must be dismissed before the second attempt, or the next tap would land behind
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        type(login, R.id.pwd_edt, "Abc12345");
        click(login, R.id.login_tv);
        // After login, the guarded route the user asked for in Settings is opened, and the login
        // screen finishes itself.
        started(AccountSettingActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(UserSession.isLogin());
        assertEquals("13800000001", UserSession.getLoginUser().mobile);
    }

    @Test
    public void codeLoginContinuesToTheGuardedRoute() throws Exception {
        LoginActivity login = loginFromSettings();
        // Switches the login screen to code mode, where pwd_edt takes the SMS code instead of a
        // password.
        login.findViewById(R.id.code_indicator_layout).performClick();
        type(login, R.id.mobile_edt, "13800000001");
        type(login, R.id.pwd_edt, smsCode(login, "13800000001"));
        click(login, R.id.login_tv);
        started(AccountSettingActivity.class);
        assertTrue(UserSession.isLogin());
        // The sn value cached at login comes from the server's account row, here the seeded
        // account's serial.
        assertEquals("SN10001", CacheManager.getInstance().getString("sn"));
    }

    @Test
    public void lockedPasswordLeadsToCodeLogin() throws Exception {
        JSONObject user = account("13900000018", false);
        // With four failures already recorded, the next wrong password gets the lock message
        // instead of a count of attempts left.
        user.put("loginFailures", 4);
        LoginActivity login = open("/account/LoginActivity", LoginActivity.class);
        type(login, R.id.mobile_edt, "13900000018");
        type(login, R.id.pwd_edt, "Abc12399");
        click(login, R.id.login_tv);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码错误次数过多，请使用验证码登录或找回密码", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the lock dialog switches to code login, which makes the get-code button
        // visible.
        assertTrue(login.findViewById(R.id.get_code_tv).isShown());
        type(login, R.id.pwd_edt, smsCode(login, "13900000018"));
        click(login, R.id.login_tv);
        await(login::isFinishing);
        // A successful code login resets the server's failure counter to 0.
        assertEquals(0, user.getIntValue("loginFailures"));
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        LoginActivity login = open("/account/LoginActivity", LoginActivity.class);
        login.findViewById(R.id.register_tv).performClick();
        RegisterActivity register = started(RegisterActivity.class);
        register.findViewById(R.id.protocal_tv).performClick();
        // The agreement link opens a web screen; nextStarted only consumes its intent, without
        // building that screen.
        Intent agreement = nextStarted();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("注册协议", agreement.getStringExtra("title"));

        type(register, R.id.mobile_edt, "13900000019");
        type(register, R.id.verify_code_edt, smsCode(register, "13900000019"));
        type(register, R.id.pwd_edt, "Abc12345");
        // The confirmation differs in its last two digits, which the screen catches locally with a
        // toast before any request.
        type(register, R.id.confirm_pwd_edt, "Abc12354");
        click(register, R.id.register_tv);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.confirm_pwd_edt, "Abc12345");
        click(register, R.id.register_tv);
        // Registration finishes its screen, so the test goes on with the login screen built
        // earlier, which is still open.
        await(register::isFinishing);

        type(login, R.id.mobile_edt, "13900000019");
        type(login, R.id.pwd_edt, "Abc12345");
        click(login, R.id.login_tv);
        await(login::isFinishing);
        assertEquals("13900000019", UserSession.getLoginUser().mobile);
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        account("13900000020", false);
        LoginActivity login = open("/account/LoginActivity", LoginActivity.class);
        login.findViewById(R.id.forget_pwd_tv).performClick();
        ForgetPwdActivity forget = started(ForgetPwdActivity.class);
        type(forget, R.id.mobile_edt, "13900000020");
        type(forget, R.id.verify_code_edt, smsCode(forget, "13900000020"));
        // The all-lowercase password is refused by the screen's own rule; the capitalised Abcd1234
        // passes.
        type(forget, R.id.pwd_edt, "abcd1234");
        type(forget, R.id.confirm_pwd_edt, "abcd1234");
        click(forget, R.id.submit_tv);
        assertEquals(forget.getString(R.string.account_pwd_is_not_legal), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.pwd_edt, "Abcd1234");
        type(forget, R.id.confirm_pwd_edt, "Abcd1234");
        click(forget, R.id.submit_tv);
        await(forget::isFinishing);

        type(login, R.id.mobile_edt, "13900000020");
        type(login, R.id.pwd_edt, "Abcd1234");
        click(login, R.id.login_tv);
        await(login::isFinishing);
        assertTrue(UserSession.isLogin());
    }

    @Test
    public void forcedPasswordChangeFromTheDialog() throws Exception {
        JSONObject user = account("13900000021", true);
        // mustModifyPwd tells the session guard to demand a password change before the guarded
        // screen is used.
        user.put("mustModifyPwd", true);
        // A selected family is cached first, so the web handler has the patient it needs before it
        // opens.
        CacheManager.getInstance().put("SelectedFamilyVo", UserSession.getSelfFamily());
        // The guard looks at the task's top activity before it shows its dialog, so that activity
        // is faked first.
        inFront(WebUriHandlerActivity.class);
        ARouter.getInstance().build("/common/WebUriHandlerActivity").withString("digitalWardType", "02").navigation();
        started(WebUriHandlerActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button of the guard's dialog leads to the password change screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ModifyPwdActivity modify = started(ModifyPwdActivity.class);

        type(modify, R.id.old_pwd_edt, "Abc54321");
        type(modify, R.id.new_pwd_edt, "Xyz12345");
        type(modify, R.id.confirm_pwd_edt, "Xyz12345");
        click(modify, R.id.submit_tv);
        // A wrong old password is refused by the server, which answers with a toast; await waits
        // for it because the answer comes on another thread.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.old_pwd_edt, "Abc12345");
        click(modify, R.id.submit_tv);
        await(modify::isFinishing);
        // The stored password is compared in the same encrypted form that account uses when it
        // seeds Abc12345.
        assertEquals(EncryptUtil.encrypt("Xyz12345"), user.getString("password"));
        assertFalse(user.getBooleanValue("mustModifyPwd"));
    }

    @Test
    public void mobileChangedByPasswordEndsTheSession() throws Exception {
        JSONObject user = account("13900000022", true);
        AccountSettingActivity settings = open("/account/AccountSettingActivity", AccountSettingActivity.class);
        settings.findViewById(R.id.modify_mobile_tv).performClick();
        NewModifyMobileActivity modify = started(NewModifyMobileActivity.class);
        // Picks verification by password; the second step slides in, so await waits until it is
        // shown.
        modify.findViewById(R.id.verify_by_pwd_rtv).performClick();
        await(() -> modify.findViewById(R.id.step_layout_02).isShown());
        // A wrong login password together with a valid code for the new number isolates the
        // password check.
        type(modify, R.id.pwd_edt, "Abc12399");
        type(modify, R.id.mobile_edt, "13900000122");
        type(modify, R.id.verify_code_edt, smsCode(modify, "13900000122"));
        click(modify, R.id.submit_tv);
        await(() -> "登录密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(modify, R.id.pwd_edt, "Abc12345");
        click(modify, R.id.submit_tv);
        // A changed mobile ends the session: the screen finishes, the login screen opens and the
        // session is cleared.
        started(LoginActivity.class);
        assertTrue(modify.isFinishing());
        assertFalse(UserSession.isLogin());
        assertEquals("13900000122", user.getString("mobile"));
    }

    @Test
    public void mobileChangedByCertificateOnTheOldScreen() throws Exception {
        JSONObject user = account("13900000023", true);
        ModifyMobileActivity modify = open("/account/ModifyMobileActivity", ModifyMobileActivity.class);
        modify.findViewById(R.id.verify_by_certification_rtv).performClick();
        await(() -> modify.findViewById(R.id.step_layout_02).isShown());
        // The old screen fills the current number into mobile_edt on the second step.
        assertEquals("13900000023", ((TextView) modify.findViewById(R.id.mobile_edt)).getText().toString());
        // In certificate mode, verify_code_edt takes the account's certificate number, here the
        // idcard that account stored.
        type(modify, R.id.verify_code_edt, user.getString("idcard"));
        click(modify, R.id.next_tv);
        // After the certificate is accepted, next_tv changes its text; that change marks the step
        // where the new number is entered.
        await(() -> "确定".contentEquals(((TextView) modify.findViewById(R.id.next_tv)).getText()));

        type(modify, R.id.mobile_edt, "13900000123");
        type(modify, R.id.verify_code_edt, smsCode(modify, "13900000123"));
        click(modify, R.id.next_tv);
        started(LoginActivity.class);
        assertFalse(UserSession.isLogin());
        assertEquals("13900000123", user.getString("mobile"));
    }

    /**
     * A registered account with the password Abc12345 and a certificate; when asked, logged in as
     * a login leaves the app.
     */
    private JSONObject account(String mobile, boolean loggedIn) {
        // The new id is one above the highest existing id: with ids 1 and 7 in the table, the row
        // gets 8 and the serial "SN8".
        int id = 0;
        for (Object row : server.table("users")) {
            id = Math.max(id, ((JSONObject) row).getIntValue("id"));
        }
        // The true argument keeps the keys in insertion order.
        JSONObject user = new JSONObject(true);
        user.put("id", id + 1);
        user.put("mobile", mobile);
        user.put("sn", "SN" + (id + 1));
        user.put("hospitalCode", "460631436");
        user.put("cardtype", "01");
        user.put("idcard", "460100199001011230");
        user.put("password", EncryptUtil.encrypt("Abc12345"));
        server.table("users").add(user);
        if (loggedIn) {
            // The row is converted into the app's login model, so the session holds the same
            // fields as after a real login.
            LoginUserVo login = JSON.toJavaObject(user, LoginUserVo.class);
            // The token comes from a session opened on the replacement, so later requests with it
            // are accepted.
            login.token = server.openSession(user);
            CacheManager.getInstance().put("token", login.token);
            CacheManager.getInstance().put("sn", login.sn);
            UserSession.saveLoginUser(login);
            // setLogin follows saveLoginUser, so the session is marked logged in only once the
            // user is stored.
            UserSession.setLogin(true);
        }
        return user;
    }

    /**
     * A logged-out user taps the account settings in Settings and meets the login screen.
     */
    private static LoginActivity loginFromSettings() throws InterruptedException {
        // The settings screen is built directly, without a route, because the user starts there.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(com.dallavan.hlwyy.pub.R.id.account_setting_layout).performClick();
        return started(LoginActivity.class);
    }

    /**
     * Taps get-code, types the captcha that the dialog shows and confirms; returns the SMS code.
     */
    private String smsCode(Activity screen, String mobile) throws InterruptedException {
        JSONObject captchas = server.data.getJSONObject("captchas");
        // The old captcha is removed so that the await below waits for the one this tap produces.
        captchas.remove(mobile);
        click(screen, R.id.get_code_tv);
        // The captcha dialog is taken right after the tap, before the server's answer has arrived.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The captcha appears in the replacement's data once the app's request has reached it.
        await(() -> captchas.containsKey(mobile));
        ((TextView) dialog.findViewById(R.id.verify_code_edt)).setText(captchas.getString(mobile));
        dialog.findViewById(R.id.confirm_tv).performClick();
        // The dialog closes once the captcha is accepted; by then the SMS code is in the
        // replacement's data.
        await(() -> !dialog.isShowing());
        return server.data.getJSONObject("smsCodes").getString(mobile);
    }

    /**
     * Waits for the condition while the app's clock runs (answers come on other threads, the
     * step slides take their time).
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms real sleep and 50 ms of looper time, so at most about 5 s of
        // wall clock and 25 s of app time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Asserts the condition once more after the loop, with the last toast in the failure
        // message to show why it never held.
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    private static void idle() {
        // Runs the main looper's messages that are due, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * A tap a second after the last, past the screens' throttles (RxJava's on the wall clock,
     * ClickUtil's on the app's).
     */
    private static void click(Activity screen, int id) throws InterruptedException {
        // Sleeps until 1100 ms after the last tap: a tap 300 ms after the previous one waits 800
        // ms more.
        Thread.sleep(Math.max(0, lastClick + 1100 - System.currentTimeMillis()));
        // Moves the looper's clock by 1100 ms too, for throttles that read the app's clock instead
        // of the wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        screen.findViewById(id).performClick();
        lastClick = System.currentTimeMillis();
        // Runs what the tap posted before the caller checks the result.
        idle();
    }

    /**
     * Puts the screen on top of the app's task, where the session guard looks before its dialog.
     */
    private static void inFront(Class<? extends Activity> screen) {
        // Only topActivity is filled, since that is the field the guard reads.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
        // Replaces the task list the ActivityManager reports with this single task.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Opens the route as its callers do (the guarded ones with the login redirect).
     */
    private static <T extends Activity> T open(String path, Class<T> screen) throws InterruptedException {
        // The redirect service is passed as the navigation callback, so guarded routes for a
        // logged-out user go to the login screen.
        ARouter.getInstance().build(path).navigation(null, new LoginRedirectService());
        return started(screen);
    }

    private static Intent nextStarted() throws InterruptedException {
        Intent intent = null;
        // Polls up to 500 times, idling the looper between polls; it returns null when nothing was
        // started in that time.
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            // Idling lets a start posted to the main thread happen before the next poll.
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    private static <T extends Activity> T started(Class<T> screen) throws InterruptedException {
        Intent intent = nextStarted();
        // Compares class names so that a missing intent fails with a message that includes the
        // last toast.
        assertEquals("last toast: " + ShadowToast.getTextOfLatestToast(), screen.getName(),
                intent == null ? null : intent.getComponent().getClassName());
        // The screen is built from the started intent, so it sees the same extras a real start
        // would give it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }
}
