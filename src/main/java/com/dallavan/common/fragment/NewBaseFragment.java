/*
 * The view is inflated once per onCreateView from the subclass's layout id and exposed to
 * subclasses as mMainView, which is null before that call.
 */
package com.dallavan.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallavan.baselib.fragment.BaseLoadingFragment;

/**
 * Base of the fragments whose view is inflated here from getLayoutId and kept in mMainView.
 */
public abstract class NewBaseFragment extends BaseLoadingFragment {
    protected View mMainView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Passing container still gives the layout root its layout params.
        mMainView = inflater.inflate(getLayoutId(), container, false);
        return mMainView;
    }

    /**
     * Called on every view creation, so it must return a valid layout resource each time.
     */
    protected abstract int getLayoutId();
}
