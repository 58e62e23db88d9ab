/*
 * Takes images chosen in the picker, compresses them into the user cache directory, adds new paths
 * to selectedPaths and uploads them. The server's list is then passed back through jsBridge. The
 * flow runs onActivityResult, openImageSelector, the compressor callback onImagesSelected,
 * uploadSelectedImages, and finally onUploadResult or onUploadError. setJsBridge must be called
 * before an upload succeeds, since the success path calls jsBridge directly.
 */
package com.dallavan.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ImageCompressor;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.UserSession;
import com.dallavan.common.jsbridge.JsCallback;
import com.dallavan.common.network.HttpRequest;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class JsBridgeUploadImgFragment extends BaseFragment {

    private JsCallback jsBridge;

    public void setJsBridge(JsCallback jsBridge) {
        this.jsBridge = jsBridge;
    }

    private List<String> selectedPaths = new ArrayList<>();
    private HttpRequest imageUploader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its collected paths and bridge, across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 123 are handled. A cancelled or failed pick returns
        // silently, while an empty pick shows a toast.
        if (requestCode == 123) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            List<String> list = Matisse.obtainPathResult(data);
            if (CollectionUtils.isEmpty(list)) {
                ToastUtil.show("选中图片为空");
                return;
            }
            openImageSelector(list);
        }
    }

    private void openImageSelector(List<String> selectedPaths) {
        // Compresses the picked files into the cache directory with maximum size 128 and hands the
        // resulting files to onImagesSelected.
        new ImageCompressor(getActivity())
                .setFiles(selectedPaths)
                .setMaxSize(128)
                .setTargetDir(UserSession.getCachePath())
                .setCallback((files, errorCode) -> onImagesSelected(files, errorCode))
                .start();
    }

    private void onImagesSelected(List<File> files, int errorCode) {
        if (CollectionUtils.isEmpty(files)) {
            return;
        }

        // The count taken before merging is compared afterwards, so an upload starts only if at
        // least one new, existing file was added. For example, 1 stored path plus one new and one
        // repeated file gives 2 > 1, which uploads.
        int selectedSize = getSelectedCount();

        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (!file.exists()) {
                ToastUtil.show("选中的图片不存在：" + file.getAbsolutePath());
                continue;
            }

            // Paths are compared as absolute path strings; a repeat is reported in a toast and not
            // added again.
            if (selectedPaths.contains(file.getAbsolutePath())) {
                ToastUtil.show("已选过图片：" + file.getAbsolutePath());
            } else {
                selectedPaths.add(file.getAbsolutePath());
            }
        }

        if (getSelectedCount() > selectedSize) {
            uploadSelectedImages();
        }
    }

    private void uploadSelectedImages() {
        if (imageUploader == null) {
            imageUploader = new HttpRequest();
        }

        imageUploader.setUrl("upload/uploadImage")
                .setType(HttpRequest.RequestType.JSON)
                .setFileKey("images")
                .setFiles(selectedPaths.toArray(new String[selectedPaths.size()]))
                .onSuccess((response_json, result_json, params_json) -> onUploadResult(response_json, result_json, params_json))
                .onFail((err_no, err_msg) -> onUploadError(err_no, err_msg))
                .execute((BaseLoadingActivity) getActivity());
    }

    private void onUploadResult(String response_json, String result_json, String params_json) {
        // The result is read as a JSON array of strings. A non-empty list is re-serialized and
        // handed to the bridge; anything else only shows a failure toast.
        List<String> list = JSON.parseArray(result_json, String.class);
        if (!CollectionUtils.isEmpty(list)) {
            ToastUtil.show("图片上传成功");
            jsBridge.onResult(JSON.toJSONString(list));
        } else {
            ToastUtil.show("图片上传失败");
        }
    }

    private static void onUploadError(int err_no, String err_msg) {
        // Only the message is shown; the bridge is not notified of the failure.
        ToastUtil.show(err_msg);
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }

    public void removeSelectedAt(int index) {
        // Removes by index, so an index outside 0 to getSelectedCount()-1 throws. The removed path
        // can then be added and uploaded again.
        selectedPaths.remove(index);
    }
}
