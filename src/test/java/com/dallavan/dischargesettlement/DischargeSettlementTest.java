/*
 * Drives the discharge settlement screens the way a user would: stay summary, cost detail,
 * payment, and the result screens. setUp adds to the server a fresh copy of the seeded stay with
 * its own record and ID numbers, and selects a family member with that ID number. This way each
 * test's home screen shows its own stay, and paying never touches the seeded row. Helpers chain
 * the screens: tap idles the looper before clicking, and next checks which activity the next
 * started intent targets and then builds it from that intent. Payment outcomes are scripted
 * through HPayAPIFactory and PayEndpoints before the pay tap.
 */
package com.dallavan.dischargesettlement;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.PayEndpoints;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.dischargesettlement.activity.DischargeSettlementDetailCostActivity;
import com.dallavan.dischargesettlement.activity.DischargeSettlementHomeActivity;
import com.dallavan.dischargesettlement.activity.DischargeSettlementPayActivity;
import com.dallavan.dischargesettlement.activity.PayFailedActivity;
import com.dallavan.dischargesettlement.activity.PaySucceedActivity;
import com.dallavan.hlwyy.pub.activity.ZyServiceActivity;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Discharge settlement from the inpatient services hub: the stay and its totals, the cost
 * detail, paying the balance through paylib and the result screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DischargeSettlementTest {

    /**
     * This test's own stay row, which is also in the server table; tests edit or remove it to
     * steer what the home screen loads.
     */
    private JSONObject stay;

    /**
     * A settled stay of its own for each test (a copy of the seeded one), and its patient chosen.
     */
    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // The flag is static, so it is set here and reset in tearDown to keep it from carrying
        // into later tests.
        AppConfig.hasPrivacyConfirmed = true;
        stay = (JSONObject) CommonTestApp.server.table("dischargeSettlements").getJSONObject(0).clone();
        // nanoTime modulo 100000000 gives a suffix of at most eight digits. For example, 1234567
        // yields record "ZY1234567" and ID number "46010019901234567".
        String id = String.valueOf(System.nanoTime() % 100000000);
        stay.put("inHospitalRecordNumber", "ZY" + id);
        stay.put("patientIdentityCardNumber", "4601001990" + id);
        CommonTestApp.server.table("dischargeSettlements").add(stay);
        FamilyVo family = new FamilyVo();
        family.realname = "张三";
        family.cardtype = "01";
        // The chosen member's ID number is the copied stay's, so settlement queries for this
        // patient match that row rather than the seeded one.
        family.idcard = stay.getString("patientIdentityCardNumber");
        family.patientcode = "P0001001";
        CacheManager.getInstance().put("SelectedFamilyVo", family);
    }

    @After
    public void tearDown() {
        AppConfig.hasPrivacyConfirmed = false;
    }

    private static void tap(View view) {
        // Idling first lets pending posted work, such as loaded data or a started screen, finish
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        // The target class is asserted before building, so navigation to the wrong screen fails
        // here and not at a later view lookup.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private DischargeSettlementHomeActivity openFromHub() throws InterruptedException {
        ZyServiceActivity hub = Robolectric.buildActivity(ZyServiceActivity.class).setup().get();
        RecyclerView grid = hub.findViewById(com.dallavan.hlwyy.pub.R.id.recyclerview);
        // The settlement entry is the hub grid's second row; its title is checked so that a change
        // in grid order fails with a clear message.
        View entry = CommonTestApp.row(grid, 1);
        assertEquals("出院结算", ((TextView) entry.findViewById(com.dallavan.hlwyy.pub.R.id.title_tv)).getText().toString());
        tap(entry.findViewById(com.dallavan.hlwyy.pub.R.id.iten_container_layout));
        DischargeSettlementHomeActivity home = next(DischargeSettlementHomeActivity.class);
        // The card type view becomes visible once the stay has loaded, so callers can read the
        // fields as soon as this returns.
        await(() -> home.findViewById(R.id.card_type_tv).getVisibility() == View.VISIBLE);
        return home;
    }

    private static void choose(Activity pay, String payTypeName) throws InterruptedException {
        RadioGroup types = pay.findViewById(R.id.paylib_pay_type_group);
        // The two pay types load asynchronously. The loop clicks the one whose label equals the
        // given name, and if none matches, nothing is chosen.
        await(() -> types.getChildCount() == 2);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (payTypeName.equals(((RadioButton) types.getChildAt(i)).getText().toString())) {
                types.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void theBalanceIsShownDetailedAndPaid() throws Exception {
        DischargeSettlementHomeActivity home = openFromHub();
        assertEquals("自费", text(home, R.id.card_type_tv));
        assertEquals(stay.getString("inHospitalRecordNumber"), text(home, R.id.zyhm_tv));
        assertEquals("胆囊结石术后", text(home, R.id.leavehospital_diagnosis_tv));
        assertEquals("2026-11-28—2026-12-06", text(home, R.id.hospital_date_tv));
        assertEquals("待缴金额", text(home, R.id.give_or_back_title_tv));
        assertEquals("¥ 2450.40", text(home, R.id.give_or_back_cost_tv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.pay_layout).getVisibility());

        tap(home.findViewById(R.id.cyjs_cost_ll));
        DischargeSettlementDetailCostActivity detail = next(DischargeSettlementDetailCostActivity.class);
        RecyclerView groups = detail.findViewById(R.id.recyclerview);
        // The detail list first shows 8 rows. Tapping the group in row 3 expands it by one row, to
        // 9, and its item appears directly below it in row 4.
        await(() -> groups.getAdapter().getItemCount() == 8);
        assertEquals("¥ 7450.40", text(detail, R.id.deposit_cost_tv));
        tap(CommonTestApp.row(groups, 3).findViewById(R.id.group_layout));
        assertEquals(9, groups.getAdapter().getItemCount());
        assertEquals("腹腔镜胆囊切除术", ((TextView) CommonTestApp.row(groups, 4).findViewById(R.id.detail_name_tv)).getText().toString());

        tap(home.findViewById(R.id.pay_tv));
        DischargeSettlementPayActivity pay = next(DischargeSettlementPayActivity.class);
        await(() -> text(pay, R.id.amount_tv).equals("¥ 2450.40"));
        tap(pay.findViewById(R.id.pay_tv));
        // Tapping pay with no method chosen only shows this toast and starts nothing.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        choose(pay, "健康支付");
        // The scripted SDK result and the server marking the next trade paid are both needed to
        // reach the success screen; the next test scripts only the SDK result and reaches the
        // failure screen.
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        PayEndpoints.payNextTradeByChannel(CommonTestApp.server);
        tap(pay.findViewById(R.id.pay_tv));
        PaySucceedActivity done = next(PaySucceedActivity.class);
        tap(done.findViewById(R.id.back_tv));
        // Going back from the success screen returns to the hub.
        assertEquals(ZyServiceActivity.class.getName(), nextStarted().getComponent().getClassName());

        DischargeSettlementHomeActivity again = openFromHub();
        // After payment, reopening the same stay shows the refund title with ¥ 0.00 and hides the
        // pay section.
        assertEquals("待退金额", text(again, R.id.give_or_back_title_tv));
        assertEquals("¥ 0.00", text(again, R.id.give_or_back_cost_tv));
        assertEquals(View.GONE, again.findViewById(R.id.pay_layout).getVisibility());
    }

    @Test
    public void anUnconfirmedPaymentOpensTheFailureScreenAndOnlyAPatientWithAStayHasASettlement() throws Exception {
        DischargeSettlementHomeActivity home = openFromHub();
        tap(home.findViewById(R.id.pay_tv));
        DischargeSettlementPayActivity pay = next(DischargeSettlementPayActivity.class);
        choose(pay, "健康支付");
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        tap(pay.findViewById(R.id.pay_tv));
        // The SDK reports success, but the server never marks the trade paid, so the failure
        // screen opens.
        next(PayFailedActivity.class);

        // With the copied stay removed, the chosen patient has no settlement: the empty-data
        // layout shows, and tapping cost detail starts nothing.
        CommonTestApp.server.table("dischargeSettlements").remove(stay);
        DischargeSettlementHomeActivity none = Robolectric.buildActivity(DischargeSettlementHomeActivity.class).setup().get();
        await(() -> none.findViewById(R.id.null_data_layout).getVisibility() == View.VISIBLE);
        tap(none.findViewById(R.id.cyjs_cost_ll));
        // Idling here lets any start the tap posted happen before the check that nothing was
        // started.
        CommonTestApp.idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Selecting the user's own family member brings back the seeded stay, which still shows
        // its original balance.
        CacheManager.getInstance().put("SelectedFamilyVo", UserSession.getSelfFamily());
        DischargeSettlementHomeActivity own = Robolectric.buildActivity(DischargeSettlementHomeActivity.class).setup().get();
        await(() -> "ZY20261128001".equals(text(own, R.id.zyhm_tv)));
        assertEquals("¥ 2450.40", text(own, R.id.give_or_back_cost_tv));
    }

    @Test
    public void aStayWithoutDischargeDateShowsItsAdmissionDate() throws Exception {
        // The date is removed before the home screen loads, so the server returns the stay without
        // a discharge date and only the admission date precedes the dash.
        stay.remove("leaveHospitalDate");
        DischargeSettlementHomeActivity home = openFromHub();
        assertEquals("2026-11-28—", text(home, R.id.hospital_date_tv));
    }

    @Test
    public void theBalanceIsShownUnderADecimalCommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale applies to the whole JVM, so it is restored in finally. Under GERMANY
        // the decimal separator is a comma, which makes 2450.40 show as 2450,40.
        Locale.setDefault(Locale.GERMANY);
        try {
            DischargeSettlementHomeActivity home = openFromHub();
            assertEquals("¥ 2450,40", text(home, R.id.give_or_back_cost_tv));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
