/*
 * Lists past hospitalization records for the family member chosen in ChangeFamilyLayout, keeping
 * only records whose status is 2. Picking a member stores it in family and calls refreshData, and
 * loadData then queries that member's records and passes the filtered list to onDataLoaded. Each
 * row shows the date, department, the logged-in user's hospital title and the total fee. Tapping a
 * row routes to the history detail screen with the member's card type and number, the record
 * number and its date.
 */
package com.dallavan.inventory.activity;

import android.text.Spannable;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.callback2.FamilyCallback;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.PriceFormatUtils;
import com.dallavan.common.view.ChangeFamilyLayout;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.ZyfyHistoryCostVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/zyfy/ZyfyHistoryActivity")
public class ZyfyHistoryActivity extends BaseRvActivity<ZyfyHistoryCostVo> implements FamilyCallback {
    private ChangeFamilyLayout changeFamilyLayout;
    /**
     * Set only by onFamilySelected; loadData and openDetail read its card fields, so it must be
     * non-null before either runs.
     */
    private FamilyVo family;

    @Override
    protected int getLayoutId() {
        return R.layout.zyfy_activity_history;
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setTranslucent(this);
        initToolbar(getString(R.string.zyfy));
        StatusBarUtil.setNavigationIcon(mToolbar, R.drawable.base_back_white);
        StatusBarUtil.setToolbarPadding(this, mToolbar);
        changeFamilyLayout = (ChangeFamilyLayout) findViewById(R.id.change_family_layout);
        // Registers this activity as the callback, so a member picked in the layout arrives at
        // onFamilySelected.
        changeFamilyLayout.setChangeFamilyCallback(this);
    }

    @Override
    protected MultiItemTypeAdapter<ZyfyHistoryCostVo> createAdapter(List<ZyfyHistoryCostVo> items) {
        return new CommonAdapter<ZyfyHistoryCostVo>(mContext, R.layout.zyfy_item_history_list, items) {

            @Override
            protected void convert(ViewHolder holder, ZyfyHistoryCostVo item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder holder, ZyfyHistoryCostVo item, int position) {
                // formatPrice returns a Spannable, but only its text reaches the TextView through
                // toString, so any styling is dropped.
                Spannable price = PriceFormatUtils.formatPrice(item.totalFee, 13, 16);
                // The divider is hidden only on the last row, checked against the activity's items
                // list. Every row shows the same hospital title, taken from the logged-in user.
                holder.setText(R.id.date_tv, item.inDate)
                        .setText(R.id.hospital_tv, UserSession.getLoginUser().title)
                        .setVisible(R.id.divider_view, position != ZyfyHistoryActivity.this.items.size() - 1)
                        .setText(R.id.department_tv, item.departmentName)
                        .setText(R.id.amount_tv, price.toString());
                holder.getItemView().setOnClickListener(v -> openDetail(item, v));
            }

            private void openDetail(ZyfyHistoryCostVo item, View view) {
                // Sends the member's card type and number together with the record's number and
                // date; costDate carries the record's inDate.
                ARouter.getInstance().build("/zyfy/ZyfyHistoryDetailActivity")
                        .withString("patientIdentityCardType", family.cardtype)
                        .withString("patientIdentityCardNumber", family.idcard)
                        .withString("inHospitalRecordNumber", item.inHospitalRecordNumber)
                        .withString("costDate", item.inDate)
                        .navigation();
            }
        };
    }

    @Override
    protected void loadData() {
        // queryType is sent as the fixed value "2", and ClickUtil.bindLifecycle ties the request
        // to this activity's lifecycle.
        HttpClient.getInstance().url("auth/hospitalization/listHospitalizationRecord")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("queryType", "2")
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .request(new ObjectResponseParser<List<ZyfyHistoryCostVo>>() {
                })
                .compose(ClickUtil.bindLifecycle(this, this))
                .subscribe(new ApiObserver<List<ZyfyHistoryCostVo>>() {
                    @Override
                    protected void onSuccess(List<ZyfyHistoryCostVo> data) {
                        showRecords(data);
                    }

                    protected void showRecords(List<ZyfyHistoryCostVo> data) {
                        List<ZyfyHistoryCostVo> newList = new ArrayList<>();
                        if (data != null) {
                            for (ZyfyHistoryCostVo item : data) {
                                // Only records with status 2 are kept. If none match, an empty
                                // list still goes to onDataLoaded, while a null response shows the
                                // empty view directly.
                                if (item.status == 2) {
                                    newList.add(item);
                                }
                            }
                            onDataLoaded(newList);
                        } else {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        // Failures pass the exception message to onLoadError.
                        onLoadError(e.getMessage());
                    }
                });
    }

    @Override
    protected View getLoadView() {
        return findViewById(R.id.load_layout);
    }

    @Override
    public void onFamilySelected(FamilyVo family) {
        // Each selection replaces family and reloads the list for that member.
        this.family = family;
        refreshData();
    }

    @Override
    protected boolean shouldDeferLoad() {
        return true;
    }
}
