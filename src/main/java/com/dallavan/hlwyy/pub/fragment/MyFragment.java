/*
 * Drives the "mine" tab: it shows the header card in a logged-in or logged-out state, sends each
 * menu row through an AccessGuard check before routing with ARouter, and updates the card when
 * login, logout or profile events arrive on the event bus. The avatar flow goes through
 * onActivityResult: tapping the header opens a camera/album chooser, the picked image goes to a
 * system crop activity, and the crop is uploaded and cached in UserSession. capturePath and
 * cropPath carry file locations from the launching call to the matching result branch, so they
 * must be set before each activity starts. Five quick taps on a hidden label open a dialog that
 * toggles logging.
 */
package com.dallavan.hlwyy.pub.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.UriUtils;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.common.JsBridgeWebActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.common.util.h5url.H5ServiceUrls;
import com.dallavan.common.view.dialog.CommonDialog;
import com.dallavan.family.archive.ArchiveChecker;
import com.dallavan.family.archive.FamilyCallback;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.arouter.interceptor.LoginRedirectService;
import com.dallavan.hlwyy.pub.helper.AccessGuard;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.UUID;

public class MyFragment extends BaseFragment {
    @BindView(R.id.top_layout)
    RelativeLayout mTopLayout;
    @BindView(R.id.header_iv)
    CircleImageView mHeaderIv;
    @BindView(R.id.name_tv)
    TextView mNameTv;
    @BindView(R.id.login_tv)
    RoundTextView mLoginTv;
    @BindView(R.id.my_family_layout)
    LinearLayout mMyFamilyLayout;
    @BindView(R.id.mine_collect_layout)
    LinearLayout mMyCollectLayout;
    @BindView(R.id.trade_record_layout)
    LinearLayout mTradeRecordLayout;
    @BindView(R.id.record_appoint_layout)
    LinearLayout mRecordAppointLayout;
    @BindView(R.id.complete_info_layout)
    LinearLayout mCompleteInfoLayout;
    @BindView(R.id.address_manage_layout)
    LinearLayout mAddressManageLayout;
    @BindView(R.id.visitrecord_layout)
    LinearLayout mVisitRecordLayout;
    @BindView(R.id.account_query_layout)
    LinearLayout mAccountQueryLayout;
    @BindView(R.id.about_layout)
    LinearLayout mAboutLayout;
    @BindView(R.id.feekback_layout)
    LinearLayout mFeedBackLayout;
    @BindView(R.id.setting_layout)
    LinearLayout mSettingLayout;
    @BindView(R.id.ele_invoice_layout)
    LinearLayout mEleInvoiceLayout;
    @BindView(R.id.certificate_iv)
    ImageView mCertificateIv;

    Unbinder unbinder;
    /**
     * capturePath is written just before the camera starts and read in result case 2; cropPath is
     * written in cropImage and uploaded in uploadHeader after result case 3.
     */
    private String capturePath, cropPath;
    /**
     * Created on the first upload and reused afterwards, so cancelHeaderUpload always targets the
     * request started last.
     */
    private HttpRequest headerUploader;
    private NavigationCallback interceptor;
    private FamilyCallback familyHelper;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.app_fragment_my, container, false);
        unbinder = ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every bound view is already set; the listeners are attached
        // only after the initial login state has been drawn.
        setupViews();
        bindClickListeners();
    }

    private void setupViews() {
        familyHelper = new ArchiveChecker((BaseLoadingActivity) getActivity());
        interceptor = new LoginRedirectService();
        // The header card spans the screen minus the dp_30 margin and keeps a 690:240 ratio; for
        // example, a width of 1080 and a margin of 90 give 990 wide and 240 * 990 / 690 = 344
        // high.
        int viewWidth = ScreenUtils.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_30);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopLayout.getLayoutParams();
        lp.width = viewWidth;
        // Multiplying before dividing keeps the integer result precise; dividing first would give
        // 240 * (990 / 690) = 240.
        lp.height = 240 * viewWidth / 690;
        mTopLayout.setLayoutParams(lp);

        // This only sets the initial state; later changes arrive through onEventBus.
        if (UserSession.isLogin()) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    @SuppressLint("CheckResult")
    private void bindClickListeners() {
        ClickUtil.setOnClickListener(mLoginTv, v -> loginClick());
        ClickUtil.setOnClickListener(mMyFamilyLayout, v -> myFamilyClick());
        ClickUtil.setOnClickListener(mRecordAppointLayout, v -> recordAppointClick());
        ClickUtil.setOnClickListener(mVisitRecordLayout, v -> visitRecordClick());
        ClickUtil.setOnClickListener(mMyCollectLayout, v -> myCollectClick());
        ClickUtil.setOnClickListener(mHeaderIv, v -> mineIconClick());
        ClickUtil.setOnClickListener(mCompleteInfoLayout, v -> completeInfoClick());
        ClickUtil.setOnClickListener(mAddressManageLayout, v -> addressManageClick());
        ClickUtil.setOnClickListener(mAccountQueryLayout, v -> accountQueryClick());
        ClickUtil.setOnClickListener(mTradeRecordLayout, v -> tradeRecordClick());
        ClickUtil.setOnClickListener(mSettingLayout, v -> settingClick());
        ClickUtil.setOnClickListener(mEleInvoiceLayout, v -> eleInvoiceClick());
        ClickUtil.setOnClickListener(mFeedBackLayout, v -> feedbackClick());
        ClickUtil.setOnClickListener(mAboutLayout, v -> aboutClick());
        // This label has no bound field, so it is looked up in the root view directly.
        mRootView.findViewById(R.id.hide_setting_tv).setOnClickListener(v -> hideSettingClick());
    }

    private static void loginClick() {
        ARouter.getInstance().build("/account/LoginActivity").navigation();
    }

    private static void myFamilyClick() {
        // Each menu action navigates only when its AccessGuard check returns true; the argument
        // passed to the check and the variant chosen differ per row.
        if (AccessGuard.checkPrivacyAndInfo(true)) {
            ARouter.getInstance().build("/family/MyFamilyListActivity").navigation();
        }
    }

    private static void recordAppointClick() {
        ToastUtil.show("正在开发中");
    }

    private static void visitRecordClick() {
        if (AccessGuard.checkPrivacyAndInfo(true)) {
            ARouter.getInstance().build("/healthrecord/HealthRecordHomeActivity").navigation();
        }
    }

    private static void myCollectClick() {
        if (AccessGuard.checkLoginAndPrivacy(true)) {
            ARouter.getInstance().build("/app/MyCollectionActivity").navigation();
        }
    }

    private void mineIconClick() {
        if (AccessGuard.checkPrivacyAndInfo(true)) {
            showPicSourceDialog();
        }
    }

    private static void completeInfoClick() {
        if (AccessGuard.checkLoginAndPrivacy(true)) {
            // The route receives the user's own family record; it may be edited only while
            // hasBindCard is false.
            FamilyVo familyVo = UserSession.getSelfFamily();
            ARouter.getInstance().build("/family/CompleteInfoActivity")
                    .withParcelable("familyVo", familyVo)
                    .withBoolean("isCanModify", !familyVo.hasBindCard())
                    .navigation();
        }
    }

    private static void addressManageClick() {
        if (AccessGuard.checkLoginAndPrivacy(true)) {
            ARouter.getInstance().build("/address/AddressManageActivity")
                    .withBoolean("isFromMy", true)
                    .navigation();
        }
    }

    private static void accountQueryClick() {
        if (AccessGuard.checkPrivacyAndInfo(true)) {
            ARouter.getInstance().build("/recharge/AccountQueryActivity").navigation();
        }
    }

    private static void tradeRecordClick() {
        AccessGuard.checkPrivacyAndInfo(true);
    }

    private static void settingClick() {
        if (AccessGuard.checkLoggedIn()) {
            ARouter.getInstance().build("/app/SettingActivity").navigation();
        }
    }

    private static void eleInvoiceClick() {
        if (AccessGuard.checkLoggedIn()) {
            ARouter.getInstance().build("/common/WebActivity")
                    .withString("url", H5ServiceUrls.getInvoiceUrl())
                    .withString("title", "电子发票")
                    .navigation();
        }
    }

    private void feedbackClick() {
        if (AccessGuard.checkPrivacyAndInfo(true)) {
            // Feedback opens JsBridgeWebActivity with an explicit Intent instead of an ARouter
            // path; the page URL depends on the current activity.
            Intent intent = new Intent(getActivity(), JsBridgeWebActivity.class);
            intent.putExtra("title", "意见反馈");
            intent.putExtra("toolBarVisible", true);
            intent.putExtra("url", H5ServiceUrls.getMyIndexUrl(mActivity));
            getActivity().startActivity(intent);
        }
    }

    private static void aboutClick() {
        if (AccessGuard.checkPrivacyAgreed()) {
            ARouter.getInstance().build("/app/AboutActivity").navigation();
        }
    }

    /**
     * Sliding window of the last five tap times in uptime milliseconds; slot 0 is the oldest and
     * slot 4 is the newest.
     */
    long[] recentTapTimes = new long[5];
    private CommonDialog hideSettingDialog;

    // 一秒内连续点击五次打开隐藏设置
    private void hideSettingClick() {
        // Shifts every entry one slot toward index 0, dropping the oldest, so the newest time can
        // go in the last slot.
        System.arraycopy(recentTapTimes, 1, recentTapTimes, 0, recentTapTimes.length - 1);
        recentTapTimes[recentTapTimes.length - 1] = SystemClock.uptimeMillis();
        // The dialog opens only when the fifth-newest tap is less than a second old; for example,
        // taps at 5000, 5200, 5400, 5600 and 5800 give 5000 >= 4800. While fewer than five taps
        // are recorded, slot 0 stays 0, which fails once uptime is over a second.
        if (recentTapTimes[0] >= (SystemClock.uptimeMillis() - 1000)) {
            // A fresh array is needed so that a sixth tap cannot reopen the dialog on the strength
            // of the same burst.
            recentTapTimes = null;
            recentTapTimes = new long[5];
            hideSettingDialog = new CommonDialog.CommonDialogBuilder(mContext)
                    .setLayout(R.layout.app_dialog_hide_setting)
                    .setWidth((int) getResources().getDimension(R.dimen.dp_260))
                    .setOnClickListener(R.id.cancel_tv, this::onHideSettingCancelClick)
                    .setOnClickListener(R.id.confirm_tv, this::onHideSettingConfirmClick)
                    .build();
            CheckBox checkBox = (CheckBox) hideSettingDialog.getView(R.id.open_log);
            TextView baseHttpUrl = (TextView) hideSettingDialog.getView(R.id.base_http_url_tv);
            baseHttpUrl.setText("https://hospital.example/base-service");
            // The box is checked before the listener is attached, so showing the current state
            // does not call onOpenLogChecked.
            checkBox.setChecked(LogUtils.isLogEnabled());
            checkBox.setOnCheckedChangeListener(MyFragment::onOpenLogChecked);
        }
    }

    private void onHideSettingCancelClick(View v) {
        hideSettingDialog.dismiss();
    }

    private void onHideSettingConfirmClick(View v) {
        hideSettingDialog.dismiss();
    }

    private static void onOpenLogChecked(CompoundButton buttonView, boolean checked) {
        if (checked) {
            LogUtils.enableLog();
        } else {
            LogUtils.disableLog();
        }
        // Called after either branch, so the log setup is rebuilt from the new enabled flag each
        // time the box changes.
        LogUtils.initXLog();
    }

    /**
     * The dialog is a plain Dialog 300dp wide; each option dismisses it before starting its own
     * flow.
     */
    private void showPicSourceDialog() {
        Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_dialog_select_pic, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(DimenUtil.getDimen(R.dimen.dp_300),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ClickUtil.setOnClickListener(view.findViewById(R.id.camera_tv), v -> onCameraOptionClick(dialog, v));
        ClickUtil.setOnClickListener(view.findViewById(R.id.album_tv), v -> onAlbumOptionClick(dialog, v));
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> onPicCancelClick(dialog, v));
        dialog.show();
    }

    private void onCameraOptionClick(Dialog dialog, View view) {
        dialog.dismiss();
        launchCamera();
    }

    private void onAlbumOptionClick(Dialog dialog, View view) {
        dialog.dismiss();
        launchAlbum();
    }

    private static void onPicCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Waits for the permission callback; nothing happens unless onPermissionGranted runs and
     * external storage reports MEDIA_MOUNTED.
     */
    private void launchCamera() {
        PermissionHelper.requestPermission(new RxPermissions(this),
                new PermissionHelper.PermissionCallback2() {
                    @Override
                    public void onPermissionGranted() {
                        if (isSdCardMounted()) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // A new timestamped path is made for each capture, and it is stored so
                            // that result case 2 can find the file.
                            capturePath = createCaptureFilePath();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(capturePath));
                                // 对目标应用临时授权该Uri所代表的文件
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // 设置允许跳转的应用能够写入到该Uri
                                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
                            }
                            // Request code 2 is handled in onActivityResult, which checks for the
                            // file rather than the result code.
                            startActivityForResult(intent, 2);
                        } else {
                            ToastUtil.showLong("SD卡不可用!");
                        }
                    }
                });
    }

    private void launchAlbum() {
        PermissionHelper.requestPermission(new RxPermissions(this),
                new PermissionHelper.PermissionCallback2() {
                    @Override
                    public void onPermissionGranted() {
                        if (isSdCardMounted()) {
                            // Album picks use request 24 from Android N and 23 before it; only
                            // case 24 turns the returned Uri back into a FileProvider Uri.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");

                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(createPhotoFilePath()));
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivityForResult(intent, 24);
                            }else{
                                startActivityForResult(intent, 23);
                            }
                        } else {
                            ToastUtil.showLong("SD卡不可用!");
                        }
                    }
                });
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when the file is outside the
     * provider's configured paths; result case 24 catches that.
     */
    private Uri getFileUri(String file) {
        return FileProvider.getUriForFile(mContext, "com.dallavan.xamrmyy.pub.provider", new File(file));
    }

    /**
     * The name is appended directly to getCachePath with no separator added, and the millisecond
     * suffix keeps repeated captures from reusing one name.
     */
    private String createCaptureFilePath() {
        return UserSession.getCachePath() + "headerCapture" + System.currentTimeMillis() + ".jpg";
    }

    private String createPhotoFilePath() {
        return UserSession.getCachePath() + "headerPhoto" + System.currentTimeMillis() + ".jpg";
    }

    private String createCropFilePath() {
        return UserSession.getCachePath() + "headerCrop" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Returns false for any state other than MEDIA_MOUNTED, including a read-only mount.
     */
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The loading dialog's cancel action calls cancelHeaderUpload, and onFinish closes the dialog
     * whether the upload succeeds or fails.
     */
    private void uploadHeader() {
        showLoadingDialog("头像上传中...", this::cancelHeaderUpload);
        if (headerUploader == null) {
            headerUploader = new HttpRequest();
        }
        // The cropped file at cropPath is sent with the logged-in user's id; the callbacks are
        // bound to this fragment through execute(this).
        headerUploader.setUrl("upload/header")
                .addParam("uid", UserSession.getLoginUser().id + "")
                .setFiles(new String[]{cropPath}).onSuccess(this::onHeaderUploadResult)
                .onFail(MyFragment::onHeaderUploadError)
                .onFinish(this::dismissLoadingDialog)
                .execute(this);
    }

    /**
     * headerUploader is assigned in uploadHeader right after the loading dialog appears, so it is
     * set whenever this cancel runs.
     */
    private void cancelHeaderUpload() {
        headerUploader.cancel();
    }

    /**
     * A non-empty imgPath counts as success: it is saved into the stored login user and then
     * shown; otherwise the server message is shown.
     */
    private void onHeaderUploadResult(String msg, String imgPath, String info) {
        if (!TextUtils.isEmpty(imgPath)) {
            LoginUserVo loginUserVo = UserSession.getLoginUser();
            loginUserVo.header = imgPath;
            UserSession.saveLoginUser(loginUserVo);
            loadHeaderImage(imgPath);
            ToastUtil.showLong("头像上传成功");
        } else {
            ToastUtil.show(msg);
        }
    }

    private static void onHeaderUploadError(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * 图片裁剪
     */
    public void cropImage(Uri uri) {
        // A null Uri, such as an album result with no data, ends the flow without cropping.
        if (uri == null) {
            return;
        }

        // A new crop target is made for each crop, and result case 3 uploads whatever is at this
        // path.
        cropPath = createCropFilePath();

        Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri cUri = Uri.fromFile(new File(cropPath));
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri cUri = Uri.fromFile(new File(cropPath));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat, a picked document Uri is turned into a file path; if that fails, no
                // data is set and the crop intent starts without input.
                String sp = UriUtils.getPath(mContext, uri);
                if (sp != null) {
                    intent.setDataAndType(Uri.fromFile(new File(sp)), "image/*");
                }
            } else {
                intent.setDataAndType(uri, "image/*");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cUri);
        }

        intent.putExtra("crop", "true"); // 设置可以裁剪
        intent.putExtra("aspectX", 1); // X轴比例
        intent.putExtra("aspectY", 1); // Y轴比例
        intent.putExtra("outputX", 250); // 裁剪大小250
        intent.putExtra("outputY", 250);

        // With return-data false, the cropped 250x250 JPEG is written to EXTRA_OUTPUT instead of
        // being returned inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", false); // 是否使用人脸识别
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Request code 3 leads to uploadHeader when the result Intent is non-null.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 2 for the camera, 23 and 24 for the album before and from Android N,
        // and 3 for the crop; any other code is ignored.
        switch (requestCode) {
            case 2:
                // The result code is not read here; whether the file exists at capturePath decides
                // whether to go on to cropping.
                File file = new File(capturePath);
                if (!file.exists()) {
                    return;
                }
                if (isSdCardMounted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cropImage(getFileUri(capturePath));
                    } else {
                        cropImage(Uri.fromFile(new File(capturePath)));
                    }
                } else {
                    ToastUtil.showLong("未找到存储卡，无法存储照片！");
                }
                break;
            case 23:
                // 相册方式获取图片
                if (data != null) {
                    Uri uri = data.getData();
                    cropImage(uri);
                }
                break;
            case 24:
                // 7.0及以上相册方式获取图片
                if (data != null) {
                    Uri uri = data.getData();
                    // The content Uri is resolved to a file path and wrapped in a FileProvider Uri
                    // when possible; otherwise the picked Uri is passed on to cropImage.
                    String path = UriUtils.getPath(mContext, uri);
                    if (path != null) {
                        try {
                            uri = getFileUri(path);
                        } catch (IllegalArgumentException e) {
                            // The file lies outside the provider paths, so the picked Uri is used.
                        }
                    }
                    cropImage(uri);
                }
                break;
            case 3: // 裁剪，获取图片
                if (data != null) {
                    uploadHeader();
                }
                break;
        }
    }

    private void loadHeaderImage(String imgPath) {
        // A random signature gives each call a new Glide cache key, so the image is fetched again
        // even when the server keeps the same path after an upload.
        com.bumptech.glide.Glide.with(mContext).load(imgPath).apply(new com.bumptech.glide.request.RequestOptions()
                .signature(new com.bumptech.glide.signature.ObjectKey(UUID.randomUUID().toString()))
                .placeholder(R.drawable.app_header_default).error(R.drawable.app_header_default)).into(mHeaderIv);
    }

    /**
     * The user is read from UserSession every time, so this also serves to refresh after
     * LoginSuccessEvent.
     */
    private void showLoggedInState() {
        mLoginTv.setVisibility(View.GONE);
        loadHeaderImage(UserSession.getLoginUser().header);
        mNameTv.setVisibility(View.VISIBLE);
        mNameTv.setText(UserSession.getLoginUser().getName());
        hideCertificateIcon();
    }

    private void hideCertificateIcon() {
        mCertificateIv.setVisibility(View.GONE);
    }

    /**
     * This resets the header to the default drawable rather than clearing it, so no previous
     * avatar stays on screen after logout.
     */
    private void showLoggedOutState() {
        mLoginTv.setVisibility(View.VISIBLE);
        mHeaderIv.setImageResource(R.drawable.app_header_default);
        mNameTv.setVisibility(View.GONE);
        mCertificateIv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view field; a later event handled by onEventBus would then find null
        // views.
        unbinder.unbind();
    }

    @Override
    public void onEventBus(Event event) {
        // Event tags are matched as exact strings, and any tag not listed leaves the screen
        // unchanged.
        switch (event.tag) {
            case "LoginSuccessEvent":
                showLoggedInState();
                break;
            case "DeleteSelfSuccessEvent":
                mNameTv.setText(UserSession.getLoginUser().mobile);
                break;
            case "LogoutEvent":
                showLoggedOutState();
                break;
            case "AuthCertificateEvent":
                hideCertificateIcon();
                break;
            case "CompleteInfoSuccessEvent":
                mNameTv.setText(UserSession.getLoginUser().getName());
                break;
        }
    }
}
