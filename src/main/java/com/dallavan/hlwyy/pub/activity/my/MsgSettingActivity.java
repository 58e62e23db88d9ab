/*
 * Shows eleven notification switches and keeps them in step with the server. switchViews and
 * switchStates are parallel lists, indexed 0 to 10 in the same order as the MsgSettingVo fields
 * and the update parameters; index 0, the global switch, also hides or shows settingItemLl. The
 * query fills the states and redraws the icons. A tap flips one state locally and posts the whole
 * set; the server's reply is applied again, and a failure flips the state back. Taps before the
 * query succeeds are ignored because the state list is still empty.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.model.msg.MsgSettingVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息设置
 */
@Route(path = "/app/MsgSettingActivity")
public class MsgSettingActivity extends BaseActivity {

    @BindView(R.id.new_msg_iv)
    ImageView newMsgIv;
    @BindView(R.id.system_iv)
    ImageView systemIv;
    @BindView(R.id.hlw_clinic_iv)
    ImageView hlwClinicIv;
    @BindView(R.id.offline_business_iv)
    ImageView offlineBusinessIv;
    @BindView(R.id.pay_iv)
    ImageView payIv;
    @BindView(R.id.order_iv)
    ImageView orderIv;
    @BindView(R.id.report_remaind_iv)
    ImageView reportRemaindIv;
    @BindView(R.id.questionnaire_iv)
    ImageView questionnaireIv;
    @BindView(R.id.app_in_remaind_iv)
    ImageView appInRemaindIv;
    @BindView(R.id.app_bell_iv)
    ImageView appBellIv;
    @BindView(R.id.app_vibration_iv)
    ImageView appVibrationIv;
    private Unbinder unbinder;
    @BindView(R.id.setting_item_ll)
    LinearLayout settingItemLl;

    /**
     * Taken from the query response and sent back with every update; stays 0 until a query
     * succeeds.
     */
    private int preferenceId;
    private List<ImageView> switchViews = new ArrayList<>();
    /**
     * 0 means off, any other value on; order must match switchViews and the parameter indices in
     * savePreference.
     */
    private List<Integer> switchStates = new ArrayList<>();
    /**
     * The error handler in savePreference flips the switch at this index as it stands when the
     * failure arrives.
     */
    private int selectedIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_msg_setting);
        // Binds the @BindView fields; it must run before initViews puts them in switchViews, or
        // the list would hold nulls.
        unbinder = ButterKnife.bind(this);

        initViews();
        bindSwitchClicks();
        loadPreference();
    }

    private void initViews() {
        initToolbar("消息通知");
        // The order of these adds defines the index each switch has in switchStates and in the
        // update request.
        switchViews.add(newMsgIv);
        switchViews.add(systemIv);
        switchViews.add(hlwClinicIv);
        switchViews.add(offlineBusinessIv);
        switchViews.add(payIv);
        switchViews.add(orderIv);
        switchViews.add(reportRemaindIv);
        switchViews.add(questionnaireIv);
        switchViews.add(appInRemaindIv);
        switchViews.add(appBellIv);
        switchViews.add(appVibrationIv);
    }

    private void bindSwitchClicks() {
        for (int i = 0; i < switchViews.size(); i++) {
            int finalI = i;
            // finalI is an effectively final copy of i for the lambda, so each listener keeps its
            // own index.
            switchViews.get(i).setOnClickListener(v -> onSwitchClick(finalI, v));
        }
    }

    private void onSwitchClick(int position, View v) {
        selectedIndex = position;
        // switchStates is empty until the query succeeds, so this check avoids reading an index
        // that is not there.
        if (switchStates.size() > selectedIndex) {
            toggleSelected();
            // The icon is not redrawn here; it changes only when the server's reply is applied
            // through applyPreference.
            savePreference();
        }
    }

    private void applyPreference(MsgSettingVo msgSettingVo) {
        switchStates.clear();
        switchStates.add(msgSettingVo.globalSwitch);
        switchStates.add(msgSettingVo.systemSwitch);
        switchStates.add(msgSettingVo.internetTreat);
        switchStates.add(msgSettingVo.offlineService);
        switchStates.add(msgSettingVo.payInform);
        switchStates.add(msgSettingVo.orderRemind);
        switchStates.add(msgSettingVo.reportRemind);
        switchStates.add(msgSettingVo.msqInspect);
        switchStates.add(msgSettingVo.scrollRemind);
        switchStates.add(msgSettingVo.soundSwitch);
        switchStates.add(msgSettingVo.vibrateSwitch);
        refreshSwitchImages();
    }

    private void refreshSwitchImages() {
        for (int i = 0; i < switchViews.size(); i++) {
            if (i == 0) {
                // A global switch of 0 hides the whole group of detailed settings, any other value
                // shows it.
                settingItemLl.setVisibility(switchStates.get(0) == 0 ? View.GONE : View.VISIBLE);
            }
            switchViews.get(i).setImageResource(switchStates.get(i) == 0 ? R.drawable.app_btn_off : R.drawable.app_btn_on);
        }
    }

    private void toggleSelected() {
        // 0 becomes 1; 1, or any other nonzero value, becomes 0.
        int newValue = switchStates.get(selectedIndex) == 0 ? 1 : 0;
        switchStates.set(selectedIndex, newValue);
    }

    private void loadPreference() {
        HttpClient.getInstance().url("auth/msgPreferenceManage/queryUserPreference")
                .addParam("userId", UserSession.getLoginUser().id)
                .request(new ObjectResponseParser<MsgSettingVo>() {
                })
                .compose(ClickUtil.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleSuccess((MsgSettingVo) data);
                    }

                    protected void handleSuccess(MsgSettingVo msgSetting) {
                        if (msgSetting != null) {
                            // A null body leaves switchStates empty, so later taps stay ignored.
                            preferenceId = msgSetting.preferenceId;
                            applyPreference(msgSetting);
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        ToastUtil.showLong(e.getMessage());
                    }
                });
    }

    private void savePreference() {
        // Reached only if the query never filled the states.
        if (switchStates.isEmpty()) {
            ToastUtil.showLong("获取消息通知失败");
            return;
        }
        HttpClient.getInstance().url("auth/msgPreferenceManage/updateUserPreference")
                .addParam("preferenceId", preferenceId)
                .addParam("globalSwitch", switchStates.get(0))
                .addParam("systemSwitch", switchStates.get(1))
                .addParam("internetTreat", switchStates.get(2))
                .addParam("offlineService", switchStates.get(3))
                .addParam("payInform", switchStates.get(4))
                .addParam("orderRemind", switchStates.get(5))
                .addParam("reportRemind", switchStates.get(6))
                .addParam("msqInspect", switchStates.get(7))
                .addParam("scrollRemind", switchStates.get(8))
                .addParam("soundSwitch", switchStates.get(9))
                .addParam("vibrateSwitch", switchStates.get(10))
                .request(new ObjectResponseParser<MsgSettingVo>() {
                })
                .compose(ClickUtil.bindUntilEvent(this, ActivityEvent.DESTROY))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleSuccess((MsgSettingVo) data);
                    }

                    protected void handleSuccess(MsgSettingVo msgSetting) {
                        if (msgSetting != null) {
                            applyPreference(msgSetting);
                        }
                    }

                    @Override
                    public void onError(HttpException e) {
                        // Flipping the state back makes the local list match the server again; the
                        // icon needs no change because it was never redrawn.
                        toggleSelected();
                        ToastUtil.showLong(e.getMessage());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife view bindings made in onCreate.
        unbinder.unbind();
    }
}
