package com.dramevan.hlmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.account.activity.LoginActivity;
import com.dallavan.address.activity.AddressManageActivity;
import com.dallavan.baselib.util.SignUtil;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.AddressVo;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.hlwyy.pub.helper.LinkDispatcher;
import com.dallavan.huliyun.HuliyunManager;
import com.dramevan.hlmodel.bsincp.BSINCPManager;
import com.dramevan.hlmodel.view.HealthyCareCommonActivity;
import com.dramevan.hlmodel.view.PayWebViewActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The nursing page as the app opens it (a link of business 203 from the main screen) and the
 * page's dallavan:// calls that the app answers through its bridge: the patient chooser, login and
 * user info by the session, the address chooser and location.
 */
@RunWith(RobolectricTestRunner.class)
public class NursingBridgeTest {

    /**
     * The page the tests open; the app appends &platform=android to it before loading.
     */
    private static final String HOME = "https://nurse.example/ywhlw/patient/index.html?tenantCode=ywhlw";

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // the module's singletons keep the application of the test that made them
        for (Class<?> type : new Class<?>[]{HuliyunManager.class, BSINCPManager.class}) {
            // Sets each singleton's private static instance field to null by reflection. Without
            // this, a manager made in an earlier test would keep that test's application.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        AppConfig.appRunning = false;
        AppConfig.familyType = 0;
    }

    @Test
    public void nursingLinkOpensThePageAndThePatientPickedGoesBackToIt() throws Exception {
        ActivityController<MainTabActivity> mainScreen = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = mainScreen.get();
        settle();
        // The link is dispatched as a JSON string, the way it would come from the main screen.
        LinkDispatcher.handleLink(main, "{\"businessType\":203,\"linkType\":3,\"linkTarget\":\"" + HOME + "\"}");
        WebView web = page(next(HealthyCareCommonActivity.class));
        assertEquals(HOME + "&platform=android", shadowOf(web).getLastLoadedUrl());

        call(web, "dallavan://patient/chooser?callback=onPatient");
        Intent picker = next(ChangeFamilyActivity.class);
        // The chooser is opened with isNeedToSelectCard false. The default passed here is true, so
        // an absent extra fails the check.
        assertFalse(picker.getBooleanExtra("isNeedToSelectCard", true));
        ActivityController<ChangeFamilyActivity> familyScreen = Robolectric.buildActivity(ChangeFamilyActivity.class, picker).setup();
        ChangeFamilyActivity family = familyScreen.get();
        RecyclerView members = family.findViewById(R.id.recyclerview);
        // The members load asynchronously, so the test waits for the first row before clicking its
        // group layout.
        CommonTestApp.await(() -> members.getAdapter().getItemCount() > 0);
        CommonTestApp.row(members, 0).findViewById(R.id.family_group_layout).performClick();
        CommonTestApp.idle();
        assertTrue(family.isFinishing());
        // Picking a member finishes the chooser, and the app answers the page by loading
        // javascript:onPatient with a JSON object that carries the member's name and mpiId.
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onPatient({\"code\":200"));
        assertTrue(answer, answer.contains("\"patientName\":\"张三\"") && answer.contains("\"mpiId\":\"10001\""));
        familyScreen.pause().stop().destroy();
        mainScreen.pause().stop().destroy();
    }

    @Test
    public void loginAndUserInfoFollowTheSession() throws Exception {
        WebView web = openPage();
        // With no session, login opens LoginActivity and answers code -1 at once, while userinfo
        // answers code 401.
        UserSession.setLogin(false);
        call(web, signed("dallavan://common/login?callback=onLogin"));
        assertEquals(LoginActivity.class.getName(), next(LoginActivity.class).getComponent().getClassName());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:onLogin({'code':-1"));
        call(web, signed("dallavan://common/userinfo?callback=onUser"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:onUser({\"code\":\"401\",\"msg\":\"用户未登录\""));

        UserSession.setLogin(true);
        call(web, signed("dallavan://common/userinfo?callback=onUser"));
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onUser({\"code\":\"200\"") && answer.contains("\"realName\":\"张三\""));
        // a call whose sign does not match is refused
        call(web, "dallavan://common/userinfo?callback=onUser&timestamp=1&openid=o&sign=bad");
        // A refused call gets the fixed parameter-check failure answer instead of the user info,
        // even though the session is now logged in.
        assertEquals("javascript:onUser({'code':-1,'msg':'参数校验失败'})", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void addressLocationAndPayLinksOfThePage() throws Exception {
        WebView web = openPage();
        call(web, "dallavan://address/chooser?callback=onAddress");
        // The chooser is opened with isFromHLY true. The pick comes back through
        // HuliyunManager.sendAddress, which the test calls directly instead of going through the
        // address screen.
        Intent picker = next(AddressManageActivity.class);
        assertTrue(picker.getBooleanExtra("isFromHLY", false));
        AddressVo address = new AddressVo();
        address.province = "海南省";
        address.detailedAddress = "滨海大道1号";
        HuliyunManager.getInstance(RuntimeEnvironment.getApplication()).sendAddress(address);
        CommonTestApp.idle();
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onAddress({\"code\":200") && answer.contains("\"address\":\"滨海大道1号\""));
        // answered once: a later pick elsewhere does not reach the page
        HuliyunManager.getInstance(RuntimeEnvironment.getApplication()).sendAddress(address);

        // With both permissions granted the call reaches the locator. The fix the LocationClient
        // here delivers carries no position, so the page gets the failure answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        call(web, "dallavan://common/location?callback=onLocation");
        assertEquals("javascript:onLocation({'code':500,'msg':'定位失败'})", shadowOf(web).getLastLoadedUrl());

        // a page link that is no Alipay payment loads in place; a WeChat pay page opens its own screen
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://nurse.example/ywhlw/patient/order.html"));
        // The app takes over the WeChat pay URL and opens PayWebViewActivity titled for WeChat
        // pay.
        call(web, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1");
        Intent pay = next(PayWebViewActivity.class);
        assertEquals("微信支付", pay.getStringExtra("title"));
        WebView payWeb = page(PayWebViewActivity.class, pay);
        call(payWeb, "weixin://wap/pay?prepayid=wx1");
        Intent wechat = CommonTestApp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", wechat.getDataString());
    }

    /**
     * Inits the manager, waits for its AsyncTask, then opens HOME and builds the page screen the
     * manager started.
     */
    private static WebView openPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HuliyunManager.getInstance(app).init();
        settle();
        HuliyunManager.getInstance(app).openUrl(HOME);
        return page(next(HealthyCareCommonActivity.class));
    }

    private static WebView page(Intent intent) {
        return page(HealthyCareCommonActivity.class, intent);
    }

    /**
     * Builds the screen through its full lifecycle and returns its WebView, whose shadow records
     * the URLs loaded into it.
     */
    private static WebView page(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webview);
    }

    /**
     * The page navigates to the URL, as its script does to call the app.
     */
    private static void call(WebView web, String url) {
        // The client must claim the URL by returning true. A URL the client lets load in place
        // would fail here.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        CommonTestApp.idle();
    }

    /**
     * Adds the page's signature: the digest of timestamp, openid and the merchant code.
     */
    private static String signed(String url) {
        // The parts are concatenated in that order, giving 1700000000o1ywhlw, with ywhlw being the
        // same merchant code the page's tenantCode names.
        return url + "&timestamp=1700000000&openid=o1&sign=" + SignUtil.sign("1700000000" + "o1" + "ywhlw");
    }

    /**
     * Drops started intents that belong to other screens or have no component. The loop runs until
     * the wanted intent or a null comes up, and a null fails with the screen's name.
     */
    private static Intent next(Class<?> screen) throws InterruptedException {
        Intent intent;
        do {
            intent = CommonTestApp.nextStarted();
        } while (intent != null && (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName())));
        assertTrue(screen.getSimpleName() + " not opened", intent != null);
        return intent;
    }

    /**
     * A task queued on AsyncTask's serial executor runs only after every task queued before it, so
     * its latch shows that earlier module work is done. The main looper is then idled so the
     * results of that work are applied.
     */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        CommonTestApp.idle();
    }
}
