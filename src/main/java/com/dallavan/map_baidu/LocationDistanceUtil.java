/*
 * Measures the distance in meters from the device to a target point. distanceToTarget starts a
 * fresh BaiduLocator and reads its location right away. It then either reports a failure (a toast
 * or a GPS settings dialog, then returns 5000) or passes the result to calculateDistance, and it
 * stops the locator on every path. calculateDistance is a pure great-circle formula and can be
 * used on its own.
 */
package com.dallavan.map_baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.dallavan.baselib.util.AppContext;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;

public class LocationDistanceUtil {

    public static LocationDistanceUtil create() {
        return new LocationDistanceUtil();
    }

    /**
     * 获取当前位置与医院距离
     *
     * @return 距离，单位米
     */
    public long distanceToTarget(double hospitalLatitude, double hospitalLongitude) {
        // A new locator is made on each call, and its location is read immediately after
        // startLocation with no wait for a callback; when no result has been stored yet, the null
        // branch is taken.
        BaiduLocator baiduLocator = new BaiduLocator();
        baiduLocator.startLocation(AppContext.getContext());
        BDLocation bdLocation = baiduLocator.getLocation();
        if (bdLocation == null) {
            //定位没成功
            ToastUtil.show("请等待定位完成");
            baiduLocator.stopLocation();
            // Both failure branches return the fixed value 5000 instead of a measured distance.
            return 5000;
        }
        if (bdLocation.getLongitude() == Double.MIN_VALUE) {
            //定位没成功
            showGpsDialog(AppContext.getContext());
            baiduLocator.stopLocation();
            return 5000;
        }
        long distance = calculateDistance(bdLocation.getLatitude(), bdLocation.getLongitude(),
                hospitalLatitude, hospitalLongitude);
        baiduLocator.stopLocation();
        return distance;
    }

    /**
     * 计算地球上两点距离
     *
     * @param latitude1  第一个点位纬度
     * @param longitude1 第一个点位经度
     * @param latitude2  第二个点位纬度
     * @param longitude2 第二个点位经度
     * @return 距离，单位米
     */
    public long calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Uses the haversine formula d = 2R·asin(√(sin²(Δlat/2) + cos lat1·cos
        // lat2·sin²(Δlon/2))), with R in kilometers, so the raw result is in kilometers.
        double EARTH_RADIUS = 6378.137;//地球半径

        double lat1 = toRadians(latitude1);
        double lat2 = toRadians(latitude2);
        double lonDiff = toRadians(longitude1) - toRadians(longitude2);

        //两点间距离按公里保留四位小数，再换算成米
        return (long) (Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(lonDiff / 2), 2))) * 2 * EARTH_RADIUS * 10000) / 10000d
                * 1000);
    }

    /**
     * 提示开启GPS
     *
     * @param context
     */
    private static void showGpsDialog(Context context) {
        // The dialog is built on the Context passed in; the positive button opens the system
        // location source settings, and the negative button only dismisses.
        new DialogViews.AlertDialogBuilder(context)
                .setMessage("定位失败，是否打开GPS完成定位？")
                .setButtonColor(ContextCompat.getColor(context, R.color.main))
                .setPositiveButton("确定", (dialog, which) -> onGpsSettingsConfirm(context, dialog, which))
                .setNegativeButton("取消", ((dialog, which) -> onGpsSettingsCancel(dialog, which)))
                .create().show();
    }

    //开启GPS
    private static void onGpsSettingsConfirm(Context context, DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    //取消
    private static void onGpsSettingsCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    //角度转换弧度
    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180d;
    }
}
