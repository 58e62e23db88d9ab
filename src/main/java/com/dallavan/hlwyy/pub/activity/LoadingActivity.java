/*
 * Runs the splash flow. 800 ms after creation it either shows a privacy agreement first (on the
 * first run) or continues straight away. On the first run it fetches the agreement text and shows
 * PrivacyProtectionFragment, then waits for an EventBus event. Every path that continues
 * initializes third-party components through androidx.startup and then requests storage and
 * phone-state permissions. Granting them leads to a root check and then to the advertisement or
 * main tab page, while denying them or disagreeing exits. The activity registers with EventBus in
 * onCreate, and in onDestroy it unregisters and disposes the privacy request.
 */
package com.dallavan.hlwyy.pub.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.startup.AppInitializer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.hlwyy.pub.fragment.PrivacyProtectionFragment;
import com.dallavan.hlwyy.pub.helper.RootChecker;
import com.dallavan.hlwyy.pub.startup.ArouterInitializer;
import com.dallavan.hlwyy.pub.startup.BaiduMapInitializer;
import com.dallavan.hlwyy.pub.startup.HuanxinInitializer;
import com.dallavan.hlwyy.pub.startup.JpushInitializer;
import com.dallavan.hlwyy.pub.startup.UmengInitializer;
import com.dallavan.hlwyy.pub.startup.VideoInitializer;
import com.dallavan.hlwyy.pub.startup.XLogInitializer;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/LoadingActivity")
public class LoadingActivity extends AppCompatActivity {

    private PrivacyProtectionFragment privacyFragment;

    /**
     * Captured through doOnSubscribe so that onDestroy can cancel the privacy text request. It
     * stays null when no request was made.
     */
    private Disposable privacyDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the delayed check, so the agree or disagree event from the
        // fragment can reach onEventBus.
        EventBus.getDefault().register(this);
        // The no-argument Handler uses the main thread's Looper here, so checkAgreement runs on
        // the UI thread after 800 ms.
        new Handler().postDelayed(() -> {
            // 判断是否提示用户隐私信息提示
            checkAgreement();
        }, 800);
    }

    /**
     * 判断是否需要显示隐私提示弹窗
     */
    private void checkAgreement() {
        // First run: show the privacy dialog, and wait for its event before initializing anything.
        // Otherwise, initialize and request permissions right away.
        if (UserSession.isFirst()) {
            showPrivacyDialog();
        } else {
            initComponents();
            requestPermissions();
        }
    }


    /**
     * 展示隐私协议提示弹窗
     */
    private void showPrivacyDialog() {
        // If the request returns null, no dialog is shown. If it fails, the start goes on without
        // the dialog.
        HttpClient.getInstance()
                .header("t", "1")
                .url("auth/sysCopywriting/getSysCopywriting")
                .addParam("hospitalCode", "460631436")
                .addParam("code", "US_privacy_protect")
                .request(new ObjectResponseParser<TextConfigVo>() {
                })
                .doOnSubscribe(this::bindDisposable)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        // The parser is typed to TextConfigVo, so the result is cast back to that
                        // type.
                        showPrivacy((TextConfigVo) result);
                    }

                    protected void showPrivacy(TextConfigVo textConfigVo) {
                        if (textConfigVo != null) {
                            privacyFragment = PrivacyProtectionFragment.newInstance(true, false, textConfigVo.versionNo);
                            // Back or outside touches cannot dismiss the dialog, so the flow stays
                            // paused until an agreement event arrives.
                            privacyFragment.setCancelable(false);
                            privacyFragment.show(getSupportFragmentManager(), "privacyProtectionFragment");
                        } else {
                            initComponents();
                            requestPermissions();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        initComponents();
                        requestPermissions();
                    }
                });
    }

    /**
     * Called by doOnSubscribe when the subscription starts, before any result comes back.
     */
    private void bindDisposable(Disposable disposable) throws Exception {
        privacyDisposable = disposable;
    }

    private void initComponents() {
        // androidx.startup runs each initializer at most once and caches it, so a repeat call is
        // harmless. ARouter is set up here, and initComponents always runs before
        // requestPermissions, which keeps ARouter ready before enterMainPage navigates.
        AppInitializer.getInstance(this).initializeComponent(HuanxinInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(JpushInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(UmengInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(ArouterInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(BaiduMapInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(XLogInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(VideoInitializer.class);
    }

    /**
     * 事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        // Events with any other tag are ignored.
        switch (event.tag) {
            case "AgreeAndContinueEvent":
                initComponents();
                requestPermissions();
                // The first-run flag is cleared only on agreement, so disagreeing shows the dialog
                // again on the next launch.
                UserSession.setFirst(false);
                break;
            case "DisagreeAndExitEvent":
                exitApp();
                break;
        }
    }

    private void requestPermissions() {
        // Both denial callbacks exit, so the app continues only when both permissions are granted.
        PermissionHelper.requestPermission(
                new RxPermissions(this),
                new PermissionHelper.PermissionCallback2() {
                    @Override
                    public void onPermissionGranted() {
                        checkRootStatus();
                    }

                    @Override
                    public void onPermissionDenied(List<String> list) {
                        super.onPermissionDenied(list);
                        exitApp();
                    }

                    @Override
                    public void onPermissionDeniedWithAskNeverAgain(List<String> list) {
                        super.onPermissionDeniedWithAskNeverAgain(list);
                        exitApp();
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    private void checkRootStatus() {
        // On a rooted device a non-cancelable dialog asks the user to continue or exit. Otherwise
        // the flow goes straight to the main page.
        if (RootChecker.isRooted()) {
            new DialogViews.AlertDialogBuilder(this)
                    .setMessage("该手机已Root，该应用存在的文件数据容易被第三方系统读取，导致数据泄露的风险,是否继续?")
                    .setCancelable(false)
                    .setPositiveButton("继续", this::onContinueClicked)
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitApp();
                        }
                    })
                    .create()
                    .show();
        } else {
            enterMainPage();
        }
    }

    private void onContinueClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        enterMainPage();
    }

    private void enterMainPage() {
        // If the saved advertisement file exists, the advertisement page opens. Otherwise the main
        // tab page opens.
        String advPath = UserSession.getAdvertisementPath();
        File file = new File(advPath);
        String mainPagePath = file.exists() ?
                "/app/AdvertisementActivity" : "/app/MainTabActivity";
        ARouter.getInstance().build(mainPagePath).navigation();
        // Finishing removes the splash screen from the back stack after navigation.
        finish();
    }

    private void exitApp() {
        // Notifies Umeng analytics that the app is closing, then finishes this activity.
        MobclickAgent.onKillProcess(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the privacy request if it is still pending, so its callbacks do not run after
        // the activity is gone.
        if (privacyDisposable != null) {
            privacyDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so Activity's default onKeyDown handling is skipped
        // for every key.
        return false;
    }

}
