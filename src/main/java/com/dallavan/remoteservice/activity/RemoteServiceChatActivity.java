/*
 * Hosts the remote-service chat screen, passing the user, logged-in user and consultation ids from
 * route parameters to a RemoteServiceChatFragment. showOrderInfo, when called with an order, sets
 * the toolbar title from the doctor's name and shows the "how to video" menu action only when
 * remoteBusId is 5. That action starts hidden and, when tapped, opens a web page through ARouter.
 */
package com.dallavan.remoteservice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.remoteservice.R;
import com.dallavan.remoteservice.fragment.RemoteServiceChatFragment;

@Route(path = "/remoteservice/RemoteServiceChatActivity")
public class RemoteServiceChatActivity extends BaseActivity {
    @Autowired(name = "userId")
    String userId;
    @Autowired(name = "LoginUserId")
    String loginUserId;
    @Autowired(name = "consultId")
    String consultId;
    private TextView menuActionView;
    private TextView toolbarTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_service_activity_chat);
        initView();
    }

    private void initView() {
        initToolbar("");
        toolbarTitleView = mToolbar.findViewById(R.id.title_tv);
        // An empty Intent is used only to build a Bundle: putExtra creates its extras, and
        // getExtras returns a copy of them. That copy is extended with the login and consultation
        // ids and given to the fragment, and the intent itself is not used again.
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("chatType", 2);
        Bundle bundle = intent.getExtras();
        bundle.putString("LoginUserId", loginUserId);
        bundle.putString("consultId", consultId);
        RemoteServiceChatFragment chatFragment = new RemoteServiceChatFragment();
        chatFragment.setArguments(bundle);
        // The fragment is only added when the container is empty, so after recreation the restored
        // fragment is kept and the newly built one is discarded.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
    }

    @SuppressLint("SetTextI18n")
    public void showOrderInfo(OrderInfoVo orderInfo) {
        // A null or empty doctor name leaves the title as just the suffix.
        String doctorName = TextUtils.isEmpty(orderInfo.doctorName) ? "" : orderInfo.doctorName;
        toolbarTitleView.setText(doctorName + "医生");
        // If the menu has not been created yet, menuActionView is null and the visibility set here
        // is skipped. onCreateOptionsMenu then hides the action until the next call.
        if (menuActionView != null) {
            menuActionView.setVisibility(orderInfo.remoteBusId == 5 ? View.VISIBLE : View.GONE);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        menuActionView = (TextView) menu.findItem(R.id.item_common).getActionView();
        menuActionView.setVisibility(View.GONE);
        menuActionView.setText("如何视频?");
        ClickUtil.setOnClickListener(menuActionView, v-> openVideoHelp(v));
        return super.onCreateOptionsMenu(menu);
    }

    private static void openVideoHelp(View v){
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "如何视频")
                .withString("url", H5PageUrls.getYhzTipUrl())
                .navigation();
    }

}
