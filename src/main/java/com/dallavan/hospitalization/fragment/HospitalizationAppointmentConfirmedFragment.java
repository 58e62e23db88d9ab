/*
 * Shows a read-only summary of one hospitalization appointment taken from the fragment arguments,
 * plus a row that opens the hospitalization guide web page. onCreateView inflates the layout and
 * then calls three steps in a fixed order. bindViews looks up every TextView and hides the next
 * button. fillData reads the HospitalizationAppointmentInfo stored under the key
 * "HospitalizationAppointmentInfo" and copies its fields into those views. bindListeners wires the
 * guide row. fillData writes into the fields that bindViews assigns, so running it first would
 * dereference null views.
 */
package com.dallavan.hospitalization.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hospitalization.R;
import com.dallavan.hospitalization.model.HospitalizationAppointmentInfo;

public class HospitalizationAppointmentConfirmedFragment extends BaseFragment {

    /**
     * Assigned once in onCreateView; every findViewById in this class searches under it, so no
     * helper may run before inflation.
     */
    View rootView;
    private TextView userNameView;
    private TextView deptNameView;
    private TextView hospitalNameView;
    private TextView appointmentStatusView;
    private TextView roomTypeView;
    private TextView appointmentDateView;
    private TextView certificateInfoView;
    private TextView inpatientMobileView;
    private TextView liaisonNameView;
    private TextView liaisonMobileView;
    private TextView hospitalizedDateView;
    private TextView  hospitalizedRoomTypeView;

    /**
     * Stays null when there are no arguments or the key is absent; fillData then leaves every view
     * showing its layout text.
     */
    private HospitalizationAppointmentInfo appointmentInfo = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_hospitalization_appointment_confirmed, container, false);
        bindViews();
        fillData();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        rootView.findViewById(R.id.hospitalization_appointment_guide_container).setOnClickListener(view -> openGuide(view));
    }

    /**
     * Routes through ARouter to "/common/WebActivity", passing the guide URL that H5PageUrls gives
     * for key "HZ_guide" and a fixed page title; the other appointment fragments use the same
     * body.
     */
    private static void openGuide(View view) {
        ARouter.getInstance().build("/common/WebActivity")
                .withString("url", H5PageUrls.getProtocolUrl("HZ_guide"))
                .withString("title", "住院指南")
                .navigation();
    }

    /**
     * Only caches view references; it reads no data, so it works the same whether or not arguments
     * were supplied.
     */
    private void bindViews() {
        userNameView = rootView.findViewById(R.id.user_name);
        deptNameView = rootView.findViewById(R.id.dept_name);
        hospitalNameView = rootView.findViewById(R.id.hospital_name);
        appointmentStatusView = rootView.findViewById(R.id.appointment_status);
        roomTypeView = rootView.findViewById(R.id.room_type);
        appointmentDateView = rootView.findViewById(R.id.appointment_date);
        certificateInfoView = rootView.findViewById(R.id.certificate_info);
        inpatientMobileView = rootView.findViewById(R.id.inpatient_mobile);
        liaisonNameView = rootView.findViewById(R.id.liaison_name);
        liaisonMobileView = rootView.findViewById(R.id.liaison_mobile);
        hospitalizedDateView = rootView.findViewById(R.id.hospitalized_date);
        hospitalizedRoomTypeView = rootView.findViewById(R.id.hospitalized_room_type);
        TextView nextButton = rootView.findViewById(R.id.hospitalization_appointment_next_btn);
        // Hidden here because this screen offers no next step; the same layout id is shown and
        // clicked in the electronic card fragment.
        nextButton.setVisibility(View.GONE);
    }

    private void fillData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cast assumes the Serializable under this key is a
            // HospitalizationAppointmentInfo; any other type stored there throws
            // ClassCastException.
            appointmentInfo = (HospitalizationAppointmentInfo) bundle.getSerializable("HospitalizationAppointmentInfo");
        }
        if (appointmentInfo != null) {
            userNameView.setText(appointmentInfo.getPersonName());
            deptNameView.setText(appointmentInfo.getDeptName());
            hospitalNameView.setText(appointmentInfo.getHospitalName());
            // Status codes "01", "02" and "03" each map to a fixed label, and any other value is
            // shown as-is, so "04" displays as "04".
            if ("01".equals(appointmentInfo.getStatus())) {
                appointmentStatusView.setText("已预约");
            } else if ("02".equals(appointmentInfo.getStatus())) {
                appointmentStatusView.setText("已确认");
            } else if ("03".equals(appointmentInfo.getStatus())) {
                appointmentStatusView.setText("已取消");
            } else {
                appointmentStatusView.setText(appointmentInfo.getStatus());
            }
            roomTypeView.setText(appointmentInfo.getWardTypeName());
            // The expected date is shown exactly as stored, while the reservation fragment
            // reformats the same field to date-only.
            appointmentDateView.setText(appointmentInfo.getExpectDate());
            hospitalizedDateView.setText(appointmentInfo.getAppointmentDate());
            // Joins type text and number with a hyphen: type "ID" and number "123" give "ID-123",
            // and a null part is rendered as the text "null".
            certificateInfoView.setText(appointmentInfo.getCertificateTypeText() + "-" + appointmentInfo.getCertificateNo());
            inpatientMobileView.setText(appointmentInfo.getPatientMobile());
            liaisonNameView.setText(appointmentInfo.getContacts());
            liaisonMobileView.setText(appointmentInfo.getContactsPhone());
            hospitalizedRoomTypeView.setText(appointmentInfo.getNoticeWardName());
        }
    }
}
