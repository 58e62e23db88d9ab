/*
 * Asks the user, in an alert dialog, to confirm a phone number. On confirmation it requests the
 * call permission and starts an ACTION_CALL intent that dials directly. dial stores the intent in
 * callIntent, and the permission callback reads it later, so the call placed is the one built by
 * the most recent dial.
 */
package com.dallavan.common.feature;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.R;
import com.dallavan.common.util.PermissionHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class CallPhoneHelper {

    private FragmentActivity activity;
    private Intent callIntent;

    public CallPhoneHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    // 拨打电话
    public void dial(String phone) {
        // Kept in a field rather than a local so the permission callback, which runs after the
        // dialog closes, can still start it.
        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        new DialogViews.AlertDialogBuilder(activity)
                .setMessage("确定拨打电话" + phone + "吗？")
                .setButtonColor(ContextCompat.getColor(activity, R.color.main))
                .setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which))
                .setPositiveButton("确定", (dialog, which) -> onCallConfirmed(dialog, which))
                .create()
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The dialog closes right after the permission request is made, not after the grant. The call
     * starts only from onPermissionGranted, so the phone is not dialed unless permission is
     * granted.
     */
    private void onCallConfirmed(DialogInterface dialog, int which) {
        PermissionHelper.requestCallPermission(new RxPermissions(activity), new PermissionHelper.PermissionCallback2() {
            @Override
            public void onPermissionGranted() {
                activity.startActivity(callIntent);
            }
        });
        dialog.dismiss();
    }

}
