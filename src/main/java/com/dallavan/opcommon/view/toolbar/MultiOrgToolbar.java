/*
 * Toolbar variant that adds an organization selection area. Its Builder gathers a title, an
 * optional background color and a status-bar tint flag. build() makes the base constructor inflate
 * the multi-org layout into the Activity and call bindViews. Binding sets the title, applies the
 * color with optional status-bar tint, and wires the back view to finish the Activity;
 * getOrgSelectView exposes the selection area.
 */
package com.dallavan.opcommon.view.toolbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import com.dallavan.operationsearch.R;

import java.lang.ref.WeakReference;

/**
 * 多机构Toolbar
 */
public class MultiOrgToolbar extends BaseToolbar<MultiOrgToolbar.Builder.Params> {

    private MultiOrgToolbar(Builder.Params params) {
        super(params);
    }

    /**
     * 设置背景颜色
     * 针对不同系统状态栏进行相应处理
     */
    @Override
    protected void applyBackgroundColor(int backgroundColor) {
        //如果显示状态栏，对状态栏进行处理
        if (getParams().statusBarTint) {
            // Reached from bindViews while the base constructor runs, when rootView is already
            // set.
            tintStatusBar(backgroundColor);
        }
        super.applyBackgroundColor(backgroundColor);
    }

    /**
     * 4.4~5.0使用透明状态栏并为Toolbar预留状态栏高度，5.0及以上直接设置状态栏颜色
     */
    private void tintStatusBar(int color) {
        // API 19-20: the status bar becomes translucent, and the toolbar's height and top padding
        // grow by the bar height, e.g. 48 px plus 24 px gives 72 px, so its contents stay below
        // the bar. API 21 and later: only the bar color is set. Older versions are left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((Activity) getParams().contextRef.get()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (rootView != null) {
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                int statusBarHeight = StatusBarUtils.getStatusBarHeight(getParams().contextRef.get());
                layoutParams.height += statusBarHeight;
                rootView.setLayoutParams(layoutParams);
                rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + statusBarHeight, rootView.getPaddingRight(), rootView.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Activity) getParams().contextRef.get()).getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 返回机构选择区域的View
     */
    public View getOrgSelectView() {
        // Searches only this toolbar's view tree; returns null if the id is absent.
        return rootView.findViewById(R.id.toolbar_org_select_rll);
    }

    @Override
    public int getLayoutId() {
        return R.layout.toolbar_multi_org;
    }

    @Override
    public void bindViews() {
        setTextById(R.id.toolbar_title_tv, getParams().title);
        // Without a color the layout background stays and the status bar is not tinted.
        if (getParams().backgroundColor != null) {
            applyBackgroundColor(getParams().backgroundColor);
        }
        setOnClickListenerById(R.id.toolbar_back_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getParams().contextRef.get()).finish();
            }
        });
    }

    public static class Builder extends BaseToolbar.BaseParams {

        private Params params;

        public Builder(Context context) {
            // Only a weak reference to the Activity is kept; if it is cleared before build(),
            // construction throws IllegalArgumentException.
            params = new Params(new WeakReference<>(context));
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setBackgroundColor(@ColorInt Integer color) {
            params.backgroundColor = color;
            return this;
        }

        public Builder setStatusBarTint(boolean statusBarTint) {
            params.statusBarTint = statusBarTint;
            return this;
        }

        /**
         * Each call creates a toolbar and inserts it into the Activity again.
         */
        public MultiOrgToolbar build() {
            return new MultiOrgToolbar(params);
        }

        //自定义参数
        public static class Params extends BaseToolbar.BaseParams.ContextRef {
            public String title;

            @ColorInt
            public Integer backgroundColor;

            public boolean statusBarTint;

            public Params(WeakReference<Context> contextRef) {
                super(contextRef);
            }
        }
    }

}
