/*
 * Lazy-loading list fragment that shows exactly one of three views: the list, the empty text or
 * the error text. initViews finds them in the inflated layout. The base class calls onLazyLoad,
 * which calls onRefresh, and by default onRefresh calls loadAppointments. A subclass overrides
 * either one, then calls showContent, showEmpty or showError with the result. The loading
 * indicator belongs to the hosting activity, so all pages of one screen share it.
 */
package com.dallavan.checkcommon.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.checkappointment.R;
import com.dallavan.checkbaselib.framework.host.ViewLifecycleHooks;
import com.dallavan.checkbaselib.framework.mvc.BaseMvcLazyLoadFragment;

/**
 * List page loaded when first shown: a recycler view with empty and error states (tapping the
 * error state loads again). Subclasses load in onRefresh, or in loadAppointments, which the
 * default onRefresh calls.
 */
public abstract class MyBaseLazyLoadFragment extends BaseMvcLazyLoadFragment {

    protected RecyclerView recyclerView;
    protected Context mContext;
    private View emptyView;
    private View errorView;

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // Copies the base class's context field, which the subclasses use for adapters.
        mContext = context;
        // The layout must contain check_recycler_view, check_empty_tv and check_error_tv, or the
        // lookups below return null and the calls on those views fail.
        recyclerView = getView().findViewById(R.id.check_recycler_view);
        emptyView = getView().findViewById(R.id.check_empty_tv);
        errorView = getView().findViewById(R.id.check_error_tv);
        // A tap on the error view loads again through the same onRefresh path as the first load.
        errorView.setOnClickListener(v -> onRefresh());
    }

    @Override
    protected void onLazyLoad() {
        onRefresh();
    }

    protected void onRefresh() {
        loadAppointments();
    }

    /**
     * Does nothing by default, so a subclass that overrides neither method loads nothing.
     */
    protected void loadAppointments() {
    }

    public void showContent() {
        show(recyclerView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /**
     * Sets all three views on each call, so exactly one ends up VISIBLE and the other two GONE.
     */
    private void show(View shown) {
        recyclerView.setVisibility(shown == recyclerView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        // Forwards to the host activity; a host without ViewLifecycleHooks shows no indicator.
        if (getActivity() instanceof ViewLifecycleHooks) {
            ((ViewLifecycleHooks) getActivity()).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (getActivity() instanceof ViewLifecycleHooks) {
            ((ViewLifecycleHooks) getActivity()).hideLoading();
        }
    }
}
