/*
 * Tests evaluations end to end. The test books an appointment on the test server through api,
 * writes an evaluation for that booking through EvaluateService, views it, and finds it first in
 * the doctor's list of evaluations. The test object registers on EventBus's default bus for the
 * length of each test and records every Event's tag, so it can check which event a successful
 * submit posts.
 */
package com.dallavan.evaluate;

import static com.dallavan.appoint.AppointJobsTest.api;
import static com.dallavan.appoint.AppointJobsTest.next;
import static com.dallavan.appoint.AppointJobsTest.row;
import static com.dallavan.appoint.AppointJobsTest.tap;
import static com.dallavan.appoint.AppointJobsTest.text;
import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.open;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.CommonTestApp;
import com.dallavan.evaluate.activity.EvaluateDetailActivity;
import com.dallavan.evaluate.activity.EvaluateEditActivity;
import com.dallavan.evaluate.activity.MoreEvaluateActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Evaluations: writing one for a cloud visit through EvaluateService, viewing it, and the
 * doctor's reviews under "more".
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateJobsTest {

    /**
     * Tags are kept in the order they were posted; the test checks the last one.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Event event) {
        events.add(event.tag);
    }

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from receiving events posted by later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void writeViewAndListEvaluations() throws Exception {
        JSONObject params = new JSONObject();
        params.put("hospitalCode", "460631436");
        params.put("doctorCode", "D9001");
        // The schedule date is tomorrow at 00:00:00, formatted as "yyyy-MM-dd HH:mm:ss".
        params.put("scheduleDate", LocalDate.now().plusDays(1).atStartOfDay().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        params.put("timeFlag", 2);
        // The booking needs the workId of the first number listed for this doctor, day and
        // timeFlag.
        params.put("workId", ((JSONArray) api("auth/appointment/listNumber", params)).getJSONObject(0).getString("workId"));
        params.put("patientCode", "P0001001");
        params.put("patientName", "张三");
        // The order number from the booking identifies the visit that is evaluated and later
        // viewed.
        String order = ((JSONObject) api("auth/appointment/confirmAppointment", params)).getString("hisOrderNumber");

        EvaluateService.getInstance().openEvaluateEdit(order, "D9001", "孙丽", 2);
        EvaluateEditActivity edit = next(EvaluateEditActivity.class);
        // Submitting with no scores is refused with a toast, so no waiting is needed.
        edit.findViewById(R.id.submit_tv).performClick();
        assertEquals("请对服务态度打分", ShadowToast.getTextOfLatestToast());

        RecyclerView scores = edit.findViewById(R.id.score_rv);
        // Row 0 gets the star at child index 3 and row 1 the star at child index 4, so every score
        // row has a value before submit.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) row(scores, i).findViewById(R.id.star_bar)).getChildAt(3 + i).performClick();
        }
        ((EditText) edit.findViewById(R.id.evaluate_edt)).setText("问诊细致");
        // Picks the second tag in the label list; the detail view later checks the first label it
        // shows.
        row(edit.findViewById(R.id.lab_rv), 1).findViewById(R.id.tag_tv).performClick();
        tap(edit.findViewById(R.id.submit_tv));
        // Submission is asynchronous; the editor finishes only after the server accepts it, and
        // only then is the event checked.
        await(edit::isFinishing);
        assertEquals("EvaluateSuccessEvent", events.get(events.size() - 1));

        EvaluateService.getInstance().loadEvaluateDetail(order, 2);
        EvaluateDetailActivity detail = next(EvaluateDetailActivity.class);
        assertEquals("问诊细致", text(detail, R.id.evaluate_content_tv));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.score_rv)).getAdapter().getItemCount());
        assertEquals("回复及时", ((TextView) ((ViewGroup) detail.findViewById(R.id.flow_layout)).getChildAt(0)).getText().toString());

        MoreEvaluateActivity more = open(ARouter.getInstance().build("/evaluate/MoreEvaluateActivity")
                .withString("doctorCode", "D9001"), MoreEvaluateActivity.class);
        RecyclerView list = more.findViewById(R.id.recyclerview);
        // The list includes reviews that already exist, so the test waits for at least 4 rows and
        // expects the new evaluation at row 0.
        await(() -> list.getAdapter().getItemCount() >= 4);
        assertEquals("问诊细致", text(row(list, 0), R.id.evaluate_content_tv));
    }
}
