/*
 * Shows one inspection report: a header with the item, patient and department names, a list of
 * result rows, and a footer with the sending and reporting doctors and times. onCreate looks up
 * the views, adds a scroll listener on API 23 and above, builds the list and its load-state
 * helper, then requests the report using the inspectId and source extras. A successful response
 * fills contentList, the header and the footer. Laying out the header then sets scrollThreshold,
 * which the scroll listener compares against to show a pinned bar once the name area has scrolled
 * away. A failed request shows a toast and an error view whose retry sends the request again.
 */
package com.dallavan.report.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.report.R;
import com.dallavan.report.model.InspectContentVo;
import com.dallavan.report.model.InspectVo;
import com.dallavan.report.model.ReportGroupVo;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验申请详情
 */
@Route(path = "/report/InspectDetailActivity")
public class InspectDetailActivity extends BaseActivity {
    @Autowired(name = "inspectId")
    String inspectId;//检验单id
    /**
     * Sent with the report request and also used to pick the guide query code: 1 selects "006000"
     * and any other value selects "011000".
     */
    @Autowired(name = "source")
    int source;

    private TextView itemNameView;//检验申请名称
    private TextView patientNameView;//患者姓名
    private TextView deptNameView;//科室
    private ImageView bgView;//修饰图标
    private RelativeLayout itemLayout;//名称区
    private NestedScrollView scrollView;//外层滑动控件
    private CommonAdapter<InspectContentVo> adapter;
    /**
     * The adapter is built on this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<InspectContentVo> contentList = new ArrayList<>();
    private TextView sendCheckDocView;//送检医生
    private TextView sendCheckTimeView;//送检时间
    private TextView reportDocView;//报告人
    private TextView reportTimeView;//报告时间
    private TextView guideView;//诊间服务指引
    /**
     * Height of itemLayout in pixels, set in adjustBackground after the header is laid out; it is
     * 0 until then, so any scroll before that shows the pinned bar.
     */
    private int scrollThreshold;//滑动临界值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_detail_inspect);
        initViews();
        // View.setOnScrollChangeListener exists only from API 23, so older devices never show the
        // pinned bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bindFixedHeaderScroll();
        }
        // initRecyclerView creates mLoadViewHelper, and showLoading uses it as soon as loadReport
        // subscribes, so this call must come first; both also need scrollView from initViews.
        initRecyclerView();
        loadReport();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void bindFixedHeaderScroll() {
        LinearLayout fixedLayout = findViewById(R.id.fixed_layout);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: with itemLayout 300 px tall, the bar appears at scrollY 300 and hides
                // again at 299.
                if (scrollY >= scrollThreshold) {
                    fixedLayout.setVisibility(View.VISIBLE);
                } else {
                    fixedLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        initToolbar(getString(R.string.report_inspect_report));
        scrollView = findViewById(R.id.srcollview);
        itemNameView = findViewById(R.id.item_name_tv);
        patientNameView = findViewById(R.id.patient_name_tv);
        deptNameView = findViewById(R.id.dept_name_tv);
        bgView = findViewById(R.id.bg_iv);
        itemLayout = findViewById(R.id.item_layout);
        sendCheckDocView = findViewById(R.id.send_check_doc_tv);
        sendCheckTimeView = findViewById(R.id.send_check_time_tv);
        reportDocView = findViewById(R.id.report_doc_tv);
        reportTimeView = findViewById(R.id.report_time_tv);
        guideView = findViewById(R.id.guide_tv);
        // The button's visibility follows the same flag that onGuideClick checks again when it is
        // tapped.
        guideView.setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);
        ClickUtil.setOnClickListener(guideView, this::onGuideClick);
    }

    private void onGuideClick(View view) {
        if (AppConfig.guideEnabled) {
            // Queries guide navigation for the logged-in user's hospital and passes the result
            // list to gotoGuideDestination.
            NavigationQuery.createWithLoading(true)
                    .queryNavigation(UserSession.getLoginUser().getHospitalCode(), source == 1 ? "006000" : "011000", 6, InspectDetailActivity::gotoGuideDestination);
        }
    }

    /**
     * Only the first entry of the list is used, cast to GuideVo.
     */
    private static void gotoGuideDestination(List list) {
        ((GuideVo) list.get(0)).gotoDestination(null);
    }

    private void initRecyclerView() {
        adapter = new CommonAdapter<InspectContentVo>(mContext, R.layout.report_item_inspect_detail, contentList) {
            @Override
            protected void convert(ViewHolder holder, InspectContentVo vo, int position) {
                holder.setText(R.id.item_name_tv, vo.itemName);
                holder.setText(R.id.reference_range_tv, vo.refRange);//参考范围
                ((TextView) holder.getView(R.id.result_tv)).setText(vo.getResult(mContext));
                // The divider is hidden on the last row only; with 3 rows, positions 0 and 1 show
                // it and position 2 does not.
                holder.setVisible(R.id.divider_view, position != contentList.size() - 1);
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the list moves with the outer NestedScrollView rather
        // than scrolling by itself.
        recyclerView.setNestedScrollingEnabled(false);
        mLoadViewHelper = new LoadViewHelper(scrollView, R.color.main);
    }

    private void loadReport() {
        // Sends organizationId, inspectId and source, and parses the body as a ReportGroupVo of
        // InspectVo. Results stop being delivered once the activity is destroyed, and showLoading
        // runs at subscription, before any response.
        HttpClient.getInstance().url("auth/inspectionreport/getInspectionReport")
                .addParam("organizationId", UserSession.getLoginUser().getHospitalCode())
                .addParam("inspectId", inspectId)
                .addParam("source", source)
                .request(new ObjectResponseParser<ReportGroupVo<InspectVo>>() {
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnSubscribe(this::showLoading)
                .subscribe(new ApiObserver<ReportGroupVo<InspectVo>>() {
                    @Override
                    protected void onSuccess(ReportGroupVo<InspectVo> inspectInspectVoReportGroupVo) {
                        handleReport(inspectInspectVoReportGroupVo);
                    }

                    protected void handleReport(ReportGroupVo<InspectVo> data) {
                        // No data, a null or empty list, or a first report without items all end
                        // in the empty state; only the first report in the list is ever shown.
                        if (data == null || data.list == null || data.list.size() == 0 || data.list.get(0).inspectionItems == null || data.list.get(0).inspectionItems.size() == 0) {
                            mLoadViewHelper.showEmpty();
                            return;
                        }
                        contentList.clear();
                        contentList.addAll(data.list.get(0).inspectionItems);
                        bindHeader(data.list.get(0));
                        bindFooter(data.list.get(0));
                        adapter.notifyDataSetChanged();
                        mLoadViewHelper.showContent();
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show(e.getMessage());
                        // Retry calls loadReport again, which subscribes anew and shows the
                        // loading state again.
                        mLoadViewHelper.showError(this::retryLoad);
                    }

                    private void retryLoad(View view) {
                        InspectDetailActivity.this.loadReport();
                    }
                });
    }

    /**
     * Its signature matches the Disposable consumer that doOnSubscribe expects, which is why it
     * declares throws Exception.
     */
    private void showLoading(Disposable disposable) throws Exception {
        mLoadViewHelper.showLoading();
    }

    private void bindHeader(InspectVo vo) {
        itemNameView.setText(vo.inspectName);
        patientNameView.setText(vo.patientName);
        deptNameView.setText(vo.departmentName);
        // A view's height is known only after layout, so the background sizing is posted to run
        // once itemLayout has been measured with its new text.
        itemLayout.post(this::adjustBackground);
    }

    private void adjustBackground() {
        scrollThreshold = itemLayout.getHeight();
        // The decorative image is given the same height as the name area, which is also the scroll
        // offset at which the pinned bar appears.
        bgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scrollThreshold));
        bgView.setImageResource(R.drawable.report_bg_top_green);
    }

    private void bindFooter(InspectVo vo) {
        sendCheckDocView.setText(vo.doctorName);
        sendCheckTimeView.setText(vo.inspectTime);
        reportDocView.setText(vo.reporter);
        reportTimeView.setText(vo.reportTime);
    }
}
