/*
 * Shows a registration slip. The order number, payment status and hospital code arrive as ARouter
 * extras. onCreate inflates the layout, then binds and sizes the views, and only after that
 * requests the slip from the server. That order matters, because initViews fills in the hospital
 * code the request needs. A successful response is parsed into ghdVo and copied into the views. A
 * failed response shows a toast, and either way the loading dialog is closed. ghdVo stays null
 * until the slip loads, and the location guide does nothing until then.
 */
package com.dallavan.sign.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.QrCodeUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.sign.R;
import com.dallavan.sign.model.GhdVo;

import java.util.List;

/**
 * 描述：挂号单界面
 */
@Route(path = "/sign/GhdActivity")
public class GhdActivity extends BaseActivity {
    @Autowired(name = "hisOrderNumber") String hisOrderNumber;   // his单号
    @Autowired(name = "payStatusStr") String payStatus;//支付状态
    @Autowired(name = "hospitalCode") String hospitalCode;//医院代码

    private ImageView qrCodeIv;//二维码

    private TextView nameTv;//姓名

    private TextView sexTv;

    private TextView ageTv;

    private TextView numberTv;

    private TextView ghfyTv;//挂号费用

    private RoundTextView payStatusTv;//支付状态

    private TextView hospAreaTv;//就诊院区

    private TextView deptTv;//就诊科室

    private TextView docTv;//就诊医生

    private TextView dateTv;

    private TextView timeTv;

    private TextView jzxhTv;//就诊序号

    private TextView addressTv;//就诊地点

    private TextView balanceTv;

    private TextView tipsTv;

    private TextView rechargeTv;

    private TextView getNumTimeTv;//取号时间

    /**
     * Null until onFormLoaded parses a response; onGuideClick and gotoGuide rely on it being set.
     */
    private GhdVo ghdVo;

    private HttpRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_activity_ghd);
        initViews();
        setupGuide();
        loadRegistrationForm();
    }

    private void setupGuide() {
        ClickUtil.setOnClickListener(findViewById(R.id.guide_layout), this::onGuideClick);
    }

    /**
     * Clicks do nothing while the guide feature is off or before the slip has loaded, so ghdVo is
     * never dereferenced while it is null.
     */
    private void onGuideClick(View view) {
        if (AppConfig.guideEnabled && ghdVo != null) {
            NavigationQuery.createWithLoading(true).queryNavigation(ghdVo.hospitalCode, "004000", 1, this::gotoGuide);
        }
    }

    private void gotoGuide(List<GuideVo> guideVolist) {
        // Uses only the first guide entry and passes it the slip's department name as the
        // destination.
        guideVolist.get(0).gotoDestination(ghdVo.departmentName);
    }

    private void initViews() {
        StatusBarUtil.setTranslucent(this);
        initToolbar(getString(R.string.sign_ghd));
        StatusBarUtil.setToolbarPadding(this, mToolbar);
        mToolbar.setNavigationIcon(R.drawable.base_back_white);
        this.qrCodeIv = findViewById(R.id.qr_code_iv);
        this.nameTv = findViewById(R.id.name_tv);
        this.sexTv = findViewById(R.id.sex_tv);
        this.ageTv = findViewById(R.id.age_tv);
        this.numberTv = findViewById(R.id.number_tv);
        this.ghfyTv = findViewById(R.id.ghfy_tv);
        this.payStatusTv = findViewById(R.id.pay_status_tv);
        // The payment status shown is the text passed in by the caller; fillViews never replaces
        // it with server data.
        payStatusTv.setText(payStatus);
        this.hospAreaTv = findViewById(R.id.hosp_area_tv);
        this.deptTv = findViewById(R.id.dept_tv);
        this.docTv = findViewById(R.id.doc_tv);
        this.dateTv = findViewById(R.id.date_tv);
        this.timeTv = findViewById(R.id.time_tv);
        this.jzxhTv = findViewById(R.id.jzxh_tv);
        this.addressTv = findViewById(R.id.address_tv);
        this.balanceTv = findViewById(R.id.balance_tv);
        this.tipsTv = findViewById(R.id.tips_tv);
        this.rechargeTv = findViewById(R.id.recharge_tv);
        this.getNumTimeTv = findViewById(R.id.get_num_time_tv);
        // 地点引导
        {
            // Hides the guide icon under the same AppConfig.guideEnabled flag that onGuideClick
            // checks.
            findViewById(R.id.guide_iv).setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);
        }

        adjustLayoutSizes();

        // When the caller passes no hospital code, the logged-in user's code is used. This must
        // run before loadRegistrationForm sends the request.
        if (hospitalCode == null) {
            hospitalCode = UserSession.getLoginUser().getHospitalCode();
        }
    }

    /**
     * The background is the screen width minus dp_36 wide, in a 680:1040 ratio. For a width of
     * 1000 px, the height is 1000*1040/680 = 1529 after integer division. The QR view is the
     * screen width minus dp_76 wide and one fifth of that tall, so 1000 px wide gives 200 px tall.
     */
    private void adjustLayoutSizes() {
        // 背景图
        {
            LinearLayout view = findViewById(R.id.bg_layout);
            int width = ScreenUtils.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_36);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = width * 1040 / 680;
            view.setLayoutParams(params);
        }
        // 二维码图
        {
            int width = ScreenUtils.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_76);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrCodeIv.getLayoutParams();
            params.width = width;
            params.height = width * 120 / 600;
            qrCodeIv.setLayoutParams(params);
        }
    }

    private void loadRegistrationForm() {
        // Cancelling the loading dialog calls cancelRequest, which cancels the HTTP request.
        showLoadingDialog(this::cancelRequest);
        // The request object is created once and reused on any later call.
        if (request == null) {
            request = new HttpRequest();
        }
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/takeNumber/getRegistrationForm")
                .addParam("hospitalCode", hospitalCode)
                .addParam("hisOrderNumber", hisOrderNumber)
                .onSuccess(this::onFormLoaded)
                .onFail(this::onFormError)
                .execute(this);
    }

    private void cancelRequest() {
        request.cancel();
    }

    /**
     * If parsing gives null, for example for an empty body, a toast is shown instead of filling
     * the views. Both branches close the loading dialog.
     */
    private void onFormLoaded(String flag, String content, String msg) {
        ghdVo = JSON.parseObject(content, GhdVo.class);
        if (ghdVo != null) {
            fillViews();
            dismissLoadingDialog();
        } else {
            ToastUtil.show("获取挂号单详情失败");
            dismissLoadingDialog();
        }
    }

    private void onFormError(int code, String msg) {
        ToastUtil.show(msg);
        dismissLoadingDialog();
    }

    @SuppressLint("SetTextI18n")
    private void fillViews() {
        if (!TextUtils.isEmpty(ghdVo.patientMedicalCardNumber)) {
            //设置就诊卡二维码
            try {
                // QR generation uses the view's current width and height. An
                // IllegalArgumentException is only logged, which leaves the image empty, and the
                // card number below is still shown.
                Bitmap bitmap = QrCodeUtil.createQrCode(mContext, ghdVo.patientMedicalCardNumber, qrCodeIv.getWidth(), qrCodeIv.getHeight(), false);
                qrCodeIv.setImageBitmap(bitmap);
            } catch (IllegalArgumentException e) {
                LogUtils.error("TAG", e.getMessage());
            }
            numberTv.setText(ghdVo.patientMedicalCardNumber);
        }
        nameTv.setText(ghdVo.patientName);
        {
            sexTv.setText(ghdVo.getSex());
        }
        // Age is shown with "岁" appended, and is left blank when null.
        if (ghdVo.patientAge != null) {
            ageTv.setText(ghdVo.patientAge + "岁");
        }

        // A null or non-numeric regFee makes parseDouble throw. The exception is logged and the
        // fee text is left unchanged.
        try {
            double regFee = Double.parseDouble(ghdVo.regFee);
            ghfyTv.setText(PriceFormatUtils.formatPrice(regFee, 12, 16));
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }

        {
            hospAreaTv.setText(ghdVo.hospitalName);
        }
        deptTv.setText(ghdVo.departmentName);
        docTv.setText(ghdVo.doctorName);
        // The schedule date is shown date only, with the time of day removed.
        dateTv.setText(DateUtil.formatDate(ghdVo.scheduleDate, "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd"));
        timeTv.setText(ghdVo.getTime());
        jzxhTv.setText(ghdVo.serialNumber);
        addressTv.setText(ghdVo.departmentLocation);
        getNumTimeTv.setText(ghdVo.commitTime);
    }
}
