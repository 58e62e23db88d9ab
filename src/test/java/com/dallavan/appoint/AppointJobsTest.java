/*
 * Walks each registration flow from the route a user reaches it by, under Robolectric, against
 * CommonTestApp.server, whose JSON tables the tests seed, switch and read back. setUp caches a
 * selected family member and trims appointments to one seeded booking. It also clears favourites
 * and sets OA_pay_type to 0 so a booking ends on the success page; tearDown sets it back to 1.
 * Screens are chained by taking the next started Intent and building the activity from it (next).
 * awaitValue and await poll while idling the main looper until asynchronous loads land. book and
 * api skip the UI and post JSON straight to the server with the cached token, to set up bookings
 * or check server state.
 */
package com.dallavan.appoint;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.activity.AppointClinicActivity;
import com.dallavan.appoint.activity.AppointConfirmActivity;
import com.dallavan.appoint.activity.AppointNewSuccessActivity;
import com.dallavan.appoint.activity.AppointNoticeActivity;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.appoint.activity.AppointRecordDetailActivity;
import com.dallavan.appoint.activity.AppointSearchActivity;
import com.dallavan.appoint.activity.AppointClinicEditActivity;
import com.dallavan.appoint.activity.CancelAppointActivity;
import com.dallavan.appoint.activity.DeptListActivity;
import com.dallavan.appoint.activity.DocHomeActivity;
import com.dallavan.appoint.activity.DocInfoActivity;
import com.dallavan.appoint.activity.DocListActivity;
import com.dallavan.appoint.fragment.DjzFragment;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.backend.HospitalServer;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.sign.activity.GhdActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The registration jobs, each from the route a user reaches it by, against the backend
 * replacement: booking, search, doctor favourites and reviews, my appointments
 * with detail, pre-diagnosis and cancel, and the registration slip.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointJobsTest {

    /**
     * Format of scheduleDate sent to the server, for example tomorrow at midnight becomes the date
     * followed by 00:00:00.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * First row of hospitalAreas, passed as the hospAreaVo Parcelable to screens and by its code
     * to the API calls.
     */
    private HospAreaVo area;

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        area = JSON.toJavaObject(CommonTestApp.server.table("hospitalAreas").getJSONObject(0), HospAreaVo.class);
        FamilyVo family = new FamilyVo();
        family.id = 1;
        family.realname = "张三";
        family.patientcode = "P0001001";
        family.patientMedicalCardNumber = "0001001";
        family.birthdate = "1990-01-01 00:00:00";
        family.sexcode = 1;
        family.mobile = "13800000001";
        family.cardtype = "01";
        family.idcard = "460100199001011230";
        // Screens read the chosen patient from this cache key; book sends the same patient code,
        // so API bookings and screen bookings belong to the same person.
        CacheManager.getInstance().put("SelectedFamilyVo", family);
        // Bookings of earlier tests go; the seeded one of today stays.
        CommonTestApp.server.data.getJSONArray("appointments").removeIf(row -> !"GH202612150001".equals(((JSONObject) row).getString("hisOrderNumber")));
        // Favourites start empty in every test, so the favourite test can expect its doctor at
        // index 0 and a size of 0 after cancelling.
        CommonTestApp.server.data.getJSONArray("doctorCollects").clear();
        // With OA_pay_type at 0 a confirmed booking goes straight to the success page; the triage
        // test sets it to 1 to reach payment instead.
        parameter("OA_pay_type").put("parameterValue", "0");
    }

    @After
    public void tearDown() {
        // Restores the server parameter after each test, since the server data outlives a single
        // test.
        parameter("OA_pay_type").put("parameterValue", "1");
    }

    @Test
    public void bookTakesANumberAndShowsTheSuccessPage() throws Exception {
        AppointNoticeActivity notice = open(ARouter.getInstance().build("/appoint/AppointNoticeActivity")
                .withParcelable("hospAreaVo", area), AppointNoticeActivity.class);
        // The title is filled after the notice loads, so it is awaited before any tap.
        await(() -> "预约挂号须知".equals(text(notice, com.dallavan.baselib.R.id.title_tv)));
        // The first tap comes before the agreement box is ticked and must only show the toast; tap
        // is used afterwards because a second click on the same button within half a second would
        // be ignored.
        notice.findViewById(R.id.appoint_tv).performClick();
        assertEquals("请您先勾选我已阅读并同意预约挂号须知", ShadowToast.getTextOfLatestToast());
        notice.findViewById(R.id.select_iv).performClick();
        tap(notice.findViewById(R.id.appoint_tv));

        DeptListActivity depts = next(DeptListActivity.class);
        RecyclerView children = depts.findViewById(R.id.child_rv);
        // The chosen department has two child departments; the first one leads to the doctor list.
        await(() -> children.getAdapter().getItemCount() == 2);
        assertEquals("心血管内科", text(row(children, 0), R.id.child_dept_tv));
        row(children, 0).performClick();

        DocListActivity docs = next(DocListActivity.class);
        RecyclerView doctors = docs.findViewById(R.id.recyclerview);
        await(() -> doctors.getAdapter().getItemCount() == 1);
        View wang = row(doctors, 0);
        assertEquals("王建国", text(wang, R.id.doc_name_tv));
        // A visible morning block means the doctor has a morning session to book.
        assertEquals(View.VISIBLE, wang.findViewById(R.id.morning_layout).getVisibility());
        wang.findViewById(R.id.doc_layout).performClick();

        DocHomeActivity home = next(DocHomeActivity.class);
        // Row 0 of the schedule is the first bookable day, which the workId check below expects to
        // be tomorrow.
        View tomorrow = row(home.findViewById(R.id.recyclerview), 0);
        assertEquals("预约", text(tomorrow, R.id.morning_tv));
        tomorrow.findViewById(R.id.morning_layout).performClick();
        // The number picker is found among the shown dialogs by its close button.
        Dialog numbers = numberDialog();
        View first = row(numbers.findViewById(com.dallavan.baselib.R.id.recyclerview), 0);
        assertEquals("08:00-08:30", text(first, R.id.time_tv));
        first.findViewById(R.id.time_tv).performClick();

        // The confirm intent is kept so the same number can be submitted a second time further
        // down.
        Intent confirmIntent = nextIntent();
        AppointConfirmActivity confirm = Robolectric.buildActivity(AppointConfirmActivity.class, confirmIntent).setup().get();
        idle();
        assertEquals("王建国", text(confirm, R.id.doc_tv));
        // sysConfigMap fills asynchronously; submitting before it reads 0 would follow the
        // online-pay path instead of the success page.
        await(() -> "0".equals(AppConfig.sysConfigMap.get("OA_pay_type").parameterValue));
        confirm.findViewById(R.id.submit_tv).performClick();
        // The booking result shows an AlertDialog; its positive button opens the success page.
        AlertDialog message = awaitValue(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppointNewSuccessActivity success = next(AppointNewSuccessActivity.class);

        // setUp left only the seeded booking at index 0, so the new booking is the one appended at
        // index 1.
        JSONObject booked = CommonTestApp.server.data.getJSONArray("appointments").getJSONObject(1);
        assertEquals(booked.getString("hisOrderNumber"), success.getIntent().getStringExtra("recordId"));
        // The booked workId joins the doctor code, tomorrow in yyyyMMdd form and the session and
        // number fields, so it proves the right doctor, day and first number were taken.
        assertEquals("D1001-" + LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "-1-1", booked.getString("workId"));

        // The same number a second time: the server refuses it and the screen says why.
        AppointConfirmActivity again = Robolectric.buildActivity(AppointConfirmActivity.class, confirmIntent).setup().get();
        // Submitting the same number again must be refused by the server with a toast, and the
        // table must still hold only the two bookings.
        again.findViewById(R.id.submit_tv).performClick();
        await(() -> "该号源已被预约，请选择其他号源".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, CommonTestApp.server.data.getJSONArray("appointments").size());
    }

    @Test
    public void triageSurveyComesFirstAndOnlinePayFollowsTheBooking() throws Exception {
        // Turns the triage survey on and online pay on; the finally block turns triage off again,
        // and tearDown resets OA_pay_type.
        parameter("prexam_triage").put("parameterValue", "1");
        parameter("OA_pay_type").put("parameterValue", "1");
        try {
            JSONObject params = new JSONObject();
            params.put("hospitalCode", area.code);
            params.put("doctorCode", "D1003");
            params.put("outpatientType", 1);
            params.put("scheduleDate", LocalDate.now().plusDays(1).atStartOfDay().format(DATE_TIME));
            params.put("timeFlag", 1);
            // Lists the D1003 numbers for tomorrow's session with timeFlag 1 and takes the one at
            // index 1.
            NumberVo number = JSON.toJavaObject(((JSONArray) api("auth/appointment/listNumber", params)).getJSONObject(1), NumberVo.class);
            params.put("departmentCode", "0102");
            // Same query plus the department code returns the doctor record the confirm screen
            // expects as docVo.
            DocVo doctor = JSON.toJavaObject(((JSONArray) api("auth/appointment/listDoctor", params)).getJSONObject(0), DocVo.class);
            AppointConfirmActivity confirm = open(ARouter.getInstance().build("/appoint/AppointConfirmActivity")
                    .withParcelable("hospAreaVo", area).withParcelable("docVo", doctor).withParcelable("numberVo", number)
                    .withString("selectDate", params.getString("scheduleDate")).withInt("timeFlag", 1), AppointConfirmActivity.class);
            // The submit path depends on prexam_triage, so the test waits until the app has loaded
            // it as 1.
            await(() -> "1".equals(AppConfig.sysConfigMap.get("prexam_triage").parameterValue));
            confirm.findViewById(R.id.submit_tv).performClick();
            // The triage prompt is told apart from other dialogs by its auth_tips_tv view.
            Dialog triage = awaitValue(() -> {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && latest.findViewById(R.id.auth_tips_tv) != null ? latest : null;
            });
            triage.findViewById(R.id.confirm_tv).performClick();
            Intent survey = nextIntent();
            assertEquals(AppointClinicActivity.class.getName(), survey.getComponent().getClassName());
            // The survey opens in AppointClinicActivity with a flowInvestigation url, and no
            // booking exists yet, so the table still holds only the seeded row.
            assertTrue(survey.getStringExtra("url").contains("flowInvestigation"));
            assertEquals(1, CommonTestApp.server.data.getJSONArray("appointments").size());

            // The survey page posts this when it is done; the booking then goes on to payment.
            EventBus.getDefault().post(new Event<>("flowMeterCompletedEvent"));
            // After the survey event the booking is made and payment opens with the new order, the
            // appended row at index 1.
            Intent pay = nextIntent();
            assertEquals("com.dallavan.basepay.activity.CommonPayActivity", pay.getComponent().getClassName());
            assertEquals(CommonTestApp.server.data.getJSONArray("appointments").getJSONObject(1).getString("hisOrderNumber"),
                    pay.getStringExtra("hisOrderNumber"));
        } finally {
            // Runs even when an assertion fails, so a failed test does not leave triage on for the
            // next one.
            parameter("prexam_triage").put("parameterValue", "0");
        }
    }

    @Test
    public void searchFindsDoctorsAndDepartments() throws Exception {
        AppointSearchActivity search = open(ARouter.getInstance().build("/appoint/AppointSearchActivity")
                .withParcelable("hospAreaVo", area), AppointSearchActivity.class);
        EditText edit = search.findViewById(R.id.search_edt);
        // Searching with an empty field is refused with a toast before any request.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        edit.setText("心");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.recyclerview);
        // The keyword matches three results, with a department first and doctors after it.
        await(() -> results.getAdapter().getItemCount() == 3);
        assertEquals("科室", text(row(results, 0), R.id.type_tv));
        assertEquals("王建国(心血管内科)", text(row(results, 1), R.id.name_tv));
        // A doctor result opens the doctor's home page; the department result then opens the
        // doctor list, using tap to get past the repeat-tap window after this click.
        row(results, 1).performClick();
        DocHomeActivity home = next(DocHomeActivity.class);
        assertEquals("王建国", text(home, R.id.doc_tv));

        tap(row(results, 0));
        DocListActivity list = next(DocListActivity.class);
        await(() -> ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void favouriteIsListedAndCancelledAndCloudDoctorShowsReviews() throws Exception {
        // Opens a cloud doctor directly by doctor and department code, without going through the
        // department list.
        DocHomeActivity home = open(ARouter.getInstance().build("/appoint/DocHomeActivity")
                .withBoolean("isCloud", true)
                .withString("docCode", "D9001").withString("depCode", "0901"), DocHomeActivity.class);
        await(() -> "孙丽".equals(text(home, R.id.doc_tv)));
        TextView collect = home.findViewById(R.id.collect_iv);
        // The button toggles: the first click adds the favourite and the server list shows it, and
        // the second click, after the repeat-tap window, removes it and empties the list.
        collect.performClick();
        await(() -> "已收藏".equals(collect.getText().toString()));
        JSONArray listed = (JSONArray) api("auth/doctorCollect/queryDoctorCollectList", new JSONObject());
        assertEquals("D9001", listed.getJSONObject(0).getString("doctorCode"));
        tap(collect);
        await(() -> "收藏".equals(collect.getText().toString()));
        assertEquals(0, ((JSONArray) api("auth/doctorCollect/queryDoctorCollectList", new JSONObject())).size());

        RecyclerView reviews = home.findViewById(R.id.evaluate_rv);
        // The review list holds two entries. The tag row holds three tags, each label followed by
        // its count after a space. More reviews is offered.
        await(() -> reviews.getAdapter().getItemCount() == 2);
        android.view.ViewGroup tags = home.findViewById(R.id.flow_layout);
        assertEquals(3, tags.getChildCount());
        assertTrue(((TextView) tags.getChildAt(2)).getText().toString().equals("耐心细致 2"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.more_evaluate_tv).getVisibility());
        // The good-at text opens DocInfoActivity, which shows the doctor's full specialty text.
        home.findViewById(R.id.good_at_tv).performClick();
        assertEquals("常见内科疾病线上复诊", text(next(DocInfoActivity.class), R.id.content_tv));
    }

    @Test
    public void myAppointmentsShowDetailTakePreDiagnosisAndCancel() throws Exception {
        // Books through the API first, so the pending tab holds this booking besides the seeded
        // one.
        String order = book("D1003", 1);
        AppointRecordActivity records = open(ARouter.getInstance().build("/appoint/AppointRecordActivity"), AppointRecordActivity.class);
        // The pending tab is the DjzFragment, and its view exists only once the fragment is
        // attached, so the lookup is polled.
        RecyclerView pending = awaitValue(() -> {
            for (androidx.fragment.app.Fragment page : records.getSupportFragmentManager().getFragments()) {
                if (page instanceof DjzFragment && page.getView() != null) {
                    return (RecyclerView) page.getView().findViewById(com.dallavan.baselib.R.id.recyclerview);
                }
            }
            return null;
        });
        // At least one row is required, because the seeded booking is listed too; row 0 is the new
        // one.
        await(() -> pending.getAdapter().getItemCount() >= 1);
        View row = row(pending, 0);
        assertEquals("赵明", text(row, R.id.doc_tv));
        row.performClick();

        AppointRecordDetailActivity detail = next(AppointRecordDetailActivity.class);
        await(() -> "待就诊".equals(text(detail, R.id.status_tv)));
        detail.findViewById(R.id.clinic_ll).performClick();
        AppointClinicEditActivity edit = next(AppointClinicEditActivity.class);
        edit.findViewById(R.id.submit_tv).performClick();
        // Submitting without a description is refused; the expected toast text ends with a space.
        assertEquals("请详细描述症状，以便医生了解您的病情 ", ShadowToast.getTextOfLatestToast());
        // This tap puts the prefix into the field; append keeps it in front of the typed words,
        // which gives the stored text checked below.
        edit.findViewById(R.id.zzzc_tv).performClick();
        ((EditText) edit.findViewById(R.id.et_content)).append("胸闷两天");
        tap(edit.findViewById(R.id.submit_tv));
        await(edit::isFinishing);
        // The server stores the text URL-encoded, so it is decoded before comparing.
        assertEquals("症状描述:胸闷两天", java.net.URLDecoder.decode(appointment(order).getString("preDiagnosisText"), "UTF-8"));

        // The cancel button shows only after the detail reloads as pending.
        await(() -> detail.findViewById(R.id.cancel_appoint_tv).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.cancel_appoint_tv).performClick();
        CancelAppointActivity cancel = next(CancelAppointActivity.class);
        cancel.findViewById(R.id.submit_tv).performClick();
        // A cancel reason is required; the reason at row 1 is then chosen and stored as
        // refundReason.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        row(cancel.findViewById(R.id.recyclerview), 1).performClick();
        tap(cancel.findViewById(R.id.submit_tv));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(cancel::isFinishing);
        assertEquals(2, appointment(order).getIntValue("orderStatus"));
        assertEquals("挂错科室或医生", appointment(order).getString("refundReason"));
        // Cancelling finishes the detail screen too, and the pending list refreshes down to the
        // seeded booking alone.
        assertTrue(detail.isFinishing());
        await(() -> pending.getAdapter().getItemCount() == 1);
        assertEquals("王建国", text(row(pending, 0), R.id.doc_tv));
    }

    @Test
    public void slipShowsTheBookingWithTheCardQrCode() throws Exception {
        // book schedules D3001 four days ahead instead of one.
        String order = book("D3001", 1);
        GhdActivity slip = open(ARouter.getInstance().build("/sign/GhdActivity")
                .withString("hisOrderNumber", order).withString("payStatusStr", "已支付")
                .withString("hospitalCode", area.code), GhdActivity.class);
        await(() -> "钱伟".equals(text(slip, R.id.doc_tv)));
        // The slip shows the cached family member's medical card number and sex, and the booked
        // time and clinic location from the server.
        assertEquals("0001001", text(slip, R.id.number_tv));
        assertEquals("男", text(slip, R.id.sex_tv));
        assertEquals("08:00-08:30", text(slip, R.id.time_tv));
        assertEquals("门诊楼三楼骨科诊区", text(slip, R.id.address_tv));

        // An unknown order number gets a toast from the server instead of a slip.
        open(ARouter.getInstance().build("/sign/GhdActivity").withString("hisOrderNumber", "GH000")
                .withString("hospitalCode", area.code), GhdActivity.class);
        await(() -> "预约记录不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void successPageShowsThePreDiagnosisAlreadyStored() throws Exception {
        // The pre-diagnosis is stored through the API, URL-encoded as the edit screen sends it,
        // and the success page must show it decoded.
        String order = book("D1003", 1);
        JSONObject params = new JSONObject();
        params.put("hisOrderNumber", order);
        params.put("preDiagnosisText", java.net.URLEncoder.encode("症状描述:胸闷两天", "UTF-8"));
        api("auth/appointment/submitPreDiagnosis", params);
        AppointNewSuccessActivity success = open(ARouter.getInstance().build("/appoint/AppointNewSuccessActivity")
                .withString("recordId", order).withString("organizationId", area.code), AppointNewSuccessActivity.class);
        await(() -> "症状描述:胸闷两天".equals(text(success, R.id.centent_tv)));
    }

    /**
     * Books the doctor's first number of the session on the cycle's first day through the
     * backend replacement, as the confirm screen does, and returns its hisOrderNumber.
     */
    private String book(String doctorCode, int timeFlag) throws Exception {
        JSONObject params = new JSONObject();
        params.put("hospitalCode", area.code);
        params.put("doctorCode", doctorCode);
        // D3001 is booked four days ahead and every other doctor one day ahead, each at midnight
        // in DATE_TIME form.
        params.put("scheduleDate", LocalDate.now().plusDays(doctorCode.equals("D3001") ? 4 : 1).atStartOfDay().format(DATE_TIME));
        params.put("timeFlag", timeFlag);
        JSONArray numbers = (JSONArray) api("auth/appointment/listNumber", params);
        // Takes the workId of the first listed number; the patient fields match the family member
        // cached in setUp.
        params.put("workId", numbers.getJSONObject(0).getString("workId"));
        params.put("patientCode", "P0001001");
        params.put("patientName", "张三");
        JSONObject answer = (JSONObject) api("auth/appointment/confirmAppointment", params);
        return answer.getString("hisOrderNumber");
    }

    /**
     * Calls the backend replacement as the logged-in user and returns the answer's data.
     */
    public static Object api(String path, JSONObject params) throws Exception {
        // Uses the same host, API prefix and path the app calls, with the token the app cached at
        // login.
        HttpURLConnection connection = (HttpURLConnection) new URL(CommonTestApp.server.getHost() + HospitalServer.API + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("token", CacheManager.getInstance().getString("token"));
        connection.getOutputStream().write(params.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The \A delimiter makes the Scanner return the whole response body as one token.
        JSONObject answer = JSON.parseObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // Any answer code other than 200 fails the test, with the server's msg as the failure
        // message.
        assertEquals(answer.getString("msg"), 200, answer.getIntValue("code"));
        return answer.get("data");
    }

    /**
     * Linear scan of the backend appointments; returns null when no row has this order number.
     */
    private static JSONObject appointment(String order) {
        for (JSONObject row : CommonTestApp.server.data.getJSONArray("appointments").toJavaList(JSONObject.class)) {
            if (order.equals(row.getString("hisOrderNumber"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns the sysParameters row with this key, or null when the key is missing, in which case
     * the caller's put throws.
     */
    private static JSONObject parameter(String key) {
        for (JSONObject row : CommonTestApp.server.table("sysParameters").toJavaList(JSONObject.class)) {
            if (key.equals(row.getString("parameterKey"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The number picker is the shown dialog that has a close_iv; polled because it opens after the
     * numbers load.
     */
    private static Dialog numberDialog() throws InterruptedException {
        return awaitValue(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.close_iv) != null) {
                    return dialog;
                }
            }
            return null;
        });
    }

    public static Intent nextIntent() throws InterruptedException {
        // Takes the oldest unread start request from the shadow application; polled because starts
        // often follow asynchronous responses.
        return awaitValue(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent intent = nextIntent();
        // Fails when a different screen was started; otherwise it builds that screen through its
        // full lifecycle with the real intent and idles so posted work runs.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static <T> T awaitValue(java.util.function.Supplier<T> found) throws InterruptedException {
        // Checks once before waiting, then polls every 10 ms for up to 5 seconds, idling the main
        // looper each round so callbacks can run; assertNotNull fails the test on timeout.
        long end = System.currentTimeMillis() + 5000;
        T value = found.get();
        while (value == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
            value = found.get();
        }
        assertNotNull(value);
        return value;
    }

    /**
     * A tap after the half second within which ClickUtil ignores a repeated tap.
     */
    public static void tap(View view) {
        // Moves the main looper clock 600 ms ahead, past the half-second window, before clicking.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        view.performClick();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Delegates to CommonTestApp.row, so both test classes read list rows the same way.
     */
    public static View row(RecyclerView list, int position) {
        return CommonTestApp.row(list, position);
    }
}
