/*
 * Checks the queue screens. My queue groups entries into one card per kind that has any; the cloud
 * waiting room lists a visit that opens its consultation; the whole-hospital tab filters
 * department groups by a search. Screens open by ARouter route, taps go through
 * FamilyTestApp.click, and each screen a tap starts is built by the test from the Intent
 * nextStarted returns, since Robolectric only records it. entry digs the first queue entry out of
 * a card's nested layouts for the tests to read and tap.
 */
package com.dallavan.queue;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.common.CommonTestApp.row;
import static com.dallavan.family.FamilyTestApp.click;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.activity.AppointRecordDetailActivity;
import com.dallavan.checkappointment.common.AppointDetailActivity;
import com.dallavan.common.CommonTestApp;
import com.dallavan.hlwyy.pub.startup.HuanxinInitializer;
import com.dallavan.queue.activity.CloudQueueActivity;
import com.dallavan.queue.activity.QueueHomeActivity;
import com.dallavan.remoteservice.activity.RemoteServiceChatActivity;
import com.dallavan.queue.activity.TwoTabQueueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Queues: my queue (five kinds, one card per kind with entries, rows opening the appointment
 * detail and the check appointment detail), the whole-hospital queue searched by name, and the cloud
 * waiting room's visit opening its consultation.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueJobsTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    @Test
    public void myQueueShowsOneCardPerKindWhoseRowsOpenTheAppointmentAndTheCheck() throws Exception {
        QueueHomeActivity home = open(ARouter.getInstance().build("/queue/QueueHomeActivity"), QueueHomeActivity.class);
        RecyclerView cards = home.findViewById(R.id.recyclerview);
        // Only three cards appear although five kinds exist, as kinds without entries get none;
        // the order is outpatient, lab, then check.
        await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        View outpatient = row(cards, 0);
        assertEquals("门诊", ((TextView) outpatient.findViewById(R.id.queue_type_tv)).getText().toString());
        assertEquals("检验", ((TextView) row(cards, 1).findViewById(R.id.queue_type_tv)).getText().toString());
        assertEquals("检查", ((TextView) row(cards, 2).findViewById(R.id.queue_type_tv)).getText().toString());
        View entry = entry(outpatient);
        // The first outpatient entry shows its own number 12 and a waiting count of 3.
        assertEquals("12", ((TextView) entry.findViewById(R.id.my_num_tv)).getText().toString());
        assertEquals("3", ((TextView) entry.findViewById(R.id.wait_num_tv)).getText().toString());

        click(entry);
        // An outpatient entry opens the appointment record detail, whose views need the appoint
        // module's R ids.
        AppointRecordDetailActivity appointment = Robolectric.buildActivity(AppointRecordDetailActivity.class, nextStarted()).setup().get();
        await(() -> "待就诊".equals(((TextView) appointment.findViewById(com.dallavan.appoint.R.id.status_tv)).getText().toString()));
        assertEquals("王建国", ((TextView) appointment.findViewById(com.dallavan.appoint.R.id.doc_tv)).getText().toString());

        // An entry on the check card opens a different screen, the check appointment detail, with
        // its own module's R.
        click(entry(row(cards, 2)));
        AppointDetailActivity check = Robolectric.buildActivity(AppointDetailActivity.class, nextStarted()).setup().get();
        TextView item = check.findViewById(com.dallavan.checkappointment.R.id.patient_check_item_tv);
        await(() -> "胸部正位DR".equals(item.getText().toString()));
    }

    @Test
    public void cloudWaitingRoomEntryOpensItsConsultation() throws Exception {
        // The HuanxinInitializer component is run through androidx.startup before the queue and
        // chat screens are created in this test.
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(HuanxinInitializer.class);
        CloudQueueActivity queue = open(ARouter.getInstance().build("/queue/CloudQueueActivity"), CloudQueueActivity.class);
        RecyclerView visits = queue.findViewById(R.id.recyclerview);
        await(() -> visits.getAdapter().getItemCount() == 1);
        // Only the row's detail button starts the consultation, and the awaited count makes this
        // the single listed visit.
        click(row(visits, 0).findViewById(R.id.detail_rtv));
        RemoteServiceChatActivity room = Robolectric.buildActivity(RemoteServiceChatActivity.class, nextStarted()).setup().get();
        // The status text fills after the consultation loads, so it is awaited before the title is
        // read.
        await(() -> "进行中".equals(((TextView) room.findViewById(R.id.tv_status)).getText().toString()));
        assertEquals("赵敏医生", ((TextView) room.findViewById(R.id.title_tv)).getText().toString());
    }

    /**
     * The first queue entry of a kind's card.
     */
    private static View entry(View card) {
        // Walks card, container_ll's first child, its child_layout, then that layout's first
        // child; an empty card makes getChildAt return null and the chain throw.
        return ((LinearLayout) ((LinearLayout) card.findViewById(R.id.container_ll)).getChildAt(0)
                .findViewById(R.id.child_layout)).getChildAt(0);
    }

    @Test
    public void wholeHospitalQueueIsSearchedByName() throws Exception {
        TwoTabQueueActivity queues = open(ARouter.getInstance().build("/queue/TwoTabQueueActivity"), TwoTabQueueActivity.class);
        // right_tv switches to the whole-hospital tab, taken as the second fragment in the
        // manager's list.
        click(queues.findViewById(R.id.right_tv));
        View page = queues.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView groups = page.findViewById(R.id.recyclerview);
        await(() -> groups.getAdapter().getItemCount() == 3);
        assertEquals("内科", ((TextView) row(groups, 0).findViewById(R.id.dept_tv)).getText().toString());

        EditText search = page.findViewById(R.id.edt);
        search.setText("儿科");
        // The search runs through the editor's search action after the text is set.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(groups, 0);
        // Filtering leaves a single department group.
        await(() -> groups.getAdapter().getItemCount() == 1);
        View child = ((LinearLayout) row(groups, 0).findViewById(R.id.child_layout)).getChildAt(0);
        assertEquals("儿科普通门诊", ((TextView) child.findViewById(R.id.doc_tv)).getText().toString());
        // The first clinic under that group has its specialist mark INVISIBLE, which keeps its
        // layout space.
        assertEquals(View.INVISIBLE, child.findViewById(R.id.specialist_tv).getVisibility());
    }
}
