/*
 * Robolectric tests of starting the app from its launcher Intent: a fresh install shows the
 * privacy dialog, agreeing opens the main screen, and a later start shows the advertisement the
 * main screen cached. The first test does not call CommonTestApp.start; both tests build each
 * screen from the Intent started before it, so every step sees the extras the previous screen set.
 * Its own await only runs the main looper until a condition holds or ten seconds pass.
 */
package com.dallavan.hlwyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.hlwyy.pub.activity.LoadingActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.hlwyy.pub.activity.advertisement.AdvertisementActivity;
import com.dallavan.hlwyy.pub.fragment.HomeFragment;
import com.dallavan.hlwyy.pub.fragment.PrivacyProtectionFragment;
import com.flyco.tablayout.CommonTabLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start on a fresh install: the launcher screen loads the privacy text (before login),
 * the user agrees, the permissions are granted, and the main screen opens with its three tabs; at
 * a later start the advertisement that the main screen fetched is shown first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Static flags that agreeing or setup sets would otherwise carry into other tests.
        AppConfig.hasPrivacyConfirmed = false;
        AppConfig.appRunning = false;
    }

    @Test
    public void launcherShowsPrivacyThenMainTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted in advance, so the start does not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // Lets start-up work delayed by up to 800 ms on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        await(() -> loading.getSupportFragmentManager().findFragmentByTag("privacyProtectionFragment") != null);
        PrivacyProtectionFragment privacy = (PrivacyProtectionFragment) loading.getSupportFragmentManager()
                .findFragmentByTag("privacyProtectionFragment");
        assertTrue(privacy.getDialog().isShowing());
        assertEquals("个人信息保护提示", ((TextView) privacy.getDialog().findViewById(R.id.title_tv)).getText().toString());

        // Agreeing must start the main screen, finish the launcher screen and record the
        // agreement.
        privacy.getDialog().findViewById(R.id.confirm_tv).performClick();
        Intent next = com.dallavan.common.CommonTestApp.nextStarted();
        assertNotNull("main screen not opened", next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        assertFalse(UserSession.isFirst());
        // The sign version that agreeing stores locally is expected to be "2.0".
        assertEquals("2.0", UserSession.getLocalSignVersion());
        assertTrue(AppConfig.hasPrivacyConfirmed);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonTabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.findViewById(R.id.framelayout).isShown());
        // The fragment at index 0 is the home tab's fragment.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home.isVisible());
        // No login happened in this test, so the home tab offers the login entry.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.login_tv).getVisibility());
        // The tab layout's text is printed if one of the three labels is missing.
        assertTrue(tabs.toString(), containsText(tabs, "首页") && containsText(tabs, "消息") && containsText(tabs, "我的"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's mode, where the image file is opened
    public void advertisementFetchedOnTheMainScreenShowsAtTheNextStart() throws Exception {
        CommonTestApp.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AppConfig.hasPrivacyConfirmed = true;
        // Marks the install as past its first start, as the first test's agreement does.
        UserSession.setFirst(false);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The main screen fetches the advertisement and caches its URL; the next start depends on
        // that cached entry.
        await(() -> CacheManager.getInstance().getString("advertisementUrl", null) != null);

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = CommonTestApp.nextStarted();
        // Other screens can be started first, so Intents are skipped until the advertisement; a
        // null Intent ends the loop and fails the assertion below.
        while (next != null && !AdvertisementActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = CommonTestApp.nextStarted();
        }
        assertNotNull("advertisement not opened", next);
        assertTrue(loading.isFinishing());
        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
        // A drawable on the image view shows that the cached picture was opened.
        assertNotNull(((ImageView) ad.findViewById(R.id.advertisement_iv)).getDrawable());
    }

    /**
     * Searches the view tree depth-first and returns true at the first TextView whose whole text
     * equals the given text.
     */
    private static boolean containsText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, ten seconds after the call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs work posted to the main looper; yielding gives background threads a chance to
            // finish their replies.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Checked once more after the loop, so a condition met right at the deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
