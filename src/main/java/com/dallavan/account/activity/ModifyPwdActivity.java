/*
 * Changes the account password from a form with old, new and confirm fields. Text-change
 * subscriptions keep three string fields in step with the inputs. Eye icons switch each field
 * between masked and plain text, tracking the state in a Boolean view tag. Submit runs
 * validateForm, which stops at the first failed rule and otherwise sends both passwords encrypted;
 * success shows a toast and closes the screen.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.R;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.StringUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

@Route(path = "/account/ModifyPwdActivity")
public class ModifyPwdActivity extends BaseActivity {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    // tag: true=明文（显示）, false=密文（隐藏）
    private ImageView oldPwdToggle;
    private ImageView newPwdToggle;
    private ImageView confirmPwdToggle;

    private TextView submitView;

    /**
     * Copies of the three inputs, written by the text-change subscriptions; validateForm reads
     * these rather than the views.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private HttpRequest modifyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings while a password
        // may be shown in plain text.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.account_activity_modify_pwd);
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar(getString(R.string.account_modify_pwd));

        oldPwdEdit = findViewById(R.id.old_pwd_edt);
        newPwdEdit = findViewById(R.id.new_pwd_edt);
        confirmPwdEdit = findViewById(R.id.confirm_pwd_edt);

        oldPwdToggle = findViewById(R.id.old_pwd_show_iv);
        newPwdToggle = findViewById(R.id.new_pwd_show_iv);
        confirmPwdToggle = findViewById(R.id.confirm_pwd_show_iv);

        submitView = findViewById(R.id.submit_tv);

        // Tags start false to match masked fields; the toggle handlers cast the tag to boolean, so
        // it must be set before any click.
        oldPwdToggle.setTag(false);
        newPwdToggle.setTag(false);
        confirmPwdToggle.setTag(false);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // RxTextView.textChanges emits the current text on subscribe and then every change, so the
        // copies hold strings from the start rather than null.
        RxTextView.textChanges(oldPwdEdit)
            .map(CharSequence::toString)
            .subscribe(this::setOldPassword);
        RxTextView.textChanges(newPwdEdit)
            .map(CharSequence::toString)
            .subscribe(this::setNewPassword);
        RxTextView.textChanges(confirmPwdEdit)
            .map(CharSequence::toString)
            .subscribe(this::setConfirmPassword);
        oldPwdToggle.setOnClickListener(this::onOldToggleClick);
        newPwdToggle.setOnClickListener(this::onNewToggleClick);
        confirmPwdToggle.setOnClickListener(this::onConfirmToggleClick);
        ClickUtil.setOnClickListener(submitView, this::onSubmitClick);
    }

    private void setOldPassword(String s) throws Exception {
        oldPassword = s;
    }

    private void setNewPassword(String s) throws Exception {
        newPassword = s;
    }

    private void setConfirmPassword(String s) throws Exception {
        confirmPassword = s;
    }

    // ---- 眼睛切换 ----

    private void onOldToggleClick(View v) {
        // true means the field is shown in plain text, so a click masks it, and false unmasks it;
        // the other two toggles repeat this logic for their own field.
        boolean isVisible = (boolean) oldPwdToggle.getTag();

        if (isVisible) {
            oldPwdToggle.setImageResource(R.drawable.account_pwd_hide);
            oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            oldPwdToggle.setImageResource(R.drawable.account_pwd_show);
            oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // 切换后光标定位到末尾
        Editable editable = oldPwdEdit.getText();
        Selection.setSelection(editable, editable.length());

        oldPwdToggle.setTag(!isVisible);
    }

    private void onNewToggleClick(View v) {
        boolean isVisible = (boolean) newPwdToggle.getTag();

        if (isVisible) {
            newPwdToggle.setImageResource(R.drawable.account_pwd_hide);
            newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            newPwdToggle.setImageResource(R.drawable.account_pwd_show);
            newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // Changing the input type can move the cursor, so the selection is set to the end of the
        // text again.
        Editable editable = newPwdEdit.getText();
        Selection.setSelection(editable, editable.length());

        newPwdToggle.setTag(!isVisible);
    }

    private void onConfirmToggleClick(View v) {
        boolean isVisible = (boolean) confirmPwdToggle.getTag();

        if (isVisible) {
            confirmPwdToggle.setImageResource(R.drawable.account_pwd_hide);
            confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            confirmPwdToggle.setImageResource(R.drawable.account_pwd_show);
            confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        Editable editable = confirmPwdEdit.getText();
        Selection.setSelection(editable, editable.length());

        confirmPwdToggle.setTag(!isVisible);
    }

    // ---- 提交校验 ----

    private void onSubmitClick(View v) {
        validateForm();
    }

    private void validateForm() {
        // 1. 原密码不为空
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.show("请输入原密码");
            KeyboardUtils.showSoftInput(mContext, oldPwdEdit);
            return;
        }

        // 2. 新密码不为空
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show("请输入新密码");
            KeyboardUtils.showSoftInput(mContext, newPwdEdit);
            return;
        }

        // 3. 确认密码不为空
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.show("请输入确认密码");
            KeyboardUtils.showSoftInput(mContext, confirmPwdEdit);
            return;
        }

        // 4. 密码长度必须为 6-20 位
        if (newPassword.length() < 6 || newPassword.length() > 20) {
            // For example "abc12" has 5 characters and stops here, and a 21-character entry does
            // too; the empty checks above ensure newPassword is non-empty.
            ToastUtil.show("新密码不符合规则，请重新输入");
            KeyboardUtils.showSoftInput(mContext, newPwdEdit);
            return;
        }

        // 5. 新密码与原密码不能相同
        if (oldPassword.equals(newPassword)) {
            ToastUtil.show("新密码不能与原密码相同，请重新输入");
            KeyboardUtils.showSoftInput(mContext, newPwdEdit);
            return;
        }

        // 6. 确认密码必须与新密码一致
        if (!newPassword.equals(confirmPassword)) {
            ToastUtil.show("确认密码和新密码不一致，请重新输入");
            KeyboardUtils.showSoftInput(mContext, confirmPwdEdit);
            return;
        }

        // The last rule is delegated to StringUtils.isValidPassword and runs only after the
        // length, difference and match rules have passed.
        if (!StringUtils.isValidPassword(newPassword)) {
            ToastUtil.showLong(getString(R.string.account_pwd_is_not_legal));
            KeyboardUtils.showSoftInput(mContext, newPwdEdit);
            return;
        }

        // 通过校验，调用接口
        requestModify();
    }

    private void requestModify() {
        // Cancelling the loading dialog cancels the request through the reused field.
        showLoadingDialog(this::cancelModifyRequest);
        if (modifyRequest == null) {
            modifyRequest = new HttpRequest();
        }
        // Both passwords are encrypted with EncryptUtil before sending; the confirm value is only
        // checked locally and never sent.
        modifyRequest.setType(HttpRequest.RequestType.FORM)
            .setUrl("auth/ainfo/modifypassword")
            .addParam("oldpwd", EncryptUtil.encrypt(oldPassword))
            .addParam("newpwd", EncryptUtil.encrypt(newPassword))
            .onSuccess(this::onModifySuccess)
            .onFail(ModifyPwdActivity::onModifyError)
            .onFinish(this::dismissLoadingDialog)
            .execute(this);
    }

    private void cancelModifyRequest() {
        modifyRequest.cancel();
    }

    /**
     * The screen closes only after the server accepts; on error only the message is shown and the
     * form keeps its input.
     */
    private void onModifySuccess(String status, String msg, String data) {
        ToastUtil.show("修改成功");
        finish();
    }

    private static void onModifyError(int code, String msg) {
        ToastUtil.showLong(msg);

    }
}
