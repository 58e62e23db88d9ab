/*
 * Shows one check report, chosen by requestId, hospitalCode and source. A single refresh listener
 * does all the loading: it posts those values to the check-report endpoint, takes the first report
 * entry, copies its content rows into contentList, fills the header and footer views, and shows an
 * image button when the entry has a url. The header and footer must exist before any result
 * arrives, because the success path writes into the fields they set. Empty results show the empty
 * state, and failures show an error with a retry that reloads.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.HeaderAndFooterWrapper;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.feature.NavigationQuery;
import com.dallavan.common.model.GuideVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.SwipeRefreshUtils;
import com.dallavan.common.view.DragFloatActionButton;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckContentVo;
import com.dallavan.report.model.CheckVo;
import com.dallavan.report.model.ReportGroupVo;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
@Route(path = "/report/CheckDetailActivity")
public class CheckDetailActivity extends BaseActivity {

    @Autowired(name = "requestId")
    String requestId;

    @Autowired(name = "hospitalCode")
    String hospitalCode;

    /**
     * Stays 0 when the launching Intent has no source extra; it is sent with the request and
     * chooses the guide navigation code.
     */
    @Autowired(name = "source")
    int source;

    /**
     * Wraps the content adapter with one header and one footer; the success path notifies this
     * wrapper rather than the inner adapter.
     */
    private HeaderAndFooterWrapper<CheckVo> wrapperAdapter;

    private TextView itemNameText;
    private TextView patientNameText;
    private TextView deptNameText;
    private RelativeLayout itemLayout;
    private ImageView bgImage;
    private DragFloatActionButton imageButton;
    private TextView guideText;

    /**
     * Backing list shared with the inner CommonAdapter; it is cleared and refilled in place, so
     * the adapter keeps holding the same reference.
     */
    private List<CheckContentVo> contentList = new ArrayList<>();

    /**
     * Runs for the swipe gesture, for loadData and as the empty-state action, so every reload path
     * sends this same request.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The subscription is bound to end at ActivityEvent.DESTROY, and doFinally stops the
            // refresh indicator on success, error or disposal alike.
            HttpClient.getInstance()
                    .url("auth/checkreport/getCheckReport")
                    .addParam("hospitalCode", hospitalCode)
                    .addParam("requestId", requestId)
                    .addParam("source", source)
                    .request(new ObjectResponseParser<ReportGroupVo<CheckVo>>() {
                    })
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .doFinally(this::onRefreshFinished)
                    .subscribe(new ApiObserver() {
                        @Override
                        protected void onSuccess(Object resultData) {
                            onReportLoaded((ReportGroupVo<CheckVo>) resultData);
                        }

                        protected void onReportLoaded(ReportGroupVo<CheckVo> reportList) {
                            // Only the first group entry is used; a null result, an empty list or
                            // a first entry without reportContents shows the empty state with this
                            // listener as retry, and contentList is not cleared on that path.
                            if (reportList == null || reportList.list == null || reportList.list.size() == 0
                                    || reportList.list.get(0).reportContents == null
                                    || reportList.list.get(0).reportContents.size() == 0) {
                                mLoadViewHelper.showEmpty(refreshListener);
                            } else {
                                // Clearing and then adding keeps the adapter's list reference,
                                // which assigning a new list would break.
                                contentList.clear();
                                contentList.addAll(reportList.list.get(0).reportContents);
                                bindHeaderInfo(reportList.list.get(0));
                                bindDoctorInfo(reportList.list.get(0));
                                setupImageButton(reportList.list.get(0));
                                // Notifying the wrapper redraws the header, rows and footer after
                                // their texts have been set above.
                                wrapperAdapter.notifyDataSetChanged();
                                mLoadViewHelper.showContent();
                            }
                        }

                        @Override
                        public void onError(HttpException he) {
                            ToastUtil.show(he.getMessage());
                            // Retry goes through loadData, so the loading view appears again
                            // before the request reruns.
                            mLoadViewHelper.showError(v -> retryLoad(v));
                        }

                        private void retryLoad(View v) {
                            loadData();
                        }
                    });
        }

        private void onRefreshFinished() throws Exception {
            mLoadViewHelper.finishRefresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_detail_check);
        initView();
    }

    /**
     * loadData runs last because it needs mLoadViewHelper and the header and footer fields that
     * setupRecyclerView creates.
     */
    private void initView() {
        initToolbar(getString(R.string.report_check_report));
        imageButton = (DragFloatActionButton) findViewById(R.id.yxcx_iv);
        setupRecyclerView();
        loadData();
    }

    private void setupRecyclerView() {
        CommonAdapter<CheckContentVo> adapter = new CommonAdapter<CheckContentVo>(mContext, R.layout.report_item_check_detail, contentList) {
            @Override
            protected void convert(ViewHolder holder, CheckContentVo s, int position) {
                bindItem(holder, s, position);
            }

            protected void bindItem(ViewHolder holder, CheckContentVo item, int position) {
                holder.setText(R.id.item_name_tv, item.itemName);
                holder.setText(R.id.item_content_tv, item.itemContent);
            }
        };
        wrapperAdapter = new HeaderAndFooterWrapper<CheckVo>(adapter);
        // Creating the header and footer here assigns the TextView fields that bindHeaderInfo and
        // bindDoctorInfo later write to.
        wrapperAdapter.addHeaderView(createHeaderView());
        wrapperAdapter.addFootView(createFooterView());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(wrapperAdapter);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        // mLoadViewHelper is created only here, so loadData must not run before this method.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout, R.color.main);
        mLoadViewHelper.setSwipeRefreshLayout(swipeRefreshLayout);
    }

    private View createHeaderView() {
        // Inflated with a null parent, the root view has no layout params, so full width and
        // wrap-content height are set by hand.
        View v = LayoutInflater.from(mContext).inflate(R.layout.report_header_layout, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemNameText = (TextView) v.findViewById(R.id.item_name_tv);
        patientNameText = (TextView) v.findViewById(R.id.patient_name_tv);
        deptNameText = (TextView) v.findViewById(R.id.dept_name_tv);
        ImageView iconImage = v.findViewById(R.id.icon_iv);
        bgImage = (ImageView) v.findViewById(R.id.bg_iv);
        iconImage.setImageResource(R.drawable.report_icon_check_small);
        itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
        return v;
    }

    private View createFooterView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.report_foot_layout, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sendCheckDocText = (TextView) v.findViewById(R.id.send_check_doc_tv);
        sendCheckTimeText = (TextView) v.findViewById(R.id.send_check_time_tv);
        reportDocText = (TextView) v.findViewById(R.id.report_doc_tv);
        reportTimeText = (TextView) v.findViewById(R.id.report_time_tv);
        guideText = (TextView) v.findViewById(R.id.guide_tv);
        // The guide link is shown only when AppConfig.guideEnabled is set, and onGuideClick checks
        // the flag again before acting.
        guideText.setVisibility(AppConfig.guideEnabled ? View.VISIBLE : View.GONE);
        ClickUtil.setOnClickListener(guideText, v2 -> onGuideClick(v2));
        return v;
    }

    private void onGuideClick(View v) {
        if (AppConfig.guideEnabled) {
            // Source 1 requests code 006000 and any other source requests 011000, using the
            // logged-in user's hospital code rather than the report's; the callback opens the
            // first guide.
            NavigationQuery.createWithLoading(true)
                    .queryNavigation(
                            UserSession.getLoginUser().getHospitalCode(),
                            source == 1 ? "006000" : "011000",
                            6,
                            res -> openGuide(res)
                    );
        }
    }

    /**
     * res.get(0) requires the callback to deliver a non-empty list; only the first guide is
     * opened.
     */
    private static void openGuide(List<GuideVo> res) {
        GuideVo vo = res.get(0);
        vo.gotoDestination(null);
    }

    /**
     * Footer fields, assigned in createFooterView and written by bindDoctorInfo.
     */
    TextView sendCheckDocText;
    TextView sendCheckTimeText;
    TextView reportDocText;
    TextView reportTimeText;

    private void bindHeaderInfo(CheckVo item) {
        itemNameText.setText(item.checkName);
        patientNameText.setText(item.patientName);
        deptNameText.setText(item.departmentName);
        // post defers the resize so itemLayout's height is read after the new texts have had a
        // chance to lay out, not before.
        itemLayout.post(() -> adjustHeaderHeight());
    }

    private void adjustHeaderHeight() {
        // Stretches the background image to exactly the height of the item block.
        bgImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemLayout.getHeight()));
        bgImage.setBackgroundResource(R.drawable.report_bg_top_green);
    }

    private void bindDoctorInfo(CheckVo item) {
        sendCheckDocText.setText(item.doctorName);
        sendCheckTimeText.setText(item.getCheckDate(item.checkTime));
        reportDocText.setText(item.reporter);
        reportTimeText.setText(item.getCheckDate(item.reportTime));
    }

    private void loadData() {
        mLoadViewHelper.showLoading();
        refreshListener.onRefresh();
    }

    private void setupImageButton(CheckVo item) {
        // Hidden when the entry has no url; the click listener is set either way and captures this
        // entry.
        imageButton.setVisibility(TextUtils.isEmpty(item.url) ? View.GONE : View.VISIBLE);
        imageButton.setOnClickListener(v -> openImage(item, v));
    }

    private static void openImage(CheckVo item, View v) {
        // Opens the entry's image url through the common web page route with a fixed title and
        // isBackClose set to true.
        ARouter.getInstance().build("/common/WebUriHandlerActivity")
                .withBoolean("isBackClose", true)
                .withString("url", item.url)
                .withString("title", "查看影像")
                .navigation();
    }
}
