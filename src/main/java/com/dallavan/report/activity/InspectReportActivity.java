/*
 * Lists one family member's inspection reports page by page and opens the detail screen for a
 * tapped row. The load-more base class drives paging: it calls loadData with the current
 * pageIndex. The callbacks set up there pass parsed rows to onDataLoaded, errors to onLoadError
 * and completion to finishLoading. Rows are drawn from the inherited items list, which the adapter
 * is built on.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseLoadMoreActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.report.R;
import com.dallavan.report.model.InspectVo;

@Route(path = "/report/InspectReportActivity")
public class InspectReportActivity extends BaseLoadMoreActivity<InspectVo> {
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    @Autowired(name = "source")
    int source;

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.report_inspect_report));
        initRecycler();
    }

    @Override
    protected CommonAdapter<InspectVo> createAdapter() {
        return new CommonAdapter<InspectVo>(mContext, R.layout.report_item_common, items) {
            @Override
            protected void convert(ViewHolder holder, InspectVo vo, int position) {
                holder.setText(R.id.item_name_tv, vo.inspectName);
                holder.setText(R.id.dept_tv, vo.departmentName);
                holder.setText(R.id.date_tv, vo.getInspectDate());
                holder.setVisible(R.id.divider_view, position != items.size() - 1);
                // Sends the row's inspectId and this screen's source under the names that
                // InspectDetailActivity's injection reads.
                ClickUtil.setOnClickListener(holder.getItemView(), view -> {
                    ARouter.getInstance().build("/report/InspectDetailActivity")
                            .withString("inspectId", vo.inspectId)
                            .withInt("source", source).navigation();
                });
            }
        };
    }

    @Override
    protected void loadData() {
        // Sent as JSON with ten rows per page; a source of 0 is sent as an empty string instead of
        // 0. The family member's patient code, card type and card number identify whose reports
        // are listed.
        requestHelper.setUrl("auth/inspectionreport/getInspectionReport")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("organizationId", UserSession.getLoginUser().getHospitalCode())
                .addParam("source", source == 0 ? "" : source)
                .addParam("patientId", familyVo.patientcode)
                .addParam("cardType", familyVo.cardtype)
                .addParam("cardNumber", familyVo.idcard)
                .addParam("pageNo", pageIndex)
                .addParam("pageSize", 10)
                .onSuccess((i, s, requestTag) -> onListResponse(i, s, requestTag))
                .onFail((i, s) -> onListError(i, s))
                .onFinish(() -> finishLoading())
                .execute(this);
    }

    /**
     * The second argument holds the response body, and it is parsed as a JSON object; if parsing
     * yields null, the empty state is shown and nothing is added.
     */
    private void onListResponse(String requestTag, String object, String message) {
        JSONObject object1 = JSON.parseObject(object);
        if (object1 == null) {
            showEmpty();
            return;
        }
        // The object's "list" field holds the reports for this page.
        onDataLoaded(JSON.parseArray(object1.getString("list"), InspectVo.class));
    }

    /**
     * Only the string argument is forwarded, to the base class's error handling.
     */
    private void onListError(int i, String requestTag) {
        onLoadError(requestTag);
    }
}
