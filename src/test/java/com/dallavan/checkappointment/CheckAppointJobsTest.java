/*
 * Drives the check-appointment screens end to end through Robolectric against the shared
 * HospitalServer, and checks both what the screens show and what the server's
 * checkAppointmentItems rows hold afterwards. Each test opens the home route, picks a patient and
 * moves through the list, time, change and cancel screens. Started screens are not built on their
 * own: next takes the intent a click started and checks its target class, and the test then builds
 * that activity from it, so clicks and builds must follow each other in order. The server answers
 * on other threads, so each check after a request goes through CommonTestApp.await. setUp puts the
 * items table back to its first snapshot and clears the settings cache, because tests book, cancel
 * and delete rows.
 */
package com.dallavan.checkappointment;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.checkappointment.c.CheckAppointConfig;
import com.dallavan.checkappointment.common.CancelAppointActivity;
import com.dallavan.checkappointment.common.CheckAppointmentHomeActivity;
import com.dallavan.checkappointment.common.ChooseAppointTimeActivity;
import com.dallavan.checkappointment.common.PrepareReAppointActivity;
import com.dallavan.checkappointment.inpatients.activity.InPatientAppointActivity;
import com.dallavan.checkappointment.outpatients.activity.OutPatientsAppointActivity;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.hlwyy.pub.helper.AppointmentHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Check appointment, from its route (/checkappointment/HomeActivity) against the backend
 * replacement: the home with its counts, the outpatient to-book and booked tabs, booking a time,
 * sign-in with its queue number, cancel and change, an unpaid booking's pay time, the inpatient
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckAppointJobsTest {

    /**
     * Static so it outlives the per-test instances JUnit creates; it holds the items table as the
     * first setUp found it, before any test changed it.
     */
    private static String seed;
    /**
     * The rows the server serves; tests read them and edit them in place through item.
     */
    private JSONArray items;

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        items = CommonTestApp.server.table("checkAppointmentItems");
        if (seed == null) {
            seed = items.toJSONString();
        }
        // Cleared and refilled in place rather than replaced, so the table object the server holds
        // gets the snapshot back.
        items.clear();
        items.addAll(JSON.parseArray(seed));
        // as MyQueueFragment hands the session to the module before opening its screens
        CheckAppointConfig.setToken(UserSession.getLoginUser().token);
        CheckAppointConfig.setDeviceSn(UserSession.getLoginUser().sn);
        // No patient is carried over from an earlier test; each test picks one with choosePatient.
        CheckAppointConfig.setPatient(null);
        // Emptied so that awaitSettings waits for this test's home screen to load the settings,
        // not for values left by an earlier test.
        SettingsCache.params.clear();
    }

    /** The home screen loads the hospital's settings once it has an organisation. */
    private static void awaitSettings() throws Exception {
        // Waits, up to await's five seconds, for the cancel-deadline setting to appear in
        // SettingsCache with its seeded value of 12.
        await(() -> "12".equals(com.dallavan.checkappointment.SettingsCache.params.get("EA_cxl_appt_ddl")));
    }

    @Test
    public void homeCountsThenBookATimeAndSeeItBooked() throws Exception {
        CheckAppointmentHomeActivity home = open(ARouter.getInstance().build("/checkappointment/HomeActivity"), CheckAppointmentHomeActivity.class);
        awaitSettings();
        assertEquals("检查预约", text(home, R.id.check_title_tv));
        home.findViewById(R.id.outpatients_appoint_ll).performClick();
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());

        choosePatient(home);
        // Once a patient is set, the home screen fetches counts: two outpatient items and one
        // inpatient item still to book.
        await(() -> "2".equals(text(home, R.id.outpatient_unappoint_num_tv)) && "1".equals(text(home, R.id.inpatient_unappoint_num_tv)));
        assertEquals("张三", text(home, R.id.patient_name_tv));

        home.findViewById(R.id.outpatients_appoint_ll).performClick();
        // The click started the lists screen; building it from that same intent passes its extras
        // on.
        ActivityController<OutPatientsAppointActivity> lists = Robolectric.buildActivity(OutPatientsAppointActivity.class, next(OutPatientsAppointActivity.class)).setup();
        // Tab 0 is the to-book list; tab 1, read by bookedList, is the booked list.
        RecyclerView toBook = list(lists.get(), 0);
        await(() -> toBook.getAdapter().getItemCount() == 2);
        View paid = row(toBook, 0);
        assertEquals("检查项目：胸部CT平扫", text(paid, R.id.appointment_item_tv));
        assertEquals("张三　男　36岁", text(paid, R.id.patient_info_tv));
        View unpaid = row(toBook, 1);
        // The unpaid row has no book button, only a pay button, and that button leads to the pay
        // route.
        assertEquals(View.GONE, unpaid.findViewById(R.id.unappoint_appoint_tv).getVisibility());
        unpaid.findViewById(R.id.unappoint_pay_tv).performClick();
        CommonTestApp.assertRequested("/pay/PayHomeActivity");

        paid.findViewById(R.id.unappoint_appoint_tv).performClick();
        // The fifth of fourteen offered times; its start, in the server's format, is kept for
        // comparison with the item afterwards.
        String start = bookTime(4, 14, false);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // Booking starts the lists screen again; delivering that intent reloads it, which leaves
        // one item to book.
        lists.newIntent(next(OutPatientsAppointActivity.class));
        await(() -> toBook.getAdapter().getItemCount() == 1);

        View row = bookedRow(lists);
        assertEquals("预约时间：" + item("CR20261214001").getString("timePeriod"), text(row, R.id.appointment_time_tv));
        assertEquals(start, item("CR20261214001").getString("checkStartTime"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.appointment_sign_tv).getVisibility());
        // A paid booking shows the sign-in button and no pay button.
        assertEquals(View.GONE, row.findViewById(R.id.appointment_pay_tv).getVisibility());
    }

    @Test
    public void badgesHideWhenThePatientHasNothingLeftToBook() throws Exception {
        CheckAppointmentHomeActivity home = open(ARouter.getInstance().build("/checkappointment/HomeActivity"), CheckAppointmentHomeActivity.class);
        awaitSettings();
        choosePatient(home);
        await(() -> "2".equals(text(home, R.id.outpatient_unappoint_num_tv)) && "1".equals(text(home, R.id.inpatient_unappoint_num_tv)));

        // the hospital has withdrawn the checks 张三 still had to book
        items.removeIf(row -> ((JSONObject) row).getIntValue("appointmentSign") == 0);
        // Choosing the patient again makes the home screen fetch its counts anew; with nothing
        // left, both badges go from 2 and 1 to hidden.
        choosePatient(home);
        await(() -> home.findViewById(R.id.outpatient_unappoint_num_tv).getVisibility() == View.GONE
                && home.findViewById(R.id.inpatient_unappoint_num_tv).getVisibility() == View.GONE);
    }

    @Test
    public void signInOnlyNearInTimeAndPlaceThenQueueNumber() throws Exception {
        // The booking made here lies days ahead, so the first sign-in attempt is refused because
        // of the 60-minute window.
        ActivityController<OutPatientsAppointActivity> lists = bookFirstItem();
        bookedRow(lists).findViewById(R.id.appointment_sign_tv).performClick();
        assertEquals("预约检查时间前60分钟内才可以签到", ShadowToast.getTextOfLatestToast());

        // Ten minutes ahead is inside the time window, so the next refusal is about distance: the
        // 500-metre limit, the same as EA_checkin_dist in the settings.
        View row = moveBooking(lists, 10);
        row.findViewById(R.id.appointment_sign_tv).performClick();
        assertEquals("距离医院500米内才可以签到", ShadowToast.getTextOfLatestToast());

        // the phone is at the hospital now (this host has no positioning)
        CheckAppointConfig.getInstance().setDistanceCalculator((lat, lon) -> 100);
        row.findViewById(R.id.appointment_sign_tv).performClick();
        // The row is fetched afresh from bookedList inside the condition, so the check sees the
        // list as drawn after the answer.
        await(() -> "我的排队号：1".equals(text(row(bookedList(lists), 0), R.id.sign_sequence_no_tv)));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("当前叫号：1", text(row(bookedList(lists), 0), R.id.sign_current_no_tv));
        // A signed-in booking shows its queue numbers and hides the action buttons.
        assertEquals(View.GONE, row(bookedList(lists), 0).findViewById(R.id.buttons).getVisibility());
    }

    @Test
    public void changeThenCancelOutsideTheirDeadlines() throws Exception {
        ActivityController<OutPatientsAppointActivity> lists = bookFirstItem();
        bookedRow(lists).findViewById(R.id.appointment_change_tv).performClick();
        // The prepare screen loads the booked item; its confirm button then starts the choose-time
        // screen marked as a change.
        PrepareReAppointActivity prepare = Robolectric.buildActivity(PrepareReAppointActivity.class, next(PrepareReAppointActivity.class)).setup().get();
        await(() -> "胸部CT平扫".equals(text(prepare, R.id.patient_check_item_tv)));
        prepare.findViewById(R.id.confirm_or_cancel_appoint_tv).performClick();
        // bookTime checks that isReAppoint is true; a change picks the seventh of fourteen times.
        String start = bookTime(6, 14, true);
        assertEquals("改约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(start, item("CR20261214001").getString("checkStartTime"));
        // changeTimes counts changes, so one change leaves it at 1.
        assertEquals(1, item("CR20261214001").getIntValue("changeTimes"));

        // Five hours ahead is inside the 12-hour cancel deadline, so the cancel click only shows
        // the refusal toast.
        moveBooking(lists, 5 * 60).findViewById(R.id.appointment_cancel_tv).performClick();
        assertEquals("距检查时间12小时内的预约不可取消", ShadowToast.getTextOfLatestToast());

        // 48 hours ahead is outside the deadline, so the cancel screen starts.
        moveBooking(lists, 48 * 60).findViewById(R.id.appointment_cancel_tv).performClick();
        CancelAppointActivity cancel = Robolectric.buildActivity(CancelAppointActivity.class, next(CancelAppointActivity.class)).setup().get();
        await(() -> "张三　男　36岁".equals(text(cancel, R.id.patient_info_tv)));
        assertEquals("门诊号码", text(cancel, R.id.patient_no_title_tv));
        cancel.findViewById(R.id.confirm_or_cancel_appoint_tv).performClick();
        // The cancel screen finishes once the server has accepted the cancel.
        await(cancel::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // A cancelled item goes back to appointmentSign 0, to be booked again; the booked tab
        // keeps only the seeded DR booking.
        assertEquals(0, item("CR20261214001").getIntValue("appointmentSign"));
        await(() -> bookedList(lists).getAdapter().getItemCount() == 1);
    }

    @Test
    public void withoutChargeFirstAnUnpaidBookingCountsDownAndLapses() throws Exception {
        // The sysParameters row is changed in place on the server and set back in finally, because
        // setUp reseeds only the items table.
        JSONObject charge = parameter("EA_is_charge");
        charge.put("parameterValue", "0");
        try {
            CheckAppointmentHomeActivity home = open(ARouter.getInstance().build("/checkappointment/HomeActivity"), CheckAppointmentHomeActivity.class);
        awaitSettings();
            choosePatient(home);
            home.findViewById(R.id.outpatients_appoint_ll).performClick();
            ActivityController<OutPatientsAppointActivity> lists = Robolectric.buildActivity(OutPatientsAppointActivity.class, next(OutPatientsAppointActivity.class)).setup();
            RecyclerView toBook = list(lists.get(), 0);
            await(() -> toBook.getAdapter().getItemCount() == 2);
            // With EA_is_charge at 0, the unpaid second item can be booked; a note about the pay
            // time limit comes first, and continuing from it opens the choose-time screen.
            row(toBook, 1).findViewById(R.id.unappoint_appoint_tv).performClick();
            Dialog note = ShadowDialog.getLatestDialog();
            // The note lives in the dialog's content view; its limit of 15 minutes matches
            // EA_auto_cxl_lim.
            assertEquals("请在预约后15分钟内完成缴费，超时未缴费的预约将自动取消。", text(note.findViewById(android.R.id.content), R.id.pay_time_limit_tv));
            note.findViewById(R.id.dialog_appoint_continue_tv).performClick();
            // The first of seven offered times.
            bookTime(0, 7, false);
            lists.newIntent(next(OutPatientsAppointActivity.class));
            View row = bookedRow(lists);
            // Only the start of the pay-state text is compared, as the rest of it depends on the
            // clock.
            await(() -> text(row(bookedList(lists), 0), R.id.pay_state_tv).startsWith("剩余1"));
            assertEquals(View.VISIBLE, row.findViewById(R.id.appointment_pay_tv).getVisibility());

            // appointedAt moves 16 minutes into the past, one minute beyond the 15-minute pay
            // limit, so the next load finds the booking lapsed.
            item("CR20261214002").put("appointedAt", System.currentTimeMillis() - 16 * 60000L);
            // An empty intent brings the screen back and reloads both lists: the booking leaves
            // the booked tab, where only the seeded booking stays, and is back among the two to
            // book.
            lists.newIntent(new Intent());
            await(() -> bookedList(lists).getAdapter().getItemCount() == 1 && toBook.getAdapter().getItemCount() == 2);
            assertEquals(0, item("CR20261214002").getIntValue("appointmentSign"));
        } finally {
            // Set back even when an assertion failed, so later tests see charging switched on
            // again.
            charge.put("parameterValue", "1");
        }
    }

    @Test
    public void inpatientItemsAreBookedFromTheirOwnList() throws Exception {
        CheckAppointmentHomeActivity home = open(ARouter.getInstance().build("/checkappointment/HomeActivity"), CheckAppointmentHomeActivity.class);
        awaitSettings();
        choosePatient(home);
        home.findViewById(R.id.inpatients_appoint_ll).performClick();
        // The inpatient screen keeps a single list, with no tabs.
        ActivityController<InPatientAppointActivity> inpatients = Robolectric.buildActivity(InPatientAppointActivity.class, next(InPatientAppointActivity.class)).setup();
        RecyclerView list = inpatients.get().findViewById(R.id.check_recycler_view);
        await(() -> list.getAdapter().getItemCount() == 1);
        // Inpatient rows use pay_state_tv for the patient's ward and bed.
        assertEquals("5病区08床", text(row(list, 0), R.id.pay_state_tv));
        row(list, 0).findViewById(R.id.unappoint_appoint_tv).performClick();
        bookTime(0, 7, false);
        inpatients.newIntent(next(InPatientAppointActivity.class));
        await(() -> list.getAdapter().getItemCount() == 0);
        // Once booked, the item leaves the list and its row on the server carries appointmentSign
        // 1.
        assertEquals(1, item("CR20261214003").getIntValue("appointmentSign"));
    }

    /**
     * Casts to TextView, so the id must name one; the text is read as a plain String.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent, waiting up to five seconds, and fails the test if there is
     * none or it targets another screen.
     */
    private static Intent next(Class<? extends Activity> screen) throws InterruptedException {
        Intent intent = CommonTestApp.nextStarted();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The patient the user picks on the family screen, handed back as the shell hands it.
     */
    private static void choosePatient(Activity home) throws InterruptedException {
        // The click must start the family route; the patient is then set directly through
        // AppointmentHelper, and idling runs what that posts to the main looper.
        home.findViewById(R.id.choose_famliy_ll).performClick();
        CommonTestApp.assertRequested("/family/ChangeFamilyActivity");
        FamilyVo family = new FamilyVo();
        family.realname = "张三";
        family.cardtype = "01";
        family.idcard = "460100199001011230";
        AppointmentHelper.setPatient(family);
        idle();
    }

    private static RecyclerView list(Activity lists, int tab) throws InterruptedException {
        // The fragment is taken by its index tab in the fragment manager; its view exists only
        // once the fragment has been created, hence the wait.
        Fragment fragment = ((androidx.fragment.app.FragmentActivity) lists).getSupportFragmentManager().getFragments().get(tab);
        await(() -> fragment.getView() != null);
        return fragment.getView().findViewById(R.id.check_recycler_view);
    }

    /**
     * Picks the time at the position on the choose-time screen just started, once it lists the
     * count; its start time, as the server takes it.
     */
    private static String bookTime(int position, int count, boolean change) throws InterruptedException {
        // The choose-time screen must be the next one started, with isReAppoint set only for a
        // change.
        Intent intent = next(ChooseAppointTimeActivity.class);
        assertEquals(change, intent.getBooleanExtra("isReAppoint", false));
        ChooseAppointTimeActivity choose = Robolectric.buildActivity(ChooseAppointTimeActivity.class, intent).setup().get();
        RecyclerView times = choose.findViewById(R.id.check_recycler_view);
        // Waits for exactly count offered times, so a different count fails here rather than at a
        // later click.
        await(() -> times.getAdapter().getItemCount() == count);
        View row = row(times, position);
        String period = text(row, R.id.time_period_tv);
        row.findViewById(R.id.time_period_ll).performClick();
        await(choose::isFinishing);
        // The first 16 characters are the date down to the minute (yyyy-MM-dd HH:mm); adding ":00"
        // gives the form the server keeps in checkStartTime.
        return period.substring(0, 16) + ":00";
    }

    /**
     * The lists screen as the user reaches it, with the first to-book item booked 2 days ahead.
     */
    private ActivityController<OutPatientsAppointActivity> bookFirstItem() throws Exception {
        CheckAppointmentHomeActivity home = open(ARouter.getInstance().build("/checkappointment/HomeActivity"), CheckAppointmentHomeActivity.class);
        awaitSettings();
        choosePatient(home);
        home.findViewById(R.id.outpatients_appoint_ll).performClick();
        ActivityController<OutPatientsAppointActivity> lists = Robolectric.buildActivity(OutPatientsAppointActivity.class, next(OutPatientsAppointActivity.class)).setup();
        RecyclerView toBook = list(lists.get(), 0);
        await(() -> toBook.getAdapter().getItemCount() == 2);
        row(toBook, 0).findViewById(R.id.unappoint_appoint_tv).performClick();
        // The fifth of fourteen times, the same time as in homeCountsThenBookATimeAndSeeItBooked.
        bookTime(4, 14, false);
        lists.newIntent(next(OutPatientsAppointActivity.class));
        return lists;
    }

    private static RecyclerView bookedList(ActivityController<OutPatientsAppointActivity> lists) {
        // Fragment 1 is the booked tab; its view is read at once, so the tab must already have
        // been created.
        return lists.get().getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.check_recycler_view);
    }

    /**
     * The first row of the booked tab, which also lists the seeded booking of 张三's DR check.
     */
    private static View bookedRow(ActivityController<OutPatientsAppointActivity> lists) throws InterruptedException {
        ((ViewPager) lists.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // After switching to tab 1, the list must show two bookings before its first row is
        // returned.
        RecyclerView booked = bookedList(lists);
        await(() -> booked.getAdapter().getItemCount() == 2);
        return row(booked, 0);
    }

    private static View row(RecyclerView list, int position) {
        // Measured and laid out at a fixed 720 x 3000 px so the RecyclerView binds its rows;
        // findViewHolderForAdapterPosition finds only rows that have been laid out. Unlike
        // CommonTestApp.row, this does not check that the row lies inside the visible part.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 3000);
        assertNotNull("row " + position, list.findViewHolderForAdapterPosition(position));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the server's row for a setting key, or null when there is none; editing it changes
     * what the server answers.
     */
    private static JSONObject parameter(String key) {
        JSONArray parameters = CommonTestApp.server.table("sysParameters");
        for (int i = 0; i < parameters.size(); i++) {
            if (key.equals(parameters.getJSONObject(i).getString("parameterKey"))) {
                return parameters.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Returns the items row with that request number, or null when no row has it.
     */
    private JSONObject item(String checkRequestNumber) {
        for (int i = 0; i < items.size(); i++) {
            if (checkRequestNumber.equals(items.getJSONObject(i).getString("checkRequestNumber"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Moves CR20261214001's booking to start in the given minutes (the clock has come near it),
     * and the lists reload as the screen does when it is brought back; the booked row then.
     */
    private View moveBooking(ActivityController<OutPatientsAppointActivity> lists, int minutes) throws InterruptedException {
        // Writes times in the yyyy-MM-dd HH:mm:ss form that the items carry.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        JSONObject item = item("CR20261214001");
        // minutes * 60000L is computed in long, so 48 * 60 minutes (2880) gives 172800000 ms with
        // no int overflow.
        long start = System.currentTimeMillis() + minutes * 60000L;
        item.put("checkStartTime", format.format(new Date(start)));
        item.put("appointmentDateTime", item.getString("checkStartTime"));
        // The check is made to last one hour (3600000 ms).
        item.put("checkEndTime", format.format(new Date(start + 3600000L)));
        // timePeriod holds the start time alone, so the text expected below is known exactly.
        item.put("timePeriod", item.getString("checkStartTime"));
        // An empty intent brings the screen back, and that reloads the booked list.
        lists.newIntent(new Intent());
        String shown = "预约时间：" + item.getString("timePeriod");
        // Waits until the row shows the new time, so the row returned is the reloaded one.
        await(() -> shown.equals(text(row(bookedList(lists), 0), R.id.appointment_time_tv)));
        return row(bookedList(lists), 0);
    }
}
