/*
 * Drives the shell's main-screen tabs and its settings, collection and about screens under
 * Robolectric, as a logged-in user who agreed to the privacy text. Camera, storage and phone
 * permissions are granted before each test. tab builds the main screen into the main field,
 * switches to a tab and returns that tab's fragment view, and tearDown destroys that screen
 * afterwards. Rows that insert adds to the server are removed in finally blocks. Each step checks
 * the next screen started, a server row the screen changed, or what a view shows once loaded.
 */
package com.dallavan.hlwyy.pub;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.clickDialog;
import static com.dallavan.family.FamilyTestApp.dialogMessage;
import static com.dallavan.family.FamilyTestApp.row;
import static com.dallavan.family.FamilyTestApp.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.hlwyy.pub.activity.msg.MsgDetailActivity;
import com.dallavan.hlwyy.pub.activity.my.AboutActivity;
import com.dallavan.hlwyy.pub.activity.my.MsgSettingActivity;
import com.dallavan.hlwyy.pub.activity.my.MyCollectionActivity;
import com.dallavan.hlwyy.pub.activity.my.SettingActivity;
import com.dallavan.hlwyy.pub.helper.SchemeHandler;
import com.dallavan.scan.CaptureActivity;
import com.flyco.tablayout.CommonTabLayout;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The shell's tabs and screens as a logged-in user who agreed to the privacy text uses
 * them, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    /**
     * Holds the main screen that tab built last; it stays null in tests that never call tab.
     */
    private ActivityController<MainTabActivity> main;

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        AppConfig.hasPrivacyConfirmed = true;
        // Granted before any screen opens, for the camera, storage and phone steps below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Runs the screen through pause, stop and destroy, so the fragments it created are
            // torn down.
            main.pause().stop().destroy();
        }
        AppConfig.hasPrivacyConfirmed = false;
        AppConfig.appRunning = false;
    }

    /**
     * The tab of the main screen; the screen is destroyed after the test, so that its fragments leave EventBus.
     */
    private View tab(int index) {
        // Each call builds a new main screen and stores it here, so tearDown destroys the one
        // built last.
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Idling after setup and again after the tab switch lets posted work run before the
        // fragment's view is read.
        idle();
        ((CommonTabLayout) main.get().findViewById(R.id.tabLayout)).setCurrentTab(index);
        idle();
        // Reads the fragment at the tab's index, which matches the tab only while the fragment
        // list follows tab order.
        return main.get().getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static String nextScreen() throws InterruptedException {
        return nextStarted().getComponent().getClassName();
    }

    private static JSONObject insert(String table, String json) {
        // Returns the very object added to the server's table, so a finally block can remove that
        // row again.
        JSONObject row = JSON.parseObject(json);
        CommonTestApp.server.data.getJSONArray(table).add(row);
        return row;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsBannersAndMessagesThenCardsIconsAndScannedDoctorOpen() throws Exception {
        View home = tab(0);
        // The banner only becomes visible once its data has loaded.
        await(() -> home.findViewById(R.id.convenientBanner).getVisibility() == View.VISIBLE);
        // the banners' pictures are not on this machine: each page shows the default picture meanwhile
        ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        await(() -> pages.getChildCount() > 0);
        // A drawable reports an intrinsic width above zero only when it has a size, so this shows
        // a picture is set on the first page.
        assertTrue(((ImageView) pages.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
        // Robolectric's ViewAnimator keeps its own displayed index, so the text is looked for in both of its views.
        TextSwitcher turns = home.findViewById(R.id.text_switcher);
        // The two children's texts are joined, and the test waits until the expected message leads
        // the result.
        await(() -> ("" + ((TextView) turns.getChildAt(0)).getText() + ((TextView) turns.getChildAt(1)).getText())
                .startsWith("您已成功预约明日上午内科门诊，请按时就诊。"));

        click(home.findViewById(R.id.health_card_iv));
        // The health card tap opens a web page whose url ends with the user's health card id.
        assertTrue(nextStarted().getStringExtra("url").endsWith("ehealthCardId=EHC4600000000001"));
        // The third icon of the flow layout must open the report home.
        click(((ViewGroup) home.findViewById(R.id.flow_layout)).getChildAt(2));
        assertEquals("com.dallavan.report.activity.ReportHomeActivity", nextScreen());

        LoginUserVo user = UserSession.getLoginUser();
        // With the login user's ID card blanked and saved, the same health card tap starts
        // CompleteInfoActivity instead of the card page.
        user.idcard = "";
        UserSession.saveLoginUser(user);
        click(home.findViewById(R.id.health_card_iv));
        assertEquals("com.dallavan.family.activity.CompleteInfoActivity", nextScreen());

        click(home.findViewById(R.id.scan_iv));
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, nextStarted()).setup().get();
        // The scanner's form is the first child of the content view; its first child takes the
        // scanned text, and its second child submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("https://hospital.example/qr?busType=1&parameters=" + URLEncoder.encode(
                "{\"hospitalCode\":\"460631436\",\"doctorId\":\"D1001\",\"doctorCode\":\"D1001\",\"departmentCode\":\"0101\"}", "utf-8"));
        form.getChildAt(1).performClick();
        // The doctor code from the parameters arrives as docCode.
        assertEquals("D1001", nextStarted().getStringExtra("docCode"));
        // Home tabs that earlier tests left open answer the same scan.
        Thread.sleep(300);
        idle();
        // Clearing the started-activity queue keeps screens started by those other tabs from being
        // read in a later test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void scannedLinkWithoutQueryIsIgnoredAndABareFlagIsSkipped() throws Exception {
        // A link without a query starts nothing, so the docCode read below can only come from the
        // second call.
        SchemeHandler.routeDoctorHome("https://hospital.example/qr");
        // The bare "from" flag has no value and is skipped, while busType and parameters after it
        // are still read.
        SchemeHandler.routeDoctorHome("https://hospital.example/qr?from&busType=1&parameters=" + URLEncoder.encode(
                "{\"hospitalCode\":\"460631436\",\"doctorId\":\"D1001\",\"doctorCode\":\"D1001\",\"departmentCode\":\"0101\"}", "utf-8"));
        assertEquals("D1001", nextStarted().getStringExtra("docCode"));
    }

    @Test
    public void anotherUsersLoginWithoutMessagesEmptiesTheList() throws Exception {
        // Tab 1 is the message tab; its kinds list is non-empty for the first user.
        RecyclerView kinds = tab(1).findViewById(R.id.recyclerview);
        await(() -> kinds.getAdapter().getItemCount() > 0);
        // The second user row gets a session token from the server, which is cached with that
        // user's sn as a login would leave them.
        JSONObject other = CommonTestApp.server.table("users").getJSONObject(1);
        CacheManager.getInstance().put("token", CommonTestApp.server.openSession(other));
        CacheManager.getInstance().put("sn", other.getString("sn"));
        // LoginSuccessEvent makes the message tab reload for the new session; this user has no
        // messages, so the count drops to 0.
        EventBus.getDefault().post(new Event<>("LoginSuccessEvent"));
        await(() -> kinds.getAdapter().getItemCount() == 0);
    }

    @Test
    public void messageKindOpensItsDetailsWhichMarksThemReadAndOpensTheLink() throws Exception {
        // An unread message of kind 901 for uid 10001, whose link of type 2 points to a web
        // address.
        JSONObject msg = insert("messages", "{uid:10001,msgType:1,kinds:'901',kindsText:'检查通知',content:'请于明日空腹检查',"
                + "createDate:'2024-05-21 08:00:00',read:false,event:0,linkType:2,linkTarget:'https://hospital.example/check'}");
        try {
            View page = tab(1);
            RecyclerView kinds = page.findViewById(R.id.recyclerview);
            await(() -> kinds.getAdapter().getItemCount() > 0);
            View kind = rowOf(kinds, R.id.title_tv, "检查通知");
            // The kind row shows only the date part of createDate, without the time.
            assertEquals("2024-05-21", ((TextView) kind.findViewById(R.id.time_tv)).getText().toString());

            click(kind);
            MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted()).setup().get();
            RecyclerView list = detail.findViewById(R.id.recyclerview);
            await(() -> list.getAdapter().getItemCount() > 0);
            assertEquals("请于明日空腹检查", ((TextView) row(list, 0).findViewById(R.id.content_tv)).getText().toString());
            // Opening the details marks the message read on the server's own row, which msg still
            // refers to.
            assertTrue(msg.getBooleanValue("read"));
            View dot = rowOf(kinds, R.id.title_tv, "检查通知").findViewById(R.id.indicator_view);
            // Back on the kinds list, the row's dot must now be drawn in the text_hint color.
            assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.text_hint), ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor());

            click(row(list, 0).findViewById(R.id.content_layout));
            // Tapping the message follows its link, passing linkTarget as the url.
            assertEquals("https://hospital.example/check", nextStarted().getStringExtra("url"));
        } finally {
            CommonTestApp.server.table("messages").remove(msg);
        }
    }

    @Test
    public void myTabUploadsTheAvatarTakenAndOpensItsEntries() throws Exception {
        // External storage is reported as mounted, so the fragment can make file paths for the
        // photo and the crop.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View my = tab(2);
        MainTabActivity main = this.main.get();
        assertEquals("张三", ((TextView) my.findViewById(R.id.name_tv)).getText().toString());

        click(my.findViewById(R.id.header_iv));
        // The avatar tap opens a dialog, and its camera entry starts the capture for a result.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv));
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(2);
        // No camera runs, so the bytes a camera would save are written to the fragment's
        // capturePath field, read by reflection.
        Files.write(new File((String) getField(fragment, "capturePath")).toPath(), new byte[]{1, 2, 3});
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // An OK capture result leads to a crop request, also started for a result.
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The cropped file is likewise written by hand, and the crop answers OK with an empty
        // Intent.
        Files.write(new File((String) getField(fragment, "cropPath")).toPath(), new byte[]{4, 5, 6});
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        await(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the upload toast shows, the header the server stored for the user must also be the
        // session's header.
        assertEquals(CommonTestApp.user.getString("header"), UserSession.getLoginUser().header);

        click(my.findViewById(R.id.setting_layout));
        assertEquals(SettingActivity.class.getName(), nextScreen());
        click(my.findViewById(R.id.about_layout));
        assertEquals(AboutActivity.class.getName(), nextScreen());
    }

    @Test
    public void settingsSwitchPrivacyAndAMessageKindThenLogOut() throws Exception {
        JSONObject user = CommonTestApp.user;
        // The server's user starts with privacy protection on and no msgPreference at all.
        user.put("authorizations", JSON.parseObject("{US_privacy_protect:'1'}"));
        user.remove("msgPreference");
        SettingActivity settings = open(ARouter.getInstance().build("/app/SettingActivity"), SettingActivity.class);
        ImageView privacy = settings.findViewById(R.id.personal_protected_agreement_iv);
        // The switch state is judged by the resource id its drawable was created from.
        await(() -> shadowOf(privacy.getDrawable()).getCreatedFromResId() == R.drawable.app_btn_on);
        click(privacy);
        await(() -> shadowOf(privacy.getDrawable()).getCreatedFromResId() == R.drawable.app_btn_off);
        // Turning privacy protection off writes "0" to the server's authorizations.
        assertEquals("0", user.getJSONObject("authorizations").getString("US_privacy_protect"));

        click(settings.findViewById(R.id.msg_setting_layout));
        MsgSettingActivity messages = Robolectric.buildActivity(MsgSettingActivity.class, nextStarted()).setup().get();
        ImageView pay = messages.findViewById(R.id.pay_iv);
        // With no msgPreference stored, the pay switch still starts on.
        await(() -> shadowOf(pay.getDrawable()).getCreatedFromResId() == R.drawable.app_btn_on);
        click(pay);
        await(() -> shadowOf(pay.getDrawable()).getCreatedFromResId() == R.drawable.app_btn_off);
        // Turning it off creates msgPreference on the server with payInform 0.
        assertEquals(0, user.getJSONObject("msgPreference").getIntValue("payInform"));

        click(settings.findViewById(R.id.exit_tv));
        // The exit tap asks for confirmation, and button1 is the dialog's positive button.
        clickDialog(android.R.id.button1);
        await(() -> !UserSession.isLogin());
        // Logging out clears the session and starts the login screen.
        assertEquals("com.dallavan.account.activity.LoginActivity", nextScreen());
    }

    @Test
    public void collectedDoctorOpensTheDoctorsPageWhereTheDoctorTakesAppointments() throws Exception {
        // A collected doctor who takes outpatient appointments (outpatientFlag 1) but not online
        // inquiries (onlineInquiryFlag 0).
        JSONObject collect = insert("doctorCollects", "{collectId:901,userId:10001,hospitalCode:'460631436',doctorCode:'D1002',"
                + "doctorId:'D1002',doctorName:'李梅',departmentCode:'0101',departmentId:'0101',departmentName:'心血管内科',"
                + "outpatientFlag:1,onlineInquiryFlag:0,collectStatus:1}");
        try {
            MyCollectionActivity screen = open(ARouter.getInstance().build("/app/MyCollectionActivity"), MyCollectionActivity.class);
            RecyclerView list = screen.findViewById(R.id.recyclerview);
            await(() -> list.getAdapter().getItemCount() > 0);
            View doctor = rowOf(list, R.id.doctor_name_tv, "李梅");
            click(doctor.findViewById(R.id.collection_zxzx_tv));
            // With onlineInquiryFlag 0, the online-consultation tap starts no activity.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            click(doctor.findViewById(R.id.collection_mzyy_tv));
            // The outpatient appointment tap starts the doctor's page with the doctor and
            // department codes.
            Intent home = nextStarted();
            assertEquals("D1002", home.getStringExtra("docCode"));
            assertEquals("0101", home.getStringExtra("depCode"));
        } finally {
            CommonTestApp.server.data.getJSONArray("doctorCollects").remove(collect);
        }
    }

    @Test
    public void aboutShowsTheVersionCallsAPhoneNumberAndOpensTheAgreement() throws Exception {
        AboutActivity about = open(ARouter.getInstance().build("/app/AboutActivity"), AboutActivity.class);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        click(about.findViewById(R.id.phone_02_tv));
        // The number tap first asks for confirmation, showing the number with its hyphen.
        assertEquals("确定拨打电话0898-66000002吗？", dialogMessage());
        clickDialog(android.R.id.button1);
        // Once confirmed, the dial URI carries the same digits without the hyphen.
        assertEquals("tel:089866000002", nextStarted().getDataString());
        click(about.findViewById(R.id.protocol_tv));
        // The agreement link opens a web page for the AboutusUserPrivacy key.
        assertTrue(nextStarted().getStringExtra("url").contains("protocal?key=AboutusUserPrivacy"));
    }
}
