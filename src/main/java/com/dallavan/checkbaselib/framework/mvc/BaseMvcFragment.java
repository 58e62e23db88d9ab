/*
 * Abstract fragment base that mirrors BaseMvcActivity. Every lifecycle callback passes through
 * RxFragmentLifecycle, which wraps FragmentLifecycleHelper; the helper handles EventBus and
 * initViews, and the wrapper emits the matching FragmentEvent into the lazily created
 * BehaviorSubject. The view is inflated from getLayoutId in onCreateView, and initViews runs from
 * onViewCreated. Forward callbacks call super first and teardown callbacks call the lifecycle
 * first, so subscribers see DESTROY_VIEW, DESTROY and DETACH while the fragment is still intact.
 */
package com.dallavan.checkbaselib.framework.mvc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallavan.checkbaselib.framework.host.MvcView;
import com.dallavan.checkbaselib.framework.host.ViewLifecycleHooks;
import com.dallavan.checkbaselib.framework.lifecycle.FragmentLifecycle;
import com.dallavan.checkbaselib.framework.lifecycle.FragmentLifecycleHelper;
import com.dallavan.checkbaselib.framework.mvc.lifecycleable.FragmentLifecycleable;
import com.dallavan.checkbaselib.framework.mvc.events.RxFragmentLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public abstract class BaseMvcFragment extends Fragment implements ViewLifecycleHooks, MvcView, FragmentLifecycleable {

    /**
     * 当前关联的Activity
     */
    protected Context context;

    /**
     * 主题
     */
    private BehaviorSubject<FragmentEvent> subject;
    /**
     * 生命周期
     */
    private FragmentLifecycle lifecycle;

    /**
     * 获取生命周期
     */
    private FragmentLifecycle getFragmentLifecycle() {
        if (lifecycle == null) {
            // Created on first use; FragmentLifecycleHelper casts this to Fragment, which always
            // succeeds here.
            lifecycle = new RxFragmentLifecycle(new FragmentLifecycleHelper(this), this);
        }
        return lifecycle;
    }

    @NonNull
    @Override
    public Subject<FragmentEvent> getLifecycleSubject() {
        // A BehaviorSubject replays the latest FragmentEvent to late subscribers, for example
        // RESUME to one that subscribes while the fragment is resumed.
        if (subject == null) {
            subject = BehaviorSubject.create();
        }
        return subject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getFragmentLifecycle().onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentLifecycle().onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(savedInstanceState), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // context is assigned only here, so it stays null before the first onViewCreated, and also
        // whenever getActivity returns null.
        this.context = getActivity();
        super.onViewCreated(view, savedInstanceState);
        getFragmentLifecycle().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getFragmentLifecycle().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getFragmentLifecycle().onResume();
    }

    @Override
    public void onPause() {
        getFragmentLifecycle().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        getFragmentLifecycle().onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        getFragmentLifecycle().onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getFragmentLifecycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        getFragmentLifecycle().onDetach();
        super.onDetach();
    }

    public int getDimenSize(@DimenRes int dimenRes) {
        // getDimension returns pixels as a float and the cast truncates, so 12.75px becomes 12.
        return (int) getResources().getDimension(dimenRes);
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }
}
