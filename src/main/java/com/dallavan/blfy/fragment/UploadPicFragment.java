/*
 * Collects identity-document photos for a copy application, either for the patient applying in
 * person or for an agent applying on the patient's behalf. loadData fills the photo slots from the
 * activity's apply record and keeps any address already uploaded for the same pictureClassify.
 * Tapping a slot remembers it, offers camera or gallery, and onActivityResult passes the chosen
 * file on for compression (over 1 MB) or a cache copy (path with Chinese characters) and then to
 * upload. A successful upload stores the returned address on the remembered slot and recolours the
 * next button. onNextClick checks that every slot has an address and hands the lists to the
 * activity.
 */
package com.dallavan.blfy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ImageCompressor;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.image.ImageTransformation;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.dialog.ItemPickerDialog;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.R;
import com.dallavan.blfy.listener.ChannelErrorCallback;
import com.dallavan.blfy.net.ApiRequest;
import com.dallavan.blfy.callback.MarkerCallback;
import com.dallavan.blfy.fragment.base.BlfyBaseFragment;
import com.dallavan.blfy.model.BlfyApplyRecordDetailVo;
import com.dallavan.blfy.model.BlfyParamPicVo;
import com.dallavan.blfy.model.BlfyPicVo;
import com.dallavan.blfy.model.BlfyUploadPicResultVo;
import com.dallavan.blfy.util.BlfyPicLists;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.PermissionHelper;
import com.dallavan.blfy.util.StoragePaths;
import com.dallavan.blfy.util.UriPathResolver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Slot lists, the applicant mode and certificateType are shared state: the pickers rewrite them,
 * renderPics draws them, and both validatePics and isAllPicsReady read them.
 */
public class UploadPicFragment extends BlfyBaseFragment {
    private LayoutInflater inflater;

    // ========== 选择器相关 ==========
    private LinearLayout applicantLayout;
    private TextView applicantTv;
    private ImageView arrowIv;
    private OptionsPicker<String> applicantPicker;
    private List<String> applicantOptions;
    /**
     * False means the patient applies in person. It decides whether the agent photo block is shown
     * and whether otherPics is checked at all.
     */
    private boolean otherApply; // 默认本人申请

    private LinearLayout certificateTypeLayout;
    private TextView certificateTypeTv;
    private OptionsPicker<String> certificatePicker;
    private List<String> certificateOptions;

    // 证件类型：0=身份证，1=户口本，2=出生证明
    private int certificateType;

    // ========== 照片相关 ==========
    private FlowLayout selfPicLayout;
    private FlowLayout otherPicLayout;
    private LinearLayout othersLayout;
    private TextView selfTv;
    private TextView othersTv;
    private TextView nextTv;

    /**
     * These are the lists renderPics draws. After bindViews they are cleared and refilled in
     * place, and each item view holds the BlfyPicVo it shows, so a finished upload changes the
     * object in the list.
     */
    private List<BlfyPicVo> selfPics;
    private List<BlfyPicVo> otherPics;
    private ItemPickerDialog sourceDialog;
    /**
     * These remember the slot that was tapped, across the source dialog, the permission request
     * and the activity result. onUploadSuccess writes to them, so the result always lands on the
     * most recently tapped slot.
     */
    private BlfyPicVo currentPic;
    private ImageView currentImageView;

    // 压缩路径列表（用于后续图片压缩）
    private List<String> compressPaths = new ArrayList<>();
    /**
     * Set before the camera starts and read back for request code 6; filePath holds the file
     * chosen by either source until it is compressed, copied or uploaded.
     */
    private String cameraPicPath;
    private String filePath;
    /**
     * One request object is built in onCreate and reused for every server upload.
     */
    private ApiRequest apiRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(mContext);
        // Both lists are built as ArrayList so the casts in onApplicantClick and
        // onCertificateTypeClick succeed.
        applicantOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.handler_array)));
        certificateOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.certificate_type_array)));
        apiRequest = new ApiRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blfy_fragment_upload_pic;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first, because it creates the views and the selfPics/otherPics lists
        // that loadData clears and fills.
        bindViews();
        bindListeners();
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // With no record the default in-person slots from bindViews stay in place, and
        // refreshNextButton is not reached.
        BlfyApplyRecordDetailVo detailVo = activity.getApplyRecord();
        if (detailVo == null) {
            return;
        }
        applicantTv.setText(detailVo.isSelfApply() ? "本人申请" : "他人代办");
        // resolveCertificateTitle also sets certificateType as a side effect, before the branch
        // below reads or overrides it.
        certificateTypeTv.setText(resolveCertificateTitle(detailVo));
        if (detailVo.isSelfApply()) {
            otherApply = false;
            othersLayout.setVisibility(View.GONE);

            List<BlfyPicVo> patientPics = BlfyPicLists.patientPics();

            // 已上传的图片信息处理
            patientPics = mergeUploadedPics(detailVo, patientPics);

            selfPics.clear();
            selfPics.addAll(patientPics);

            renderPics(selfPics, true);
        } else {
            otherApply = true;
            othersLayout.setVisibility(View.VISIBLE);

            // These ID-card lists are the fallback. The switch replaces them for record types 1, 4
            // and 3, and any other type keeps them, which matches the default title.
            List<BlfyPicVo> patientPics = BlfyPicLists.patientIdCardPics();
            List<BlfyPicVo> otherPics = BlfyPicLists.agentPics();
            switch (detailVo.applicantIdentityCardType) {
                case 1: //身份证
                    certificateType = 0;
                    patientPics = BlfyPicLists.patientIdCardPics();
                    otherPics = BlfyPicLists.agentPics();
                    break;
                case 4: //户口本
                    certificateType = 1;
                    patientPics = BlfyPicLists.householdPics();
                    otherPics = BlfyPicLists.proxyPics();
                    break;
                case 3: //出生证明
                    certificateType = 2;
                    patientPics = BlfyPicLists.birthCertPics();
                    otherPics = BlfyPicLists.guardianPics();
                    break;
            }
            // 已上传的图片信息处理
            patientPics = mergeUploadedPics(detailVo, patientPics);
            // Both lists are merged against the same uploaded list, so a classify present in
            // either one picks up its stored address.
            otherPics = mergeUploadedPics(detailVo, otherPics);

            selfPics.clear();
            selfPics.addAll(patientPics);
            renderPics(selfPics, true);

            this.otherPics.clear();
            this.otherPics.addAll(otherPics);
            renderPics(this.otherPics, false);
        }
        refreshNextButton();
    }

    /**
     * For each local slot, this copies the address of the first uploaded entry with an equal
     * pictureClassify and returns the same list, now changed. For example, local slots [A, B] with
     * uploaded [B→url] leave A empty and give B the url. localPicPath stays unset, so loadPicImage
     * then loads the remote address.
     */
    private List<BlfyPicVo> mergeUploadedPics(BlfyApplyRecordDetailVo detailVo, List<BlfyPicVo> localPics) {
        List<BlfyParamPicVo> uploadedPics = detailVo.copyApplyPictureInfoList;
        for (BlfyPicVo localPic : localPics) {
            for (int j = 0; j < uploadedPics.size(); j++) {
                BlfyParamPicVo uploadedPic = uploadedPics.get(j);
                // equals is called on the local classify, so every local slot needs a non-null
                // pictureClassify; uploaded entries may have null.
                if (localPic.pictureClassify.equals(uploadedPic.pictureClassify)) {
                    localPic.identityCardPictureAddress = uploadedPic.identityCardPictureAddress;
                    break;
                }
            }
        }
        return localPics;
    }

    /**
     * Maps record codes to certificateType: 1→0, 4→1, 3→2, and anything else →0 with the ID-card
     * title.
     */
    private String resolveCertificateTitle(BlfyApplyRecordDetailVo detail) {
        switch (detail.applicantIdentityCardType) {
            case 1: //身份证
                certificateType = 0;
                return "身份证";
            case 4: //户口本
                certificateType = 1;
                return "户口本";
            case 3: //出生证明
                certificateType = 2;
                return "出生证明";
            default: //身份证
                certificateType = 0;
                return "身份证";
        }
    }

    private void bindViews() {
        // 选择器
        applicantLayout = rootView.findViewById(R.id.applicant_layout);
        certificateTypeLayout = rootView.findViewById(R.id.certificate_type_layout);
        applicantTv = rootView.findViewById(R.id.applicant_tv);
        certificateTypeTv = rootView.findViewById(R.id.certificate_type_tv);
        arrowIv = rootView.findViewById(R.id.arrow_iv);

        // 照片
        selfPicLayout = rootView.findViewById(R.id.self_pic_layout);
        otherPicLayout = rootView.findViewById(R.id.other_pic_layout);
        othersLayout = rootView.findViewById(R.id.others_layout);
        selfTv = rootView.findViewById(R.id.self_tv);
        othersTv = rootView.findViewById(R.id.others_tv);
        nextTv = rootView.findViewById(R.id.next_tv);

        // 初始化照片列表
        selfPics = BlfyPicLists.patientPics();
        otherPics = BlfyPicLists.agentPics();
        renderPics(selfPics, true);
        renderPics(otherPics, false);
    }

    /**
     * Removes all views from the chosen container and rebuilds one item per slot. Each item is a
     * third of the screen width minus dp_30: a 1080 px screen with dp_30 = 90 px gives items 330
     * px wide.
     */
    private void renderPics(List<BlfyPicVo> pics, boolean isSelfPic) {
        FlowLayout container = isSelfPic ? selfPicLayout : otherPicLayout;
        container.removeAllViews();
        for (BlfyPicVo pic : pics) {
            View itemView = inflater.inflate(R.layout.blfy_item_pic, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (ScreenUtils.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_30)) / 3
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);

            TextView instructionTv = itemView.findViewById(R.id.instruction_tv);
            instructionTv.setText(pic.instruction);

            ImageView picIv = itemView.findViewById(R.id.pic_iv);
            loadPicImage(picIv, pic);

            // The lambda captures this slot's view and object, so the tap records exactly that
            // pair as the upload target.
            ClickThrottler.throttleClicks(picIv, v -> onPicClick(picIv, pic, v));
            container.addView(itemView);
        }
    }

    private void onPicClick(ImageView picIv, BlfyPicVo pic, View view) {
        currentImageView = picIv;
        currentPic = pic;
        showSourceDialog();
    }

    /**
     * 加载图片
     */
    private void loadPicImage(ImageView picIv, BlfyPicVo currentPic) {
        // A slot with no address shows its own default drawable. Otherwise a local file is
        // preferred to the remote address. A remote load uses the generic default as placeholder
        // and error image, while a local load falls back to the slot's own default.
        if (TextUtils.isEmpty(currentPic.identityCardPictureAddress)) {
            picIv.setImageResource(currentPic.defaultPicRes);
        } else {
            Glide.with(mContext).load(TextUtils.isEmpty(currentPic.localPicPath) ?
                            currentPic.identityCardPictureAddress : currentPic.localPicPath)
                    .apply(new RequestOptions().transform(new ImageTransformation(mContext))
                            .placeholder(TextUtils.isEmpty(currentPic.localPicPath) ?
                                    R.drawable.blfy_pic_default : currentPic.defaultPicRes)
                            .error(TextUtils.isEmpty(currentPic.localPicPath) ?
                                    R.drawable.blfy_pic_default : currentPic.defaultPicRes))
                    .into(picIv);
        }
    }

    private void bindListeners() {
        ClickThrottler.throttleClicks(applicantLayout, this::onApplicantClick);
        ClickThrottler.throttleClicks(certificateTypeLayout, this::onCertificateTypeClick);
        // The certificate type row starts disabled; onApplicantSelected enables it only when the
        // agent option is picked.
        certificateTypeLayout.setClickable(false);
        ClickThrottler.throttleClicks(nextTv, this::onNextClick);
    }

    private void onApplicantClick(View view) {
        if (applicantPicker == null) {
            initApplicantPicker();
        }
        applicantPicker.setPicker((ArrayList<String>) applicantOptions);
        applicantPicker.setCyclic(false);
        applicantPicker.show();
    }

    private void onCertificateTypeClick(View view) {
        if (certificatePicker == null) {
            initCertificatePicker();
        }
        certificatePicker.setPicker((ArrayList<String>) certificateOptions);
        certificatePicker.setCyclic(false);
        // Preselects the current type so the wheel opens on the value shown in certificateTypeTv.
        certificatePicker.setSelectOptions(certificateType);
        certificatePicker.show();
    }

    private void onNextClick(View view) {
        //检查项
        boolean canNext = validatePics();
        if (!canNext) {
            return;
        }
        // Only reached after validatePics has passed and pushed the photo lists to the activity.
        activity.goToStep(2);
        activity.setCertificateType(certificateType);
    }

    /**
     * Checks patient slots first, then agent slots when otherApply is set, and toasts the
     * instruction of the first empty slot. Only full success sets selfApply and the lists on the
     * activity. Example: in agent mode with all patient slots filled and agent slot 1 empty, the
     * patient list is handed over, agent slot 1's instruction is shown, and false is returned.
     */
    private boolean validatePics() {
        if (otherApply) {
            int tip = findFirstEmptyPic(selfPics);
            if (tip == -1) {
                activity.setSelfApply(false);
                activity.setSelfPics(selfPics);
                tip = findFirstEmptyPic(otherPics);
                if (tip == -1) {
                    activity.setSelfApply(false);
                    activity.setOtherPics(otherPics);
                    return true;
                }
                ToastUtil.show("请上传" + otherPics.get(tip).instruction);
                return false;
            }
            ToastUtil.show("请上传" + selfPics.get(tip).instruction);
            return false;
        } else {
            int tip = findFirstEmptyPic(selfPics);
            if (tip == -1) {
                activity.setSelfApply(true);
                activity.setSelfPics(selfPics);
                return true;
            }
            ToastUtil.show("请上传" + selfPics.get(tip).instruction);
            return false;
        }
    }

    /**
     * Returns the index of the first slot whose address is null or empty, or -1 when all are
     * filled or the list is empty.
     */
    public int findFirstEmptyPic(List<BlfyPicVo> pics) {
        for (int i = 0; i < pics.size(); i++) {
            BlfyPicVo pic = pics.get(i);
            if (TextUtils.isEmpty(pic.identityCardPictureAddress)) {
                return i;
            }
        }
        return -1;
    }

    private void initCertificatePicker() {
        certificatePicker = new OptionsPicker<>(mContext);
        certificatePicker.setThemeColor(ContextCompat.getColor(mContext, R.color.blfy_main));
        certificatePicker.setCancelable(false);
        certificatePicker.setTitle("请选择证件类型");
        // The listener is attached once, when the picker is created; later opens only reset the
        // options and the selection.
        certificatePicker.setOnOptionsSelectListener((option1, option2, option3) ->
                onCertificateSelected(option1, option2, option3));
    }

    private void onCertificateSelected(int option1, int option2, int option3) {
        // The chosen index is stored directly as certificateType, so certificate_type_array must
        // be ordered ID card, household register, birth certificate to agree with getPics and the
        // title methods.
        certificateType = option1;
        certificateTypeTv.setText(certificateOptions.get(option1));
        selfTv.setText(getSelfTitle());
        othersTv.setText(getOtherTitle());
        // refreshPics loads fresh slot lists, so photos already uploaded under the previous type
        // are dropped from both blocks.
        refreshPics();
        refreshNextButton();
    }

    private void initApplicantPicker() {
        applicantPicker = new OptionsPicker<>(mContext);
        applicantPicker.setThemeColor(ContextCompat.getColor(mContext, R.color.blfy_main));
        applicantPicker.setCancelable(false);
        applicantPicker.setTitle("请选择");
        applicantPicker.setOnOptionsSelectListener((option1, option2, option3) ->
                onApplicantSelected(option1, option2, option3));
    }

    private void onApplicantSelected(int option1, int option2, int option3) {
        applicantTv.setText(applicantOptions.get(option1));
        // Index 1 of handler_array is the agent option; any other index means an in-person
        // application.
        otherApply = option1 == 1;
        if (otherApply) {
            othersLayout.setVisibility(View.VISIBLE);
            certificateTypeLayout.setClickable(true);
            arrowIv.setVisibility(View.VISIBLE);
            refreshPics();
        } else {
            // Going back to in-person resets the type to ID card. Because otherApply is now false,
            // getPics(true) returns patientPics instead of patientIdCardPics, and the rebuilt
            // slots start empty.
            certificateType = 0;
            othersLayout.setVisibility(View.GONE);
            certificateTypeTv.setText(certificateOptions.get(0));
            arrowIv.setVisibility(View.GONE);
            certificateTypeLayout.setClickable(false);

            selfTv.setText("上传患者身份证");
            List<BlfyPicVo> pics = getPics(true);
            selfPics.clear();
            selfPics.addAll(pics);
            renderPics(selfPics, true);
        }
        refreshNextButton();
    }

    /**
     * Local names shadow the fields; the fields are cleared and refilled rather than reassigned.
     */
    private void refreshPics() {
        List<BlfyPicVo> selfPics = getPics(true);
        List<BlfyPicVo> otherPics = getPics(false);
        this.selfPics.clear();
        this.selfPics.addAll(selfPics);
        renderPics(this.selfPics, true);

        this.otherPics.clear();
        this.otherPics.addAll(otherPics);
        renderPics(this.otherPics, false);
    }

    /**
     * Only for certificateType 0 does the patient list depend on otherApply (patientIdCardPics for
     * agents, patientPics in person); types 1 and 2 ignore it.
     */
    private List<BlfyPicVo> getPics(boolean selfPic) {
        switch (certificateType) {
            case 0: // 身份证
                return selfPic
                        ? (otherApply ? BlfyPicLists.patientIdCardPics() : BlfyPicLists.patientPics())
                        : BlfyPicLists.agentPics();
            case 1: // 户口本
                return selfPic ? BlfyPicLists.householdPics() : BlfyPicLists.proxyPics();
            case 2: // 出生证
                return selfPic ? BlfyPicLists.birthCertPics() : BlfyPicLists.guardianPics();
        }
        return null;
    }

    private String getSelfTitle() {
        switch (certificateType) {
            case 0:
                return "上传患者身份证";
            case 1:
                return "上传患者户口本";
            case 2:
                return "上传患者出生证明";
            default:
                return "";
        }
    }

    /**
     * Types 0 and 2 share the agent ID-card title, while type 1 uses a generic agent-document
     * title.
     */
    private String getOtherTitle() {
        switch (certificateType) {
            case 0:
                return "上传代办人身份证";
            case 1:
                return "上传代办人证件";
            case 2:
                return "上传代办人身份证";
            default:
                return "";
        }
    }

    /**
     * The dialog is built on first use and reused afterwards, so the item list is read from
     * resources only once.
     */
    private void showSourceDialog() {
        if (sourceDialog == null) {
            sourceDialog = new ItemPickerDialog(activity)
                    .setCancelable(true)
                    .setTitle("请选择图片来源")
                    .setTitleSize(16)
                    .setTitleColor(R.color.text_tips)
                    .setItems(Arrays.asList(getResources().getStringArray(R.array.pic_source)))
                    .setOnItemClickListener(index -> onPicSourceSelected(index))
                    .build();
        }
        sourceDialog.show();
    }

    /**
     * Indices follow the order of R.array.pic_source: 0 starts the camera, 1 the gallery, and
     * other indices do nothing.
     */
    private void onPicSourceSelected(int option1) {
        if (option1 == 0) { //拍照
            openCamera();
        } else if (option1 == 1) { //相册
            openGallery();
        }
    }

    /**
     * The listener is set on the shared helper before the request, so takePhoto runs once the
     * grant arrives through onRequestPermissionsResult.
     */
    private void openCamera() {
        PermissionHelper.getInstance()
                .setCameraListener(() -> takePhoto())
                .requestCameraPermission(activity);
    }

    private void openGallery() {
        PermissionHelper.getInstance()
                .setWriteListener(() -> pickImage())
                .requestWritePermission(activity);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // A fresh timestamped path is made for each capture, so onActivityResult checks the file
        // from this shot only.
        cameraPicPath = createCameraPicPath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri(activity, cameraPicPath));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPicPath)));
        }
        // Request code 6 is matched in onActivityResult. The camera is started from the host
        // activity, whereas pickImage starts from the fragment.
        activity.startActivityForResult(intent, 6);
    }

    /**
     * 图库
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); //选择图片
        // Request code 7 marks a gallery result for onActivityResult.
        startActivityForResult(intent, 7);
    }

    private Uri getCameraUri(Activity activity, String path) {
        String packageName = BlfyConfig.getInstance().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            // Fails fast, because without a package name the provider authority cannot be formed.
            throw new RuntimeException("please Check whether BlfyConfig has setPackageName");
        }
        // The authority is the package name plus ".provider". It must match the provider declared
        // in the manifest, or getUriForFile throws.
        return FileProvider.getUriForFile(activity, packageName + ".provider", new File(path));
    }

    private String createCameraPicPath() {
        // Produces a name such as picture<millis>.jpg directly under the app data path.
        return StoragePaths.getAppDataPath() + "picture" + System.currentTimeMillis() + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A capture counts as successful when the expected file exists,
        // and a gallery pick when a non-empty path can be resolved from the returned URI.
        if (requestCode == 6) {
            //6相机
            File cameraFile = new File(cameraPicPath);
            if (cameraFile.exists()) {
                filePath = cameraPicPath;
                onPicChosen();
            } else {
                ToastUtil.show("获取拍照图片失败");
            }
        } else if (requestCode == 7) {
            //7相册
            if (data != null && data.getData() != null) {
                filePath = UriPathResolver.getPath(activity, data.getData());
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtil.show("获取图片失败");
                } else {
                    onPicChosen();
                }
            } else {
                ToastUtil.show("获取图片失败");
            }
        }
    }

    private void onPicChosen() {
        File file = new File(filePath);
        // The threshold is 1,048,576 bytes. Larger files go through compressPic and are uploaded
        // from the compressed copy, which bypasses the Chinese-path check in uploadPic. A missing
        // file has length 0 and takes the uploadPic branch.
        if (file.length() > 1024 * 1024) {
            compressPic();
        } else {
            uploadPic();
        }
    }

    private void uploadPic() {
        showLoadingDialog("证件照片上传中...");
        // A path containing Chinese characters is copied on a worker thread to a new name, and the
        // upload then runs from that copy; other paths upload directly.
        if (ChineseCharUtils.containsChinese(filePath)) {
            new Thread(() -> {
                copyPicToCache();
            }).start();
        } else {
            upload(filePath);
        }
    }

    private void copyPicToCache() {
        // The copy is named from the current time plus the original extension taken from the last
        // '.', so ".../图片.png" becomes "<millis>.png" in the app data path.
        String cameraPicPath = StoragePaths.getAppDataPath()
                + System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf("."));
        try {
            FileInputStream fis = new FileInputStream(new File(filePath));
            FileOutputStream fos = new FileOutputStream(new File(cameraPicPath));
            byte[] buf = new byte[1024];
            int len = -1;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.close();
            fis.close();
            // Copying runs off the main thread, so the upload is posted back to the UI thread
            // where the request and later view updates run.
            activity.runOnUiThread(() -> onPicCopied(cameraPicPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dismissLoadingDialog();
        } catch (IOException e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    private void onPicCopied(String filePath) {
        upload(filePath);
    }

    private void compressPic() {
        // The shared list is cleared first so only the current file is compressed.
        compressPaths.clear();
        compressPaths.add(filePath);

        showLoadingDialog("图片处理中...");
        new ImageCompressor(mContext)
                .setFiles(compressPaths)
                .setMaxSize(1024)
                .setTargetDir(StoragePaths.getAppDataPath())
                .setCallback((files, state) -> onCompressed(files, state))
                .start();
    }

    /**
     * files is a raw List; only its first element is used, as a File, and state is not consulted.
     * An empty or null result aborts with a toast.
     */
    private void onCompressed(List files, int state) {
        dismissLoadingDialog();
        if (files == null || files.size() == 0) {
            ToastUtil.show("图片压缩失败");
        } else {
            File compressFile = (File) files.get(0);
            upload(compressFile.getAbsolutePath());
        }
    }

    private void upload(String filePath) {
        // The JKCS hospital type hands the file to a host-supplied callback instead of calling the
        // server endpoint.
        if (BlfyConfig.getInstance().getHospitalType() == BlfyConfig.HospitalType.JKCS) {
            uploadToJkcs(filePath);
        } else {
            uploadToServer(filePath);
        }
    }

    private void uploadToJkcs(String filePath) {
        ChannelErrorCallback jkcsHncallback = BlfyConfig.getInstance().getReportCallback();
        if (jkcsHncallback == null) {
            // A missing callback throws, so the host must register it in BlfyConfig before this
            // hospital type can upload.
            throw new RuntimeException("please Check whether BlfyConfig has setOnUploadPicListener");
        }
        jkcsHncallback.onChannelError(filePath, new MarkerCallback() {
        });
    }

    /**
     * 上传图片
     */
    private void uploadToServer(String filePath) {
        // Sends the single file as multipart field "file". onComplete dismisses the loading dialog
        // shown in uploadPic, and success is routed with the path that was actually sent.
        apiRequest.setUrl("api/upload/copyApply/uploadPicture")
                .addFiles(new String[]{filePath})
                .setFileKey("file")
                .onSuccess((code, data, message) -> onUploadSuccess(filePath, code, data, message))
                .onFail((code, message) -> onUploadFail(code, message))
                .onComplete(() -> dismissLoadingDialog())
                .execute(this);
    }

    private void onUploadSuccess(String filePath, String code, String data, String message) {
        ToastUtil.show("上传成功");
        // data is parsed as JSON. Its fileurl becomes the slot's address, which is what validation
        // checks, and the uploaded local path is kept so the slot shows the local image.
        BlfyUploadPicResultVo picVo = JSON.parseObject(data, BlfyUploadPicResultVo.class);
        if (picVo != null) {
            currentPic.identityCardPictureAddress = picVo.fileurl;
            currentPic.localPicPath = filePath;
            loadPicImage(currentImageView, currentPic);
        } else {
            // A null parse leaves the slot unchanged, so it still counts as empty.
            ToastUtil.show("证件照上传失败");
        }
        refreshNextButton();
    }

    /**
     * Static because it only shows the server's message; nothing on the fragment changes.
     */
    private static void onUploadFail(int code, String message) {
        ToastUtil.show(message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the helper invoke the camera or write listener registered in openCamera
        // or openGallery.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The colour is only a hint: onNextClick runs validatePics again whatever the colour shows.
     */
    private void refreshNextButton() {
        // 按钮变换颜色
        nextTv.setBackgroundColor(ContextCompat.getColor(mContext
                , isAllPicsReady() ? R.color.blfy_main : R.color.text_hint));
    }

    /**
     * Applies the same checks as validatePics without toasts, but also pushes each complete list
     * to the activity. So every refreshNextButton call can update activity state: in agent mode
     * with patient slots complete and an agent slot empty, the patient list is set and false is
     * returned.
     */
    private boolean isAllPicsReady() {
        if (otherApply) {
            boolean ready = false;
            {
                // 检查自己照片
                int tip = -1;
                for (int index = 0; index < selfPics.size(); index++) {
                    BlfyPicVo pic = selfPics.get(index);
                    if (TextUtils.isEmpty(pic.identityCardPictureAddress)) {
                        tip = index;
                        break;
                    }
                }
                ready = (tip == -1);
            }
            if (ready) {
                activity.setSelfApply(false);
                activity.setSelfPics(selfPics);
                int tip = -1;
                for (int index = 0; index < otherPics.size(); index++) {
                    BlfyPicVo pic = otherPics.get(index);
                    if (TextUtils.isEmpty(pic.identityCardPictureAddress)) {
                        tip = index;
                        break;
                    }
                }
                // ready is true on this path, so the &= just takes the agent result.
                ready &= (tip == -1);
                if (ready) {
                    activity.setSelfApply(false);
                    activity.setOtherPics(otherPics);
                }
            }
            return ready;
        } else {
            int tip = -1;
            for (int index = 0; index < selfPics.size(); index++) {
                BlfyPicVo pic = selfPics.get(index);
                if (TextUtils.isEmpty(pic.identityCardPictureAddress)) {
                    tip = index;
                    break;
                }
            }
            boolean ready = tip == -1;
            if (ready) {
                activity.setSelfApply(true);
                activity.setSelfPics(selfPics);
            }
            return ready;
        }
    }
}
