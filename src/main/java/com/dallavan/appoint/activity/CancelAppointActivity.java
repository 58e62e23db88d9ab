/*
 * Lets the user cancel a booked registration. It shows the booking's patient, doctor, department
 * and time, and offers a single-choice list of reasons read from the cancel_reason string array.
 * After a confirmation dialog it posts the cancel request. The booking arrives either as a
 * parcelable record or as a JSON string, and the record takes precedence; whichever is used
 * supplies the order number sent to the server. On success the page broadcasts a
 * CancelAppointSuccessEvent over EventBus and closes.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.appoint.model.CancelReasonVo;
import com.dallavan.appoint.model.OutModuleRecordVo;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 挂号取消预约订单
 */
@Route(path = "/appoint/CancelAppointActivity")
public class CancelAppointActivity extends BaseActivity {

    /**
     * Filled from intent extras by the injector above; bindAppointInfo reads appointRecord first
     * and falls back to appointRecordJson.
     */
    @Autowired(name = "appointRecordVo")
    AppointRecordVo appointRecord;
    @Autowired(name = "appointRecordJsonStr")
    String appointRecordJson;
    /**
     * Turns outpatientType into 2 instead of 1 in the cancel request.
     */
    @Autowired(name = "isCloud")
    boolean cloud;

    private List<CancelReasonVo> reasons = new ArrayList<>();
    /**
     * Text of the reason last tapped; it stays null until the user picks one, and while null the
     * submit button only shows a toast.
     */
    private String refundReason;
    /**
     * Set by bindAppointInfo from whichever booking source it used.
     */
    private String hisOrderNumber;
    private CommonAdapter<CancelReasonVo> reasonAdapter;
    private HttpRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_cancel);

        initViews();
        bindSubmit();
        // Must run after initViews, because loadReasons notifies the adapter that initReasonList
        // creates.
        loadReasons();
    }

    private void loadReasons() {
        String[] reasonArr = getResources().getStringArray(R.array.cancel_reason);
        for (String reason : reasonArr) {
            CancelReasonVo vo = new CancelReasonVo();
            vo.reason = reason;
            reasons.add(vo);
        }
        // One notify after the loop redraws all the reasons at once, instead of once per added
        // item.
        reasonAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        initToolbar("取消预约");
        bindAppointInfo();
        initReasonList();
    }

    /**
     * 绑定之前预约的信息
     */
    private void bindAppointInfo() {
        // With neither a record nor a non-empty JSON string, the page shows an error toast and
        // finishes, because there is no order number to cancel.
        if (appointRecord != null) {
            setText(R.id.name_tv, appointRecord.getNameCardStr());
            setText(R.id.doc_tv, appointRecord.doctorName);
            setText(R.id.dept_tv, appointRecord.departmentName);
            setText(R.id.time_tv, appointRecord.getDiagnoseTime());
            hisOrderNumber = appointRecord.hisOrderNumber;
        } else if (!TextUtils.isEmpty(appointRecordJson)) {
            // The JSON form is parsed with fastjson into OutModuleRecordVo, whose appointTime
            // field is shown where the record form uses getDiagnoseTime().
            OutModuleRecordVo vo = JSON.parseObject(appointRecordJson, OutModuleRecordVo.class);
            setText(R.id.name_tv, vo.getNameCardStr());
            setText(R.id.doc_tv, vo.doctorName);
            setText(R.id.dept_tv, vo.departmentName);
            setText(R.id.time_tv, vo.appointTime);
            hisOrderNumber = vo.hisOrderNumber;
        } else {
            ToastUtil.show("向取消预约页面传递参数有误");
            finish();
        }
    }

    private void initReasonList() {
        reasonAdapter = new CommonAdapter<CancelReasonVo>(mContext, R.layout.appoint_item_cancel_reason, reasons) {
            @Override
            protected void convert(ViewHolder viewHolder, CancelReasonVo item, int position) {
                viewHolder.setText(R.id.reason_tv, item.reason);
                viewHolder.setImageResource(R.id.select_iv, item.isSelect ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                // Only the last row hides its divider; with three reasons, position 2 equals size
                // - 1, so only that row hides it.
                viewHolder.setVisible(R.id.divider_view, position != reasons.size() - 1);
                // Tapping clears every selection, marks this row and redraws the whole list, so
                // exactly one tick shows; refundReason keeps the tapped text for submission.
                viewHolder.getItemView().setOnClickListener(v -> {
                    clearSelection();
                    item.isSelect = true;
                    notifyDataSetChanged();
                    refundReason = item.reason;
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(reasonAdapter);
    }

    private void clearSelection() {
        for (CancelReasonVo vo : reasons) {
            vo.isSelect = false;
        }
    }

    private void bindSubmit() {
        ClickUtil.setOnClickListener(findViewById(R.id.submit_tv), (v) -> {
            // A reason is required, and even then the request is sent only from the dialog's
            // positive button.
            if (refundReason == null) {
                ToastUtil.show("请选择取消原因");
                return;
            }

            new DialogViews.AlertDialogBuilder(mContext)
                    .setMessage("您确定取消预约吗？")
                    .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        submitCancel();
                    })
                    .setNegativeButton("取消", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    }).create()
                    .show();

        });
    }

    private void submitCancel() {

        // Cancelling the loading dialog aborts the in-flight request through cancelRequest.
        showLoadingDialog("取消中...", () -> cancelRequest());

        // Later submits reuse the HttpRequest created the first time.
        if (request == null) {
            request = new HttpRequest();
        }
        // hospitalCode comes only from the parcelable record, so with the JSON source it is sent
        // as null. outpatientType is 2 when cloud is set and 1 otherwise.
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/appointmentPayCancel")
                .addParam("hospitalCode", appointRecord != null ? appointRecord.hospitalCode : null)
                .addParam("hisOrderNumber", hisOrderNumber)
                .addParam("refundReason", refundReason)
                .addParam("outpatientType", cloud ? 2 : 1)
                .onSuccess((code, json, desc) -> {
                    // The loading dialog is dismissed before the toast, and the page then
                    // finishes.
                    dismissLoadingDialog();
                    ToastUtil.show(getString(R.string.appoint_cancel_appoint_success));
                    EventBus.getDefault().post(new Event("CancelAppointSuccessEvent"));
                    finish();
                })
                .onFail((code, desc) -> {
                    // On failure the server's description is shown and the page stays open, so the
                    // user can confirm again.
                    ToastUtil.show(desc);
                    dismissLoadingDialog();
                })
                .execute(this);
    }

    private void cancelRequest() {
        request.cancel();
    }
}
