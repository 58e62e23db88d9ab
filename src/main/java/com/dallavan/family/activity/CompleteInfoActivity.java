/*
 * A profile form for the logged-in user, built on BaseFamilyInfoActivity's fields and pickers. If
 * the session user already has an ID number, the inherited fillFamilyInfo runs, the bottom bar is
 * shown and the mobile field is locked. Otherwise the details are fetched from auth/ainfo/detail.
 * submitFamily posts the form to auth/ainfo/modify. On success it copies the values into the
 * session user, broadcasts CompleteInfoSuccessEvent, and shows a confirm dialog that continues any
 * pending route. The bottom bar's dialog calls deleteMySelf, which on code 200 clears the session
 * user's identity fields and returns to the main tab.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.view.InputRelativeLayout;
import com.dallavan.common.DictionaryUtils;
import com.dallavan.common.UserSession;
import com.dallavan.common.constant.IdCardTypeMap;
import com.dallavan.common.model.BaseHttpResultVo;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.family.R;
import com.dallavan.family.archive.ArchiveChecker;
import com.dallavan.family.archive.FamilyCallback;
import com.dallavan.family.model.UserDetailVo;
import com.dallavan.http.HttpClient;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.Disposable;

@Route(path = "/family/CompleteInfoActivity")
public class CompleteInfoActivity extends BaseFamilyInfoActivity {
    private HttpRequest detailRequest;
    /**
     * Created in bindListeners and used only after the save dialog is confirmed.
     */
    private FamilyCallback familyRouter;
    /**
     * Kept so setAddress can close the dialog once the delete succeeds.
     */
    private DialogViews deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindListeners();
        // A non-empty ID number in the session means the profile exists, so the form is filled
        // locally with no request.
        if (!TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
            fillFamilyInfo();
            bottomLayout.setVisibility(View.VISIBLE);
            // In this branch the mobile number is shown greyed out and cannot take focus.
            mobileEdit.setFocusable(false);
            mobileEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        } else {
            //请求获取家属用户信息
            showAddressPicker();
        }
        InputRelativeLayout root = findViewById(R.id.root);
        root.setFocusableInTouchMode(true);

        // The bottom bar opens the delete confirmation through onSaveMenuClick.
        bottomLayout.setOnClickListener(view -> {
           onSaveMenuClick(view);
        });
    }

    private void onSaveMenuClick(View view) {
        // The message warns that deleting oneself also deletes the other patients. The dialog is
        // stored so it can be closed on success.
        deleteDialog = new DialogViews.AlertDialogBuilder(mContext)
                .setMessage("删除本人将同时删除其他就诊人,是否确认删除?")
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setPositiveButton("确定", (dialog, which) -> onConfirmDelete(dialog, which))
                .setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    private void onConfirmDelete(DialogInterface dialog, int which) {
        // Confirming does not close the dialog; findViews sends the delete request, and the dialog
        // closes only on a code 200 reply.
        findViews();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @SuppressLint("CheckResult")
    private void findViews() {
        // The loading dialog appears on subscribe and is closed in doFinally by initNationPicker.
        // The response goes to setAddress, and errors go to onDeleteError.
        HttpClient.getInstance().url("auth/user/deleteMySelf")
                .request()
                .compose(ClickUtil.applySchedulers())
                .doOnSubscribe(disposable -> showDeleteLoading(disposable))
                .doFinally(() -> initNationPicker())
                .subscribe(response -> setAddress(response), error -> onDeleteError(error));
    }

    private void showDeleteLoading(Disposable disposable) throws Exception {
        showLoadingDialog();
    }

    private void initNationPicker() throws Exception {
        dismissLoadingDialog();
    }

    private void setAddress(String response) throws Exception {
        BaseHttpResultVo result = JSON.parseObject(response, BaseHttpResultVo.class);
        // Only a parsed reply with code 200 changes anything. Any other reply leaves the dialog
        // open and the session untouched, and the loading dialog is still closed by doFinally.
        if (result != null && result.code == 200) {
            deleteDialog.dismiss();
            LoginUserVo user = UserSession.getLoginUser();
            // The identity fields are set to the fixed values below and saved, so the session
            // keeps the user's login but no profile data. The event tells other screens about the
            // change.
            user.certificationValidityPeriod = "2";
            user.certified = "0";
            user.idcard = "";
            user.cardtype = "";
            user.birthdate = 0L;
            user.realname = "";
            user.area = "";
            user.province = "";
            user.nation = "";
            user.address = "";
            user.city = "";
            UserSession.saveLoginUser(user);
            EventBus.getDefault().post(new Event<>("DeleteSelfSuccessEvent"));
            ARouter.getInstance().build("/app/MainTabActivity").navigation();
        }
    }

    /**
     * Any error shows a fixed failure toast; the confirmation dialog stays open so the user can
     * try again.
     */
    private static void onDeleteError(Throwable t) throws Exception {
        ToastUtil.show("删除失败");
    }

    /**
     * 初始化标题栏及家属处理
     */
    private void bindListeners() {
        initToolbar(getString(R.string.family_complete_info));
        familyRouter = new ArchiveChecker(this);
    }

    /**
     * 请求用户详情
     */
    private void showAddressPicker() {
        // Cancelling the loading dialog calls initSexPicker, which cancels the detail request.
        showLoadingDialog(this::initSexPicker);

        if (detailRequest == null) {
            detailRequest = new HttpRequest();
        }
        detailRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/ainfo/detail")
                .addParam("uid", UserSession.getLoginUser().id + "")
                .onSuccess((seq, data, com) -> onDetailLoaded(seq, com, data))
                .onFail((code, message) -> onDetailError(code, message))
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void initSexPicker() {
        detailRequest.cancel();
    }

    private void onDetailLoaded(String seq, String com, String data) {
        UserDetailVo userDetailVo;
        userDetailVo = JSON.parseObject(data, UserDetailVo.class);
        if (userDetailVo != null) {
            //填充用户信息
            fillUserDetail(userDetailVo);
        } else {
            ToastUtil.show(getString(R.string.family_get_user_info_failed));
        }
    }

    private static void onDetailError(int code, String message) {
        ToastUtil.show(message);
    }

    /**
     * 填充用户信息
     */
    private void fillUserDetail(UserDetailVo detailVo) {
        sexVo = new DictionaryVo();
        // The numeric sex code is kept as a string in a new DictionaryVo; submitFamily sends it
        // and initBirthdayPicker parses it back.
        sexVo.iid = detailVo.sexcode + "";
        if (TextUtils.isEmpty(detailVo.cardtype)) {
            //若cardType为空,则给一个默认值
            certType = IdCardTypeMap.certTypeNames.keyAt(0);
        } else {
            certType = detailVo.cardtype;
        }
        // A birthdate of 0 counts as absent, and birthday keeps its current value.
        if (detailVo.birthdate != 0) {
            birthday = DateUtil.formatDate(detailVo.birthdate);
        }
        //填充获取到的数据
        nameEdit.setText(detailVo.realname);
        sexText.setText(DictionaryUtils.getGenderName(sexVo.iid));
        certTypeText.setText(IdCardTypeMap.getCertTypeName(certType));
        certNumEdit.setText(detailVo.idcard);
        birthdayText.setText(birthday);
        mobileEdit.setText(detailVo.mobile);
        // A null address becomes an empty string.
        addressEdit.setText(detailVo.addressstr != null ? detailVo.addressstr : "");
        if (detailVo.nation != null) {
            nationText.setText(DictionaryUtils.getEthnicName(detailVo.nation));
        }
        // The area text is set only when all three parts are present, joined with no separator, in
        // province, city, area order.
        if (detailVo.area != null && detailVo.province != null && detailVo.city != null) {
            areaText.setText(detailVo.province + detailVo.city + detailVo.area);
        }
    }

    /**
     * 取消保存请求
     */
    private void requestRegionLevels() {
        // reminderRequest is inherited; cancelling the saving dialog cancels it here.
        reminderRequest.cancel();
    }

    @Override
    protected void submitFamily() {
        showLoadingDialog("保存中...", this::requestRegionLevels);

        // sexVo, nationVo and the three address objects are read directly, so each must be set
        // before saving. The success callback ignores the reply body.
        reminderRequest.setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/ainfo/modify")
                .addParam("mobile", mobileEdit.getText().toString())
                .addParam("realname", nameEdit.getText().toString())
                .addParam("sexcode", sexVo.iid + "")
                .addParam("birthdate", birthday)
                .addParam("cardtype", certType)
                .addParam("idcard", idCard)
                .addParam("nation", nationVo.iid)
                .addParam("address", address)
                .addParam("province", addressProvince.title)
                .addParam("city", addressCity.title)
                .addParam("area", addressArea.title)
                .addParam("uid", UserSession.getLoginUser().id + "")
                .onSuccess((seq, com, data) -> onRegionResponse(seq,com,data))
                .onFail((code, message) -> onRegionError(code, message))
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    private void onRegionResponse(String seq, String com, String data) {
        initBirthdayPicker();
    }

    private static void onRegionError(int code, String message) {
        ToastUtil.show(message);
    }

    private void initBirthdayPicker() {
        LoginUserVo loginUserVo = UserSession.getLoginUser();
        loginUserVo.realname = nameEdit.getText().toString().trim();
        // The sex code must be numeric text: "1" becomes 1, and non-numeric text makes parseInt
        // throw.
        loginUserVo.sexcode = Integer.parseInt(sexVo.iid);
        loginUserVo.birthdate = DateUtil.parseDate(birthday);
        loginUserVo.cardtype = certType;
        loginUserVo.idcard = idCard;
        loginUserVo.address = address;
        loginUserVo.nation = nationVo.iid;
        loginUserVo.province = addressProvince.title;
        loginUserVo.city = addressCity.title;
        loginUserVo.area = addressArea.title;
        // The session is saved before the event is posted, so listeners that read the session see
        // the new values.
        UserSession.saveLoginUser(loginUserVo);
        EventBus.getDefault().post(new Event<>("CompleteInfoSuccessEvent"));
        new DialogViews.AlertDialogBuilder(mContext)
                .setMessage(getString(R.string.family_save_success))
                .setCancelable(false)
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setPositiveButton("确定", (dialog, which) -> onConfirmSave(dialog, which))
                .create().show();
    }

    private void onConfirmSave(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A pending route is resumed only when the AROUTER_PATH extra exists, and it carries the
        // AROUTER_BUNDLE extra along.
        if (getIntent().getStringExtra("AROUTER_PATH") != null) {
            ARouter.getInstance().build(getIntent().getStringExtra("AROUTER_PATH")).with(getIntent().getBundleExtra("AROUTER_BUNDLE")).navigation();
        }
        // This call runs whether or not a route was resumed.
        familyRouter.onFamilyAdded(UserSession.getSelfFamily());
    }

    @Override
    public void onEventBus(Event event) {
        // Only closeCurrentActivityEvent is handled; it closes this screen.
        if (event.tag.equals("closeCurrentActivityEvent")) {
            finish();
        }
    }

}
