/*
 * Screen for writing and submitting a free-text condition description tied to an appointment
 * record. onCreate reads recordId, enable and organizationId from the intent, wires the views,
 * then loads any saved text from the server into the editor. Four heading buttons append section
 * labels to the text, and a change stream caps it at 2000 characters. Submit sends the URL-encoded
 * text back, and on success it posts an event and closes. When enable is false the editor and
 * buttons are disabled and the submit button is hidden, giving a read-only view.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.appoint.view.ScrollEditText;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.view.DrawableTextView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑病情描述
 */
@Route(path = "/appoint/AppointClinicEditActivity")
public class AppointClinicEditActivity extends BaseActivity {

    /**
     * Appointment record number, sent to both endpoints as hisOrderNumber.
     */
    @Autowired
    String recordId;
    /**
     * Read-only mode when false; defaults to true when no extra is given.
     */
    @Autowired
    Boolean enable = true;
    @Autowired
    String organizationId;

    private ScrollEditText contentEdit;
    private DrawableTextView symptomBtn;//症状描述
    private DrawableTextView examBtn;//检查结果
    private DrawableTextView medicineBtn;//用药情况
    private DrawableTextView allergyBtn;//过敏情况
    private TextView submitView;

    /**
     * Each request object is created on first use and then reused, so repeated submits or loads
     * share one instance that the cancel callbacks can reach.
     */
    private HttpRequest submitRequest;
    private HttpRequest loadRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_clinic_edit);
        // Reads the extras again directly, so the fields are set here even without router
        // injection; enable falls back to true.
        enable = getIntent().getBooleanExtra("enable", true);
        recordId = getIntent().getStringExtra("recordId");
        organizationId = getIntent().getStringExtra("organizationId");
        initViews();
        bindListeners();
        // Runs after initViews so the loaded text has an editor to land in.
        loadPreDiagnosis();
    }

    private void initViews() {
        initToolbar("病情描述");
        contentEdit = findViewById(R.id.et_content);
        symptomBtn = findViewById(R.id.zzzc_tv);
        examBtn = findViewById(R.id.jzjg_tv);
        medicineBtn = findViewById(R.id.yyqk_tv);
        allergyBtn = findViewById(R.id.gmqk_tv);
        submitView = findViewById(R.id.submit_tv);

        contentEdit.setEnabled(enable);
        submitView.setVisibility(enable ? View.VISIBLE : View.GONE);
        symptomBtn.setEnabled(enable);
        examBtn.setEnabled(enable);
        medicineBtn.setEnabled(enable);
        allergyBtn.setEnabled(enable);

        // Every text change, including the programmatic setText calls below, passes through
        // limitLength.
        RxTextView.textChanges(contentEdit)
                .map(CharSequence::toString)
                .subscribe(this::limitLength);
    }

    /**
     * Truncates the text to its first 2000 characters and moves the caret to the end, so pasting
     * 2050 characters leaves 2000. The setText here emits another change, but the new text is
     * exactly 2000 long, so the check stops there.
     */
    private void limitLength(String content) throws Exception {
        if (content.length() > 2000) {
            contentEdit.setText(content.substring(0, 2000));
            Selection.setSelection(contentEdit.getText(), contentEdit.getText().length());
        }
    }

    private void bindListeners() {
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        // Each heading button sets its label alone when the editor is empty, otherwise appends it
        // on a new line. For example, "abc" becomes "abc", a newline, then 症状描述:. The other three
        // buttons follow the same pattern.
        symptomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strAppend = contentEdit.getText().toString();
                if(TextUtils.isEmpty(strAppend)){
                    contentEdit.setText("症状描述:");
                }else{
                    contentEdit.setText(strAppend + "\n症状描述:");
                }
                // The caret moves to the end so typing continues after the new label.
                int length = contentEdit.getText().length();
                contentEdit.setSelection(length);
            }
        });
        examBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strAppend = contentEdit.getText().toString();
                if(TextUtils.isEmpty(strAppend)){
                    contentEdit.setText("检查结果:");
                }else{
                    contentEdit.setText(strAppend + "\n检查结果:");
                }
                int length = contentEdit.getText().length();
                contentEdit.setSelection(length);
            }
        });
        medicineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strAppend = contentEdit.getText().toString();
                if(TextUtils.isEmpty(strAppend)){
                    contentEdit.setText("用药情况:");
                }else{
                    contentEdit.setText(strAppend + "\n用药情况:");
                }
                int length = contentEdit.getText().length();
                contentEdit.setSelection(length);
            }
        });
        allergyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strAppend = contentEdit.getText().toString();
                if(TextUtils.isEmpty(strAppend)){
                    contentEdit.setText("过敏情况:");
                }else{
                    contentEdit.setText(strAppend + "\n过敏情况:");
                }
                int length = contentEdit.getText().length();
                contentEdit.setSelection(length);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                submit();
            }
        });
    }

    /**
     * Text that is empty or whitespace-only is rejected with a toast before any request is made.
     */
    private void submit() {
        String strDesc = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(strDesc)) {
            Toast.makeText(this, "请详细描述症状，以便医生了解您的病情 ", Toast.LENGTH_SHORT).show();
            return;
        }
        // Cancelling the loading dialog cancels the submit that is in flight.
        showLoadingDialog("提交中...", this::cancelSubmit);
        if (submitRequest == null) {
            submitRequest = new HttpRequest();
        }
        submitRequest
                .setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/submitPreDiagnosis")
                .addParam("organizationId", organizationId)
                .addParam("preDiagnosisText", URLEncoder.encode(contentEdit.getText().toString().trim()))
                .addParam("hisOrderNumber", recordId)
                .onSuccess(this::onSubmitSuccess)
                .onFail(this::onSubmitError)
                .execute(this);
    }

    private void cancelSubmit() {
        submitRequest.cancel();
    }

    /**
     * On success, other screens are told through EventBus and this screen closes; the response
     * values are not used.
     */
    private void onSubmitSuccess(String code, String data, String message) {
        dismissLoadingDialog();
        EventBus.getDefault().post(new Event<>("ClinicEditSuccessEvent"));
        finish();
    }

    /**
     * On failure the screen stays open with the text intact, so the user can retry.
     */
    private void onSubmitError(int code, String message) {
        ToastUtil.show(message);
        dismissLoadingDialog();
    }

    private void loadPreDiagnosis() {
        showLoadingDialog("加载中...", this::cancelLoad);
        if (loadRequest == null) {
            loadRequest = new HttpRequest();
        }
        loadRequest
                .setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/appointment/getPreDiagnosisText")
                .addParam("hisOrderNumber", recordId)
                .addParam("organizationId", organizationId)
                .onSuccess(this::onPreDiagnosisLoaded)
                .onFail(this::onLoadError)
                .execute(this);
    }

    private void cancelLoad() {
        loadRequest.cancel();
    }

    /**
     * Empty data leaves the editor untouched. Decoded text longer than 2000 characters is cut by
     * limitLength when it is set.
     */
    private void onPreDiagnosisLoaded(String code, String data, String message) {
        dismissLoadingDialog();
        if(!TextUtils.isEmpty(data)){
            contentEdit.setText(URLDecoder.decode(data));
            contentEdit.setSelection(contentEdit.getText().length());
        }
    }

    private void onLoadError(int code, String message) {
        ToastUtil.show(message);
        dismissLoadingDialog();
    }
}
