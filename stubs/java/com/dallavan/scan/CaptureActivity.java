/*
 * Stand-in for the QR code scanner behind the route /scan/CaptureActivity, which reads codes with
 * the device's camera. Here the code's text is typed in; confirming hands it on as the scanner
 * does: Event("ScanSucceedEvent" + tag, text), tag being the caller's "tag" extra (none: ""). On
 * closing it posts Event("ScanActivityClosedEvent").
 */
package com.dallavan.scan;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/scan/CaptureActivity")
public class CaptureActivity extends AppCompatActivity {

    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeEdit = new EditText(this);
        codeEdit.setHint("二维码内容");
        Button confirmButton = new Button(this);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(v -> onCodeRead(codeEdit.getText().toString()));
        layout.addView(codeEdit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(confirmButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }

    private void onCodeRead(String code) {
        String tag = getIntent().getStringExtra("tag");
        EventBus.getDefault().post(new Event<>("ScanSucceedEvent" + (tag == null ? "" : tag), code));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new Event<>("ScanActivityClosedEvent"));
    }
}
