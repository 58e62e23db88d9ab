/*
 * Robolectric tests of the my-consultations screen and the drug-orders screen, each a tab layout
 * with one list fragment per tab. The list helper finds a tab's RecyclerView by the argument its
 * fragment was made with, so tabs are clicked first and their list is then looked up. Tests that
 * change the shared server tables (a consultation's status, the evaluations, the drug orders)
 * restore them in finally blocks, so later tests see the seeded data. Helpers such as next, row,
 * tap and rowOf come from other test classes.
 */
package com.dallavan.remoteservice;

import static com.dallavan.appoint.AppointJobsTest.next;
import static com.dallavan.appoint.AppointJobsTest.row;
import static com.dallavan.appoint.AppointJobsTest.tap;
import static com.dallavan.common.CommonTestApp.assertRequested;
import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.CommonTestApp;
import com.dallavan.evaluate.activity.EvaluateEditActivity;
import com.dallavan.remoteservice.activity.MyConsultationRecordActivity;
import com.dallavan.remoteservice.activity.RemoteServiceHandlerWebActivity;
import com.dallavan.remoteservice.activity.drugorder.DrugOrderActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My consultations (tabs by status; pay, chat and evaluate from a record) and drug orders
 * (tabs).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationJobsTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    @Test
    public void consultationTabsListRecordsWhoseActionsOpenPayChatAndEvaluation() throws Exception {
        MyConsultationRecordActivity records = open(ARouter.getInstance().build("/remoteservice/MyConsultationRecordActivity"), MyConsultationRecordActivity.class);
        // The all tab is the fragment whose consultationState argument is the empty string.
        RecyclerView all = list(records, "consultationState", "");
        await(() -> all.getAdapter() != null && all.getAdapter().getItemCount() >= 4);
        View unpaid = rowOf(all, R.id.doc_name_tv, "刘芳");
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.status_tv)).getText().toString());
        // The unpaid record's pay action opens the web handler on the confirm-pay page for that
        // consultation.
        click(unpaid.findViewById(R.id.pay_rtv));
        Intent pay = nextStarted();
        assertEquals(RemoteServiceHandlerWebActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").contains("queryOnline/confirmPay?cid=C91001"));

        click(rowOf(all, R.id.doc_name_tv, "陈伟").findViewById(R.id.consult_rtv));
        // The consult action goes through the router to the chat room, so the request is checked
        // instead of a started intent.
        assertRequested("/remoteservice/RemoteServiceChatActivity");

        click(rowOf(all, R.id.doc_name_tv, "孙丽").findViewById(R.id.evaluate_rtv));
        Intent evaluate = nextStarted();
        assertEquals(EvaluateEditActivity.class.getName(), evaluate.getComponent().getClassName());
        // The evaluation screen gets the consultation id under the hisOrderNo extra.
        assertEquals("C91002", evaluate.getStringExtra("hisOrderNo"));

        click(((ViewGroup) records.findViewById(R.id.tablayout)).getChildAt(1));
        // Tab 1 is the unpaid state "0", which holds only the one unpaid record.
        RecyclerView unpaidTab = list(records, "consultationState", "0");
        await(() -> unpaidTab.getAdapter() != null && unpaidTab.getAdapter().getItemCount() == 1);
        rowOf(unpaidTab, R.id.doc_name_tv, "刘芳");
    }

    /**
     * An evaluated consultation leaves 待评价 (the screen reloads its tabs on the evaluation's event).
     */
    @Test
    public void evaluatedConsultationLeavesToBeEvaluated() throws Exception {
        // The live C91002 row is fetched first so finally can reset its status. get throws if the
        // seed lacks it.
        JSONObject consult = CommonTestApp.server.table("consultations").stream().map(JSONObject.class::cast)
                .filter(c -> "C91002".equals(c.getString("consultId"))).findFirst().get();
        JSONArray evaluations = CommonTestApp.server.table("evaluations");
        // The seeded count marks where evaluations added by the submit begin.
        int seeded = evaluations.size();
        try {
            MyConsultationRecordActivity records = open(ARouter.getInstance().build("/remoteservice/MyConsultationRecordActivity"), MyConsultationRecordActivity.class);
            // Tab 4 is state "3", to be evaluated, which starts with two records.
            click(((ViewGroup) records.findViewById(R.id.tablayout)).getChildAt(4));
            RecyclerView toEvaluate = list(records, "consultationState", "3");
            await(() -> toEvaluate.getAdapter() != null && toEvaluate.getAdapter().getItemCount() == 2);
            click(rowOf(toEvaluate, R.id.doc_name_tv, "孙丽").findViewById(R.id.evaluate_rtv));
            EvaluateEditActivity edit = next(EvaluateEditActivity.class);
            RecyclerView scores = edit.findViewById(R.id.score_rv);
            // Clicking child 4 of each star bar gives every score its fifth star.
            for (int i = 0; i < scores.getAdapter().getItemCount(); i++) {
                ((ViewGroup) row(scores, i).findViewById(R.id.star_bar)).getChildAt(4).performClick();
            }
            ((EditText) edit.findViewById(R.id.evaluate_edt)).setText("续药及时");
            row(edit.findViewById(R.id.lab_rv), 0).findViewById(R.id.tag_tv).performClick();
            tap(edit.findViewById(R.id.submit_tv));
            await(edit::isFinishing);
            // After the edit screen finishes, the tab reloads and the evaluated record leaves, so
            // only the other seeded one stays.
            await(() -> toEvaluate.getAdapter().getItemCount() == 1);
            rowOf(toEvaluate, R.id.doc_name_tv, "王建国");
        } finally {
            consult.put("onlineConsultAppointmentRecordStatus", "3");
            // Clearing the tail sublist removes exactly the evaluations appended during the test.
            // For example, 5 seeded and 6 now removes only index 5.
            evaluations.subList(seeded, evaluations.size()).clear();
        }
    }

    /**
     * Each tab lists the orders of its state (全部 all), here with none to be received.
     */
    @Test
    public void drugOrderTabsListTheOrdersOfTheirState() throws Exception {
        JSONArray orders = CommonTestApp.server.table("drugOrders");
        // Orders with status 3 are taken out so that tab 3 has nothing to show. They are added
        // back in finally, though at the end of the array.
        List<Object> toReceive = orders.stream().filter(o -> ((JSONObject) o).getIntValue("status") == 3).collect(Collectors.toList());
        orders.removeAll(toReceive);
        try {
            DrugOrderActivity screen = open(ARouter.getInstance().build("/remoteservice/DrugOrderActivity"), DrugOrderActivity.class);
            ViewGroup tabs = screen.findViewById(R.id.title_tablayout);
            // The order id expected in tabs 0, 1 and 2. Tabs 0 and 1 both show the same newest
            // order.
            String[] seeded = {"DD202612120001", "DD202612120001", "DD202612080001"};
            for (int state = 0; state <= 2; state++) {
                // Copied into an effectively final local so the lambda below can use it.
                int tab = state;
                // The expected count comes from the server table: orders of the session user, and
                // for tabs other than 0 only those whose status equals the tab index. For example,
                // tab 2 counts the user's status-2 orders.
                long count = orders.stream().map(JSONObject.class::cast).filter(o -> o.getIntValue("uid") == CommonTestApp.user.getIntValue("id")
                        && (tab == 0 || o.getIntValue("status") == tab)).count();
                click(tabs.getChildAt(state));
                // The orderState argument is matched as an Integer here, not as a String as on the
                // consultation screen.
                RecyclerView list = list(screen, "orderState", state);
                await(() -> list.getAdapter().getItemCount() == count);
                rowOf(list, R.id.order_id_tv, seeded[state]);
            }
            click(tabs.getChildAt(3));
            // With no orders, tab 3 shows the empty-state view instead of rows.
            await(() -> screen.findViewById(R.id.baselib_empty_title_tv) != null && screen.findViewById(R.id.baselib_empty_title_tv).isShown());
            assertEquals(0, list(screen, "orderState", 3).getAdapter().getItemCount());
        } finally {
            orders.addAll(toReceive);
        }
    }

    /**
     * The list of the tab whose fragment was made with this argument.
     */
    private static RecyclerView list(FragmentActivity screen, String key, Object value) {
        // Every fragment checked before a match must have arguments, since getArguments is
        // dereferenced. The match needs equals, so the value's type must match the stored
        // argument, for example "0" versus 0. The first matching fragment with a view wins. If
        // none matches, the AssertionError names the key and value.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (value.equals(fragment.getArguments().get(key)) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError(key + "=" + value);
    }
}
