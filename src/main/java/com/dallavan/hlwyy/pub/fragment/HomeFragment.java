/*
 * Drives a home screen that shows banners, a rotating one-line message strip and a set of service
 * entries that open other screens through ARouter. Views are bound in onCreateView.
 * onActivityCreated then sizes the cards, wires the clicks and starts a chained load. The banner
 * request's finish callback starts the pending-message request, and that request's finish callback
 * swaps the loading view for the content. The banner list and the message list are fields shared
 * between the loaders and the click handlers, so a click acts on whatever the last load stored. An
 * RxJava interval advances the message strip every three seconds until it is disposed by a hide, a
 * new rotation or onDestroy.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.model.BannerVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.common.view.InterceptSwipeRefreshLayout;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.helper.AccessGuard;
import com.dallavan.hlwyy.pub.helper.BannerImageHolder;
import com.dallavan.hlwyy.pub.helper.HomeIconPanel;
import com.dallavan.hlwyy.pub.helper.ImageLoadHelper;
import com.dallavan.hlwyy.pub.helper.LinkDispatcher;
import com.dallavan.hlwyy.pub.helper.SchemeHandler;
import com.dallavan.hlwyy.pub.model.msg.TurnsMsgVo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 首页Fragment：Banner 轮播、滚动消息及各服务入口。
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    // ---- View 绑定 ----
    @BindView(R.id.swipeRefreshLayout)  InterceptSwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.hosp_tv)             TextView   mHospTv;
    @BindView(R.id.login_tv)            TextView   mLoginTv;
    @BindView(R.id.scan_iv)             ImageView  mScanIv;
    @BindView(R.id.banner_iv)           ImageView  mBannerIv;
    @BindView(R.id.convenientBanner)    ConvenientBanner<BannerVo> mConvenientBanner;
    @BindView(R.id.top_layout)          LinearLayout mTopLayout;
    @BindView(R.id.appoint_layout)      LinearLayout mAppointLayout;
    @BindView(R.id.cloud_layout)        LinearLayout mCloudLayout;
    @BindView(R.id.zy_service_iv)       ImageView  mZyServiceIv;
    @BindView(R.id.health_card_iv)      ImageView  mHealthCardIv;
    @BindView(R.id.health_record_iv)    ImageView  mHealthReportIv;
    @BindView(R.id.flow_layout)         FlowLayout mFlowLayout;
    /**
     * Holds the result of ButterKnife.bind in onCreateView; onDestroyView calls unbind on it,
     * which sets the bound view fields back to null.
     */
    Unbinder unbinder;

    // ---- 滚动消息 TurnsMsg ----
    private LinearLayout              turnsMsgLayout;
    private TextSwitcher              textSwitcher;
    /**
     * Position in turnsMsgs of the message on screen; onTurnsMsgClick reads it to choose which
     * message's link to open, and stopping a running rotation resets it to 0.
     */
    private int                       currentTurnsIndex;
    /**
     * Holds only messages whose content is non-empty, because onMessagesLoaded filters them; the
     * strip cycles over exactly this list.
     */
    private List<TurnsMsgVo>          turnsMsgs    = new ArrayList<>();
    /**
     * Subscription of the rotation timer; it is only created when a list of two or more messages
     * starts rotating.
     */
    private Disposable                turnsDisposable;

    // ---- Banner ----
    private List<BannerVo>            banners      = new ArrayList<>();

    // ---- 网络请求 ----
    private HttpRequest               bannerRequest;        // 获取 Banner
    private HttpRequest               pendingMsgRequest;    // 获取待办消息
    private HttpRequest               healthCodeRequest;    // 获取健康码

    /**
     * Time in milliseconds of the last banner click that was acted on; any click within 500 ms of
     * it is dropped.
     */
    private long                      lastClickTime = 0;

    /**
     * Sent as the "tag" extra to the scan screen; the scan result comes back as an event tagged
     * "ScanSucceedEvent" plus this value, which onEventBus matches.
     */
    private final String scanTag = "scanToDocHomePage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each request object is created once and reused for every later load of its kind; the
        // health code one is also kept so the loading dialog can cancel it.
        bannerRequest     = new HttpRequest();
        pendingMsgRequest = new HttpRequest();
        healthCodeRequest = new HttpRequest();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRootView is also used later to find views that are not bound by annotation, such as the
        // card view and the message strip.
        mRootView = inflater.inflate(R.layout.app_fragment_home, container, false);
        unbinder = ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViews runs first, so the carousel and the message strip exist before initLoadView
        // starts the first load, whose callbacks update them.
        setupViews();
        setupClickListeners();
        initLoadView();
    }

    // ===================== 初始化 =====================

    private void setupViews() {
        // 配置 Banner
        setupBanner();
        // 初始化滚动消息视图
        initTurnsMsg();
        // 动态计算各元素尺寸
        adjustLayoutSizes();
        // 首页图标
        new HomeIconPanel(mContext).addIcons(mFlowLayout);
    }

    /**
     * The available width, screen minus dp_30 and dp_10, is split 300:360 between the left card
     * and the right column, since 300 + 360 = 660. For example, a width of 990 px gives cardImgW =
     * 990*300/660 = 450 and cardImgH = 450*340/300 = 510. Integer division truncates each step.
     */
    private void adjustLayoutSizes() {
        // 宽高比 300:340
        int cardImgW = (ScreenUtils.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_30)
                - DimenUtil.getDimen(R.dimen.dp_10)) * 300 / 660;
        int cardImgH = cardImgW * 340 / 300;
        mZyServiceIv.setLayoutParams(new LinearLayout.LayoutParams(cardImgW, cardImgH));

        // 宽高比 360:160
        int healthW = cardImgW * 360 / 300;
        int healthH = healthW * 160 / 360;
        mHealthCardIv.setLayoutParams(new LinearLayout.LayoutParams(healthW, healthH));

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(healthW, healthH);
        params2.setMargins(0, DimenUtil.getDimen(R.dimen.dp_10), 0, 0);
        mHealthReportIv.setLayoutParams(params2);

        // card_view 宽高比 696:260
        CardView cardView = mRootView.findViewById(R.id.card_view);
        // The card spans the screen less dp_30, matching its dp_15 left and right margins; for
        // example, a width of 1044 px gives a height of 1044*260/696 = 390.
        int clientW = ScreenUtils.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_30);
        int clientH = clientW * 260 / 696;
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(clientW, clientH);
        cardParams.setMargins(
                DimenUtil.getDimen(R.dimen.dp_15),
                DimenUtil.getDimen(R.dimen.dp_10),
                DimenUtil.getDimen(R.dimen.dp_15),
                DimenUtil.getDimen(R.dimen.dp_10));
        cardView.setLayoutParams(cardParams);
    }

    private void setupBanner() {
        // Each page is drawn by a new BannerImageHolder, and clicks report the page position into
        // the banners list.
        mConvenientBanner.setPages(BannerImageHolder::new, banners)
                .setPageIndicator(new int[]{R.drawable.app_banner_indicator_unselected, R.drawable.app_banner_indicator_selected})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(this::onBannerClicked);
    }

    /**
     * For example, with lastClickTime at 700 ms, a click at 1000 ms (gap 300) is ignored, while
     * one at 1300 ms (gap 600) is accepted and becomes the new lastClickTime.
     */
    private void onBannerClicked(int position) {
        // 防止快速连击导致多次跳转
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            openBannerLink(banners.get(position));
        }
    }

    private void openBannerLink(BannerVo vo) {
        // Type 1 and any unknown value do nothing. Type 2 opens bannerLinkUrl in a web page titled
        // with bannerTitle. Type 3 hands the banner's parameters to LinkDispatcher.
        switch (vo.bannerLinkType) {
            case 1:
                // 链接无动作
                break;
            case 2:
                // H5
                ARouter.getInstance().build("/common/WebActivity")
                        .withString("url",   vo.bannerLinkUrl)
                        .withString("title", vo.bannerTitle)
                        .navigation();
                break;
            case 3:
                // App 内部链接
                LinkDispatcher.handleLink(mActivity, vo.getParameters());
                break;
            default:
                break;
        }
    }

    private void setupClickListeners() {
        // 登录按钮
        ClickUtil.setOnClickListener(mLoginTv, v ->
                ARouter.getInstance().build("/account/LoginActivity").navigation());

        // 扫码按钮
        ClickUtil.setOnClickListener(mScanIv, this::onScanClick);

        // 预约
        ClickUtil.setOnClickListener(mAppointLayout, v -> {
            // Each service entry below navigates only when AccessGuard.checkPrivacyAndInfo(true)
            // returns true; otherwise the click does nothing here.
            if (AccessGuard.checkPrivacyAndInfo(true)) {
                ARouter.getInstance().build("/pay/PayHomeActivity")
                        .withBoolean("isCloud", true)
                        .navigation();
            }
        });

        // 云服务
        ClickUtil.setOnClickListener(mCloudLayout, v -> {
            if (AccessGuard.checkPrivacyAndInfo(true)) {
                ARouter.getInstance().build("/remoteservice/RemoteServiceHomeActivity").navigation();
            }
        });

        // 健康码
        ClickUtil.setOnClickListener(mHealthCardIv, this::onHealthCardClick);

        ClickUtil.setOnClickListener(mZyServiceIv, v -> {
            if (AccessGuard.checkPrivacyAndInfo(true)) {
                ARouter.getInstance().build("/app/ZyServiceActivity").navigation();
            }
        });

        // 健康档案
        ClickUtil.setOnClickListener(mHealthReportIv, v -> {
            if (AccessGuard.checkPrivacyAndInfo(true)) {
                ARouter.getInstance().build("/healthrecord/HealthRecordHomeActivity").navigation();
            }
        });
    }

    // ===================== 事件处理 =====================

    private void onScanClick(View v) {
        // Scanning needs only the privacy agreement, not the fuller check the service entries use.
        // The permission request is tied to this fragment through RxPermissions, and the capture
        // screen opens only once permission is granted.
        if (!AccessGuard.checkPrivacyAgreed()) return;
        PermissionHelper.requestPermission(new RxPermissions(this),
                new PermissionHelper.PermissionCallback2() {
                    @Override
                    public void onPermissionGranted() {
                        ARouter.getInstance().build("/scan/CaptureActivity").withString("tag", scanTag).navigation();
                    }
                });
    }

    private void onHealthCardClick(View v) {
        if (AccessGuard.checkPrivacyAndInfo(true)) {
            requestHealthCode();
        }
    }

    private void requestHealthCode() {
        // The loading dialog's cancel action aborts this same request object; dismissal on
        // completion is left to the onFinish callback.
        showLoadingDialog("", this::cancelHealthCodeRequest);
        healthCodeRequest
                .setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/outLink/getEHealthCode")
                .addParam("name",   UserSession.getLoginUser().realname)
                .addParam("phone",  UserSession.getLoginUser().mobile)
                .addParam("idCard", UserSession.getLoginUser().idcard)
                .onSuccess((type, url, extra) -> openHealthCodeWeb(type, url, extra))
                .onFail(HomeFragment::onHealthCodeFailed)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void cancelHealthCodeRequest() {
        healthCodeRequest.cancel();
    }

    private static void openHealthCodeWeb(String type, String url, String extra) {
        // Only the URL from the success callback is used; it opens in the web URI handler screen
        // under a fixed title, and the type and extra arguments are ignored.
        ARouter.getInstance().build("/common/WebUriHandlerActivity")
                .withString("url",   url)
                .withString("title", "健康码出示")
                .navigation();
    }

    // 获取健康码失败时不做处理
    private static void onHealthCodeFailed(int code, String msg) {
    }

    private void initLoadView() {
        // The loading overlay covers the swipe layout until showContent is called, either on the
        // logged-out path or in onMessagesRequestDone.
        mLoadViewHelper = new LoadViewHelper(mSwipeRefreshLayout, R.color.main);
        SwipeRefreshUtils.setupSwipeRefresh(mSwipeRefreshLayout, this);
        mLoadViewHelper.showLoading();
        // The first load is started directly, without a pull gesture.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A pull refresh reloads only the banners; the pending messages follow through the banner
        // request's onFinish.
        loadBanners();
    }

    // ===================== Banner =====================

    private void loadBanners() {
        // When logged out, no request is made; content is shown and the banner and message views
        // keep their current state.
        if (!UserSession.isLogin()) {
            mLoadViewHelper.showContent();
            return;
        }
        bannerRequest
                .setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/banner/bannerList")
                .addParam("bannerType", 0)
                .onSuccess(this::onBannersLoaded)
                .onFail(this::onBannersFailed)
                .onFinish(this::loadPendingMessages)
                .execute(this);
    }

    private void onBannersLoaded(String type, String json, String extra) {
        // The parsed list is shown and the raw JSON is stored under "banner", but only when it
        // differs from the cached copy, so that onBannersFailed can fall back to the last good
        // response.
        List<BannerVo> data = JSON.parseArray(json, BannerVo.class);
        String cached = CacheManager.getInstance().getString("banner", null);
        if (cached == null || !cached.equals(json)) {
            CacheManager.getInstance().put("banner", json);
        }
        showBanners(data);
    }

    private void onBannersFailed(int code, String msg) {
        // 请求失败时使用本地缓存
        String cached = CacheManager.getInstance().getString("banner", null);
        // With nothing cached, the carousel is hidden and a fixed, non-clickable image takes its
        // place.
        if (cached == null) {
            mConvenientBanner.setVisibility(View.GONE);
            mBannerIv.setImageResource(R.mipmap.app_banner);
            mBannerIv.setClickable(false);
        } else {
            showBanners(JSON.parseArray(cached, BannerVo.class));
        }
    }

    private void showBanners(List<BannerVo> data) {
        // Unbinding sets mConvenientBanner to null, so a callback that arrives after that looks
        // the view up again from the root view.
        if (mConvenientBanner == null) {
            mConvenientBanner = mRootView.findViewById(R.id.convenientBanner);
        }
        // Three cases: no data shows the fixed image; one banner is loaded into the plain
        // ImageView; two or more fill the carousel.
        if (data == null || data.isEmpty()) {
            mConvenientBanner.setVisibility(View.GONE);
            mBannerIv.setImageResource(R.mipmap.app_banner);
            mBannerIv.setClickable(false);
        } else if (data.size() == 1) {
            // 只有一张图：直接用 ImageView 显示
            mConvenientBanner.setVisibility(View.GONE);
            ImageLoadHelper.loadImage(mContext, data.get(0).bannerUrl, mBannerIv);
            mBannerIv.setClickable(true);
            // The listener captures this data list, so a click opens this single banner even
            // though the shared banners list was not refilled.
            ClickUtil.setOnClickListener(mBannerIv, view -> onSingleBannerClick(data, view));
        } else {
            mConvenientBanner.setVisibility(View.VISIBLE);
            banners.clear();
            banners.addAll(data);
            mConvenientBanner.notifyDataSetChanged();
        }
    }

    private void onSingleBannerClick(List<BannerVo> data, View v) {
        openBannerLink(data.get(0));
    }

    // ===================== 待办消息 =====================

    private void loadPendingMessages() {
        // The login check is repeated here because onResume calls this method directly as well as
        // through the banner chain.
        if (!UserSession.isLogin()) {
            mLoadViewHelper.showContent();
            return;
        }
        pendingMsgRequest
                .setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/msg/getPendingEventMsgList")
                .onSuccess(this::onMessagesLoaded)
                .onFail(this::onMessagesFailed)
                .onFinish(this::onMessagesRequestDone)
                .execute(this);
    }

    private void onMessagesLoaded(String type, String json, String extra) {
        // Messages with empty content are dropped. For example, three messages with one blank
        // leave two and start rotation, while all blank hides the strip.
        List<TurnsMsgVo> msgList = JSON.parseArray(json, TurnsMsgVo.class);
        if (msgList == null || msgList.isEmpty()) {
            hideTurnsMsg();
            return;
        }
        turnsMsgs.clear();
        for (TurnsMsgVo vo : msgList) {
            if (!TextUtils.isEmpty(vo.content)) {
                turnsMsgs.add(vo);
            }
        }
        if (!turnsMsgs.isEmpty()) {
            startTurnsRotation();
        } else {
            hideTurnsMsg();
        }
    }

    private void onMessagesFailed(int code, String msg) {
        hideTurnsMsg();
    }

    /**
     * Runs after success or failure and ends the loading state begun in initLoadView.
     */
    private void onMessagesRequestDone() {
        mLoadViewHelper.showContent();
    }

    // ===================== 滚动消息 TurnsMsg =====================

    @SuppressLint("CheckResult")
    private void initTurnsMsg() {
        turnsMsgLayout = mRootView.findViewById(R.id.turns_msg_layout);
        textSwitcher   = mRootView.findViewById(R.id.text_switcher);
        // The factory builds the TextSwitcher's child views: one-line TextViews that fill the
        // switcher and truncate with an ellipsis.
        textSwitcher.setFactory(this::createTurnsView);
        ClickUtil.setOnClickListener(textSwitcher, this::onTurnsMsgClick);
    }

    private View createTurnsView() {
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(14);
        tv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    private void onTurnsMsgClick(View v) {
        // Opens the link of the message currently on screen, chosen by currentTurnsIndex.
        TurnsMsgVo vo = turnsMsgs.get(currentTurnsIndex);
        LinkDispatcher.handleLink(mActivity, vo.getParameters());
    }

    @SuppressLint("CheckResult")
    private void startTurnsRotation() {
        // A running timer is disposed first, so repeated loads (one per onResume) do not stack
        // intervals; the index restarts at 0.
        if (turnsDisposable != null) {
            turnsDisposable.dispose();
            currentTurnsIndex = 0;
        }
        turnsMsgLayout.setVisibility(View.VISIBLE);
        textSwitcher.setText(turnsMsgs.get(0).content);
        // A single message is shown with no animation and no timer.
        if (turnsMsgs.size() == 1) return;

        textSwitcher.setInAnimation(mContext, R.anim.app_anim_msg_show);
        textSwitcher.setOutAnimation(mContext, R.anim.app_anim_msg_hide);
        // The first tick comes after 3 s with value 0, which the map turns into 1, so the first
        // switch goes to the second message. With three messages the ticks show indices 1, 2, 0, 1
        // and so on. observeOn moves setText to the main thread.
        turnsDisposable = Observable.interval(3, 3, TimeUnit.SECONDS)
                .map(i -> i + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNextTurnsMsg);
    }

    private void showNextTurnsMsg(Long index) throws Exception {
        // The modulo keeps the index inside the list for any tick count; for example, tick 7 with
        // three messages gives index 1.
        currentTurnsIndex = (int) (index % turnsMsgs.size());
        textSwitcher.setText(turnsMsgs.get(currentTurnsIndex).content);
    }

    private void hideTurnsMsg() {
        // Hides the strip and stops the timer; currentTurnsIndex is reset only when a timer
        // existed.
        turnsMsgLayout.setVisibility(View.GONE);
        if (turnsDisposable != null) {
            turnsDisposable.dispose();
            currentTurnsIndex = 0;
        }
    }

    // ===================== 生命周期 =====================

    @Override
    public void onResume() {
        super.onResume();
        // Login state is read on every resume, since the user may have signed in or out elsewhere.
        // Logged-in users see the scan button and their title; others see the login button and the
        // app name.
        mLoginTv.setVisibility(UserSession.isLogin() ? View.GONE : View.VISIBLE);
        mScanIv.setVisibility(UserSession.isLogin() ? View.VISIBLE : View.GONE);
        mHospTv.setText(UserSession.isLogin() ? UserSession.getLoginUser().title : getString(R.string.app_name));
        // The carousel auto-turns every 3000 ms only while resumed; onPause stops it.
        mConvenientBanner.startTurning(3000);
        // Pending messages are reloaded on every resume.
        loadPendingMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        mConvenientBanner.stopTurning();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null; later code that touches them must cope with that, as
        // showBanners does for the banner.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The message timer is disposed here, in onDestroy, which comes after onDestroyView.
        if (turnsDisposable != null) {
            turnsDisposable.dispose();
        }
    }

    // ===================== EventBus =====================

    @Override
    public void onEventBus(Event event) {
        // A login reloads the banners, and the messages follow through onFinish. A logout hides
        // the carousel and the message strip. A scan result carrying this fragment's tag passes
        // the scanned string to SchemeHandler.
        switch (event.tag) {
            case "LoginSuccessEvent":
                loadBanners();
                break;
            case "LogoutEvent":
                mConvenientBanner.setVisibility(View.GONE);
                hideTurnsMsg();
                break;
            case "ScanSucceedEvent" + scanTag:
                SchemeHandler.routeDoctorHome((String) event.data);
                break;
        }
    }
}
