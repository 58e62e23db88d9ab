/*
 * Covers the inpatient deposit screen. The chosen member goes into CacheManager before opening, so
 * the home screen loads that patient's deposit. The test then runs the lookup dialog by inpatient
 * number and name, tries a top-up below the minimum, pays a valid one, and builds the records
 * screen from the Intent the records link starts. Each step polls with await, because the balance,
 * the dialog result and the record list change only after requests return.
 */
package com.dallavan.prepay;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.backend.PayEndpoints;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.prepay.activity.PrePayRecordActivity;
import com.dallavan.prepay.activity.PrepayHomeActivity;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The inpatient deposit: looked up for the chosen patient or by inpatient number and name,
 * topped up through paylib (the balance grows), and its payment records.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepayTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    /**
     * Reads a text view's text by id; a missing or non-text view throws.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void topUpTheDepositAndSeeItInTheRecords() throws Exception {
        // Stored before opening, since the home screen is expected to load its patient from this
        // cache key.
        CacheManager.getInstance().put("SelectedFamilyVo", UserSession.getSelfFamily());
        PrepayHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/prepay/PrepayHomeActivity"), PrepayHomeActivity.class);
        await(() -> "ZYLS20261210001".equals(text(home, R.id.zyh_02_tv)));
        // The balance text is kept to compare after paying, as the exact new amount is never
        // asserted.
        String before = text(home, R.id.prepay_amount_tv);

        home.findViewById(R.id.prepay_by_hospitalnum_layout).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hospital_num_ed)).setText("ZYLS20261210001");
        ((EditText) dialog.findViewById(R.id.patient_name_ed)).setText("李四");
        dialog.findViewById(R.id.confirm_tv).performClick();
        // A name that does not match the inpatient number is refused by toast, and the dialog
        // stays open for a retry.
        await(() -> "住院号和姓名不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.patient_name_ed)).setText("张三");
        dialog.findViewById(R.id.confirm_tv).performClick();
        // With the matching name the dialog closes, the only sign here that the lookup succeeded.
        await(() -> !dialog.isShowing());

        ((EditText) home.findViewById(R.id.amount_edt)).setText("50");
        RadioGroup types = home.findViewById(R.id.paylib_pay_type_group);
        // Pay types load after the screen opens, so one is chosen only once the group has
        // children.
        await(() -> types.getChildCount() > 0);
        ((RadioButton) types.getChildAt(0)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        home.findViewById(R.id.confirm_tv).performClick();
        // 50 is below the 100 minimum the toast names, so no payment starts.
        assertEquals("单次充值不能低于100元", ShadowToast.getTextOfLatestToast());

        ((EditText) home.findViewById(R.id.amount_edt)).setText("500");
        // The SDK result is queued and the server trade prepared before confirming 500, so that
        // one tap completes the top-up.
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        PayEndpoints.payNextTradeByChannel(CommonTestApp.server);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        home.findViewById(R.id.confirm_tv).performClick();
        // Success is detected as the balance text changing from its earlier value.
        await(() -> !before.equals(text(home, R.id.prepay_amount_tv)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_record_tv).getVisibility());

        home.findViewById(R.id.view_record_tv).performClick();
        Intent intent = CommonTestApp.nextStarted();
        PrePayRecordActivity records = Robolectric.buildActivity(PrePayRecordActivity.class, intent).setup().get();
        RecyclerView list = records.findViewById(R.id.recyclerview);
        // The adapter is set only after the records load, hence the null check before counting
        // three rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("张三", text(records, R.id.name_tv));
        View row = CommonTestApp.row(list, 0);
        assertEquals("健康支付", ((TextView) row.findViewById(R.id.pay_type_tv)).getText().toString());
    }
}
