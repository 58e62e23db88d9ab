/*
 * Process-wide singleton that launches the Matisse image picker from a headless
 * JsBridgeUploadImgFragment attached to the activity returned by IAppService.getLoadingActivity(),
 * which is looked up through ARouter. setMaxCount and setCallback store their values on the shared
 * instance, and openPicker reads them when it runs, so call them first. openPicker finds the
 * fragment by tag or adds it, gives it the callback and checks how many images it already holds.
 * If the limit is reached it shows a toast; otherwise it asks for permission and opens Matisse for
 * the remaining number of images. removeImage acts on the fragment from the most recent openPicker
 * call.
 */
package com.dallavan.common.jsbridge;

import android.content.pm.ActivityInfo;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.R;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.fragment.JsBridgeUploadImgFragment;
import com.dallavan.common.util.PermissionHelper;
import com.dallavan.common.util.image.MatisseImageEngine;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

public class JsImagePicker {

    private JsBridgeUploadImgFragment fragment;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile JsImagePicker instance = null;

    private static final String TAG = "e";
    /**
     * The limit on images held by the fragment across picks, not per launch; defaults to one.
     */
    private int maxCount = 1;
    private JsCallback callback = JsCallback.EMPTY;

    private JsImagePicker() {

    }

    public static JsImagePicker getInstance() {
        if (instance == null) {
            synchronized (JsImagePicker.class) {
                if (instance == null) {
                    instance = new JsImagePicker();
                }
            }
        }
        return instance;
    }

    public JsImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public JsImagePicker setCallback(JsCallback callback) {
        this.callback = callback;
        return this;
    }

    public void openPicker() {
        // A new Lazy is built on each call, so its cache lasts for one call only; reuse across
        // calls comes from the fragment tag lookup.
        fragment = lazyFragment(ARouter.getInstance().navigation(IAppService.class).getLoadingActivity().getSupportFragmentManager()).get();
        fragment.setJsBridge(callback);
        int selectedCount = fragment.getSelectedCount();
        // For example, with maxCount 3 and 3 images already selected, the code shows a toast
        // saying the image limit has been reached and does not open the picker.
        if (maxCount <= selectedCount) {
            ToastUtil.show("选中的图片个数已达上限");
            return;
        }
        PermissionHelper.requestPermission(new RxPermissions(fragment), new PermissionHelper.PermissionCallback2() {
            @Override
            public void onPermissionGranted() {
                // Starting from the fragment sends the picker result to that fragment under
                // request code 123.
                Matisse.from(fragment)
                        .choose(MimeType.ofImage(), false)
                        .countable(true)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.dallavan.xamrmyy.pub.provider"))
                        .maxSelectable(maxCount - selectedCount)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .theme(R.style.MatisseTheme)
                        .imageEngine(new MatisseImageEngine())
                        .forResult(123);
            }
        });
    }

    public void removeImage(int index) {
        // Does nothing until openPicker has run at least once.
        if (fragment != null) {
            fragment.removeSelectedAt(index);
        }
    }

    @NonNull
    private Lazy<JsBridgeUploadImgFragment> lazyFragment(@NonNull FragmentManager fragmentManager) {
        return new Lazy<JsBridgeUploadImgFragment>() {

            private JsBridgeUploadImgFragment cached;

            @Override
            public JsBridgeUploadImgFragment get() {
                return loadFragment();
            }

            // Synchronized so that concurrent get calls cannot create two fragments for the same
            // manager.
            private synchronized JsBridgeUploadImgFragment loadFragment() {
                if (cached == null) {
                    cached = getOrCreateFragment(fragmentManager);
                }
                return cached;
            }

        };
    }

    private JsBridgeUploadImgFragment getOrCreateFragment(@NonNull FragmentManager fragmentManager) {
        JsBridgeUploadImgFragment fragment = findFragment(fragmentManager);
        boolean isEmpty = fragment == null;
        if (isEmpty) {
            fragment = new JsBridgeUploadImgFragment();
            // commitNow adds the fragment at once, so findFragmentByTag finds it on later calls
            // and it is never added twice.
            fragmentManager
                    .beginTransaction()
                    .add(fragment, TAG)
                    .commitNow();
        }
        return fragment;
    }

    private JsBridgeUploadImgFragment findFragment(@NonNull FragmentManager fragmentManager) {
        return (JsBridgeUploadImgFragment) fragmentManager.findFragmentByTag(TAG);
    }

    /**
     * 获取fragment
     */
    @FunctionalInterface
    public interface Lazy<V> {
        /**
         * Returns the fragment, creating and attaching it on first use.
         */
        V get();
    }
}
