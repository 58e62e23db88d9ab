/*
 * Forwards every MvcView call unchanged to the wrapped view, so the lifecycle helpers reach their
 * host only through the MvcView contract; a null delegate fails on the first call.
 */
package com.dallavan.checkbaselib.framework.host;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class LifecycleDelegate implements MvcView {

    private MvcView delegate;

    public LifecycleDelegate(MvcView delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return delegate.getLayoutId(savedInstanceState);
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        delegate.initViews(savedInstanceState);
    }

    @Override
    public boolean isEventBusEnabled() {
        return delegate.isEventBusEnabled();
    }
}
