/*
 * Drives the visit-record screens through Robolectric against the data served by CommonTestApp's
 * server. Before each test, the self family member is given a patient code and cached as the
 * selected family member. The shownList helper lays out a ViewPager and settles its scroll, so the
 * list on the page now in view can be read. Each step then waits until that list holds the
 * expected number of rows. The second test binds one prescription row holder to two groups in
 * turn, so a holder reused for another group is checked without any screen.
 */
package com.dallavan.healthrecord;

import static com.dallavan.common.CommonTestApp.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.healthrecord.activity.HealthRecordHomeActivity;
import com.dallavan.healthrecord.activity.InPatientDetailActivity;
import com.dallavan.healthrecord.activity.OutPatientDetailActivity;
import com.dallavan.healthrecord.adapter.PrescriptionAdapter;
import com.dallavan.healthrecord.model.HealthRecordVo;
import com.dallavan.healthrecord.model.PrescriptionDetailGroupVo;
import com.dallavan.healthrecord.view.CustomSlidingTabLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Visit records: the list by type (first tab from optype), an outpatient visit's record page,
 * prescriptions and treatments, and an inpatient stay (as its route is opened) with its admission
 * note and costs.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // The patient code is set on the self member before that member is put in the cache under
        // the selected-family key.
        FamilyVo self = UserSession.getSelfFamily();
        self.patientcode = "P0001001";
        CacheManager.getInstance().put("SelectedFamilyVo", self);
    }

    /**
     * The list of the page the pager shows, once its scroll to the page is over.
     */
    private static RecyclerView shownList(ViewPager pager) {
        // Measures and lays out the pager at an exact 480 by 800, so its pages get fixed left
        // edges to compare with the scroll offset; at width 480 with no page margin, page 1 sits
        // at left 480.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // Advancing the main looper by a second lets a running page scroll go on, and the two
        // computeScroll calls then move the scroll offset to the scroller's position.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        pager.computeScroll();
        pager.computeScroll();
        // Only the child whose left edge equals the pager's scroll offset is the page in view; if
        // no child matches, null is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.recyclerview);
            }
        }
        return null;
    }

    private static String tab(CustomSlidingTabLayout tabs, int position) {
        return ((TextView) tabs.getChildAt(position)).getText().toString();
    }

    @Test
    public void visitsByTypeAndTheirDetails() throws Exception {
        // Opened with optype 1, which the next assertion shows as page 1 of the pager.
        HealthRecordHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/healthrecord/HealthRecordHomeActivity").withInt("optype", 1), HealthRecordHomeActivity.class);
        ViewPager pager = home.findViewById(R.id.fragment_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // Waits until the list on the page in view has loaded its single record.
        await(() -> shownList(pager).getAdapter().getItemCount() == 1);

        // Tapping the first visit starts the outpatient detail, which is built from the intent
        // CommonTestApp hands back as started.
        CommonTestApp.row(shownList(pager), 0).performClick();
        OutPatientDetailActivity outpatient = Robolectric.buildActivity(OutPatientDetailActivity.class, CommonTestApp.nextStarted()).setup().get();
        assertEquals("36岁", ((TextView) outpatient.findViewById(R.id.patient_age_tv)).getText().toString());
        CustomSlidingTabLayout tabs = outpatient.findViewById(R.id.record_detail_tablayout);
        // The five record tabs only appear once the detail has loaded, so the test waits for them
        // before reading the first tab.
        await(() -> tabs.getChildCount() == 5);
        assertEquals("门诊病历", tab(tabs, 0));
        ViewPager detailPager = outpatient.findViewById(R.id.record_detail_fragment_vp);
        // Each tap turns the detail pager to that tab, and shownList re-reads whichever page is
        // then in view, so the counts are 2 rows on tab 1, then 1 each on tabs 2, 3 and 4.
        tabs.getChildAt(1).performClick();
        await(() -> shownList(detailPager).getAdapter().getItemCount() == 2);
        tabs.getChildAt(2).performClick();
        await(() -> shownList(detailPager).getAdapter().getItemCount() == 1);
        tabs.getChildAt(3).performClick();
        await(() -> shownList(detailPager).getAdapter().getItemCount() == 1);
        tabs.getChildAt(4).performClick();
        await(() -> shownList(detailPager).getAdapter().getItemCount() == 1);

        // The third row of the server's healthRecords table becomes the HealthRecordVo parcelable
        // that the inpatient route takes.
        HealthRecordVo stay = JSON.toJavaObject(CommonTestApp.server.table("healthRecords").getJSONObject(2), HealthRecordVo.class);
        InPatientDetailActivity inpatient = CommonTestApp.open(ARouter.getInstance().build("/healthrecord/InPatientDetailActivity")
                .withParcelable("healthRecordVo", stay), InPatientDetailActivity.class);
        CustomSlidingTabLayout inTabs = inpatient.findViewById(R.id.record_detail_tablayout);
        // The inpatient detail has four tabs; the last one, tapped below, lists 5 rows.
        await(() -> inTabs.getChildCount() == 4);
        assertEquals("入院记录", tab(inTabs, 0));
        inTabs.getChildAt(3).performClick();
        ViewPager inPager = inpatient.findViewById(R.id.record_detail_fragment_vp);
        await(() -> shownList(inPager).getAdapter().getItemCount() == 5);
    }

    @Test
    public void aReusedPrescriptionRowShowsOnlyItsOwnDrugs() {
        // Two groups: type 1 with one drug, and type 2 with an empty drug list.
        List<PrescriptionDetailGroupVo> groups = JSON.parseArray("[{prescriptionType:'1',prescriptionDrugList:[{drugName:'阿莫西林'}]},"
                + "{prescriptionType:'2',prescriptionDrugList:[]}]", PrescriptionDetailGroupVo.class);
        PrescriptionAdapter adapter = new PrescriptionAdapter(RuntimeEnvironment.getApplication(), groups);
        // One holder is created for the view type of position 0 and then bound to both positions,
        // as a recycled row would be; the FrameLayout only serves as the parent for inflating it.
        ViewHolder row = (ViewHolder) adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        // The drug container is looked up once, so both counts below read the same view.
        ViewGroup drugs = row.getView(R.id.flow_layout);
        adapter.bindViewHolder(row, 0);
        assertEquals(1, drugs.getChildCount());
        // Rebinding to the second group must drop the drug left from the first: 1 child after the
        // first bind, 0 after the second, while the type label follows the new group.
        adapter.bindViewHolder(row, 1);
        assertEquals("中成药处方", ((TextView) row.getView(R.id.prescription_type_tv)).getText().toString());
        assertEquals(0, drugs.getChildCount());
    }
}
