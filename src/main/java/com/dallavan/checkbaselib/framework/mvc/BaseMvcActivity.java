/*
 * Abstract activity base that inflates its layout from getLayoutId and routes each lifecycle
 * callback through RxActivityLifecycle, which wraps ActivityLifecycleHelper. One call therefore
 * does the EventBus and initViews work and also pushes the matching ActivityEvent into a
 * BehaviorSubject, which is exposed as the lifecycle subject. Startup callbacks run after super
 * and teardown callbacks run before super. This way the helper sees an activity the framework has
 * already created, and observers get PAUSE, STOP and DESTROY before the framework tears the
 * activity down.
 */
package com.dallavan.checkbaselib.framework.mvc;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.checkbaselib.framework.host.MvcView;
import com.dallavan.checkbaselib.framework.host.ViewLifecycleHooks;
import com.dallavan.checkbaselib.framework.lifecycle.ActivityLifecycle;
import com.dallavan.checkbaselib.framework.lifecycle.ActivityLifecycleHelper;
import com.dallavan.checkbaselib.framework.mvc.lifecycleable.ActivityLifecycleable;
import com.dallavan.checkbaselib.framework.mvc.events.RxActivityLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public abstract class BaseMvcActivity extends AppCompatActivity implements ViewLifecycleHooks, MvcView, ActivityLifecycleable {

    /**
     * 生命周期
     */
    private ActivityLifecycle lifecycle;
    /**
     * 主题
     */
    private BehaviorSubject<ActivityEvent> subject;

    @NonNull
    @Override
    public Subject<ActivityEvent> getLifecycleSubject() {
        return getBehaviorSubject();
    }

    /**
     * 获取生命周期
     */
    private ActivityLifecycle getActivityLifecycle() {
        if (lifecycle == null) {
            // Built on first use; the helper casts this to Activity, which always succeeds because
            // this class extends AppCompatActivity.
            lifecycle = new RxActivityLifecycle(new ActivityLifecycleHelper(this), this);
        }
        return lifecycle;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the lifecycle's onCreate, so initViews finds inflated
        // views.
        setContentView(getLayoutId(savedInstanceState));
        getActivityLifecycle().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getActivityLifecycle().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActivityLifecycle().onResume();
    }

    @Override
    protected void onPause() {
        getActivityLifecycle().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        getActivityLifecycle().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getActivityLifecycle().onDestroy();
        super.onDestroy();
    }

    @NonNull
    public BehaviorSubject<ActivityEvent> getBehaviorSubject() {
        // Created lazily; as a BehaviorSubject it gives each new subscriber the latest event.
        if (subject == null) {
            subject = BehaviorSubject.create();
        }
        return subject;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }
}
