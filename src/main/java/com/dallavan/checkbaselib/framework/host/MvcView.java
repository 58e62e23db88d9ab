/*
 * Contract a screen implements to supply its layout resource, set up its views, and opt into
 * EventBus registration by the lifecycle helpers.
 */
package com.dallavan.checkbaselib.framework.host;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface MvcView {

    int getLayoutId(@Nullable Bundle savedInstanceState);

    void initViews(@Nullable Bundle savedInstanceState);

    /**
     * Gets whether you should use EventBus in your view
     *
     * @return true if you want to use EventBus
     */
    boolean isEventBusEnabled();
}
