/*
 * Entry screen for the record-copy feature. It inflates one of two layouts depending on
 * isJkcsType, sizes the banner, binds the three entry buttons, and copies token, serial number,
 * user type and base URL from BlfyConfig into PayConfig before initialising the pay library. In
 * JKCS mode, the apply and my-applications entries require a hospital code to be chosen.
 * Destroying the screen runs the host's exit callback.
 */
package com.dallavan.blfy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.blfy.callback.BaseCallback;
import com.dallavan.blfy.listener.ActionCallback;
import com.dallavan.blfy.listener.OnSelectHospListener;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.IntentHelper;
import com.dallavan.paylib.PayConfig;
import com.dallavan.paylib.UserType;

/**
 * 首页
 */
@Route(path = "/blfy/BlfyHomeActivity")
public class BlfyHomeActivity extends BlfyBaseActivity {
    /**
     * Set only in JKCS mode; it stays null with the other layout.
     */
    private TextView hospNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_home);
        initViews();
        bindEntryClicks();
        // Pay settings are copied from BlfyConfig at each creation, and init runs after all the
        // setters.
        configurePaylib();
    }

    // region 初始化

    private void configurePaylib() {
        PayConfig.setToken(BlfyConfig.getInstance().getToken());
        PayConfig.setSerialNumber(BlfyConfig.getInstance().getSn());
        PayConfig.setUserType(isJkcsType() ? UserType.JKCS : UserType.HLWYY);
        PayConfig.setBaseUrl(BlfyConfig.getInstance().getBaseUrl());
        PayConfig.setTestMode(false);
        PayConfig.init(getApplication());
    }

    private void initViews() {
        inflateLayout();
        adjustBannerSize();
    }

    private void inflateLayout() {
        // Exactly one of the two ViewStubs is inflated; a ViewStub can be inflated only once, and
        // this runs once per onCreate.
        if (isJkcsType()) {
            initJkcsLayout();
        } else {
            initHlwyyLayout();
        }
    }

    private void initJkcsLayout() {
        ViewStub stub = findViewById(R.id.view_stub_jkcs);
        stub.inflate();
        // Looked up after inflate, because this view exists only in the JKCS stub's layout.
        hospNameTv = findViewById(R.id.hosp_name_tv);
        ClickThrottler.throttleClicks(findViewById(R.id.back_iv), v -> onBackClick(v));
        ClickThrottler.throttleClicks(findViewById(R.id.hosp_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSelectHospListener listener = BlfyConfig.getInstance().getOnSelectHospListener();
                // Hospital selection is handled by the host through BlfyConfig; if no listener is
                // set, the click throws.
                if (listener == null) {
                    throw new RuntimeException("please Check whether BlfyConfig has setOnSelectHospListener");
                }
                // Passes an empty callback, so this screen ignores the selection result.
                listener.onSelectHosp(new BaseCallback() {});
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initHlwyyLayout() {
        ViewStub stub = findViewById(R.id.view_stub_hlwyy);
        stub.inflate();
        // Only the other layout gets the shared toolbar; the JKCS layout has its own back button.
        initToolbar("\u75c5\u5386\u590d\u5370");
    }

    private void adjustBannerSize() {
        ImageView bannerIv = findViewById(R.id.banner_iv);
        int screenWidth = ScreenUtils.getScreenWidth();
        // Keeps a 750:854 width-to-height ratio; a 1080 px screen gives 1080 × 854 / 750 = 1229 px
        // after integer division.
        int bannerHeight = (screenWidth * 854) / 750;
        bannerIv.setLayoutParams(
                new LinearLayout.LayoutParams(screenWidth, bannerHeight));
    }

    // endregion

    // region 入口点击

    private void bindEntryClicks() {
        ClickThrottler.throttleClicks(
                findViewById(R.id.duplicate_apply_layout), this::onDuplicateApplyClick);
        ClickThrottler.throttleClicks(
                findViewById(R.id.my_apply_layout), this::onMyApplyClick);
        ClickThrottler.throttleClicks(
                findViewById(R.id.frequently_questions_layout), this::onFaqClick);
    }

    private void onDuplicateApplyClick(View view) {
        // In JKCS mode a hospital code must be chosen first; otherwise it shows a toast and stays
        // on this screen.
        if (isJkcsType() && TextUtils.isEmpty(BlfyConfig.getInstance().getHospitalCode())) {
            ToastUtil.show("\u8bf7\u5148\u9009\u62e9\u533b\u9662");
            return;
        }
        IntentHelper.startActivity(mContext, BlfyNoticeActivity.class);
    }

    private void onMyApplyClick(View view) {
        if (isJkcsType() && TextUtils.isEmpty(BlfyConfig.getInstance().getHospitalCode())) {
            ToastUtil.show("\u8bf7\u5148\u9009\u62e9\u533b\u9662");
            return;
        }
        IntentHelper.startActivity(mContext, ApplyRecordActivity.class);
    }

    private void onFaqClick(View view) {
        String htmlPath = BlfyConfig.getInstance().getCommonQuestionPath();
        // The host must set the FAQ page path in BlfyConfig; if it is empty, this click throws.
        if (TextUtils.isEmpty(htmlPath)) {
            throw new RuntimeException(
                    "please Check whether BlfyConfig has set commonQuestionPath");
        }
        Bundle bundle = new Bundle();
        bundle.putString("key1", htmlPath);
        // Same bundle layout as the cost-instruction page: the path under key1 and the title under
        // key2.
        bundle.putString("key2", "\u5e38\u89c1\u95ee\u9898");
        IntentHelper.startActivityWithParcelable(mContext, BlfyWebActivity.class, bundle);
    }

    // endregion

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the home screen runs the host's exit callback, if one is set.
        ActionCallback callback = BlfyConfig.getInstance().getExitCallback();
        if (callback != null) {
            callback.onExit();
        }
    }
}
