/*
 * Abstract fragment base that inflates getLayoutId into its view and forwards each lifecycle step,
 * from onAttach to onDetach, to a lazily built presenter wrapping a FragmentLifecycleDelegate for
 * this fragment. Through that delegate, EventBus registration happens in onCreate, initData in
 * onViewCreated and unregistration in onDestroy. Up-going steps call super first and down-going
 * steps call the presenter first. Unlike the activity base, it defines no lifecycle subject and no
 * EventBus switch. Subclasses therefore supply lifecycle() and isEventBusEnabled() along with the
 * layout, data and loading hooks.
 */
package com.dallavan.dmbaselib.framework.mvc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dallavan.dmbaselib.framework.delegate.FragmentLifecycle;
import com.dallavan.dmbaselib.framework.delegate.FragmentLifecycleDelegate;
import com.dallavan.dmbaselib.framework.lifecycle.LifecycleCallbacks;
import com.dallavan.dmbaselib.framework.lifecycle.LoadingListener;
import com.dallavan.dmbaselib.framework.mvc.presenter.FragmentPresenter;
import com.dallavan.dmbaselib.framework.mvc.lifecycle.FragmentLifecycleProvider;

public abstract class BaseMvcFragment extends Fragment implements LoadingListener, LifecycleCallbacks,
        FragmentLifecycleProvider {

    private FragmentLifecycle presenter;

    private FragmentLifecycle getPresenter() {
        if (presenter == null) {
            // Built on the first lifecycle call; the delegate casts this to Fragment.
            presenter = new FragmentPresenter(new FragmentLifecycleDelegate(this), this);
        }
        return presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getPresenter().onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter().onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(savedInstanceState), container, false);
    }

    protected Context hostActivity;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Set before the presenter's onViewCreated, so initData can already use the host activity.
        hostActivity = getActivity();
        super.onViewCreated(view, savedInstanceState);
        getPresenter().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getPresenter().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onPause() {
        getPresenter().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        getPresenter().onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        getPresenter().onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        getPresenter().onDetach();
        super.onDetach();
    }
}
