/*
 * Activity lifecycle callbacks that BaseMvcActivity forwards, through RxActivityLifecycle, to
 * ActivityLifecycleHelper.
 */
package com.dallavan.checkbaselib.framework.lifecycle;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface ActivityLifecycle {

    void onCreate(@Nullable Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

}
