/*
 * Success screen whose action button and "完成" menu both route by the isFromAppointPay and isCloud
 * flags and then close the screen. The button's label and visibility are derived from the same two
 * flags in initViews. The toolbar navigation icon is removed, and key-down events are not passed
 * to the default handling.
 */
package com.dallavan.basepay.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.basepay.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付成功页面
 */
@Route(path = "/basepay/PaySuccessActivity")
public class PaySuccessActivity extends BaseActivity {

    @Autowired(name = "isCloud")
    boolean isCloud;

    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Autowired(name = "isFromAppointPay")
    boolean isFromAppointPay;

    private TextView actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basepay_activity_success);
        initViews();
        bindClickListener();
    }

    private void initViews() {
        initToolbar("支付成功");
        // Removes the toolbar's navigation icon, so the toolbar itself offers no way back.
        mToolbar.setNavigationIcon(null);
        actionButton = findViewById(R.id.btn);
        actionButton.setText(getButtonText());

        // Hidden only when neither flag is set. In that case the "完成" menu still reaches
        // navigateByMode and posts ShowPayedFragmentEvent.
        if (!isFromAppointPay && !isCloud) {
            actionButton.setVisibility(View.GONE);
        }
    }

    private String getButtonText() {
        // isFromAppointPay wins over isCloud. Appointment pay shows "查看预约记录", cloud only shows
        // "查看订单", and otherwise "查看详情", whose button initViews hides.
        if (isFromAppointPay) {
            return "查看预约记录";
        } else if (isCloud) {
            return "查看订单";
        } else {
            return "查看详情";
        }
    }

    private void onActionButtonClick(View v) {
        navigateByMode();
    }

    private void bindClickListener() {
        ClickUtil.setOnClickListener(actionButton, this::onActionButtonClick);
    }

    private void navigateByMode() {
        // Four cases. Appointment with cloud opens the consultation records. Appointment alone
        // opens the appointment records and posts SignSuccessEvent. Cloud alone opens the order
        // history web page. Neither only posts ShowPayedFragmentEvent.
        if (isFromAppointPay) {
            if (isCloud) {
                ARouter.getInstance().build("/remoteservice/MyConsultationRecordActivity").navigation();
            } else {
                ARouter.getInstance().build("/appoint/AppointRecordActivity").navigation();
                EventBus.getDefault().post(new Event<>("SignSuccessEvent"));
            }
        } else if (isCloud) {
            ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity")
                    .withString("url", H5PageUrls.getOrderHistoryUrl())
                    .navigation();
        } else {
            EventBus.getDefault().post(new Event<>("ShowPayedFragmentEvent"));
        }
        // Every case closes this screen.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView tv = (TextView) menu.findItem(R.id.item_common).getActionView();
        tv.setText("完成");
        ClickUtil.setOnClickListener(tv, this::onMenuItemClick);
        return super.onCreateOptionsMenu(menu);
    }

    private void onMenuItemClick(View v) {
        navigateByMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so the default Activity
        // key-down handling is skipped.
        return false;
    }
}
