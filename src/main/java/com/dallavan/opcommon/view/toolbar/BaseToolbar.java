/*
 * Base for toolbars that insert themselves into an Activity. The constructor stores the params,
 * inflates the subclass's layout into the Activity's content container at index 0, then calls the
 * subclass's bindViews. Subclasses supply the layout id and the binding, and use setTextById,
 * setOnClickListenerById and applyBackgroundColor, which all act on rootView.
 */
package com.dallavan.opcommon.view.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;

import java.lang.ref.WeakReference;

/**
 * Toolbar 基类
 * 主要定义了构造方法、设值方法等公共方法
 * 其他子类继承即可覆盖相应的方法（例如getLayoutId and bindViews）
 *
 * @param <P> Params 参数对象
 */
public abstract class BaseToolbar<P extends BaseToolbar.BaseParams.ContextRef> implements ToolbarSpec {

    private static final Integer DEFAULT_BG_COLOR = Color.BLACK;

    //可设置Params参数对象
    private P params;

    public View rootView;

    //构造方法
    protected BaseToolbar(P params) {
        this.params = params;
        // Runs getLayoutId and bindViews from inside this constructor, before any subclass
        // constructor body; params is set first so subclasses can read getParams there.
        this.setupView();
    }

    /**
     * 设置View布局
     */
    private void setupView() {
        // A Context that is not an Activity, or a cleared weak reference, ends in
        // IllegalArgumentException.
        if (params.contextRef.get() instanceof Activity) {
            ViewGroup decor = (ViewGroup) ((Activity) params.contextRef.get()).getWindow().getDecorView();
            ViewGroup contentView = (ViewGroup) decor.getChildAt(0);
            // Inflated against the container to get its layout params but not attached, so addView
            // at index 0 can place it before the existing children.
            rootView = LayoutInflater.from(params.contextRef.get()).inflate(getLayoutId(), contentView, false);
            contentView.addView(rootView, 0);
            bindViews();
        } else {
            throw new IllegalArgumentException("参数必须是Activity");
        }
    }

    public P getParams() {
        return this.params;
    }

    /**
     * 给TextView赋值
     */
    public void setTextById(@IdRes int id, String text) {
        TextView tv = findViewById(id);
        // Null or empty text leaves the layout's own text in place.
        if (tv != null && !TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

    /**
     * 给View设置点击事件
     */
    public void setOnClickListenerById(@IdRes int id, View.OnClickListener listener) {
        View v = findViewById(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * 根据ID在rootView中查找View
     */
    private <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * 设置背景颜色
     *
     * @param color 颜色
     */
    protected void applyBackgroundColor(@ColorInt int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    /**
     * 子类构造Params实体继承此类，实现固定字段
     */
    public static abstract class BaseParams {
        public static class ContextRef {
            public WeakReference<Context> contextRef;

            protected ContextRef(WeakReference<Context> contextRef) {
                this.contextRef = contextRef;
            }
        }
    }
}
