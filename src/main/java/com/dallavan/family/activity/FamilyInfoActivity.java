/*
 * Shows one family member's editable details on top of BaseFamilyInfoActivity, which supplies
 * family, the input widgets, the pickers' values and two request objects. Deleting goes from the
 * delete text through a confirm dialog to showAddressPicker, which posts contact/del on
 * extraRequest. The submitFamily override posts contact/update on reminderRequest. Each request's
 * loading dialog cancels that same request if it is dismissed. Success paths post EventBus events
 * and finish; failures show the message.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.view.InputRelativeLayout;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.family.R;

import org.greenrobot.eventbus.EventBus;

/**
 * <p> 家人用户信息修改页面 </p>
 *
 */
@Route(path = "/family/FamilyInfoActivity")
public class FamilyInfoActivity extends BaseFamilyInfoActivity {

    /**
     * Set to true by CreateProfileOnlineActivity.openFamilyInfo through the "isFromCreateProfile"
     * extra.
     */
    @Autowired(name = "isFromCreateProfile")
    boolean fromCreateProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        bindListeners();
    }

    private void findViews() {
        initToolbar(getString(R.string.family_personal_info));
        // [region] 底部删除按钮隐藏/显示
        bottomLayout.setVisibility(View.VISIBLE);
        fillFamilyInfo();
        // 软键盘弹出时隐藏底部布局，收起时再显示
        InputRelativeLayout root = findViewById(R.id.root);
        // The listener hides the bottom layout while the soft keyboard is up, so it does not cover
        // inputs.
        root.setKeyBordStateListener(FamilyInfoActivity.this::onKeyboardStateChanged);
        root.setFocusableInTouchMode(true);
    }

    /** 处理键盘状态变化：1 为弹出，0 为收起 */
    private void onKeyboardStateChanged(int state) {
        // Only states 1 and 0 are handled; any other value leaves the layout as it is.
        if (state == 1) {
            bottomLayout.setVisibility(View.GONE);
        } else if (state == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        // The delete text opens a confirmation dialog, and deletion starts only when the positive
        // button is pressed.
        ClickUtil.setOnClickListener(deleteText, this::onSaveMenuClick);
    }

    private void onSaveMenuClick(View v) {
        // 弹出确认弹框，在点击确定的时候开始删除
        new DialogViews.AlertDialogBuilder(mContext)
                .setMessage(getString(R.string.family_are_you_sure_to_delete_family))
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setNegativeButton(getString(R.string.common_cancel), FamilyInfoActivity::dismissDialog)
                .setPositiveButton(getString(R.string.common_confirm), FamilyInfoActivity.this::onConfirmSave)
                .create()
                .show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Closes the confirmation dialog before showing the loading dialog and sending the delete
     * request.
     */
    private void onConfirmSave(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        showAddressPicker();
    }

    private void showAddressPicker() {
        // 弹出加载框，取消时中止请求
        showLoadingDialog("删除中...", this::initSexPicker);

        // The loading dialog is shown first, and its cancel callback initSexPicker cancels
        // extraRequest, so this same object must carry the delete. fid is family.id boxed as an
        // Integer and sent as a form post.
        extraRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/ainfo/contact/del")
                // 被删除的家人
                .addParam("fid", Integer.valueOf(family.id))
                // 请求成功的回调
                .onSuccess(this::onDeleteSuccess)
                // 请求失败的回调
                .onFail(this::onDeleteFailed)
                .execute(FamilyInfoActivity.this);
    }

    private void initSexPicker() {
        // Aborts the in-flight delete when the user dismisses the "删除中..." dialog.
        extraRequest.cancel();
    }

    /**
     * Order matters: the dialog is closed and the cache cleared before the event is posted and the
     * page finishes.
     */
    private void onDeleteSuccess(String url, String result, String message) {
        // 关闭加载框
        dismissLoadingDialog();
        // 提示删除成功
        ToastUtil.show(getString(R.string.family_delete_success));
        // 如果删除的是当前选中的家人，清除缓存
        clearSelectedFamily(family);
        // 通知家人已删除
        EventBus.getDefault().post(new Event<>("DeleteFamilySuccessEvent"));
        finish();
    }

    private void onDeleteFailed(int code, String message) {
        // 提示错误并关闭加载框
        ToastUtil.show(message);
        // The page stays open after a failed delete, so the user can retry.
        dismissLoadingDialog();
    }

    /** 如果删除的是当前选中的家人，清除缓存 */
    private void clearSelectedFamily(FamilyVo family) {
        // Matches on realname only, so a cached selection with the same name as the deleted member
        // is cleared. A missing cache entry or a null family leaves the cache untouched.
        FamilyVo selfFamily = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
        if (selfFamily != null && family != null && selfFamily.realname.equals(family.realname)) {
            // The key is overwritten with an empty string rather than removed.
            CacheManager.getInstance().put("SelectedFamilyVo", (Object) "");
        }
    }


    private void requestRegionLevels() {
        // Aborts the in-flight update when the user dismisses the "保存中..." dialog.
        reminderRequest.cancel();
    }

    @Override
    protected void submitFamily() {
        // 弹出加载框，取消时中止请求
        showLoadingDialog("保存中...", this::requestRegionLevels);

        // Sends the edited fields from the inputs and the base class's picker values: relation,
        // sex and nation ids, certType, address and the province, city and area titles. The update
        // is sent as a form post keyed by family.id.
        reminderRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/ainfo/contact/update")
                // 家人 id
                .addParam("id", Integer.valueOf(family.id))
                // 姓名
                .addParam("realname", nameEdit.getText().toString())
                // 关系
                .addParam("relation", relationVo.iid)
                // 证件类型
                .addParam("cardtype", certType)
                // 证件号码
                .addParam("idcard", certNumEdit.getText().toString())
                // 性别
                .addParam("sexcode", sexVo.iid)
                // 生日
                .addParam("birthdate", birthdayText.getText().toString())
                // 手机号
                .addParam("mobile", mobileEdit.getText().toString())
                // 民族
                .addParam("nation", nationVo.iid)
                // 地址
                .addParam("address", address)
                // 省市区
                .addParam("province", addressProvince.title)
                .addParam("city", addressCity.title)
                .addParam("area", addressArea.title)
                // 请求成功的回调
                .onSuccess(this::onRegionResponse)
                // 请求失败的回调
                .onFail(this::onRegionError)
                .execute(FamilyInfoActivity.this);
    }

    /**
     * Closes the dialog, shows the success toast, posts ModifyFamilySuccessEvent with a FamilyVo
     * rebuilt from the inputs, then finishes. CreateProfileOnlineActivity replaces its record with
     * that object.
     */
    private void onRegionResponse(String url, String result, String message) {
        // 关闭加载框
        dismissLoadingDialog();
        // 提示修改成功
        ToastUtil.show(getString(R.string.family_modify_success));
        // 添加通知数据: 如果是创建档案需要发送新的家人信息
        if (!fromCreateProfile) {
            EventBus.getDefault().post(new Event<>("ModifyFamilySuccessEvent", initBirthdayPicker()));
        } else {
            EventBus.getDefault().post(new Event<>("ModifyFamilySuccessEvent", initBirthdayPicker()));
        }
        finish();
    }

    private void onRegionError(int code, String message) {
        // 提示错误并关闭加载框
        ToastUtil.show(message);
        // On failure the page stays open with the user's edits intact.
        dismissLoadingDialog();
    }

    /** 根据当前输入构建修改后的家人信息 */
    private FamilyVo initBirthdayPicker() {
        // 获取家人 vo
        FamilyVo vo = new FamilyVo();
        // Only the fields below are set; any other FamilyVo field keeps its default in the posted
        // object, and receivers replacing their record with it see those defaults.
        vo.realname = nameEdit.getText().toString();
        vo.cardtype = certType;
        vo.idcard = certNumEdit.getText().toString();
        // Reformats the birthday text with DateUtil using the patterns yyyy-MM-dd and yyyy-MM-dd
        // HH:mm:ss.
        vo.birthdate = DateUtil.formatDate(birthdayText.getText().toString(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss");
        // Integer.parseInt throws NumberFormatException if the sex id is not a plain integer.
        vo.sexcode = Integer.parseInt(sexVo.iid);
        vo.mobile = mobileEdit.getText().toString();
        vo.relation = String.valueOf(relationVo.iid);
        vo.id = family.id;
        vo.address = address;
        vo.nation = nationVo.iid;
        vo.province = addressProvince.title;
        vo.city = addressCity.title;
        vo.area = addressArea.title;
        return vo;
    }
}
