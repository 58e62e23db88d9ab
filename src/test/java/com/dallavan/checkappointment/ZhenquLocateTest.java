/*
 * Opens the indoor-navigation screen and checks that it asks for five permissions with request
 * code 16. It then checks that its map WebView loads the locating page only when all five come
 * back granted. Permissions are granted on the shadow application and reported through
 * onRequestPermissionsResult together, first with the last one denied, then with all of them
 * granted.
 */
package com.dallavan.checkappointment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallavan.zhenqu.R;
import com.dallavan.zhenqu.activity.ZhenquLocateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Indoor navigation (ZhenquLocateActivity, which nothing in the app starts), with the
 * locate SDK's stand-in: it locates only once every permission it asks for is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhenquLocateTest {

    /**
     * Listed in the order the screen requests them; assertArrayEquals also checks that order.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE"};

    @Test
    public void locatesOnlyOnceEveryPermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        ZhenquLocateActivity screen = Robolectric.buildActivity(ZhenquLocateActivity.class,
                new Intent(app, ZhenquLocateActivity.class)).setup().get();
        assertEquals("院内导航", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(16, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        WebView map = screen.findViewById(R.id.wv_map);

        // one denied: nothing starts
        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2], PERMISSIONS[3]);
        // 0 is PackageManager.PERMISSION_GRANTED, so this reports four grants and the phone-state
        // permission denied.
        screen.onRequestPermissionsResult(16, PERMISSIONS, new int[]{0, 0, 0, 0, PackageManager.PERMISSION_DENIED});
        // No data has been loaded into the map, so locating has not started.
        assertNull(shadowOf(map).getLastLoadDataWithBaseURL());

        shadowOf(app).grantPermissions(PERMISSIONS[4]);
        screen.onRequestPermissionsResult(16, PERMISSIONS, new int[]{0, 0, 0, 0, 0});
        // With all five permissions granted, the map loads HTML that contains the locating text.
        assertTrue(shadowOf(map).getLastLoadDataWithBaseURL().data.contains("正在定位"));
    }
}
