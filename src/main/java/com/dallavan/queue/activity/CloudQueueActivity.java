/*
 * Shows the user's cloud waiting room: a list of appointments with their own and current queue
 * numbers and video call records, a video entry that slides in from the right, and a bottom banner
 * for a single record. refreshData shows the loading view, then runs mRefreshListener, which
 * requests type "1" records. If that list is non-empty it fills the list and hides the banner;
 * only when it is empty does it chain a type "2" request whose first item fills the banner.
 * Swipe-to-refresh, the refresh icon, the error retry and a timer poll all reuse the same
 * listener. The flags bottomShown and videoLayoutShown keep the slide-in animations from replaying
 * on every refresh.
 */
package com.dallavan.queue.activity;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundLinearLayout;
import com.dallavan.chat.helper.ChatManager;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.queue.R;
import com.dallavan.queue.model.CloudQueueVo;
import com.dallavan.video_common.helper.VideoHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Route(path = "/queue/CloudQueueActivity")
public class CloudQueueActivity extends BaseActivity {
    /**
     * Frame animation taken from the video entry's image; started in initVideoLayout and stopped
     * in onDestroy.
     */
    private AnimationDrawable videoIcon;
    /**
     * Created on the first tap of the video entry and reused for later taps.
     */
    private VideoHelper videoHelper;
    private CommonAdapter<CloudQueueVo> adapter;
    /**
     * The adapter keeps this same list, so refreshes clear and refill it in place instead of
     * replacing it.
     */
    private List<CloudQueueVo> cloudQueueList = new ArrayList<>();
    private TextView tipsTv;
    private RoundLinearLayout videoLayout;
    /**
     * Stays null until the first banner is shown, so it also marks whether the stub has already
     * been inflated.
     */
    private ViewStub viewStub;
    private View bottomRecordLayout;
    private TextView timeTv, deptTv, doctorTv, jzrTv;
    /**
     * Polling subscription kept so onDestroy can stop the timer.
     */
    private Disposable disposable;
    /**
     * True once the banner has slid in; cleared when a non-empty list hides it, so the next banner
     * animates again.
     */
    private boolean bottomShown;
    /**
     * True while the video entry is on screen, so repeated matches do not restart the slide-in.
     */
    private boolean videoLayoutShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity_cloud);

        // initViews must run before refreshData because initRecyclerView creates mLoadViewHelper,
        // which refreshData uses straight away.
        initViews();
        initClickListeners();
        refreshData();

        startPolling();
    }

    private void initViews() {
        initToolbar("候诊间");
        tipsTv = (TextView) findViewById(R.id.tips_tv);
        tipsTv.setText(getString(R.string.queue_cloud_tips));
        tipsTv.setSelected(true);

        initVideoLayout();
        initRecyclerView();
    }

    private void initVideoLayout() {
        videoLayout = (RoundLinearLayout) findViewById(R.id.video_layout);
        ImageView videoIv = (ImageView) findViewById(R.id.video_iv);
        // The image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        videoIcon = (AnimationDrawable) videoIv.getDrawable();
        videoIcon.start();
        videoLayout.setOnClickListener(this::onVideoClick);
    }

    private void onVideoClick(View view) {
        if (videoHelper == null) {
            videoHelper = new VideoHelper(this);
        }
        videoHelper.queryMeetingInfo();
    }

    private void initRecyclerView() {
        adapter = new CommonAdapter<CloudQueueVo>(mContext, R.layout.queue_item_cloud, cloudQueueList) {
            @Override
            protected void convert(ViewHolder holder, CloudQueueVo cloudQueueVo, int position) {
                bindItem(holder, cloudQueueVo, position);
            }

            protected void bindItem(ViewHolder holder, final CloudQueueVo cloudQueueVo, int position) {
                LinearLayout recordLayout = (LinearLayout) holder.getView(R.id.record_layout);
                // Row holders are recycled, so views added by an earlier bind must be removed or
                // rows would pile up call records from other items.
                recordLayout.removeAllViews();
                final TextView recordMoreTv = (TextView) holder.getView(R.id.record_more_tv);
                // The record count shows every call, for example "呼叫记录(5次)" for five calls. The
                // "more" button is visible only above two calls, and the record block only for
                // video-type items.
                holder.setText(R.id.dept_tv, cloudQueueVo.getDepartmentAndDocName())
                        .setText(R.id.name_tv, cloudQueueVo.getPatientName())
                        .setText(R.id.my_num_tv, cloudQueueVo.myNumber)
                        .setText(R.id.current_num_tv, cloudQueueVo.currentNumber)
                        .setText(R.id.record_type_tv, cloudQueueVo.getBusTypeStr())
                        .setText(R.id.record_plan_time_tv, "(" + cloudQueueVo.planStartTime + "-" + cloudQueueVo.planEndTime + ")")
                        .setVisible(R.id.record_container_layout, cloudQueueVo.isVideoType())
                        .setText(R.id.record_num_tv, "呼叫记录(" + (cloudQueueVo.odsVideoRecordList != null ? cloudQueueVo.odsVideoRecordList.size() : 0) + "次)")
                        .setVisible(R.id.record_more_tv, (cloudQueueVo.odsVideoRecordList != null && cloudQueueVo.odsVideoRecordList.size() > 2))
                        .setOnClickListener(R.id.record_more_tv, v -> showAllRecords(recordMoreTv, cloudQueueVo, recordLayout, v));

                // A null list adds nothing, while an empty list adds a single "暂无" placeholder.
                if (cloudQueueVo.odsVideoRecordList != null) {
                    if (cloudQueueVo.odsVideoRecordList.isEmpty()) {
                        TextView textView = new TextView(mContext);
                        textView.setText("暂无");
                        textView.setTextSize(getResources().getDimension(R.dimen.dp_6));
                        textView.setTextColor(getResources().getColor(R.color.text_tips));
                        recordLayout.addView(textView);
                    } else {
                        // 默认只显示前两条呼叫记录
                        for (int i = 0; i < cloudQueueVo.odsVideoRecordList.size(); i++) {
                            // Only indexes 0 and 1 are inflated here. With five calls, rows 0–1
                            // appear on bind and showAllRecords adds rows 2–4.
                            if (i == 2) {
                                break;
                            }
                            View recordView = getLayoutInflater().inflate(R.layout.queue_item_call_record, null, false);
                            ((TextView) recordView.findViewById(R.id.record_type_tv)).setText("视频呼叫");
                            ((ImageView) recordView.findViewById(R.id.record_state_iv)).setBackgroundResource(cloudQueueVo.odsVideoRecordList.get(i).getStatusDrawableRes());
                            ((TextView) recordView.findViewById(R.id.record_time_tv)).setText(cloudQueueVo.odsVideoRecordList.get(i).callTime);
                            recordLayout.addView(recordView);
                        }
                    }
                }
                ClickUtil.setOnClickListener(holder.getView(R.id.detail_rtv), v -> openDetail(cloudQueueVo, v));
            }

            // Appends the calls from index 2 onward under the two added at bind time, then hides
            // the button so they are not appended twice. The next bind removes them and shows only
            // the first two again.
            private void showAllRecords(TextView recordMoreTv, CloudQueueVo cloudQueueVo, LinearLayout recordLayout, View view) {
                recordMoreTv.setVisibility(View.GONE);
                for (int i = 2; i < cloudQueueVo.odsVideoRecordList.size(); i++) {
                    View recordView = getLayoutInflater().inflate(R.layout.queue_item_call_record, null, false);
                    ((TextView) recordView.findViewById(R.id.record_type_tv)).setText("视频呼叫");
                    ((ImageView) recordView.findViewById(R.id.record_state_iv)).setBackgroundResource(cloudQueueVo.odsVideoRecordList.get(i).getStatusDrawableRes());
                    ((TextView) recordView.findViewById(R.id.record_time_tv)).setText(cloudQueueVo.odsVideoRecordList.get(i).callTime);
                    recordLayout.addView(recordView);
                }
            }

            // Opens the chat room for this item's consultId; the tapped view is not used.
            private void openDetail(CloudQueueVo cloudQueueVo, View view) {
                gotoChat(cloudQueueVo);
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(mSwipeRefreshLayout, mRefreshListener);
        // The helper wraps the swipe layout and switches it between the loading, empty, error and
        // content states used by the refresh chain.
        mLoadViewHelper = new LoadViewHelper(mSwipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(mSwipeRefreshLayout);
    }

    private void initClickListeners() {
        findViewById(R.id.close_iv).setOnClickListener(this::hideTips);
        findViewById(R.id.refresh_iv).setOnClickListener(this::onRefreshClick);
    }

    private void hideTips(View v) {
        findViewById(R.id.tips_layout).setVisibility(View.GONE);
    }

    private void onRefreshClick(View v) {
        refreshData();
    }

    /**
     * Unlike the timer poll and swipe gesture, which call the listener directly, this path first
     * shows the loading state.
     */
    private void refreshData() {
        mLoadViewHelper.showLoading();
        mRefreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // compose stops delivery once the activity is destroyed, and doFinally ends the
            // refresh spinner whether the chain succeeds, fails or is disposed.
            HttpClient.getInstance().url("auth/appointment/cloudWaiting")
                    .addParam("type", "1")
                    .request(new ObjectResponseParser<List<CloudQueueVo>>() {
                    })
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .doFinally(() -> mLoadViewHelper.finishRefresh())
                    .filter(response -> {
                        // A null or empty list shows the empty state and hides the video entry.
                        // Returning true lets this response through, so the type "2" request runs
                        // only in this case.
                        if (response.getRaw() == null || response.getRaw().size() <= 0) {
                            mLoadViewHelper.showEmpty("您今天没有预约记录哦", getString(R.string.queue_cloud_no_data_tips), R.drawable.queue_icon_video, mRefreshListener);
                            videoLayout.setVisibility(View.GONE);
                            videoLayoutShown = false;
                            return true;
                        }
                        // Refills the shared list in place, then hides any banner left from an
                        // earlier empty result.
                        cloudQueueList.clear();
                        cloudQueueList.addAll(response.getRaw());
                        adapter.notifyDataSetChanged();
                        mLoadViewHelper.showContent();
                        if (bottomShown) {
                            bottomRecordLayout.setVisibility(View.GONE);
                            bottomShown = false;
                        }
                        // The video entry stays on screen only while some row's own number equals
                        // the current number; it slides in only if it was not already showing.
                        if (hasMatchingNumber()) {
                            if (!videoLayoutShown) {
                                slideVideoLayoutIn();
                            }
                        } else {
                            videoLayout.setVisibility(View.GONE);
                            videoLayoutShown = false;
                        }
                        // Returning false ends the chain here, so a non-empty list never triggers
                        // the type "2" request or the banner.
                        return false;
                    })
                    .flatMap(response -> {
                        return HttpClient.getInstance().url("auth/appointment/cloudWaiting")
                                .addParam("type", "2")
                                .request(new ObjectResponseParser<List<CloudQueueVo>>() {
                                });
                    })
                    .subscribe(new ApiObserver<List<CloudQueueVo>>() {
                        @Override
                        protected void onSuccess(List<CloudQueueVo> cloudQueueVos) {
                            // Only the first returned record is shown in the banner; an empty or
                            // null result leaves the banner unchanged.
                            if (cloudQueueVos != null && cloudQueueVos.size() > 0) {
                                //底部显示
                                showBottomRecord(cloudQueueVos.get(0));
                            }
                        }

                        @Override
                        public void onError(HttpException e) {
                            ToastUtil.show(e.getMessage());
                            mLoadViewHelper.showError(this::onRetry);
                        }

                        private void onRetry(View v) {
                            refreshData();
                        }
                    });
        }
    };

    /**
     * True if any row's numbers are equal and not empty. For example, "12" and "12" match, but two
     * empty strings never do.
     */
    private boolean hasMatchingNumber() {
        for (CloudQueueVo cloudQueueVo : cloudQueueList) {
            if (!TextUtils.isEmpty(cloudQueueVo.myNumber)
                    && !TextUtils.isEmpty(cloudQueueVo.currentNumber)
                    && TextUtils.equals(cloudQueueVo.myNumber, cloudQueueVo.currentNumber)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView item = (TextView) menu.findItem(R.id.item_common).getActionView();
        item.setText("常见问题");
        // The handler is a static method because opening the FAQ page needs no activity state.
        ClickUtil.setOnClickListener(item, CloudQueueActivity::openFaqPage);
        return super.onCreateOptionsMenu(menu);
    }

    private static void openFaqPage(View v) {
        String protocolUrl = H5PageUrls.getProtocolUrl("CC_wait_question");
        ARouter.getInstance().build("/common/WebActivity")
                .withString("title", "常见问题")
                .withString("url", protocolUrl)
                .navigation();
    }

    //表示延迟15秒执行，每隔60秒执行一次
    private void startPolling() {
        // Interval ticks arrive on a background scheduler, so they are moved to the main thread
        // because the listener changes views. Each tick refreshes without showing the loading
        // state. The timer runs until onDestroy disposes it, including while the activity is
        // paused.
        Observable.interval(15, 60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long number) {
                        mRefreshListener.onRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The first call inflates the stub, looks up the banner's views and wires its link; later
     * calls only update the text.
     */
    private void showBottomRecord(CloudQueueVo cloudQueueVo) {
        if (viewStub == null) {
            viewStub = (ViewStub) findViewById(R.id.view_stub);
            viewStub.inflate();
            bottomRecordLayout = findViewById(R.id.bottom_record_layout);

            timeTv = (TextView) findViewById(R.id.time_tv);
            deptTv = (TextView) findViewById(R.id.dept_tv);
            doctorTv = (TextView) findViewById(R.id.doc_tv);
            jzrTv = (TextView) findViewById(R.id.jzr_tv);

            //跳转到会话记录
            ClickUtil.setOnClickListener(findViewById(R.id.detail_tv), CloudQueueActivity::openConsultationRecord);
        }

        timeTv.setText(cloudQueueVo.getTimeStr());
        deptTv.setText(cloudQueueVo.registerDepartmentName);
        doctorTv.setText(cloudQueueVo.doctorName);
        jzrTv.setText(cloudQueueVo.patientName);

        // The slide-in runs only when the banner is not already showing, so a poll that returns
        // the same state does not replay it.
        if (!bottomShown) {
            bottomRecordLayout.setVisibility(View.VISIBLE);
            scheduleBottomAnimation();
        }
    }

    private static void openConsultationRecord(View v) {
        ARouter.getInstance().build("/remoteservice/MyConsultationRecordActivity").navigation();
    }

    private void scheduleBottomAnimation() {
        // Posting waits until after layout so that getHeight in slideBottomIn is measured instead
        // of zero.
        bottomRecordLayout.post(this::slideBottomIn);
    }

    private void slideBottomIn() {
        int screenHeight = ScreenUtils.getScreenHeight();
        int recordViewHeight = bottomRecordLayout.getHeight();
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        // For example, with a 1920 px screen, a 300 px banner and a 60 px status bar, the banner
        // slides from Y 1920 up to Y 1560.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomRecordLayout, "Y", screenHeight, screenHeight - recordViewHeight - statusBarHeight);
        animator.setDuration(1000);
        animator.start();

        // Set as soon as the animation starts, so a refresh during the slide does not start a
        // second one.
        bottomShown = true;
    }

    // 视频入口从屏幕右侧滑入
    private void slideVideoLayoutIn() {
        videoLayout.setVisibility(View.VISIBLE);

        // For example, with a 1080 px wide screen and dp_110 resolving to 330 px, the entry slides
        // from X 1080 to X 750.
        ObjectAnimator animator = ObjectAnimator.ofFloat(videoLayout, "X", ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_110));
        animator.setDuration(1000);
        animator.start();

        videoLayoutShown = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a loading dialog still open when the user left is
        // closed.
        dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling timer; bindUntilEvent covers only the request chains, not the
        // interval.
        if (disposable != null) {
            disposable.dispose();
        }
        // Stops the frame animation started in initVideoLayout.
        if (videoIcon != null && videoIcon.isRunning()) {
            videoIcon.stop();
        }
    }

    private void gotoChat(CloudQueueVo cloudQueueVo) {
        ChatManager.gotoChatRoom(cloudQueueVo.consultId);
    }

}
