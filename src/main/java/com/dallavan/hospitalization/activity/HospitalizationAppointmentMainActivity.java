/*
 * Shows the hospital admission appointment screen for the selected family member and swaps a
 * fragment in main_container based on the server's answers. After views are bound and the hospital
 * fields are read from the logged-in user, onFamilyChanged shows the member's name and ID number
 * and starts queryReservation. Status 01 opens the reservation fragment and status 02 opens the
 * confirmed fragment. Anything else falls through to queryCertificate, which shows either the
 * electronic card fragment or the empty fragment. An event with the cancellation tag reruns the
 * whole chain.
 */
package com.dallavan.hospitalization.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.hospitalization.R;
import com.dallavan.hospitalization.fragment.HospitalizationAppointmentConfirmedFragment;
import com.dallavan.hospitalization.fragment.HospitalizationAppointmentElectronicCardFragment;
import com.dallavan.hospitalization.fragment.HospitalizationAppointmentEmptyFragment;
import com.dallavan.hospitalization.fragment.HospitalizationAppointmentReservationFragment;
import com.dallavan.hospitalization.model.ElectronicResidentCardInfo;
import com.dallavan.hospitalization.model.HospitalizationAppointmentInfo;

/**
 * Registered with ARouter under this exact path string, spelling included, so callers that
 * navigate by path must use it character for character.
 */
@Route(path = "/hospitalzation/HospitalzationAppointmentMainActivity")
public class HospitalizationAppointmentMainActivity extends BaseChangeFamilyActivity {
    
    private TextView userNameView;
    private TextView idCardView;
    private TextView changeUserView;
    /**
     * Created lazily by queryReservation and then reused by queryCertificate, which has no null
     * check of its own and so must only run after a reservation query has started.
     */
    private HttpRequest http;
    /**
     * Read once from the logged-in user in initViews, then sent with every query and passed to the
     * child fragments; later session changes are not picked up.
     */
    private String hospitalCode;
    /**
     * Taken from the logged-in user's title and only forwarded to the reservation and card
     * fragments.
     */
    private String hospitalName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization_appointment_main);
        // Views and hospital fields must be set before onFamilyChanged below, which writes into
        // the views and sends hospitalCode.
        initViews();
        setChangeUserListener();
        // Load initial reservation data
        onFamilyChanged(selectedFamily);
    }
    
    private void initViews() {
        initToolbar("住院预约");
        userNameView = (TextView) findViewById(R.id.hospitalization_appointment_user_name);
        idCardView = (TextView) findViewById(R.id.hospitalization_appointment_id_card);
        changeUserView = (TextView) findViewById(R.id.hospitalization_appointment_change_user);
        hospitalCode = UserSession.getLoginUser().getHospitalCode();
        hospitalName = UserSession.getLoginUser().title;
    }
    
    @Override
    protected void onFamilyChanged(FamilyVo selectedFamily) {
        // With no family selected nothing is shown or queried, and the container keeps whatever it
        // held before.
        if (selectedFamily != null) {
            // Update user info display
            userNameView.setText(selectedFamily.realname);
            idCardView.setText(selectedFamily.idcard);
            
            // Query reservation status
            queryReservation();
        }
    }
    
    private void setChangeUserListener() {
        changeUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates the choice of member to the inherited family picker.
                openFamilyPickerForCard(false);
            }
        });
    }
    
    // Query current reservation
    private void queryReservation() {
        if (http == null) {
            http = new HttpRequest();
        }
        // Success goes to onReservationLoaded; failure only shows a toast and leaves the current
        // fragment in place.
        http.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/hospitalizationReservation/queryHospitalizationReservation")
                .addParam("hospitalCode", hospitalCode)
                .addParam("patientCode", selectedFamily.patientcode)
                .onSuccess((jsonResult, data, pageTotal) -> onReservationLoaded(jsonResult, data, pageTotal))
                .onFail((code, msg) -> onReservationError(code, msg))
                .execute(this);
    }

    private void onReservationLoaded(String jsonResult, String data, String pageTotal) {
        HospitalizationAppointmentInfo reservationInfo = JSON.parseObject(data, HospitalizationAppointmentInfo.class);
        if (reservationInfo != null) {
            // Route based on reservation status
            if (reservationInfo.getRecordId() == 0) {
                queryCertificate();
            } else if ("01".equals(reservationInfo.getStatus())) {
                // Status 01: Reservation status
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                HospitalizationAppointmentReservationFragment fragment = new HospitalizationAppointmentReservationFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("HospitalizationAppointmentInfo", reservationInfo);
                bundle.putParcelable("FamilyVo", selectedFamily);
                bundle.putString("hospitalCode", hospitalCode);
                bundle.putString("hospitalName", hospitalName);
                
                // Create ElectronicResidentCardInfo from reservation data
                ElectronicResidentCardInfo cardInfo = new ElectronicResidentCardInfo();
                cardInfo.setHospitalProveCode(reservationInfo.getHospitalProveCode());
                cardInfo.setProveDate(reservationInfo.getProveDate());
                cardInfo.setDoctorName(reservationInfo.getDoctorName());
                cardInfo.setDoctorCode(reservationInfo.getDoctorCode());
                cardInfo.setDeptName(reservationInfo.getDeptName());
                cardInfo.setDeptCode(reservationInfo.getDeptCode());
                bundle.putSerializable("ElectronicResidentCardInfo", cardInfo);
                
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                // commitAllowingStateLoss lets the swap go through even when the network reply
                // arrives after the activity saved its state, where commit would throw; such a
                // swap may be lost if the activity is restored.
                fragmentTransaction.commitAllowingStateLoss();
            } else if ("02".equals(reservationInfo.getStatus())) {
                // Status 02: Reservation confirmed status
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                HospitalizationAppointmentConfirmedFragment fragment = new HospitalizationAppointmentConfirmedFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("HospitalizationAppointmentInfo", reservationInfo);
                // The confirmed fragment receives only the reservation record, not the family or
                // hospital fields.
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_container, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                // Any other status, for example "03", is handled like having no reservation.
                queryCertificate();
            }
        } else {
            queryCertificate();
        }
    }

    /**
     * Static, so it cannot touch the screen: a failed query only shows the message and keeps the
     * fragment already shown.
     */
    private static void onReservationError(int code, String msg) {
        ToastUtil.showLong(msg);
    }
    
    // Query hospitalization certificate
    private void queryCertificate() {
        // Adds the member's card type and ID number to the query.
        http.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/hospitalizationReservation/getHospitalizationCertificate")
                .addParam("hospitalCode", hospitalCode)
                .addParam("patientCode", selectedFamily.patientcode)
                .addParam("patientIdentityCardType", selectedFamily.cardtype)
                .addParam("patientIdentityCardNumber", selectedFamily.idcard)
                .onSuccess((jsonResult, data, pageTotal) -> onCertificateLoaded(jsonResult, data, pageTotal))
                .onFail((code, msg) -> onCertificateError(code, msg))
                .execute(this);
    }

    private void onCertificateLoaded(String jsonResult, String data, String pageTotal) {
        ElectronicResidentCardInfo cardInfo = JSON.parseObject(data, ElectronicResidentCardInfo.class);
        // A certificate counts only when hospitalProveCode is non-empty; a parsed object with an
        // empty code still leads to the empty fragment.
        if (cardInfo != null && !TextUtils.isEmpty(cardInfo.getHospitalProveCode())) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            HospitalizationAppointmentElectronicCardFragment fragment = new HospitalizationAppointmentElectronicCardFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ElectronicResidentCardInfo", cardInfo);
            bundle.putParcelable("FamilyVo", selectedFamily);
            bundle.putString("hospitalCode", hospitalCode);
            bundle.putString("hospitalName", hospitalName);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The empty fragment is given no arguments.
            HospitalizationAppointmentEmptyFragment fragment = new HospitalizationAppointmentEmptyFragment();
            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private static void onCertificateError(int code, String msg) {
        ToastUtil.showLong(msg);
    }
    
    @Override
    public void onEventBus(Event event) {
        // HospitalizationAppointmentSubmitActivity posts this same tag after a successful
        // submission, so the main screen re-queries both after a cancellation and after a new
        // booking.
        if ("cancleHospitalzationAppointment".equals(event.tag) || "cancleHospitalzationAppointment".equals(event.tag)) {
            queryReservation();
        }
    }
}
