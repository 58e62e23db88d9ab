/*
 * Holds a dialog's root view, either inflated from a layout id or given directly. It finds child
 * views by id through a cache of weak references, so setText and setOnClickListener reuse earlier
 * lookups.
 */
package com.dallavan.opcommon.view.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.lang.ref.WeakReference;

class ViewHolder2 {
    private View rootView;
    private SparseArray<WeakReference<View>> viewCache;

    public ViewHolder2(Context context, @LayoutRes int layoutId) {
        // Inflated with no parent, so the root's layout_ attributes are ignored.
        this.rootView = LayoutInflater.from(context).inflate(layoutId, null);
        this.viewCache = new SparseArray<>();
    }

    public ViewHolder2(View view) {
        this.rootView = view;
        this.viewCache = new SparseArray<>();
    }

    public View getRootView() {
        return rootView;
    }

    public void setText(@IdRes int viewId, CharSequence text) {
        // The view under viewId must be a TextView, else the cast fails; a missing id leaves the
        // text unset.
        TextView textView = findView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int viewId) {
        WeakReference<View> viewWeakReference = viewCache.get(viewId);
        T resultView = null;
        if (viewWeakReference != null) {
            resultView = (T) viewWeakReference.get();
        }
        // Falls back to a tree search when the id is uncached or its weak reference was cleared; a
        // null result is not cached, so a missing id is searched for every time.
        if (resultView == null) {
            resultView = rootView.findViewById(viewId);
            if (resultView != null) {
                viewCache.put(viewId, new WeakReference<View>(resultView));
            }
        }
        return resultView;
    }

    public void setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
