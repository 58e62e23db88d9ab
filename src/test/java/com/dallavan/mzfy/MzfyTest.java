/*
 * Checks the outpatient fee screens. The home shows no list until a patient is chosen; the choice
 * arrives as the same change-family event the picker would post. The home then lists the patient's
 * paid invoices. Opening one shows its fees grouped by type, with each group's items below its
 * header.
 */
package com.dallavan.mzfy;

import static com.dallavan.common.CommonTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.mzfy.activity.MzfyDetailActivity;
import com.dallavan.mzfy.activity.MzfyHomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Outpatient fees: nothing until a patient is picked, then the paid invoices of the patient and one invoice's detail grouped by
 * fee type, a group folding on tap.
 */
@RunWith(RobolectricTestRunner.class)
public class MzfyTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listThePaidFeesAndOpenOne() throws Exception {
        FamilyVo self = UserSession.getSelfFamily();
        // The fee lists are keyed by patient code, so the self member gets the seeded code.
        self.patientcode = "P0001001";
        MzfyHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/mzfy/MzfyHomeActivity"), MzfyHomeActivity.class);
        // Before a patient is chosen the list is not in the layout at all.
        assertNull(home.findViewById(R.id.recyclerview));
        home.findViewById(R.id.change_family_layout).performClick();
        CommonTestApp.assertRequested("/family/ChangeFamilyActivity");
        // The picker is not run; the event it would post is sent directly with the self member.
        EventBus.getDefault().post(new Event<>("ChangeFamilyEvent", self));
        RecyclerView list = home.findViewById(R.id.recyclerview);
        await(() -> list.getAdapter().getItemCount() >= 1);
        // The last row is taken as the oldest invoice.
        int oldest = list.getAdapter().getItemCount() - 1;
        assertEquals("2026-11-20", ((TextView) CommonTestApp.row(list, oldest).findViewById(R.id.date_tv)).getText().toString());

        CommonTestApp.row(list, oldest).performClick();
        // The detail screen is built from the intent the row click started.
        MzfyDetailActivity detail = Robolectric.buildActivity(MzfyDetailActivity.class, CommonTestApp.nextStarted()).setup().get();
        RecyclerView groups = detail.findViewById(R.id.recyclerview);
        // Two rows: a fee-type header and its one item.
        await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);
        assertEquals("FP202611200001", text(detail, R.id.invoice_num_tv));
        assertEquals("微信支付", text(detail, R.id.pay_channel_tv));
        assertEquals("胸部X线", ((TextView) CommonTestApp.row(groups, 1).findViewById(R.id.child_name_tv)).getText().toString());
        CommonTestApp.row(groups, 0).findViewById(R.id.cost_group_item_layout).performClick();
        // Tapping the header folds its item away and leaves only the header.
        assertEquals(1, groups.getAdapter().getItemCount());
    }
}
