/*
 * Lets an activity pick JPEG or PNG images with Matisse, compress them into the user cache
 * directory, and then either hand the resulting paths to a CompleteListener or upload them and
 * pass the server's returned strings to an UploadListener. Control runs from openPicker to the
 * host's forwarded onActivityResult, then compressImages, onCompressResult and
 * handleCompressedFiles. Files whose path contains Chinese characters are first copied on
 * background threads. pathList and pendingCount are shared between the UI thread and those copy
 * threads, and whichever addition brings the list size up to pendingCount finishes the stage. The
 * cancelled flag, set from the processing dialog, is checked by the direct-path completion and by
 * the copy loop.
 */
package com.dallavan.common.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ChineseCharUtils;
import com.dallavan.baselib.util.ImageCompressor;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.R;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.image.MatisseImageEngine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片并上传的辅助类
 */
public class ImageUploadHelper {
    /**
     * Created on first upload and kept, so cancelUpload can cancel the running request;
     * cancelUpload relies on uploadImages having run first.
     */
    private HttpRequest uploader;
    /**
     * Final paths for the current batch, cleared at the start of each batch and handed as this
     * same list to the CompleteListener; also the lock shared with copy threads.
     */
    private List<String> pathList = new ArrayList<>();
    private BaseLoadingActivity activity;
    private CompleteListener completeListener;
    private UploadListener uploadListener;
    /**
     * Stays 0 unless setMaxSelectable is called before openPicker.
     */
    private int maxSelectable;
    private boolean cancelled;
    /**
     * Number of compressed files in the batch; the batch is complete when pathList holds exactly
     * this many paths.
     */
    private int pendingCount;

    public ImageUploadHelper(BaseLoadingActivity activity) {
        this.activity = activity;
    }

    public ImageUploadHelper setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * 打开图片选择器
     */
    public void openPicker() {
        // The request code passed to forResult must match the check in onActivityResult;
        // capture(true) adds a camera entry whose photos are written through the given file
        // provider authority.
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.dallavan.xamrmyy.pub" + ".provider"))
                .maxSelectable(maxSelectable)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.MatisseTheme)
                .imageEngine(new MatisseImageEngine())
                .forResult(666);
    }

    /**
     * 请在 onActivityResult 中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled pickers are ignored, so the host can forward every
        // result here.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            List<String> mSelected = Matisse.obtainPathResult(data);
            if (mSelected != null) {
                compressImages(mSelected);
            } else {
                ToastUtil.show("获取图片失败");
            }
        }
    }

    /**
     * 压缩图片，然后上传
     */
    public void compressImages(List<String> mSelected) {
        // Reset so a cancel from an earlier batch does not block this one; the dialog's cancel
        // hook sets it again.
        cancelled = false;
        activity.showLoadingDialog("图片处理中...", this::cancel);
        new ImageCompressor(activity)
                .setFiles(mSelected)
                .setMaxSize(1024)
                .setTargetDir(UserSession.getCachePath())
                .setCallback((list, errorCount) -> onCompressResult(list, errorCount))
                .start();
    }

    private void cancel() {
        this.cancelled = true;
    }

    private void onCompressResult(List list, int errorCount) {
        // Nothing usable came back, and no later stage will run, so the dialog has to be dismissed
        // here.
        if (list == null || list.size() == 0) {
            ToastUtil.show("图片处理出错");
            activity.dismissLoadingDialog();
            return;
        }
        handleCompressedFiles(list);
    }

    /**
     * 处理图片压缩结果，路径中含中文字符的图片先复制到缓存目录
     */
    private void handleCompressedFiles(List<File> list) {
        pathList.clear();
        //因为可能要开线程向路径中添加内容，所以这里要先标记一下list中的个数
        pendingCount = list.size();
        // Example with three files where only the second path has Chinese characters: files one
        // and three are added directly (size 2, not 3), then the copy thread adds the second and
        // its size-3 check finishes the batch.
        for (File file : list) {
            String path = file.getAbsolutePath();
            //判断图片路径中是否包含中文字符
            if (ChineseCharUtils.containsChinese(path)) {
                //包含中文字符的路径，复制到本地cache路径下
                LogUtils.debug("TAG", "包含中文字符的图片路径：" + path);
                convertInBackground(path);
            } else {
                //不包含中文字符的路径，直接加入列表
                boolean done;
                // The add and the comparison happen under one lock, so only the addition that
                // reaches pendingCount sees done.
                synchronized (pathList) {
                    pathList.add(path);
                    done = pathList.size() == pendingCount;
                }
                // Completion on this branch runs on the calling thread, without going through
                // runOnUiThread.
                if (!cancelled && done) {
                    activity.dismissLoadingDialog();
                    if (completeListener != null) {
                        completeListener.upHandleComplete(pathList);
                    } else {
                        uploadImages();
                    }
                }
            }
        }
    }

    /**
     * 开线程将路径包含中文的图片文件复制到 cache 文件夹中
     */
    private void convertInBackground(String path) {
        new Thread(() -> copyToCacheFile(path)).start();
    }

    private void copyToCacheFile(String path) {
        long startTime = System.currentTimeMillis();
        // New name is the cache path, then the current millis and the copying thread's id, then the
        // original extension. For example, ".../照片.jpg" becomes cachePath + "<millis>_<id>.jpg".
        String toPath = UserSession.getCachePath() + System.currentTimeMillis() + "_" + Thread.currentThread().getId() + path.substring(path.lastIndexOf("."));
        InputStream inputStream;
        OutputStream ousputStream;
        try {
            inputStream = new FileInputStream(new File(path));
            ousputStream = new FileOutputStream(new File(toPath));
            int in_byte = -1;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of file, which ends the loop.
            while ((in_byte = inputStream.read(buffer)) > 0) {
                // Cancel is checked once per 1024-byte chunk; stopping leaves a partial file
                // behind.
                if (cancelled) break;
                ousputStream.write(buffer, 0, in_byte);
            }
            ousputStream.close();
            inputStream.close();
            // Returning before adding the path keeps pathList below pendingCount, so no completion
            // is posted.
            if (cancelled) return;
            LogUtils.debug("TAG", "中文字符路径转图片存耗时：" + (System.currentTimeMillis() - startTime) / 1000.0f + "秒");
            boolean done;
            synchronized (pathList) {
                pathList.add(toPath);
                done = pathList.size() == pendingCount;
            }
            if (done) {
                // Completion is moved to the UI thread because it dismisses the dialog and calls
                // the listener or starts the upload.
                activity.runOnUiThread(this::onConvertDone);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failed copy only dismisses the dialog; its path is never added.
            activity.runOnUiThread(this::onConvertFileNotFound);
        } catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(this::onConvertIoError);
        }
    }

    private void onConvertDone() {
        activity.dismissLoadingDialog();
        if (completeListener != null) {
            completeListener.upHandleComplete(pathList);
        } else {
            uploadImages();
        }
    }

    private void onConvertFileNotFound() {
        activity.dismissLoadingDialog();
    }

    private void onConvertIoError() {
        activity.dismissLoadingDialog();
    }

    /**
     * 上传压缩过的图片
     */
    private void uploadImages() {
        if (uploader == null) {
            uploader = new HttpRequest();
        }
        // Replaces the processing dialog with an upload dialog whose cancel goes to the request
        // instead of the cancelled flag.
        activity.showLoadingDialog("图片上传中...", this::cancelUpload);
        // The files array is a snapshot of pathList at call time, sent under the field key
        // "images".
        uploader.setUrl("upload/uploadImage")
                .setType(HttpRequest.RequestType.JSON)
                .setFileKey("images")
                .setFiles(pathList.toArray(new String[pathList.size()]))
                .onSuccess((code, result, message) -> onUploadResult(code, result, message))
                .onFail((code, msg) -> onUploadError(code, msg))
                .onFinish(() -> onUploadComplete())
                .execute(activity);
    }

    private void cancelUpload() {
        uploader.cancel();
    }

    private void onUploadResult(String code, String result, String message) {
        // result is expected to be a JSON array of strings, such as ["a","b"]; null or an empty
        // array shows the failure toast, and the listener is optional.
        List<String> mImgs = JSON.parseArray(result, String.class);
        if (mImgs != null && mImgs.size() != 0) {
            if (uploadListener != null) {
                uploadListener.uploadSuccess(mImgs);
            }
        } else {
            ToastUtil.show("图片上传失败");
        }
    }

    private static void onUploadError(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Dismisses the upload dialog when the request's finish callback fires.
     */
    private void onUploadComplete() {
        activity.dismissLoadingDialog();
    }

    public ImageUploadHelper setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
        return this;
    }

    public ImageUploadHelper setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
        return this;
    }

    public interface CompleteListener {
        void upHandleComplete(List<String> pathList);
    }

    public interface UploadListener {
        void uploadSuccess(List<String> fileList);
    }
}
