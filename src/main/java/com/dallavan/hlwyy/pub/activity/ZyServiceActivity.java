/*
 * Shows the inpatient service menu: five fixed rows and a grid of entries supplied by
 * EntryRegistry. onCreate finds the views, fills the grid and then wires the rows, in that order,
 * because the click wiring uses the views found first. Most rows open an ARouter route. The
 * discharge-medication row first sets AppConfig.familyType so that a later family change goes to
 * the matching helper, and one row launches a WeChat mini program once the login and info checks
 * pass. A default-address event received here is stored through BlfySdkHelper.
 */
package com.dallavan.hlwyy.pub.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.helper.AccessGuard;
import com.dallavan.hlwyy.pub.helper.BlfySdkHelper;
import com.dallavan.hlwyy.pub.helper.DischargeMedicationHelper;
import com.dallavan.hlwyy.pub.helper.entry.EntryRegistry;
import com.dallavan.hlwyy.pub.helper.entry.HomeEntry;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@Route(path = "/app/ZyServiceActivity")
public class ZyServiceActivity extends BaseActivity {

    private LinearLayout zyyyLayout;
    private LinearLayout inhospitalRecordLayout;
    private LinearLayout dischargeMedicationLayout;
    private LinearLayout copyBlLayout;
    private LinearLayout inhospitalHistoryCostLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_zy_service);
        initViews();
        initList();
        initClicks();
    }

    private void initViews() {
        // Sets the toolbar title to "住院服务".
        initToolbar("住院服务");
        zyyyLayout = (LinearLayout) findViewById(R.id.zyyy_Ll);
        inhospitalRecordLayout = (LinearLayout) findViewById(R.id.inhospital_record_ll);
        dischargeMedicationLayout = (LinearLayout) findViewById(R.id.dicharge_medication_ll);
        copyBlLayout = (LinearLayout) findViewById(R.id.copy_bl_ll);
        inhospitalHistoryCostLayout = (LinearLayout) findViewById(R.id.inhospital_history_cost_ll);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void initList() {
        // Clicks open entries by list position, so the order of getEntries must match the index
        // that EntryRegistry.open expects.
        recyclerView.setAdapter(new CommonAdapter<HomeEntry>(this, R.layout.app_item_inhospital_icon, EntryRegistry.getEntries()) {
            @Override
            protected void convert(ViewHolder holder, HomeEntry o, int position) {
                bindEntry(holder, o, position);
            }

            protected void bindEntry(ViewHolder holder, HomeEntry entry, int position) {
                holder.setText(R.id.title_tv, entry.getTitle())
                        .setImageDrawable(R.id.icon_iv, ZyServiceActivity.this.getResources().getDrawable(entry.getIconRes()))
                        .setOnClickListener(R.id.iten_container_layout, v -> openEntry(position, v));
            }

            private void openEntry(int position, View v) {
                EntryRegistry.open(position);
            }
        });
    }


    private void initClicks() {
        ClickUtil.setOnClickListener(zyyyLayout, ZyServiceActivity::openAppointment);
        ClickUtil.setOnClickListener(inhospitalRecordLayout, ZyServiceActivity::openHealthRecord);
        ClickUtil.setOnClickListener(dischargeMedicationLayout, ZyServiceActivity::openDischargeMedication);
        ClickUtil.setOnClickListener(copyBlLayout, this::openMiniProgram);
        ClickUtil.setOnClickListener(inhospitalHistoryCostLayout, ZyServiceActivity::openHistory);

    }

    private static void openAppointment(View view) {
        ARouter.getInstance().build("/hospitalzation/HospitalzationAppointmentMainActivity").navigation();

    }

    private static void openHealthRecord(View view) {
        // Opens the health record home with optype 3.
        ARouter.getInstance().build("/healthrecord/HealthRecordHomeActivity").withInt("optype", 3).navigation();
    }

    private static void openDischargeMedication(View view) {
        // Sets familyType to 2 first, so a ChangeFamilyEvent handled by MainTabActivity goes to
        // DischargeMedicationHelper.updatePatient.
        AppConfig.familyType = 2;
        // Passes the family member cached under "SelectedFamilyVo" together with the logged-in
        // user to the helper, which opens the given route.
        FamilyVo mFamilyVo = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
        DischargeMedicationHelper.setupSessionAndOpen(UserSession.getLoginUser(), mFamilyVo, "/dischargemedication/HomeActivity");
    }

    private void openMiniProgram(View view) {
        // Nothing happens unless both the login check and the info check pass.
        if (AccessGuard.checkLoginAndInfo()) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
            req.path = "pages/index/index?from=app";//拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // Launches the release build of the mini program at the given page path.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }
    }

    private static void openHistory(View view) {
        ARouter.getInstance().build("/zyfy/ZyfyHistoryActivity").navigation();
    }


    @Override
    public void onEventBus(Event event) {
        // TextUtils.equals handles a null tag, which then simply does not match.
        if (TextUtils.equals("GetDefaultAddressSuccessEvent", event.tag)) {
            BlfySdkHelper.saveAddress((AddressVo) event.data);
        }
    }
}
