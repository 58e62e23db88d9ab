/*
 * Walks an inpatient reservation through its screens, building each activity from the intent the
 * previous one started, since Robolectric doesn't launch them itself. At the end it checks the
 * backend's reservation table. setUp empties that table and caches the first contact as the
 * selected family member, which the screens use as the patient. The start helper checks each
 * intent's target before building it, and pick covers the list screens. Results from child screens
 * are handed back with receiveResult.
 */
package com.dallavan.hospitalization;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.row;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.pickRegion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.hlwyy.pub.activity.ZyServiceActivity;
import com.dallavan.hospitalization.activity.HospitalizationAppointmentConfirmInfoActivity;
import com.dallavan.hospitalization.activity.HospitalizationAppointmentMainActivity;
import com.dallavan.hospitalization.activity.HospitalizationAppointmentSelectAddressActivity;
import com.dallavan.hospitalization.activity.HospitalizationAppointmentSubmitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Inpatient reservation: from the inpatient services hub, the patient's admission certificate,
 * the patient's details (addresses, dictionaries, relation), the room type and the submission,
 * then the reservation shown and cancelled with a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobsTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // Emptied before each test, so the first test sees no earlier reservation and the second
        // sees only the one it adds.
        CommonTestApp.server.table("hospitalizationReservations").clear();
        // The first contacts row, converted to FamilyVo, is cached under SelectedFamilyVo. The
        // confirm-info screen shows its name.
        CacheManager.getInstance().put("SelectedFamilyVo",
                JSON.toJavaObject(CommonTestApp.server.table("contacts").getJSONObject(0), FamilyVo.class));
    }

    @Test
    public void certificateIsReservedThenCancelled() throws Exception {
        ZyServiceActivity hub = Robolectric.buildActivity(ZyServiceActivity.class).setup().get();
        click(hub.findViewById(com.dallavan.hlwyy.pub.R.id.zyyy_Ll));
        // The hub's tap only starts an intent; the test builds the target activity from it.
        HospitalizationAppointmentMainActivity main = Robolectric.buildActivity(HospitalizationAppointmentMainActivity.class, nextStarted()).setup().get();
        // The certificate view only appears once the backend answer is bound, so the test waits
        // for it.
        await(() -> main.findViewById(R.id.hospitalization_appointment_certificate_num) != null);
        assertEquals("ZYZ20261212001", text(main, R.id.hospitalization_appointment_certificate_num));
        click(main.findViewById(R.id.hospitalization_appointment_next_btn));

        HospitalizationAppointmentConfirmInfoActivity info = start(HospitalizationAppointmentConfirmInfoActivity.class, nextStarted());
        assertEquals("张三", text(info, R.id.tv_name));
        click(info.findViewById(R.id.hospitalization_appointment_confirm_info_next_btn));
        // With every address empty, the next button stops at its first check, the current address.
        assertEquals("现居住地址不能为空", ShadowToast.getTextOfLatestToast());

        // Each of the four address fields opens its own select-address screen. All four are filled
        // so the form's address checks pass.
        int[] places = {R.id.tv_address, R.id.tv_native_place, R.id.tv_birth_place, R.id.tv_household};
        for (int place : places) {
            click(info.findViewById(place));
            Intent request = nextStarted();
            HospitalizationAppointmentSelectAddressActivity address = start(HospitalizationAppointmentSelectAddressActivity.class, request);
            click(address.findViewById(R.id.select_address_container));
            pickRegion("海南省", "海口市", "龙华区");
            EditText detail = address.findViewById(R.id.select_address_second_address);
            // The detail field is not shown for every field. The current address ends with the
            // detail text, while native place keeps only the region, as the asserts below show.
            if (detail.getVisibility() == android.view.View.VISIBLE) {
                detail.setText("滨海大道1号");
            }
            click(address.findViewById(R.id.select_address_save_btn));
            // The address screen's result code and intent are delivered to info by hand, under the
            // same request intent, since no real activity stack returns them.
            shadowOf(info).receiveResult(request, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        }
        assertEquals("海南省海口市龙华区滨海大道1号", text(info, R.id.tv_address));
        assertEquals("海南省海口市龙华区", text(info, R.id.tv_native_place));

        // Positions are rows in each list: row 1 of the marital list reads as married, and row 1
        // of the relation list as spouse.
        pick(info, R.id.tv_matrimony, 1);
        pick(info, R.id.tv_occupation, 0);
        pick(info, R.id.tv_relationship, 1);
        assertEquals("已婚", text(info, R.id.tv_matrimony));
        assertEquals("丈夫或妻子", text(info, R.id.tv_relationship));
        ((EditText) info.findViewById(R.id.tv_company)).setText("示例公司");
        ((EditText) info.findViewById(R.id.tv_liaison)).setText("李四");
        ((EditText) info.findViewById(R.id.tv_liaison_mobile)).setText("1390000");
        click(info.findViewById(R.id.hospitalization_appointment_confirm_info_next_btn));
        // A seven-digit mobile number is rejected by the phone check; the eleven-digit one below
        // passes.
        assertEquals("请填写正确的联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.tv_liaison_mobile)).setText("13900000009");
        click(info.findViewById(R.id.hospitalization_appointment_confirm_info_next_btn));

        HospitalizationAppointmentSubmitActivity submit = start(HospitalizationAppointmentSubmitActivity.class, nextStarted());
        RecyclerView rooms = submit.findViewById(R.id.recyclerview);
        // Waits for the three room types to come from the backend.
        await(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 3);
        assertEquals("示例市人民医院(本院)", text(submit, R.id.org_name));
        click(submit.findViewById(R.id.submit_btn));
        assertEquals("请选择房间类型", ShadowToast.getTextOfLatestToast());
        // Row 1 is the double room that the main screen shows later.
        click(row(rooms, 1));
        click(submit.findViewById(R.id.submit_btn));
        await(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = nextStarted();
        assertEquals(HospitalizationAppointmentMainActivity.class.getName(), back.getComponent().getClassName());
        // The test goes on checking the same main instance built earlier, which then shows the
        // reservation.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        await(() -> main.findViewById(R.id.appointment_status) != null);
        assertEquals("已预约", text(main, R.id.appointment_status));
        assertEquals("双人间", text(main, R.id.room_type));
        assertEquals("李四", text(main, R.id.liaison_name));

        click(main.findViewById(R.id.hospitalization_appointment_cancel_btn));
        // Confirming with an empty reason only shows a toast, so the dialog is opened again to
        // enter the reason.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        assertEquals("取消原因不能为空", ShadowToast.getTextOfLatestToast());
        click(main.findViewById(R.id.hospitalization_appointment_cancel_btn));
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.cancel_reason)).setText("时间冲突");
        click(reason.findViewById(R.id.confirm_btn));
        // The main screen goes back to showing the certificate once the cancellation is saved.
        await(() -> main.findViewById(R.id.hospitalization_appointment_certificate_num) != null);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        JSONObject record = CommonTestApp.server.table("hospitalizationReservations").getJSONObject(0);
        assertEquals("03", record.getString("status"));
        assertEquals("时间冲突", record.getString("cancelReason"));
    }

    @Test
    public void confirmedReservationIsShownReadOnly() throws Exception {
        // A record with status 02 is put straight into the table, skipping the submission flow.
        JSONObject confirmed = new JSONObject();
        confirmed.put("recordId", 1);
        confirmed.put("hospitalCode", "460631436");
        confirmed.put("patientCode", "P0001001");
        confirmed.put("status", "02");
        confirmed.put("personName", "张三");
        confirmed.put("noticeWardName", "骨科一病区");
        CommonTestApp.server.table("hospitalizationReservations").add(confirmed);
        HospitalizationAppointmentMainActivity main = CommonTestApp.open(com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/hospitalzation/HospitalzationAppointmentMainActivity"), HospitalizationAppointmentMainActivity.class);
        await(() -> main.findViewById(R.id.hospitalized_room_type) != null);
        assertEquals("已确认", text(main, R.id.appointment_status));
        assertEquals("骨科一病区", text(main, R.id.hospitalized_room_type));
        // For a confirmed reservation the next button is hidden, leaving the page read only.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.hospitalization_appointment_next_btn).getVisibility());
    }

    /**
     * Opens a dictionary (or the relation list) from the field and taps the row.
     */
    private static void pick(Activity info, int field, int position) throws InterruptedException, ClassNotFoundException {
        // The field's tap starts the list screen. Its class is read from the intent, so one helper
        // serves every list.
        click(info.findViewById(field));
        Intent intent = nextStarted();
        Activity list = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Rows come from the backend, so it waits until the adapter has a row at that position.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > position);
        click(row(rows, position));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails at once if the previous screen started something other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs queued main-looper work so that loads posted during setup have finished before the
        // caller reads views.
        CommonTestApp.idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is missing from the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
