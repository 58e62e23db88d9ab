/*
 * Loading-indicator hooks that the abstract base activity and fragment leave for subclasses to
 * implement.
 */
package com.dallavan.checkbaselib.framework.host;

public interface ViewLifecycleHooks {

    void showLoading();

    void hideLoading();

}
