/*
 * Drives the medical-record copy screens under Robolectric: each test opens the blfy home through
 * ARouter, taps through screens, builds each newly started activity from its intent, and checks
 * what CommonTestApp.server stored or what the screens show. The helpers carry the timing rules:
 * tap idles the main looper one simulated second before clicking, again sleeps real time past a
 * view's tap throttle, and next waits out the wizard's step animation. forResult takes a
 * for-result start off both of Robolectric's started lists, so started only sees the screen opened
 * after it. setUp empties the server's copyApplications array, so each test sees only the
 * applications it seeds or submits.
 */
package com.dallavan.blfy;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.BlfyEndpoints;
import com.dallavan.backend.PayEndpoints;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.blfy.BlfyConfig;
import com.dallavan.blfy.activity.ApplyPrintActivity;
import com.dallavan.blfy.activity.ApplyRecordActivity;
import com.dallavan.blfy.activity.ApplyRecordDetailActivity;
import com.dallavan.blfy.activity.ApplySuccessActivity;
import com.dallavan.blfy.activity.BlfyConfirmPayActivity;
import com.dallavan.blfy.activity.BlfyHomeActivity;
import com.dallavan.blfy.activity.BlfyNoticeActivity;
import com.dallavan.blfy.activity.BlfyPayFailedActivity;
import com.dallavan.blfy.activity.BlfyPaySuccessActivity;
import com.dallavan.blfy.activity.BlfyWebActivity;
import com.dallavan.blfy.activity.SelectZyjlActivity;
import com.dallavan.blfy.fragment.FillInfoFragment;
import com.dallavan.blfy.fragment.MedicalRecordUseFragment;
import com.dallavan.blfy.fragment.SelectMedicalRecordFragment;
import com.dallavan.blfy.fragment.SubmitFragment;
import com.dallavan.blfy.fragment.UploadPicFragment;
import com.dallavan.blfy.model.BlfyPatientVo;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.hlwyy.pub.helper.BlfySdkHelper;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Medical-record copies: the apply wizard from the blfy home, and my applications
 * (modify, cancel, pay through paylib, detail, FAQ), against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyApplyTest {

    /**
     * Runs before every test: it starts the app, syncs the login info into the blfy SDK and clears
     * saved applications. The clear is what lets the wizard test read its own submission at index
     * 0.
     */
    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        BlfySdkHelper.getInstance().syncLoginInfo();
        CommonTestApp.server.data.getJSONArray("copyApplications").clear();
    }

    /**
     * Looks the id up from the window's decor view, so views inside the wizard's fragments are
     * found as well as the activity's own.
     */
    private static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    private static void tap(View screen, int id) {
        // Idles one simulated second first, so posted work and short animations finish before the
        // click; the idle after the click then runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * Waits out the 500 ms (real time) in which a throttled view ignores a second tap.
     */
    private static void again() throws InterruptedException {
        // Sleeps in real time rather than looper time, because the throttle counts wall-clock
        // time; 600 ms clears the 500 ms window with 100 ms to spare.
        Thread.sleep(600);
    }

    private static void chooseItem(int index) {
        // Acts on the newest AlertDialog, so the dialog meant must already be showing; the photo
        // and delivery steps pick index 1, the pay step index 0.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    /**
     * Step index to fragment class, read by page; the order matches the step numbers passed to
     * next, from 0 for the fill-in page to 4 for submit.
     */
    private static final Class<?>[] STEPS = {FillInfoFragment.class, UploadPicFragment.class,
            SelectMedicalRecordFragment.class, MedicalRecordUseFragment.class, SubmitFragment.class};

    /**
     * The wizard's page of the step.
     */
    private static View page(ApplyPrintActivity wizard, int step) {
        // Searches only the fragments attached now, so it returns null for a step the wizard has
        // not reached yet.
        for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
            if (STEPS[step].isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Taps next on the step's page; a next step shows after the 400 ms indicator animation.
     */
    private static void next(ApplyPrintActivity wizard, int step) {
        tap(page(wizard, step), R.id.next_tv);
        // The extra second lets the 400 ms indicator animation end and the next fragment attach
        // before page is asked for it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * The screen started next.
     */
    private static <T extends Activity> T started(Class<T> screen) throws InterruptedException {
        Intent intent = CommonTestApp.nextStarted();
        // A missing intent fails as a null class name rather than a NullPointerException; setup
        // then runs the new activity through its lifecycle with that intent.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A family member saved before a card type was chosen, as the selected patient and as the one
     * picked for the wizard.
     */
    @Test
    public void aPatientWithoutCardTypeReachesTheWizard() {
        // Clears the card type of the self family and caches it as the selected family; the resync
        // then makes BlfyConfig read its patient from that cache.
        FamilyVo family = UserSession.getSelfFamily();
        family.cardtype = "";
        CacheManager.getInstance().put("SelectedFamilyVo", family);
        BlfySdkHelper.getInstance().syncLoginInfo();
        assertEquals("张三", BlfyConfig.getInstance().getPatient().patientName);
        List<BlfyPatientVo> picked = new ArrayList<>();
        BlfyConfig.getInstance().setPatientCallback(picked::add);
        BlfySdkHelper.setSelectedPatient(family);
        // The empty card type reaches the wizard's patient callback as card type 0 instead of
        // failing the conversion.
        assertEquals(0, picked.get(0).patientIdentityCardType);
    }

    @Test
    public void applyForACopyThroughTheFiveSteps() throws Exception {
        BlfyHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/blfy/BlfyHomeActivity"), BlfyHomeActivity.class);
        tap(home, R.id.duplicate_apply_layout);
        BlfyNoticeActivity notice = started(BlfyNoticeActivity.class);
        WebView tips = notice.findViewById(R.id.web_view);
        await(() -> shadowOf(tips).getLastLoadDataWithBaseURL() != null && shadowOf(tips).getLastLoadDataWithBaseURL().data.contains("申请病历复印"));
        tap(notice, R.id.select_iv);
        tap(notice, R.id.next_tv);
        ApplyPrintActivity wizard = started(ApplyPrintActivity.class);
        ShadowActivity wizardShadow = shadowOf(wizard);

        // 1 patient (the app's family picker) and stay; a wrong ID number is refused
        tap(wizard, R.id.change_patient_layout);
        // The family picker is reached through an ARouter route, so the test only checks that the
        // route was requested and sets the patient directly through the SDK helper.
        CommonTestApp.assertRequested("/family/ChangeFamilyActivity");
        BlfySdkHelper.setSelectedPatient(UserSession.getSelfFamily());
        ((EditText) wizard.findViewById(R.id.in_hosp_num__edt)).setText("ZYLS20261210001");
        // Drains every pending for-result start, the family picker's included, so the stay
        // picker's start below is the one read next.
        while (wizardShadow.getNextStartedActivityForResult() != null) {
            // the family picker's start, seen above
        }
        // The previous tap was less than 500 ms ago, so the stay row would otherwise ignore this
        // tap.
        again();
        tap(wizard, R.id.zyjl_layout);
        await(() -> wizardShadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = forResult(wizardShadow);
        // Builds the stay picker from its request intent, taps its first row, and feeds the
        // picker's result code and intent back to the wizard as its activity result.
        SelectZyjlActivity stays = Robolectric.buildActivity(SelectZyjlActivity.class, pick.intent).setup().get();
        CommonTestApp.row(stays.findViewById(R.id.recyclerview), 0).performClick();
        wizardShadow.receiveResult(pick.intent, shadowOf(stays).getResultCode(), shadowOf(stays).getResultIntent());
        assertEquals("普外科", ((TextView) wizard.findViewById(R.id.zyjl_tv)).getText().toString());
        ((EditText) wizard.findViewById(R.id.certificate_num_edt)).setText("460100199001011231");
        next(wizard, 0);
        // The first ID number differs from the accepted one only in its last digit; it is refused
        // with a toast and the wizard stays on step 0 until the corrected number passes.
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) wizard.findViewById(R.id.certificate_num_edt)).setText("460100199001011230");
        again();
        next(wizard, 0);

        // 2 the patient's own ID photos, from the album, uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = File.createTempFile("idcard", ".jpg");
        // Only the two JPEG start bytes and three more are written; the step is judged by the
        // upload toast, not by the image.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ViewGroup slots = wizard.findViewById(R.id.self_pic_layout);
        // For each ID-photo slot: tap its picture, choose the dialog's second item for the album,
        // answer the album request with the temp file, and wait for the upload toast.
        for (int i = 0; i < slots.getChildCount(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            slots.getChildAt(i).findViewById(R.id.pic_iv).performClick();
            chooseItem(1);
            ShadowActivity.IntentForResult album = forResult(wizardShadow);
            // The count is taken before the result, so an earlier toast cannot satisfy the wait.
            int toasts = ShadowToast.shownToastCount();
            wizardShadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        }
        next(wizard, 1);

        // 3 contents from the dictionary, copies, remark
        RecyclerView contents = page(wizard, 2).findViewById(R.id.recyclerview);
        // The content rows come from a dictionary request, so select all has to wait until all
        // four rows are there.
        await(() -> contents.getAdapter() != null && contents.getAdapter().getItemCount() == 4);
        tap(wizard, R.id.select_all_iv);
        // One tap on add; the submission is later expected to carry copyNumber 2.
        tap(wizard, R.id.add_tv);
        ((EditText) wizard.findViewById(R.id.remark_edt)).setText("医保报销用");
        next(wizard, 2);

        // 4 uses from the dictionary
        RecyclerView uses = page(wizard, 3).findViewById(R.id.recyclerview);
        // The use rows also load from a dictionary; only the first of the three is ticked.
        await(() -> uses.getAdapter() != null && uses.getAdapter().getItemCount() == 3);
        CommonTestApp.row(uses, 0).findViewById(R.id.select_iv).performClick();
        next(wizard, 3);

        // 5 address (the app's address picker), delivery and pay modes, submit
        tap(wizard, R.id.select_address_layout);
        // The address picker is a route of the app as well, so the address is handed over through
        // the SDK helper instead.
        CommonTestApp.assertRequested("/address/AddressManageActivity");
        AddressVo address = new AddressVo();
        address.consigneeName = "张三";
        address.consigneePhone = "13800000001";
        address.detailedAddress = "滨海大道1号";
        BlfySdkHelper.setSelectedAddress(address);
        tap(wizard, R.id.send_type_layout);
        // The delivery dialog is created by the tap; waiting until it shows keeps chooseItem from
        // acting on an older dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        chooseItem(1);
        tap(wizard, R.id.pay_type_layout);
        // The latest dialog is already non-null from the delivery step, so only isShowing is
        // awaited for the pay-type dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        chooseItem(0);
        tap(page(wizard, 4), R.id.submit_tv);
        started(ApplySuccessActivity.class);

        // The only saved application, since setUp emptied the array: four contents from select
        // all, three pictures from the three slots, and the delivery mode chosen at index 1.
        JSONObject saved = CommonTestApp.server.data.getJSONArray("copyApplications").getJSONObject(0);
        assertEquals("ZYLS20261210001", saved.getString("hospitalizationNumber"));
        assertEquals(2, saved.getIntValue("copyNumber"));
        assertEquals(4, saved.getJSONArray("copyContentList").size());
        assertEquals("医保报销", saved.getJSONArray("copyUseList").getJSONObject(0).getString("copyUseName"));
        assertEquals(3, saved.getJSONArray("copyApplyPictureInfoList").size());
        assertEquals("快递寄付", saved.getString("deliveryModeName"));
    }

    /**
     * The screen's last start for a result, taken off the app's started screens too (Robolectric
     * keeps both lists, newest first), so that a later start is not mistaken for it.
     */
    private static ShadowActivity.IntentForResult forResult(ShadowActivity screen) {
        // Pops the application's newest started intent, which is this same start, so a later
        // nextStarted does not return it again.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return screen.getNextStartedActivityForResult();
    }

    /**
     * A saved application of the logged-in user, as the wizard's submit leaves it.
     */
    private static String seed(String patientName) {
        // The true flag keeps the keys in insertion order.
        JSONObject application = new JSONObject(true);
        // nanoTime gives each seeded application its own id, so two seeds in one test never
        // collide.
        String id = "FY" + System.nanoTime();
        application.put("copyApplyRecordId", id);
        // The logged-in user's id, so the seeded record belongs to that user's list.
        application.put("uid", CommonTestApp.user.getIntValue("id"));
        application.put("patientName", patientName);
        application.put("patientIdentityCardType", 1);
        application.put("patientIdentityCardNumber", "460100199001011230");
        application.put("hospitalCode", "460631436");
        application.put("hospitalizationNumber", "ZYLS20261210001");
        application.put("visitingDepartmentName", "普外科");
        application.put("inDate", "2026-12-10 09:20:00");
        application.put("applicantType", 1);
        application.put("applicantIdentityCardType", 1);
        application.put("consigneeName", "张三");
        application.put("consigneeTelephone", "13800000001");
        application.put("consigneeDetailedAddress", "海南省海口市龙华区滨海大道1号");
        application.put("deliveryModeCode", "2");
        application.put("deliveryModeName", "快递寄付");
        application.put("payModeCode", "1");
        application.put("payModeName", "在线支付");
        application.put("copyNumber", 2);
        application.put("copyType", "1");
        application.put("applicationDate", System.currentTimeMillis());
        application.put("copyContentList", JSONObject.parseArray("[{\"copyContentCode\":\"3\",\"copyContentName\":\"出院记录\"}]"));
        application.put("copyUseList", JSONObject.parseArray("[{\"copyUseCode\":\"1\",\"copyUseName\":\"医保报销\"}]"));
        application.put("copyApplyPictureInfoList", JSONObject.parseArray("[{\"pictureClassify\":\"1001\",\"identityCardPictureAddress\":\"x\"}]"));
        // Seeded with status 1; the list test expects the application left at this status to show
        // as awaiting review, without a pay button.
        application.put("copyApplyStatus", 1);
        CommonTestApp.server.data.getJSONArray("copyApplications").add(application);
        return id;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myApplicationsAreListedModifiedCancelledAndPaid() throws Exception {
        String waiting = seed("张三");
        String checked = seed("张三");
        // Approves the second application on the server; the list then shows it first, with its
        // pay button filled.
        BlfyEndpoints.check(CommonTestApp.server, checked, 10);

        BlfyHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/blfy/BlfyHomeActivity"), BlfyHomeActivity.class);
        tap(home, R.id.my_apply_layout);
        ApplyRecordActivity list = started(ApplyRecordActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Rows load asynchronously, so the test waits for at least the two seeded ones.
        await(() -> rows.getAdapter().getItemCount() >= 2);
        View payable = CommonTestApp.row(rows, 0);
        assertEquals("审核通过", text(payable, R.id.status_tv));
        assertEquals(View.VISIBLE, payable.findViewById(R.id.pay_rtv).getVisibility());
        CommonTestApp.assertFilled(payable.findViewById(R.id.pay_rtv));
        View open = CommonTestApp.row(rows, 1);
        assertEquals("待审核", text(open, R.id.status_tv));
        assertEquals(View.GONE, open.findViewById(R.id.pay_rtv).getVisibility());

        // detail by key, and its fee page
        open.performClick();
        ApplyRecordDetailActivity detail = started(ApplyRecordDetailActivity.class);
        // The detail fetches its status after opening, hence the wait before its fee page is
        // tapped.
        await(() -> "待审核".equals(((TextView) detail.findViewById(R.id.check_status_tv)).getText().toString()));
        tap(detail, R.id.instruction_tv);
        BlfyWebActivity fee = started(BlfyWebActivity.class);
        assertTrue(shadowOf((WebView) fee.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("#/protocal?key=MEDICAL_DESCRIBE_FEE"));

        // an approved, unpaid application is paid from its detail
        payable.performClick();
        ApplyRecordDetailActivity approved = started(ApplyRecordDetailActivity.class);
        // The pay button shows only once the approved detail has loaded.
        await(() -> approved.findViewById(R.id.pay_tv).isShown());
        tap(approved, R.id.pay_tv);
        started(BlfyConfirmPayActivity.class);

        // modify opens the wizard with the application filled in
        tap(open, R.id.modify_rtv);
        ApplyPrintActivity wizard = started(ApplyPrintActivity.class);
        // Modify starts the wizard with the application's patient and stay already filled in.
        assertEquals("张三", ((EditText) wizard.findViewById(R.id.patient_name_edt)).getText().toString());
        assertEquals("普外科", ((TextView) wizard.findViewById(R.id.zyjl_tv)).getText().toString());

        // cancel, confirmed in the dialog
        tap(CommonTestApp.row(rows, 1), R.id.cancel_rtv);
        // Cancel is confirmed with the dialog's positive button; the row turns cancelled only
        // after the server answers, so the test waits for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "已取消".equals(text(CommonTestApp.row(rows, 1), R.id.status_tv)));

        // pay through paylib: no pay type chosen is refused; health-pay pays, but the backend
        // hears of it only later, so the failure screen's retry finds it the second time
        tap(CommonTestApp.row(rows, 0), R.id.pay_rtv);
        BlfyConfirmPayActivity pay = started(BlfyConfirmPayActivity.class);
        assertTrue(((TextView) pay.findViewById(R.id.total_cost_tv)).getText().toString().contains("22"));
        RadioGroup types = pay.findViewById(R.id.paylib_pay_type_group);
        await(() -> types.getChildCount() == 1);
        tap(pay, R.id.confirm_tv);
        // Confirming with no pay type selected is refused by a toast and opens nothing.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        ((RadioButton) types.getChildAt(0)).performClick();
        // The next health-pay call reports success while the server has no payment yet, so the app
        // opens the failure screen.
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        again();
        tap(pay, R.id.confirm_tv);
        BlfyPayFailedActivity failed = started(BlfyPayFailedActivity.class);
        tap(failed, R.id.retry_tv);
        // The first retry finds no result on the server and says so in a toast.
        await(() -> "未查询到支付结果".equals(ShadowToast.getTextOfLatestToast()));
        // Records the payment under the failure screen's key; the second retry then finds it and
        // opens the success screen.
        PayEndpoints.payByChannel(CommonTestApp.server, failed.getIntent().getStringExtra("key"));
        again();
        tap(failed, R.id.retry_tv);
        started(BlfyPaySuccessActivity.class);
        // Back in the list, the paid row shows its new pay status once the list reloads.
        await(() -> "已缴费".equals(text(CommonTestApp.row(rows, 0), R.id.pay_status_tv)));

        // the FAQ page from the home
        tap(home, R.id.frequently_questions_layout);
        // The FAQ entry opens BlfyWebActivity on the medical-record FAQ route.
        BlfyWebActivity faq = started(BlfyWebActivity.class);
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl().contains("#/medicalRecord/faq"));
    }
}
