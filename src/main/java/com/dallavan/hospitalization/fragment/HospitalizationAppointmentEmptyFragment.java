/*
 * Shows a fixed layout for the case with no appointment; its only behaviour is opening the
 * hospitalization guide web page through the shared ARouter route.
 */
package com.dallavan.hospitalization.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hospitalization.R;

public class HospitalizationAppointmentEmptyFragment extends BaseFragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Nothing is read from the arguments, so this screen looks the same whatever it was
        // created with.
        rootView = inflater.inflate(R.layout.fragment_hospitalization_appointment_empty, container, false);
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        // The layout must contain this container id; otherwise findViewById returns null and the
        // call throws.
        rootView.findViewById(R.id.hospitalization_appointment_guide_container).setOnClickListener(view -> openGuide(view));
    }

    private static void openGuide(View view) {
        ARouter.getInstance().build("/common/WebActivity")
                .withString("url", H5PageUrls.getProtocolUrl("HZ_guide"))
                .withString("title", "住院指南")
                .navigation();
    }
}
