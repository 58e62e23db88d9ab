/*
 * Shows the patient's outpatient check appointments as a list and lets each row be paid, signed
 * in, cancelled or rescheduled. loadAppointments fetches the rows and gives each one a blank entry
 * in queueList. For rows already signed in, loadQueueInfo fills in the queue numbers. queryGuide
 * then loads indoor navigation data into hasMap and mInfo or jkcsGuideDataVo. The adapter built in
 * initViews reads all of this shared state when it binds a row, and starts payment countdowns that
 * are kept in disposables. The response callbacks call adapter directly, so initViews must have
 * created it before any answer arrives.
 */
package com.dallavan.checkappointment.outpatients.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.dallavan.checkappointment.GuideQuery;
import com.dallavan.checkappointment.GuideSettingQuery;
import com.dallavan.checkappointment.R;
import com.dallavan.checkappointment.SettingsCache;
import com.dallavan.checkappointment.a.d.LoginListener;
import com.dallavan.checkappointment.b.VisitType;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.c.UserType;
import com.dallavan.checkappointment.common.CancelAppointActivity;
import com.dallavan.checkappointment.common.PrepareReAppointActivity;
import com.dallavan.checkappointment.model.GuideVo;
import com.dallavan.checkappointment.model.JkcsGuideDataVo;
import com.dallavan.checkappointment.model.PatientAppointmentVo;
import com.dallavan.checkappointment.model.SignQueueVo;
import com.dallavan.checkbaselib.util.RxTransformers;
import com.dallavan.checkbaselib.http.HttpRequestBuilder;
import com.dallavan.checkbaselib.http.exception.ApiException;
import com.dallavan.checkbaselib.http.exception.ErrorParser;
import com.dallavan.checkcommon.adapter.CommonAdapter;
import com.dallavan.checkcommon.adapter.ViewHolder;
import com.dallavan.checkcommon.fragment.MyBaseLazyLoadFragment;
import com.dallavan.checkcommon.http.BaseObserver;
import com.dallavan.checkcommon.http.HttpBaseResultVo;
import com.dallavan.checkcommon.http.ResultConverter;
import com.dallavan.checkcommon.util.BarcodeUtils;
import com.dallavan.checkcommon.util.DateUtils;
import com.dallavan.checkcommon.util.ToastUtils;
import com.dallavan.zhenqu.ZhenquConfig;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：门诊预约
 */
public class OutPatientAppointedFragment extends MyBaseLazyLoadFragment {

    /**
     * Row the user last acted on. The cancel, change, sign-in and pay handlers set it before they
     * open a screen or send a request that uses it.
     */
    private PatientAppointmentVo selectedAppointment;
    /**
     * The same list instance is handed to the adapter in initViews, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<PatientAppointmentVo> appointmentList;

    private CommonAdapter<PatientAppointmentVo> adapter;

    //是否可以导航
    private boolean hasMap = false;
    //院内导航信息
    private GuideVo mInfo;
    //导航配置信息
    private JkcsGuideDataVo jkcsGuideDataVo;

    /**
     * Queue data keyed by row position, matching indexes in appointmentList. It is reseeded with
     * blank entries on each successful load.
     */
    private SparseArray<SignQueueVo> queueList;
    /**
     * Holds the load request and every running countdown, so loadAppointments can dispose all of
     * them at once.
     */
    private ArrayList<Disposable> disposables;
    /**
     * True when the latest response has at least one signed-in row. It decides whether the list
     * refresh waits for queue answers.
     */
    private boolean hasSignIn;
    /**
     * This field and the next four hold raw setting strings read in initViews. They are parsed as
     * numbers or compared only when a button is tapped.
     */
    private String cancelAppointTime;
    private String reAppointTime;
    private String signinWay;
    private String appointTimeLimitMinute;
    private String signinDistance;


    /**
     * The collections are created here so appointmentList already exists when initViews passes it
     * to the adapter.
     */
    public OutPatientAppointedFragment() {
        super();
        appointmentList = new ArrayList<>();
        queueList = new SparseArray<>();
        disposables = new ArrayList<>(1);
    }

    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.fragment_patients_appoint;
    }

    @Override
    protected void loadAppointments() {
        // Each bind of an unpaid row starts a countdown, and each load is kept too. Old ones are
        // disposed first so stale timers and a late older answer stop writing into the list.
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
        // Reset so the flag reflects only the response about to arrive.
        hasSignIn=false;
        // HWLYY users call a dedicated path. Other user types post to the generic endpoint, where
        // the X-Service headers select the method.
        HttpRequestBuilder.create()
                .addHeader("X-Service-Id", "hcn.checkAppointmentService")
                .addHeader("X-Service-Method", "getCheckAppointmentItem")
                .url(CheckAppointConfig.getUserType() == UserType.HWLYY ? "auth/checkAppointment/getCheckAppointmentItem" : "*.jsonRequest")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("patientType", 1)
                .addParam("patientIdentityCardType", CheckAppointConfig.getPatient().getPatientIdCardType())
                .addParam("patientIdentityCardNumber", CheckAppointConfig.getPatient().getPatientIdCardNumber())
                .addParam("appointmentSign", 1)
                .addParam("emergency", 0)
                .addParam("queryType", "7")
                .execute(new ResultConverter<List<PatientAppointmentVo>>() {
                })
                .compose(RxTransformers.applySchedulersWithLoading(this, this))
                .doOnSubscribe(disposables::add)
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleList((List<PatientAppointmentVo>) result);
                    }

                    protected void handleList(List<PatientAppointmentVo> result) {
                        // On a null or empty answer only the empty view is shown, and
                        // appointmentList keeps its previous rows.
                        if (result != null && result.size() > 0) {
                            showContent();
                            appointmentList.clear();
                            appointmentList.addAll(result);
                            // A blank SignQueueVo for every index means convert never reads a null
                            // entry. Its null serial number makes the row show its action buttons
                            // until real queue data replaces it.
                            for (int i=0;i<appointmentList.size();i++){
                                queueList.put(i,new SignQueueVo());
                                if(appointmentList.get(i).getSignInSign()==1){
                                    hasSignIn=true;
                                    loadQueueInfo(appointmentList.get(i).getAppointmentRecordId(),i);
                                }
                            }
                            // When a row is signed in, the refresh is left to the queue answers,
                            // because each of them calls notifyDataSetChanged.
                            if(!hasSignIn) {
                                adapter.notifyDataSetChanged();
                            }
                            // Navigation is queried again after each non-empty load, and its
                            // callbacks refresh the list once more.
                            queryGuide();
                        } else {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failed load shows the error view and the server message. Running
                        // countdowns were already disposed at the start of the load.
                        showError();
                        ToastUtils.showShort(e.getMessage());
                    }
                });
    }
    /**
     * 查询分诊队列信息
     */
    public void loadQueueInfo(String appointmentRecordId,int position) {
        HttpRequestBuilder.create()
                .addHeader("X-Service-Id", "hcn.checkAppointmentService")
                .addHeader("X-Service-Method", "getQueueInfo")
                .url(CheckAppointConfig.getUserType() == UserType.HWLYY ? "auth/checkAppointment/getQueueInfo" : "*.jsonRequest")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("appointmentRecordId",appointmentRecordId)
                .execute(new ResultConverter<SignQueueVo>() {
                })
                .compose(RxTransformers.applySchedulers(this))
                .subscribe(new BaseObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleQueue((SignQueueVo) result);
                    }

                    protected void handleQueue(SignQueueVo result) {
                        if (result != null) {
                            queueList.put(position,result);
                        } else {
                            queueList.put(position,new SignQueueVo());
                        }
                        // Each queue answer refreshes the whole list, so the queue numbers appear
                        // once their answer arrives.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                });
    }

    @Override
    public boolean isEventBusEnabled(){
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(VisitType event) {
        if (event == VisitType.OUTPATIENT) {
            loadAppointments();
        }
    }

    @SuppressLint("CheckResult")
    private void signIn(String appointId) {
        HttpRequestBuilder.create()
                .addHeader("X-Service-Id", "hcn.checkAppointmentService")
                .addHeader("X-Service-Method", "appointReport")
                .url(CheckAppointConfig.getUserType() == UserType.HWLYY ? "auth/checkAppointment/signIn" : "*.jsonRequest")
                .addParam("hospitalCode", CheckAppointConfig.getOrgId())
                .addParam("appointmentRecordId", appointId)
                .execute()
                .compose(RxTransformers.applySchedulers(this))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        parseResult(s);
                    }

                    private void parseResult(String s) throws Exception {
                        HttpBaseResultVo baseResultVo = JSON.parseObject(s,HttpBaseResultVo.class);
                        if(baseResultVo!=null){
                            if(baseResultVo.code==1||baseResultVo.code==200){
                                ToastUtils.showShort("签到成功");
                                loadAppointments();
                            }else{
                                ToastUtils.showShort(baseResultVo.getMsg());
                            }
                        }else{
                            ToastUtils.showShort("返回结果有误");
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        ToastUtils.showShort(ErrorParser.parse(throwable).getMessage());
                    }
                });
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // EA_cxl_appt_ddl is the minimum number of hours before the check for cancelling.
        // EA_reappt_adv_lim is the same for rescheduling, EA_checkin_adv_lim is the sign-in window
        // in minutes and EA_checkin_dist is the sign-in distance in meters.
        cancelAppointTime = SettingsCache.params.get("EA_cxl_appt_ddl");
        reAppointTime =SettingsCache.params.get("EA_reappt_adv_lim");
        signinWay=SettingsCache.params.get("EA_checkin_type");
        appointTimeLimitMinute =SettingsCache.params.get("EA_checkin_adv_lim");
        signinDistance=SettingsCache.params.get("EA_checkin_dist");
        if (recyclerView != null) {
            adapter = new CommonAdapter<PatientAppointmentVo>(context,
                    R.layout.recycle_item_patients_appointed, appointmentList) {
                @Override
                protected void convert(ViewHolder holder, PatientAppointmentVo item, int position) {
                    // The barcode encodes the request number without its first two characters,
                    // while the text line below shows the full number.
                    String requestNo = item.getCheckRequestNumber().substring(2);
                    Bitmap b = BarcodeUtils.createBarcode(mContext, requestNo,
                            R.dimen.dp_330, R.dimen.dp_330, R.dimen.dp_55);

                    Spanned appointmentRequestNo = Html.fromHtml(String.format(getString(R.string.request_no), item.getCheckRequestNumber()));
                    Spanned patientInfo = Html.fromHtml(String.format(getString(R.string.patient_infos), item.getPatientName(), item.getPatientSex(), item.getPatientAge()));
                    Spanned appointmentItem = Html.fromHtml(String.format(getString(R.string.appointment_item), item.getCheckItemName()));
                    Spanned appointmentTime = Html.fromHtml(String.format(getString(R.string.appointment_time), item.getTimePeriod()));
                    Spanned checkAddress = Html.fromHtml(String.format(getString(R.string.check_address), item.getCheckAddress()));
                    Spanned claim =Html.fromHtml(String.format(getString(R.string.notes),item.getMattersNeedingAttention()));
                    TextView addressTv = (TextView) holder.getView(R.id.check_address_tv);
                    ImageView addressIv = (ImageView) holder.getView(R.id.check_address_Iv);
                    // The guide icon needs navigation data and a non-empty address. JKCS always
                    // uses its own icon, and other user types show the zhenqu icon only when
                    // CheckAppointConfig.isEnabled().
                    if (hasMap && !TextUtils.isEmpty(item.getCheckAddress())) {
                        if (CheckAppointConfig.getUserType() == UserType.JKCS) {
                            addressIv.setVisibility(View.VISIBLE);
                            addressIv.setImageResource(R.drawable.jkcs_icon_guide);
                        } else {
                            if (CheckAppointConfig.isEnabled()) {
                                addressIv.setVisibility(View.VISIBLE);
                                addressIv.setImageResource(R.drawable.zhenqu_icon_guide);
                            } else {
                                addressIv.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        addressIv.setVisibility(View.GONE);
                    }
                    // The address tap uses the data loaded for the user type. HWLYY uses mInfo,
                    // and other types use the first entry of jkcsGuideDataVo.list together with
                    // its buildingId.
                    if (hasMap && !TextUtils.isEmpty(item.getCheckAddress())) {
                        addressTv.setOnClickListener(v -> {
                            if (CheckAppointConfig.getUserType() == UserType.HWLYY) {
                                if (CheckAppointConfig.isEnabled()) {
                                    if (mInfo == null) {
                                        ToastUtils.showShort("未查询到导航信息，无法导航");
                                        return;
                                    }
                                    mInfo.gotoDestination(item.getCheckAddress());
                                }

                            } else {
                                if (hasMap && !TextUtils.isEmpty(jkcsGuideDataVo.buildingId)
                                        && jkcsGuideDataVo.list != null && jkcsGuideDataVo.list.size() > 0) {
                                    jkcsGuideDataVo.list.get(0).gotoDestination(getActivity(), jkcsGuideDataVo.buildingId, item.getCheckAddress());
                                }
                            }

                        });
                    }
                    holder.setImageBitmap(R.id.check_request_no_iv, b)
                            .setSpannedText(R.id.appointment_request_no_tv, appointmentRequestNo)
                            .setSpannedText(R.id.patient_info_tv, patientInfo)
                            .setSpannedText(R.id.appointment_item_tv, appointmentItem)
                            .setSpannedText(R.id.appointment_time_tv, appointmentTime)
                            .setSpannedText(R.id.check_address_tv, checkAddress)
                            .setVisible(R.id.sign_sequence_no_ll,item.getSignInSign()==1)
                            .setSpannedText(R.id.note_tv,claim);
                    //签到状态 0.否 1.是
                    if (item.getSignInSign()==1&&queueList.get(position).getSerialNumber()!=null) {
                        Spanned currentSignNo = Html.fromHtml(String.format(getString(R.string.sign_current_no), queueList.get(position).getCurrentNumber()));
                        Spanned mySignNo = Html.fromHtml(String.format(getString(R.string.sign_sequence_no), queueList.get(position).getSerialNumber()));
                        holder.setSpannedText(R.id.sign_current_no_tv, currentSignNo)
                                .setSpannedText(R.id.sign_sequence_no_tv, mySignNo)
                                .setVisible(R.id.buttons,false);
                    }else {
                        holder.setVisible(R.id.appointment_pay_tv, item.getFeeStatus() == 0)
                                .setVisible(R.id.appointment_sign_tv, !TextUtils.isEmpty(signinWay)
                                        &&signinWay.equals("2")
                                        &&item.getFeeStatus() == 1)//已支付患者才显示签到按钮
                                .setVisible(R.id.appointment_change_tv, true)
                                .setVisible(R.id.appointment_cancel_tv, true)
                                .setVisible(R.id.buttons, true);
                    }
                    // Views are recycled, so a timer left on this view by an earlier row is
                    // disposed before a new one is started. Otherwise two rows would write into
                    // the same label.
                    Object oldTimer = holder.getView(R.id.pay_state_tv).getTag(R.id.pay_state_tv);
                    if (oldTimer instanceof Disposable) {
                        ((Disposable) oldTimer).dispose();
                        disposables.remove(oldTimer);
                    }
                    // A paid row shows its status and starts no timer. An unpaid row gets a pay
                    // handler and a countdown.
                    if (item.getFeeStatus() == 1) {
                        holder.setText(R.id.pay_state_tv, "已支付");
                    } else {
                        holder.setOnClickListener(R.id.appointment_pay_tv, v -> {
                            gotoPayment(position, v);
                        });

                        // The server's remaining seconds drive the countdown. Tick n shows
                        // remaining minus n, and the first tick fires at once because the initial
                        // delay is 0.
                        Long remaining = item.getAutomaticCancellationRemainingSeconds();//还有多少秒
                        if (remaining > 0) {
                            Disposable disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                                    .map(new Function<Long, Integer>() {
                                        @Override
                                        public Integer apply(Long aLong) throws Exception {
                                            return remaining.intValue() - aLong.intValue();
                                        }
                                    })
                                    .take(remaining - 1)
                                    .compose(RxTransformers.<Integer, FragmentEvent>applySchedulersWithEvent(OutPatientAppointedFragment.this, FragmentEvent.DESTROY))
                                    .subscribe(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) throws Exception {
                                            updateCountdown(integer);
                                        }

                                        private void updateCountdown(Integer integer) throws Exception {
                                            // Zero seconds switches the row to the timeout text
                                            // and hides its buttons.
                                            if ((integer / 60) == 0 && integer % 60 == 0) {
                                                holder.setText(R.id.pay_state_tv, "支付超时");
                                                holder.setVisible(R.id.buttons, false);
                                                return;
                                            }
                                            // Minutes and seconds are zero-padded to two digits.
                                            // For example, 125 is 2 minutes and 5 seconds, shown
                                            // as 剩余02分05秒.
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("剩余");
                                            if ((integer / 60) < 10) {
                                                sb.append(0).append(integer / 60);
                                            } else {
                                                sb.append(integer / 60);
                                            }
                                            sb.append("分");
                                            if (integer % 60 < 10) {
                                                sb.append(0).append(integer % 60);
                                            } else {
                                                sb.append(integer % 60);
                                            }
                                            sb.append("秒");
                                            holder.setText(R.id.pay_state_tv, sb.toString());
                                        }
                                    });
                            disposables.add(disposable);
                            // The timer is tagged on the view so the next bind of this holder can
                            // find it and dispose it.
                            holder.getView(R.id.pay_state_tv).setTag(R.id.pay_state_tv, disposable);
                        } else {
                            // A row whose time has already run out shows the timeout text and has
                            // no buttons.
                            holder.setText(R.id.pay_state_tv, "支付超时");
                            holder.setVisible(R.id.buttons, false);
                        }
                    }

                    holder.setOnClickListener(R.id.appointment_cancel_tv, v -> {
                        // The hours until the check are found by integer division, which
                        // truncates. With a limit of "48", an appointment 47.9 hours away counts
                        // as 47 and cannot be cancelled. An empty date counts as 0 hours.
                        long timeDifferenceHour = 0L;
                        if(!TextUtils.isEmpty(item.getAppointmentDateTime())){
                            timeDifferenceHour=DateUtils.getMillisFromNow(item.getAppointmentDateTime());//离检查时间还有多少毫秒
                        }
                        timeDifferenceHour = timeDifferenceHour / (60 * 60 * 1000);
                        // The row is looked up by the holder's current adapter position, not by
                        // the position captured at bind time.
                        selectedAppointment = appointmentList.get(holder.getAdapterPosition());
                        if (timeDifferenceHour >= Long.parseLong(cancelAppointTime)) {
                            openCancelAppoint();
                        } else {
                            ToastUtils.showShort("距检查时间"+cancelAppointTime+"小时内的预约不可取消");
                        }
                    }).setOnClickListener(R.id.appointment_sign_tv, v -> {
                        double latitude = CheckAppointConfig.getOrganization().getLatitude();
                        double longitude = CheckAppointConfig.getOrganization().getLongitude();
                        selectedAppointment = appointmentList.get(position);
                        long timeByMilliseconds = 0L;
                        if(!TextUtils.isEmpty(item.getAppointmentDateTime())){
                            timeByMilliseconds = DateUtils.getMillisFromNow(item.getAppointmentDateTime());//离检查时间还有多少毫秒
                        }
                        // Minutes until the check, truncated. With a window of "30", a check 45
                        // minutes away is refused, and one 30 minutes away is accepted. An empty
                        // date counts as 0 minutes.
                        long timeByMinutes = timeByMilliseconds / (60 * 1000);
                        if (Long.parseLong(appointTimeLimitMinute)<timeByMinutes){
                            ToastUtils.showShort("预约检查时间前"+ appointTimeLimitMinute+"分钟内才可以签到");
                        }else if (Long.parseLong(signinDistance)<CheckAppointConfig.getInstance().getDistanceCalculator().computeDistance(latitude,longitude)) {
                            ToastUtils.showShort("距离医院" + signinDistance + "米内才可以签到");
                        } else {
                            signIn(selectedAppointment.getAppointmentRecordId());
                        }
                    }).setOnClickListener(R.id.appointment_change_tv, v -> {
                        // Unpaid rows cannot be rescheduled. Otherwise the same truncated-hour
                        // rule as cancellation applies, using reAppointTime.
                        if(item.getFeeStatus()==0){
                            ToastUtils.showLong("未支付订单不能改约");
                            return;
                        }
                        long timeDifferenceHour = 0L;
                        if(!TextUtils.isEmpty(item.getAppointmentDateTime())){
                            timeDifferenceHour=DateUtils.getMillisFromNow(item.getAppointmentDateTime());//离检查时间还有多少毫秒
                        }
                        timeDifferenceHour = timeDifferenceHour / (60 * 60 * 1000);
                        selectedAppointment = appointmentList.get(holder.getAdapterPosition());
                        if (timeDifferenceHour >= Long.parseLong(reAppointTime)) {
                            openReAppoint();
                        } else {
                            ToastUtils.showShort("距检查时间"+reAppointTime+"小时内的预约不可更改");
                        }
                    });
                }

                private void gotoPayment(int position, View v) {
                    // The tapped row is stored so its payment page is passed to the payment
                    // requester.
                    selectedAppointment = appointmentList.get(position);
                    Log.e("PaymentPage", selectedAppointment.getPaymentPage());
                    CheckAppointConfig.getInstance()
                            .getLoginRequester()
                            .requestPayment(new LoginListener() {
                                @Override
                                public void onPayResult(boolean paid) {
                                    // Only a successful payment reloads the list, which picks up the
                                    // new fee status.
                                    if (paid) {
                                        loadAppointments();
                                    }
                                }
                            }, selectedAppointment.getPaymentPage());
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }

    }

    // 查询导航信息
    private void queryGuide() {

        // HWLYY loads a GuideVo by service id and guide code. Other user types load JKCS guide
        // settings.
        if (CheckAppointConfig.getUserType() == UserType.HWLYY) {
            GuideQuery query = new GuideQuery();
            query.setListener(guide -> {
                onGuideLoaded(guide);
            });
            query.queryGuide(CheckAppointConfig.getServiceId(), ZhenquConfig.guideCode);
        } else {
            GuideSettingQuery.newInstance()
                    .queryDetail(vo -> {
                        onJkcsGuideLoaded(vo);
                    });
        }

    }

    /**
     * Any loaded HWLYY guide turns navigation on, and the list is rebound so the icon and tap
     * handler appear.
     */
    private void onGuideLoaded(GuideVo info) {
        mInfo = info;
        hasMap = true;
        adapter.notifyDataSetChanged();
    }

    private void onJkcsGuideLoaded(JkcsGuideDataVo vo) {
        // JKCS navigation is on only if the settings flag is set and at least one guide entry
        // exists.
        hasMap = vo.flag && vo.list != null && vo.list.size() > 0;
        this.jkcsGuideDataVo = vo;
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the selected row to the cancel screen, with a flag marking this as a cancellation.
     */
    private void openCancelAppoint() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CancelAppointActivity.class);
        intent.putExtra("appointmentItem", selectedAppointment).putExtra("isCancleAppoint", true);
        startActivity(intent);
    }

    /**
     * Passes the selected row to the reschedule screen, with a flag marking this as a reschedule.
     */
    private void openReAppoint() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PrepareReAppointActivity.class);
        intent.putExtra("appointmentItem", selectedAppointment).putExtra("isReAppoint", true);
        startActivity(intent);
    }
}
