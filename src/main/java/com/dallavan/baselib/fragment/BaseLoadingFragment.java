/*
 * Mirrors BaseLoadingActivity for fragments. A BehaviorSubject records fragment lifecycle events
 * for RxLifecycle bindings. EventBus registration spans onCreate to onDestroy, with Event posts
 * reaching onEventBus on the main thread. The loading-dialog methods forward to the host activity,
 * which owns the single dialog, so the host must be a BaseLoadingActivity.
 */
package com.dallavan.baselib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base fragment: RxLifecycle events, EventBus subscription from create to destroy (onEventBus), and
 * the host BaseLoadingActivity's loading dialog.
 */
public class BaseLoadingFragment extends Fragment implements LifecycleProvider<FragmentEvent> {

    /**
     * Replays the latest event. bindToLifecycle pairs ATTACH with DETACH, CREATE with DESTROY,
     * CREATE_VIEW with DESTROY_VIEW, START with STOP and RESUME with PAUSE, so a stream bound
     * after super.onViewCreated ends at DESTROY_VIEW.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    protected Context mContext;
    protected BaseLoadingActivity mActivity;
    protected LoadViewHelper mLoadViewHelper;

    @Override
    @NonNull
    @CheckResult
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that is not a BaseLoadingActivity throws ClassCastException here.
        mActivity = (BaseLoadingActivity) getActivity();
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        // Registered in onCreate to pair with the unregister in onDestroy. onEventBus guarantees
        // the class has a subscriber method, so registration succeeds.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Emitted after super, so a subclass that calls super first and then binds sees
        // CREATE_VIEW as the latest event.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events are emitted before super, so bound streams end while the fragment is
        // still in its earlier state.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        // Paired with the register in onCreate; EventBus throws on a second registration of the
        // same object.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
    }

    public void showLoadingDialog(String message) {
        // Forwards to the host; mActivity is set in onAttach, so a call before attachment throws
        // NullPointerException.
        mActivity.showLoadingDialog(message);
    }

    public void showLoadingDialog(Runnable onCancel) {
        mActivity.showLoadingDialog(onCancel);
    }

    public void showLoadingDialog(String message, Runnable onCancel) {
        mActivity.showLoadingDialog(message, onCancel);
    }

    public void dismissLoadingDialog() {
        // The host holds one dialog, so this also hides a dialog shown by the activity itself or
        // by another fragment.
        mActivity.dismissLoadingDialog();
    }
}
