/*
 * Shows one operation's details and notes for the patient held in OperationConfig. For the JKCS
 * user type, the OperationVo arrives in the Intent. For other types, it is fetched by operationId
 * from auth/operation/listQuery, and the first row is shown. When the Intent asks for guidance,
 * the place line can get an icon and a click that passes the place to a GuideVo or to the first
 * GuideDetailVo to navigate there.
 */
package com.dallavan.operationsearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.opbaselib.http.HttpManager;
import com.dallavan.opbaselib.http.exception.ApiException;
import com.dallavan.opbaselib.rx.RxUtil;
import com.dallavan.opcommon.activity.BaseActivity;
import com.dallavan.opcommon.http.BaseObserver;
import com.dallavan.opcommon.http.ResultConverter;
import com.dallavan.opcommon.util.ToastUtil;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.config.UserType;
import com.dallavan.operationsearch.model.GuideDetailVo;
import com.dallavan.operationsearch.model.GuideVo;
import com.dallavan.operationsearch.model.JkcsGuideDataVo;
import com.dallavan.operationsearch.model.OperationVo;

import java.util.List;

/**
 * This ARouter path lets other modules open the screen by string.
 */
@Route(path = "/operationsearch/DetailActivity")
public class OperationDetailActivity extends BaseActivity {

    private TextView patientNameView;
    private TextView operationStateView;
    private TextView operationNameView;
    private TextView operationTimeView;
    private TextView operatingRoomView;
    private TextView operativePlaceView;
    private TextView departmentNameView;
    private TextView tableNumberView;
    private TextView anestheticMethodView;
    private TextView surgeonView;
    private TextView anesthesiologistView;
    private TextView nurseView;
    private TextView considerationsView;
    private String operationId;
    private OperationVo operation;
    private GuideVo guideVo;
    private JkcsGuideDataVo jkcsGuideData;
    private boolean showGuide;
    private ImageView locationIconView;
    /**
     * Only the first entry is ever used, by navigateByGuideList.
     */
    private List<GuideDetailVo> guideDetails;
    
    @Override
    public int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_operation_detail;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        initTitle("手术详情");
        // Views are bound before any showOperation call below needs them.
        initViews();
        operationId = getIntent().getStringExtra("operationId");
        operation = getIntent().getParcelableExtra("item");
        guideVo = getIntent().getParcelableExtra("guideVo");
        jkcsGuideData = getIntent().getParcelableExtra("jkcsGuideDataVo");
        showGuide = getIntent().getBooleanExtra("isShowGuide", false);
        guideDetails = getIntent().getParcelableArrayListExtra("jkcsGuideList");
        // JKCS callers supply a ready item, so no request is made; other user types load by id.
        if (OperationConfig.getUserType() == UserType.JKCS) {
            showOperation(operation);
        } else {
            loadOperation(operationId);
        }
    }

    private void initViews() {
        patientNameView = findViewById(R.id.patient_name_tv);
        operationStateView = findViewById(R.id.operation_state_tv);
        operationNameView = findViewById(R.id.operation_name_tv);
        operationTimeView = findViewById(R.id.operation_time_tv);
        operatingRoomView = findViewById(R.id.operation_room_tv);
        operativePlaceView = findViewById(R.id.operation_location_tv);
        locationIconView = findViewById(R.id.operation_location_iv);
        departmentNameView = findViewById(R.id.operation_department_tv);
        tableNumberView = findViewById(R.id.operation_num_tv);
        anestheticMethodView = findViewById(R.id.operation_anesthetic_method_tv);
        surgeonView = findViewById(R.id.operation_doctor_tv);
        anesthesiologistView = findViewById(R.id.anesthesiologist_tv);
        nurseView = findViewById(R.id.operation_nurse_tv);
        considerationsView = findViewById(R.id.operation_note_tv);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id and item are re-read here; the guide extras and showGuide from the first
        // Intent remain in force. A null value leaves the screen unchanged.
        this.operationId = intent.getStringExtra("operationId");
        this.operation = intent.getParcelableExtra("item");
        if (OperationConfig.getUserType() == UserType.JKCS) {
            if (operation != null) {
                showOperation(operation);
            }
        } else {
            if (operationId != null) {
                loadOperation(operationId);
            }
        }
    }

    private void loadOperation(String operationId) {
        HttpManager client = HttpManager.getInstance();
        // The response is converted to List<OperationVo> and composed with
        // RxUtil.applyLifecycle(this, this) before subscribing.
        client.url("auth/operation/listQuery")
                .param("hospitalCode", OperationConfig.getHospitalCode())
                .param("queryType", 4)
                .param("operationId", operationId)
                .post(new ResultConverter<List<OperationVo>>() {

                })
                .compose(RxUtil.applyLifecycle(this, this))
                .subscribe(new BaseObserver(){

                    @Override
                    protected void onSuccess(Object o) {
                        // BaseObserver is used raw, so the result arrives as Object and is cast
                        // back to the list type the ResultConverter produced.
                        onListLoaded((List<OperationVo>)o);
                    }

                    protected void onListLoaded(List<OperationVo> operations) {
                        // On a null or empty result, a toast is shown and the fields keep their
                        // previous text; otherwise only the first operation is displayed.
                        if (operations == null || operations.isEmpty()) {
                            ToastUtil.show("返回数据为空");
                        } else {
                            showOperation(operations.get(0));
                        }
                    }

                    @Override
                    public void onError(ApiException ex) {
                        ToastUtil.show(ex.getMessage());
                    }
                });
    }

    private void showOperation(OperationVo operation) {
        // The patient name comes from OperationConfig, not from the operation record.
        patientNameView.setText(OperationConfig.getPatient().getPatientName());
        operationStateView.setText(valueOrDash(operation.statusStr));
        operationNameView.setText(valueOrDash(operation.operationName));
        operationTimeView.setText(valueOrDash(operation.operativeTime));
        operatingRoomView.setText(valueOrDash(operation.operatingRoom));
        operativePlaceView.setText(valueOrDash(operation.operativePlace));
        departmentNameView.setText(valueOrDash(operation.departmentName));
        tableNumberView.setText(valueOrDash(operation.tableNumber));
        anestheticMethodView.setText(valueOrDash(operation.anestheticMethods));
        surgeonView.setText(valueOrDash(operation.surgeon));
        anesthesiologistView.setText(valueOrDash(operation.anesthesiologist));
        nurseView.setText(valueOrDash(operation.nurse));
        // Notes fall back to a fixed placeholder text instead of the dash.
        considerationsView.setText(operation.considerations != null ? operation.considerations : "暂无注意事项");
        if (showGuide) {
            // For HWLYY, the icon depends on the zhenqu flag, but the click listener is attached
            // either way; navigateByGuide rechecks the flag before navigating.
            if (OperationConfig.getUserType() == UserType.HWLYY) {
                if (OperationConfig.isZhenquGuide()) {
                    locationIconView.setVisibility(View.VISIBLE);
                    locationIconView.setImageResource(R.drawable.zhenqu_icon_guide);
                } else {
                    locationIconView.setVisibility(View.GONE);
                }
                operativePlaceView.setOnClickListener(view -> navigateByGuide(operation, view));
            } else {
                // Other user types need a non-empty buildingId and at least one guide detail.
                // Otherwise, no icon is shown and no click listener is set.
                if (TextUtils.isEmpty(jkcsGuideData.buildingId) == false && guideDetails != null && guideDetails.size() > 0) {
                    locationIconView.setVisibility(View.VISIBLE);
                    locationIconView.setImageResource(R.drawable.jkcs_icon_guide);
                    operativePlaceView.setOnClickListener(view -> navigateByGuideList(operation, view));
                } else {
                    locationIconView.setVisibility(View.GONE);
                }
            }
        } else {
            locationIconView.setVisibility(View.GONE);
            // This strips any compound drawables from the place text, so no guide hint is shown
            // when guidance is off.
            operativePlaceView.setCompoundDrawables(null, null, null, null);
        }
    }

    private void navigateByGuide(OperationVo operation, View view) {
        if (OperationConfig.isZhenquGuide()) {
            guideVo.gotoDestination(operation.operativePlace);
        }
    }

    private void navigateByGuideList(OperationVo operation, View view) {
        // The first guide detail navigates, using the building id from jkcsGuideData and the
        // operation's place.
        GuideDetailVo guideDetailVo = guideDetails.get(0);
        guideDetailVo.gotoDestination(this, jkcsGuideData.buildingId, operation.operativePlace);
    }

    private String valueOrDash(String value) {
        // Only null is replaced; an empty string is shown as it is.
        return value == null ? "——" : value;
    }
}
