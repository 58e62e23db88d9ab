/*
 * Drives the shell's link and web-bridge paths under Robolectric, each from the screen or message
 * a user would start from, against CommonTestApp's server. Most checks follow control to the next
 * activity the app starts. That is checked either by the ARouter path assertRequested expects or
 * by the component of the intent nextStarted returns. Tests that change a server table put it back
 * in a finally block. tearDown clears the static AppConfig flags the tests set. The send helper
 * plays the page side of the web bridge by handing a queued message to the WebView's client.
 */
package com.dallavan.hlwyy.pub;

import static com.dallavan.common.CommonTestApp.assertRequested;
import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.appoint.activity.AppointNoticeActivity;
import com.dallavan.common.activity.SelectHospAreaActivity;
import com.dallavan.common.activity.common.JsBridgeWebActivity;
import com.dallavan.common.activity.common.WebUriHandlerActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.hlwyy.pub.activity.CheckAppointHomeActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.hlwyy.pub.activity.ZyServiceActivity;
import com.dallavan.hlwyy.pub.activity.msg.MsgDetailActivity;
import com.dallavan.hlwyy.pub.helper.LinkDispatcher;
import com.dallavan.hlwyy.pub.model.msg.MsgVo;
import com.dallavan.mhealthp.healthcard.activity.HealthCardMainActivity;
import com.dallavan.pay.activity.PayHomeActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The inpatient services hub, the check-appointment web home, business links, the update
 * download and install, and the web-page bridges, each from where a user meets it, against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellLinksTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    @After
    public void tearDown() {
        // AppConfig's flags are static fields, so each one a test may set is put back to false
        // here, leaving later tests to start without it.
        AppConfig.hasPrivacyConfirmed = false;
        AppConfig.appRunning = false;
        AppConfig.updateDialogShowing = false;
        AppConfig.optionalDialogShown = false;
        AppConfig.downloading = false;
    }

    /** After the privacy agreement at start. */
    @Test
    public void inpatientHubOpensItsServices() throws Exception {
        AppConfig.hasPrivacyConfirmed = true;
        ZyServiceActivity hub = open(ARouter.getInstance().build("/app/ZyServiceActivity"), ZyServiceActivity.class);
        // The first row of the hub's list is the prepayment entry; its title is read before it is
        // tapped.
        View prepay = CommonTestApp.row(hub.findViewById(R.id.recyclerview), 0);
        assertEquals("住院预交金", ((TextView) prepay.findViewById(R.id.title_tv)).getText().toString());
        prepay.performClick();
        // assertRequested checks that the tap asked ARouter for this path.
        assertRequested("/prepay/PrepayHomeActivity");
        hub.findViewById(R.id.zyyy_Ll).performClick();
        assertRequested("/hospitalzation/HospitalzationAppointmentMainActivity");
        hub.findViewById(R.id.inhospital_record_ll).performClick();
        // The inpatient records entry is checked by the optype of 3 in the intent it starts, not
        // by a requested path.
        assertEquals(3, nextStarted().getIntExtra("optype", 0));
        hub.findViewById(R.id.inhospital_history_cost_ll).performClick();
        assertRequested("/zyfy/ZyfyHistoryActivity");
    }

    /** For a patient with two outpatient checks to book; first tapped with no patient chosen. */
    @Test
    public void checkAppointHomeCountsThenOpensThePage() throws Exception {
        JSONArray items = CommonTestApp.server.table("checkAppointmentItems");
        List<JSONObject> mine = new ArrayList<>();
        for (String number : new String[]{"CR20261214901", "CR20261214902"}) {
            // Each item is a copy of the table's first item, made by a JSON round trip so that the
            // first item stays unchanged, then given its own request number.
            JSONObject item = JSON.parseObject(items.getJSONObject(0).toJSONString());
            item.put("checkRequestNumber", number);
            // Both copies get the same ID card, outpatient type "1" and appointment sign 0, so
            // both count as unbooked outpatient checks for one patient.
            item.put("patientIdentityCardNumber", "460100199909090019");
            item.put("patientType", "1");
            item.put("appointmentSign", 0);
            mine.add(item);
        }
        // The copies are added only once both are built, and the finally block removes exactly
        // these two objects again.
        items.addAll(mine);
        try {
            CheckAppointHomeActivity home = open(ARouter.getInstance().build("/CheckAppoint/HomeActivity"), CheckAppointHomeActivity.class);
            home.findViewById(R.id.outpatients_appoint_ll).performClick();
            // With no patient chosen yet, the tap shows this toast.
            assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());

            FamilyVo family = UserSession.getSelfFamily();
            family.idcard = "460100199909090019";
            // Posting ChangeFamilyEvent with the self member, now carrying that ID card, makes the
            // home screen recount for that patient.
            EventBus.getDefault().post(new Event<>("ChangeFamilyEvent", family));
            TextView outpatient = home.findViewById(R.id.outpatient_unappoint_num_tv);
            // The outpatient badge must reach 2, one for each added item, while the inpatient
            // badge stays hidden.
            await(() -> "2".contentEquals(outpatient.getText()));
            assertEquals(View.VISIBLE, outpatient.getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.inpatient_unappoint_num_tv).getVisibility());

            // Advances the main looper a full second before the same entry is tapped again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            home.findViewById(R.id.outpatients_appoint_ll).performClick();
            Intent page = nextStarted();
            assertEquals(JsBridgeWebActivity.class.getName(), page.getComponent().getClassName());
            // The url holds its query after a "#/" fragment mark; removing the mark lets Uri read
            // the part after "?" as a query, so ".../#/page?sparamstr=..." becomes
            // ".../page?sparamstr=...".
            String sparam = Uri.parse(page.getStringExtra("url").replace("#/", "")).getQueryParameter("sparamstr");
            // sparamstr is a JSON text that carries the chosen patient's ID card and the patient
            // type 1 of the counted items.
            assertEquals("460100199909090019", JSON.parseObject(sparam).getString("patientIdentityCardNumber"));
            assertEquals(1, JSON.parseObject(sparam).getIntValue("patientType"));
        } finally {
            items.removeAll(mine);
        }
    }

    /** A banner's link to the bills of a family member while the app runs. */
    @Test
    public void businessLinkOpensItsScreenForTheFamilyMember() throws Exception {
        AppConfig.appRunning = true;
        // A plain BaseLoadingActivity serves only as the context the dispatcher starts from.
        BaseLoadingActivity banner = Robolectric.buildActivity(BaseLoadingActivity.class).setup().get();
        // The link gives business type 23, link type 3 and the family id 20001 in fid; the pay
        // screen it starts must carry a FamilyVo whose id is that fid.
        LinkDispatcher.handleLink(banner, "{\"businessType\":23,\"linkType\":3,\"linkTarget\":\"023000\",\"fid\":\"20001\"}");
        Intent pay = nextStarted();
        assertEquals(PayHomeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(20001, ((FamilyVo) pay.getParcelableExtra("inputFamilyVo")).id);
    }

    /**
     * From the messages the hospital sent: the newest message of each kind opens the module
     * that only a link reaches.
     */
    @Test
    public void hospitalMessagesOpenTheModulesTheyLinkTo() throws Exception {
        AppConfig.appRunning = true;
        // Each pair is a message kind code and the route that tapping that kind's newest message
        // must request.
        String[][] kinds = {{"101", "/sign/GhdActivity"}, {"102", "/mzfy/MzfyHomeActivity"}, {"103", "/CheckAppoint/HomeActivity"},
                {"104", "/blfy/BlfyHomeActivity"}, {"105", "/operationsearch/HomeActivity"}, {"106", "/queue/QueueHomeActivity"},
                {"109", "/zyfy/ZyfyDailyListActivity"}};
        for (String[] kind : kinds) {
            MsgVo msgVo = new MsgVo();
            msgVo.kinds = kind[0];
            // Each kind gets a fresh detail screen built from a MsgVo with only its kinds set, and
            // source 1.
            MsgDetailActivity detail = open(ARouter.getInstance().build("/app/MsgDetailActivity")
                    .withParcelable("msgVo", msgVo).withInt("source", 1), MsgDetailActivity.class);
            RecyclerView list = detail.findViewById(R.id.recyclerview);
            await(() -> list.getAdapter().getItemCount() > 0);
            // The tap goes to the first row's content layout, not to the row itself.
            CommonTestApp.row(list, 0).findViewById(R.id.content_layout).performClick();
            assertRequested(kind[1]);
        }
        // Kind 107 is checked outside the loop because it is judged by the started
        // HealthCardMainActivity intent, not by a requested path.
        MsgVo card = new MsgVo();
        card.kinds = "107";
        MsgDetailActivity detail = open(ARouter.getInstance().build("/app/MsgDetailActivity")
                .withParcelable("msgVo", card).withInt("source", 1), MsgDetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        await(() -> list.getAdapter().getItemCount() > 0);
        CommonTestApp.row(list, 0).findViewById(R.id.content_layout).performClick();
        assertEquals(HealthCardMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * A banner's link to the registration notice takes the hospital area first, picked
     * among two, or the only one.
     */
    @Test
    public void registrationLinkReachesTheNoticeThroughTheHospitalArea() throws Exception {
        AppConfig.appRunning = true;
        BaseLoadingActivity banner = Robolectric.buildActivity(BaseLoadingActivity.class).setup().get();
        // Business type 1 with link type 3; the same link is dispatched twice, first with two
        // hospital areas and then with one.
        String link = "{\"businessType\":1,\"linkType\":3,\"linkTarget\":\"001000\"}";
        LinkDispatcher.handleLink(banner, link);
        // With two areas, the dispatcher first starts the area picker, which is built here from
        // the intent it was started with.
        SelectHospAreaActivity picker = Robolectric.buildActivity(SelectHospAreaActivity.class, nextStarted()).setup().get();
        // Picking the first area leads on to the registration notice, whose title is filled in
        // once loaded.
        CommonTestApp.row(picker.findViewById(R.id.recyclerview), 0).performClick();
        AppointNoticeActivity notice = Robolectric.buildActivity(AppointNoticeActivity.class, nextStarted()).setup().get();
        await(() -> "预约挂号须知".contentEquals(((TextView) notice.findViewById(R.id.title_tv)).getText()));

        JSONArray areas = CommonTestApp.server.table("hospitalAreas");
        // Removing the second of the two areas leaves one, so the link must now start the notice
        // directly with that area.
        Object east = areas.remove(1);
        try {
            LinkDispatcher.handleLink(banner, link);
            Intent only = nextStarted();
            assertEquals(AppointNoticeActivity.class.getName(), only.getComponent().getClassName());
            // The remaining area arrives in the intent as the hospAreaVo parcelable, with its
            // code.
            assertEquals("460631436", ((HospAreaVo) only.getParcelableExtra("hospAreaVo")).code);
        } finally {
            // Putting the area back at index 1 restores the table's original order for other
            // tests.
            areas.add(1, east);
        }
    }

    /** On the main screen, where installing from unknown sources is first to be allowed. */
    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        AppConfig.hasPrivacyConfirmed = true;
        // With privacy confirmed, the main screen is built, and the test waits for the update
        // offer dialog it shows.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second dialog is told apart from the offer by identity, since both are read through
        // the latest-dialog slot.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("安装应用需要打开未知来源权限，请去设置中开启权限", shadowOf(ask).getMessage().toString());
        // Accepting the permission prompt starts the unknown-sources settings screen for a result,
        // which idle lets happen before it is read.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        // Installs are now reported as allowed, so whatever result code comes back, the app finds
        // the permission granted.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // The settings screen answers Back with RESULT_CANCELED, allowed or not.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Other activities may have been started before the installer, so started intents are
        // taken off the queue until the first ACTION_VIEW one.
        Intent install = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI must come from the app's file provider authority.
        assertEquals("com.dallavan.xamrmyy.pub.provider", install.getData().getAuthority());
        // The APK is looked up in the app's external Downloads folder by the URI's last path
        // segment, and must be named after the offered version.
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.getData().getLastPathSegment());
        assertEquals("1.1.0.apk", apk.getName());
        // The saved file must contain this release-note text from the server's download.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("1.新增检查预约、手术查询"));
    }

    /** On the check-appointment page, then a follow-up page's link to a doctor. */
    @Test
    public void pageBridgesPayLocateLeaveAndOpenTheDoctor() throws Exception {
        JsBridgeWebActivity screen = open(ARouter.getInstance().build("/common/JsBrdigeWebActivity")
                .withString("url", CommonTestApp.server.getHost() + "/common-mobile-dist/#/checkAppoint/index"), JsBridgeWebActivity.class);
        WebView webView = screen.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        // A shadowed WebView loads no pages and calls no client callbacks by itself, so the
        // finished-page callback is called by hand with the last url given to it.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());

        // checkAppointPay with paymentPage "2" must start the pay screen with isCloud set.
        send(webView, "checkAppointPay", "{\"paymentPage\":\"2\"}");
        Intent pay = nextStarted();
        assertEquals(PayHomeActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isCloud", false));

        send(webView, "getLocation", "{\"hospitalCode\":\"460631436\"}");
        // The getLocation reply is evaluated as JavaScript naming the callback id cb_getLocation
        // that send gave it, and it must carry a distance.
        await(() -> page.getLastEvaluatedJavascript().contains("cb_getLocation"));
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("distance"));

        send(webView, "leavePage", "{}");
        // leavePage finishes the bridge screen.
        assertTrue(screen.isFinishing());

        WebUriHandlerActivity followUp = open(ARouter.getInstance().build("/common/WebUriHandlerActivity")
                .withString("url", "https://care.example/common-mobile-dist/#/followup"), WebUriHandlerActivity.class);
        WebView hooked = followUp.findViewById(R.id.web_view);
        assertTrue(shadowOf(hooked).getWebViewClient().shouldOverrideUrlLoading(hooked,
                "app://appvendor.example?com_dallavan_app_business_type=16&docid=D1001&departmentId=0101"));
        String doctor = nextStarted().getStringExtra("url");
        // The started doctor detail url keeps the link's docid and departmentId in that order,
        // followed by further parameters.
        assertTrue(doctor, doctor.contains("/#/queryOnline/doctorDetail?docid=D1001&departmentId=0101&"));
    }

    /**
     * The page calls a native handler as the bridge script does: it queues the message, the app
     * fetches the queue.
     */
    private static void send(WebView webView, String handler, String data) throws Exception {
        // fastjson's JSONObject(true) keeps keys in insertion order, so the message serializes as
        // handlerName, data, callbackId.
        JSONObject message = new JSONObject(true);
        message.put("handlerName", handler);
        message.put("data", data);
        // The callback id is "cb_" plus the handler name, which is how the tests match replies,
        // for example cb_getLocation.
        message.put("callbackId", "cb_" + handler);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/"
                + URLEncoder.encode("[" + message.toJSONString() + "]", "UTF-8"));
        // Idling runs the work the app posts for the message before the caller checks its effects.
        idle();
    }
}
