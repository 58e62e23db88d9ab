/*
 * Doctor home screen: shows a doctor's profile, a horizontal row of day columns with morning,
 * afternoon and optional night slots, a favorite toggle and, in cloud mode, score, visit volume
 * and recent evaluations. onCreate finds the views, wires the listeners, then fills the schedule
 * in one of two ways. With both docCode and depCode it queries the dates, then the department's
 * doctors, matches the doctor by code and binds both. Otherwise it binds the "dateList" extra
 * against the doctor passed in. The fields doctor, dates and the selection fields are shared by
 * the adapter callbacks, the network callbacks and bindSchedules.
 */
package com.dallavan.appoint.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.request.DateScheduleQuery;
import com.dallavan.appoint.request.DoctorPhotoLoader;
import com.dallavan.appoint.request.DoctorScheduleQuery;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.BaseHttpResultVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.SchedulesVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.evaluate.adapter.EvaluateAdapter;
import com.dallavan.evaluate.model.EvaluateLabVo;
import com.dallavan.evaluate.model.EvaluateVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.callback.HttpCallback;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 医生主页
 */
@Route(path = "/appoint/DocHomeActivity")
public class DocHomeActivity extends BaseAllDayNumActivity {
    /**
     * Injected from intent extras by ARouter. If doctor is null on entry, matchDoctor assigns it
     * later from the department doctor list.
     */
    @Autowired(name = "docVo")
    DocVo doctor;
    @Autowired(name = "docCode")
    String docCode;
    @Autowired(name = "depCode")
    String depCode;
    /**
     * 有夜班
     */
    boolean hasNightShift;
    private TextView doctorNameTv;
    private TextView levelTv;
    private TextView deptTv;
    private TextView barDoctorNameTv;
    private TextView barLevelTv;
    private TextView barDeptTv;
    private TextView goodAtTv;
    private TextView introTv;
    private RoundTextView collectTv;
    private TextView visitingVolumeTv;
    private TextView scoreTv;

    private FlowLayout tagFlowLayout;
    private TextView moreEvaluateTv;

    /**
     * Server id of this doctor's favorite record. It is seeded from doctor.doctorCollectId,
     * replaced by the id returned from addCollect, and sent by cancelCollect.
     */
    private long collectId;
    private boolean isCollected;
    /**
     * Adapter over dates. bindSchedules refills that same list in place, so the adapter only needs
     * notifyDataSetChanged.
     */
    private CommonAdapter<DateVo> dateAdapter;
    ArrayList<DateVo> dates = new ArrayList<>();
    /**
     * The selected slot is the pair of row position and timeFlag, with -1 meaning nothing is
     * selected. convert compares against this pair to repaint the highlight when a row is rebound.
     */
    int selectedPosition = -1;
    int selectedTimeFlag = -1;
    /**
     * Views currently painted as selected, kept so the previous highlight can be reset when
     * another slot is tapped.
     */
    TextView selectedTextView;
    View selectedView;

    private EvaluateAdapter evaluateAdapter;
    /**
     * Same list instance the evaluateAdapter renders. loadEvaluateDetails fills it with at most
     * two items.
     */
    private List<EvaluateVo> evaluates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views must be found before setOnListener attaches to collectTv,
        // goodAtTv and introTv. The doctor must also be bound before doQuery, because
        // bindSchedules reads doctor.listSchedule.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_home);
        // Finds and prepares the views and binds an injected doctor, despite the method's name.
        cancelHttpRequest();
        setOnListener();
        //获取排班
        doQuery();
        // Evaluation views exist only in cloud mode, because their ViewStubs are inflated only
        // then.
        if (cloud) {
            //获取评价list
            doGetEvaluateList();
        }
    }

    /**
     * Outside cloud mode, visitingVolumeTv, scoreTv, tagFlowLayout, moreEvaluateTv and
     * evaluateAdapter are left null, so any code touching them must sit behind the same cloud
     * check.
     */
    private void cancelHttpRequest() {
        StatusBarUtil.setTranslucent(this);
        // With a translucent status bar the layout draws under it, so the top bar is pushed down
        // by the status bar height.
        findViewById(R.id.bar_layout).setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0);
        doctorNameTv = findViewById(R.id.doc_tv);
        levelTv = findViewById(R.id.level_tv);
        deptTv = findViewById(R.id.dept_tv);

        barDoctorNameTv = findViewById(R.id.bar_doc_tv);
        barLevelTv = findViewById(R.id.bar_level_tv);
        barDeptTv = findViewById(R.id.bar_dept_tv);
        goodAtTv = findViewById(R.id.good_at_tv);
        introTv = findViewById(R.id.introduction_tv);

        collectTv = findViewById(R.id.collect_iv);
        setupDateList();

        if (cloud) {
            ((ViewStub) findViewById(R.id.score_view_stub)).inflate();
            visitingVolumeTv = findViewById(R.id.jzl_tv);
            scoreTv = findViewById(R.id.score_tv);

            ((ViewStub) findViewById(R.id.evaluate_view_stub)).inflate();
            tagFlowLayout = findViewById(R.id.flow_layout);
            RecyclerView evaluateRv = findViewById(R.id.evaluate_rv);
            moreEvaluateTv = findViewById(R.id.more_evaluate_tv);
            // Uses the loaded doctor's code when available, otherwise the injected docCode, so the
            // link works before matchDoctor has run.
            ClickUtil.setOnClickListener(moreEvaluateTv, v -> {
                ARouter.getInstance().build("/evaluate/MoreEvaluateActivity")
                        .withString("doctorCode", doctor == null ? docCode : doctor.doctorCode)
                        .navigation();

            });
            evaluateAdapter = new EvaluateAdapter(mContext, R.layout.evaluate_item_doc_home, evaluates);

            evaluateRv.setLayoutManager(new LinearLayoutManager(mContext));
            evaluateRv.setAdapter(evaluateAdapter);
            // The list sits inside the NestedScrollView, so it scrolls with the page instead of on
            // its own.
            evaluateRv.setNestedScrollingEnabled(false);
        }

        // When only codes were passed, binding waits until matchDoctor finds the doctor.
        if (doctor != null) {
            bindDocVo();
        }
    }

    private void setupDateList() {
        // Each item is one day column with three half-day slots. A tap on a bookable slot
        // highlights it and calls loadNumbers for that schedule and date.
        dateAdapter = new CommonAdapter<DateVo>(mContext, R.layout.appoint_item_appoint_doc_home, dates) {
            @Override
            protected void convert(ViewHolder holder, DateVo item, final int position) {
                //设置日期和周几
                holder.setText(R.id.week_tv, item.weekOfDay);
                holder.setText(R.id.date_tv, item.getMonthDay());
                //设置排班
                final TextView morningTv = holder.getView(R.id.morning_tv);
                final TextView afternoonTv = holder.getView(R.id.afternoon_tv);
                final TextView nightTv = holder.getView(R.id.night_tv);
                final View morningView = holder.getView(R.id.morning_view);
                final View afternoonView = holder.getView(R.id.afternoon_view);
                final View nightView = holder.getView(R.id.night_view);
                //设置宽度
                LinearLayout itemLayout = holder.getView(R.id.item_layout);
                ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();
                // Seven columns share the screen width minus the dp_41 margin, using integer
                // division. For example, a 1080 px screen with dp_41 at 123 px gives 957 / 7 = 136
                // px per column.
                lp.width = (ScreenUtils.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_41)) / 7;
                itemLayout.setLayoutParams(lp);
                //上午
                final SchedulesVo morningVo = item.morningSchedules;
                if (morningVo != null) {
                    morningTv.setText(morningVo.getStatusStr());
                    morningTv.setTextColor(ContextCompat.getColor(mContext, morningVo.getStatusStrColor()));
                    // The marker shows only when the slot still has numbers. It starts with the
                    // light_main background and text in the status color.
                    morningView.setVisibility(morningVo.hasNum() ? View.VISIBLE : View.GONE);
                    morningView.setBackgroundResource(R.color.light_main);
                    // Rows are recycled, so the highlight is re-applied here from selectedPosition
                    // and selectedTimeFlag rather than relying on old view state.
                    if (selectedPosition == position && selectedTimeFlag == morningVo.timeFlag) {
                        morningTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        morningView.setBackgroundResource(R.color.main);
                    }
                    holder.setOnClickListener(R.id.morning_layout, v -> {
                        // Reads the current adapter position and re-fetches the schedule from
                        // dates rather than the value captured at bind time. A slot with no
                        // numbers ignores the tap.
                        int layoutPosition = holder.getLayoutPosition();
                        SchedulesVo vo = dates.get(layoutPosition).morningSchedules;
                        if (vo == null || !vo.hasNum()) {
                            return;
                        }
                        // Tapping the already selected slot skips the restyling but still calls
                        // loadNumbers again.
                        if (!(selectedPosition == layoutPosition && selectedTimeFlag == vo.timeFlag)) {
                            selectedPosition = layoutPosition;
                            selectedTimeFlag = vo.timeFlag;
                            // The previous selection is reset to the main text color and
                            // light_main background, not to its original status color.
                            if (selectedTextView != null && selectedView != null) {
                                selectedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.main));
                                selectedView.setBackgroundResource(R.color.light_main);
                            }
                            selectedTextView = morningTv;
                            selectedView = morningView;
                            selectedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            selectedView.setBackgroundResource(R.color.main);
                        }
                        // item.date comes from the item captured when this row was bound.
                        loadNumbers(vo, doctor, item.date);
                    });
                } else {
                    // A day without a morning schedule shows blank text and no marker.
                    morningTv.setText("");
                    morningView.setVisibility(View.GONE);
                }
                //下午
                final SchedulesVo afternoonVo = item.afternoonSchedules;
                if (afternoonVo != null) {
                    afternoonTv.setText(afternoonVo.getStatusStr());
                    afternoonTv.setTextColor(ContextCompat.getColor(mContext, afternoonVo.getStatusStrColor()));
                    afternoonView.setVisibility(afternoonVo.hasNum() ? View.VISIBLE : View.GONE);
                    afternoonView.setBackgroundResource(R.color.light_main);
                    if (selectedPosition == position && selectedTimeFlag == afternoonVo.timeFlag) {
                        afternoonTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        afternoonView.setBackgroundResource(R.color.main);
                    }
                    // Same selection rules as the morning slot, for timeFlag values held in
                    // afternoonSchedules.
                    holder.setOnClickListener(R.id.afternoon_layout, v -> {
                        int layoutPosition = holder.getLayoutPosition();
                        SchedulesVo vo = dates.get(layoutPosition).afternoonSchedules;
                        if (vo == null || !vo.hasNum()) {
                            return;
                        }
                        if (!(selectedPosition == layoutPosition && selectedTimeFlag == vo.timeFlag)) {
                            selectedPosition = layoutPosition;
                            selectedTimeFlag = vo.timeFlag;
                            if (selectedTextView != null && selectedView != null) {
                                selectedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.main));
                                selectedView.setBackgroundResource(R.color.light_main);
                            }
                            selectedTextView = afternoonTv;
                            selectedView = afternoonView;
                            selectedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            selectedView.setBackgroundResource(R.color.main);
                        }
                        loadNumbers(vo, doctor, item.date);
                    });
                } else {
                    afternoonTv.setText("");
                    afternoonView.setVisibility(View.GONE);
                }
                //晚上
                if (hasNightShift) {
                    final SchedulesVo nightVo = item.nightSchedules;
                    if (nightVo != null) {
                        nightTv.setText(nightVo.getStatusStr());
                        nightTv.setTextColor(ContextCompat.getColor(mContext, nightVo.getStatusStrColor()));
                        nightView.setVisibility(nightVo.hasNum() ? View.VISIBLE : View.GONE);
                        nightView.setBackgroundResource(R.color.light_main);
                        if (selectedPosition == position && selectedTimeFlag == nightVo.timeFlag) {
                            nightTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            nightView.setBackgroundResource(R.color.main);
                        }
                        holder.setOnClickListener(R.id.night_layout, v -> {
                            int layoutPosition = holder.getLayoutPosition();
                            SchedulesVo vo = dates.get(layoutPosition).nightSchedules;
                            if (vo == null || !vo.hasNum()) {
                                return;
                            }
                            if (!(selectedPosition == layoutPosition && selectedTimeFlag == vo.timeFlag)) {
                                selectedPosition = layoutPosition;
                                selectedTimeFlag = vo.timeFlag;
                                if (selectedTextView != null && selectedView != null) {
                                    selectedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.main));
                                    selectedView.setBackgroundResource(R.color.light_main);
                                }
                                selectedTextView = nightTv;
                                selectedView = nightView;
                                selectedTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                selectedView.setBackgroundResource(R.color.main);
                            }
                            loadNumbers(vo, doctor, item.date);
                        });
                    } else {
                        nightTv.setText("");
                        nightView.setVisibility(View.GONE);
                    }
                } else {
                    holder.setVisible(R.id.night_layout, false);
                }
            }
        };

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        // Horizontal orientation lays the day columns side by side; the width set in convert fits
        // seven per screen.
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(dateAdapter);
    }

    private void setOnListener() {
        // Each click action reads state at click time, so the collect and info buttons reflect
        // whatever doctor and isCollected hold then.
        findViewById(R.id.back_iv).setOnClickListener(v -> finish());

        ClickUtil.setOnClickListener(collectTv, v -> {
            // isCollected chooses the request: a collected doctor is removed, otherwise added.
            if (isCollected) {
                cancelCollect();
            } else {
                addCollect();
            }
        });
        ClickUtil.setOnClickListener(goodAtTv, v -> {
            // The detail page opens only when a doctor is loaded and the text is non-empty; taps
            // on empty fields do nothing.
            if (doctor != null && !TextUtils.isEmpty(doctor.doctorGoodAt)) {
                openDocInfo("擅长", doctor.doctorGoodAt);
            }
        });
        ClickUtil.setOnClickListener(introTv, v -> {
            if (doctor != null && !TextUtils.isEmpty(doctor.doctorResume)) {
                openDocInfo("简介", doctor.doctorResume);
            }
        });
        setScrollListener();
    }

    /**
     * 添加收藏
     */
    private void addCollect() {
        // All request parameters come from the doctor, so nothing is sent before a doctor is
        // bound.
        if (doctor == null) {
            return;
        }
        // collectSources is sent as 3 in cloud mode and 2 otherwise.
        HttpClient.getInstance()
                .url("auth/doctorCollect/addDoctorCollect")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())//医院编号
                .addParam("doctorCode", doctor.doctorCode)//医生编号
                .addParam("departmentCode", doctor.departmentCode)//科室编号
                .addParam("departmentName", doctor.departmentName)//科室名称
                .addParam("doctorLevel", doctor.doctorLevel)//医生等级
                .addParam("doctorName", doctor.doctorName)//医生姓名
                .addParam("collectSources", cloud ? 3 : 2)
                .execute(new HttpCallback<BaseHttpResultVo>() {

                    @Override
                    protected void onSuccess(BaseHttpResultVo responseVo) {
                        // Only a non-null response with code 200 counts as success; any other code
                        // shows the failure toast.
                        if (responseVo != null && responseVo.code == 200) {
                            ToastUtil.show("收藏成功");
                            // The event is posted before the isDestroyed check, so listeners on
                            // other screens refresh even if this screen has closed.
                            EventBus.getDefault().post(new Event("CollectDocSucceedEvent"));
                            if (!isDestroyed()) {
                                isCollected = true;
                                // The new record id is read from the "collectId" key of the JSON
                                // in data; fastjson's getLongValue yields 0 when the key is
                                // absent.
                                JSONObject obj = JSON.parseObject(responseVo.data);
                                collectId = obj.getLongValue("collectId");
                                updateCollectState(true);
                            }
                        } else {
                            ToastUtil.show("收藏失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error) {
                        ToastUtil.show("收藏失败");
                    }
                });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Sends the stored collectId, so it relies on collectId having been set by bindDocVo or
        // addCollect.
        HttpClient.getInstance()
                .url("auth/doctorCollect/cancelDoctorCollect")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("collectId", collectId)
                .execute(new HttpCallback<BaseHttpResultVo>() {

                    @Override
                    protected void onSuccess(BaseHttpResultVo responseVo) {
                        if (responseVo != null && responseVo.code == 200) {
                            ToastUtil.show("取消收藏成功");
                            EventBus.getDefault().post(new Event("CollectDocSucceedEvent"));
                            // UI state changes only while the activity is alive; the toast and
                            // event are issued either way.
                            if (!isDestroyed()) {
                                isCollected = false;
                                updateCollectState(false);
                            }

                        } else {
                            ToastUtil.show("收藏操作失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error) {
                        ToastUtil.show("取消失败");
                    }
                });

    }

    /**
     * Opens the generic text page with the given title and body.
     */
    private void openDocInfo(String field, String content) {
        ARouter.getInstance().build("/appoint/DocInfoActivity")
                .withString("title", field)
                .withString("content", content)
                .navigation();
    }

    private void setScrollListener() {
        final LinearLayout docLayout = findViewById(R.id.doc_layout);
        final CardView cardView = findViewById(R.id.card_view);
        NestedScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // alpha is the fraction of the scrollable range already scrolled, that range
                    // being content height minus viewport height. With 3000 px of content in a
                    // 2000 px viewport, scrollY 250 gives 0.25. The card fades to 0.75 while the
                    // bar's doctor block fades in to 0.25, and at the bottom the card is
                    // invisible.
                    float alpha = scrollY / (float) (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight());
                    cardView.setAlpha(1 - alpha);
                    docLayout.setAlpha(alpha);
                });
    }

    private void bindDocVo() {
        // hasNightShift becomes true if any schedule has timeFlag 3. It must be set before the
        // adapter binds rows, because convert reads it.
        if (doctor.listSchedule != null && !doctor.listSchedule.isEmpty()) {
            for (SchedulesVo scheduleVo : doctor.listSchedule) {
                if (scheduleVo.timeFlag == 3) {
                    hasNightShift = true;
                    break;
                }
            }
        }
        collectId = doctor.doctorCollectId;
        isCollected = doctor.isCollected();
        // The favorite button starts from the state the doctor record carries.
        updateCollectState(isCollected);
        setVisible(R.id.night_ll, hasNightShift);
        doctorNameTv.setText(doctor.doctorName);
        levelTv.setText(doctor.doctorLevel);
        // The level label collapses when the doctor has no level, in both the header and the bar
        // copy.
        levelTv.setVisibility(TextUtils.isEmpty(doctor.doctorLevel) ? View.GONE : View.VISIBLE);
        deptTv.setText(doctor.departmentName);
        barDoctorNameTv.setText(doctor.doctorName);
        barLevelTv.setText(doctor.doctorLevel);
        barLevelTv.setVisibility(TextUtils.isEmpty(doctor.doctorLevel) ? View.GONE : View.VISIBLE);
        barDeptTv.setText(doctor.departmentName);
        goodAtTv.setText(doctor.doctorGoodAt);
        introTv.setText(doctor.doctorResume);
        // The photo is loaded twice, once for the header and once for the collapsed bar header.
        DoctorPhotoLoader.loadDoctorPhoto(mContext, doctor.doctorCode, ((ImageView) findViewById(R.id.doc_header_iv)));
        DoctorPhotoLoader.loadDoctorPhoto(mContext, doctor.doctorCode, ((ImageView) findViewById(R.id.bar_doc_header_iv)));
        // visitingVolumeTv and scoreTv exist only in cloud mode.
        if (cloud) {
            visitingVolumeTv.setText(String.valueOf(doctor.visitingVolume));
            scoreTv.setText(formatScore(doctor.score));
        }
    }

    private void updateCollectState(boolean isCollected) {
        // Compound drawables need explicit bounds with setCompoundDrawables; without setBounds the
        // icon would not be drawn.
        Drawable drawable = getResources().getDrawable(isCollected ? R.drawable.common_icon_collected : R.drawable.common_icon_uncollect);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        collectTv.setText(isCollected ? "已收藏" : "收藏");
        collectTv.setCompoundDrawables(drawable, null, null, null);
    }

    private String formatScore(double score) {
        // Default-locale number format with at most one fraction digit and the default half-even
        // rounding. 4.56 becomes "4.6", 4.25 becomes "4.2" and 5.0 becomes "5".
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        numberInstance.setMaximumFractionDigits(1);
        return numberInstance.format(score);
    }

    private void doQuery() {
        // Both codes must be present for the query path. Otherwise the caller is expected to pass
        // the dates as "dateList" and the doctor as "docVo", because bindSchedules reads
        // doctor.listSchedule.
        if (!TextUtils.isEmpty(docCode) && !TextUtils.isEmpty(depCode)) {
            //查询指定医生排班
            loadScheduleByCodes();
        } else {
            //直接绑定排班
            bindSchedules(getIntent().getParcelableArrayListExtra("dateList"));
        }
    }

    private void loadScheduleByCodes() {
        // Cancelling the loading dialog resets both query singletons, stopping whichever stage of
        // the chain is running.
        showLoadingDialog("排班信息查询中...", DocHomeActivity::cancelRequests);

        // First stage of the chain: fetch the dates, then loadDoctorsForDates fetches the
        // department's doctors. The dialog is dismissed by the empty or fail listener here, or by
        // the finish listener of the second stage.
        DateScheduleQuery.getInstance()
                .setHalfDay(cloud)
                .setHospArea(hospArea)
                .setSuccessListener(dateVos -> loadDoctorsForDates((List<DateVo>) dateVos))
                .setEmptyListener(this::onScheduleLoadFailed)
                .setFailListener(errorMessage -> showErrorAndDismiss((String) errorMessage))
                .query(this);
    }

    /**
     * Static because it only touches the two query singletons.
     */
    private static void cancelRequests() {
        DateScheduleQuery.getInstance().reset();
        DoctorScheduleQuery.getInstance().reset();
    }

    /**
     * An empty date result is reported as a failed date query.
     */
    private void onScheduleLoadFailed() {
        ToastUtil.show("排班日期查询失败");
        dismissLoadingDialog();
    }

    private void showErrorAndDismiss(String errorMessage) {
        ToastUtil.show(errorMessage);
        dismissLoadingDialog();
    }

    /**
     * 查询排班
     */
    private void loadDoctorsForDates(final List<DateVo> dateVoList) {
        // The second stage queries every doctor of depCode; the finish listener closes the dialog
        // whatever the outcome.
        DoctorScheduleQuery.getInstance()
                .setHospArea(hospArea)
                .setSuccessListener(docVoList -> onDoctorsLoaded(dateVoList, (List<DocVo>) docVoList))
                .setFailListener(DocHomeActivity::onDateLoadFailed)
                .setFinishListener(this::dismissLoadingDialog)
                .queryDoctors(this, depCode, cloud);
    }

    private void onDoctorsLoaded(List<DateVo> dateVoList, List<DocVo> docVoList) {
        //查询指定医生的排班信息
        DocHomeActivity.this.matchDoctor(dateVoList, docVoList);
    }

    private static void onDateLoadFailed() {
        ToastUtil.show("查询失败");
    }

    private void matchDoctor(List<DateVo> data, List<DocVo> docVoList) {
        // Picks the first doctor whose code equals docCode. If none matches, nothing is bound and
        // no message is shown. docCode is non-empty here because doQuery checked it.
        for (DocVo vo : docVoList) {
            if (vo.doctorCode.equals(docCode)) {
                //进行赋值，绑定数据源
                DocHomeActivity.this.doctor = vo;
                //界面更新
                bindDocVo();
                // The date list is cast to ArrayList, so the query must deliver an ArrayList.
                DocHomeActivity.this.bindSchedules((ArrayList<DateVo>) data);
                return;
            }
        }
    }

    private void bindSchedules(ArrayList<DateVo> data) {
        // dates is replaced in place. The early returns below skip notifyDataSetChanged, so the
        // adapter is refreshed only when both dates and schedules exist.
        dates.clear();
        dates.addAll(data);
        if (dates.size() == 0) {
            return;
        }
        List<SchedulesVo> schedules = doctor.listSchedule;
        if (schedules == null || schedules.size() == 0) {
            return;
        }
        showLoadingDialog();
        for (SchedulesVo vo : schedules) {
            for (DateVo date : dates) {
                // Days match on the first ten characters of both date strings, so a longer
                // timestamp equals a date-only value with the same prefix. Empty strings are
                // skipped.
                if (!TextUtils.isEmpty(vo.scheduleDate) && !TextUtils.isEmpty(date.date)
                        && vo.scheduleDate.substring(0, 10).equals(date.date.substring(0, 10))) {
                    // timeFlag 1, 2 and 3 fill the morning, afternoon and night slots, and any
                    // other flag is ignored. A later schedule for the same day and flag overwrites
                    // the earlier one.
                    if (vo.timeFlag == 1) {
                        date.morningSchedules = vo;
                    } else if (vo.timeFlag == 2) {
                        date.afternoonSchedules = vo;
                    } else if (vo.timeFlag == 3) {
                        date.nightSchedules = vo;
                    }
                }
            }
        }
        dismissLoadingDialog();
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * 加载评价列表
     */
    private void doGetEvaluateList() {
        // Tags and details are two independent requests; neither waits for the other.
        loadEvaluateTags();
        loadEvaluateDetails();
    }

    private void loadEvaluateTags() {
        new HttpRequest()
                .setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/evaluation/queryPatientEvaluateLabelList")
                .addParam("templateIdArr", "2")
                .addParam("doctorCode", doctor == null ? docCode : doctor.doctorCode)
                .onSuccess(((requestDesc, response, responseDesc) -> {
                    List<EvaluateLabVo> evaluateLabs = JSON.parseArray(response, EvaluateLabVo.class);
                    // An empty or unparsable tag list leaves the flow layout untouched.
                    if (evaluateLabs != null && evaluateLabs.size() != 0) {
                        addEvaluateTags(evaluateLabs);
                    }
                }))
                .execute(this);
    }

    private void addEvaluateTags(List<EvaluateLabVo> evaluateLabs) {
        for (int i = 0; i < evaluateLabs.size(); i++) {
            // Each label becomes a rounded chip whose text comes from getTitleCount. Chips are
            // appended without clearing the layout first.
            RoundTextView textView = new RoundTextView(mContext);
            textView.setText(evaluateLabs.get(i).getTitleCount());
            textView.setTextSize(12);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.appoint_evaluate_tag_text_color));
            textView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.appoint_evaluate_tag_bg_color));
            textView.getDelegate().setCornerRadius(DimenUtil.getDimen(R.dimen.dp_12));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DimenUtil.getDimen(R.dimen.dp_10), 0, DimenUtil.getDimen(R.dimen.dp_10), 0);
            // The width follows the text and the height is fixed at dp_24.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtil.getDimen(R.dimen.dp_24));
            // Margins of dp_5 above and below and dp_10 on the right space the chips inside the
            // FlowLayout.
            layoutParams.setMargins(0, DimenUtil.getDimen(R.dimen.dp_5), DimenUtil.getDimen(R.dimen.dp_10), DimenUtil.getDimen(R.dimen.dp_5));
            textView.setLayoutParams(layoutParams);
            tagFlowLayout.addView(textView);
        }
    }

    private void loadEvaluateDetails() {
        new HttpRequest()
                .setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/evaluation/queryPatientEvaluateDetailsList")
                .addParam("templateIdArr", "2")
                .addParam("doctorCode", doctor == null ? docCode : doctor.doctorCode)
                .addParam("pageNo", 1)
                .addParam("pageSize", 10)
                .onSuccess(((requestDesc, response, responseDesc) -> {
                    // This local list shadows the field; this.evaluates is the list the adapter
                    // renders.
                    List<EvaluateVo> evaluates = JSON.parseArray(response, EvaluateVo.class);
                    if (evaluates != null && evaluates.size() != 0) {
                        this.evaluates.clear();
                        // With more than two results, the first two are shown and the "more" link
                        // appears. For example, 7 results show 2 with the link visible. With two
                        // or fewer the link keeps its layout visibility.
                        if (evaluates.size() > 2) {
                            moreEvaluateTv.setVisibility(View.VISIBLE);
                            this.evaluates.addAll(evaluates.subList(0, 2));
                        } else {
                            this.evaluates.addAll(evaluates);
                        }
                        evaluateAdapter.notifyDataSetChanged();
                    }
                }))
                .execute(this);
    }

    @Override
    public void onEventBus(Event event) {
        // A completed appointment closes this screen; other event tags are ignored.
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
