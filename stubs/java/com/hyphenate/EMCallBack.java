/*
 * Stand-in for com.hyphenate.EMCallBack (HuanXin IM SDK), whose client needs the SDK's Android
 * native libraries: the outcome of an IM client call.
 */
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
