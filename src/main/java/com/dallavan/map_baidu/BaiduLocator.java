/*
 * Wraps a LocationService to start and stop Baidu location updates, keeping the most recent result
 * in location. startLocation registers the built-in listener, which stores each non-null result;
 * startLocationWithListener replaces that listener, and after that location is no longer updated.
 * stopLocation unregisters whichever listener is current, so it pairs with the start call that
 * registered it.
 */
package com.dallavan.map_baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * 百度地图定位
 */

public class BaiduLocator {

    //定位客户端
    private LocationService locationService;

    //当前位置
    private BDLocation location;

    /**
     * 百度地图定位监听
     */
    private BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                // The result is stored before it is checked, so getLocation can return a failed
                // result whose longitude is Double.MIN_VALUE.
                location = bdLocation;
                if (location.getLongitude() != Double.MIN_VALUE) {
                    // 百度定位通过longitude来判定当前是否定位成功
                    // 定位成功
                    Log.d("TAG", "定位成功");

                } else {
                    // 定位失败
                    Log.e("TAG", "定位失败");
                }
            }
        }
    };

    /**
     * 开始定位
     */
    public void startLocation(Context context) {
        if (locationService == null) {
            locationService = new LocationService(context);
        }
        locationService.registerListener(listener);
        locationService.start();
    }

    /**
     * 开始定位-自定义监听
     *
     * @param context               上下文
     * @param abstractLocationListe 监听
     */
    public void startLocationWithListener(Context context, BDAbstractLocationListener abstractLocationListe) {
        if (locationService == null) {
            locationService = new LocationService(context);
        }
        // Replacing the field also changes what stopLocation unregisters and what a later
        // startLocation registers.
        this.listener = abstractLocationListe;
        locationService.registerListener(listener);
        locationService.start();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationService != null) {
            locationService.unregisterListener(listener);
            locationService.stop();
        }
    }

    /**
     * Null until the first callback arrives; callers have to check both for null and for a
     * Double.MIN_VALUE longitude.
     */
    public BDLocation getLocation() {
        return location;
    }
}
