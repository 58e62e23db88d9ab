/*
 * Sets up a phone field with a clear button, a space filter and a handler that hides the keyboard
 * on touch. A confirm button checks the text for emptiness and then with StringUtils.isPhoneNumber
 * before posting it. Every EventBus subscriber that accepts a String receives the result.
 */
package com.dallavan.mhealthp.healthcard.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.activity.base.HcardBaseActivity;
import com.dallavan.mhealthp.healthcard.c.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits a phone number prefilled from the "value" extra. A valid number is posted on EventBus as a
 * String, and the screen closes.
 */
public class MyPhoneSettingActivity extends HcardBaseActivity {
    View mainView;
    EditText phoneEdit;
    ImageView clearButton;
    private TextView confirmButton;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myphone_setting);
        // When the extra is absent, phone is null and the field starts empty.
        phone =getIntent().getStringExtra("value");
        initView();
    }

    private void initView() {
        initToolbar("手机号修改");
        mainView =   findViewById(R.id.mainView);
        phoneEdit =  (EditText)findViewById(R.id.edit);
        clearButton = (ImageView)findViewById(R.id.clear);
        phoneEdit.setHint("请输入手机号");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        confirmButton = (TextView)findViewById(R.id.tv_confirm);

        if (!StringUtils.isEmpty(phone)) {
            phoneEdit.setText(""+phone);
        }

        // The watcher is added after the prefill, so that setText does not trigger it and the
        // clear button keeps its layout visibility until the first edit.
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneEdit.getText().toString().length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        // Any touch on the main view hides the soft keyboard; returning false leaves the event
        // unconsumed for normal handling.
        mainView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(),
                        0);
                return false;
            }
        });

        InputFilter filter = new InputFilter() {

            // When the inserted source equals a single-space string, returning "" drops it;
            // returning null accepts the input as typed. A pasted "1 2" is not equal to " ", so it
            // is kept.
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                if (source.equals(" ")) {
                    return "";
                }

                return null;
            }
        };
        // setFilters replaces any filters the field already had, including any set from the
        // layout.
        phoneEdit.setFilters(new InputFilter[]{ filter });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Emptiness is checked before format. Both failures refocus the field and show a
              // toast, and only a number that passes both checks is posted and closes the screen.
              if (StringUtils
                        .isEmpty(phoneEdit.getText().toString())) {
                    phoneEdit.requestFocus();
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT)
                            .show();
                }  else if (!StringUtils.isPhoneNumber(phoneEdit
                        .getText().toString())) {
                    // 数据正确性核对
                    phoneEdit.requestFocus();
                    Toast.makeText(mContext, "手机号不合法", Toast.LENGTH_SHORT)
                            .show();
                } else {

                  EventBus.getDefault().post(phoneEdit.getText().toString());
                  finish();
                }
            }
        });

    }

}
