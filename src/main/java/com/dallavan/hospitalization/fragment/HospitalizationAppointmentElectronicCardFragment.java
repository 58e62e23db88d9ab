/*
 * Shows the inpatient certificate details taken from the fragment arguments and lets the user go
 * on to the confirm-info activity. onCreateView runs bindViews, fillData and bindListeners in that
 * order, because fillData and the listeners need the cached views. fillData reads four values from
 * the arguments: certificate info, family member, hospital code and hospital name. The next button
 * forwards those same four values unchanged as Intent extras, so the activity receives exactly
 * what this fragment was given. When no certificate info is present, an empty-state text is shown
 * instead.
 */
package com.dallavan.hospitalization.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hospitalization.R;
import com.dallavan.hospitalization.activity.HospitalizationAppointmentConfirmInfoActivity;
import com.dallavan.hospitalization.model.ElectronicResidentCardInfo;

public class HospitalizationAppointmentElectronicCardFragment extends BaseFragment {

    View rootView;
    /**
     * hospitalCode and hospitalName are not displayed; they are held only so the next button can
     * forward them.
     */
    String hospitalCode;
    String hospitalName;
    private TextView certificateNumView;
    private TextView diagnosisView;
    private TextView deptView;
    private TextView doctorView;
    private TextView certificateTimeView;
    private TextView emptyView;
    private RelativeLayout guideContainer;
    private TextView nextButton;
    /**
     * Null when the arguments lack the key; the next button then forwards a null extra under the
     * same key.
     */
    private ElectronicResidentCardInfo cardInfo;
    private FamilyVo familyVo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hospitalization_appointment_electronic_card, container, false);
        bindViews();
        fillData();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys match the argument keys fillData reads, so a rename must change
                // both places together.
                Intent intent = new Intent();
                intent.setClass(getActivity(), HospitalizationAppointmentConfirmInfoActivity.class);
                intent.putExtra("FamilyVo", familyVo);
                intent.putExtra("hospitalCode", hospitalCode);
                intent.putExtra("hospitalName", hospitalName);
                intent.putExtra("ElectronicResidentCardInfo", cardInfo);
                getActivity().startActivity(intent);
            }
        });
        // Each appointment fragment's layout provides this container id, and each one binds it to
        // the same guide action.
        rootView.findViewById(R.id.hospitalization_appointment_guide_container).setOnClickListener(view -> openGuide(view));
    }

    /**
     * Same ARouter route, URL key and title as the other appointment fragments.
     */
    private static void openGuide(View view) {
        ARouter.getInstance().build("/common/WebActivity")
                .withString("url", H5PageUrls.getProtocolUrl("HZ_guide"))
                .withString("title", "住院指南")
                .navigation();
    }

    private void bindViews() {
        certificateNumView = (TextView) rootView.findViewById(R.id.hospitalization_appointment_certificate_num);
        diagnosisView = (TextView) rootView.findViewById(R.id.hospitalization_appointment_diagnosis);
        deptView = (TextView) rootView.findViewById(R.id.hospitalization_appointment_dept);
        doctorView = (TextView) rootView.findViewById(R.id.hospitalization_appointment_certificate_doctor);
        certificateTimeView = (TextView) rootView.findViewById(R.id.hospitalization_appointment_certificate_time);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        guideContainer = (RelativeLayout) rootView.findViewById(R.id.hospitalization_appointment_guide_container);
        nextButton = (TextView) rootView.findViewById(R.id.hospitalization_appointment_next_btn);
    }

    /**
     * Runs before bindListeners, so the click handler sees fields that are already filled from the
     * arguments.
     */
    private void fillData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            cardInfo = (ElectronicResidentCardInfo) bundle.getSerializable("ElectronicResidentCardInfo");
            familyVo = bundle.getParcelable("FamilyVo");
            hospitalCode = bundle.getString("hospitalCode");
            hospitalName = bundle.getString("hospitalName");
        }
        // Only the empty text is toggled; the detail views keep their layout text when cardInfo is
        // null.
        if (cardInfo != null) {
            emptyView.setVisibility(View.GONE);
            certificateNumView.setText(cardInfo.getHospitalProveCode());
            diagnosisView.setText(cardInfo.getDiagnosis());
            deptView.setText(cardInfo.getDeptName());
            doctorView.setText(cardInfo.getDoctorName());
            certificateTimeView.setText(cardInfo.getProveDate());
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
