package com.dallavan.queue;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.common.CommonTestApp.row;
import static com.dallavan.family.FamilyTestApp.click;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.CommonTestApp;
import com.dallavan.queue.activity.QueueHomeActivity;
import com.dallavan.queue.activity.TwoTabQueueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J59 queues: my queue (five kinds, one card per kind with entries, a row opening the appointment
 * detail) and the whole-hospital queue searched by name.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueJobsTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    @Test
    public void myQueueShowsOneCardPerKindAndAnOutpatientRowOpensTheAppointment() throws Exception {
        QueueHomeActivity home = open(ARouter.getInstance().build("/queue/QueueHomeActivity"), QueueHomeActivity.class);
        RecyclerView cards = home.findViewById(R.id.recyclerview);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        View outpatient = row(cards, 0);
        assertEquals("门诊", ((TextView) outpatient.findViewById(R.id.queue_type_tv)).getText().toString());
        assertEquals("检验", ((TextView) row(cards, 1).findViewById(R.id.queue_type_tv)).getText().toString());
        View entry = ((LinearLayout) ((LinearLayout) outpatient.findViewById(R.id.container_ll)).getChildAt(0)
                .findViewById(R.id.child_layout)).getChildAt(0);
        assertEquals("12", ((TextView) entry.findViewById(R.id.my_num_tv)).getText().toString());
        assertEquals("3", ((TextView) entry.findViewById(R.id.wait_num_tv)).getText().toString());

        click(entry);
        Intent detail = nextStarted();
        assertEquals("Q1001", detail.getStringExtra("recordId"));
    }

    @Test
    public void wholeHospitalQueueIsSearchedByName() throws Exception {
        TwoTabQueueActivity queues = open(ARouter.getInstance().build("/queue/TwoTabQueueActivity"), TwoTabQueueActivity.class);
        click(queues.findViewById(R.id.right_tv));
        View page = queues.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView groups = page.findViewById(R.id.recyclerview);
        await(() -> groups.getAdapter().getItemCount() == 3);
        assertEquals("内科", ((TextView) row(groups, 0).findViewById(R.id.dept_tv)).getText().toString());

        EditText search = page.findViewById(R.id.edt);
        search.setText("儿科");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(groups, 0);
        await(() -> groups.getAdapter().getItemCount() == 1);
        View child = ((LinearLayout) row(groups, 0).findViewById(R.id.child_layout)).getChildAt(0);
        assertEquals("儿科普通门诊", ((TextView) child.findViewById(R.id.doc_tv)).getText().toString());
        assertEquals(View.INVISIBLE, child.findViewById(R.id.specialist_tv).getVisibility());
    }
}
