/*
 * Abstract activity base that sets its content view from getLayoutId and forwards every lifecycle
 * step to a lazily built presenter wrapping an ActivityLifecycleDelegate for this activity. On the
 * way up (create, start, resume) super runs first; on the way down (pause, stop, destroy) the
 * presenter runs first, while the activity is still in its earlier state. It also keeps a
 * BehaviorSubject of ActivityEvent for RxLifecycle and leaves EventBus off unless a subclass
 * overrides the switch.
 */
package com.dallavan.dmbaselib.framework.mvc;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.dmbaselib.framework.delegate.ActivityLifecycle;
import com.dallavan.dmbaselib.framework.delegate.ActivityLifecycleDelegate;
import com.dallavan.dmbaselib.framework.lifecycle.LifecycleCallbacks;
import com.dallavan.dmbaselib.framework.lifecycle.LoadingListener;
import com.dallavan.dmbaselib.framework.mvc.presenter.ActivityPresenter;
import com.dallavan.dmbaselib.framework.mvc.lifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public abstract class BaseMvcActivity extends AppCompatActivity implements LoadingListener, LifecycleCallbacks,
        ActivityLifecycleProvider {

    private ActivityLifecycle presenter;

    @NonNull
    @Override
    public Subject lifecycle() {
        return getLifecycleSubject();
    }

    private ActivityLifecycle getPresenter() {
        if (presenter == null) {
            presenter = new ActivityPresenter(new ActivityLifecycleDelegate(this), this);
        }
        return presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the presenter's onCreate, so views exist when the delegate
        // calls initData.
        setContentView(getLayoutId(savedInstanceState));
        getPresenter().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getPresenter().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    protected void onPause() {
        getPresenter().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        getPresenter().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getPresenter().onDestroy();
        super.onDestroy();
    }

    /**
     * Created on first use and returned by both lifecycle() and getLifecycleSubject(), so both
     * give the same subject.
     */
    private BehaviorSubject<ActivityEvent> lifecycleSubject;

    /**
     * 提供给 RxLifecycle 使用的生命周期事件 Subject
     */
    @NonNull
    public BehaviorSubject<ActivityEvent> getLifecycleSubject() {
        if (lifecycleSubject == null) {
            lifecycleSubject = BehaviorSubject.create();
        }
        return lifecycleSubject;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }
}
