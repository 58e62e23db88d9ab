/*
 * Lists a family member's visit records of one type in a pull-to-refresh list and opens a detail
 * screen when a row is tapped. newInstance stores the record type and member in the arguments, and
 * onViewCreated copies them into fields. loadData requests the list for the logged-in user's
 * hospital and the current member, then hands results to updateData and errors to
 * showErrorMessage. createAdapter binds each record to a row whose click leads to an in-patient or
 * out-patient detail screen.
 */
package com.dallavan.healthrecord.fragment.home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseRvLazyLoadFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.healthrecord.R;
import com.dallavan.healthrecord.date.DateFormatUtils;
import com.dallavan.healthrecord.model.HealthRecordVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HealthRecordHomeFragment extends BaseRvLazyLoadFragment<HealthRecordVo> {
    // 家庭成员
    private FamilyVo family;
    // 就诊记录类型
    private String recordType;

    public static HealthRecordHomeFragment newInstance(@HealthRecord.Type String healthRecordType, FamilyVo familyVo) {
        HealthRecordHomeFragment homeFragment = new HealthRecordHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("healthRecordType", healthRecordType);
        bundle.putParcelable("familyVo", familyVo);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * Replaces the member and reloads at once, so the list follows a member switch. family must
     * not be null, because loadData reads its patient code.
     */
    public void setFamily(FamilyVo familyVo) {
        family = familyVo;
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_swipe_refresh;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are set only when arguments exist; newInstance always supplies them.
        if (getArguments() != null) {
            family = getArguments().getParcelable("familyVo");
            recordType = getArguments().getString("healthRecordType");
        }
    }

    @Override
    public void loadData() {
        // The request runs on an IO thread and results are delivered on the main thread, so
        // onSuccess and onError may touch views. The chain is disposed when the fragment reaches
        // DESTROY, so no callback runs after that.
        HttpClient.getInstance().url("auth/healthRecords/healthRecordsList")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryType", "1")
                .addParam("patientCode", family.patientcode)
                .addParam("type", recordType)
                .request(new ObjectResponseParser<List<HealthRecordVo>>() {
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // This runs when the subscription starts, before any result arrives.
                        showLoadingView();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs after success, error or disposal, so the refresh
                        // indicator is stopped in every outcome.
                        resetRefreshState();
                    }
                })
                .subscribe(new ApiObserver<List<HealthRecordVo>>() {
                    @Override
                    protected void onSuccess(List<HealthRecordVo> healthRecordVos) {
                        updateData(healthRecordVos);
                    }

                    @Override
                    public void onError(HttpException e) {
                        showErrorMessage(e.getMessage());
                    }
                });
    }

    @Override
    public MultiItemTypeAdapter<HealthRecordVo> createAdapter(List<HealthRecordVo> datas) {
        return new CommonAdapter<HealthRecordVo>(mContext, R.layout.health_record_item_health_record, datas) {
            @Override
            protected void convert(ViewHolder holder, HealthRecordVo item, int position) {
                bindRecord(holder, item, position);
            }

            protected void bindRecord(ViewHolder holder, HealthRecordVo healthRecordVo, int position) {
                // The doctor name goes through a string resource with a format placeholder.
                // DateFormatUtils splits the consultation date into a month-day text and a year
                // text.
                holder.setText(R.id.record_department_tv, healthRecordVo.departmentName)
                        .setText(R.id.record_hospital_name_tv, healthRecordVo.hospitalName)
                        .setText(R.id.record_doctor_name_tv, HealthRecordHomeFragment.this.getString(R.string.health_record_doctor_name, healthRecordVo.doctorName))
                        .setText(R.id.record_diagnosis_name_tv, healthRecordVo.diagnosisName)
                        .setText(R.id.record_type_tv, healthRecordVo.typeName)
                        .setText(R.id.record_date_tv, DateFormatUtils.getMonthDay(healthRecordVo.dateOfConsultation))
                        .setText(R.id.record_year_tv, DateFormatUtils.getYear(healthRecordVo.dateOfConsultation));

                // The listener is set on every bind, replacing the one left by the record a
                // recycled row showed before.
                holder.getItemView().setOnClickListener(view -> onItemClick(healthRecordVo, view));
            }

            private void onItemClick(HealthRecordVo healthRecordVo, View view) {
                openDetail(healthRecordVo);
            }
        };
    }

    private void openDetail(HealthRecordVo healthRecordVo) {
        // Type 3 opens the in-patient detail route and any other type opens the out-patient route.
        // Both receive the whole record as a parcelable extra under "healthRecordVo".
        if (healthRecordVo.type == 3) {
            ARouter.getInstance().build("/healthrecord/InPatientDetailActivity").withParcelable("healthRecordVo", healthRecordVo).navigation();
        } else {
            ARouter.getInstance().build("/healthrecord/OutPatientDetailActivity").withParcelable("healthRecordVo", healthRecordVo).navigation();
        }
    }
}
