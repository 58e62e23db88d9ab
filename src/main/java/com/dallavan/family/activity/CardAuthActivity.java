/*
 * Lets a family member submit a photo of their identity document for verification. onCreate shows
 * the member's name, masked ID number and certificate type, and builds a one-image
 * ImageUploadHelper. Tapping the card image opens the picker once permission is granted.
 * onActivityResult keeps the first picked path and shows it as a preview. Submitting hands
 * imagePaths to the helper's compressImages. The helper's listener, onImagesPicked, passes the
 * paths it receives to submitVerifyInfo, which posts the member's details plus the first path and,
 * on a non-empty reply, announces AuthCertificateEvent and closes the screen.
 */
package com.dallavan.family.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.constant.IdCardTypeMap;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.response.StringResponseParser;
import com.dallavan.common.util.ImageUploadHelper;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.family.R;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

@Route(path = "/family/CardAuthActivity")
public class CardAuthActivity extends BaseActivity {
    /**
     * Filled from the "familyVo" extra. initViews and submitVerifyInfo read it without null
     * checks, so it must be set before onCreate builds the views.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    private ImageView cardImageView;
    private RoundTextView submitView;
    private ImageView deleteView;
    /**
     * Set when a picker result arrives and set back to null by onDeleteClick. onSubmitClick uses
     * it only as the check that a photo was chosen.
     */
    private File cardFile;
    private ImageUploadHelper imagePicker;
    /**
     * Paths from the latest picker result. onSubmitClick passes these to compressImages, not
     * cardFile, and onDeleteClick leaves them unchanged.
     */
    private List<String> imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_card_auth);
        initViews();
        bindClicks();
    }

    private void initViews() {
        initToolbar("证件认证");
        cardImageView = findViewById(R.id.upload_card_iv);
        submitView = findViewById(R.id.submit_tv);
        deleteView = findViewById(R.id.delete_iv);
        setText(R.id.name_tv, family.getName());
        setText(R.id.idcard_tv, family.getIdcardHideStr());
        setText(R.id.card_type_tv, IdCardTypeMap.getCertTypeName(family.cardtype));
        // Allows one image only. The listener's paths end up in submitVerifyInfo, which reads just
        // the first of them.
        imagePicker = new ImageUploadHelper(this)
                .setMaxSelectable(1)
                .setUploadListener(this::onImagesPicked);
    }

    private void onImagesPicked(List<String> paths) {
        submitVerifyInfo(paths);
    }

    /**
     * paths must hold at least one entry, because paths.get(0) is sent as avatar. applyTime is the
     * device clock at send time in yyyy-MM-dd HH:mm:ss form, and verifyState is always sent as 0.
     */
    private void submitVerifyInfo(List<String> paths) {
        HttpClient.getInstance()
                .url("auth/ainfo/saveVerifyInfo")
                .addParam("id", family.id)
                .addParam("uid", family.uid)
                .addParam("personName", family.realname)
                .addParam("sex", family.sexcode)
                .addParam("sexText", family.getSex())
                .addParam("dob", family.getBirthday())
                .addParam("certificateType", family.cardtype)
                .addParam("certificateTypeText", IdCardTypeMap.getCertTypeName(family.cardtype))
                .addParam("idOrNo", family.idcard)
                .addParam("applyTime", DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"))
                .addParam("avatar", paths.get(0))
                .addParam("verifyState", 0)
                .addParam("relation", family.relation)
                .request(new StringResponseParser())
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object o) {
                        handleSuccess((String) o);
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.show("提交失败，请重试");
                    }

                    protected void handleSuccess(String result) {
                        // An empty reply body counts as neither success nor failure: no toast, no
                        // event, and the screen stays open.
                        if (!TextUtils.isEmpty(result)) {
                            ToastUtil.show("提交成功");
                            // EventBus subscribers to "AuthCertificateEvent" are told before this
                            // screen finishes.
                            EventBus.getDefault().post(new Event<>("AuthCertificateEvent"));
                            CardAuthActivity.this.finish();
                        }
                    }
                });
    }

    private void bindClicks() {
        cardImageView.setOnClickListener(this::onUploadClick);
        deleteView.setOnClickListener(this::onDeleteClick);
        submitView.setOnClickListener(this::onSubmitClick);
    }

    private void onUploadClick(View view) {
        // Only the granted callback is overridden here; it opens the image picker.
        PermissionHelper.requestPermission(new RxPermissions(this), new PermissionHelper.PermissionCallback2() {
            @Override
            public void onPermissionGranted() {
                imagePicker.openPicker();
            }
        });
    }

    private void onDeleteClick(View view) {
        // Resets the submit check and puts back the placeholder image.
        cardFile = null;
        deleteView.setVisibility(View.GONE);
        cardImageView.setImageResource(R.drawable.family_icon_card_auth_add);
    }

    private void onSubmitClick(View view) {
        // Without a picked file, submission stops at a toast and no upload starts.
        if (cardFile == null) {
            ToastUtil.show("请上传证件照");
            return;
        }
        imagePicker.compressImages(imagePaths);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 666 and RESULT_OK are read; anything else is left to the
        // base class.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            imagePaths = Matisse.obtainPathResult(data);
            if (CollectionUtils.isNotEmpty(imagePaths)) {
                // Only the first path is used, which matches setMaxSelectable(1).
                String path = imagePaths.get(0);
                cardFile = new File(path);
                // The preview and the delete button appear only when the file exists on disk;
                // otherwise a toast reports the missing file.
                if (cardFile.exists()) {
                    Glide.with(this).asBitmap().load(cardFile).into(cardImageView);
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.show("文件不存在");
                }
            } else {
                ToastUtil.show("未选中图片");
            }
        }
    }
}
