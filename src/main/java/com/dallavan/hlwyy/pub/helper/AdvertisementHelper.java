/*
 * Keeps one downloaded advertisement file in step with the server's banner list (bannerType 1).
 * loadBanner sends the request; the success handler uses only the first banner. It skips the
 * download when that banner's URL matches the one stored in CacheManager; otherwise it downloads
 * on a new thread into UserSession.getAdvertisementPath(). When the list is null or empty, the
 * saved file is deleted. The URL and the raw JSON are stored only after a download completes.
 */
package com.dallavan.hlwyy.pub.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.BannerVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.baselib.activity.BaseLoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class AdvertisementHelper {

    // 加载广告
    public void loadBanner(BaseLoadingActivity activity) {
        // The alias lets the lambda call the private handler on this instance.
        AdvertisementHelper o = this;
        new HttpRequest()
                .setType(HttpRequest.RequestType.FORM)
                .setUrl("auth/banner/bannerList")
                .addParam("bannerType", 1)
                .onSuccess((url, json, msg) -> o.onBannerResponse(url, json, msg))
                .execute(activity);
    }

    private void onBannerResponse(String url, String json, String msg) {
        handleBannerList(json);
    }

    // 处理广告列表
    private void handleBannerList(String json) {
        List<BannerVo> list = JSON.parseArray(json, BannerVo.class);
        // With no banners the saved file is deleted, but the stored URL and JSON keys stay in the
        // cache.
        if (list == null || list.size() == 0) {
            File advertisementFile = new File(UserSession.getAdvertisementPath());
            if (advertisementFile.exists()) {
                advertisementFile.delete();
            }
            return;
        }
        // Only the first banner in the list is used.
        BannerVo bannerVo = list.get(0);
        // 如果没有了广告url
        if (TextUtils.isEmpty(bannerVo.bannerUrl)) {
            return;
        }
        // 保存的url相同则无需重新下载
        String advertisementUrl = CacheManager.getInstance().getString("advertisementUrl", null);
        // A matching stored URL means the file on disk is already this banner, so nothing is
        // downloaded again.
        if (!TextUtils.isEmpty(advertisementUrl) && TextUtils.equals(advertisementUrl, bannerVo.bannerUrl)) {
            return;
        }
        AdvertisementHelper o = this;
        // OkHttp's execute() blocks, so the download runs on its own thread rather than the thread
        // that delivered the response.
        new Thread(() -> o.downloadBanner(bannerVo, json)).start();
    }

    private void downloadBanner(BannerVo bean, String json) {
        downloadFile(bean.bannerUrl, json);
    }

    // 下载广告文件
    private void downloadFile(String getuilUrl, String json) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(getuilUrl).build();
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A blocking call that returns only when the response has arrived.
            ResponseBody responseBody = client.newCall(request).execute().body();
            if (responseBody == null) {
                return;
            }
            inputStream = responseBody.byteStream();
            File file = new File(UserSession.getAdvertisementPath());
            // Overwrites any earlier advertisement file at the same path.
            fileOutputStream = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int start;
            // read returns the number of bytes filled or -1 at the end. A 2500-byte file is
            // written in chunks of 1024, 1024 and 452.
            while ((start = inputStream.read(data)) != -1) {
                fileOutputStream.write(data, 0, start);
            }
            responseBody.close();
            // The URL and JSON are recorded only after the full copy, so an IOException leaves the
            // old URL and the next load tries again.
            CacheManager.getInstance().put("advertisementUrl", getuilUrl);
            CacheManager.getInstance().put("advertisementJson", json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the copy finished or threw.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
