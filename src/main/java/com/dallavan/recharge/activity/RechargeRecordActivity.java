/*
 * Lists the selected member's outpatient transactions with pull-to-refresh; the swipe-refresh base
 * class provides the list, adapter, loader and loading view. family is filled by the generated
 * ARouter injector from the familyVo extra, and initData reads it for the header. Each refresh
 * calls the same queryAccount endpoint as the account screen and flattens the consumption details
 * into parent and child rows in dataList, which AccountAdapter displays. Tapping a child row that
 * has a trade number opens its detail screen.
 */
package com.dallavan.recharge.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseSwipeRefreshActivity;
import com.dallavan.common.model.AccountVo;
import com.dallavan.common.model.ConsumptionDetailVo;
import com.dallavan.common.model.ConsumptionItemVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.recharge.R;
import com.dallavan.recharge.adapter.AccountAdapter;
import com.dallavan.recharge.model.AdapterVo;

import java.util.List;

/**
 * @package com.dallavan.recharge.activity
 * <p/>
 * 门诊交易记录
 */
@Route(path = "/recharge/RechargeRecordActivity")
public class RechargeRecordActivity extends BaseSwipeRefreshActivity<AdapterVo> {

    /**
     * Not private, so the generated injector can assign it directly.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    @Override
    protected int getLayoutId() {
        return R.layout.recharge_activity_record;
    }

    @Override
    protected void initData() {
        initToolbar("门诊交易记录");
        ((TextView) findViewById(R.id.name_tv)).setText(family.getNameAndCardNumber());
        // Builds the list through the base class before the click listener is attached to its
        // adapter.
        initRecyclerView();
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes dataList, the same list the adapter renders, so parent and
                // child rows share one sequence of positions.
                ConsumptionItemVo consumptionItemVo = dataList.get(position).childVo;
                if (!TextUtils.isEmpty(consumptionItemVo.tradeNo)) {
                    ARouter.getInstance().build("/recharge/RecordDetailActivity")//详情
                            .withParcelable("familyVo", family)
                            .withParcelable("consumptionItemVo", consumptionItemVo)
                            .navigation();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    protected MultiItemTypeAdapter<AdapterVo> createAdapter() {
        // The adapter shares dataList, so rebuilding that list in place and notifying is enough to
        // refresh.
        return new AccountAdapter(mContext, dataList);
    }

    /**
     * 账户查询交易记录
     */
    @Override
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // dataLoader comes from the base class and is reused on each pull; if no member is
                // set, an empty patientCode is sent.
                dataLoader.setType(HttpRequest.RequestType.JSON)
                        .setUrl("auth/hisaccount/queryAccount")
                        .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                        .addParam("source", 1)
                        .addParam("uid", UserSession.getLoginUser().id)
                        .addParam("patientCode", family != null ? family.patientcode : "")
                        .onSuccess(this::onQuerySuccess)
                        .onFail(this::onQueryError)
                        .onFinish(this::onRequestFinish)
                        .execute(this);
            }

            private void onQuerySuccess(String code, String body, String message) {
                AccountVo accountVo = JSON.parseObject(body, AccountVo.class);
                if (accountVo != null) {
                    List<ConsumptionDetailVo> consumptionDetails = accountVo.consumptionDetail;
                    if (consumptionDetails != null && consumptionDetails.size() > 0) {
                        showConsumptionDetails(consumptionDetails);
                    } else {
                        // An empty history shows the empty view with the refresh listener as its
                        // retry action.
                        mLoadViewHelper.showEmpty(refreshListener);
                    }
                } else {
                    ToastUtil.show(getString(R.string.common_account_query_failed));
                    // A body that parses to null is shown as an error, with a retry that calls
                    // refresh.
                    mLoadViewHelper.showError(this::onEmptyRetryClick);
                }
            }

            private void onEmptyRetryClick(View view) {
                refresh();
            }

            private void onQueryError(int code, String message) {
                ToastUtil.show(message);
                mLoadViewHelper.showError(this::onErrorRetryClick);
            }

            private void onErrorRetryClick(View view) {
                refresh();
            }

            private void onRequestFinish() {
                // Runs after success or failure and clears the loading view.
                mLoadViewHelper.hideLoading();
            }
        };
    }

    private void showConsumptionDetails(List<ConsumptionDetailVo> consumptionDetailVos) {
        // Rows are built on the UI thread, where the adapter reads them. The adapter is notified
        // afterwards, on the UI thread.
        runOnUiThread(() -> {
            buildAdapterItems(consumptionDetailVos);
        });
    }

    private void buildAdapterItems(List data) {
        // Rows are rebuilt from scratch, so repeated refreshes do not duplicate entries.
        dataList.clear();
        // Each detail yields a parent row followed by its items; for example, one detail with 2
        // items gives P, C, C(last).
        for (ConsumptionDetailVo detail : (List<ConsumptionDetailVo>) data) {
            AdapterVo parentItem = new AdapterVo();
            parentItem.isParent = true;
            parentItem.parentVo = detail;
            dataList.add(parentItem);
            for (int i = 0; i < detail.consumptionItems.size(); i++) {
                ConsumptionItemVo child = detail.consumptionItems.get(i);
                // Flags the final child of each group on the item object itself.
                child.isLastOne = i == detail.consumptionItems.size() - 1;
                AdapterVo temp = new AdapterVo();
                temp.isParent = false;
                temp.childVo = child;
                dataList.add(temp);
            }
        }
        // This already runs on the UI thread, so runOnUiThread runs refreshAdapter immediately
        // instead of posting it.
        runOnUiThread(this::refreshAdapter);
    }

    private void refreshAdapter() {
        // Notifying before showContent means the list is revealed with the rebuilt rows.
        adapter.notifyDataSetChanged();
        mLoadViewHelper.showContent();
    }
}
