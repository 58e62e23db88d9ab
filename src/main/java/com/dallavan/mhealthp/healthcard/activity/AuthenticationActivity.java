/*
 * Collects an identity-verification photo for the family member passed in the "family" extra.
 * Tapping the photo row opens a camera or album chooser. Each choice asks PermissionManager for
 * the matching permission, and its callback starts the camera with request code 6 or the image
 * picker with code 7. onActivityResult turns the result into selectedImagePath, shows it in
 * ivYours through Glide, and hands it to compressOrUpload, which compresses files over 1024 bytes
 * before showPreview. The camera output path survives activity recreation through the saved
 * instance state.
 */
package com.dallavan.mhealthp.healthcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.dallavan.baselib.util.ImageCompressor;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.image.ImageTransformation;
import com.dallavan.baselib.view.dialog.ItemPickerDialog;
import com.dallavan.mhealthp.healthcard.HealthCardManager;
import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.activity.base.HcardBaseActivity;
import com.dallavan.mhealthp.healthcard.c.BitmapUtils;
import com.dallavan.mhealthp.healthcard.c.CacheDirUtils;
import com.dallavan.mhealthp.healthcard.c.PermissionManager;
import com.dallavan.mhealthp.healthcard.c.StringUtils;
import com.dallavan.mhealthp.healthcard.c.UriUtils;
import com.dallavan.mhealthp.healthcard.model.FamilyVo;
import com.dallavan.mhealthp.healthcard.network.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Desc: 实名认证申请
 */
public class AuthenticationActivity extends HcardBaseActivity implements View.OnClickListener {
    private RelativeLayout rlTemplate;
    private RelativeLayout rlYours;
    private EditText etName;
    private EditText etIdCard;
    private TextView tvNext;
    private ImageView ivTemplate;
    private ImageView ivYours;
    private ImageView ivDelete;
    private FamilyVo family;
    private ApiRequest request;
    /**
     * Set just before the camera starts and read when its result returns. It is saved in
     * onSaveInstanceState because the activity can be recreated while the camera app is open.
     */
    private String cameraImagePath;
    /**
     * Whether a photo is chosen is judged only by this field being non-empty. The delete button
     * clears it.
     */
    private String selectedImagePath;//显示用的路径
    private ItemPickerDialog pickSourceDialog;//相机图库dialog
    /**
     * These values match positions in the R.array.pic_source list: item 0 opens the camera and
     * item 1 opens the album.
     */
    private int cameraSourceType = 0;
    private int albumSourceType = 1;
    /**
     * Time of the last accepted toolbar back tap, used by onBackClick to ignore fast repeats.
     */
    private long lastBackClickTime = 0;
    /**
     * Holds only the one path being compressed. compressImage clears it and adds the current path
     * each time.
     */
    private List<String> compressPaths = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcard_activity_authentication);
        family = (FamilyVo) getIntent().getSerializableExtra("family");
        // Restores the camera path after recreation. Without it, onActivityResult would call new
        // File(null) and throw a NullPointerException.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }
        initViews();
        request = new ApiRequest();
    }

    private void initViews() {
        initToolbar("实名认证申请");
        toolbar.setNavigationOnClickListener(this::onBackClick);
        rlTemplate = (RelativeLayout) findViewById(R.id.rl_template);
        rlTemplate.setOnClickListener(this);
        rlYours = (RelativeLayout) findViewById(R.id.rl_yours);
        rlYours.setOnClickListener(this);
        etIdCard = (EditText) findViewById(R.id.et_idcard);
        etName = (EditText) findViewById(R.id.et_name);
        // The name and ID number fields are display only.
        etIdCard.setEnabled(false);
        etName.setEnabled(false);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);
        ivYours = (ImageView) findViewById(R.id.iv_yours);
        ivTemplate = (ImageView) findViewById(R.id.iv_template);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        // post waits until layout, so getWidth returns the measured width instead of 0. The
        // template is decoded with width used as both target sizes.
        ivTemplate.post(new Runnable() {
            @Override
            public void run() {
                ivTemplate.setImageBitmap(BitmapUtils.decodeSampledBitmap(getResources(), R.drawable.id, ivTemplate.getWidth(), ivTemplate.getWidth()));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImagePath", cameraImagePath);
    }

    private void onBackClick(View view) {
        long currentClickTime = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted one are ignored. A tap at 10,000 ms finishes the
        // activity, and a second tap at 10,300 ms does nothing.
        if ((currentClickTime - lastBackClickTime) > 500) {
            lastBackClickTime = currentClickTime;
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the template row sets an intent. The other branches act directly, and Next
        // currently only checks that a photo has been chosen.
        Intent intent = null;
        if (v.getId() == R.id.rl_template) {//点击示例，蒙层效果
            intent = new Intent(this, TemplateExampleActivity.class);
        } else if (v.getId() == R.id.tv_next) {
            if (StringUtils.isEmpty(selectedImagePath)) {
                ToastUtil.show("请先选择认证照片");
                return;
            }
        } else if (v.getId() == R.id.rl_yours) {
            showPickSourceDialog();
        } else if (v.getId() == R.id.iv_delete) {
            // Clearing the path puts the placeholder back and makes Next block again until a new
            // photo is picked.
            selectedImagePath = null;
            ivYours.setImageResource(R.drawable.pic_add);
            ivDelete.setVisibility(View.GONE);
        }
        if (intent != null)
            startActivity(intent);
    }

    /**
     * 相机或者图库dialog
     */
    private void showPickSourceDialog() {
        // The dialog is built once and reused on later taps.
        if (pickSourceDialog == null) {
            pickSourceDialog = new ItemPickerDialog(this)
                    .setShowTitle(true)
                    .setTitle("请选择图片来源")
                    .setTitleSize(16)
                    .setTitleColor(R.color.text_tips)
                    .setItems(Arrays.asList(getResources().getStringArray(R.array.pic_source)))
                    .setOnItemClickListener(position -> onPickSourceSelected(position))
                    .build();
        }
        pickSourceDialog.show();
    }

    /**
     * 从相机/图库选择照片
     * 根据选择结果，动态申请相机权限、存储权限
     *
     * @param position 选中项的位置
     */
    private void onPickSourceSelected(int position) {
        // Any position other than 0 or 1 is ignored.
        if (position == cameraSourceType) {
            requestCameraPermission();
        } else if (position == albumSourceType) {
            requestAlbumPermission();
        }
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        // The callback is set on the singleton before the request. onRequestPermissionsResult
        // forwards the grant results so the manager can run openCamera.
        PermissionManager.getInstance()
                .setCameraCallback((PermissionManager.CameraCallback) () -> openCamera())
                .requestCameraPermission(this);
    }

    /**
     * 请求相册权限
     */
    private void requestAlbumPermission() {
        PermissionManager.getInstance()
                .setStorageCallback((PermissionManager.StorageCallback) () -> openAlbum())
                .requestStoragePermission(this);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        //生成拍照图片到本地的路径
        cameraImagePath = createImageFilePath();
        //创建拍照Intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android7.0以上使用fileprovider封装的uri
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri(this, cameraImagePath));
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            //android7.0以下使用File的路径的uri
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        }
        //启动相机
        startActivityForResult(cameraIntent, 6);
    }

    /**
     * 打开图库
     */
    private void openAlbum() {
        // Request code 7 routes the picked image to the album branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 7);
    }

    /**
     * 通过FileProvider获取拍照图片的uri
     */
    private Uri getCameraUri(Activity activity, String strPath) {
        // The authority is getPackageName() plus ".provider". It must equal a declared FileProvider
        // authority, or getUriForFile throws IllegalArgumentException. An empty value stops here
        // with a RuntimeException.
        String packageName = HealthCardManager.getInstance().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("please Check whether BlfyConfig has setPackageName");
        }
        return FileProvider.getUriForFile(activity, packageName + ".provider", new File(strPath));
    }

    /**
     * 创建拍照后图片存储地址
     */
    private String createImageFilePath() {
        // The millisecond timestamp gives each capture its own file, named like
        // picture<millis>.jpg in the cache directory.
        return CacheDirUtils.getCacheDir() + "picture" + System.currentTimeMillis() + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //相机拍照
        if (requestCode == 6) {
            // The result code is not checked. Whether the file exists at the saved path decides if
            // the capture succeeded.
            if (!new File(cameraImagePath).exists()) {
                ToastUtil.show("获取拍照图片失败");
                return;
            }
            selectedImagePath = cameraImagePath;
            Glide.with(mContext)
                    .load(selectedImagePath)
                    .apply(new RequestOptions()
                            .transform(new ImageTransformation(mContext))
                            .placeholder(R.drawable.pic_add)
                            .error(R.drawable.pic_add))
                    .into(ivYours);
            ivDelete.setVisibility(View.VISIBLE);
            compressOrUpload();
        }
        //相册获取
        else if (requestCode == 7) {
            // A cancelled or empty pick returns no data URI and stops here with a toast.
            if (null == data || null == data.getData()) {
                ToastUtil.show("获取图片失败");
                return;
            }

            //用户从图库选择图片返回 图片的URI
            selectedImagePath = UriUtils.getPathFromUri(this, data.getData());
            if (TextUtils.isEmpty(selectedImagePath)) {
                ToastUtil.show("获取图片失败");
                return;
            }
            Glide.with(mContext)
                    .load(selectedImagePath)
                    .apply(new RequestOptions()
                            .transform(new ImageTransformation(mContext))
                            .placeholder(R.drawable.pic_add)
                            .error(R.drawable.pic_add))
                    .into(ivYours);

            ivDelete.setVisibility(View.VISIBLE);
            compressOrUpload();
        }
    }

    /**
     * 如果大于1k，先压缩
     */
    private void compressOrUpload() {
        // Files larger than 1024 bytes are compressed first. For example, a 900-byte file goes
        // straight to showPreview, while a 2048-byte file goes through compressImage.
        File file = new File(selectedImagePath);
        if (file.length() > 1024) {
            compressImage();// 压缩
        } else {
            showPreview(selectedImagePath);
        }
    }

    /**
     * 压缩
     */
    private void compressImage() {
        // Clearing first keeps a previous photo's path out of the batch.
        compressPaths.clear();
        compressPaths.add(selectedImagePath);
        // The loading dialog stays up until onCompressFinished dismisses it on either outcome.
        showLoadingDialog("图片压缩中...");
        new ImageCompressor(mContext)
                .setFiles(compressPaths)
                .setMaxSize(1024)
                .setTargetDir(CacheDirUtils.getCacheDir())
                .setCallback((state, index) -> onCompressFinished(state, index))
                .start();
    }

    /**
     * 压缩结果回调
     */
    private void onCompressFinished(final List state, final int index) {
        dismissLoadingDialog();
        // A non-empty state list counts as success. The preview then uses the first entry of
        // compressPaths, which is the path queued in compressImage.
        if (state != null && state.size() != 0) {// 成功
            showPreview(compressPaths.get(0));
        } else {// 失败
            ToastUtil.show("图片压缩失败");
        }
    }

    /**
     * 动态权限返回处理
     *
     * @param requestCode  权限请求code
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionManager match the request code and run the camera or storage
        // callback set earlier.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPreview(final String path) {
    }

}
