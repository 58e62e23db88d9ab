/*
 * Robolectric tests of the report screens, run against the test server. setUp clears the selected
 * patient so the report home starts with none, and turns on the static guide flag; tearDown resets
 * that flag because it outlives the test. Each list and detail screen is built from the intent
 * recorded by the previous click. The last test hosts the report list fragment the visit records
 * embed in a bare activity and opens a detail from it.
 */
package com.dallavan.report;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.common.CommonTestApp.row;
import static com.dallavan.family.FamilyTestApp.click;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.AppConfig;
import com.dallavan.common.CommonTestApp;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.report.activity.CheckDetailActivity;
import com.dallavan.report.activity.CheckReportActivity;
import com.dallavan.report.activity.InspectDetailActivity;
import com.dallavan.report.activity.InspectReportActivity;
import com.dallavan.report.activity.ReportHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Reports: the report home with the patient picked in the family picker, the lab list paged
 * and its detail with abnormal marks, the imaging list and detail with its image link, and the
 * list the visit records embed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // The cast to Object picks the put overload that takes an Object. The null entry leaves
        // the home with no patient, so the first report tap is refused.
        CacheManager.getInstance().put("SelectedFamilyVo", (Object) null);
        // The guide flag makes the lab detail show its guide link.
        AppConfig.guideEnabled = true;
    }

    @After
    public void tearDown() {
        AppConfig.guideEnabled = false;
    }

    @Test
    public void labReportsOfThePickedPatientArePagedAndShowTheirAbnormalResults() throws Exception {
        // Source 1 gives the outpatient title.
        ReportHomeActivity home = open(ARouter.getInstance().build("/report/ReportHomeActivity").withInt("source", 1), ReportHomeActivity.class);
        assertEquals("门诊报告", ((TextView) home.findViewById(R.id.title_tv)).getText().toString());
        click(home.findViewById(R.id.inspect_layout));
        // Without a picked patient, the lab tile only shows this toast.
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());

        click(home.findViewById(R.id.change_family_layout));
        Intent picker = nextStarted();
        ChangeFamilyActivity family = Robolectric.buildActivity(ChangeFamilyActivity.class, picker).setup().get();
        RecyclerView members = family.findViewById(R.id.recyclerview);
        await(() -> members.getAdapter().getItemCount() > 0);
        // Picking the first member returns to the home and fills in its name.
        click(row(members, 0).findViewById(R.id.family_group_layout));
        assertEquals("张三", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());

        click(home.findViewById(R.id.inspect_layout));
        InspectReportActivity list = Robolectric.buildActivity(InspectReportActivity.class, nextStarted()).setup().get();
        RecyclerView reports = list.findViewById(R.id.recyclerview);
        // The first page brings at least ten reports.
        await(() -> reports.getAdapter().getItemCount() >= 10);
        assertEquals("血常规", ((TextView) row(reports, 0).findViewById(R.id.item_name_tv)).getText().toString());
        assertEquals("2026-12-11", ((TextView) row(reports, 0).findViewById(R.id.date_tv)).getText().toString());
        // Laying the list out 4000 pixels tall puts every loaded row on screen, which reaches the
        // end and loads the next page. The last page ends with the all-loaded toast. The second
        // layout binds the newly added row, so position 10 has a view holder: 10 + 1 = 11 rows.
        reports.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        reports.layout(0, 0, 480, 4000);
        await(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast()));
        reports.layout(0, 0, 480, 4000);
        assertEquals(11, reports.getAdapter().getItemCount());
        assertEquals("心肌酶谱", ((TextView) reports.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.item_name_tv)).getText().toString());

        click(row(reports, 0));
        InspectDetailActivity detail = Robolectric.buildActivity(InspectDetailActivity.class, nextStarted()).setup().get();
        RecyclerView items = detail.findViewById(R.id.recyclerview);
        await(() -> items.getAdapter().getItemCount() == 3);
        assertEquals("张三", ((TextView) detail.findViewById(R.id.patient_name_tv)).getText().toString());
        TextView high = row(items, 0).findViewById(R.id.result_tv);
        assertEquals("11.210^9/L ↑", high.getText().toString());
        // The raised result is tinted red from its first character on.
        assertEquals(ContextCompat.getColor(detail, R.color.red), ((android.text.Spanned) high.getText())
                .getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // A low result ends with a down arrow.
        assertEquals("98g/L ↓", ((TextView) row(items, 1).findViewById(R.id.result_tv)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.guide_tv).getVisibility());
        click(detail.findViewById(R.id.guide_tv));
        // The guide opens through WeChat. The test environment has no WeChat, so a toast appears
        // instead.
        await(() -> "没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imagingReportShowsItsContentsAndOpensTheImage() throws Exception {
        // The first contact in the server table is cached as the patient directly, bypassing the
        // picker.
        CacheManager.getInstance().put("SelectedFamilyVo", com.alibaba.fastjson.JSON.toJavaObject(
                CommonTestApp.server.table("contacts").getJSONObject(0), com.dallavan.common.model.FamilyVo.class));
        ReportHomeActivity home = open(ARouter.getInstance().build("/report/ReportHomeActivity").withInt("source", 1), ReportHomeActivity.class);
        click(home.findViewById(R.id.check_layout));
        CheckReportActivity list = Robolectric.buildActivity(CheckReportActivity.class, nextStarted()).setup().get();
        RecyclerView reports = list.findViewById(R.id.recyclerview);
        await(() -> reports.getAdapter().getItemCount() == 2);
        assertEquals("胸部CT平扫", ((TextView) row(reports, 0).findViewById(R.id.item_name_tv)).getText().toString());
        assertEquals("2026-12-11 09:10", ((TextView) row(reports, 0).findViewById(R.id.date_tv)).getText().toString());

        click(row(reports, 0));
        CheckDetailActivity detail = Robolectric.buildActivity(CheckDetailActivity.class, nextStarted()).setup().get();
        RecyclerView contents = detail.findViewById(R.id.recyclerview);
        // The imaging detail's contents come as four rows, the third being the findings text.
        await(() -> contents.getAdapter().getItemCount() == 4);
        assertEquals("胸部CT平扫未见明显异常。", ((TextView) row(contents, 2).findViewById(R.id.item_content_tv)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.yxcx_iv).getVisibility());
        detail.findViewById(R.id.yxcx_iv).performClick();
        Intent image = nextStarted();
        // The image link opens the common web handler with the report's viewer URL.
        assertEquals("com.dallavan.common.activity.common.WebUriHandlerActivity", image.getComponent().getClassName());
        assertEquals("https://pacs.example/view?requestId=JC20261211001", image.getStringExtra("url"));
    }

    @Test
    public void visitRecordListOpensTheDetailWithItsSource() throws Exception {
        // The fragment is made through its route with a visit number, hospital code and source 2,
        // then added to a bare activity. It is marked visible, as a pager would mark it, before
        // waiting for its rows.
        Fragment fragment = (Fragment) ARouter.getInstance().build("/report/InspectReportFragment")
                .withString("emergencyNumber", "ZY20261210001").withString("hospitalCode", "460631436")
                .withInt("source", 2).navigation();
        FragmentActivity host = Robolectric.buildActivity(BaseLoadingActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        RecyclerView reports = fragment.getView().findViewById(R.id.recyclerview);
        await(() -> reports.getAdapter().getItemCount() == 1);
        assertEquals("术前八项", ((TextView) row(reports, 0).findViewById(R.id.name_tv)).getText().toString());
        click(row(reports, 0));
        Intent intent = nextStarted();
        // The fragment passes its source on to the detail screen.
        assertEquals(2, intent.getIntExtra("source", 0));
        InspectDetailActivity detail = Robolectric.buildActivity(InspectDetailActivity.class, intent).setup().get();
        RecyclerView items = detail.findViewById(R.id.recyclerview);
        await(() -> items.getAdapter().getItemCount() == 1);
        // A qualitative result is shown as plain text with no arrow.
        assertEquals("阴性", ((TextView) row(items, 0).findViewById(R.id.result_tv)).getText().toString());
    }
}
