/*
 * Settings screen that opens the account, agreement and message-setting pages, toggles message
 * reminders locally, and reads and updates the privacy-protection authorization on the server.
 * onCreate inflates the layout, binds the views, fills them and then wires the click handlers. The
 * privacy switch starts off and takes its state from the authorization query. A tap sends the new
 * state, and only a non-empty success response moves the switch and the AppConfig privacy flags.
 * Logout asks for confirmation and calls the server; on success it clears local session state,
 * posts a logout event and opens the login page.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.chat.helper.HuanXinHelper;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.response.StringResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.arouter.interceptor.LoginRedirectService;
import com.dallavan.hlwyy.pub.model.AgreemenStatusVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.http.observer.OptionalValue;
import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

@Route(path = "/app/SettingActivity")
public class SettingActivity extends BaseActivity {
    @BindView(R.id.account_setting_layout)
    LinearLayout mAccountSettingLayout;
    @BindView(R.id.log_off_layout)
    LinearLayout mLogOffLayout;
    @BindView(R.id.exit_tv)
    TextView mExitTv;
    @BindView(R.id.remind_iv)
    ImageView mRemindIv;

    @BindView(R.id.service_agreement_layout)
    LinearLayout mServiceAgreementLayout;
    @BindView(R.id.personal_protected_agreement_tv)
    TextView mPpersonalProtectedAgreementTv;
    @BindView(R.id.personal_protected_agreement_iv)
    ImageView mPpersonalProtectedAgreementIv;
    @BindView(R.id.msg_setting_layout)
    LinearLayout mMsgSsettingLayout;
    /**
     * setPrivacyChecked keeps this in step with the privacy icon, while togglePrivacy flips it
     * before its request is sent.
     */
    private boolean privacyAgreed;//隐私保护设置 -是否已同意

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, and binding must come before setupViews
        // and bindClickListeners, which both dereference the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_setting);
        ButterKnife.bind(this);
        setupViews();
        bindClickListeners();
    }

    private void setupViews() {
        initToolbar(getString(R.string.app_system_setting));
        // The logout entry is shown only while a user is logged in.
        mExitTv.setVisibility(UserSession.isLogin() ? View.VISIBLE : View.GONE);
        refreshRemindIcon();
        // The switch shows off until the query answers, so a failed query or one with no matching
        // entry leaves it off.
        setPrivacyChecked(false);
        loadAuthorizationInfo();
    }


    /**
     * 查询协议隐私授权信息
     */
    @SuppressLint("CheckResult")
    private void loadAuthorizationInfo() {
        // Asks for the authorization state of each code from buildAuthCodeList. The loading dialog
        // is shown on subscribe and dismissed in doFinally after success and error alike, and the
        // subscription ends when the activity is destroyed.
        HttpClient.getInstance().url("auth/sysCopywriting/getAuthorizationInfo")
                .addParam("codeList", buildAuthCodeList())
                .request(new ObjectResponseParser<List<AgreemenStatusVo>>() {
                })
                .compose(ClickUtil.bindUntilEvent(this, ActivityEvent.DESTROY))
                .doOnSubscribe(this::showLoadingForQuery)
                .doFinally(this::hideLoadingForQuery)
                .subscribe(this::handleAuthorizationInfo, SettingActivity::showErrorToast);
    }

    private void showLoadingForQuery(Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void hideLoadingForQuery() throws Exception {
        dismissLoadingDialog();
    }

    /**
     * 隐私保护状态
     */
    private void handleAuthorizationInfo(OptionalValue rawValue) throws Exception {
        // The raw value is cast to the list type the parser was declared with. Each entry whose
        // code is US_privacy_protect turns the switch on only when its flag is the string "1", so
        // "0", null or any other value turns it off. With several matching entries the last one
        // wins, and a null or empty list leaves the switch as it was.
        @SuppressWarnings("unchecked")
        List<AgreemenStatusVo> statuses = (List<AgreemenStatusVo>) rawValue.getRaw();
        if (CollectionUtils.isNotEmpty(statuses)) {
            for (AgreemenStatusVo item : statuses) {
                if ("US_privacy_protect".equals(item.code)) {
                    setPrivacyChecked("1".equals(item.authorizationFlag));
                }
            }
        }
    }

    /**
     * Reports a failed query only as a toast of the error message; the switch keeps its current
     * state.
     */
    private static void showErrorToast(Throwable throwable) throws Exception {
        ToastUtil.show(throwable.getMessage());
    }

    /**
     * 查询授权信息的协议code列表
     */
    private List<String> buildAuthCodeList() {
        // Only the privacy-protection code is queried. Its string has to match the one checked in
        // handleAuthorizationInfo and sent by updateAuthorization.
        List<String> codes = new ArrayList<>();
        // 查询隐私保护授权信息
        codes.add("US_privacy_protect");
        return codes;
    }

    /**
     * Account settings and logout take only the first click in each one-second window, so two taps
     * 300 ms apart open one page or one dialog. The reminder switch uses a plain listener, and the
     * rest go through ClickUtil.setOnClickListener.
     */
    @SuppressLint("CheckResult")
    private void bindClickListeners() {
        // 账号设置
        RxView.clicks(mAccountSettingLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::openAccountSettings);
        // 消息推送
        mRemindIv.setOnClickListener(this::toggleRemind);
        // 账号注销
        ClickUtil.setOnClickListener(mLogOffLayout, SettingActivity::openAccountLogoff);
        // 服务协议
        ClickUtil.setOnClickListener(mServiceAgreementLayout, SettingActivity::openServiceAgreement);
        // 隐私保护协议
        ClickUtil.setOnClickListener(mPpersonalProtectedAgreementTv, SettingActivity::openPrivacyAgreement);
        // 隐私保护按钮
        ClickUtil.setOnClickListener(mPpersonalProtectedAgreementIv, this::togglePrivacy);
        // 消息设置
        ClickUtil.setOnClickListener(mMsgSsettingLayout, SettingActivity::openMsgSetting);
        // 退出登录
        RxView.clicks(mExitTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::confirmLogout);
    }

    // 账号设置
    private void openAccountSettings(Object o) throws Exception {
        // Unlike the other routes here, this navigation passes a LoginRedirectService as its
        // callback.
        ARouter.getInstance().build("/account/AccountSettingActivity").navigation(mContext, new LoginRedirectService());
    }

    // 消息推送
    private void toggleRemind(View v) {
        // Flips the stored preference and redraws the icon from the stored value; no server
        // request is made.
        UserSession.setRemindMsg(!UserSession.isRemindMsg());
        refreshRemindIcon();
    }

    // 账号注销
    @SuppressWarnings("all")
    private static void openAccountLogoff(View v) {
        ARouter.getInstance().build("/account/AccountLogoffActivity").navigation();
    }

    // 服务协议
    @SuppressWarnings("all")
    private static void openServiceAgreement(View v) {
        String url = H5PageUrls.getProtocolUrl("AboutusUserPrivacy");
        // The service agreement opens with only a url extra, while the privacy agreement below
        // also passes a title.
        ARouter.getInstance().build("/common/WebActivity").withString("url", url).navigation();
    }

    // 隐私保护协议
    @SuppressWarnings("all")
    private static void openPrivacyAgreement(View v) {
        String title = "隐私保护协议";
        String url = H5PageUrls.getProtocolUrl("US_privacy_protect");
        ARouter.getInstance().build("/common/WebActivity").withString("title", title).withString("url", url).navigation();
    }

    // 隐私保护按钮
    private void togglePrivacy(View view) {
        // The field flips here, but the icon follows only when updateAuthorization gets a response
        // with a non-empty body.
        privacyAgreed = !privacyAgreed;
        updateAuthorization(privacyAgreed);
    }

    // 消息设置
    @SuppressWarnings("all")
    private static void openMsgSetting(View v) {
        ARouter.getInstance().build("/app/MsgSettingActivity").navigation();
    }

    // 退出登录
    private void confirmLogout(Object o) throws Exception {
        // The dialog is not cancelable, so it closes only through one of its two buttons. Confirm
        // dismisses it and then sends the logout request.
        DialogViews.AlertDialogBuilder builder = new DialogViews.AlertDialogBuilder(mContext)
                .setMessage(getString(R.string.app_log_out_confirm))
                .setCancelable(false)
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setPositiveButton(getString(R.string.common_confirm), this::onLogoutConfirmed)
                .setNegativeButton(getString(R.string.common_cancel), SettingActivity::dismissDialog);
        builder.create().show();
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        requestLogout();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 更新隐私保护授权状态
     */
    @SuppressLint("CheckResult")
    private void updateAuthorization(boolean agreed) {
        // Sends the privacy code with flag 1 for agreed and 0 for not agreed, and shows the
        // loading dialog for as long as the request runs.
        HttpClient.getInstance().url("auth/sysCopywriting/updateAuthorization")
                .addParam("code", "US_privacy_protect")
                .addParam("authorizationFlag", agreed ? 1 : 0)
                .request(new StringResponseParser())
                .doOnSubscribe(this::showLoadingForUpdate)
                .doFinally(this::hideLoadingForUpdate)
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        applyUpdateResult((String) result);
                    }

                    protected void applyUpdateResult(String result) {
                        // An empty or null body is not taken as success, so the icon and the
                        // AppConfig flags keep their previous values.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        // On success the switch and both AppConfig privacy flags all take the
                        // requested value.
                        setPrivacyChecked(agreed);
                        if (agreed) {
                            AppConfig.privacyAuthorized = true;
                            AppConfig.privacyServicesEnabled = true;
                        } else {
                            AppConfig.privacyAuthorized = false;
                            AppConfig.privacyServicesEnabled = false;
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        // A failure shows a fixed toast and changes no state.
                        ToastUtil.show("操作失败");
                    }
                });
    }

    private void showLoadingForUpdate(Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void hideLoadingForUpdate() throws Exception {
        dismissLoadingDialog();
    }

    private void refreshRemindIcon() {
        // The icon always reflects the reminder flag stored in UserSession, not any local copy.
        if (UserSession.isRemindMsg()) {
            mRemindIv.setImageResource(R.drawable.app_btn_on);
        } else {
            mRemindIv.setImageResource(R.drawable.app_btn_off);
        }
    }

    private void setPrivacyChecked(boolean checked) {
        // The field and the icon are set together, so they agree after each query result or
        // successful update.
        this.privacyAgreed = checked;
        mPpersonalProtectedAgreementIv.setImageResource(checked ? R.drawable.app_btn_on : R.drawable.app_btn_off);
    }

    //退出登陆
    private void requestLogout() {
        // The form request registers only a success handler, and the loading dialog is dismissed
        // inside onLogoutSuccess.
        showLoadingDialog("正在退出登录...");
        new HttpRequest()
                .setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/ainfo/logout")
                .onSuccess((message, data, properties) -> onLogoutSuccess())
                .execute(this);
    }

    //退出登陆
    private void onLogoutSuccess() {
        // Privacy flags and the session are already cleared by the time LogoutEvent is posted. The
        // login page is opened and the IM logout started before this screen finishes.
        AppConfig.privacyServicesEnabled = false;
        AppConfig.privacyAuthorized = false;
        mExitTv.setVisibility(View.GONE);
        UserSession.clearSession();
        EventBus.getDefault().post(new Event<>("LogoutEvent"));
        ARouter.getInstance().build("/account/LoginActivity").navigation();
        HuanXinHelper.getInstance().logoutIM(true);
        dismissLoadingDialog();
        finish();
    }


}
