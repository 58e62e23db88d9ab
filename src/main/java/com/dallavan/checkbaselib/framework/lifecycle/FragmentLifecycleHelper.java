/*
 * Fragment counterpart of ActivityLifecycleHelper. When EventBus is enabled it registers the host
 * fragment in onCreate and unregisters it in onDestroy. It runs initViews from onViewCreated, once
 * the view exists, rather than from onCreate; the remaining callbacks are no-ops.
 */
package com.dallavan.checkbaselib.framework.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallavan.checkbaselib.framework.eventbus.EventBusHelper;
import com.dallavan.checkbaselib.framework.host.LifecycleDelegate;
import com.dallavan.checkbaselib.framework.host.MvcView;

public class FragmentLifecycleHelper implements FragmentLifecycle {

    private MvcView delegate;
    private Fragment fragment;

    public FragmentLifecycleHelper(MvcView host) {
        this.delegate = new LifecycleDelegate(host);
        // The host must also be a Fragment; any other MvcView makes this cast throw
        // ClassCastException.
        this.fragment = (Fragment) host;
    }

    @Override
    public void onAttach(@NonNull Context context) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (delegate.isEventBusEnabled()) {
            EventBusHelper.getInstance().register(fragment);
        }
    }

    @Override
    public void onViewCreated(@Nullable View rootView, @Nullable Bundle savedInstanceState) {
        // Only the saved state reaches initViews; rootView is not passed on.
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
    public void onDestroyView() {

    }

    @Override
    public void onDestroy() {
        if (delegate.isEventBusEnabled()) {
            EventBusHelper.getInstance().unregister(fragment);
        }
    }

    @Override
    public void onDetach() {

    }
}
