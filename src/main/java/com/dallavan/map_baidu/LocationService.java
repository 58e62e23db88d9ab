/*
 * Wraps one Baidu LocationClient, so callers register listeners and start or stop location through
 * this object.
 */
package com.dallavan.map_baidu;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位服务：一个百度定位客户端，供 BaiduLocator 注册监听、开始和停止定位。
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        // Using the application context keeps the client from holding on to a short-lived
        // activity.
        client = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
