/*
 * Hosts two fragments, current and history operations, that a draggable button toggles. A fragment
 * appears only after both an organization and a patient are selected. The organization comes from
 * the configured default when OperationConfig is enabled, or from the saved one with a
 * MultiOrgToolbar title. The patient is chosen through the patient source's callback. After the
 * first fragment is added, refreshContent asks the shown fragment to reload, and onDestroy
 * notifies the exit listener.
 */
package com.dallavan.operationsearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.opcommon.activity.BaseActivity;
import com.dallavan.opcommon.fragment.MyBaseFragment;
import com.dallavan.opcommon.util.StatusBarUtil;
import com.dallavan.opcommon.view.toolbar.MultiOrgToolbar;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.fragment.OperationCurrentFragment;
import com.dallavan.operationsearch.fragment.OperationHistoryFragment;
import com.dallavan.operationsearch.listener.organization.OrganizationListener;
import com.dallavan.operationsearch.listener.patient.PatientListener;
import com.dallavan.operationsearch.model.OrganizationInfoVo;
import com.dallavan.operationsearch.model.PatientInfoVo;
import com.dallavan.common.view.DragFloatActionButton;

@Route(path = "/operationsearch/HomeActivity")
public class OperationSearchHomeActivity extends BaseActivity {

    private DragFloatActionButton switchButton;
    private TextView patientNameView;

    private MultiOrgToolbar organizationDialog;
    private MyBaseFragment shownFragment;
    private MyBaseFragment currentOperationFragment;
    private MyBaseFragment historyFragment;
    /**
     * The flag tracks which fragment the switch button last selected; the button's image shows the
     * other destination.
     */
    private boolean showingCurrent = true;
    /**
     * This is set once the first fragment transaction runs, and tells refreshContent to reload
     * instead of add.
     */
    private boolean fragmentAdded;
    private boolean organizationSelected;
    private boolean patientSelected;
    
    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_operation_search;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        if (OperationConfig.isEnabled()) {
            initTitle("手术查询");
        } else {
            // chooseOrganization must run before bindListeners, because it builds
            // organizationDialog, whose selector gets its click listener there.
            chooseOrganization();
        }
        
        initViews();
        bindListeners();
        if (OperationConfig.isEnabled()) {
            // In enabled mode, the default organization is applied with no user choice.
            OrganizationInfoVo organizationInfoVo = OperationConfig.getInstance().getOrganizationSource().getDefaultOrganization();
            OperationConfig.setOrganization(organizationInfoVo);
            OperationConfig.setHospitalCode(organizationInfoVo.getOrgCode());
            organizationSelected = true;
        }
        if (OperationConfig.getPatient() != null) {
            patientNameView.setText(OperationConfig.getPatient().getPatientName());
            patientSelected = true;
        }
        // This does nothing unless both selections are already made; otherwise a later
        // refreshContent shows the fragment.
        showFragment(currentOperationFragment);
    }

    private void showFragment(MyBaseFragment fragment) {
        if (organizationSelected && patientSelected) {
            fragmentAdded = true;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.container, fragment);
            } else {
                fragmentTransaction.show(fragment);
            }
            // State-loss commits let this run from callbacks that arrive after the state is saved,
            // without throwing.
            fragmentTransaction.commitAllowingStateLoss();
            this.shownFragment = fragment;
            switchButton.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        patientNameView = findViewById(R.id.patient_name_tv);
        switchButton = findViewById(R.id.switch_btn);
        // The button stays invisible until showFragment succeeds, so switching never starts
        // without a shown fragment.
        switchButton.setVisibility(View.INVISIBLE);
        currentOperationFragment = new OperationCurrentFragment();
        historyFragment = new OperationHistoryFragment();
    }

    private void bindListeners() {
        switchButton.setOnClickListener(view -> onSwitchClick(view));
        if (organizationDialog != null) {
            organizationDialog.getOrgSelectView().setOnClickListener(view -> onOrganizationDialogClick(view));
        }
        findViewById(R.id.choose_famliy_ll).setOnClickListener(view -> onChooseFamilyClick(view));
    }

    private void onSwitchClick(View view) {
        if (showingCurrent) {
            showingCurrent = false;
            switchButton.setImageResource(R.drawable.op_current_btn);
            switchFragment(historyFragment);
        } else {
            showingCurrent = true;
            switchButton.setImageResource(R.drawable.op_history_btn);
            switchFragment(currentOperationFragment);
        }
    }

    private void onOrganizationDialogClick(View view) {
        OperationConfig.getInstance().getOrganizationSource().chooseOrganization(new OrganizationListener() {

        });
    }

    private void onChooseFamilyClick(View view) {
        choosePatient();
    }

    private void switchFragment(MyBaseFragment fragment) {
        if (fragment == shownFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            // Hiding instead of replacing keeps both fragment instances and their state alive
            // across switches.
            transaction.hide(shownFragment).add(R.id.container, fragment).commitAllowingStateLoss();
        } else {
            transaction.hide(shownFragment).show(fragment).commitAllowingStateLoss();
        }
        this.shownFragment = fragment;
    }

    private void chooseOrganization() {
        StatusBarUtil.init(this);
        MultiOrgToolbar.Builder builder = new MultiOrgToolbar.Builder(this)
                .setStatusBarTint(true)
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));
        OrganizationInfoVo organizationInfoVo = OperationConfig.getInstance().getOrganizationSource().getSavedOrganization();
        if (organizationInfoVo == null || TextUtils.isEmpty(organizationInfoVo.getOrgCode())) {
            builder.setTitle("请选择机构");
        } else {
            OperationConfig.setOrganization(organizationInfoVo);
            OperationConfig.setHospitalCode(organizationInfoVo.getOrgCode());
            builder.setTitle(organizationInfoVo.getOrgName());
            organizationSelected = true;
            // While initData runs, patientSelected is still false, so this call shows nothing yet;
            // initData's own showFragment call does that later.
            refreshContent();
        }
        organizationDialog = builder.build();
    }

    private void choosePatient() {
        OperationConfig.getInstance().getPatientSource().choosePatient(new PatientListener(){

            @Override
            public void onPatientLoaded(PatientInfoVo patientInfoVo) {
                OperationConfig.setPatient(patientInfoVo);
                patientNameView.setText(patientInfoVo.getPatientName());
                // Setting the flag before refreshContent is needed because the flag gates the
                // fragment being shown.
                patientSelected = true;
                refreshContent();
            }
        });
    }

    public void refreshContent() {
        if (organizationSelected && patientSelected) {
            // The first time, the current-operations fragment is added; afterwards, only the
            // visible fragment reloads.
            if (!fragmentAdded) {
                showFragment(currentOperationFragment);
            } else {
                shownFragment.refreshData();
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new Intent to the existing instance just reloads content; the selections stay as they
        // were.
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The host's exit listener, if any, is told the module has exited.
        if (OperationConfig.getInstance().getExitListener() != null) {
            OperationConfig.getInstance().getExitListener().onExit();
        }
    }
}
