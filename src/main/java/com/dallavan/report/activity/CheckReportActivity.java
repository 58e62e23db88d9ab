/*
 * Lists check reports for one family member page by page and opens the detail screen for a tapped
 * row. BaseLoadMoreActivity drives the paging: loadData posts the member's patient code and
 * identity card data with pageIndex and a page size of 10, and the parsed list field goes to
 * onDataLoaded. Each row passes its own requestId and hospitalCode, together with this screen's
 * source, to CheckDetailActivity.
 */
package com.dallavan.report.activity;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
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
import com.dallavan.report.model.CheckVo;

import java.util.List;

@SuppressWarnings("ConstantConditions")
@Route(path = "/report/CheckReportActivity")
public class CheckReportActivity extends BaseLoadMoreActivity<CheckVo> {

    //家庭成员结构体
    @Autowired(name = "familyVo")
    FamilyVo family;

    @Autowired(name = "source")
    int source;

    @Override
    protected void initViews() {
        initToolbar(getString(R.string.report_check_report));
        initRecycler();
    }

    @Override
    protected CommonAdapter<CheckVo> createAdapter() {
        return new CommonAdapter<CheckVo>(mContext, R.layout.report_item_common, items) {
            @Override
            protected void convert(ViewHolder holder, CheckVo item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder holder, CheckVo item, int position) {
                holder.setText(R.id.item_name_tv, item.checkName);
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.date_tv, item.getCheckDate(item.checkTime));
                // The divider is hidden only on the last row of the current items.
                holder.setVisible(R.id.divider_view, position != items.size() - 1);
                ClickUtil.setOnClickListener(holder.getItemView(), view -> onItemClick(item, view));
            }

            private void onItemClick(CheckVo item, View v) {
                ARouter.getInstance().build("/report/CheckDetailActivity")
                        .withString("requestId", item.requestId)
                        .withString("hospitalCode", item.hospitalCode)
                        .withInt("source", source)
                        .navigation();
            }
        };
    }

    @Override
    protected void loadData() {
        // family must be non-null here, because its patient code and card fields are read
        // directly.
        requestHelper.setUrl("auth/checkreport/getCheckReport")
                .setType(HttpRequest.RequestType.JSON)
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                // 未传source时传空串
                .addParam("source", source != 0 ? source : "")
                .addParam("patientCode", family.patientcode)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .addParam("pageNo", pageIndex)
                .addParam("pageSize", 10)
                .onSuccess((tag, response, extraData) -> handleResponse(tag, response, extraData))
                .onFail((errorNo, msg) -> handleError(errorNo, msg))
                .onFinish(() -> finishLoading())
                .execute(this);
    }

    private void handleResponse(String tag, String response, String extraData) {
        JSONObject jsonObject = JSON.parseObject(response);
        // fastjson's parseObject yields null for an empty response, which shows the empty state
        // instead of calling onDataLoaded.
        if (jsonObject == null) {
            showEmpty();
        } else {
            // Only the list field is parsed into CheckVo objects; paging decisions are left to
            // onDataLoaded.
            List<CheckVo> list = JSON.parseArray(jsonObject.getString("list"), CheckVo.class);
            onDataLoaded(list);
        }
    }

    /**
     * The error number is dropped, and only the message reaches onLoadError.
     */
    private void handleError(int errorNo, String msg) {
        onLoadError(msg);
    }
}
