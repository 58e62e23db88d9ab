/*
 * Shows a pending hospitalization reservation and lets the user redo it or cancel it. onCreateView
 * runs bindViews, then fillData, then bindListeners. fillData reads the appointment, family
 * member, hospital code, hospital name and certificate info from the arguments into fields. Those
 * fields are shared by the restart button, which forwards them to the confirm-info activity
 * together with the appointment's record id, and by requestCancel, which builds its request
 * parameters from them. A successful cancel shows a toast and posts an EventBus event so that
 * subscribers elsewhere can react.
 */
package com.dallavan.hospitalization.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hospitalization.R;
import com.dallavan.hospitalization.activity.HospitalizationAppointmentConfirmInfoActivity;
import com.dallavan.hospitalization.model.ElectronicResidentCardInfo;
import com.dallavan.hospitalization.model.HospitalizationAppointmentInfo;

import org.greenrobot.eventbus.EventBus;

public class HospitalizationAppointmentReservationFragment extends BaseFragment {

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
    private TextView restartButton;
    private TextView cancelButton;

    /**
     * Filled by fillData; the restart click reads its record id, so that click relies on the
     * arguments having carried it.
     */
    private HospitalizationAppointmentInfo appointmentInfo = null;
    private FamilyVo familyVo;
    private ElectronicResidentCardInfo cardInfo;
    private String hospitalCode;
    private String hospitalName;
    /**
     * Created lazily on the first cancel request and reused by later ones.
     */
    private HttpRequest requestClient;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hospitalization_appointment_reservation, container, false);
        bindViews();
        fillData();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same four extras as the electronic card screen's next button, and
                // adds "recordId" to tie the new submission to this existing reservation.
                Intent intent = new Intent();
                intent.setClass(getActivity(), HospitalizationAppointmentConfirmInfoActivity.class);
                intent.putExtra("FamilyVo", familyVo);
                intent.putExtra("hospitalCode", hospitalCode);
                intent.putExtra("hospitalName", hospitalName);
                intent.putExtra("ElectronicResidentCardInfo", cardInfo);
                intent.putExtra("recordId", appointmentInfo.getRecordId());
                getActivity().startActivity(intent);
            }
        });
        rootView.findViewById(R.id.hospitalization_appointment_guide_container).setOnClickListener(view -> openGuide(view));
        // Cancelling is a two-step flow: this click only opens the reason dialog, and the network
        // call happens only after the dialog is confirmed with a non-empty reason.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
    }

    private static void openGuide(View view) {
        ARouter.getInstance().build("/common/WebActivity")
                .withString("url", H5PageUrls.getProtocolUrl("HZ_guide"))
                .withString("title", "住院指南")
                .navigation();
    }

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
        restartButton = rootView.findViewById(R.id.hospitalization_appointment_restart_btn);
        cancelButton = rootView.findViewById(R.id.hospitalization_appointment_cancel_btn);
    }

    private void fillData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            appointmentInfo = (HospitalizationAppointmentInfo) bundle.getSerializable("HospitalizationAppointmentInfo");
            familyVo = bundle.getParcelable("FamilyVo");
            hospitalCode = bundle.getString("hospitalCode");
            hospitalName = bundle.getString("hospitalName");
            cardInfo = (ElectronicResidentCardInfo) bundle.getSerializable("ElectronicResidentCardInfo");

        }
        if (appointmentInfo != null) {
            userNameView.setText(appointmentInfo.getPersonName());
            deptNameView.setText(appointmentInfo.getDeptName());
            hospitalNameView.setText(appointmentInfo.getHospitalName());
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
            // Asks DateUtil to convert the expected date from the "yyyy-MM-dd HH:mm:ss" pattern to
            // "yyyy-MM-dd" before displaying it.
            String appointmentDate = DateUtil.formatDate(appointmentInfo.getExpectDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            appointmentDateView.setText(appointmentDate);
            // Joins type text and number with a hyphen; a null part is rendered as the text
            // "null".
            certificateInfoView.setText(appointmentInfo.getCertificateTypeText() + "-" + appointmentInfo.getCertificateNo());
            inpatientMobileView.setText(appointmentInfo.getPatientMobile());
            liaisonNameView.setText(appointmentInfo.getContacts());
            liaisonMobileView.setText(appointmentInfo.getContactsPhone());
        }
    }

    private void showCancelDialog() {
        // Uses the full-screen dialog style; the content view is attached further down, after both
        // buttons are wired.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_fullscreen);
        dialog.show();
        // Inflated with no parent because setContentView supplies the layout params.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.hospitalization_appointment_cancel_dialog, null);
        EditText reasonView = dialogView.findViewById(R.id.cancel_reason);
        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the reason is checked, so an empty reason only shows a
                // toast, and retrying means opening the dialog again.
                dialog.dismiss();
                // trim() makes a reason made only of spaces count as empty.
                String reason = reasonView.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    ToastUtil.show("取消原因不能为空");
                } else {
                    requestCancel(reason);
                }
            }
        });
        // Full width and content height, so the dialog is only as tall as its layout.
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    private void requestCancel(String reason) {
        if (requestClient == null) {
            requestClient = new HttpRequest();
        }
        // Sends a JSON body whose parameters come from the fields fillData set: the hospital code,
        // three values of familyVo, and cardInfo's hospital prove code. Both familyVo and cardInfo
        // must be non-null by this point.
        requestClient.setType(HttpRequest.RequestType.JSON).setUrl("auth/hospitalizationReservation/cancelHospitalizationReservation")
                .addParam("hospitalCode", hospitalCode)
                .addParam("patientCode", familyVo.patientcode)
                .addParam("hospitalProveCode", cardInfo.getHospitalProveCode())
                .addParam("cancelReason", reason)
                .addParam("identityCardType", familyVo.cardtype)
                .addParam("identityCardNumber", familyVo.idcard)
                .onSuccess(HospitalizationAppointmentReservationFragment::onCancelSuccess)
                .onFail(HospitalizationAppointmentReservationFragment::onCancelFailure).execute(this);
    }

    /**
     * Static, so it touches no fragment state; it only shows a toast and posts the event.
     */
    private static void onCancelSuccess(String code, String msg, String data) {
        ToastUtil.show("取消成功");
        // Notify subscribers that the reservation was cancelled
        EventBus.getDefault().post(new Event<>("cancleHospitalzationAppointment"));
    }

    /**
     * Shows the failure message exactly as HttpRequest reports it; errorCode is not inspected.
     */
    private static void onCancelFailure(int errorCode, String message) {
        ToastUtil.show(message);
    }
}
