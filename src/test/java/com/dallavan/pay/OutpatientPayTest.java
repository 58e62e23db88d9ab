/*
 * Exercises outpatient fee payment under Robolectric against tables held in CommonTestApp.server.
 * Tests read seeded rows or add new ones with fee, open a screen by ARouter route, build any
 * activity it starts from the captured Intent, and poll views with await until loads settle. fee
 * and selected produce the unpaid order and the parcelable selection a pay screen expects, so a
 * test can start midway at PayOnLineActivity or RemoteServicePayDetailActivity. Paying queues an
 * HPayAPIFactory result and prepares PayEndpoints first, then rereads the paid list to see the fee
 * move. Store and carrier choices go through their own screen or dialog, whose results the order
 * screen folds into its totals.
 */
package com.dallavan.pay;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.PayEndpoints;
import com.dallavan.basepay.activity.PaySuccessActivity;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.pay.activity.PayHomeActivity;
import com.dallavan.pay.activity.PayOnLineActivity;
import com.dallavan.pay.activity.RemoteServicePayDetailActivity;
import com.dallavan.pay.activity.SelectDispatchDrugUnitActivity;
import com.dallavan.pay.fragment.PayedFragment;
import com.dallavan.pay.fragment.ToPayFragment;
import com.dallavan.pay.model.ToPayMergingItemVo;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Fees to pay and paid (/pay/PayHomeActivity), paying them online (/pay/PayOnLineActivity),
 * a cloud drug order sent by express (/pay/RemoteServicePayDetailActivity), against the
 * backend replacement's fees, budgets, stores, carriers and orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OutpatientPayTest {

    /**
     * The first contacts row, converted afresh in setUp and passed as the patient to every screen.
     */
    private FamilyVo family;

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // Turns the seeded contact row into the FamilyVo the screens take as their parcelable
        // patient.
        family = JSON.toJavaObject(CommonTestApp.server.table("contacts").getJSONObject(0), FamilyVo.class);
    }

    /**
     * A new unpaid fee of the family member, as a doctor's order leaves it.
     */
    private JSONObject fee(int outpatientType, String feeTypeCode, double... itemFees) {
        // Round-tripping through toJSONString gives an independent copy, so the edits below never
        // reach the seeded first fee.
        JSONObject fee = JSON.parseObject(CommonTestApp.server.table("outpatientFees").getJSONObject(0).toJSONString());
        // nanoTime makes feeNo and emergencyNumber differ between calls, so two added fees are not
        // taken for the same bill or visit.
        fee.put("feeNo", "F" + System.nanoTime());
        fee.put("emergencyNumber", "MZ" + System.nanoTime());
        fee.put("outpatientType", outpatientType);
        fee.put("feeTypeCode", feeTypeCode);
        JSONArray items = new JSONArray();
        for (double itemFee : itemFees) {
            // The array is read from fee before detailsItems is replaced below, so every pass
            // still clones the template's first item.
            JSONObject item = (JSONObject) fee.getJSONArray("detailsItems").getJSONObject(0).clone();
            item.put("fee", itemFee);
            // Each item gets its own fee and executionStatus 2; with no fees given, the fee ends
            // with an empty item list.
            item.put("executionStatus", "2");
            items.add(item);
        }
        fee.put("detailsItems", items);
        // The fee joins the live table, so loading screens see it, and
        // selectedFeesArePaidOnlineAndMoveToPaid reads payStatus back from this same object.
        CommonTestApp.server.table("outpatientFees").add(fee);
        return fee;
    }

    private static ArrayList<ToPayMergingItemVo> selected(JSONObject fee) {
        ToPayMergingItemVo item = JSON.toJavaObject(fee, ToPayMergingItemVo.class);
        // The subtotal is recomputed from the items rather than taken from the template: for
        // fee(1, "4", 20, 35.5) it is 20 + 35.5 = 55.5, shown as 55.50.
        item.mergingSubtotal = 0;
        for (Object detail : fee.getJSONArray("detailsItems")) {
            item.mergingSubtotal += ((JSONObject) detail).getDoubleValue("fee");
        }
        ArrayList<ToPayMergingItemVo> list = new ArrayList<>();
        // The list always holds exactly one merged item, the shape passed as
        // selectedToPayItemList.
        list.add(item);
        return list;
    }

    private static View page(PayHomeActivity home, Class<?> fragment) {
        // Pages are found among all attached fragments by class; an absent page fails with the
        // fragment's class name.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError(fragment.getName());
    }

    private static void tap(View view) {
        // Advances the main looper clock one second and runs what falls due before clicking, so
        // the click never follows an earlier one with no time passed.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Reads through the decor view so ids anywhere in the activity's window resolve.
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void feesToPayOfOneVisitGoToPaymentAndPaidInvoicesFilter() throws Exception {
        PayHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/pay/PayHomeActivity")
                .withParcelable("inputFamilyVo", family), PayHomeActivity.class);
        assertEquals("张三", text(home, R.id.name_tv));
        RecyclerView toPay = page(home, ToPayFragment.class).findViewById(R.id.recyclerview);
        // At least three rows are needed; the first two are taken as one visit and the third as
        // another, which the toast below confirms.
        await(() -> toPay.getAdapter().getItemCount() >= 3);

        View sameVisit1 = CommonTestApp.row(toPay, 0);
        View sameVisit2 = CommonTestApp.row(toPay, 1);
        View otherVisit = CommonTestApp.row(toPay, 2);
        assertEquals("西药", text(sameVisit1, R.id.fee_type_name_tv));
        sameVisit1.findViewById(R.id.select_iv).performClick();
        // Adding a fee from another visit is refused with a toast, so the total afterwards covers
        // only the two same-visit rows.
        otherVisit.findViewById(R.id.select_iv).performClick();
        assertEquals("非同次就诊单据，不能合并支付", ShadowToast.getTextOfLatestToast());
        sameVisit2.findViewById(R.id.select_iv).performClick();
        // Checked with contains, so only the amount is fixed, not the text around it.
        assertTrue(text(home, R.id.total_fee_tv).contains("45.60"));

        tap(home.findViewById(R.id.confirm_tv));
        Intent pay = CommonTestApp.nextStarted();
        assertEquals(PayOnLineActivity.class.getName(), pay.getComponent().getClassName());
        // Both same-visit rows reach the pay screen in one parcelable list, in the order the
        // assertions expect.
        ArrayList<ToPayMergingItemVo> items = pay.getParcelableArrayListExtra("selectedToPayItemList");
        assertEquals(2, items.size());
        assertEquals("F1002", items.get(1).feeNo);

        // right_tv switches the home screen to its paid page, whose fragment page then finds.
        home.findViewById(R.id.right_tv).performClick();
        RecyclerView paid = page(home, PayedFragment.class).findViewById(R.id.recyclerview);
        await(() -> paid.getAdapter().getItemCount() >= 2);
        assertEquals("FP202611200001", text(CommonTestApp.row(paid, 0), R.id.receipt_num_tv));
        assertEquals("胸部X线", text(CommonTestApp.row(paid, 1), R.id.item_name_tv));
        CommonTestApp.row(paid, 0).findViewById(R.id.qr_code_iv).performClick();
        // The receipt's QR icon opens a dialog rather than a screen, so it is checked through
        // ShadowDialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The un-executed filter hides every paid row here and the all filter restores them; idle,
        // not await, must finish each reload because the count is read once.
        tap(home.findViewById(R.id.un_executed_tv));
        idle();
        assertEquals(0, paid.getAdapter().getItemCount());
        tap(home.findViewById(R.id.all_tv));
        idle();
        CommonTestApp.row(paid, 0).performClick();
        // A paid row requests the /mzfy/MzfyDetailActivity route, checked only as a request
        // without building that screen.
        CommonTestApp.assertRequested("/mzfy/MzfyDetailActivity");
    }

    @Test
    public void selectedFeesArePaidOnlineAndMoveToPaid() throws Exception {
        // Outpatient type 1, fee type 4, items of 20 and 35.5; the 55.50 awaited below is their
        // sum.
        JSONObject fee = fee(1, "4", 20, 35.5);
        PayOnLineActivity pay = CommonTestApp.open(ARouter.getInstance().build("/pay/PayOnLineActivity")
                .withParcelable("familyVo", family)
                .withParcelableArrayList("selectedToPayItemList", selected(fee)), PayOnLineActivity.class);
        RadioGroup types = pay.findViewById(R.id.paylib_pay_type_group);
        // Waits on both the pay type list and the amount, so neither check runs against a
        // half-loaded screen.
        await(() -> types.getChildCount() == 1 && text(pay, R.id.pay_amount_tv).contains("55.50"));

        tap(pay.findViewById(R.id.confirm_tv));
        // Confirming with no pay type chosen is refused by toast before any payment starts.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        ((RadioButton) types.getChildAt(0)).performClick();
        // The SDK result is queued and the server's next trade prepared before confirming, so one
        // tap carries the payment through to PaySuccessActivity.
        HPayAPIFactory.setNextResultForTest("1001", "支付成功");
        PayEndpoints.payNextTradeByChannel(CommonTestApp.server);
        tap(pay.findViewById(R.id.confirm_tv));
        Intent success = CommonTestApp.nextStarted();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(pay.isFinishing());

        PayHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/pay/PayHomeActivity")
                .withInt("source", 1)
                .withParcelable("inputFamilyVo", family), PayHomeActivity.class);
        RecyclerView paid = page(home, PayedFragment.class).findViewById(R.id.recyclerview);
        await(() -> paid.getAdapter().getItemCount() >= 2);
        // fee is the object added to the table, so payStatus 1 here shows the server marked that
        // row paid.
        assertEquals(1, fee.getIntValue("payStatus"));
        tap(home.findViewById(R.id.today_tv));
        idle();
        // The today filter leaves three rows, with the new fee first, identified by its invoice
        // number.
        assertEquals(3, paid.getAdapter().getItemCount());
        assertEquals(fee.getString("invoiceNumber"), text(CommonTestApp.row(paid, 0), R.id.receipt_num_tv));
    }

    @Test
    public void cloudHerbalPrescriptionIsOfferedDecoctionByTheHospitalPharmacy() throws Exception {
        PayHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/pay/PayHomeActivity")
                .withBoolean("isCloud", true).withParcelable("inputFamilyVo", family), PayHomeActivity.class);
        RecyclerView toPay = page(home, ToPayFragment.class).findViewById(R.id.recyclerview);
        await(() -> toPay.getAdapter().getItemCount() >= 2);
        View herbal = null;
        // Scans for the herbal fee-type row; if several match the last wins, and if none match
        // herbal stays null and the click below throws.
        for (int i = 0; i < toPay.getAdapter().getItemCount(); i++) {
            if ("中草药".equals(text(CommonTestApp.row(toPay, i), R.id.fee_type_name_tv))) {
                herbal = CommonTestApp.row(toPay, i);
            }
        }
        herbal.findViewById(R.id.select_iv).performClick();
        // Confirming this cloud selection starts RemoteServicePayDetailActivity instead of
        // PayOnLineActivity.
        tap(home.findViewById(R.id.confirm_tv));
        Intent next = CommonTestApp.nextStarted();
        assertEquals(RemoteServicePayDetailActivity.class.getName(), next.getComponent().getClassName());
        RemoteServicePayDetailActivity order = Robolectric.buildActivity(RemoteServicePayDetailActivity.class, next).setup().get();
        // The receiver line fills after a load, so it is awaited before any other step.
        await(() -> text(order, R.id.receiver_info_tv).startsWith("张三"));

        // Granted before the store picker opens, so it is built with location permission already
        // held.
        shadowOf(order.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(order.findViewById(R.id.dispatch_drug_unit_tv));
        SelectDispatchDrugUnitActivity select = Robolectric.buildActivity(SelectDispatchDrugUnitActivity.class, CommonTestApp.nextStarted()).setup().get();
        RecyclerView storeList = select.findViewById(R.id.recyclerview);
        await(() -> storeList.getAdapter().getItemCount() == 2);
        // Store order is not fixed, so the hospital pharmacy's index is found by name; when row 0
        // does not match, row 1 is assumed.
        int hospitalStore = text(CommonTestApp.row(storeList, 0), R.id.hosp_name_tv).equals("示例市人民医院药房") ? 0 : 1;
        CommonTestApp.row(storeList, hospitalStore).performClick();
        // The decoction price view may not exist until the store choice is applied, so its
        // presence is part of the wait.
        await(() -> order.findViewById(R.id.boil_drug_unit_price_tv) != null && "(2.50元/剂)".equals(text(order, R.id.boil_drug_unit_price_tv)));
        assertTrue(text(order, R.id.boil_drug_cost_tv).contains("7.50"));
    }

    @Test
    public void cloudDrugsSentByExpressWithACarrierAndItsFare() throws Exception {
        // Outpatient type 2, fee type 1, items 18.5 and 12, so the drugs total 30.50.
        JSONObject fee = fee(2, "1", 18.5, 12);
        RemoteServicePayDetailActivity order = CommonTestApp.open(ARouter.getInstance().build("/pay/RemoteServicePayDetailActivity")
                .withParcelable("familyVo", family)
                .withParcelableArrayList("selectedToPayItemList", selected(fee)), RemoteServicePayDetailActivity.class);
        await(() -> text(order, R.id.receiver_info_tv).startsWith("张三"));
        // Delivery mode, dispatch store and a carrier already show values before anything is
        // chosen.
        assertEquals("快递配送", text(order, R.id.send_type_tv));
        assertEquals("示例市人民医院药房", text(order, R.id.dispatch_drug_unit_tv));
        assertEquals("顺丰速运", text(order, R.id.express_company_tv));

        // The pay button looks filled, yet tapping it with only the preset values is refused by a
        // toast asking for a carrier.
        CommonTestApp.assertFilled(order.findViewById(R.id.pay_now_tv));
        tap(order.findViewById(R.id.pay_now_tv));
        assertEquals("请选择物流单位", ShadowToast.getTextOfLatestToast());

        shadowOf(order.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(order.findViewById(R.id.dispatch_drug_unit_tv));
        Intent stores = CommonTestApp.nextStarted();
        assertEquals(SelectDispatchDrugUnitActivity.class.getName(), stores.getComponent().getClassName());
        SelectDispatchDrugUnitActivity select = Robolectric.buildActivity(SelectDispatchDrugUnitActivity.class, stores).setup().get();
        RecyclerView storeList = select.findViewById(R.id.recyclerview);
        await(() -> storeList.getAdapter().getItemCount() == 2);
        int hospitalStore = text(CommonTestApp.row(storeList, 0), R.id.hosp_name_tv).equals("示例市人民医院药房") ? 0 : 1;
        // The hospital store's row repeats the drugs total of 30.50.
        assertTrue(text(CommonTestApp.row(storeList, hospitalStore), R.id.drug_total_fee_tv).contains("30.50"));
        CommonTestApp.row(storeList, hospitalStore).performClick();
        // Picking a store finishes the picker, handing the choice back to the order screen.
        assertTrue(select.isFinishing());

        tap(order.findViewById(R.id.express_company_tv));
        // The carrier list is awaited as a showing AlertDialog before its items are read.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog carriers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("中国邮政EMS", carriers.getListView().getAdapter().getItem(1));
        // Choosing the first carrier sets a 16.00 fare, and the total becomes 30.50 + 16.00 =
        // 46.50.
        shadowOf(carriers).clickOnItem(0);
        await(() -> text(order, R.id.express_cost_tv).contains("16.00"));
        assertTrue(text(order, R.id.total_cost_tv).contains("46.50"));

        tap(order.findViewById(R.id.pay_now_tv));
        Intent pay = CommonTestApp.nextStarted();
        assertEquals(PayOnLineActivity.class.getName(), pay.getComponent().getClassName());
        // The last drugOrders row is the order pay_now just saved, holding the chosen carrier's
        // delivery mode code and status 1.
        JSONObject saved = CommonTestApp.server.data.getJSONArray("drugOrders").getJSONObject(CommonTestApp.server.data.getJSONArray("drugOrders").size() - 1);
        assertEquals("SF", saved.getString("deliveryModeCode"));
        assertEquals(1, saved.getIntValue("status"));

        PayOnLineActivity online = Robolectric.buildActivity(PayOnLineActivity.class, pay).setup().get();
        await(() -> text(online, R.id.pay_amount_tv).contains("46.50"));
        // The tip holds a countdown from 30 minutes; the pattern accepts 00:30:00 or any 00:29:ss,
        // allowing up to a minute before it is read.
        assertTrue(text(online, R.id.cloud_pay_tips_tv).matches(".*00:(30:00|29:\\d\\d).*"));
    }

    @Test
    public void decoctionConfirmedForAPharmacyWithoutDecoctionIsRefusedWithoutACrash() throws Exception {
        // The sixth seeded fee row is selected as it stands, without adding a fee.
        RemoteServicePayDetailActivity order = CommonTestApp.open(ARouter.getInstance().build("/pay/RemoteServicePayDetailActivity")
                .withParcelable("familyVo", family)
                .withParcelableArrayList("selectedToPayItemList", selected(CommonTestApp.server.table("outpatientFees").getJSONObject(5))), RemoteServicePayDetailActivity.class);
        await(() -> text(order, R.id.receiver_info_tv).startsWith("张三"));
        shadowOf(order.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(order.findViewById(R.id.dispatch_drug_unit_tv));
        SelectDispatchDrugUnitActivity select = Robolectric.buildActivity(SelectDispatchDrugUnitActivity.class, CommonTestApp.nextStarted()).setup().get();
        RecyclerView storeList = select.findViewById(R.id.recyclerview);
        await(() -> storeList.getAdapter().getItemCount() == 2);
        // The other store is chosen by name this time, the pharmacy that the tip then marks as
        // unable to decoct.
        int pharmacy = text(CommonTestApp.row(storeList, 0), R.id.hosp_name_tv).equals("海府路康民大药房") ? 0 : 1;
        CommonTestApp.row(storeList, pharmacy).performClick();
        // The unsupported tip view exists only once the store choice is applied, so await polls
        // for it being non-null.
        await(() -> order.findViewById(R.id.boil_unsupport_tip) != null);

        // pay_now opens the decoction dialog; choosing decoction and confirming must end in the
        // refusal toast, and the test passes as long as it arrives without a crash.
        tap(order.findViewById(R.id.pay_now_tv));
        Dialog boil = ShadowDialog.getLatestDialog();
        boil.findViewById(R.id.boil_iv).performClick();
        boil.findViewById(R.id.confirm_tv).performClick();
        await(() -> "该配药单位不支持代煎".equals(ShadowToast.getTextOfLatestToast()));
    }
}
