/*
 * Robolectric tests that drive the outpatient account screens against the in-process server that
 * CommonTestApp starts. setUp gives the session's own family member a patient code and card
 * number, then caches that member as the selected patient for the account and recharge screens.
 * The first test goes from the account page to recharge, to the transaction list, to two details.
 * Each later screen is built from the intent that the previous click started, because Robolectric
 * records started activities instead of launching them. The second test shows that an amount below
 * one cent is refused before any payment starts.
 */
package com.dallavan.recharge;

import static com.dallavan.common.CommonTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.backend.PayEndpoints;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.recharge.activity.AccountQueryActivity;
import com.dallavan.recharge.activity.RechargeActivity;
import com.dallavan.recharge.activity.RechargeRecordActivity;
import com.dallavan.recharge.activity.RecordDetailActivity;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The outpatient account: balance and month-grouped records, a recharge through paylib that
 * raises the balance (the account page re-queries on RechargeSuccessEvent), the transaction list
 * and a transaction's detail with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * CommonTestApp.start must run before the session is read. The selected-patient cache entry
     * must be in place before any screen opens, because the account and recharge pages query for
     * that patient.
     */
    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        FamilyVo self = UserSession.getSelfFamily();
        self.patientcode = "P0001001";
        self.patientMedicalCardNumber = "0001001";
        CacheManager.getInstance().put("SelectedFamilyVo", self);
    }

    /**
     * Reads a view's text as a String. It throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargeTheAccountAndOpenTheTrade() throws Exception {
        AccountQueryActivity account = CommonTestApp.open(ARouter.getInstance().build("/recharge/AccountQueryActivity"), AccountQueryActivity.class);
        RecyclerView rows = account.findViewById(R.id.recyclerview);
        // the rows are built on another thread, and the list shows once they are handed to it
        await(() -> "20.00".equals(text(account, R.id.balance_tv)) && rows.getAdapter().getItemCount() == 4 && rows.isShown());
        // The list is grouped by month, so the first row is a header carrying the month of the
        // newest records.
        assertEquals("2026-11", ((TextView) CommonTestApp.row(rows, 0).findViewById(R.id.month_tv)).getText().toString());

        account.findViewById(R.id.recharge_tv).performClick();
        // The click only records an intent, so the recharge screen is built from it here and
        // brought up to resumed.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, CommonTestApp.nextStarted()).setup().get();
        // The recharge page shows the same 20.00 balance with a currency prefix, unlike the bare
        // figure on the account page.
        await(() -> "¥ 20.00".equals(text(recharge, R.id.balance_tv)));
        RadioGroup types = recharge.findViewById(R.id.paylib_pay_type_group);
        // The pay-type radio buttons are added only after paylib loads the channels, so the test
        // waits for at least one.
        await(() -> types.getChildCount() > 0);
        ((RadioButton) types.getChildAt(0)).performClick();
        // Idling the main looper for a second lets tasks posted by the selection run before
        // confirm is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        recharge.findViewById(R.id.confirm_tv).performClick();
        // With no amount typed, confirm stops at this toast and no trade is made.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        ((EditText) recharge.findViewById(R.id.amount_edt)).setText("100");
        // Both the SDK's next result and the server's settlement of the next trade are queued
        // before confirm, so the payment completes without any outside service.
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        PayEndpoints.payNextTradeByChannel(CommonTestApp.server);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        recharge.findViewById(R.id.confirm_tv).performClick();
        // Both pages must show 20.00 + 100 = 120.00, the recharge page with its prefix and the
        // still-open account page after its re-query.
        await(() -> "¥ 120.00".equals(text(recharge, R.id.balance_tv)) && "120.00".equals(text(account, R.id.balance_tv)));

        recharge.findViewById(R.id.account_list_tv).performClick();
        RechargeRecordActivity records = Robolectric.buildActivity(RechargeRecordActivity.class, CommonTestApp.nextStarted()).setup().get();
        RecyclerView list = records.findViewById(R.id.recyclerview);
        // The transaction list is built from the same records, now including the new recharge.
        await(() -> list.getAdapter().getItemCount() == 6);
        // Row 1 holds the recharge just made, so its detail is the one checked next.
        assertEquals("账户充值", ((TextView) CommonTestApp.row(list, 1).findViewById(R.id.item_name_tv)).getText().toString());
        CommonTestApp.row(list, 1).performClick();
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, CommonTestApp.nextStarted()).setup().get();
        // The detail shows the channel picked in the pay-type group, the seeded patient, and a
        // generated code image.
        assertEquals("健康支付", text(detail, R.id.pay_type_tv));
        assertEquals("张三", text(detail, R.id.jzr_tv));
        assertNotNull(((ImageView) detail.findViewById(R.id.qr_code_iv)).getDrawable());

        // Row 3 is a seeded registration-fee payment whose detail carries the hospital trade
        // number.
        assertEquals("门诊挂号费", ((TextView) CommonTestApp.row(list, 3).findViewById(R.id.item_name_tv)).getText().toString());
        CommonTestApp.row(list, 3).performClick();
        RecordDetailActivity paid = Robolectric.buildActivity(RecordDetailActivity.class, CommonTestApp.nextStarted()).setup().get();
        assertEquals("HIS202611200912001", text(paid, R.id.trade_number_tv));
    }

    @Test
    public void aSubCentAmountIsRefusedBeforePayment() throws Exception {
        // This test opens the recharge screen directly through its own route, without the account
        // page.
        RechargeActivity recharge = CommonTestApp.open(ARouter.getInstance().build("/recharge/RechargeHomeActivity"), RechargeActivity.class);
        await(() -> "¥ 20.00".equals(text(recharge, R.id.balance_tv)));
        RadioGroup types = recharge.findViewById(R.id.paylib_pay_type_group);
        await(() -> types.getChildCount() > 0);
        ((RadioButton) types.getChildAt(0)).performClick();
        ((EditText) recharge.findViewById(R.id.amount_edt)).setText("0.001");
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        recharge.findViewById(R.id.confirm_tv).performClick();
        // 0.001 is below the smallest amount, so confirm gives the same toast as an empty field.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
    }
}
