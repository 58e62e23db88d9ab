/*
 * getIMUserInfo is the entry point. It fetches the account as JSON, and its success callback hands
 * the raw data string to login. login signs in to EMClient and recounts unread messages only when
 * the sign-in succeeds.
 */
package com.dallavan.chat.helper;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.network.HttpRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * Logs the app's user in to the HuanXin IM with the IM account the backend keeps for the user
 * ("auth/im/getIMUserInfo" gives {username, password}), then refreshes the unread count.
 */
public class LoginIMHelper {

    /**
     * There is one request object per helper, and each getIMUserInfo call reconfigures it and runs
     * it again.
     */
    private final HttpRequest request = new HttpRequest();

    public void getIMUserInfo(Activity activity) {
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/im/getIMUserInfo")
                .onSuccess((response, data, params) -> login(activity, data))
                .execute(activity);
    }

    /**
     * data must be a JSON object holding username and password; a missing key yields null, which
     * is passed to the SDK unchanged.
     */
    private void login(Activity activity, String data) {
        JSONObject account = JSON.parseObject(data);
        EMClient.getInstance().login(account.getString("username"), account.getString("password"), new EMCallBack() {
            @Override
            public void onSuccess() {
                MsgUtil.refreshUnreadMsgCount(activity);
            }

            // A failed login is dropped silently, so the unread count is not refreshed.
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
