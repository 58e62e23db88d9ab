/*
 * Builds the list screen when its view is made. It finds the four areas by fixed ids, installs the
 * subclass's layout manager and an adapter on an empty list, and wires both pull and error-tap to
 * loading. It then loads once. The subclass's loadData fetches and calls one show method, and show
 * keeps one area visible. Lifecycle events feed a BehaviorSubject, so bound streams end at
 * DESTROY_VIEW or DETACH.
 */
package com.dallavan.opcommon.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.opbaselib.framework.lifecycle.LifecycleHost;
import com.dallavan.opbaselib.framework.mvc.view.MvcView;
import com.dallavan.opcommon.adapter.CommonAdapter;
import com.dallavan.operationsearch.R;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

/**
 * A pull-to-refresh list: its layout (getLayoutId) holds R.id.refresh_layout with
 * R.id.recycler_view, R.id.empty_view and R.id.error_view. loadData runs when the view is made,
 * on a pull and on refreshData; it ends in showData, showEmpty or showError.
 */
public abstract class MyBaseFragment<T> extends Fragment implements MvcView, LifecycleHost {

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    protected Context context;
    protected CommonAdapter<T> adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private View errorView;

    @LayoutRes
    public abstract int getLayoutId(@Nullable Bundle savedInstanceState);

    public abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract void loadData();

    public abstract CommonAdapter<T> createAdapter(List<T> data);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set at attach so subclasses have it before the view is built.
        this.context = context;
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(savedInstanceState), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CREATE_VIEW is emitted before loadData runs at the end of this method, so the first
        // request is bound to end at DESTROY_VIEW.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);
        // Every id must exist in the layout from getLayoutId; if one is absent its field stays
        // null and the first use throws.
        recyclerView.setLayoutManager(createLayoutManager());
        // An adapter on an empty list is set at once, so the list has one before any data arrives.
        adapter = createAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::loadData);
        // A tap on the error area goes through refreshData, the same path subclasses can call to
        // reload.
        errorView.setOnClickListener(v -> refreshData());
        loadData();
    }

    public void refreshData() {
        loadData();
    }

    public void showData(List<T> data) {
        // Each result builds a new adapter on the given list and replaces the old one, then
        // switches to the refresh area.
        adapter = createAdapter(data);
        recyclerView.setAdapter(adapter);
        show(refreshLayout);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    private void show(View shown) {
        // Exactly one of the three areas ends VISIBLE and the others GONE; the list hides by
        // hiding its refresh layout.
        for (View view : new View[]{refreshLayout, emptyView, errorView}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Loading uses the pull spinner, so a pull and a bound request show the same indicator.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public <E> LifecycleTransformer<E> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    public void onDestroyView() {
        // DESTROY_VIEW goes out before super, so streams bound in onViewCreated end while the
        // views still exist.
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}
