/*
 * Shows one outpatient visit. Patient details from healthRecordVo fill both the header and a
 * pinned strip, then a request for the visit's medical records decides what the first tab holds.
 * Whatever the request returns, setupTabs builds five pages in step with five titles: a record
 * page or a blank page, then prescription, inspection report, check report and disposal pages that
 * share one argument bundle. When several record templates exist, reselecting the first tab opens
 * a drop-down that swaps the record page's address. An app bar offset listener shows the pinned
 * strip only while the header is fully collapsed.
 */
package com.dallavan.healthrecord.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.popup.DropDownPopup;
import com.dallavan.baselib.view.popup.OnPopupDismissListener;
import com.dallavan.baselib.view.popup.OnPopupItemClickListener;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.healthrecord.R;
import com.dallavan.healthrecord.date.DateFormatUtils;
import com.dallavan.healthrecord.fragment.EmptyFragment;
import com.dallavan.healthrecord.fragment.PatientMedicalRecordFragment;
import com.dallavan.healthrecord.fragment.outpatient.OutPatientDisposalRecordFragment;
import com.dallavan.healthrecord.fragment.outpatient.OutPatientPrescriptionDetailFragment;
import com.dallavan.healthrecord.model.HealthRecordVo;
import com.dallavan.healthrecord.model.PatientMedicalRecordVo;
import com.dallavan.healthrecord.view.CustomSlidingTabLayout;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.material.appbar.AppBarLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/healthrecord/OutPatientDetailActivity")
public class OutPatientDetailActivity extends BaseActivity {

    /**
     * Remembers where the app bar last was, so onAppBarOffset toggles the pinned strip only on
     * transitions and not on every offset callback.
     */
    public enum AppBarState {
        EXPANDED,   //完全展开
        COLLAPSED,  //完全折叠
        MIDDLE  //中间状态
    }

    /**
     * Filled from the intent extra "healthRecordVo". Every setup method reads its fields, so it
     * must be non-null before initView runs.
     */
    @Autowired(name = "healthRecordVo")
    HealthRecordVo healthRecordVo;
    private CustomSlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Page list for the view pager. addTabFragments appends exactly five pages, in the same order
     * as tabTitles.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>(5);
    /**
     * Holds the record page only when a record address exists. The popup item handler casts it to
     * PatientMedicalRecordFragment.
     */
    private Fragment currentFragment;   //病历fragment
    /**
     * templateClassNames and patientRecords are filled in the same loop, so index i in one matches
     * index i in the other and in the popup items.
     */
    private List<String> templateClassNames = new ArrayList<>();
    private List<PatientMedicalRecordVo> patientRecords = new ArrayList<>();   //病历列表信息
    /**
     * Starts with the four fixed titles. Index 0 is inserted later, either as the first template
     * name or as "病历".
     */
    private List<String> tabTitles = new ArrayList<>();
    private DropDownPopup tabPopup;
    /**
     * Parity counter for reselects of tab 0: an even value opens the popup, and an odd one only
     * resets the arrow. Example: selecting tab 0 sets 1, and a reselect makes it 2 and opens the
     * popup. Dismissing then sets 0, and the next reselect jumps to 2 and opens it again.
     */
    private int tabClickCount;

    private LinearLayout pinInfoLayout;    //顶部悬浮信息布局
    private AppBarLayout appBarLayout;
    private ActionBar actionBar;
    /**
     * Null until the first offset callback arrives.
     */
    private AppBarState appBarState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_record_activity_outpatient_detail);
        initView();
    }

    private void initView() {
        initToolbar("门诊详情");
        tabLayout = findViewById(R.id.record_detail_tablayout);
        viewPager = findViewById(R.id.record_detail_fragment_vp);
        pinInfoLayout = findViewById(R.id.pin_patient_info_layout);
        appBarLayout = findViewById(R.id.appbar);
        actionBar = getSupportActionBar();

        addAppBarListener();

        bindPatientInfo();

        // The four fixed titles must already be in the list before loadMedicalRecords, because the
        // response inserts the first title at index 0 ahead of them.
        tabTitles.add("处方");
        tabTitles.add("检验");
        tabTitles.add("检查");
        tabTitles.add("处置");
        loadMedicalRecords();
    }


    /**
     * Name, sex and age go into both the header and the pinned strip, so the strip shows the same
     * patient when the header collapses.
     */
    private void bindPatientInfo(){
        TextView patientNameTv = findViewById(R.id.patient_name_tv);
        TextView patientSexTv = findViewById(R.id.patient_sex_tv);
        TextView patientAgeTv = findViewById(R.id.patient_age_tv);
        TextView patientCostTypeTv = findViewById(R.id.patient_cost_type);
        TextView pinPatientNameTv = findViewById(R.id.pin_patient_name_tv);
        TextView pinPatientSexTv = findViewById(R.id.pin_patient_sex_tv);
        TextView pinPatientAgeTv = findViewById(R.id.pin_patient_age_tv);
        TextView patientDocTv = findViewById(R.id.patient_doc_tv);
        TextView patientDepartmentTv = findViewById(R.id.patient_department_tv);
        TextView patientDateTv = findViewById(R.id.patient_date_tv);
        TextView patientDiagnosisNameTv = findViewById(R.id.patient_diagnosis_name_tv);

        patientNameTv.setText(healthRecordVo.patientName);
        pinPatientNameTv.setText(healthRecordVo.patientName);

        patientSexTv.setText(healthRecordVo.getPatientSex());
        pinPatientSexTv.setText(healthRecordVo.getPatientSex());

        patientAgeTv.setText(healthRecordVo.getPatientAge());
        pinPatientAgeTv.setText(healthRecordVo.getPatientAge());

        patientCostTypeTv.setText(healthRecordVo.patientNature);
        setText(R.id.patient_code_tv, healthRecordVo.outpatientNumber);

        // Doctor, diagnosis and department fall back to "暂无" when null or empty. The visit date is
        // passed to DateFormatUtils without such a check.
        patientDocTv.setText(getString(R.string.health_record_doctor_name, (TextUtils.isEmpty(healthRecordVo.doctorName) ? "暂无" : healthRecordVo.doctorName)));
        patientDiagnosisNameTv.setText(getString(R.string.health_record_diagnosis_name, (TextUtils.isEmpty(healthRecordVo.diagnosisName) ? "暂无" : healthRecordVo.diagnosisName)));
        patientDepartmentTv.setText(getString(R.string.health_record_department_name, (TextUtils.isEmpty(healthRecordVo.departmentName) ? "暂无" : healthRecordVo.departmentName)));
        patientDateTv.setText(getString(R.string.health_record_date, DateFormatUtils.getDate(healthRecordVo.dateOfConsultation)));
    }


    /**
     * Fetches the records for this hospital code and visit number on the io scheduler and handles
     * the result on the main thread. Both the success path and the error path end in one setupTabs
     * call.
     */
    private void loadMedicalRecords() {
        HttpClient.getInstance()
                .url("auth/outpatient/doc/getMedicalRecord")
                .addParam("hospitalCode", healthRecordVo.hospitalCode)
                .addParam("emergencyNumber", healthRecordVo.outpatientSeekingNumber)
                .request(new ObjectResponseParser<List<PatientMedicalRecordVo>>() {
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object o) {
                        // The parser's type argument makes the payload a list of
                        // PatientMedicalRecordVo, and this cast relies on that.
                        List<PatientMedicalRecordVo> records = (List<PatientMedicalRecordVo>) o;
                        handleRecords(records);
                    }

                    protected void handleRecords(List<PatientMedicalRecordVo> records){
                        // An empty result, a null result and a first record without a page
                        // address take the same path as a request error: tabs are still built,
                        // with a blank first page.
                        if (records == null || records.isEmpty() || records.get(0).webAddress == null) {  //如果没有病历则添加一个空的fragment
                            setupTabs(null);
                            return;
                        }

                        // Only the first record's template name becomes the first tab title, and
                        // only its address becomes the first page. Every record, the first
                        // included, goes into the popup lists. Example: records A and B give
                        // titles [A, 处方, 检验, 检查, 处置] and popup items [A, B].
                        tabTitles.add(0, records.get(0).templateClassName);
                        for (PatientMedicalRecordVo record : records) {
                            patientRecords.add(record);
                            templateClassNames.add(record.templateClassName);
                        }
                        setupTabs(records.get(0).webAddress);
                    }

                    @Override
                    public void onError(HttpException e) {
                        // After a failed request the template list stays empty, so the first tab
                        // is the blank page and the arrow is hidden.
                        setupTabs(null);
                    }
                });
    }

    private void showLoading(Disposable d) throws Exception {
        showLoadingDialog();
    }

    private void hideLoading() throws Exception {
        dismissLoadingDialog();
    }

    /**
     * Each call appends five more fragments, plus a title on the blank path, so it runs once per
     * load, from either success or error.
     */
    private void setupTabs(String webAddress) {
        addTabFragments(webAddress);
        // Titles are read only after addTabFragments, because the blank path inserts "病历" at index
        // 0 there.
        String[] tabs = new String[tabTitles.size()];
        tabLayout.bindViewPager(viewPager, tabTitles.toArray(tabs), this, fragments);
        // With one template or none there is nothing to switch to, so the arrow is hidden. The
        // width call applies only when at least one template exists.
        if(templateClassNames.size() <= 1)
            tabLayout.hideArrow();
        if(templateClassNames.size() > 0)
            tabLayout.setTabViewWidth(0);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting tab 0 sets the counter to 1 (odd), so the next reselect makes it even
                // and opens the popup. Any other tab greys the arrow.
                if (templateClassNames.size() > 1) {
                    if (position == 0) {
                        tabClickCount = 1;
                        tabLayout.setArrowIcon(R.drawable.arrow_up_green);
                    } else
                        tabLayout.setArrowIcon(R.drawable.arrow_up_gray);
                }
            }

            @Override
            public void onTabReselect(int position) {
                if (templateClassNames.size() <= 1)
                    return;
                if (position == 0) {
                    // A zero count, which happens after a dismiss or before any select, jumps
                    // straight to 2, so a single reselect opens the popup.
                    if(tabClickCount == 0)
                        tabClickCount = tabClickCount + 2;
                    else
                        tabClickCount++;
                    if (tabClickCount % 2 == 0) {
                        showTabPopup();
                        tabLayout.setArrowIcon(R.drawable.arrow_down_green);
                    } else
                        tabLayout.setArrowIcon(R.drawable.arrow_up_green);
                }
            }
        });
    }

    /**
     * 添加tab栏的fragment,有病历就显示病历，没有就显示空白页
     * @param webAddress 病历地址
     */
    private void addTabFragments(String webAddress) {
        // A non-null address yields a PatientMedicalRecordFragment with the address under
        // "webUrl". A null address inserts "病历" as the first title and adds an EmptyFragment, so
        // titles and pages stay at five each.
        if (webAddress != null) {
            currentFragment = new PatientMedicalRecordFragment();
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", webAddress);
            currentFragment.setArguments(bundle);
            fragments.add(currentFragment);
        } else {
            //没有病历，则显示空白页
            tabTitles.add(0, "病历");
            fragments.add(new EmptyFragment());
        }

        // These two pages are looked up by ARouter path and cast to Fragment. The cast assumes
        // both routes resolve to fragments.
        final Fragment inspectReportFragment = (Fragment) ARouter.getInstance().build("/report/InspectReportFragment").navigation();
        final Fragment checkReportFragment = (Fragment) ARouter.getInstance().build("/report/CheckReportFragment").navigation();
        final Fragment disposalRecordFragment = new OutPatientDisposalRecordFragment();
        final Fragment prescriptionDetailFragment = new OutPatientPrescriptionDetailFragment();
        // All four pages receive this one Bundle instance holding the visit number, the hospital
        // code and source 1.
        Bundle bundle = new Bundle();
        bundle.putString("emergencyNumber", healthRecordVo.outpatientSeekingNumber);
        bundle.putString("hospitalCode", healthRecordVo.hospitalCode);
        bundle.putInt("source", 1);
        checkReportFragment.setArguments(bundle);
        inspectReportFragment.setArguments(bundle);
        disposalRecordFragment.setArguments(bundle);
        prescriptionDetailFragment.setArguments(bundle);
        // Append order must match the fixed titles 处方, 检验, 检查, 处置 that follow index 0.
        fragments.add(prescriptionDetailFragment);
        fragments.add(inspectReportFragment);
        fragments.add(checkReportFragment);
        fragments.add(disposalRecordFragment);
    }

    private void showTabPopup() {
        // Built once on first use from the templateClassNames list, and later calls only show it
        // again.
        if (tabPopup == null) {
            tabPopup = new DropDownPopup(this);
            tabPopup.setItems(templateClassNames)
                    .setWidth((int) getResources().getDimension(R.dimen.dp_120))
                    .setItemHeight((int) getResources().getDimension(R.dimen.dp_40))
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .setContainer(findViewById(R.id.frame_layout))
                    .setSelectedTextColor(ContextCompat.getColor(this, R.color.main))
                    .setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
                    .setOnItemClickListener(new OnPopupItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // position indexes both templateClassNames and patientRecords, which
                            // the response loop filled in step. The record page then reloads with
                            // that record's address.
                            tabLayout.setTabTitle(templateClassNames.get(position));
                            tabLayout.setArrowIcon(R.drawable.arrow_up_green);
                            ((PatientMedicalRecordFragment) currentFragment).setUrl(patientRecords.get(position).webAddress);
                            ((PatientMedicalRecordFragment) currentFragment).loadPage();
                        }
                    })
                    .setItemPadding(10)
                    .setOnDismissListener(new OnPopupDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Resetting to 0 means the next reselect of tab 0 jumps to 2 and
                            // reopens the popup.
                            tabClickCount = 0;
                            tabLayout.setArrowIcon(R.drawable.arrow_up_green);
                        }
                    })
                    .setAnchorView(tabLayout)
                    .setOffsetX(0)
                    .setOffsetY(DimenUtil.getDimen(R.dimen.dp_1))
                    .build();
        }
        tabPopup.show();
    }

    private void addAppBarListener() {
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            onAppBarOffset(appBarLayout, offset);
        });
    }

    /**
     * The offset is 0 when expanded and negative while collapsing, and the state checks limit
     * showPinnedInfo and hidePinnedInfo to one call per transition. Example: with a scroll range
     * of 300, offset -300 shows the strip and sets COLLAPSED. Then -150 hides it and sets MIDDLE,
     * and further values in between do nothing.
     */
    private void onAppBarOffset(AppBarLayout layout, int offset) {
        layout.getTotalScrollRange();
        // This branch hides the strip on every zero offset, without checking the previous state.
        if (offset == 0) {   //展开状态
            hidePinnedInfo();
            appBarState = AppBarState.EXPANDED;
        } else if (Math.abs(offset) >= layout.getTotalScrollRange()) {   //完全折叠状态
            if (appBarState != AppBarState.COLLAPSED) {
                showPinnedInfo();
                appBarState = AppBarState.COLLAPSED;
            }
        } else {   //中间状态
            // The strip is hidden only when coming from COLLAPSED. From null or EXPANDED it is
            // left as it is.
            if (appBarState != AppBarState.MIDDLE) {
                if (appBarState == AppBarState.COLLAPSED)
                    hidePinnedInfo();
                appBarState = AppBarState.MIDDLE;
            }
        }
    }

    /**
     * Both methods keep the up button enabled; they differ only in the strip's visibility.
     */
    private void hidePinnedInfo() {
        pinInfoLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void showPinnedInfo() {
        pinInfoLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

}
