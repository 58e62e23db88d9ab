/*
 * Checks whether the chosen family member is in hospital. If so, it stores the member, asks for
 * permissions, opens the scanner and turns a scan result into a page launch. The action registers
 * itself on the default EventBus just before opening the scanner. It unregisters on the first
 * scanner-closed or scan-succeeded event, so onEventBus only handles events from that scan
 * session.
 */
package com.dallavan.common.family.action;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.inhospital.InhospitalCallback;
import com.dallavan.common.inhospital.InhospitalQueryImpl;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.InhospitalVo;
import com.dallavan.common.util.PermissionHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InhospitalScanAction extends FamilyAction {

    @Override
    protected void onExecute(FamilyVo vo) {
        // A member who is not found in hospital gets no feedback or navigation, since
        // onNotInhospital is empty.
        new InhospitalQueryImpl().queryInhospital(vo.cardtype, vo.idcard, new InhospitalCallback() {
            @Override
            public void onInhospitalFound(InhospitalVo hospitalVo) {
                // 存储选择的就诊人
                saveSelectedFamily(vo);
                PermissionHelper.requestPermission(new RxPermissions(activity),
                        new PermissionHelper.PermissionCallback2() {
                            @Override
                            public void onPermissionGranted() {
                                // listen for the scan result before opening the scanner
                                if (!EventBus.getDefault().isRegistered(InhospitalScanAction.this)) {
                                    EventBus.getDefault().register(InhospitalScanAction.this);
                                }
                                ARouter.getInstance().build("/scan/CaptureActivity")
                                        .withString("tag", "InhosptialScan")
                                        .navigation();
                                // The loading activity obtained in execute is closed once the
                                // scanner has been launched.
                                activity.finish();
                            }
                        });
            }

            @Override
            public void onNotInhospital() {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        // The success tag ends with the same InhosptialScan value that was passed as the scanner's
        // tag.
        if ("ScanActivityClosedEvent".equals(event.tag)) {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } else if ("ScanSucceedEventInhosptialScan".equals(event.tag)) {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            String scanResult = (String) event.data;
            // Only a non-empty result opens the web handler, carrying the scanned text and a fixed
            // ward type.
            if (scanResult != null && !TextUtils.isEmpty(scanResult)) {
                ARouter.getInstance().build("/common/WebUriHandlerActivity")
                        .withString("title", "扫一扫")
                        .withString("digitalWardType", "03")
                        .withString("digitalWardScanResult", scanResult)
                        .navigation();
            }
        }
    }
}
