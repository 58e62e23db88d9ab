/*
 * Hosts the app's three bottom tabs (home, messages, my) and reacts to app-wide events. onCreate
 * builds the fragment list before binding views, so initTabs can hand that same list to the tab
 * layout. Index 1 means the message tab everywhere: intent jumps, the unread badge and permission
 * forwarding all rely on it. onResume fetches a config flag and runs the update check, then either
 * uploads a locally recorded privacy signature or shows the privacy dialog. Event-bus messages
 * repeat device registration, IM info loading and Huliyun setup after login, and pass a chosen
 * family member or address to the helper picked by AppConfig.familyType.
 */
package com.dallavan.hlwyy.pub.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.startup.AppInitializer;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.annotation.WxMiniProgram;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.utils.DeviceUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.chat.helper.HuanXinHelper;
import com.dallavan.chat.helper.LoginIMHelper;
import com.dallavan.chat.helper.MsgUtil;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.callback2.SystemConfigCallback;
import com.dallavan.common.callback.TextConfigLoaderImpl;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.model.BaseHttpResultVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.SystemConfigVo;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ActivityUtils;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.ExitUtils;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.SystemConfigUtils;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.fragment.HomeFragment;
import com.dallavan.hlwyy.pub.fragment.MyFragment;
import com.dallavan.hlwyy.pub.fragment.PrivacyProtectionFragment;
import com.dallavan.hlwyy.pub.fragment.msg.MsgFragment;
import com.dallavan.hlwyy.pub.helper.AccessGuard;
import com.dallavan.hlwyy.pub.helper.AdvertisementHelper;
import com.dallavan.hlwyy.pub.helper.AppointmentHelper;
import com.dallavan.hlwyy.pub.helper.BlfySdkHelper;
import com.dallavan.hlwyy.pub.helper.DischargeMedicationHelper;
import com.dallavan.hlwyy.pub.helper.HealthCardHelper;
import com.dallavan.hlwyy.pub.helper.LinkDispatcher;
import com.dallavan.hlwyy.pub.helper.OperationSearchHelper;
import com.dallavan.hlwyy.pub.model.MainTabVo;
import com.dallavan.hlwyy.pub.startup.XLogInitializer;
import com.dallavan.http.HttpClient;
import com.dallavan.huliyun.HuliyunManager;
import com.dallavan.pay_annotation.WxPay;
import com.dallavan.update.OptionalUpdateDownloader;
import com.dallavan.update.UpdateChecker;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Main tab activity with bottom navigation
 */
@WxMiniProgram("com.example.hospital.pub")
@WxPay("com.example.hospital.pub")
@Route(path = "/app/MainTabActivity")
public class MainTabActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that, so every method that touches it
     * must run after binding.
     */
    @BindView(R.id.tabLayout)
    CommonTabLayout mTabLayout;

    /**
     * Created lazily in whichever runs first, onResume or onActivityResult, and reused afterwards
     * so one instance sees both the check and its result.
     */
    private UpdateChecker updateHelper;

    /**
     * Holds the last privacy dialog shown; onResume looks the dialog up by its tag
     * "privacyProtectionFragment" so a second one is not stacked on top.
     */
    private PrivacyProtectionFragment privacyFragment;

    /**
     * Order is fixed at home 0, messages 1, my 2; other methods index into this list by those
     * positions.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Filled once in initTabs, one entry per title and in the same order as fragments.
     */
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    //未选中icon
    private int[] unselectedIcons = {
            R.mipmap.app_icon_home_unselected,
            R.mipmap.app_icon_msg_unselected,
            R.mipmap.app_icon_my_unselected
    };
    //选中icon
    private int[] selectedIcons = {
            R.mipmap.app_icon_home_selected,
            R.mipmap.app_icon_msg_selected,
            R.mipmap.app_icon_my_selected
    };

    /**
     * Created on the first registerDevice call and reused for later registrations, such as the one
     * after LoginSuccessEvent.
     */
    private HttpRequest httpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All fragments must exist before initTabs runs, because setTabData receives the complete
        // list.
        fragments.add(new HomeFragment());
        fragments.add(new MsgFragment());
        fragments.add(new MyFragment());
        setContentView(R.layout.app_activity_main);
        ButterKnife.bind(this);
        AppConfig.appRunning = true;
        // Must follow ButterKnife.bind, since initTabs uses mTabLayout.
        initTabs();
        // Register device for push notifications
        registerDevice();

        initHelper();

        // Both handlers read extras from the launching intent; onNewIntent repeats them for
        // intents that reach an instance already running.
        handleJumpIntent(getIntent());
        handleMedicalReminder(getIntent());

        // Refresh unread message count
        MsgUtil.refreshUnreadMsgCount(this);

        // Initialize Huliyun SDK
        initHuliyun();
    }

    /**
     * Initialize Huliyun SDK
     */
    private void initHuliyun() {
        // Only initialize if user is logged in and has an id card
        if (UserSession.isLogin() && !TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
            // Reached only for a logged-in user with a non-empty idcard; the login and
            // complete-info events call this again once those hold.
            HuliyunManager.getInstance(mContext).init();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleJumpIntent(intent);
        handleMedicalReminder(intent);
    }

    private void handleJumpIntent(Intent intent) {
        // The extra defaults to false, so an intent without it leaves the current tab unchanged.
        boolean jumpMsgPage = intent.getBooleanExtra("jumpMsgPage", false);
        if (jumpMsgPage) {
            mTabLayout.setCurrentTab(1);//跳转信息页
            // The cast relies on index 1 holding the MsgFragment added in onCreate.
            MsgFragment fragment = (MsgFragment) fragments.get(1);
            fragment.setCurrentPage(0);
        }
    }

    /**
     * Handle medical reminder popup from intent
     */
    private void handleMedicalReminder(Intent intent) {
        // Without the flag nothing is shown; reminderId is passed on as read and is null if the
        // extra is absent.
        boolean showDialog = intent.getBooleanExtra("showMedicalReminderDialog", false);
        String reminderId = intent.getStringExtra("reminderId");
        if (showDialog) {
            LinkDispatcher.showMedicalReminder(reminderId);
        }
    }

    /**
     * Initialize helpers for logged in user
     */
    private void initHelper() {
        // A logged-out user gets no banner here; LoginSuccessEvent calls this again after login.
        if (!UserSession.isLogin()) {
            return;
        }

        new AdvertisementHelper().loadBanner(this);
    }

    /**
     * Check for app updates
     */
    private void checkUpdate() {
        // Runs on every onResume, so the check repeats each time the screen returns to the front.
        updateHelper.checkUpdate(this, true);
    }

    /**
     * Check if msg tab is currently selected
     */
    private boolean isMsgTabSelected() {
        // Index 1 is the message tab in the order set in onCreate.
        return mTabLayout.getCurrentTab() == 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppInitializer runs an initializer only once per process, so later resumes reuse the
        // first result.
        AppInitializer.getInstance(getApplicationContext()).initializeComponent(XLogInitializer.class);
        // Fetch hospital navigation flag
        SystemConfigUtils.fetchParameter(this,
                "hospital_navigation_flag",
                "0",
                new SystemConfigCallback() {
                    @Override
                    public void onConfigLoaded(SystemConfigVo... vos) {
                        // Only the value "1" enables the guide; any other value, including the
                        // default "0", disables it. vos[0] must be present.
                        AppConfig.guideEnabled = "1".equals(vos[0].parameterValue);
                    }

                    @Override
                    public void onConfigError(String code) {
                    }
                });

        if (isMsgTabSelected()) {
            // Resets the IM helper when the user comes back while the message tab is showing.
            HuanXinHelper.getInstance().reset();
        }

        // Initialize update helper
        if (updateHelper == null) {
            updateHelper = new UpdateChecker(this);
        }
        checkUpdate();

        // Handle privacy policy signature
        if (UserSession.isLogin()) {
            // A non-empty local sign version that is not yet synced is uploaded first. Otherwise
            // the dialog appears only when all three flags are false and no dialog with the
            // privacy tag is attached.
            if (!UserSession.getLocalSignVersion().equals("") && !UserSession.isLocalVersionSync()) {
                //保存签署隐私协议
                savePrivacySignature();
            } else if (!AppConfig.hasPrivacyConfirmed && !AppConfig.hasSigned && !AppConfig.hasInfoConfirmed
                    && getSupportFragmentManager().findFragmentByTag("privacyProtectionFragment") == null) {
                showPrivacyDialog(UserSession.getLoginUser().getHospitalCode());
            }
        }
    }

    /**
     * Save privacy policy signature to server
     */
    @SuppressLint("CheckResult")
    private void savePrivacySignature() {
        // Sends the locally stored version parsed as a double, for example "2" becomes 2.0; a
        // non-numeric value throws NumberFormatException before any request is made.
        HttpClient.getInstance()
                .url("auth/sysCopywriting/saveSignInformation")
                .addParam("signFlag", 1)
                .addParam("code", "US_privacy_protect")
                .addParam("versionNo", Double.parseDouble(UserSession.getLocalSignVersion()))
                .request()
                .compose(ClickUtil.applySchedulers())
                .doOnSubscribe(disposable -> {
                    // The loading dialog opens when the request subscribes and closes in doFinally
                    // on both success and error.
                    showLoadingDialog();
                })
                .doFinally(() -> {
                    dismissLoadingDialog();
                })
                .subscribe(result -> {
                    BaseHttpResultVo json = JSON.parseObject(result, BaseHttpResultVo.class);
                    // Only a parsed response with code 200 sets the four privacy flags.
                    if (json != null && json.code == 200) {
                        AppConfig.hasSigned = true;
                        AppConfig.hasPrivacyConfirmed = true;
                        AppConfig.signVersionValid = true;
                        AppConfig.hasInfoConfirmed = true;
                    }
                    // Runs on any successful response, so a non-200 code also marks the version as
                    // synced and onResume will not upload it again.
                    UserSession.setLocalVersionSync(true);
                }, throwable -> {
                    // On a network or parse error the sync flag is left unchanged, so the next
                    // onResume tries the upload again.
                    ToastUtil.show("操作失败");
                });
    }

    /**
     * Register device for push notifications
     */
    private void registerDevice() {
        if (!UserSession.isLogin()) {
            return;
        }

        // The JPush registration ID is sent as channelId so the server can address pushes to this
        // device.
        String channelId = JPushInterface.getRegistrationID(getApplicationContext());
        LogUtils.debug("submitDevice", "channelId====" + channelId);
        if (httpRequest == null) {
            httpRequest = new HttpRequest();
        }
        // A form request with device type 2 and the device id, name and system version; both
        // outcomes are only logged.
        httpRequest.setType(HttpRequest.RequestType.FORM).setUrl("auth/device")
                .addParam("channelId", channelId)//通道id
                .addParam("deviceId", DeviceUtil.getDeviceId(mContext))//设备id
                .addParam("type", 2)//设备类型
                .addParam("devicename", DeviceUtil.getDeviceName())//设备名称
                .addParam("devicesysversion", DeviceUtil.getSystemVersion())//系统版本
                .onSuccess((code, message, data) -> {
                    LogUtils.debug("submitDevice", "onSuccess: ");
                }).onFail((code, message) -> {
            LogUtils.debug("submitDevice", "onFail: ");
        }).execute(MainTabActivity.this);
    }

    /**
     * Initialize tab layout and fragments
     */
    private void initTabs() {
        // Title order must match both icon arrays and the fragment list, because the loop below
        // pairs them by index.
        String[] titles = {
                getString(R.string.app_home),
                getString(R.string.app_msg),
                getString(R.string.app_my)
        };

        // Build tab entities
        for (int i = 0; i < titles.length; i++) {
            // i indexes both icon arrays; there are three titles and three icons in each array.
            MainTabVo tabVo = new MainTabVo(titles[i], selectedIcons[i], unselectedIcons[i]);
            tabEntities.add(tabVo);
        }

        // Attaches the fragments to the container R.id.framelayout; the layout swaps them as tabs
        // change.
        mTabLayout.setTabData(tabEntities, this, R.id.framelayout, fragments);

        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // For a logged-out user the listener does nothing, but the tab layout still
                // switches tabs.
                if (!UserSession.isLogin()) {
                    return;
                }
                if (position == 1) {
                    // When the message tab is selected, the IM helper state is reset on entry.
                    if (isMsgTabSelected()) {
                        HuanXinHelper.getInstance().reset();
                    }
                    // Sends the user back to the home tab (index 0) if the privacy check fails.
                    if (!AccessGuard.checkPrivacyAgreed()) {
                        mTabLayout.setCurrentTab(0);//跳转到首页
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results only to the message and my fragments; the home fragment at
        // index 0 receives none from here.
        int currentTab = mTabLayout.getCurrentTab();
        if (currentTab == 1) {
            fragments.get(1).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (currentTab == 2) {
            fragments.get(2).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed to the update checker only on Android O and later.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (updateHelper == null) {
                updateHelper = new UpdateChecker(this);
            }
            updateHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key hands exit handling to ExitUtils and is consumed. Other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitUtils.exitApp(this);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag set in onCreate and cancels any update download still in
        // progress.
        AppConfig.appRunning = false;
        if (AppConfig.downloading) {
            OptionalUpdateDownloader.cancelDownload(true);
        }
    }

    @Override
    public void onSSOLoginEvent(Event event) {
        // An SSO login event logs the user out of IM in every instance. The base handling runs
        // only when this activity is on top, so it happens at most once.
        if ("SSOLoginEvent".equals(event.tag)) {
            HuanXinHelper.getInstance().logoutIM(false);
        }
        if (ActivityUtils.isTopActivity(MainTabActivity.class.getSimpleName())) {
            super.onSSOLoginEvent(event);
        }
    }

    @Override
    public void onCloseActivityEvent(Event event) {
        if ("CloseAllActivityEvent".equals(event.tag)) {
            // event.data must be a Boolean; null data fails when it is unboxed.
            boolean finish = (boolean) event.data;
            if (finish) {
                finish();
            }
        }
    }

    /**
     * Handle event bus messages
     */
    @Override
    public void onEventBus(Event event) {
        // Matches on event.tag; tags not listed are ignored.
        switch (event.tag) {
            case "LoginSuccessEvent":
                // mLogoutDialog comes from the base class and is closed because the user has just
                // logged in again.
                if (mLogoutDialog != null) {
                    mLogoutDialog.dismiss();
                }
                // After login, repeats every setup step that onCreate skipped while logged out.
                registerDevice();

                initHelper();

                new LoginIMHelper().getIMUserInfo(MainTabActivity.this);

                // Initialize Huliyun after login
                initHuliyun();
                break;

            case "CompleteInfoSuccessEvent":
                new LoginIMHelper().getIMUserInfo(MainTabActivity.this);

                // Initialize Huliyun after completing info
                initHuliyun();
                break;

            case "LogoutEvent":
                // After logout the badge is hidden; updateMsgBadge hides it anyway when not logged
                // in.
                updateMsgBadge(0);
                break;

            case "ChangeFamilyEvent":
                FamilyVo familyVo = (FamilyVo) event.data;
                // familyType is set by the screen that asked for a family member; for example,
                // ZyServiceActivity sets 2, so the choice reaches DischargeMedicationHelper.
                // Values outside 1–6 are ignored.
                switch (AppConfig.familyType) {
                    case 1:
                        AppointmentHelper.setPatient(familyVo);
                        break;
                    case 2:
                        DischargeMedicationHelper.updatePatient(familyVo);
                        break;
                    case 3:
                        OperationSearchHelper.selectPatient(familyVo);
                        break;
                    case 4:
                        BlfySdkHelper.setSelectedPatient(familyVo);
                        break;
                    case 5:
                        HealthCardHelper.updateCard(familyVo);
                        break;
                    case 6:
                        HuliyunManager.getInstance(mContext).sendFamily(familyVo);
                        break;
                }
                break;
            case "ChangeAddressEvent":
                AddressVo addressVo = (AddressVo) event.data;
                // Only types 4 and 6 accept an address; the choice is dropped for any other type.
                switch (AppConfig.familyType) {
                    case 4:
                        BlfySdkHelper.setSelectedAddress(addressVo);
                        break;
                    case 6:
                        HuliyunManager.getInstance(mContext).sendAddress(addressVo);
                        break;
                }
                break;

            case "PaySuccessEvent":
            case "PayFailedEvent":
                // event.data must be an Integer. A value of 0 reports the payment as made and any
                // other value as not made. This applies only while
                // AppointmentHelper.awaitingPayResult is true.
                int result = event.data == null ? 0 : (int) event.data;
                // Missing data counts as 0, so an event without data is reported as a successful
                // payment.
                if (AppointmentHelper.awaitingPayResult) {
                    AppointmentHelper.notifyPayResult(result == 0);
                }
                break;

            case "ReceiveIMMsgEvent":
                // Refresh unread message count when receiving IM message
                MsgUtil.refreshUnreadMsgCount(this);
                break;

            case "RefreshTotalUnreadMsgCount":
                // event.data must be an Integer; null fails when it is unboxed.
                int totalUnreadCount = (int) event.data;
                updateMsgBadge(totalUnreadCount);
                break;

            case "NewMsgNotifyEvent":
                break;
        }
    }

    /**
     * Update message badge count
     */
    private void updateMsgBadge(int count) {
        // When logged out, the badge is always hidden, whatever the count.
        if (!UserSession.isLogin()) {
            mTabLayout.hideMsg(1);
            return;
        }

        // For example, a count of 3 shows "3" on tab 1, shifted by -5 and 5; a count of 0 or less
        // hides it.
        if (count > 0) {
            mTabLayout.showMsg(1, count);
            mTabLayout.setMsgMargin(1, -5, 5);
        } else {
            mTabLayout.hideMsg(1);
        }
    }

    /**
     * Show privacy policy dialog
     */
    private void showPrivacyDialog(String hospitalCode) {
        // Loads the privacy text config for this hospital and passes the result to
        // handlePrivacyConfig.
        new TextConfigLoaderImpl(this, config -> handlePrivacyConfig(config))
                .loadTextConfig(hospitalCode, "US_privacy_protect");
    }

    /**
     * Handle privacy policy configuration
     */
    private void handlePrivacyConfig(TextConfigVo config) {
        AppConfig.latestVersion = config.versionNo;
        // If versionNo is 3 and signVersionNo is 2, the user signed an older version and the
        // dialog opens with previous-sign true. A signVersionNo of 0 keeps signVersionValid true
        // with previous-sign false, and a negative one sets signVersionValid false. A versionNo
        // lower than signVersionNo changes only latestVersion.
        if (config.versionNo > config.signVersionNo) {
            AppConfig.signVersionValid = config.signVersionNo >= 0;
            AppConfig.hasSigned = false;
            privacyFragment = PrivacyProtectionFragment.newInstance(false, config.signVersionNo > 0, config.versionNo);
            // The dialog cannot be dismissed by back or an outside tap, so the user has to answer
            // it.
            privacyFragment.setCancelable(false);
            privacyFragment.show(getSupportFragmentManager(), "privacyProtectionFragment");
        } else if (config.versionNo == config.signVersionNo) {
            AppConfig.signVersionValid = true;
            AppConfig.hasSigned = true;
            AppConfig.hasPrivacyConfirmed = true;
        }
    }
}
