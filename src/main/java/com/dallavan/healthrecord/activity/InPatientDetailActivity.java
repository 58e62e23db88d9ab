/*
 * Shows one inpatient stay, filling header views from the routed health record before requesting
 * admission notes, and the reply decides the first tab. Three fixed titles are queued first; if
 * the reply's first record has a web address, a PatientMedicalRecordFragment loads it and every
 * record's template name feeds a dropdown that swaps the page. Otherwise, including on an HTTP
 * error, an EmptyFragment fills that tab. tabTitles and fragments must be in matching order before
 * bindViewPager runs. Collapsing the app bar reveals a pinned patient summary.
 */
package com.dallavan.healthrecord.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 住院记录详情
 */
@Route(path = "/healthrecord/InPatientDetailActivity")
public class InPatientDetailActivity extends BaseActivity {
    /**
     * onCreate reads this at once, so the activity expects the extra to be present.
     */
    @Autowired(name = "healthRecordVo")
    HealthRecordVo healthRecordVo;

    private LinearLayout pinPatientInfoLayout;
    private CustomSlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private DropDownPopup dropdownPopup;


    /**
     * Set only when a web address exists. The template popup casts it to
     * PatientMedicalRecordFragment.
     */
    private Fragment currentFragment;//病历fragment
    private ArrayList<Fragment> fragments = new ArrayList<>(4);
    private Bundle fragmentArgs;//传递给实例化fragment的参数
    private List<String> tabTitles = new ArrayList<>(4);//tab标题
    //模板信息
    private List<String> tabTemplateNames = new ArrayList<>();//tab视图模板切换名称
    private List<PatientMedicalRecordVo> medicalRecords = new ArrayList<>();//tab视图模板的具体数据集合

    private AppBarState appBarState;//顶部栏收缩状态
    private ActionBar actionBar;
    /**
     * Odd means the arrow points up with the popup closed, and even means the popup is shown.
     * Dismissing the popup resets it to 0.
     */
    private int tabToggleState;//视图模板切换次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_record_activity_inpatient_detail);
        // One Bundle instance serves as arguments for all three report fragments in addFragments.
        fragmentArgs = new Bundle();
        fragmentArgs.putString("emergencyNumber", healthRecordVo.getHospitalzationCode());//急诊号
        fragmentArgs.putString("hospitalCode", healthRecordVo.hospitalCode);//医院编码
        fragmentArgs.putString("inhospitalNumber", healthRecordVo.getHospitalzationNumber());//住院号
        fragmentArgs.putInt("source", 2);
        initViews();
        fillPatientInfo();
    }

    private void initViews() {
        initToolbar("住院详情");
        tabLayout = findViewById(R.id.record_detail_tablayout);
        viewPager = findViewById(R.id.record_detail_fragment_vp);
        // Four pages are the most this screen creates, so none is recycled while switching tabs.
        viewPager.setOffscreenPageLimit(4);

        pinPatientInfoLayout = findViewById(R.id.pin_patient_info_layout);
        appBarLayout = findViewById(R.id.appbar);
        actionBar = getSupportActionBar();
        setupAppBarListener();
    }


    private void fillPatientInfo() {
        TextView patientName = (TextView) findViewById(R.id.patient_name_tv);
        TextView patientSex = (TextView) findViewById(R.id.patient_sex_tv);
        TextView patientAge = (TextView) findViewById(R.id.patient_age_tv);
        TextView patientCostType = (TextView) findViewById(R.id.patient_cost_type);
        TextView patientCode = (TextView) findViewById(R.id.patient_code_tv);

        TextView pinPatientName = (TextView) findViewById(R.id.pin_patient_name_tv);
        TextView pinPatientSex = (TextView) findViewById(R.id.pin_patient_sex_tv);
        TextView pinPatientAge = (TextView) findViewById(R.id.pin_patient_age_tv);

        TextView patientDoc = (TextView) findViewById(R.id.patient_doc_tv);
        TextView patientDepartment = (TextView) findViewById(R.id.patient_department_tv);
        TextView patientDate = (TextView) findViewById(R.id.patient_date_tv);
        TextView patientDiagnosis = (TextView) findViewById(R.id.patient_diagnosis_name_tv);

        patientName.setText(healthRecordVo.patientName);
        pinPatientName.setText(healthRecordVo.patientName);
        patientSex.setText(healthRecordVo.getPatientSex());
        pinPatientSex.setText(healthRecordVo.getPatientSex());
        patientAge.setText(healthRecordVo.getPatientAge());
        pinPatientAge.setText(healthRecordVo.getPatientAge());
        patientCostType.setText(healthRecordVo.patientNature);
        patientCode.setText(healthRecordVo.getHospitalzationNumber());

        // Each empty field shows a placeholder instead of leaving the formatted string blank.
        patientDoc.setText(getString(R.string.health_record_doctor_name, TextUtils.isEmpty(healthRecordVo.doctorName) ? "暂无" : healthRecordVo.doctorName));
        patientDiagnosis.setText(getString(R.string.health_record_diagnosis_name, TextUtils.isEmpty(healthRecordVo.diagnosisName) ? "暂无" : healthRecordVo.diagnosisName));
        patientDepartment.setText(getString(R.string.health_record_department_name, TextUtils.isEmpty(healthRecordVo.departmentName) ? "暂无" : healthRecordVo.departmentName));
        // getDate yields an empty string for null or short values, so the date line may show only
        // the label.
        patientDate.setText(getString(R.string.health_record_date, DateFormatUtils.getDate(healthRecordVo.dateOfConsultation)));

        //固定的tab
        tabTitles.add("检验");
        tabTitles.add("检查");
        tabTitles.add("费用");
        //加载入院记录
        loadAdmissionNotes();
    }

    /**
     * 加载入院记录
     * 后台提供入院记录详情的网页地址，交给病历fragment显示。
     */
    private void loadAdmissionNotes() {
        // The reply is parsed as a list of medical records; the hospital code and admission number
        // identify the stay.
        HttpClient.getInstance()
                .url("auth/healthRecords/admissionNote")
                .addParam("hospitalCode", healthRecordVo.hospitalCode)
                .addParam("hospitalNumber", healthRecordVo.admissionNumber)
                .request(new ObjectResponseParser<List<PatientMedicalRecordVo>>() {
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        // The parser's type token makes data a List of PatientMedicalRecordVo
                        // here.
                        handleRecords((List<PatientMedicalRecordVo>) data);
                    }

                    protected void handleRecords(List<PatientMedicalRecordVo> records) {
                        // Only the first record's web address is checked, because it is the page
                        // shown first.
                        if (records == null || records.isEmpty() || records.get(0).webAddress == null) {
                            setupTabs(null);//无入院记录
                        } else {
                            // The first template name becomes the first tab's title. It must be
                            // inserted before setupTabs binds the titles.
                            tabTitles.add(0, records.get(0).templateClassName);//新增tab作为病历
                            for (PatientMedicalRecordVo medicalRecord : records) {
                                //切换视图模板时根据对应记录的网页地址加载
                                medicalRecords.add(medicalRecord);
                                tabTemplateNames.add(medicalRecord.templateClassName);
                            }
                            setupTabs(records.get(0).webAddress);
                        }
                    }

                    @Override
                    public void onError(HttpException error) {
                        // Falling back to an empty record tab still builds the fixed tabs, so the
                        // screen stays usable after a failed request.
                        setupTabs(null);//访问病历详情http错误的情况也算
                    }

                });
    }

    private void showLoading(Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void hideLoading() throws Exception {
        dismissLoadingDialog();
    }


    /**
     * Runs once, from either the success or the error path, after tabTitles already holds the
     * fixed titles and possibly the record title.
     */
    private void setupTabs(String webAddress) {
        //添加各tab的fragment
        addFragments(webAddress);

        // addFragments may insert a title first, so the array is sized after that call.
        String[] tabArray = new String[tabTitles.size()];

        tabLayout.bindViewPager(viewPager, tabTitles.toArray(tabArray), this, fragments);
        // Zero or one template leaves nothing to switch, so the arrow is hidden and the listeners
        // below do nothing.
        if (tabTemplateNames.size() <= 1) {
            tabLayout.hideArrow();//只有一种视图模板时不显示切换功能
        }
        //选中病历tab时切换箭头，再次点击时弹出视图模板选择
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (tabTemplateNames.size() > 1) {
                    if (position == 0) {
                        // Selecting the record tab puts the state at 1, so the next reselect
                        // raises it to 2 and opens the popup.
                        tabToggleState = 1;
                        tabLayout.setArrowIcon(R.drawable.arrow_up_green);
                    } else {
                        tabLayout.setArrowIcon(R.drawable.arrow_up_gray);
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
                if (tabTemplateNames.size() > 1) {
                    if (position == 0) {
                        //弹窗关闭后再次点击，直接显示弹窗
                        if (tabToggleState == 0) {
                            tabToggleState += 2;//重置选中时视图模板弹窗为显示状态
                        } else {
                            tabToggleState++;//视图模板弹窗显示状态切换
                        }
                        if (tabToggleState % 2 == 0) {
                            showTemplatePopup();
                            tabLayout.setArrowIcon(R.drawable.arrow_down_green);
                        } else {
                            tabLayout.setArrowIcon(R.drawable.arrow_up_green);
                        }
                    }
                }
            }
        });
    }

    private void addFragments(String htmlUrl) {
        //有入院记录网页地址时用病历fragment显示，否则用空fragment
        if (htmlUrl != null) {
            // The record tab's page loads the given web address, which is passed under the webUrl
            // key.
            currentFragment = new PatientMedicalRecordFragment();
            Bundle arguments = new Bundle();
            arguments.putString("webUrl", htmlUrl);
            currentFragment.setArguments(arguments);
            fragments.add(currentFragment);
        } else {
            // The title is inserted at index 0 here because handleRecords skipped its own
            // insertion on this path.
            tabTitles.add(0, "病历");
            fragments.add(new EmptyFragment());//填充空的fragment
        }

        // ARouter resolves these routes to fragments, in the same order as the three fixed titles.
        Fragment checkFragment = (Fragment) ARouter.getInstance().build("/report/InspectReportFragment").navigation();
        Fragment checkFragment2 = (Fragment) ARouter.getInstance().build("/report/CheckReportFragment").navigation();
        Fragment billDetailsFragement = (Fragment) ARouter.getInstance().build("/zyfy/InPatientCostFragment").navigation();

        checkFragment2.setArguments(fragmentArgs);
        checkFragment.setArguments(fragmentArgs);
        billDetailsFragement.setArguments(fragmentArgs);

        fragments.add(checkFragment);
        fragments.add(checkFragment2);
        fragments.add(billDetailsFragement);
    }

    private void showTemplatePopup() {
        // Built once with the template names known at that time; later taps only show the same
        // popup again.
        if (dropdownPopup == null) {
            dropdownPopup = new DropDownPopup(this);
            dropdownPopup.setItems(tabTemplateNames)
                    .setWidth((int) getResources().getDimension(R.dimen.dp_120))
                    .setItemHeight((int) getResources().getDimension(R.dimen.dp_40))
                    .setOutsideTouchable(true)
                    .setFocusable(true)
                    .setContainer((ViewGroup) findViewById(R.id.frame_layout))
                    .setSelectedTextColor(ContextCompat.getColor(this, R.color.main))
                    .setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
                    .setOnItemClickListener(new OnPopupItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The popup appears only with more than one template, which implies
                            // the web-address path, so currentFragment is a
                            // PatientMedicalRecordFragment here.
                            tabLayout.setTabTitle(tabTemplateNames.get(position));
                            tabLayout.setArrowIcon(R.drawable.arrow_up_green);
                            //重新加载对应网页
                            ((PatientMedicalRecordFragment) currentFragment).setUrl(medicalRecords.get(position).webAddress);
                            ((PatientMedicalRecordFragment) currentFragment).loadPage();
                        }
                    })
                    .setItemPadding(10)
                    .setOnDismissListener(new OnPopupDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Resetting to 0 makes the next reselect open the popup directly
                            // rather than first toggling the arrow.
                            tabToggleState = 0;
                            tabLayout.setArrowIcon(R.drawable.arrow_up_green);
                        }
                    })
                    .setAnchorView((View) tabLayout)
                    .setSelectedPosition(0)
                    .setDividerHeight(DimenUtil.getDimen(R.dimen.dp_1))
                    .build();
        }
        dropdownPopup.show();

    }


    /**
     * 设置appbar状态监听
     */
    private void setupAppBarListener() {
        // The cast gives the method reference the offset listener type expected by
        // addOnOffsetChangedListener.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onAppBarOffsetChanged);
    }

    /**
     * appbar offset改变时，切换固定栏病人信息的显示
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarLayout.getTotalScrollRange();
        // Offsets are zero or negative. With a scroll range of 300, 0 means expanded, -300 means
        // collapsed, and -150 means middle.
        if (verticalOffset == 0) {
            hidePinInfo();
            appBarState = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // The state check stops the summary from being shown again on every scroll event while
            // the bar stays collapsed.
            if (appBarState != AppBarState.COLLAPSED) {
                showPinInfo();
                appBarState = AppBarState.COLLAPSED;
            }
        } else {
            if (appBarState != AppBarState.MIDDLE) {
                // The summary is hidden only when leaving the collapsed state, since it is not
                // visible from expanded.
                if (appBarState == AppBarState.COLLAPSED) {
                    hidePinInfo();
                }
                appBarState = AppBarState.MIDDLE;
            }
        }
    }

    private void hidePinInfo() {
        pinPatientInfoLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void showPinInfo() {
        pinPatientInfoLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    /**
     * appbar状态
     */
    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        MIDDLE
    }
}
