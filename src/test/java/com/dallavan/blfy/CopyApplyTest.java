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
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.AddressVo;
import com.dallavan.hlwyy.pub.helper.BlfySdkHelper;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import java.io.File;
import java.nio.file.Files;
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
 * J38 and J39, medical-record copies: the apply wizard from the blfy home, and my applications
 * (modify, cancel, pay through paylib, detail, FAQ), against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyApplyTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        BlfySdkHelper.getInstance().syncLoginInfo();
        CommonTestApp.server.data.getJSONArray("copyApplications").clear();
    }

    private static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    private static void tap(View screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * Waits out the 500 ms (real time) in which a throttled view ignores a second tap.
     */
    private static void again() throws InterruptedException {
        Thread.sleep(600);
    }

    private static void chooseItem(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    private static final Class<?>[] STEPS = {FillInfoFragment.class, UploadPicFragment.class,
            SelectMedicalRecordFragment.class, MedicalRecordUseFragment.class, SubmitFragment.class};

    /**
     * The wizard's page of the step.
     */
    private static View page(ApplyPrintActivity wizard, int step) {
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
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * The screen started next, past the album picks (started for a result, seen above).
     */
    private static <T extends Activity> T started(Class<T> screen) throws InterruptedException {
        Intent intent = CommonTestApp.nextStarted();
        while (intent != null && intent.getComponent() == null) {
            intent = CommonTestApp.nextStarted();
        }
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A saved application of the logged-in user, as the wizard's submit leaves it.
     */
    private static String seed(String patientName) {
        JSONObject application = new JSONObject(true);
        String id = "FY" + System.nanoTime();
        application.put("copyApplyRecordId", id);
        application.put("uid", CommonTestApp.user.getIntValue("id"));
        application.put("patientName", patientName);
        application.put("patientIdentityCardType", 1);
        application.put("patientIdentityCardNumber", "460100199001011234");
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
        BlfyEndpoints.check(CommonTestApp.server, checked, 10);

        BlfyHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/blfy/BlfyHomeActivity"), BlfyHomeActivity.class);
        tap(home, R.id.my_apply_layout);
        ApplyRecordActivity list = started(ApplyRecordActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        await(() -> rows.getAdapter().getItemCount() >= 2);
        View payable = CommonTestApp.row(rows, 0);
        assertEquals("审核通过", text(payable, R.id.status_tv));
        assertEquals(View.VISIBLE, payable.findViewById(R.id.pay_rtv).getVisibility());
        View open = CommonTestApp.row(rows, 1);
        assertEquals("待审核", text(open, R.id.status_tv));
        assertEquals(View.GONE, open.findViewById(R.id.pay_rtv).getVisibility());

        // detail by key, and its fee page
        open.performClick();
        ApplyRecordDetailActivity detail = started(ApplyRecordDetailActivity.class);
        await(() -> "待审核".equals(((TextView) detail.findViewById(R.id.check_status_tv)).getText().toString()));
        tap(detail, R.id.instruction_tv);
        BlfyWebActivity fee = started(BlfyWebActivity.class);
        assertTrue(shadowOf((WebView) fee.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("#/protocal?key=MEDICAL_DESCRIBE_FEE"));

        // modify opens the wizard with the application filled in
        tap(open, R.id.modify_rtv);
        ApplyPrintActivity wizard = started(ApplyPrintActivity.class);
        assertEquals("张三", ((EditText) wizard.findViewById(R.id.patient_name_edt)).getText().toString());
        assertEquals("普外科", ((TextView) wizard.findViewById(R.id.zyjl_tv)).getText().toString());

        // cancel, confirmed in the dialog
        tap(CommonTestApp.row(rows, 1), R.id.cancel_rtv);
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
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        ((RadioButton) types.getChildAt(0)).performClick();
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        again();
        tap(pay, R.id.confirm_tv);
        BlfyPayFailedActivity failed = started(BlfyPayFailedActivity.class);
        tap(failed, R.id.retry_tv);
        await(() -> "未查询到支付结果".equals(ShadowToast.getTextOfLatestToast()));
        PayEndpoints.payByChannel(CommonTestApp.server, failed.getIntent().getStringExtra("key"));
        again();
        tap(failed, R.id.retry_tv);
        started(BlfyPaySuccessActivity.class);
        await(() -> "已缴费".equals(text(CommonTestApp.row(rows, 0), R.id.pay_status_tv)));

        // the FAQ page from the home
        tap(home, R.id.frequently_questions_layout);
        BlfyWebActivity faq = started(BlfyWebActivity.class);
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl().contains("#/medicalRecord/faq"));
    }
}
