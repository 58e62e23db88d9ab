/*
 * Serves as the remote-service home screen. On create it offers to open notification settings when
 * notifications are off, makes the status bar translucent, sizes the banner and links each tile to
 * an ARouter route. On every resume with a logged-in user, it sends the pending-payment and
 * cloud-waiting count requests and calls MsgUtil to refresh the unread total. The unread badge
 * changes only when an event tagged RefreshTotalUnreadMsgCount reaches onEventBus. The two
 * HttpRequest objects are created on first use and reused on later resumes.
 */
package com.dallavan.remoteservice.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.chat.helper.MsgUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.NotificationUtils;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.remoteservice.R;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/remoteservice/RemoteServiceHomeActivity")
public class RemoteServiceHomeActivity extends BaseActivity {

    private ImageView backButton;
    private LinearLayout consultLayout;
    private LinearLayout followUpLayout;
    private FrameLayout waitingLayout;
    private FrameLayout cloudPayLayout;
    private LinearLayout inquiryLayout;
    private LinearLayout healthRecordLayout;
    /**
     * Unread-message badge; its text and visibility change only in onEventBus, and it is hidden
     * whenever the event total is zero or less.
     */
    private RoundTextView unreadCountView;
    /**
     * Pending-payment marker, shown only when countPayment reports a count above zero.
     */
    private RoundTextView cloudPayIndicator;
    /**
     * Created on the first resume and reused for every later waiting-count request.
     */
    private HttpRequest waitingCountRequest;
    private HttpRequest paymentCountRequest;

    /*****************************************************************************************************************************************************
     *
     *      生命周期
     *
     ****************************************************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_service_activity_home);
        // The prompt runs from onCreate rather than onResume, so it shows once per creation while
        // notifications stay disabled, even after a refusal.
        showNotificationPrompt();

        // With the translucent status flag, content is drawn under the status bar, which is why
        // adjustBannerLayout pushes the back button down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Must run before bindClickListeners, because the listeners are attached to the fields
        // assigned in initViews.
        initViews();

        bindClickListeners();
    }

    /**
     * 检测通知权限并提示用户
     */
    private void showNotificationPrompt() {
        // Nothing records a refusal, so the dialog reappears each time the activity is created
        // with notifications still off.
        if(!NotificationUtils.isNotificationEnabled(mContext)){
            new DialogViews.AlertDialogBuilder(mContext)
                    .setMessage("为了更好地体验互联网诊室功能，建议您开启系统推送功能")
                    .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                    .setPositiveButton("去设置", this::goToNotificationSettings)
                    .setNegativeButton("取消", RemoteServiceHomeActivity::dismissDialog)
                    .create()
                    .show();
        }
    }

    /**
     * 跳转到系统通知设置页面
     */
    private void goToNotificationSettings(DialogInterface dialog, int which) {
        // Opens the system settings first and then closes the dialog, so the prompt is gone when
        // the user comes back.
        NotificationUtils.openNotificationSettings(mContext);
        dialog.dismiss();
    }

    /**
     * 取消对话框
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged-out users get no refresh at all, so the badges keep whatever state they last had.
        if (!UserSession.isLogin()) return;
        loadCloudWaitingCount();
        loadPaymentCount();
        //刷新总未读消息数目
        MsgUtil.refreshUnreadMsgCount(this);
    }

    private void initViews() {
        backButton = findViewById(R.id.back_iv);
        consultLayout = findViewById(R.id.zxzx_layout);
        followUpLayout = findViewById(R.id.fzpy_layout);
        waitingLayout = findViewById(R.id.waitting_layout);
        cloudPayLayout = findViewById(R.id.cloud_pay_layout);
        inquiryLayout = findViewById(R.id.inquiry_layout);
        healthRecordLayout = findViewById(R.id.health_record_layout);
        unreadCountView = findViewById(R.id.unread_count_rtv);
        cloudPayIndicator = findViewById(R.id.cloud_pay_indicator);
        // Called last because it changes the back button's layout params, which needs backButton
        // already found.
        adjustBannerLayout();
    }

    private void adjustBannerLayout() {
        ImageView bannerImageView = findViewById(R.id.banner_iv);
        int screenWidth = ScreenUtils.getScreenWidth();
        // Keeps the banner at a 1125:587 width-to-height ratio; with a 1080 px screen width,
        // 1080*587/1125 gives 563 after integer division.
        int bannerHeight = screenWidth * 587 / 1125;

        bannerImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                screenWidth,
                bannerHeight
        ));

        ((RelativeLayout.LayoutParams) backButton.getLayoutParams())
                .setMargins(0, StatusBarUtils.getStatusBarHeight(), 0, 0);

        // The scroll view starts 280/391 of the way down the banner, so it overlaps the banner's
        // lower part; for a 563 px banner that is 563*280/391 = 403 px.
        ScrollView scrollView = findViewById(R.id.scrollview);
        ((RelativeLayout.LayoutParams) scrollView.getLayoutParams())
                .setMargins(0, bannerHeight * 280 / 391, 0, 0);
    }

    private void bindClickListeners() {
        // Back is the only click that bypasses ClickUtil.setOnClickListener; every tile goes
        // through it.
        backButton.setOnClickListener(this::onBackClicked);
        ClickUtil.setOnClickListener(consultLayout, RemoteServiceHomeActivity::openRemoteServiceWeb);
        ClickUtil.setOnClickListener(followUpLayout, RemoteServiceHomeActivity::showDevelopingToast);
        ClickUtil.setOnClickListener(waitingLayout, RemoteServiceHomeActivity::openCloudQueue);
        ClickUtil.setOnClickListener(cloudPayLayout, RemoteServiceHomeActivity::openCloudPay);
        ClickUtil.setOnClickListener(inquiryLayout, RemoteServiceHomeActivity::openConsultationRecords);
        ClickUtil.setOnClickListener(healthRecordLayout, RemoteServiceHomeActivity::openHealthRecords);
        // Both medication order views are looked up inline, since nothing else in the activity
        // needs them.
        ClickUtil.setOnClickListener(findViewById(R.id.medication_order_layout), RemoteServiceHomeActivity::openMedicationOrderWeb);
        ClickUtil.setOnClickListener(findViewById(R.id.medication_order_layout2), RemoteServiceHomeActivity::openDrugOrders);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Passes the online-query page URL as the "url" extra to the shared web activity, which
     * openMedicationOrderWeb also opens with a different URL.
     */
    private static void openRemoteServiceWeb(View v) {
        ARouter.getInstance()
                .build("/remoteservice/RemoteServiceWebActivity")
                .withString("url", H5PageUrls.getOnlineQueryUrl())
                .navigation();
    }

    private static void showDevelopingToast(View v) {
        ToastUtil.show("正在开发中");
    }

    private static void openCloudQueue(View v) {
        ARouter.getInstance().build("/queue/CloudQueueActivity").navigation();
    }

    /**
     * The isCloud flag tells the payment home screen to open in its cloud mode.
     */
    private static void openCloudPay(View v) {
        ARouter.getInstance()
                .build("/pay/PayHomeActivity")
                .withBoolean("isCloud", true)
                .navigation();
    }

    private static void openConsultationRecords(View v) {
        ARouter.getInstance().build("/remoteservice/MyConsultationRecordActivity").navigation();
    }

    private static void openHealthRecords(View v) {
        // Opens the health record home with an optype extra of 2.
        ARouter.getInstance()
                .build("/healthrecord/HealthRecordHomeActivity")
                .withInt("optype", 2)
                .navigation();
    }

    private static void openMedicationOrderWeb(View v) {
        ARouter.getInstance()
                .build("/remoteservice/RemoteServiceWebActivity")
                .withString("url", H5PageUrls.getOrderHistoryUrl())
                .navigation();
    }

    private static void openDrugOrders(View v) {
        ARouter.getInstance().build("/remoteservice/DrugOrderActivity").navigation();
    }

    /*****************************************************************************************************************************************************
     *
     *   获取待缴费计数
     *
     ****************************************************************************************************************************************************/

    private void loadPaymentCount() {
        if (paymentCountRequest == null) {
            paymentCountRequest = new HttpRequest();
        }

        // getLoginUser is reached only after the isLogin check in onResume. outpatientType 2 is
        // sent with the user's hospital code.
        paymentCountRequest
                .setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/countPayment")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("outpatientType", 2)
                .onSuccess(this::showPaymentCount)
                .execute(this);
    }

    /**
     * Empty data returns early and leaves the marker as it was. Malformed JSON or a missing
     * "count" key raises JSONException, which is only printed, so the marker again stays
     * unchanged.
     */
    private void showPaymentCount(String code, String data, String msg) {
        if (TextUtils.isEmpty(data)) return;

        try {
            JSONObject json = new JSONObject(data);
            int count = json.getInt("count");
            cloudPayIndicator.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************************************************************************************************
     *
     *   获取排队计数
     *
     ****************************************************************************************************************************************************/

    private void loadCloudWaitingCount() {
        if (waitingCountRequest == null) {
            waitingCountRequest = new HttpRequest();
        }

        waitingCountRequest
                .setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/appointment/getCloudWaitingCount")
                .onSuccess(RemoteServiceHomeActivity::onCloudWaitingCountLoaded)
                .execute(this);
    }

    /**
     * Static, so it has no access to the views. Empty data returns early, and JSON without an
     * integer "count" ends in the catch block.
     */
    private static void onCloudWaitingCountLoaded(String code, String data, String msg) {
        if (TextUtils.isEmpty(data)) return;

        try {
            JSONObject json = new JSONObject(data);
            int count = json.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************************************************************************************************
     *
     *   接收EventBus强制刷新未读消息数目
     *
     ****************************************************************************************************************************************************/

    @Override
    public void onEventBus(Event event) {
        super.onEventBus(event);
        // Other tags are handled only by the superclass.
        if (event.tag.equals("RefreshTotalUnreadMsgCount")) {
            // The cast assumes the event data is an Integer; any other type throws
            // ClassCastException here.
            int totalUnreadCount = (int) event.data;
            // The count text is set even when it is zero, and the next line then hides the badge.
            unreadCountView.setText(String.valueOf(totalUnreadCount));
            unreadCountView.setVisibility(totalUnreadCount > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
