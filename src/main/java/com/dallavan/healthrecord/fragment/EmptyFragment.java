/*
 * Shows the shared empty-state layout as the whole fragment view. It is inflated with no parent,
 * so the layout params on the XML root are not applied.
 */
package com.dallavan.healthrecord.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.healthrecord.R;

/**
 * 空fragment，显示空提示
 */
public class EmptyFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_view_load_empty, null, false);
    }
}
