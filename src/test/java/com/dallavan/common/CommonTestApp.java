/*
 * Sets up the pieces that common's screen tests share and offers helpers that wait on the main
 * looper. start resets UserSession's cache path and registers this class with ARouter as a
 * provider group, so that its DegradeService is LostRoutes. It also opens a server session for the
 * first seeded user, saves that login and builds the caller activity that open navigates from.
 * open, nextStarted and assertRequested each take the next started intent off the shadow
 * application, so a test meets screens in the order they were started. lostPaths is static and
 * filled by LostRoutes, so start must run before each test to clear it.
 */
package com.dallavan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.HospitalServer;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.model.LoginUserVo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test wiring of common's screens on the app as the tests start it (TestAppApplication: backend
 * replacement, HTTP client, ARouter): a logged-in user, a plain screen that the user is on and from
 * which routes are opened, and a DegradeService that records the paths no screen in the build
 * answers (ARouter asks it for every route it cannot find). Each test has its own storage, so
 * UserSession's cache path is found anew.
 */
public class CommonTestApp implements IProviderGroup {

    /**
     * Paths ARouter could not find; LostRoutes.onLost adds them and assertRequested reads them.
     */
    private static final List<String> lostPaths = new ArrayList<>();
    /**
     * A provider route for LostRoutes under its own path, used both as the DegradeService entry
     * and in the route group.
     */
    private static final RouteMeta LOST_ROUTES = RouteMeta.build(RouteType.PROVIDER, LostRoutes.class,
            "/commontest/LostRoutes", "commontest", null, -1, Integer.MIN_VALUE);

    public static HospitalServer server;
    public static JSONObject user;
    private static Activity caller;

    /**
     * Starts everything for one test and logs the seeded user in.
     */
    public static void start() throws Exception {
        server = HospitalServer.shared();
        Field cachePath = UserSession.class.getDeclaredField("cachePath");
        cachePath.setAccessible(true);
        // cachePath is a static field, so the target passed to set is null.
        cachePath.set(null, null);
        // LogisticsCenter.register is private; given this class's name, it makes ARouter call
        // loadInto here and so pick up LostRoutes as the DegradeService.
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        register.invoke(null, CommonTestApp.class.getName());
        // The route group puts LOST_ROUTES under its path, so ARouter can build LostRoutes when it
        // looks up the provider.
        ARouter.getInstance().addRouteGroup(new Routes());
        lostPaths.clear();

        user = server.table("users").getJSONObject(0);
        user.put("mustModifyPwd", false);
        String token = server.openSession(user);
        // The token and sn go both into CacheManager and, through LoginUserVo, into UserSession,
        // so code reading either place sees the same login.
        CacheManager.getInstance().put("token", token);
        CacheManager.getInstance().put("sn", user.getString("sn"));
        // LoginUserVo's fields are filled from the user row by name; the token is then set from
        // the opened session.
        LoginUserVo login = JSON.toJavaObject(user, LoginUserVo.class);
        login.token = token;
        UserSession.saveLoginUser(login);
        UserSession.setLogin(true);
        // A plain activity to pass to navigation, so routes start screens as they would from a
        // screen the user is on.
        caller = Robolectric.buildActivity(BaseLoadingActivity.class).setup().get();
    }

    /**
     * Builds the route as callers do and starts the screen it leads to with that intent.
     */
    public static <T extends Activity> T open(Postcard postcard, Class<T> screen) throws InterruptedException {
        // navigation only records the started screen on the shadow application; the activity
        // itself is then built here from that intent.
        postcard.navigation(caller);
        Intent intent = nextStarted();
        // The intent's text is the failure message, so a wrong or missing screen shows what was
        // started instead.
        assertTrue(String.valueOf(intent), intent != null && screen.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The next screen started, waited for (ARouter's interceptors run on another thread).
     */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        // At most 500 tries 10 ms apart, about five seconds; returns null if nothing started. Each
        // intent found is taken out of the queue, so the next call sees the one after it.
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Checks that the route was asked for: the screen it leads to was started or, while that screen
     * is not in the build, ARouter reported the path lost.
     */
    public static void assertRequested(String path) throws InterruptedException {
        // A path that no screen answers passes once ARouter has reported it lost; no intent is
        // expected then.
        if (lostPaths.contains(path)) {
            return;
        }
        Postcard route = ARouter.getInstance().build(path);
        // completion fills in the route's destination class without starting anything.
        LogisticsCenter.completion(route);
        Intent intent = nextStarted();
        // The path is the failure message; a missing intent compares as null and fails.
        assertEquals(path, route.getDestination().getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /**
     * The row of a list as a phone shows it: the list's whole window laid out at a phone's size,
     * the row more than 0 px high and inside the part of the list that shows.
     */
    public static View row(RecyclerView list, int position) {
        View window = list.getRootView();
        // A 480 x 800 px window; the row must be laid out, be more than 0 px high and overlap the
        // list's visible height, and the failure message reports that height.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " not shown in a list " + list.getHeight() + " px high",
                row != null && row.itemView.getHeight() > 0 && row.itemView.getTop() < list.getHeight() && row.itemView.getBottom() > 0);
        return row.itemView;
    }

    /**
     * Checks that a Round* control shows its fill: a colour drawn, and one other than its word's.
     */
    public static void assertFilled(View control) {
        // The background must be a GradientDrawable; the default colour of its colour list is
        // taken as the fill.
        int fill = ((GradientDrawable) control.getBackground()).getColor().getDefaultColor();
        // Fails on a fully transparent fill and, for a TextView, on a fill equal to the text
        // colour.
        assertTrue(control + " has no fill", Color.alpha(fill) > 0
                && !(control instanceof TextView && fill == ((TextView) control).getCurrentTextColor()));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (answers of the backend come on other
     * threads), at most five seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Idles once before the first check, so work already posted runs; the final assert turns a
        // timeout into a test failure.
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        // ARouter looks up its DegradeService under the interface's class name, which this maps to
        // LostRoutes.
        providers.put(DegradeService.class.getName(), LOST_ROUTES);
    }

    public static class Routes implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put(LOST_ROUTES.getPath(), LOST_ROUTES);
        }
    }

    public static class LostRoutes implements DegradeService {
        @Override
        public void onLost(Context context, Postcard postcard) {
            // Records only the path; nothing is started for a lost route.
            lostPaths.add(postcard.getPath());
        }

        @Override
        public void init(Context context) {
        }
    }
}
