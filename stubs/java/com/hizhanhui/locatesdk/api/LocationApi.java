/*
 * Stand-in for the hizhanhui indoor-location SDK (com.hizhanhui.locatesdk, served by no registry;
 * it locates by Bluetooth beacons, a device this host does not have). It asks for Bluetooth as the
 * SDK does and shows in the WebView it is given, in place of the SDK's map page, what the screen
 * asked of it last (locating, the QR code handed in, recording, scanning).
 */
package com.hizhanhui.locatesdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.webkit.WebView;

public class LocationApi {

    private WebView webView;

    /**
     * Asks the user to turn Bluetooth on, when the device has it and it is off.
     */
    public void openBlueTooth(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    public void init(Activity activity, WebView webView) {
        this.webView = webView;
    }

    public void startLocate() {
        show("正在定位");
    }

    public void stopLocate() {
        show("已停止定位");
    }

    public void release() {
        webView = null;
    }

    public void setQrCodeResult(String result) {
        show("扫码位置：" + result);
    }

    public void startRecord() {
        show("正在录音");
    }

    public void startScanQrCode() {
        show("请扫描位置二维码");
    }

    public void h5Back() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void show(String state) {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "<html><body>" + state + "</body></html>", "text/html", "utf-8", null);
        }
    }
}
