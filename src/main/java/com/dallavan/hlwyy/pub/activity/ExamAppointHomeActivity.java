/*
 * Shows the exam-appointment screen, where tapping its single layout opens the exam appointment
 * URL in the common WebUriHandlerActivity through ARouter. No state is kept beyond the view
 * reference.
 */
package com.dallavan.hlwyy.pub.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5ServiceUrls;
import com.dallavan.hlwyy.pub.R;

@Route(path = "/app/ExamAppointHomeActivity")
public class ExamAppointHomeActivity extends BaseActivity {

    private FrameLayout examLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_examappoint);

        initViews();
        bindClicks();
    }

    private void initViews() {
        initToolbar("检验预约");
        examLayout = findViewById(R.id.exam_appoint_layout);
    }

    private void bindClicks() {
        // A static method reference works here because opening the page needs no activity state,
        // only the URL from H5ServiceUrls.
        ClickUtil.setOnClickListener(examLayout, ExamAppointHomeActivity::openExamWeb);
    }

    private static void openExamWeb(View view) {
        ARouter.getInstance()
                .build("/common/WebUriHandlerActivity")
                .withString("url", H5ServiceUrls.getExamAppointUrl())
                .navigation();
    }
}
