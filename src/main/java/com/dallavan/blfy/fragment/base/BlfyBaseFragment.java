/*
 * Base fragment for screens hosted inside ApplyPrintActivity. onCreate caches the host activity
 * already cast to that type, and onCreateView inflates the layout the subclass names in
 * getLayoutId and keeps it in rootView. isJkcs compares the hospital type held by the BlfyConfig
 * singleton.
 */
package com.dallavan.blfy.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallavan.baselib.fragment.BaseLoadingFragment;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.activity.ApplyPrintActivity;

/**
 * 申请打印 fragment 基类
 */
public abstract class BlfyBaseFragment extends BaseLoadingFragment {
    protected ApplyPrintActivity activity;
    protected View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // after onCreate the field can be used from onCreateView on.
        this.activity = (ApplyPrintActivity) this.getActivity();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager attaches the returned
        // view to the container itself.
        this.rootView = inflater.inflate(this.getLayoutId(), container, false);
        return this.rootView;
    }

    protected abstract int getLayoutId();

    protected boolean isJkcs() {
        return BlfyConfig.getInstance().getHospitalType() == BlfyConfig.HospitalType.JKCS;
    }
}
