/*
 * Swaps a content view for state screens (loading, empty, error) and back, all inside one host
 * ViewGroup. getHost picks the host once and wraps the content when needed. The state views are
 * inflated lazily into the host, added last and kept GONE until shown. show() hides every other
 * visible child and remembers its visibility, and showContent() restores exactly those.
 * currentView tracks which state, if any, is on screen.
 */
package com.dallavan.baselib.view.loading;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.baselib.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a loading, empty or error state in place of a content view, and back the content. A plain
 * LinearLayout, RelativeLayout or FrameLayout holds the state views itself, its children hidden
 * meanwhile; any other view is first wrapped in a FrameLayout at its place. Every state that ends
 * a load also stops the bound SwipeRefreshLayout (the content view itself when it is one).
 */
public class LoadViewHelper {

    private final View contentView;
    private final int colorRes;
    private ViewGroup host;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private View currentView;
    /**
     * Maps each child hidden by show() to the visibility it had, so that showContent restores
     * INVISIBLE as INVISIBLE. Insertion order is kept.
     */
    private final Map<View, Integer> hiddenViews = new LinkedHashMap<>();
    private SwipeRefreshLayout refreshLayout;

    public LoadViewHelper(View contentView, int colorRes) {
        this.contentView = contentView;
        this.colorRes = colorRes;
        if (contentView instanceof SwipeRefreshLayout) {
            refreshLayout = (SwipeRefreshLayout) contentView;
        }
        // When the content is attached, the host is chosen and any wrapping is done now. Otherwise
        // this waits until the first state view is inflated, and unless the content is itself a
        // host, it needs a parent by then.
        if (contentView.getParent() != null) {
            getHost();
        }
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void showLoading() {
        showLoading(getContext().getString(R.string.baselib_loading));
    }

    public void showLoading(String message) {
        if (loadingView == null) {
            loadingView = inflate(R.layout.baselib_view_loading);
            ProgressBar progressBar = loadingView.findViewById(R.id.baselib_loading_pb);
            // The tint is applied once, when the view is first inflated. The colour resource stays
            // fixed for the helper's lifetime.
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes)));
        }
        ((TextView) loadingView.findViewById(R.id.baselib_loading_tv)).setText(message);
        show(loadingView);
    }

    /**
     * Ends a load: back to the content if the loading state still shows, and the refresh stops.
     */
    public void hideLoading() {
        // Leaves only the loading state. If an empty or error state has replaced it, that state
        // stays and only the refresh indicator stops.
        if (currentView == loadingView) {
            showContent();
        } else {
            finishRefresh();
        }
    }

    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void showContent() {
        for (Map.Entry<View, Integer> entry : hiddenViews.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        hiddenViews.clear();
        // currentView is null when no state is showing, so a repeated call restores nothing and
        // only stops the refresh.
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
            currentView = null;
        }
        finishRefresh();
    }

    public void showEmpty() {
        showEmpty((SwipeRefreshLayout.OnRefreshListener) null);
    }

    public void showEmpty(SwipeRefreshLayout.OnRefreshListener listener) {
        showEmpty(getContext().getString(R.string.baselib_empty), null, 0, listener);
    }

    public void showEmpty(String title, int imageRes) {
        showEmpty(title, null, imageRes, null);
    }

    public void showEmpty(String title, SwipeRefreshLayout.OnRefreshListener listener) {
        showEmpty(title, null, 0, listener);
    }

    /**
     * Tapping the empty view, when a listener is given, shows the loading state and refreshes.
     */
    public void showEmpty(String title, String tips, int imageRes, SwipeRefreshLayout.OnRefreshListener listener) {
        if (emptyView == null) {
            emptyView = inflate(R.layout.baselib_view_empty);
        }
        ((ImageView) emptyView.findViewById(R.id.baselib_empty_iv)).setImageResource(imageRes != 0 ? imageRes : R.drawable.baselib_ic_empty);
        setTextOrHide(emptyView.findViewById(R.id.baselib_empty_title_tv), title);
        setTextOrHide(emptyView.findViewById(R.id.baselib_empty_tips_tv), tips);
        if (listener != null) {
            // The loading state is shown before the listener runs, so progress is visible while
            // the reload happens.
            emptyView.setOnClickListener(v -> {
                showLoading();
                listener.onRefresh();
            });
        } else {
            // setOnClickListener marks a view clickable even when given null, so clickability is
            // cleared here to stop the empty view from reacting to taps.
            emptyView.setOnClickListener(null);
            emptyView.setClickable(false);
        }
        show(emptyView);
        finishRefresh();
    }

    public void showError(View.OnClickListener retryListener) {
        if (errorView == null) {
            errorView = inflate(R.layout.baselib_view_error);
            ((TextView) errorView.findViewById(R.id.baselib_error_retry_tv)).setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        // Set on every call, so the latest retry listener replaces the earlier one.
        errorView.findViewById(R.id.baselib_error_retry_tv).setOnClickListener(retryListener);
        show(errorView);
        finishRefresh();
    }

    private Context getContext() {
        return contentView.getContext();
    }

    private View inflate(int layoutId) {
        // Inflating against the host with attachToRoot false gives the view the host's layout
        // params. The view starts GONE and is added last, so in a FrameLayout it draws over the
        // content.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, getHost(), false);
        view.setVisibility(View.GONE);
        getHost().addView(view);
        return view;
    }

    private void setTextOrHide(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private ViewGroup getHost() {
        if (host == null) {
            // Only an exact FrameLayout is used directly. Subclasses such as ScrollView, which
            // accepts one child, and all other views are wrapped instead.
            if (contentView instanceof LinearLayout || contentView instanceof RelativeLayout
                    || contentView.getClass() == FrameLayout.class) {
                host = (ViewGroup) contentView;
            } else {
                // The frame takes the content's place in its parent, at the same index and with
                // the same layout params, and the content fills the frame.
                ViewGroup parent = (ViewGroup) contentView.getParent();
                int index = parent.indexOfChild(contentView);
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                FrameLayout frame = new FrameLayout(getContext());
                parent.removeViewAt(index);
                frame.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parent.addView(frame, index, params);
                // With the frame in between, SwipeRefreshLayout would test the frame for upward
                // scrolling. The callback asks the content instead, so pull-to-refresh starts only
                // when the content is at its top.
                if (parent instanceof SwipeRefreshLayout) {
                    ((SwipeRefreshLayout) parent).setOnChildScrollUpCallback((p, child) -> contentView.canScrollVertically(-1));
                }
                host = frame;
            }
        }
        return host;
    }

    private void show(View stateView) {
        ViewGroup parent = getHost();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // State views are skipped so they are never recorded as content. Children that are
            // already GONE are skipped so that a second show() does not overwrite their remembered
            // visibility with GONE.
            if (child != loadingView && child != emptyView && child != errorView
                    && child.getVisibility() != View.GONE) {
                hiddenViews.put(child, child.getVisibility());
                child.setVisibility(View.GONE);
            }
        }
        // Switching between states hides the previous state view; the content children were
        // already recorded and hidden above.
        if (currentView != null && currentView != stateView) {
            currentView.setVisibility(View.GONE);
        }
        stateView.setVisibility(View.VISIBLE);
        currentView = stateView;
    }
}
