package com.dallavan.checkbaselib.framework.host;

public interface ViewLifecycleHooks {

    void onViewDestroyed();

    void onFragmentDestroyed();

}
