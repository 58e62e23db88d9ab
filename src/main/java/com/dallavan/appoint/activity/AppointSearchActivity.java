/*
 * Searches departments and doctors by keyword for one hospital area and routes the user onward
 * from a result. The keyboard's search action stores the keyword and calls search. That posts the
 * query with outpatient type 2 for cloud and 1 otherwise, and fills the shared results list shown
 * by the adapter. Tapping a department opens its doctor list directly. Tapping a doctor chains two
 * singleton queries, first the schedule dates and then the department's doctor schedules, before
 * opening that doctor's home page. A successful booking event closes the page.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.model.SearchVo;
import com.dallavan.appoint.request.DateScheduleQuery;
import com.dallavan.appoint.request.DoctorScheduleQuery;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键字搜索
 */

@Route(path = "/appoint/AppointSearchActivity")
public class AppointSearchActivity extends BaseActivity {

    /**
     * Uses results as its backing list, so changes to results appear after notifyDataSetChanged.
     */
    private CommonAdapter<SearchVo> adapter;
    private List<SearchVo> results;

    @Autowired(name = "isCloud")
    boolean cloud;
    @Autowired(name = "hospAreaVo")
    HospAreaVo hospArea;

    private EditText searchEdt;
    private String keyword;

    /**
     * Set once the user submits a search; it decides whether results and failures drive the
     * loading view or just clear the list.
     */
    private boolean searched;
    private HttpRequest request;

    /**
     * results is created here so that it exists before initViews hands it to the adapter.
     */
    public AppointSearchActivity() {
        results = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_search);
        initViews();
        bindListeners();
    }

    private void initViews() {
        searchEdt = findViewById(R.id.search_edt);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        mLoadViewHelper = new LoadViewHelper(recyclerView, R.color.main);
        adapter = new CommonAdapter<SearchVo>(mContext, R.layout.appoint_item_search, results) {
            @Override
            protected void convert(ViewHolder holder, SearchVo vo, int position) {
                holder.setText(R.id.type_tv, vo.getTypeStr());
                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                String name = vo.getStr();
                // keyword holds the latest submitted search. Example: the name "Cardiology" with
                // the keyword "dio" gives start 3 and end 6, so only those letters are coloured. A
                // name without the keyword is shown plain.
                int start = name.indexOf(keyword);
                int end = start + keyword.length();
                if (name.contains(keyword)) {
                    nameTv.setText(PriceFormatUtils.setColorSpan(name, start, end, ContextCompat.getColor(mContext, R.color.main)));
                } else {
                    nameTv.setText(name);
                }
                //点击事件
                ClickUtil.setOnClickListener(holder.getItemView(),view -> onItemClick(vo,view));
            }

            private void onItemClick(SearchVo vo, View view) {
                // A doctor result needs schedule data first, so only the fields the later queries
                // use are copied into a new DocVo; a department result goes straight to the doctor
                // list.
                if (vo.isDoc()) {
                    DocVo doc = new DocVo();
                    doc.doctorCode = vo.doctorCode;
                    doc.doctorName = vo.doctorName;
                    doc.departmentCode = vo.departmentCode;
                    loadDoctorSchedule(doc);
                } else {
                    DeptVo dept = new DeptVo();
                    dept.departmentName = vo.departmentName;
                    // The result's departmentCode fills the department id that the doctor-list
                    // page reads.
                    dept.departmentId = vo.departmentCode;
                    ARouter.getInstance().build("/appoint/DocListActivity")
                            .withBoolean("isCloud", cloud)
                            .withParcelable("deptVo",dept)
                            .withParcelable("hospAreaVo", hospArea)
                            .navigation();
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    //加载医生的排班日期
    private void loadDoctorSchedule(final DocVo docVo) {
        // Dismissing the dialog resets both queries, since the chain may be in either step.
        showLoadingDialog(() -> cancelRequests());
        DateScheduleQuery.getInstance()
                .setHalfDay(cloud)
                .setHospArea(hospArea)
                .setSuccessListener(dates -> onDoctorsFetched(docVo, dates))
                .setEmptyListener(() -> showNoScheduleTip())
                .setFailListener(error -> showError(error))
                .query(this);
    }

    /**
     * Static because it touches only the two singletons, resetting whichever one has a request
     * pending.
     */
    private static void cancelRequests() {
        DateScheduleQuery.getInstance().reset();
        DoctorScheduleQuery.getInstance().reset();
    }

    /**
     * Second step of the chain; the dialog stays open until loadSchedules finishes.
     */
    private void onDoctorsFetched(DocVo doc, List list) {
        loadSchedules(list, doc);
    }

    private void showNoScheduleTip()
    {
        // The empty and fail paths end the chain here, so they close the dialog themselves.
        ToastUtil.show("未查询到医生排班日期");
        dismissLoadingDialog();
    }

    private void showError(String error)
    {
        ToastUtil.show(error);
        dismissLoadingDialog();
    }

    //加载科室医生列表
    private void loadSchedules(final List<DateVo> dates, final DocVo docVo) {
        // The finish listener closes the dialog when the doctor query completes, so openDocHome
        // does not have to.
        DoctorScheduleQuery.getInstance()
                .setHospArea(hospArea)
                .setSuccessListener(docs -> openDocHome(docVo, dates, docs))
                .setFinishListener(() -> dismissLoadingDialog())
                .queryDoctors(this, docVo.departmentCode, cloud);
    }

    //打开医生主页
    private void openDocHome(final DocVo docVo,
                             final List dates, List docs) {
        // Only the first doctor whose code matches is opened, with the full record from the
        // department list; if none matches, nothing opens.
        for (DocVo docInList : (List<DocVo>) docs) {
            if (docInList.doctorCode.equals(docVo.doctorCode)) {
                ARouter.getInstance().build("/appoint/DocHomeActivity")
                        .withBoolean("isCloud", cloud)
                        .withParcelableArrayList("dateList", (ArrayList) dates)
                        .withParcelable("docVo", docInList)
                        .withParcelable("hospAreaVo", hospArea)
                        .navigation();
                break;
            }
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void bindListeners() {
        findViewById(R.id.back_iv).setOnClickListener(v -> onBackClick(v));
        searchEdt.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
    }

    //监听软键盘搜索键后，开始搜索
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search action; other editor actions are left to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = searchEdt.getText().toString();
            // An empty keyword does not search; the keyboard is reopened so the user can type one.
            if (!TextUtils.isEmpty(keyword)) {
                KeyboardUtils.hideKeyboard(this);
                searched = true;
                search(keyword);
            } else {
                ToastUtil.show(getString(R.string.common_input_key_words_please));
                KeyboardUtils.showSoftInput(mContext, searchEdt);
            }
            return true;
        }
        return false;
    }

    //开始搜索
    private void search(final String keyword) {
        if (searched) {
            mLoadViewHelper.showLoading();
        }
        if (request == null) {
            request = new HttpRequest();
        }
        // The same HttpRequest is reconfigured for each search, retries included.
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/queryDeptAndDoctor")
                .addParam("hospitalCode", hospArea.code)
                .addParam("query", keyword)
                .addParam("outpatientType", cloud ? 2 : 1)
                .onSuccess((code, data, desc) -> onSearchResult(code, data, desc))
                .onFail((code, error) -> onSearchError(keyword, code, error))
                .execute(this);
    }

    private void onSearchResult(String code, String data, String desc) {
        List<SearchVo> result = JSON.parseArray(data, SearchVo.class);
        // A non-empty result replaces the whole list; an empty one shows the empty view when
        // searched is set, and clears the list otherwise.
        if (result != null && result.size() > 0) {
            results.clear();
            results.addAll(result);
            adapter.notifyDataSetChanged();
            mLoadViewHelper.showContent();
        } else {
            if (searched) {
                mLoadViewHelper.showEmpty();
            } else {
                results.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onSearchError(String keyword, int code, String error) {
        if (searched) {
            ToastUtil.show(error);
            // Retry resubmits the keyword captured for this request, not the current text in the
            // box.
            mLoadViewHelper.showError(v -> retrySearch(keyword, v));
        }
        else {
            results.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void retrySearch(String keyword, View v) {
        search(keyword);
    }

    @Override
    public void onEventBus(Event event) {
        if ("AppointSuccessEvent".equals(event.tag)) {//预约成功（关闭本页面）
            finish();
        }
    }
}
