/*
 * Shows an incoming video-consultation invite: it rings and vibrates, polls the meeting status
 * every two seconds, and closes after fifty seconds with no answer. Accepting makes one more
 * status query, which sends status 1 and then joins the meeting, starting the video SDK first if
 * needed. Refusing sends status 8 and closes. A polled connectStatus of 9 means the doctor
 * canceled and closes the screen. The flags mIsVideoAccepted, mIsVideoRefused and
 * mIsVideoCanceled, shared by the click handlers, the timer and the request callbacks, decide
 * which of these paths still runs.
 */
package com.dallavan.video_common.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundLinearLayout;
import com.dallavan.common.AppConfig;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.hlwyy.video_tencent_demo.TencentVideoService;
import com.dallavan.video_base.VideoSdkInitializer;
import com.dallavan.video_base.alert.RingtonePlayer;
import com.dallavan.video_base.alert.VibratorHelper;
import com.dallavan.video_base.listener.SdkInitFailedListener;
import com.dallavan.video_base.listener.SdkInitSuccessListener;
import com.dallavan.video_base.model.MeetingVo;
import com.dallavan.video_common.R;
import com.dallavan.video_common.model.MeetingInfoVo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.UUID;

/**
 * 视频邀请界面
 */
@Route(path = "/video/VideoInviteActivity")
public class VideoInviteActivity extends BaseActivity {

    @Autowired(name = "meetingVoJsonStr")
    String meetingVoJsonStr;

    @Autowired(name = "isCloud")
    boolean mIsCloud;

    private VibratorHelper mVibratorHelper;
    private RingtonePlayer mRingtoneHelper;
    private RoundLinearLayout mDialogLayout;
    private TextView mMsgTv;
    private VideoSdkInitializer mVideoService;
    private MeetingVo mMeetingVo;
    private CountDownTimer timer;
    /**
     * Set by the tap handlers and read by the timer and the poll callbacks to stop polling and
     * choose the next step.
     */
    private boolean mIsVideoAccepted;
    private boolean mIsVideoRefused;
    private boolean mIsVideoCanceled;
    /**
     * mNetworkTask sends status updates and mQueryVideoStatusTask polls; each is made once and
     * reused.
     */
    private HttpRequest mNetworkTask, mQueryVideoStatusTask;
    private Handler mHandler;
    private Runnable mVideoRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the parse gives no meeting, the screen closes before any view, alert or timer is
        // set up, which is why onDestroy checks for null.
        mMeetingVo = JSON.parseObject(meetingVoJsonStr, MeetingVo.class);
        if (mMeetingVo == null) {
            closeActivity();
            return;
        }
        // Handler on the main looper, so delayed polls run on the UI thread.
        mHandler = new Handler(getMainLooper());
        // Kept in a field so postDelayed and removeCallbacks refer to the same runnable.
        mVideoRunnable = () -> queryVideoStatus();

        // Lets the invite show over the lock screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.cloud_activity_video_invite);
        setStatusBarColor();
        initVideoService();
        playRingAndVibrate();
        showVideoInviteDialog();
        startCountDown();

        // The first query runs at once; later ones are scheduled from its onFinish.
        queryVideoStatus();
    }

    private void initVideoService() {
        mVideoService = new TencentVideoService(mContext);
        // SDK start is asynchronous: success joins the meeting, and failure closes the screen with
        // a toast.
        mVideoService.setSuccessListener(new SdkInitSuccessListener() {
            @Override
            public void sdkInitSuccess() {
                joinMeeting();
            }
        });
        mVideoService.setFailureListener(new SdkInitFailedListener() {
            @Override
            public void sdkInitFailed() {
                closeActivity();
                ToastUtil.show("sdk初始化失败");
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showVideoInviteDialog() {
        mDialogLayout = (RoundLinearLayout) findViewById(R.id.dialog_layout);
        mMsgTv = (TextView) findViewById(R.id.msg_tv);
        ImageView headerIv = (ImageView) findViewById(R.id.doc_header_iv);
        TextView docNameTv = (TextView) findViewById(R.id.doc_name_tv);
        TextView patientNameTv = (TextView) findViewById(R.id.patient_name_tv);
        docNameTv.setText(mMeetingVo.docName);
        patientNameTv.setText("邀请" + mMeetingVo.displayName + "进行视频就诊...");
        // A random signature gives a new cache key on each load, so the header image is fetched
        // anew rather than served from Glide's cache.
        Glide.with(mContext).load(mMeetingVo.docHeaderUrl)
                .apply(new RequestOptions().signature(new ObjectKey(UUID.randomUUID().toString())).circleCrop().placeholder(R.drawable.common_doc_header_default)
                        .error(R.drawable.common_doc_header_default)).into(headerIv);
        // A canceled invite ignores the tap. Otherwise this stops the timer, alert and pending or
        // running poll, then queries once more; that query sees mIsVideoAccepted and sends status 1.
        ClickUtil.setOnClickListener(findViewById(R.id.accept_tv), view -> {
            if (mIsVideoCanceled) {
                return;
            }
            mIsVideoAccepted = true;
            timer.cancel();
            stopRingAndVibrate();
            mHandler.removeCallbacks(mVideoRunnable);
            mQueryVideoStatusTask.cancel();
            showLoading("连接中...");
            queryVideoStatus();
        });
        // The refusal is marked first so no poll or timer path acts again; if the doctor already
        // canceled, that path has closed the screen, so no status 8 is sent.
        ClickUtil.setOnClickListener(findViewById(R.id.refuse_tv), view -> {
            mIsVideoRefused = true;
            timer.cancel();
            stopRingAndVibrate();
            mHandler.removeCallbacks(mVideoRunnable);
            if (mIsVideoCanceled) {
                return;
            }
            showLoading("加载中...");
            updateMeetingStatus(8);
        });
    }

    /**
     * Callers pass 1 to accept and 8 to refuse. On success with 1, the meeting is joined at once
     * when the SDK is ready, or the SDK is started with the meeting; any other value closes. A
     * failed update shows the message and closes.
     */
    private void updateMeetingStatus(int connectStatus) {
        if (mNetworkTask == null) {
            mNetworkTask = new HttpRequest();
        }
        mNetworkTask.setType(HttpRequest.RequestType.JSON).setUrl("auth/videoMeeting/updateStatus")
                .addParam("uid", mMeetingVo.uid).addParam("meetingId", mMeetingVo.meetingId)
                .addParam("connectStatus", connectStatus).onSuccess((msg, data, properties) -> {
            if (connectStatus == 1) {
                if (mVideoService.isInitialized()) {
                    joinMeeting();
                } else {
                    initVideoSDK();
                }
            } else {
                closeActivity();
            }
        }).onFail((code, msg) -> {
            ToastUtil.show(msg);
            closeActivity();
        }).execute(this);
    }

    /**
     * Hands the meeting to the video service and closes this screen; both an SDK start success and
     * an accepted update end here.
     */
    private void joinMeeting() {
        mVideoService.onMeetingReady(mMeetingVo);
        closeActivity();
    }

    private void initVideoSDK() {
        // Marks this side as the invitee before the SDK starts.
        mMeetingVo.isSponsor = false;
        mVideoService.initSdk(mMeetingVo);
    }

    /**
     * Hides the button dialog and shows a progress text in its place.
     */
    private void showLoading(String msg) {
        mDialogLayout.setVisibility(View.GONE);
        mMsgTv.setText(msg);
    }

    @Override
    protected void setScreenOrientation() {

    }

    /**
     * When AppConfig.appRunning is false, the main tab route is opened before this screen
     * finishes.
     */
    protected void closeActivity() {
        if (!AppConfig.appRunning) {
            ARouter.getInstance().build("/app/MainTabActivity").navigation();
        }
        finish();
    }

    private void playRingAndVibrate() {
        mVibratorHelper = new VibratorHelper(mContext);
        mRingtoneHelper = new RingtonePlayer(mContext);
        mVibratorHelper.vibratePattern();
        mRingtoneHelper.play();
    }

    private void stopRingAndVibrate() {
        mVibratorHelper.cancelVibration();
        mRingtoneHelper.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽掉Back键
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 去掉Activity页面转换时的动画
        overridePendingTransition(0, 0);
    }

    @Override
    protected void setStatusBarColor() {
        // Applies only above API 21, giving the status bar the overlay color and light styling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.overlay));
            StatusBarUtil.setLightStatusBar(getWindow());
        }
    }

    private void startCountDown() {
        // 50 000 ms in total with 1 000 ms ticks; the ticks do nothing, and only onFinish acts.
        timer = new CountDownTimer(50 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // After an accept or a refusal the expiry is ignored; otherwise it stops the alert
                // and polling and closes as a cancel.
                if (!mIsVideoRefused && !mIsVideoAccepted) {
                    stopRingAndVibrate();
                    ToastUtil.show("对方已取消");
                    mHandler.removeCallbacks(mVideoRunnable);
                    closeActivity();
                }
            }
        };
        timer.start();
    }

    private void queryVideoStatus() {
        // One request object is made on the first poll and reused for all later polls; it is the
        // object the accept handler cancels.
        if (mQueryVideoStatusTask == null) {
            mQueryVideoStatusTask = new HttpRequest();
        }
        mQueryVideoStatusTask.setUrl("auth/videoMeeting/queryInformation").setType(HttpRequest.RequestType.JSON)
                .addParam("uid", mMeetingVo.uid).addParam("meetingId", mMeetingVo.meetingId)
                .onSuccess((msg, data, properties) -> {
            MeetingInfoVo infoVo = JSON.parseObject(data, MeetingInfoVo.class);
            // 9 is the status this screen treats as the doctor canceling.
            if (infoVo.connectStatus == 9) {
                mIsVideoCanceled = true;
                docCanceledVideoInvite();
            } else if (mIsVideoAccepted) {
                // After an accept, this query only confirms that the invite still stands, then
                // sends status 1.
                updateMeetingStatus(1);
            }
        }).onFail((code, msg) -> {
            // After an accept nothing polls again, so a failed query closes like a failed update.
            if (mIsVideoAccepted) {
                ToastUtil.show(msg);
                closeActivity();
            }
        }).onFinish(() -> {
            // Polling continues every 2 s, even after a failed query, until a choice is made or
            // the screen closes.
            if (!isFinishing() && !mIsVideoAccepted && !mIsVideoRefused) {
                mHandler.postDelayed(mVideoRunnable, 2000);
            }
        }).execute(this);
    }

    /**
     * Stops the timer, the alert and the pending poll before closing, so none of them fires on a
     * finishing screen.
     */
    private void docCanceledVideoInvite() {
        timer.cancel();
        stopRingAndVibrate();
        mHandler.removeCallbacks(mVideoRunnable);
        ToastUtil.show("医生已取消视频邀请");
        closeActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate closed early, before the alert was created.
        if (mVibratorHelper != null) {
            stopRingAndVibrate();
        }
        // Also null after an early close; otherwise the video service is released with the screen.
        if (mVideoService != null) {
            mVideoService.release();
        }
    }
}
