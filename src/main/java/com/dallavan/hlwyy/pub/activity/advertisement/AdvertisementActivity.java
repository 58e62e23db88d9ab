/*
 * Shows a full-screen ad image with a three-second countdown on the skip label, then routes to the
 * main tab screen and finishes. The image is decoded only after layout, so the view's size is
 * known. A tap on the image opens the link of the first cached banner and sets isAdClicked. If the
 * countdown ends while the user is away on that link, the jump to main waits for onResume.
 * isResumed, isAdClicked and isCountdownFinished together make the jump happen at whichever comes
 * later: the countdown end or the return from the ad link.
 */
package com.dallavan.hlwyy.pub.activity.advertisement;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.BannerVo;
import com.dallavan.common.util.BitmapUtils;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.helper.LinkDispatcher;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 广告页
 */
@Route(path = "/app/AdvertisementActivity")
public class AdvertisementActivity extends BaseActivity {

    private ImageView adImageView;
    private TextView skipTv;
    private Disposable disposable;
    private boolean isResumed = true;
    private boolean isAdClicked;
    private boolean isCountdownFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_activity);

        initViews();
        setupClicks();
        startCountdown();
    }

    private void initViews() {
        skipTv = findViewById(R.id.jump_tv);
        adImageView = findViewById(R.id.advertisement_iv);

        // post runs loadAdImage after the view has been laid out, so getWidth and getHeight give
        // real sizes for sampling; called directly in onCreate they would still be 0.
        adImageView.post(this::loadAdImage);
    }

    private void loadAdImage() {
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(UserSession.getAdvertisementPath(),
                adImageView.getWidth(), adImageView.getHeight());
        adImageView.setImageBitmap(bitmap);
    }

    private void startCountdown() {
        // interval emits 0, 1, 2, 3 at 0 s, 1 s, 2 s and 3 s, take(4) stops after the fourth, and
        // map turns them into 3, 2, 1, 0, so the label counts down from 3 and onComplete fires
        // right after 0 is shown.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(4)
                .map(aLong -> 3 - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onNext(Long countdownValue) {
                        updateSkipText(countdownValue);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so onDestroy can stop the timer; without it onComplete could still
                        // navigate after the screen is gone, for example after a skip.
                        AdvertisementActivity.this.disposable = disposable;
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        isCountdownFinished = true;
                        // With an ad link open and the screen paused, the jump is left to
                        // onResume, which sees isCountdownFinished set here; without a click the
                        // jump is immediate.
                        if (isAdClicked) {
                            if (isResumed) {
                                jumpToMain();
                            }
                        } else {
                            jumpToMain();
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    private void updateSkipText(Long countdownValue) {
                        LogUtils.debug("TAG", "" + countdownValue);
                        skipTv.setText("跳过" + countdownValue);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does not call super, so Activity's default key-down handling does not run for any key on
        // this screen.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Second half of the deferred jump: only when the user comes back from an ad link after
        // the countdown has already ended.
        if (isAdClicked) {
            if (isCountdownFinished) {
                jumpToMain();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    private void jumpToMain() {
        ARouter.getInstance().build("/app/MainTabActivity").navigation();
        // finish takes the ad screen off the back stack, so going back from the main screen does
        // not return here.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void onSkipClick(View v) {
        // Skipping leaves the timer running until finish leads to onDestroy, where it is disposed.
        jumpToMain();
    }

    private void setupClicks() {
        ClickUtil.setOnClickListener(skipTv, this::onSkipClick);
        ClickUtil.setOnClickListener(adImageView, this::onAdClick);
    }

    private void onAdClick(View v) {
        String adJson = CacheManager.getInstance().getString("advertisementJson", null);
        // No cached ad JSON means a tap does nothing and isAdClicked stays false.
        if (adJson == null) {
            return;
        }
        List<BannerVo> bannerVoList = JSON.parseArray(adJson, BannerVo.class);
        // Only the first entry of the cached array is used.
        BannerVo bannerVo = bannerVoList.get(0);
        handleBanner(bannerVo);
    }

    private void handleBanner(BannerVo bannerVo) {
        // Type 2 opens bannerLinkUrl in the web page with the banner title, type 3 passes the
        // banner parameters to LinkDispatcher; any other type opens nothing and leaves isAdClicked
        // false, so the countdown end jumps straight to main.
        switch (bannerVo.bannerLinkType) {
            case 2:
                ARouter.getInstance().build("/common/WebActivity")
                        .withString("url", bannerVo.bannerLinkUrl)
                        .withString("title", bannerVo.bannerTitle)
                        .navigation();
                isAdClicked = true;
                break;
            case 3:
                LinkDispatcher.handleLink(this, bannerVo.getParameters());
                isAdClicked = true;
                break;
            default:
        }
    }
}
