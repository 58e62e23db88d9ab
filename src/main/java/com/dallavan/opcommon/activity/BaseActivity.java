/*
 * Gives each screen of the module one base: the subclass supplies the layout and fills it in
 * initData, and this class feeds its lifecycle into a BehaviorSubject that bindToLifecycle reads.
 * A stream composed with the returned transformer ends at the event paired with the stage current
 * when it subscribed; for example, a stream subscribed after RESUME ends at PAUSE. As MvcView it
 * shows a non-cancelable progress dialog while loading.
 */
package com.dallavan.opcommon.activity;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.opbaselib.framework.lifecycle.LifecycleHost;
import com.dallavan.opbaselib.framework.mvc.view.MvcView;
import com.dallavan.opcommon.util.StatusBarUtil;
import com.dallavan.opcommon.view.dialog.CustomDialog;
import com.dallavan.opcommon.view.toolbar.DefaultToolbar;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Base screen of the module: sets the layout of getLayoutId, then initData; requests bound to it
 * end with it and show a loading dialog while they run.
 */
public abstract class BaseActivity extends AppCompatActivity implements MvcView, LifecycleHost {

    /**
     * Replays the latest event to each new binding, which is how bindActivity knows which stage
     * the screen is in.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private CustomDialog.Builder loadingDialog;

    @LayoutRes
    public abstract int getLayoutId(@Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CREATE goes out before the layout and initData, so requests started in initData are
        // bound to end at DESTROY.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        setContentView(getLayoutId(savedInstanceState));
        initData(savedInstanceState);
    }

    /**
     * Puts the module's default toolbar with this title on top of the screen.
     */
    public void initTitle(String title) {
        StatusBarUtil.init(this);
        new DefaultToolbar.Builder(this).setTitle(title).build();
    }

    @Override
    public void showLoading() {
        // The dialog builder is made on first use and then reused, so repeated calls show the same
        // dialog.
        if (loadingDialog == null) {
            loadingDialog = new CustomDialog.Builder(this).setCustomView(new ProgressBar(this)).setCancelable(false);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // The builder is null until the first showLoading, so hiding before that does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy are emitted before super, so bound streams end while the screen
        // is still in its earlier state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }
}
