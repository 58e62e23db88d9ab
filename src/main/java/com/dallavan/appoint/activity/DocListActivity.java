/*
 * Shows a department's doctors for one hospital area, with a horizontal strip of schedule dates
 * above the doctor list. loadSchedules fetches the dates first, and onSchedulesLoaded selects the
 * first one, stores it in the inherited clinicCode, then starts the doctor request in onRefresh.
 * The full response goes into allDoctors, and filterDoctors copies into filteredDoctors only the
 * doctors with a schedule on clinicCode, or all of them when clinicCode is null. Picking a date or
 * the all button changes showAll and clinicCode, which each doctor row reads to decide whether to
 * show its morning, afternoon and night booking sections.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.request.DateScheduleQuery;
import com.dallavan.appoint.request.DoctorPhotoLoader;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.SchedulesVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.util.SwipeRefreshUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@Route(path = "/appoint/DocListActivity")
public class DocListActivity extends BaseAllDayNumActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set by the generated injector from the "deptVo" extra; onRefresh reads its departmentId for
     * every doctor request.
     */
    @Autowired(name = "deptVo")
    DeptVo deptInfo;                                                 //科室信息

    private ImageView leftArrow;                                     //左箭头
    private ImageView rightArrow;                                    //右箭头
    private TextView allButton;                                      //全部按钮
    private RecyclerView dateRecyclerView;                           //时间轴
    private RecyclerView doctorRecyclerView;                         //医生列表
    private SwipeRefreshLayout refreshLayout;                        //下拉刷新
    /**
     * Backs dateAdapter and is also passed whole to DocHomeActivity; the isSelected flags on its
     * items drive the indicator and the bold text.
     */
    private ArrayList<DateVo> dates = new ArrayList<>();             //时间轴数据列表
    /**
     * Backs doctorAdapter; filterDoctors clears and refills it from allDoctors, then notifies the
     * adapter.
     */
    private List<DocVo> filteredDoctors = new ArrayList<>();         //筛选后的医生列表
    /**
     * Holds the last non-empty doctor response, so switching dates filters locally without a new
     * request.
     */
    private List<DocVo> allDoctors = new ArrayList<>();              //全部医生列表
    private CommonAdapter<DateVo> dateAdapter;                        //时间轴adapter
    private CommonAdapter<DocVo> doctorAdapter;                       //医生列表adapter
    /**
     * True after the all button is pressed, and then clinicCode is null; a date click sets it back
     * to false. While it is true, rows skip their per-period slot sections.
     */
    private boolean showAll;                                         //显示所有
    /**
     * Created on the first onRefresh and reused for every later refresh.
     */
    private HttpRequest httpRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_schedules);
        // Must run first: it finds the views that bindClickListeners attaches to, builds the
        // dateAdapter that onSchedulesLoaded notifies, and creates the mLoadViewHelper that
        // loadSchedules uses to show loading.
        cancelRequest();
        bindClickListeners();
        loadSchedules();
    }

    /**
     * Sets the toolbar title, looks up every view, wraps load_layout in the first LoadViewHelper
     * and builds both lists.
     */
    private void cancelRequest() {
        initToolbar(getString(R.string.appoint_doc_schedules));
        leftArrow = findViewById(R.id.left_arrow_iv);
        rightArrow = findViewById(R.id.right_arrow_iv);
        allButton = findViewById(R.id.all_tv);
        dateRecyclerView = findViewById(R.id.date_rv);
        doctorRecyclerView = findViewById(R.id.recyclerview);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Covers the whole load_layout while the date query runs; onSchedulesLoaded replaces it
        // with one over refreshLayout.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout), R.color.main);

        // Initialize multi-date selector
        initDateList();
        // Initialize doctor list
        initDoctorList();
    }

    private void initDateList() {
        // Each date cell shows its week and day, and only the selected item gets the indicator,
        // the main color and bold type.
        dateAdapter = new CommonAdapter<DateVo>(mContext, R.layout.appoint_item_schedules_date, dates) {
            @Override
            protected void convert(ViewHolder holder, DateVo dateVo, int position) {
                bindDate(holder, dateVo, position);
            }

            protected void bindDate(ViewHolder holder, DateVo itemData, int position) {
                holder.setText(R.id.week_tv, itemData.getWeek());
                holder.setText(R.id.date_tv, itemData.getDay());
                holder.setVisible(R.id.indicator_view, itemData.isSelected);

                TextView dateTextView = holder.getView(R.id.date_tv);

                if (itemData.isSelected) {
                    dateTextView.setTextColor(ContextCompat.getColor(mContext, R.color.main));
                    dateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    dateTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                    dateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                // Reattached on every bind so the listener closes over the item this recycled
                // holder now shows.
                holder.getItemView().setOnClickListener(view -> onDateClick(itemData, view));
            }

            // Leaves all mode: it resets the all button color, moves the single isSelected flag to
            // this item, stores its date in clinicCode and refilters the doctors already loaded,
            // with no network request.
            private void onDateClick(DateVo itemData, View view) {
                //显示日期
                showAll = false;
                allButton.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                clearDateSelection();
                itemData.isSelected = true;
                notifyDataSetChanged();
                clinicCode = itemData.date;
                filterDoctors();
            }
        };

        // The horizontal layout turns the dates into a scrollable strip that the arrow buttons
        // jump across.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRecyclerView.setLayoutManager(layoutManager);
        dateRecyclerView.setAdapter(dateAdapter);

    }

    /**
     * Clears isSelected on every date; callers then set it on at most one item.
     */
    private void clearDateSelection() {
        for (DateVo date : dates) {
            date.isSelected = false;
        }
    }

    private void initDoctorList() {
        doctorAdapter = new CommonAdapter<DocVo>(mContext, R.layout.appoint_item_schedules_doc, filteredDoctors) {
            @Override
            @SuppressLint("CheckResult")
            protected void convert(ViewHolder holder, DocVo docVo, int position) {
                bindDoctor(holder, docVo, position);
            }

            @SuppressLint("CheckResult")
            protected void bindDoctor(ViewHolder holder, DocVo itemData, int position) {
                holder.setText(R.id.doc_name_tv, itemData.doctorName);
                holder.setText(R.id.level_tv, itemData.doctorLevel);
                // Hidden when doctorLevel is null or empty.
                holder.setVisible(R.id.level_tv, !TextUtils.isEmpty(itemData.doctorLevel));
                holder.setText(R.id.status_tv, itemData.getStatusStr());
                ((TextView) holder.getView(R.id.status_tv)).setTextColor(ContextCompat.getColor(mContext, itemData.hasNum() ? R.color.main : R.color.text_tips));
                holder.setText(R.id.dept_tv, itemData.departmentName);
                holder.setText(R.id.good_at_tv, itemData.doctorGoodAt);

                // Load doctor photo
                DoctorPhotoLoader.loadDoctorPhoto(mContext, itemData.doctorCode, holder.getView(R.id.doc_header_iv));

                // Skipped in all mode, because clinicCode is null then and no single day applies.
                if (!showAll) {
                    // 上午
                    SchedulesVo morningSchedulesVo = itemData.getMorningSchedulesVo(clinicCode);
                    holder.setVisible(R.id.morning_divider, morningSchedulesVo != null);
                    if (morningSchedulesVo == null) {
                        holder.setVisible(R.id.morning_layout, false);
                    } else {
                        holder.setVisible(R.id.morning_layout, true);
                        // Parses clinicCode as "yyyy-MM-dd HH:mm:ss" and shows only its date part.
                        holder.setText(R.id.morning_date_tv, DateUtil.formatDate(clinicCode, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                        holder.setTextColor(R.id.morning_date_tv, ContextCompat.getColor(mContext, morningSchedulesVo.hasNum() ? R.color.text_secondary : R.color.text_tips));
                        holder.setTextColor(R.id.morning_tv, ContextCompat.getColor(mContext, morningSchedulesVo.hasNum() ? R.color.text_primary : R.color.text_tips));

                        TextView numStatusTv = holder.getView(R.id.morning_num_status_tv);
                        numStatusTv.setTextColor(ContextCompat.getColor(mContext, morningSchedulesVo.hasNum() ? R.color.text_secondary : R.color.text_tips));
                        // With numbers left, buildNumStatusText emphasizes the count. Without
                        // them, the fixed stop label shows when isStop() is true, and the raw
                        // status text shows otherwise.
                        if (morningSchedulesVo.hasNum()) {
                            String numStatus = morningSchedulesVo.getNumberStatus();
                            numStatusTv.setText(buildNumStatusText(morningSchedulesVo.hasNum(), numStatus));
                        } else {
                            numStatusTv.setText(morningSchedulesVo.isStop() ? "停诊" : morningSchedulesVo.getNumberStatus());
                        }

                        TextView priceTv = holder.getView(R.id.morning_price_tv);
                        priceTv.setText(PriceFormatUtils.formatPrice(morningSchedulesVo.regFee, 12, 14));
                        priceTv.setTextColor(ContextCompat.getColor(mContext, morningSchedulesVo.hasNum() ? R.color.deep_orange : R.color.text_tips));

                        // 设置整个区域可点击
                        holder.setVisible(R.id.morning_click_icon_iv, morningSchedulesVo.hasNum());
                        // The tap is always wired, but onMorningClick ignores it unless numbers
                        // remain.
                        ClickUtil.setOnClickListener(holder.getView(R.id.morning_layout), view -> onMorningClick(morningSchedulesVo, itemData, view));
                    }

                    // 下午
                    SchedulesVo afternoonSchedulesVo = itemData.getAfternoonSchedulesVo(clinicCode);
                    // Same steps as the morning section, applied to the afternoon schedule for
                    // clinicCode.
                    holder.setVisible(R.id.afternoon_divider, afternoonSchedulesVo != null);
                    if (afternoonSchedulesVo == null) {
                        holder.setVisible(R.id.afternoon_layout, false);
                    } else {
                        holder.setVisible(R.id.afternoon_layout, true);
                        holder.setText(R.id.afternoon_date_tv, DateUtil.formatDate(clinicCode, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                        holder.setTextColor(R.id.afternoon_date_tv, ContextCompat.getColor(mContext, afternoonSchedulesVo.hasNum() ? R.color.text_secondary : R.color.text_tips));
                        holder.setTextColor(R.id.afternoon_tv, ContextCompat.getColor(mContext, afternoonSchedulesVo.hasNum() ? R.color.text_primary : R.color.text_tips));

                        TextView numStatusTv = holder.getView(R.id.afternoon_num_status_tv);
                        numStatusTv.setTextColor(ContextCompat.getColor(mContext, afternoonSchedulesVo.hasNum() ? R.color.text_secondary : R.color.text_tips));
                        if (afternoonSchedulesVo.hasNum()) {
                            String numStatus = afternoonSchedulesVo.getNumberStatus();
                            numStatusTv.setText(buildNumStatusText(afternoonSchedulesVo.hasNum(), numStatus));
                        } else {
                            numStatusTv.setText(afternoonSchedulesVo.isStop() ? "停诊" : afternoonSchedulesVo.getNumberStatus());
                        }

                        TextView priceTv = holder.getView(R.id.afternoon_price_tv);
                        priceTv.setText(PriceFormatUtils.formatPrice(afternoonSchedulesVo.regFee, 12, 14));
                        priceTv.setTextColor(ContextCompat.getColor(mContext, afternoonSchedulesVo.hasNum() ? R.color.deep_orange : R.color.text_tips));

                        // 设置整个区域可点击
                        holder.setVisible(R.id.afternoon_click_icon_iv, afternoonSchedulesVo.hasNum());
                        ClickUtil.setOnClickListener(holder.getView(R.id.afternoon_layout), view -> onAfternoonClick(afternoonSchedulesVo, itemData, view));
                    }


                    // 夜诊
                    SchedulesVo nightSchedulesVo = itemData.getNightSchedulesVo(clinicCode);
                    // Same steps again, applied to the night schedule for clinicCode.
                    holder.setVisible(R.id.night_divider, nightSchedulesVo != null);
                    if (nightSchedulesVo == null) {
                        holder.setVisible(R.id.night_layout, false);
                    } else {
                        holder.setVisible(R.id.night_layout, true);
                        holder.setText(R.id.night_date_tv, DateUtil.formatDate(clinicCode, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                        holder.setTextColor(R.id.night_date_tv, ContextCompat.getColor(mContext, nightSchedulesVo.hasNum() ? R.color.text_secondary : R.color.text_tips));
                        holder.setTextColor(R.id.night_tv, ContextCompat.getColor(mContext, nightSchedulesVo.hasNum() ? R.color.text_primary : R.color.text_tips));

                        TextView numStatusTv = holder.getView(R.id.night_num_status_tv);
                        numStatusTv.setTextColor(ContextCompat.getColor(mContext, nightSchedulesVo.hasNum() ? R.color.text_secondary : R.color.text_tips));
                        if (nightSchedulesVo.hasNum()) {
                            String numStatus = nightSchedulesVo.getNumberStatus();
                            numStatusTv.setText(buildNumStatusText(nightSchedulesVo.hasNum(), numStatus));
                        } else {
                            numStatusTv.setText(nightSchedulesVo.isStop() ? "停诊" : nightSchedulesVo.getNumberStatus());
                        }

                        TextView priceTv = holder.getView(R.id.night_price_tv);
                        priceTv.setText(PriceFormatUtils.formatPrice(nightSchedulesVo.regFee, 12, 14));
                        priceTv.setTextColor(ContextCompat.getColor(mContext, nightSchedulesVo.hasNum() ? R.color.deep_orange : R.color.text_tips));

                        // 设置整个区域可点击
                        holder.setVisible(R.id.night_click_icon_iv, nightSchedulesVo.hasNum());
                        ClickUtil.setOnClickListener(holder.getView(R.id.night_layout), view -> onNightClick(nightSchedulesVo, itemData, view));
                    }
                }

                // The number area shows only in date mode and only for a doctor who is not
                // stopped. All mode shows the divider instead and sets the row's bottom margin to
                // 0, while date mode uses the dp_10 dimension.
                boolean visible = !(showAll || itemData.isStop());
                holder.setVisible(R.id.number_layout, visible);
                holder.setVisible(R.id.divider, showAll);
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) holder.getItemView().getLayoutParams();
                margin.setMargins(0, 0, 0, showAll ? 0 : DimenUtil.getDimen(R.dimen.dp_10));

                // 如果是云门诊，显示接诊量和评分
                if (cloud) {
                    ((LinearLayout) holder.getView(R.id.score_layout)).setVisibility(View.VISIBLE);
                    // Filled only for cloud clinics; the score shows at most one decimal through
                    // formatScore.
                    holder.setText(R.id.jzl_tv, String.valueOf(itemData.visitingVolume));
                    holder.setText(R.id.score_tv, formatScore(itemData.score));
                }

                // 设置整个医生布局可点击
                ClickUtil.setOnClickListener(holder.getView(R.id.doc_layout), view -> onDoctorClick(itemData, view));
            }

            // Booking goes ahead only for a slot with numbers left, and loadNumbers receives the
            // schedule, the doctor and the current clinicCode.
            private void onMorningClick(SchedulesVo morningSchedulesVo, DocVo itemData, View view) {
                if (!morningSchedulesVo.hasNum()) {
                    return;
                }
                loadNumbers(morningSchedulesVo, itemData, clinicCode);
            }

            // Same guard as onMorningClick, for the afternoon slot.
            private void onAfternoonClick(SchedulesVo afternoonSchedulesVo, DocVo itemData, View view) {
                if (!afternoonSchedulesVo.hasNum()) {
                    return;
                }
                loadNumbers(afternoonSchedulesVo, itemData, clinicCode);
            }

            // Same guard as onMorningClick, for the night slot.
            private void onNightClick(SchedulesVo nightSchedulesVo, DocVo itemData, View view) {
                if (!nightSchedulesVo.hasNum()) {
                    return;
                }
                loadNumbers(nightSchedulesVo, itemData, clinicCode);
            }

            // Opens the doctor's home page and passes the cloud flag, the full dates list, this
            // doctor and hospArea.
            private void onDoctorClick(DocVo itemData, View view) {
                // 医生卡片点击，进入医生主页
                ARouter.getInstance().build("/appoint/DocHomeActivity")
                        .withBoolean("isCloud", cloud)
                        .withParcelableArrayList("dateList", dates)
                        .withParcelable("docVo", itemData)
                        .withParcelable("hospAreaVo", hospArea)
                        .navigation();
            }
        };

        // Default vertical orientation for the doctor list.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(mContext);
        doctorRecyclerView.setLayoutManager(layoutManager2);
        doctorRecyclerView.setAdapter(doctorAdapter);

        // A pull calls this activity's onRefresh directly, so the showLoading in refreshDoctors is
        // skipped.
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, this);
    }

    /**
     * Styles the text between the first "余" and the first "/" as bold, 14dip and colored. For
     * "余5/20", start is 0 + 1 = 1 and end is 2, so only "5" is styled. Every caller passes hasNum
     * as true, so the green color is the one applied.
     */
    private SpannableString buildNumStatusText(boolean hasNum, String numStatus) {
        SpannableString spannableString = new SpannableString(numStatus);
        int start = numStatus.indexOf("余") + 1;
        int end = numStatus.indexOf("/");
        spannableString.setSpan(new TypefaceSpan("default-bold"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(hasNum ? "#2ABC6D" : "#999999")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Uses the default locale's number format with at most one fraction digit. No minimum is set,
     * so 4.56 gives "4.6" and 4.0 gives "4".
     */
    private String formatScore(double score) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        return format.format(score);
    }

    /**
     * Runs after cancelRequest, so the arrow and all-button views are already found.
     */
    private void bindClickListeners() {
        // Left arrow - scroll to first date
        leftArrow.setOnClickListener(this::scrollToFirstDate);
        // Right arrow - scroll to last date
        rightArrow.setOnClickListener(this::scrollToLastDate);
        // All button - clear date selection
        allButton.setOnClickListener(this::onAllClick);
    }

    private void scrollToFirstDate(View view) {
        dateRecyclerView.scrollToPosition(0);
    }

    /**
     * Jumps to index dates.size() - 1, so with 7 dates it goes to position 6.
     */
    private void scrollToLastDate(View view) {
        dateRecyclerView.scrollToPosition(dates.size() - 1);
    }

    /**
     * Enters all mode, where a null clinicCode makes filterDoctors keep every doctor. Unlike a
     * date click, this reloads the list from the server through refreshDoctors.
     */
    private void onAllClick(View view) {
        showAll = true;
        clinicCode = null;
        allButton.setTextColor(ContextCompat.getColor(mContext, R.color.main));
        clearDateSelection();
        dateAdapter.notifyDataSetChanged();
        refreshDoctors();
    }

    /**
     * Shows loading over the whole screen, and sends success, empty and failure each to its own
     * handler. cloud is passed as the half-day flag.
     */
    private void loadSchedules() {
        mLoadViewHelper.showLoading();
        DateScheduleQuery.getInstance()
                .setHalfDay(cloud)
                .setHospArea(hospArea)
                .setSuccessListener(this::onSchedulesLoaded)
                .setEmptyListener(this::hideScheduleLoading)
                .setFailListener(this::showScheduleError)
                .query(this);
    }

    /**
     * Selects the first returned date and sets clinicCode before refreshDoctors, so the first
     * filtered list already uses that date.
     */
    private void onSchedulesLoaded(List<DateVo> dateList) {
        DateVo today = dateList.get(0);
        today.isSelected = true;
        clinicCode = today.date;
        dates.addAll(dateList);
        dateAdapter.notifyDataSetChanged();
        mLoadViewHelper.showContent();
        // From here on, loading, empty and error states cover only the doctor list area, and the
        // date strip stays visible.
        mLoadViewHelper = new LoadViewHelper(refreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(refreshLayout);

        // 加载医生列表
        refreshDoctors();
    }

    private void hideScheduleLoading() {
        mLoadViewHelper.hideLoading();
    }

    /**
     * Retry reruns the whole date query.
     */
    private void showScheduleError(String error) {
        mLoadViewHelper.showError(this::reloadSchedules);
    }

    private void reloadSchedules(View view) {
        loadSchedules();
    }

    /**
     * Shows the loading state, then sends the same request that a pull-to-refresh does.
     */
    private void refreshDoctors() {
        mLoadViewHelper.showLoading();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Created lazily here.
        if (httpRequest == null) {
            httpRequest = new HttpRequest();
        }
        // scheduleDate and doctorCode are sent empty, and filterDoctors applies the chosen date
        // afterwards. outpatientType is 2 for cloud clinics and 1 otherwise.
        httpRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/listDoctor")
                .addParam("hospitalCode", hospArea.code)
                .addParam("departmentCode", deptInfo.departmentId)
                .addParam("scheduleDate", "")
                .addParam("doctorCode", "")
                .addParam("doctorType", 0)
                .addParam("outpatientType", cloud ? 2 : 1)
                .onSuccess(this::onDoctorsLoaded)
                .onFail(this::onNumbersError)
                .onFinish(this::hideDoctorLoading)
                .execute(this);
    }

    /**
     * A non-empty array replaces allDoctors and is refiltered for the current clinicCode. A null
     * or empty result shows the empty state and leaves both lists unchanged.
     */
    private void onDoctorsLoaded(String url, String json, String responseString) {
        List<DocVo> docList = JSON.parseArray(json, DocVo.class);
        if (docList != null && docList.size() > 0) {
            allDoctors.clear();
            allDoctors.addAll(docList);
            filterDoctors();
            mLoadViewHelper.showContent();
        } else {
            mLoadViewHelper.showEmpty(this);
        }
    }

    /**
     * Handles failure of the doctor request; retry goes through refreshDoctors so the loading
     * state shows again.
     */
    private void onNumbersError(int errorCode, String errorMessage) {
        mLoadViewHelper.showError(this::retryDoctors);
    }

    private void retryDoctors(View view) {
        refreshDoctors();
    }

    /**
     * Registered as the onFinish step of the doctor request.
     */
    private void hideDoctorLoading() {
        mLoadViewHelper.hideLoading();
    }

    /**
     * With a null clinicCode after the all button, every doctor is copied; with a selected date,
     * only doctors with a schedule on that day are kept.
     */
    private void filterDoctors() {
        filteredDoctors.clear();
        if (clinicCode == null) {
            filteredDoctors.addAll(allDoctors);
        } else {
            for (DocVo doc : allDoctors) {
                if (hasScheduleOnDate(doc)) {
                    filteredDoctors.add(doc);
                }
            }
        }
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * Compares only the first ten characters of both strings, the yyyy-MM-dd part, so the time of
     * day is ignored. A null or empty listSchedule, a null scheduleDate or one of ten characters
     * or fewer never matches, and it returns at the first match.
     */
    private boolean hasScheduleOnDate(DocVo doc) {
        if (CollectionUtils.isNotEmpty(doc.listSchedule)) {
            for (SchedulesVo schedule : doc.listSchedule) {
                if (schedule.scheduleDate != null && schedule.scheduleDate.length() > 10 && schedule.scheduleDate.substring(0, 10).equals(clinicCode.substring(0, 10))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes the list when an AppointSuccessEvent arrives and ignores every other tag.
     */
    @Override
    public void onEventBus(Event event) {
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
