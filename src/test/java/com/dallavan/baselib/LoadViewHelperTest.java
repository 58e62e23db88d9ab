/*
 * Builds a plain AppCompatActivity with the swipe-refresh screen layout and wraps its
 * SwipeRefreshLayout in a LoadViewHelper. The tests switch states and judge each view with
 * isShown, which is true only when the view and all its ancestors are visible. They check that
 * loading, empty and error views replace the list while the toolbar stays. They check that
 * hideLoading and showEmpty stop a running refresh. They also check that listeners on the empty
 * and error views fire only when given.
 */
package com.dallavan.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.baselib.view.loading.LoadViewHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * LoadViewHelper over the SwipeRefreshLayout of the app's swipe-refresh screen layout, as
 * BaseSwipeRefreshActivity sets it up: each state shows in place of the list, the toolbar stays,
 * every state that ends a load stops the refresh, and the empty and error views call back.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadViewHelperTest {

    private AppCompatActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadViewHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(com.dallavan.common.R.layout.common_activity_swipe_refresh);
        swipeRefreshLayout = activity.findViewById(com.dallavan.common.R.id.swipeRefreshLayout);
        helper = new LoadViewHelper(swipeRefreshLayout, com.dallavan.common.R.color.main);
        // Links the layout whose refreshing state the helper stops; the isRefreshing checks below
        // depend on this link.
        helper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    /**
     * Searches the whole activity, since state views are attached into its hierarchy beside the
     * toolbar.
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void loadingShowsInPlaceOfTheListAndContentComesBack() {
        assertTrue(swipeRefreshLayout.isShown());
        helper.showLoading();
        TextView loadingText = (TextView) view(R.id.baselib_loading_tv);
        assertTrue(loadingText.isShown());
        assertEquals("加载中...", loadingText.getText().toString());
        assertFalse(swipeRefreshLayout.isShown());
        assertTrue(view(com.dallavan.common.R.id.toolbar).isShown());

        swipeRefreshLayout.setRefreshing(true);
        helper.hideLoading();
        assertTrue(swipeRefreshLayout.isShown());
        assertFalse(loadingText.isShown());
        assertFalse(swipeRefreshLayout.isRefreshing());

        swipeRefreshLayout.setRefreshing(true);
        // A second hideLoading while content is already shown must still stop a refresh started
        // again.
        helper.hideLoading();
        assertFalse(swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void emptyViewRefreshesThroughItsListenerOnlyWhenGivenOne() {
        AtomicInteger refreshes = new AtomicInteger();
        swipeRefreshLayout.setRefreshing(true);
        // Refreshing is on first, so the assertions below show that showEmpty stops it.
        helper.showEmpty(refreshes::incrementAndGet);
        View title = view(R.id.baselib_empty_title_tv);
        // The click target is the title's parent, the whole empty view.
        View emptyView = (View) title.getParent();
        assertTrue(title.isShown());
        assertEquals("暂无数据", ((TextView) title).getText().toString());
        assertFalse(view(R.id.baselib_empty_tips_tv).isShown());
        assertFalse(swipeRefreshLayout.isShown());
        assertFalse(swipeRefreshLayout.isRefreshing());

        // A click on the empty view calls the listener once and switches straight to the loading
        // state.
        emptyView.performClick();
        assertEquals(1, refreshes.get());
        assertTrue(view(R.id.baselib_loading_tv).isShown());
        assertFalse(title.isShown());

        // This overload is given no listener, so a click on the empty view must leave the count at
        // 1 and not show loading.
        helper.showEmpty("暂无报告", 0);
        assertTrue(title.isShown());
        assertEquals("暂无报告", ((TextView) title).getText().toString());
        assertFalse(view(R.id.baselib_loading_tv).isShown());
        emptyView.performClick();
        assertEquals(1, refreshes.get());
    }

    @Test
    public void errorRetriesAndContentReplacesIt() {
        AtomicInteger retries = new AtomicInteger();
        helper.showEmpty();
        // showError replaces an empty state that is already shown.
        helper.showError(v -> retries.incrementAndGet());
        View retry = view(R.id.baselib_error_retry_tv);
        assertTrue(retry.isShown());
        assertFalse(view(R.id.baselib_empty_title_tv).isShown());
        assertFalse(swipeRefreshLayout.isShown());

        retry.performClick();
        assertEquals(1, retries.get());

        // showContent brings the list back and hides the error view.
        helper.showContent();
        assertTrue(swipeRefreshLayout.isShown());
        assertFalse(retry.isShown());
    }
}
