/*
 * Shared setup for the app's activities: a white light status bar, portrait orientation, toolbar
 * wiring, and view helpers that look each view up once and cache it by id. Subclasses must call
 * super.onCreate before using the helpers, because the view cache is created there.
 */
package com.dallavan.common.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dallavan.baselib.R;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.event.Event;

public abstract class BaseActivity extends BaseLogoutActivity {
    protected Toolbar mToolbar;
    private SparseArray<View> mViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any helper can run; getView would fail on a null cache.
        mViews = new SparseArray<>();
        setStatusBarColor();
        setScreenOrientation();
    }

    protected void setScreenOrientation() {
        // Subclasses override this to allow other orientations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setStatusBarColor() {
        // Applied only on API levels above Lollipop, that is, from API 22 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
            StatusBarUtil.setLightStatusBar(getWindow());
        }
    }


    /**
     * 初始化Toolbar
     */
    protected void initToolbar(String title) {
        // The layout must contain views with the ids toolbar and title_tv.
        mToolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.title_tv);
        StatusBarUtil.initToolbar(this, mToolbar, titleView, title);
    }

    @Override
    public void onEventBus(Event event) {
        super.onEventBus(event);
    }

    /**
     * Caches each found view by id in the SparseArray. The cast is unchecked, so the caller's
     * target type must match the real view class.
     */
    private <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        // Null or empty text leaves the current text unchanged instead of clearing it.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

    public void setText(int viewId, Object text) {
        TextView tv = getView(viewId);
        if (String.valueOf(text) != "null") {
            tv.setText(String.valueOf(text));
        }
    }

    public void setHtmlText(int viewId, String html) {
        TextView tv = getView(viewId);
        if (!TextUtils.isEmpty(html)) {
            tv.setText(Html.fromHtml(html));
        }
    }

    public void setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they also give up their layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
