/*
 * Drives the pay screen end to end against CommonTestApp's server data. Each test seeds an unpaid
 * booking into the appointments list and opens the screen by route with that booking's order
 * number and fee. It then picks a pay type by its label, taps pay, and asserts the next started
 * screen and the booking's payStatus, which is 2 while unpaid and 1 once paid. The outcome depends
 * on what HPayAPIFactory is told to return and on whether PayEndpoints records the trade before
 * the tap. book() must run before openPay(), which reads the booking it stored.
 */
package com.dallavan.basepay;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.activity.AppointNewSuccessActivity;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.appoint.activity.AppointRecordDetailActivity;
import com.dallavan.backend.PayEndpoints;
import com.dallavan.basepay.activity.CommonPayActivity;
import com.dallavan.basepay.activity.PayFailedActivity;
import com.dallavan.basepay.activity.PaySuccessActivity;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying a booking's registration fee from /basepay/CommonPayActivity: the budget from the
 * server, the pay type, the channel (health-pay stand-in, the real WeChat SDK), the result confirmed
 * with the server, and the success and failure screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonPayTest {

    /**
     * This is the same object the server data holds, so payStatus changes made on the server side
     * show up here without reading it back.
     */
    private JSONObject booking;

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    /**
     * An unpaid cloud booking of the logged-in user, as the registration step leaves it.
     */
    private JSONObject book(String regFee) {
        // An ordered fastjson object, which keeps fields in insertion order.
        booking = new JSONObject(true);
        booking.put("uid", CommonTestApp.user.getIntValue("id"));
        // nanoTime keeps order numbers unique among bookings in the shared appointments list.
        booking.put("hisOrderNumber", "GH" + System.nanoTime());
        booking.put("hospitalCode", "460631436");
        booking.put("outpatientType", 2);
        booking.put("regFee", regFee);
        booking.put("patientCode", "P0001001");
        booking.put("orderStatus", 1);
        booking.put("payStatus", 2);
        booking.put("onlinePay", true);
        booking.put("commitTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        // Adding the booking to the server's appointments lets the pay flow find and update it.
        CommonTestApp.server.data.getJSONArray("appointments").add(booking);
        return booking;
    }

    private CommonPayActivity openPay() throws InterruptedException {
        return openPay(true);
    }

    private CommonPayActivity openPay(boolean cloud) throws InterruptedException {
        CommonPayActivity pay = CommonTestApp.open(ARouter.getInstance().build("/basepay/CommonPayActivity")
                .withBoolean("isCloud", cloud)
                .withParcelable("familyVo", UserSession.getSelfFamily())
                .withString("hisOrderNumber", booking.getString("hisOrderNumber"))
                .withDouble("regFee", booking.getDoubleValue("regFee")), CommonPayActivity.class);
        RadioGroup types = pay.findViewById(R.id.paylib_pay_type_group);
        // The pay types are added asynchronously, so the screen is returned only once all three
        // are present.
        await(() -> types.getChildCount() == 3);
        return pay;
    }

    /**
     * Clicks the radio button whose label matches; an unknown name clicks nothing, leaving the
     * earlier choice, or none, in place.
     */
    private static void choose(CommonPayActivity pay, String payTypeName) {
        RadioGroup types = pay.findViewById(R.id.paylib_pay_type_group);
        for (int i = 0; i < types.getChildCount(); i++) {
            RadioButton type = (RadioButton) types.getChildAt(i);
            if (payTypeName.equals(type.getText().toString())) {
                type.performClick();
            }
        }
    }

    /**
     * Taps the pay button, a second after the last tap (the button ignores quicker repeats).
     */
    private static void tapPay(CommonPayActivity pay) {
        // Advances the main looper by one second of virtual time, so the throttle accepts the next
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        pay.findViewById(R.id.confirm_tv).performClick();
    }

    private static Intent awaitStarted(Class<?> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array keeps the first intent found, so a later poll cannot pop and lose another;
        // while the array is empty, the assignment inside the condition takes the next started
        // screen.
        await(() -> started[0] != null || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void payTheRegistrationFee() throws Exception {
        book("30.00");
        CommonPayActivity pay = openPay();
        TextView detail = pay.findViewById(R.id.detail_tv);
        await(() -> detail.getText().length() > 0);
        // The fee and the insurance-covered part are shown as the budget reply gives them.
        assertEquals("挂号费：30.00元\n医保统筹支付：0.00元", detail.getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.timer_layout).getVisibility());

        // Paying without a chosen type is refused.
        tapPay(pay);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        choose(pay, "健康支付");
        // The SDK reports success and the server is set to mark the next trade paid, so the
        // confirming query finds the payment.
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        PayEndpoints.payNextTradeByChannel(CommonTestApp.server);
        tapPay(pay);
        Intent success = awaitStarted(PaySuccessActivity.class);
        // The pay screen finishes once success is shown.
        assertTrue(pay.isFinishing());
        assertEquals(1, booking.getIntValue("payStatus"));

        // The success screen is built from the intent it was started with.
        PaySuccessActivity page = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        assertEquals("查看预约记录", ((TextView) page.findViewById(R.id.btn)).getText().toString());
    }

    @Test
    public void paidButNotConfirmedOpensTheFailureScreenWhoseRetryFindsThePayment() throws Exception {
        book("30.00");
        CommonPayActivity pay = openPay();
        choose(pay, "健康支付");
        // Here the SDK reports success but the server records nothing, so confirmation fails, the
        // failure screen opens and the pay screen stays open.
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        tapPay(pay);
        Intent failure = awaitStarted(PayFailedActivity.class);
        assertFalse(pay.isFinishing());
        // The failure screen carries the trade number that is recorded as paid below.
        String tradeNo = failure.getStringExtra("outTradeNo");

        PayFailedActivity failed = Robolectric.buildActivity(PayFailedActivity.class, failure).setup().get();
        // The first retry finds no payment, and the failure screen stays open.
        failed.findViewById(R.id.retry_tv).performClick();
        await(() -> "未查询到支付结果".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());

        // Recording this trade, then one second of virtual time for the throttle, lets the next
        // retry succeed.
        PayEndpoints.payByChannel(CommonTestApp.server, tradeNo);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        failed.findViewById(R.id.retry_tv).performClick();
        awaitStarted(PaySuccessActivity.class);
        // Success finishes both the failure screen and the pay screen.
        assertTrue(failed.isFinishing());
        assertTrue(pay.isFinishing());
        assertEquals(1, booking.getIntValue("payStatus"));
    }

    @Test
    public void channelsThatTakeNoPaymentLeaveTheBookingUnpaid() throws Exception {
        book("30.00");
        CommonPayActivity pay = openPay();

        // With no SDK result set, the channel reports the payment as unfinished.
        choose(pay, "健康支付");
        tapPay(pay);
        await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));

        // The second type's channel reports a launch failure.
        choose(pay, "微信支付");
        tapPay(pay);
        await(() -> "微信支付调起失败".equals(ShadowToast.getTextOfLatestToast()));

        choose(pay, "支付宝支付");
        tapPay(pay);
        // For the third type, the test only waits for a toast other than the previous one,
        // whatever it says.
        await(() -> !"微信支付调起失败".equals(ShadowToast.getTextOfLatestToast()));

        // After idling, no screen has been started and the booking is still unpaid.
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertEquals(2, booking.getIntValue("payStatus"));
    }

    @Test
    public void aFreeOutpatientBookingIsPaidWithoutAChannelAndShowsInMyAppointments() throws Exception {
        // A zero fee with outpatientType 1, opened as non-cloud, is paid on the tap with no type
        // chosen and opens the booking-success screen.
        book("0.00").put("outpatientType", 1);
        CommonPayActivity pay = openPay(false);
        tapPay(pay);
        Intent success = awaitStarted(AppointNewSuccessActivity.class);
        assertEquals(1, booking.getIntValue("payStatus"));

        // Its submit opens the records list, and the list's first row opens the booking detail
        // once the list has loaded.
        Robolectric.buildActivity(AppointNewSuccessActivity.class, success).setup().get().findViewById(R.id.submit_tv).performClick();
        AppointRecordActivity records = Robolectric.buildActivity(AppointRecordActivity.class, awaitStarted(AppointRecordActivity.class)).setup().get();
        RecyclerView pending = records.findViewById(R.id.recyclerview);
        await(() -> pending.getAdapter().getItemCount() > 0);
        CommonTestApp.row(pending, 0).performClick();
        awaitStarted(AppointRecordDetailActivity.class);
    }
}
