/*
 * Entry screen for report lookup: the user picks a family member and then opens the inspection or
 * check report list for them. The title depends on source. Both source and the selected family
 * member, held as selectedFamily by the family-changing base class, are passed as extras to
 * whichever list is opened. The name label is filled from selectedFamily at creation and updated
 * in onFamilyChanged.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.report.R;

@Route(path = "/report/ReportHomeActivity")
public class ReportHomeActivity extends BaseChangeFamilyActivity {
    @Autowired(name = "source")
    int source;
    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_home);
        initViews();
        bindClicks();
        // No family member may be selected yet, and in that case the label keeps its layout text.
        if (selectedFamily != null) {
            nameView.setText(selectedFamily.realname);
        }
    }

    private void initViews() {
        initToolbar(getTitleForSource());
        nameView = findViewById(R.id.name_tv);
    }

    /**
     * Sources 1 and 2 have their own titles; any other value, including 0 when no extra was
     * passed, falls back to the search title.
     */
    private String getTitleForSource() {
        switch (source) {
            case 1:
                return getString(R.string.report_mz_report);
            case 2:
                return getString(R.string.report_zy_report);
        }
        return getString(R.string.report_search);
    }

    private void bindClicks() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        ClickUtil.setOnClickListener(findViewById(R.id.inspect_layout), this::onInspectClick);
        ClickUtil.setOnClickListener(findViewById(R.id.check_layout), this::onCheckClick);
    }

    private void onChangeFamilyClick(View view) {
        openFamilyPicker();
    }

    private void onInspectClick(View view) {
        navigateTo("/report/InspectReportActivity");
    }

    private void onCheckClick(View view) {
        navigateTo("/report/CheckReportActivity");
    }

    private void navigateTo(String path) {
        // The inspection list builds its request from familyVo fields, so navigation stops here
        // with a prompt when no family member is selected.
        if (selectedFamily == null) {
            ToastUtil.show(getString(R.string.common_select_jzr_please));
            return;
        }
        // The extra names "source" and "familyVo" match the names the inspection list's injection
        // reads.
        ARouter.getInstance().build(path)
                .withInt("source", source)
                .withParcelable("familyVo", selectedFamily)
                .navigation();
    }

    @Override
    protected void onFamilyChanged(FamilyVo familyVo) {
        nameView.setText(familyVo.realname);
    }
}
