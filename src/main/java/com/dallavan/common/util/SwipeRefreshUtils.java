/*
 * Gives a SwipeRefreshLayout the app's indicator colours, a white circle with a main-colour
 * spinner, and registers the caller's refresh listener.
 */
package com.dallavan.common.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavan.common.R;

public class SwipeRefreshUtils {

    public static void setupSwipeRefresh(SwipeRefreshLayout refreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        refreshLayout.setColorSchemeResources(R.color.main);
        refreshLayout.setOnRefreshListener(listener);
    }
}
