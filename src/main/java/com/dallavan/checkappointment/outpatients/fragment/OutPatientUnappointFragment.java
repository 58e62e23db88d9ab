/*
 * Loads the patient's check requests that still await an appointment and lists them as cards, each
 * with a barcode, patient details, fee state and action buttons. onRefresh reads two settings,
 * cancels any earlier load, queries the appointment service and refills the shared appointments
 * list that the adapter built in initViews displays. Tapping appoint or pay stores the tapped item
 * in selectedAppointment, which navigateToAppointTime and the pay-limit dialog then read, so it
 * must be set before either runs. A successful payment or an outpatient VisitType event reloads
 * the list through onRefresh.
 */
package com.dallavan.checkappointment.outpatients.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.SettingsCache;
import com.dallavan.checkappointment.a.d.LoginListener;
import com.dallavan.checkappointment.b.VisitType;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.c.UserType;
import com.dallavan.checkappointment.common.ChooseAppointTimeActivity;
import com.dallavan.checkappointment.model.PatientAppointmentVo;
import com.dallavan.checkbaselib.util.RxTransformers;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkcommon.adapter.CommonAdapter;
import com.dallavan.checkcommon.adapter.ViewHolder;
import com.dallavan.checkcommon.fragment.MyBaseLazyLoadFragment;
import com.dallavan.checkcommon.http.BaseObserver;
import com.dallavan.checkcommon.http.ResultConverter;
import com.dallavan.checkcommon.util.BarcodeUtils;
import com.dallavan.checkcommon.util.ToastUtils;
import com.dallavan.checkcommon.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门诊 - 待预约
 */
public class OutPatientUnappointFragment extends MyBaseLazyLoadFragment {

    /**
     * Backing list handed to the adapter by reference; it is refilled in place rather than
     * replaced, so the adapter keeps seeing the same object.
     */
    private List<PatientAppointmentVo> appointments = new ArrayList<>();
    private CommonAdapter<PatientAppointmentVo> adapter;
    /**
     * Item the user last tapped; set in the click handlers and read later by navigateToAppointTime
     * and by the dialog's pay button.
     */
    private PatientAppointmentVo selectedAppointment;
    /**
     * Raw settings value inserted into the pay-time-limit dialog text; it is null if the key is
     * absent.
     */
    private String autoCancelLimit;
    /**
     * True only when the setting is exactly "1"; a missing value gives false because equals is
     * called on the literal.
     */
    private boolean chargeEnabled;
    /**
     * Disposable of the current load, captured on subscribe so that the next onRefresh can cancel
     * it.
     */
    private Disposable loading;

    @Override
    protected void onRefresh() {
        // Settings are read again on every refresh, so a changed cache takes effect on the next
        // load.
        autoCancelLimit = SettingsCache.params.get("EA_auto_cxl_lim");
        chargeEnabled = "1".equals(SettingsCache.params.get("EA_is_charge"));
        // A load still under way is dropped, so its late answer does not replace this one's.
        if (loading != null) {
            loading.dispose();
        }
        // The HWLYY user type posts to its own auth path and every other type to the generic
        // jsonRequest URL, both with the same service headers; compose adds io/main scheduling,
        // lifecycle binding and the loading indicator, and the doOnSubscribe after it stores the
        // chain's disposable in loading.
        HttpRequestBuilder.create().addHeader("X-Service-Id", "hcn.checkAppointmentService")
                .addHeader("X-Service-Method", "getCheckAppointmentItem")
                .url(CheckAppointConfig.getUserType() == UserType.HWLYY ? "auth/checkAppointment/getCheckAppointmentItem" : "*.jsonRequest")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("patientType", 1)
                .addParam("patientIdentityCardType", CheckAppointConfig.getPatient().getPatientIdCardType())
                .addParam("patientIdentityCardNumber", CheckAppointConfig.getPatient().getPatientIdCardNumber())
                .addParam("appointmentSign", 0)
                .addParam("emergency", 0)
                .addParam("queryType", "7")
                .execute(new ResultConverter<List<PatientAppointmentVo>>(){})
                .compose(RxTransformers.applySchedulersWithLoading(this, this))
                .doOnSubscribe(disposable -> loading = disposable)
                .subscribe(new BaseObserver<List<PatientAppointmentVo>>() {
                    @Override
                    protected void onSuccess(List<PatientAppointmentVo> list) {
                        showAppointments(list);
                    }

                    protected void showAppointments(List<PatientAppointmentVo> list) {
                        // A null or empty answer shows the empty state and leaves the earlier
                        // items in the list untouched.
                        if (list != null && list.size() > 0) {
                            OutPatientUnappointFragment.this.showContent();
                            appointments.clear();
                            appointments.addAll(list);
                            // A full notify is used because the whole content of the list was
                            // swapped.
                            adapter.notifyDataSetChanged();
                        } else {
                            OutPatientUnappointFragment.this.showEmpty();
                        }
                    }

                    @Override
                    public void onError(ApiException ex) {
                        // Shows the error state and toasts the exception message; the list keeps
                        // its previous items.
                        OutPatientUnappointFragment.this.showError();
                        ToastUtils.showShort(ex.getMessage());
                    }
                });
    }

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.fragment_patients_appoint;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The adapter is built only when the base class supplied a recycler view.
        if (recyclerView != null) {
            adapter = new CommonAdapter<PatientAppointmentVo>(context, R.layout.recycle_item_patients_unappoint, appointments) {
                @Override
                protected void convert(ViewHolder holder, PatientAppointmentVo appointment, final int position) {
                    // The barcode encodes the request number without its first two characters,
                    // while the text below shows it in full; a number shorter than two characters
                    // makes substring throw.
                    String requestNo = appointment.getCheckRequestNumber().substring(2);
                    Bitmap b = BarcodeUtils.createBarcode(mContext, requestNo, R.dimen.dp_330, R.dimen.dp_330, R.dimen.dp_55);
                    // Each string resource is a format template with HTML markup; the value is
                    // inserted with String.format and the result is parsed into styled text.
                    Spanned requestNoSpanned = Html.fromHtml(String.format(getString(R.string.request_no), appointment.getCheckRequestNumber()));
                    Spanned patientInfosSpanned = Html.fromHtml(String.format(getString(R.string.patient_infos), appointment.getPatientName(), appointment.getPatientSex(), appointment.getPatientAge()));
                    Spanned contentSpanned = Html.fromHtml(String.format(getString(R.string.appointment_item), appointment.getCheckItemName()));
                    Spanned noteSpanned = Html.fromHtml(String.format(getString(R.string.notes), appointment.getMattersNeedingAttention()));
                    Spanned checkAddressSpanned = Html.fromHtml(String.format(getString(R.string.check_address), appointment.getCheckAddress()));
                    // The appoint button shows when charging is off or the item is paid, the pay
                    // button only for fee status 0; for example chargeEnabled true with status 0
                    // shows only pay, while chargeEnabled false with status 0 shows both.
                    holder.setImageBitmap(R.id.uncheck_request_no_iv, b)
                            .setText(R.id.uncheck_request_no_tv, requestNoSpanned)
                            .setText(R.id.patient_info_tv, patientInfosSpanned)
                            .setText(R.id.appointment_item_tv, contentSpanned)
                            .setText(R.id.pay_state_tv, appointment.getFeeStatus() == 1 ? "已支付" : "未支付")//支付状态 1:已支付 0:未支付
                            .setVisible(R.id.unappoint_appoint_tv, !chargeEnabled || appointment.getFeeStatus() == 1)
                            .setVisible(R.id.unappoint_pay_tv, appointment.getFeeStatus() == 0)
                            .setText(R.id.note_tv, noteSpanned)
                            .setText(R.id.check_address_tv, checkAddressSpanned)
                            .setOnClickListener(R.id.unappoint_appoint_tv, v -> {
                                // The item is looked up by the holder's adapter position at the
                                // moment of the click.
                                selectedAppointment = appointments.get(holder.getAdapterPosition());
                                // Paid items go straight to time selection; unpaid ones reach it
                                // only through the dialog and only when charging is off, otherwise
                                // the click does nothing.
                                if (appointment.getFeeStatus() == 1) {
                                    navigateToAppointTime();
                                } else if (!chargeEnabled) {
                                    showPayTimeLimitDialog();
                                }
                            })
                            .setOnClickListener(R.id.unappoint_pay_tv, v -> {
                                // This handler looks up the item by the position passed in when
                                // the row was bound.
                                selectedAppointment = appointments.get(position);
                                // On a paid result the list reloads, so the item's fee state and
                                // buttons update; an unpaid result leaves the screen as it is.
                                CheckAppointConfig.getInstance().getLoginRequester().requestPayment(new LoginListener() {
                                    @Override
                                    public void onPayResult(boolean paid) {
                                        if (paid) {
                                            OutPatientUnappointFragment.this.onRefresh();
                                        }
                                    }
                                }, selectedAppointment.getPaymentPage());
                            });
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }
    }

    private void navigateToAppointTime() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChooseAppointTimeActivity.class);
        // putExtra with a model object compiles only if PatientAppointmentVo is Serializable or
        // Parcelable.
        intent.putExtra("appointmentItem", selectedAppointment);
        startActivity(intent);
    }

    private void showPayTimeLimitDialog() {
        // toString drops the HTML styling because the dialog's setText takes a plain String; only
        // the text with autoCancelLimit inserted remains.
        Spanned contentSpanned = Html.fromHtml(String.format(getString(R.string.pay_time_limit), autoCancelLimit));
        LoadingDialog.Builder dialog = new LoadingDialog.Builder(getActivity());
        dialog.setCancelable(true)
                .setLayout(R.layout.dialog_outpatients_appointment_note)
                .setStyle(R.style.dialog_from_bottom_anim)
                .setText(R.id.pay_time_limit_tv, contentSpanned.toString())
                .setOnClickListener(R.id.dialog_appoint_continue_tv, v -> {
                    // Continue closes the dialog and opens time selection for selectedAppointment
                    // even though it is still unpaid.
                    dialog.dismiss();
                    navigateToAppointTime();
                })
                .setOnClickListener(R.id.dialog_appoint_pay_tv, v -> {
                    CheckAppointConfig.getInstance().getLoginRequester().requestPayment(new LoginListener() {
                        @Override
                        public void onPayResult(boolean paid) {
                            if (paid) {
                                OutPatientUnappointFragment.this.onRefresh();
                            }
                        }
                    }, selectedAppointment.getPaymentPage());
                    // The dialog closes right after the payment request starts, without waiting
                    // for its result.
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Delivered on the main thread, so onRefresh may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(VisitType visitType) {
        // Any other visit type is ignored.
        if (VisitType.OUTPATIENT == visitType) {
            onRefresh();
        }
    }

}
