/*
 * Checks smart triage from the patient form, through the triage web page, to departments. The form
 * is opened through ARouter, and its date dialog is driven through its first NumberPicker, found
 * by a depth-first search of the dialog's views. The triage page's WebViewClient then receives
 * dept links whose code matches zero, one or several departments.
 */
package com.dallavan.intelligent;

import static com.dallavan.common.CommonTestApp.assertFilled;
import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.common.CommonTestApp.row;
import static com.dallavan.family.FamilyTestApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.model.DeptVo;
import com.dallavan.intelligent.activity.IntelligentActivity;
import com.dallavan.intelligent.activity.IntelligentPatientInfoActivity;
import com.dallavan.intelligent.activity.IntelligentSelectDeptActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Smart triage: sex and birth date (prefilled from the login user), the triage page, and the
 * departments matched to the code the page picks: one opens its doctors, several a choice, none a
 * toast.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentJobsTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
    }

    @Test
    public void triagePageLeadsToTheMatchedDepartments() throws Exception {
        IntelligentPatientInfoActivity info = open(ARouter.getInstance().build("/intelligent/IntelligentPatientInfoActivity"),
                IntelligentPatientInfoActivity.class);
        assertEquals("1990-01-01", ((TextView) info.findViewById(R.id.birthday_tv)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.male_select_iv).getVisibility());

        info.findViewById(R.id.birthday_layout).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker unchanged is rejected with a toast that refuses today and later
        // dates.
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("无法选择今天及以后的日期", ShadowToast.getTextOfLatestToast());
        // picker is reused after the second tap, so the test relies on the form showing the same
        // dialog again.
        info.findViewById(R.id.birthday_layout).performClick();
        // The first NumberPicker found depth-first in the dialog is taken as the year.
        NumberPicker year = firstPicker(picker.getWindow().getDecorView());
        year.setValue(2000);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(((TextView) info.findViewById(R.id.birthday_tv)).getText().toString().startsWith("2000-"));

        info.findViewById(R.id.female_iv).performClick();
        assertFilled(info.findViewById(R.id.confirm_tv));
        click(info.findViewById(R.id.confirm_tv));
        Intent page = nextStarted();
        // Choosing female puts gender=2 at the front of the page's query, followed by ageMonth.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith("https://h5.witspring.com/examplehosp/view/home?gender=2&ageMonth="));
        IntelligentActivity triage = Robolectric.buildActivity(IntelligentActivity.class, page).setup().get();
        WebView web = triage.findViewById(com.dallavan.common.R.id.web_view);

        // NK matches two departments, so a choice screen is started instead of a doctor list. Its
        // row 1 leads to the doctor list with departmentId 0102.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bgys://dept?ksCode=NK&ksName=内科"));
        Intent choice = nextStarted();
        IntelligentSelectDeptActivity select = Robolectric.buildActivity(IntelligentSelectDeptActivity.class, choice).setup().get();
        RecyclerView depts = select.findViewById(R.id.recyclerview);
        assertEquals(2, depts.getAdapter().getItemCount());
        assertEquals("呼吸内科", ((TextView) row(depts, 1).findViewById(R.id.dept_tv)).getText().toString());
        row(depts, 1).performClick();
        Intent doctors = nextStarted();
        assertEquals("com.dallavan.appoint.activity.DocListActivity", doctors.getComponent().getClassName());
        assertEquals("0102", ((DeptVo) doctors.getParcelableExtra("deptVo")).departmentId);

        // A code with one match skips the choice and opens that department's doctors directly.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bgys://dept?ksCode=XXGNK&ksName=心血管内科");
        assertEquals("0101", ((DeptVo) nextStarted().getParcelableExtra("deptVo")).departmentId);

        // With no match the page ends in a toast, which arrives only after the backend answers,
        // hence the wait.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bgys://dept?ksCode=EK&ksName=儿科");
        await(() -> "未查询到科室信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search that returns the first NumberPicker among the view and its descendants,
     * or null if there is none.
     */
    private static NumberPicker firstPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = firstPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
