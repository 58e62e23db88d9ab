/*
 * Stand-in for com.baidu.location.LocationClient (Baidu location SDK), which no registry serves and
 * which needs the device's positioning. Here there is no positioning: each start delivers, on the
 * main thread, a failed fix (longitude and latitude Double.MIN_VALUE, as the SDK marks a failure)
 * to the registered listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    /**
     * The context is ignored here, while the SDK's client needs it to run its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        handler.post(() -> {
            if (!started) {
                return;
            }
            BDLocation failed = new BDLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(failed);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
