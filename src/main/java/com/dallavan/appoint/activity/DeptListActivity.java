/*
 * Shows a hospital area's departments as two linked lists: parent groups, and the departments of
 * the selected group. loadDepartments fetches the grouped departments for the area, fills the
 * parents and pre-fills the children from the first group. Tapping a parent swaps the children,
 * and tapping a child opens the doctor list, passing along the cloud flag and the area. The search
 * bar opens the search page with the same two arguments. The page finishes when an
 * AppointSuccessEvent arrives.
 */
package com.dallavan.appoint.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.GroupDeptVo;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.SystemConfigUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/appoint/DeptListActivity")
public class DeptListActivity extends BaseActivity {
    /**
     * Both values are forwarded unchanged to the doctor list and search pages; hospArea.code also
     * selects which departments load.
     */
    @Autowired(name = "isCloud")
    boolean cloud;
    @Autowired(name = "hospAreaVo")
    HospAreaVo hospArea;

    /**
     * The adapters hold these same list instances, so the lists are mutated in place and then
     * notified, never reassigned.
     */
    private List<GroupDeptVo> parents = new ArrayList<>();
    private CommonAdapter<GroupDeptVo> parentAdapter;
    private CommonAdapter<DeptVo> childAdapter;
    private List<DeptVo> children = new ArrayList<>();
    private HttpRequest request;
    private RecyclerView parentList;
    private RecyclerView childList;
    /**
     * Index of the highlighted parent; it starts at 0 to match the first group's children that
     * loadDepartments pre-fills.
     */
    private int selectedParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_select_dept);

        SystemConfigUtils.fetchParameter(this, "OA_IsCertification", "0");
        initViews();
        initSearch();
        loadDepartments();
    }

    private void initViews() {
        initToolbar(getString(R.string.appoint_register));
        parentList = findViewById(R.id.parent_rv);
        childList = findViewById(R.id.child_rv);
        // The inherited mLoadViewHelper must exist before loadDepartments calls showLoading, so
        // initViews has to run first in onCreate.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout), R.color.main);
        initParentList();
        initChildList();
    }

    private void initParentList() {
        parentAdapter = new CommonAdapter<GroupDeptVo>(mContext, R.layout.appoint_item_dept_parent, parents) {
            @Override
            protected void convert(ViewHolder viewHolder, GroupDeptVo item, int pos) {
                TextView deptTv = viewHolder.getView(R.id.parent_dept_tv);
                deptTv.setText(item.parentDepartmentName);
                // Every branch sets the visibility, colour and typeface explicitly because
                // recycled rows keep the previous row's styling. Only the row at selectedParent
                // gets the indicator, background, main colour and bold text.
                if (pos == selectedParent) {
                    viewHolder.setVisible(R.id.indicator_layout, true);
                    viewHolder.setVisible(R.id.bg_view, true);
                    deptTv.setTextColor(ContextCompat.getColor(mContext, R.color.main));
                    deptTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    viewHolder.setVisible(R.id.indicator_layout, false);
                    viewHolder.setVisible(R.id.bg_view, false);
                    deptTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
                    deptTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                View divider = viewHolder.getView(R.id.divider_view);
                RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                // The last parent's divider spans the full width, and the others are inset 15dp on
                // both sides. With 4 groups, only position 3 gets zero margins.
                if (pos == parents.size() - 1) {
                    dividerParams.setMargins(0, 0, 0, 0);
                } else {
                    dividerParams.setMargins(DimenUtil.getDimen(R.dimen.dp_15), 0, DimenUtil.getDimen(R.dimen.dp_15), 0);
                }

                viewHolder.getItemView().setOnClickListener(v -> {
                    // Re-highlights the tapped parent and replaces the children with its
                    // departmentList; a null list leaves the child pane empty.
                    selectedParent = pos;
                    notifyDataSetChanged();
                    children.clear();
                    if (item.departmentList != null) {
                        children.addAll(item.departmentList);
                    }
                    childAdapter.notifyDataSetChanged();
                });
            }
        };
        parentList.setLayoutManager(new LinearLayoutManager(mContext));
        parentList.setAdapter(parentAdapter);
    }

    private void initChildList() {
        childAdapter = new CommonAdapter<DeptVo>(mContext, R.layout.appoint_item_dept_child, children) {
            @Override
            protected void convert(ViewHolder viewHolder, DeptVo item, int pos) {
                viewHolder.setText(R.id.child_dept_tv, item.departmentName);
                View divider = viewHolder.getView(R.id.divider);
                LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                // The children use a left-only 15dp inset, and the last row spans the full width.
                if (pos == children.size() - 1) {
                    dividerParams.setMargins(0, 0, 0, 0);
                } else {
                    dividerParams.setMargins(DimenUtil.getDimen(R.dimen.dp_15), 0, 0, 0);
                }
                // Opens the doctor list with the tapped DeptVo under deptVo, plus the same isCloud
                // and hospAreaVo values this page received.
                ClickUtil.setOnClickListener(viewHolder.getItemView(), v -> {
                    ARouter.getInstance().build("/appoint/DocListActivity")
                            .withBoolean("isCloud", cloud)
                            .withParcelable("deptVo", item)
                            .withParcelable("hospAreaVo", hospArea)
                            .navigation();
                });
            }
        };
        childList.setLayoutManager(new LinearLayoutManager(mContext));
        childList.setAdapter(childAdapter);
    }

    private void initSearch() {
        ClickUtil.setOnClickListener(findViewById(R.id.search_layout), v ->
                ARouter.getInstance().build("/appoint/AppointSearchActivity")
                        .withBoolean("isCloud", cloud)
                        .withParcelable("hospAreaVo", hospArea)
                        .navigation()
        );
    }

    private void loadDepartments() {
        mLoadViewHelper.showLoading();
        if (request == null) {
            request = new HttpRequest();
        }
        // departmentCode is sent as an empty string, and outpatientType is 2 when cloud is set and
        // 1 otherwise.
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/listDepartment")
                .addParam("hospitalCode", hospArea.code)
                .addParam("departmentCode", "")
                .addParam("outpatientType", cloud ? 2 : 1)
                .onSuccess((code, json, desc) -> {
                    // A null or empty parse result shows the empty state. Otherwise the first
                    // group's departments fill the child pane, which matches selectedParent being
                    // 0.
                    List<GroupDeptVo> groupDeptVos = JSON.parseArray(json, GroupDeptVo.class);
                    if (groupDeptVos != null && groupDeptVos.size() > 0) {
                        // Appends rather than replaces; a retry only follows a failure, which
                        // added nothing, so the list is still empty then.
                        parents.addAll(groupDeptVos);
                        if (parents.get(0).departmentList != null) {
                            children.addAll(parents.get(0).departmentList);
                        }
                        parentAdapter.notifyDataSetChanged();
                        childAdapter.notifyDataSetChanged();
                        mLoadViewHelper.showContent();
                    } else {
                        mLoadViewHelper.showEmpty();
                    }
                })
                .onFail((code, desc) -> {
                    // The error view's retry re-runs loadDepartments, which reuses the same
                    // HttpRequest.
                    mLoadViewHelper.showError(this::onRetryClick);
                })
                .execute(this);
    }

    private void onRetryClick(View view) {
        loadDepartments();
    }

    @Override
    public void onEventBus(Event event) {
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
