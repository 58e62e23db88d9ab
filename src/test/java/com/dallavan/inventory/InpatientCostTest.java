/*
 * Checks the inpatient cost screens against the seeded backend. Each test opens the daily list
 * through its route, waits until the current stay's number appears, then moves the date with the
 * picker and the before and after arrows. The first test goes on from the daily list to the list
 * of past stays, then to one stay's detail, and switches that detail from costs by day to costs by
 * charge type. Every screen loads asynchronously, so each check is preceded by an await on what
 * the screen shows.
 */
package com.dallavan.inventory;

import static com.dallavan.common.CommonTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.inventory.activity.ZyfyDailyListActivity;
import com.dallavan.inventory.activity.ZyfyHistoryActivity;
import com.dallavan.inventory.activity.ZyfyHistoryDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Inpatient costs of the seeded patient: the current stay's costs of a day (picked, then the
 * day before; no day after today), the past stays and one stay's costs by day and by charge type.
 */
@RunWith(RobolectricTestRunner.class)
public class InpatientCostTest {

    @Before
    public void setUp() throws Exception {
        // The shared test app is started before each test, so each test begins from the seeded
        // backend.
        CommonTestApp.start();
        // The daily cost screen works on the family member cached under this key, so the account's
        // own family member is put there before any screen opens.
        CacheManager.getInstance().put("SelectedFamilyVo", UserSession.getSelfFamily());
    }

    /**
     * Reads the text of a TextView on the activity, and fails with a cast error if the id names
     * another kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView inside the list row at the given position, which CommonTestApp.row
     * supplies.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) CommonTestApp.row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void dailyCostsHistoryAndHistoryDetail() throws Exception {
        ZyfyDailyListActivity daily = CommonTestApp.open(ARouter.getInstance().build("/zyfy/ZyfyDailyListActivity"), ZyfyDailyListActivity.class);
        // The stay number only appears once the current stay has loaded, and the arrows and the
        // picker need that stay.
        await(() -> "ZYLS20261210001".equals(text(daily, R.id.in_hosp_num_tv)));
        // The screen opens on today, so stepping forward is refused with a toast and the date
        // stays unchanged.
        daily.findViewById(R.id.after_iv).performClick();
        assertEquals("无法查询今日之后的住院费用", ShadowToast.getTextOfLatestToast());

        daily.findViewById(R.id.date_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker month is zero-based: 11 is the twelfth month, which the date text shows
        // as 12.
        picker.updateDate(2026, 11, 11);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = daily.findViewById(R.id.recyclerview);
        // The picked day has four cost rows; the bed charge is the second row, at position 1.
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("2026-12-11", text(daily, R.id.date_tv));
        assertEquals("普通病房床位", rowText(list, 1, R.id.detail_name_tv));
        // The day total is checked with contains because the text carries a currency prefix, as
        // the zero case in the other test shows.
        assertTrue(text(daily, R.id.day_cost_tv).contains("145"));

        // The back arrow moves exactly one day back, and that day has three rows.
        daily.findViewById(R.id.before_iv).performClick();
        await(() -> list.getAdapter().getItemCount() == 3 && "2026-12-10".equals(text(daily, R.id.date_tv)));

        ZyfyHistoryActivity history = CommonTestApp.open(ARouter.getInstance().build("/zyfy/ZyfyHistoryActivity"), ZyfyHistoryActivity.class);
        RecyclerView stays = history.findViewById(R.id.recyclerview);
        // The seeded patient has a single past stay.
        await(() -> stays.getAdapter().getItemCount() == 1);
        CommonTestApp.row(stays, 0).performClick();
        // Clicking the row starts the detail screen through an intent, which the test takes from
        // the started queue and builds itself.
        ZyfyHistoryDetailActivity detail = Robolectric.buildActivity(ZyfyHistoryDetailActivity.class, CommonTestApp.nextStarted()).setup().get();
        RecyclerView costs = detail.findViewById(R.id.recyclerview);
        await(() -> "2026-03-05".equals(text(detail, R.id.date_tv)) && costs.getAdapter().getItemCount() == 1);
        assertEquals("张三", text(detail, R.id.patient_name_tv));

        // Switching to the charge-type view regroups the same stay into two rows, with the named
        // charge in the second.
        detail.findViewById(R.id.query_by_type_tv).performClick();
        await(() -> costs.getAdapter().getItemCount() == 2);
        assertEquals("手术费", rowText(costs, 1, R.id.item_name_tv));
    }

    @Test
    public void aDayWithoutCostsShowsNoDayCost() throws Exception {
        // Same start as the first test: wait for the current stay before touching the date.
        ZyfyDailyListActivity daily = CommonTestApp.open(ARouter.getInstance().build("/zyfy/ZyfyDailyListActivity"), ZyfyDailyListActivity.class);
        await(() -> "ZYLS20261210001".equals(text(daily, R.id.in_hosp_num_tv)));
        daily.findViewById(R.id.date_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = daily.findViewById(R.id.recyclerview);
        // isShown is part of the wait so that the next step can prove the list gets hidden.
        await(() -> list.isShown() && list.getAdapter().getItemCount() == 3);
        assertTrue(text(daily, R.id.day_cost_tv).contains("230"));

        daily.findViewById(R.id.before_iv).performClick();
        // The day before has no costs, so the list is hidden instead of left with stale rows.
        await(() -> "2026-12-09".equals(text(daily, R.id.date_tv)) && !list.isShown());
        // With no costs, the total falls back to zero in the screen's currency format.
        assertEquals("¥ 0.00", text(daily, R.id.day_cost_tv));
    }
}
