/*
 * Does the per-activity framework work. When the host enables EventBus, onCreate registers it and
 * onDestroy unregisters it, and onCreate always runs initViews; the other callbacks do nothing.
 */
package com.dallavan.checkbaselib.framework.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dallavan.checkbaselib.framework.eventbus.EventBusHelper;
import com.dallavan.checkbaselib.framework.host.LifecycleDelegate;
import com.dallavan.checkbaselib.framework.host.MvcView;

public class ActivityLifecycleHelper implements ActivityLifecycle {

    private MvcView delegate;
    private Activity activity;

    public ActivityLifecycleHelper(MvcView host) {
        this.delegate = new LifecycleDelegate(host);
        // The host must be an Activity as well as an MvcView, otherwise this cast throws
        // ClassCastException.
        this.activity = (Activity) host;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (delegate.isEventBusEnabled()) {
            EventBusHelper.getInstance().register(activity);
        }
        // In BaseMvcActivity this runs after setContentView, so the layout's views already exist
        // when initViews is called.
        delegate.initViews(savedInstanceState);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (delegate.isEventBusEnabled()) {
            EventBusHelper.getInstance().unregister(activity);
        }
    }
}
