/*
 * Screen for adding a family contact, reusing the form fields of BaseFamilyInfoActivity and
 * showing the relation row and an editable mobile field. submitFamily posts the form as FORM data
 * to the contact add endpoint behind a loading dialog whose cancel action cancels the request. On
 * success a non-cancelable dialog confirms; pressing OK broadcasts AddFamilySuccessEvent and hands
 * the parsed FamilyVo to ArchiveChecker for the archive check. The activity finishes when
 * closeCurrentActivityEvent arrives on the event bus, which ArchiveChecker posts on every path
 * that ends its flow.
 */
package com.dallavan.family.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.family.R;
import com.dallavan.family.archive.ArchiveChecker;
import com.dallavan.family.archive.FamilyCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 添加就诊人
 */
@Route(path = "/family/AddFamilyActivity")
public class AddFamilyActivity extends BaseFamilyInfoActivity {
    /**
     * Created in findViews with this activity as host; receives the new contact only after the
     * success dialog is confirmed.
     */
    private FamilyCallback familyCallback; // 家庭成员成功添加回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
    }

    private void findViews() {
        initToolbar(getString(R.string.family_add_family));
        relationLayout.setVisibility(View.VISIBLE);
        familyCallback = new ArchiveChecker(this);
        // 预约人手机号
        mobileEdit.setFocusable(true);
        mobileEdit.setFocusableInTouchMode(true);
        mobileEdit.setHint(getString(R.string.common_input_mobile_number_please));
        mobileEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
    }

    // 取消加载框时取消请求
    private void bindListeners() {
        // Runs as the loading dialog's cancel action, so backing out of the dialog stops the save
        // request.
        reminderRequest.cancel();
    }

    @Override
    protected void submitFamily() {
        // The dialog is shown before the request starts; onFinish dismisses it whether the request
        // succeeds or fails.
        showLoadingDialog("保存中...", this::bindListeners);
        // relation, sexcode and nation send the iid of the selected option objects; certType and
        // address are values held by the base form.
        reminderRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/ainfo/contact/add")
                .addParam("realname", nameEdit.getText().toString())
                .addParam("mobile", mobileEdit.getText().toString())
                .addParam("relation", relationVo.iid)
                .addParam("sexcode", sexVo.iid)
                .addParam("birthdate", birthdayText.getText().toString())
                .addParam("cardtype", certType)
                .addParam("nation", nationVo.iid)
                .addParam("address", address)
                .addParam("idcard", certNumEdit.getText().toString())
                .onSuccess(this::onRegionResponse)
                .onFail(AddFamilyActivity::onRegionError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void onRegionResponse(String code, String result, String msg) {
        // If the body parses to null, confirming the dialog still posts the success event but
        // skips the archive check.
        FamilyVo familyVo = JSON.parseObject(result, FamilyVo.class);
        DialogViews.AlertDialogBuilder dialogBuilder = new DialogViews.AlertDialogBuilder(mContext)
                .setMessage(getString(R.string.family_save_success)).setCancelable(false)
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // The success event is posted before the archive check starts, so listeners
                    // refresh even if that check later fails.
                    EventBus.getDefault().post(new Event<>("AddFamilySuccessEvent"));
                    if (familyVo != null) {
                        familyCallback.onFamilyAdded(familyVo); // 添加成功
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * Uses no instance state, so it is static; it only shows the server's message.
     */
    private static void onRegionError(int code, String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void onEventBus(Event event) {
        // closeCurrentActivityEvent is the signal ArchiveChecker posts to end this screen.
        if (event.tag.equals("closeCurrentActivityEvent")) {
            finish();
        }
    }

}
