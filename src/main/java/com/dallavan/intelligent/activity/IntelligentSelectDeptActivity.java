/*
 * Lists the departments passed in the "deptList" extra, one row per department showing its name.
 * Tapping a row converts it into DeptVo and HospAreaVo and opens the doctor list. The screen
 * closes on AppointSuccessEvent.
 */
package com.dallavan.intelligent.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.intelligent.R;
import com.dallavan.intelligent.model.IntelligentDeptVo;

import java.util.List;

@Route(path = "/intelligent/IntelligentSelectDeptActivity")
public class IntelligentSelectDeptActivity extends BaseActivity {
    private List<IntelligentDeptVo> deptList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligent_activity_select_dept);
        // Read from the same extra key IntelligentActivity fills when more than one department
        // matches; it is read before initViews so that the adapter gets the list.
        deptList = getIntent().getParcelableArrayListExtra("deptList");
        initViews();
    }

    private void initViews() {
        initToolbar("选择科室");

        // Each row is built from the intelligent_item_select_dept layout, with convert delegating
        // to bindDept.
        final CommonAdapter<IntelligentDeptVo> adapter = new CommonAdapter<IntelligentDeptVo>(mContext, R.layout.intelligent_item_select_dept, deptList) {
            @Override
            protected void convert(ViewHolder holder, IntelligentDeptVo item, int position) {
                bindDept(holder, item, position);
            }

            protected void bindDept(ViewHolder holder, final IntelligentDeptVo deptVo, int position) {
                holder.setText(R.id.dept_tv, deptVo.departmentName);
                // Each row's listener captures its own department, so a tap opens the department
                // that row shows even after views are recycled.
                holder.getItemView().setOnClickListener(v -> openDocList(deptVo, v));
            }

            private void openDocList(IntelligentDeptVo deptVo, View v) {
                // Same conversion as IntelligentActivity's single-match path: departmentCode
                // becomes departmentId, and the hospital code and name fill HospAreaVo.
                DeptVo conventDeptVo = new DeptVo();
                conventDeptVo.departmentId = deptVo.departmentCode;
                conventDeptVo.departmentName = deptVo.departmentName;
                HospAreaVo hospAreaVo = new HospAreaVo();
                hospAreaVo.code = deptVo.hospitalCode;
                hospAreaVo.title = deptVo.hospitalName;
                ARouter.getInstance()
                        .build("/appoint/DocListActivity")
                        .withParcelable("deptVo", conventDeptVo)
                        .withParcelable("hospAreaVo", hospAreaVo)
                        .navigation();
            }
        };
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Lays the rows out as a plain linear list.
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerview.setAdapter(adapter);
    }

    @Override
    public void onEventBus(Event event) {
        // Closes this picker once an appointment succeeds.
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
