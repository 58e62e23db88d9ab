/*
 * Shows the app version, the logged-in user's title as the hospital name, and two service phone
 * numbers, and opens the user protocol and privacy pages in the web page. Tapping a number stores
 * a call Intent in callIntent and asks for confirmation. Confirming places the call at once when
 * CALL_PHONE is granted or the system is older than Android M; otherwise it requests the
 * permission, and onRequestPermissionsResult places the stored call. callIntent has to be set by a
 * tap before the confirmation or the permission result reads it.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.utils.AppInfo;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hlwyy.pub.R;

/**
 * 关于界面
 */
@Route(path = "/app/AboutActivity")
public class AboutActivity extends BaseActivity {

    /**
     * Shared between the phone click handlers, makeCall and the permission callback, which starts
     * whichever number was tapped last.
     */
    private Intent callIntent;
    private TextView phone01Tv;
    private TextView phone02Tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_about);

        initViews();
        bindClicks();
    }

    private void initViews() {
        initToolbar("关于");
        TextView versionTv = findViewById(R.id.version_tv);
        versionTv.setText(AppInfo.getVersionName(mContext));
        // The hospital name is only filled in for a logged-in user; otherwise the layout's own
        // text stays.
        if (UserSession.isLogin()) {
            setText(R.id.hospital_name_tv, UserSession.getLoginUser().title);
        }
        TextView zoneNumberTv = findViewById(R.id.zone_number_tv);
        phone01Tv = findViewById(R.id.phone_01_tv);
        phone02Tv = findViewById(R.id.phone_02_tv);
        zoneNumberTv.setText(R.string.zone_number);
        phone01Tv.setText(R.string.phone_number_01);
        phone02Tv.setText(R.string.phone_number_02);
    }

    private void bindClicks() {
        ClickUtil.setOnClickListener(phone01Tv, this::onPhone01Click);
        ClickUtil.setOnClickListener(phone02Tv, this::onPhone02Click);
        ClickUtil.setOnClickListener(findViewById(R.id.protocol_tv), AboutActivity::openUserProtocol);
        ClickUtil.setOnClickListener(findViewById(R.id.privacy_protection_tv), AboutActivity::openPrivacyPolicy);
    }

    private void onPhone01Click(View v) {
        // The tel: URI joins zone and number with no separator, while the dialog shows them joined
        // by "-".
        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.zone_number) + getString(R.string.phone_number_01)));
        confirmCall(getString(R.string.zone_number) + "-" + getString(R.string.phone_number_01));
    }

    private void onPhone02Click(View v) {
        // Same as the first number, but the strings are read through DimenUtil.getString.
        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DimenUtil.getString(R.string.zone_number) + DimenUtil.getString(R.string.phone_number_02)));
        confirmCall(DimenUtil.getString(R.string.zone_number) + "-" + DimenUtil.getString(R.string.phone_number_02));
    }

    private void confirmCall(String number) {
        new DialogViews.AlertDialogBuilder(mContext)
                .setMessage("确定拨打电话" + number + "吗？")
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setNegativeButton("取消", AboutActivity::onCancelClick)
                .setPositiveButton("确定", this::onConfirmClick)
                .create()
                .show();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onConfirmClick(DialogInterface dialog, int which) {
        makeCall();
        dialog.dismiss();
    }

    private void makeCall() {
        // Runtime permission checks exist from API 23 (M); older systems grant CALL_PHONE at
        // install, so the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasCallPermission(Manifest.permission.CALL_PHONE)) {
                startActivity(callIntent);
            } else {
                // The request code 123 is matched in onRequestPermissionsResult to finish the
                // call.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 123);
            }
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * 判断是否有某项权限
     *
     * @param string_permission 权限
     * @return true 有权限 | false 无权限
     */
    private boolean hasCallPermission(String string_permission) {
        int ret = ContextCompat.checkSelfPermission(mContext, string_permission);
        return ret == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // grantResults can be empty when the request is interrupted, hence the length check
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            } else {
                ToastUtil.showLong("拨打电话权限被拒绝，您可以在系统设置中开启");
            }
        }
    }

    private static void openUserProtocol(View v) {
        // Both link handlers open the same web route and differ only in the protocol key passed to
        // H5PageUrls.getProtocolUrl.
        ARouter.getInstance().build("/common/WebActivity")
                .withString("url", H5PageUrls.getProtocolUrl("AboutusUserPrivacy"))
                .navigation();
    }

    private static void openPrivacyPolicy(View v) {
        ARouter.getInstance().build("/common/WebActivity")
                .withString("url", H5PageUrls.getProtocolUrl("US_privacy_protect"))
                .navigation();
    }
}
