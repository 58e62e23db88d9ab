/*
 * Drives the operation search screens under Robolectric. Each test enters through
 * OperationSearchHelper the way the links do, takes the started Intent from
 * CommonTestApp.nextStarted, builds that activity itself, and polls views with await until the
 * asynchronous loads settle. openHome, choose, fragment and list wrap the steps every test
 * repeats: opening the home screen, handing back a chosen family member, and finding the showing
 * page's RecyclerView. The order matters because Robolectric only records started activities, so
 * each screen exists only after the test builds it from the captured Intent.
 */
package com.dallavan.operationsearch;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.hlwyy.pub.helper.OperationSearchHelper;
import com.dallavan.operationsearch.config.OperationConfig;
import com.dallavan.operationsearch.fragment.OperationCurrentFragment;
import com.dallavan.operationsearch.fragment.OperationHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Operation search as the links 032000/032001 open it (OperationSearchHelper.loginAndOpen)
 * and as 032002 opens the detail, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationSearchJobsTest {

    /**
     * The route given to loginAndOpen; openHome then checks that the started Intent resolves to
     * OperationSearchHomeActivity.
     */
    private static final String HOME = "/operationsearch/HomeActivity";

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    @Test
    public void searchOperationsOfTheChosenPatient() throws Exception {
        OperationSearchHomeActivity home = openHome();
        assertEquals("手术查询", text(home.getWindow().getDecorView(), R.id.toolbar_title_tv));
        View switchButton = home.findViewById(R.id.switch_btn);
        // With no patient chosen yet, the switch button is INVISIBLE but keeps its layout space;
        // the test clicks it only after choose has handed back a member.
        assertEquals(View.INVISIBLE, switchButton.getVisibility());

        choose(home, family("张三", "460100199001011230"));
        assertEquals("张三", ((TextView) home.findViewById(R.id.patient_name_tv)).getText().toString());
        // list idles pending fragment work and asserts the RecyclerView is shown, so this also
        // proves the current page is the one displayed first.
        RecyclerView current = list(home, OperationCurrentFragment.class);
        // The rows load asynchronously, so the count is polled rather than read once; one row
        // means exactly one current operation for this patient.
        await(() -> current.getAdapter().getItemCount() == 1);
        View currentRow = row(current, 0);
        assertEquals("腹腔镜胆囊切除术", text(currentRow, R.id.operation_name_tv));
        assertEquals("手术时间：2026-12-20 09:00", text(currentRow, R.id.operation_time_tv));
        assertEquals("手术地点：住院部五楼手术室", text(currentRow, R.id.operation_location_tv));

        // The same button toggles between the two pages: one click here moves to history, and
        // listsSplitByStatus clicks it again to return to current.
        switchButton.performClick();
        RecyclerView history = list(home, OperationHistoryFragment.class);
        await(() -> history.getAdapter().getItemCount() == 1);
        View historyRow = row(history, 0);
        assertEquals("白内障超声乳化术", text(historyRow, R.id.operation_name_tv));
        assertEquals("已完成", text(historyRow, R.id.operation_state_tv));

        // Tapping a history row starts OperationDetailActivity; Robolectric only records the
        // Intent, so the test builds the activity from it to check the detail of the listed
        // operation.
        historyRow.performClick();
        Intent intent = CommonTestApp.nextStarted();
        assertEquals(OperationDetailActivity.class.getName(), intent.getComponent().getClassName());
        OperationDetailActivity detail = Robolectric.buildActivity(OperationDetailActivity.class, intent).setup().get();
        // The doctor field fills only after the detail request returns, so it is awaited first and
        // the other fields are read directly afterwards.
        await(() -> "赵明".equals(text(detail.getWindow().getDecorView(), R.id.operation_doctor_tv)));
        assertEquals("张三", text(detail.getWindow().getDecorView(), R.id.patient_name_tv));
        assertEquals("术后一周复查", text(detail.getWindow().getDecorView(), R.id.operation_note_tv));
    }

    /**
     * The current list keeps every status but 11 and shows the empty state when the patient has
     * none; the history list keeps status 11 only; an expired session shows the error state.
     */
    @Test
    public void listsSplitByStatus() throws Exception {
        // Opening with a member already passed skips the picker, as a link carrying the previously
        // chosen family does.
        OperationSearchHomeActivity home = openHome(family("李四", "460100198505052345"));
        RecyclerView current = list(home, OperationCurrentFragment.class);
        await(() -> current.getAdapter().getItemCount() == 1);
        assertEquals("膝关节镜检查术", text(row(current, 0), R.id.operation_name_tv));
        View switchButton = home.findViewById(R.id.switch_btn);
        switchButton.performClick();
        Fragment historyFragment = fragment(home, OperationHistoryFragment.class);
        // For this patient history is empty: the refresh layout stays VISIBLE with zero rows and
        // the empty view GONE, unlike the current page below, which shows its empty view.
        await(() -> historyFragment.getView().findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE
                && ((RecyclerView) historyFragment.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, historyFragment.getView().findViewById(R.id.empty_view).getVisibility());

        // Switching back to current before choosing a new member, so the empty state is checked on
        // the page actually showing.
        switchButton.performClick();
        choose(home, family("王五", "460100197001010000"));
        Fragment currentFragment = fragment(home, OperationCurrentFragment.class);
        await(() -> currentFragment.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // Changing the token after the lists have loaded affects only the next request; choosing a
        // member again triggers it, ending in the error view and the session toast.
        OperationConfig.setToken("expired");
        choose(home, family("张三", "460100199001011230"));
        await(() -> currentFragment.getView().findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 032002 opens the detail by id: an id the hospital does not know leaves the screen empty
     * with a notice, a known one shows the operation.
     */
    @Test
    public void detailByOperationId() throws Exception {
        // The detail route is opened directly, so the session and chosen member are set with login
        // alone, without loginAndOpen starting the home screen.
        OperationSearchHelper.login(UserSession.getLoginUser(), family("张三", "460100199001011230"));

        OperationDetailActivity unknown = CommonTestApp.open(ARouter.getInstance().build("/operationsearch/DetailActivity")
                .withString("operationId", "OP-NONE"), OperationDetailActivity.class);
        // An unknown id gives the empty-data toast and leaves the name field at its empty starting
        // text instead of failing.
        await(() -> "返回数据为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(unknown.getWindow().getDecorView(), R.id.operation_name_tv));

        OperationDetailActivity detail = CommonTestApp.open(ARouter.getInstance().build("/operationsearch/DetailActivity")
                .withString("operationId", "OP20261201001"), OperationDetailActivity.class);
        await(() -> "腹腔镜胆囊切除术".equals(text(detail.getWindow().getDecorView(), R.id.operation_name_tv)));
        assertEquals("待手术", text(detail.getWindow().getDecorView(), R.id.operation_state_tv));
        assertEquals("3号手术间", text(detail.getWindow().getDecorView(), R.id.operation_room_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.operation_location_iv).getVisibility());
    }

    private static OperationSearchHomeActivity openHome() throws InterruptedException {
        // A null member means nothing is chosen, which is why searchOperationsOfTheChosenPatient
        // picks one through choose before waiting on a list.
        return openHome(null);
    }

    /**
     * As LinkDispatcher opens 032000 for the logged-in user and the family chosen before (if any).
     */
    private static OperationSearchHomeActivity openHome(FamilyVo chosen) throws InterruptedException {
        // Set before loginAndOpen so the helper and the later family hand-back both see the
        // familyType that choose's comment ties to ChangeFamilyEvent.
        AppConfig.familyType = 3;
        OperationSearchHelper.loginAndOpen(UserSession.getLoginUser(), chosen, HOME);
        // loginAndOpen only starts an Intent; this takes the one it started, and the class
        // assertion fails if another screen was started instead.
        Intent intent = CommonTestApp.nextStarted();
        assertEquals(OperationSearchHomeActivity.class.getName(), intent.getComponent().getClassName());
        OperationSearchHomeActivity home = Robolectric.buildActivity(OperationSearchHomeActivity.class, intent).setup().get();
        // Lets work posted while the activity was set up run before the caller starts asserting.
        CommonTestApp.idle();
        return home;
    }

    /**
     * The user taps the patient bar, the family picker opens, and the host hands the chosen member
     * back (MainTabActivity on ChangeFamilyEvent with familyType 3).
     */
    private static void choose(OperationSearchHomeActivity home, FamilyVo chosen) throws InterruptedException {
        home.findViewById(R.id.choose_famliy_ll).performClick();
        // Clicking the bar must request the family picker route; the picker is never built, and
        // selectPatient delivers the member in its place.
        CommonTestApp.assertRequested("/family/ChangeFamilyActivity");
        OperationSearchHelper.selectPatient(chosen);
    }

    /**
     * Builds a member with only name, card type and id card set; every other field keeps its
     * default.
     */
    private static FamilyVo family(String name, String idcard) {
        FamilyVo family = new FamilyVo();
        family.realname = name;
        family.cardtype = "01";
        family.idcard = idcard;
        return family;
    }

    private static Fragment fragment(OperationSearchHomeActivity home, Class<? extends Fragment> type) {
        // Idling first commits pending fragment transactions from a page switch, since otherwise
        // the newly shown fragment may not yet be in getFragments.
        CommonTestApp.idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Matching is by isInstance, so the first fragment of that type wins; the two page
            // classes differ, so each lookup has one answer.
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // No fragment of the type means the page never appeared, reported as an assertion failure
        // naming it.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static RecyclerView list(OperationSearchHomeActivity home, Class<? extends Fragment> type) {
        RecyclerView list = fragment(home, type).getView().findViewById(R.id.recycler_view);
        // isShown needs the view and every ancestor visible, so this fails when the page exists
        // but sits hidden behind the other tab.
        assertTrue(list.isShown());
        return list;
    }

    private static String text(View parent, int id) {
        // Casts whatever view has the id to TextView; a missing id throws NullPointerException and
        // a non-text view ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
