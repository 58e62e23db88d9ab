/*
 * Shows the hospital's registration notice and lets the user continue to the department list only
 * after ticking the agreement box. The notice HTML is fetched under code Res_notice for the passed
 * hospital area. On success it fills the toolbar title and the WebView and makes the checkbox
 * tappable. The activity acts as both loader and listener, handing the loading to a
 * TextConfigLoaderImpl that calls back into it. It finishes when an AppointSuccessEvent arrives.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.common.callback.TextConfigListener;
import com.dallavan.common.callback.TextConfigLoader;
import com.dallavan.common.callback.TextConfigLoaderImpl;
import com.dallavan.common.util.ClickUtil;

/**
 * Description :预约挂号 - 预约须知页面
 */
@Route(path = "/appoint/AppointNoticeActivity")
public class AppointNoticeActivity extends BaseActivity implements TextConfigLoader, TextConfigListener {

    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "hospAreaVo")
    HospAreaVo hospArea;

    private TextConfigLoader textConfigPresenter;

    private ImageView checkIcon;
    private WebView noticeWebView;
    private TextView appointButton;

    private boolean agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_notice);
        initViews();
        bindListeners();
        loadNotice();
    }

    private void initViews() {
        initToolbar("");
        checkIcon = (ImageView) findViewById(R.id.select_iv);
        appointButton = (TextView) findViewById(R.id.appoint_tv);
        noticeWebView = (WebView) findViewById(R.id.notice_tv);
        textConfigPresenter = new TextConfigLoaderImpl(this, this);
    }

    private void loadNotice() {
        if (isCloud) {
            appointButton.setText("继续预约");
        }
        // hospArea is dereferenced here, so the hospAreaVo extra is required.
        loadTextConfig(hospArea.code, "Res_notice");
    }

    private void bindListeners() {
        ClickUtil.setOnClickListener(appointButton, this::onAppointClick);
        checkIcon.setOnClickListener(this::onToggleAgree);
        // Must come after setOnClickListener, which makes a view clickable. This keeps the box
        // inert until onTextConfigSucceed, so the user cannot agree before the notice has loaded.
        checkIcon.setClickable(false);
    }

    private void onAppointClick(View v) {
        // agreed starts false and flips on each checkbox tap.
        if (!agreed) {
            ToastUtil.show("请您先勾选我已阅读并同意预约挂号须知");
            return;
        }
        ARouter.getInstance().build("/appoint/DeptListActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("hospAreaVo", hospArea)
                .navigation();
    }

    private void onToggleAgree(View v) {
        agreed = !agreed;
        checkIcon.setImageResource(agreed ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
        // The icon and the button colour both follow agreed, so a second tap reverts both.
        appointButton.setBackgroundColor(ContextCompat.getColor(mContext, agreed ? R.color.main : R.color.text_hint));
    }

    @Override
    public void loadTextConfig(String organizationId, String code) {
        // The call is delegated to the TextConfigLoaderImpl, which reports back through
        // onTextConfigSucceed.
        textConfigPresenter.loadTextConfig(organizationId, code);
    }

    @Override
    public void onTextConfigSucceed(TextConfigVo vo) {
        initToolbar(vo.title);
        noticeWebView.loadDataWithBaseURL(null, vo.content, "text/html", "utf-8", null);
        checkIcon.setClickable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is torn down.
        noticeWebView.destroy();
    }

    @Override
    public void onEventBus(Event event) {
        // AppointConfirmActivity posts this tag after a successful submit, so the notice page
        // leaves the flow.
        if ("AppointSuccessEvent".equals(event.tag)) {
            finish();
        }
    }
}
