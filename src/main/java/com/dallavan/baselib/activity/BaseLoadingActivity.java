/*
 * Gives every screen three shared services. A BehaviorSubject replays the latest lifecycle event,
 * so RxLifecycle transformers from bindToLifecycle or bindUntilEvent end streams at the matching
 * event. EventBus registration spans onCreate to onDestroy and delivers Event posts to onEventBus
 * on the main thread. One lazily built loading dialog is reused by every showLoadingDialog
 * overload, all of which funnel into openLoadingDialog, and onDestroy dismisses it.
 */
package com.dallavan.baselib.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.baselib.R;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base screen: RxLifecycle events, EventBus subscription from create to destroy (onEventBus), a
 * loading dialog and the page's LoadViewHelper.
 */
public class BaseLoadingActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {

    /**
     * Keeps the last emitted event, so a stream bound mid-life knows the current state at once.
     * bindToLifecycle uses it to choose the closing event; for example, a stream bound after
     * RESUME ends at PAUSE.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    protected Context mContext;
    protected LoadViewHelper mLoadViewHelper;
    /**
     * Built on the first show and reused after that; it stays null until then, which
     * dismissLoadingDialog checks.
     */
    private Dialog mLoadingDialog;

    @Override
    @NonNull
    @CheckResult
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set for anything that runs inside
        // that call.
        mContext = this;
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        // EventBus rejects a class with no @Subscribe method. onEventBus below supplies one, so
        // registration succeeds even when a subclass declares none.
        EventBus.getDefault().register(this);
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
        // Teardown events are emitted before the super call, so bound streams end while the
        // activity is still in its earlier state; the create side emits after super.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Paired with the register in onCreate. EventBus throws when an object is registered
        // twice, so the two calls must stay symmetrical.
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps a showing dialog from holding the window of the destroyed
        // activity.
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Empty by default; subclasses override it to react to posted Event objects, usually by
     * checking tag, and it runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.baselib_loading));
    }

    public void showLoadingDialog(String message) {
        showLoadingDialog(message, false);
    }

    /**
     * With cancelable true, back closes the dialog but no callback runs.
     */
    public void showLoadingDialog(String message, boolean cancelable) {
        openLoadingDialog(message, cancelable, null);
    }

    /**
     * The dialog can be cancelled with back; cancelling runs onCancel.
     */
    public void showLoadingDialog(Runnable onCancel) {
        showLoadingDialog(getString(R.string.baselib_loading), onCancel);
    }

    /**
     * A non-null onCancel makes the dialog cancelable and runs the callback on cancel; a null one
     * leaves back unable to close it.
     */
    public void showLoadingDialog(String message, Runnable onCancel) {
        openLoadingDialog(message, onCancel != null, onCancel);
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so any finishing path can
     * call it.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Every call resets the message, cancelability and cancel listener on the shared dialog, so
     * nothing from an earlier show carries over. For example, showLoadingDialog(callback) followed
     * by showLoadingDialog() leaves the dialog non-cancelable and without a listener.
     */
    private void openLoadingDialog(String message, boolean cancelable, Runnable onCancel) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.baselib_LoadingDialog);
            mLoadingDialog.setContentView(R.layout.baselib_dialog_loading);
            // A touch outside never cancels the dialog, whatever cancelable flag a later call
            // sets.
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        TextView messageTv = mLoadingDialog.findViewById(R.id.baselib_dialog_message_tv);
        messageTv.setText(message);
        // A null or empty message hides the text view completely.
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        mLoadingDialog.setCancelable(cancelable);
        // Passing null clears a callback left by an earlier show.
        mLoadingDialog.setOnCancelListener(onCancel == null ? null : dialog -> onCancel.run());
        mLoadingDialog.show();
    }
}
