package com.dallavan.healthrecord;

import static com.dallavan.common.CommonTestApp.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.healthrecord.activity.HealthRecordHomeActivity;
import com.dallavan.healthrecord.activity.InPatientDetailActivity;
import com.dallavan.healthrecord.activity.OutPatientDetailActivity;
import com.dallavan.healthrecord.view.CustomSlidingTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J45, visit records: the list by type (first tab from optype), an outpatient visit's record page,
 * prescriptions and treatments, and an inpatient stay's admission note and costs.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        FamilyVo self = UserSession.getSelfFamily();
        self.patientcode = "P0001001";
        CacheManager.getInstance().put("SelectedFamilyVo", self);
    }

    /**
     * The list of the page the pager shows.
     */
    private static RecyclerView shownList(FragmentActivity activity, ViewPager pager) {
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        Fragment shown = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint())
                .findFirst().get();
        return shown.getView().findViewById(R.id.recyclerview);
    }

    private static String tab(CustomSlidingTabLayout tabs, int position) {
        return ((TextView) tabs.getChildAt(position)).getText().toString();
    }

    @Test
    public void visitsByTypeAndTheirDetails() throws Exception {
        HealthRecordHomeActivity home = CommonTestApp.open(ARouter.getInstance().build("/healthrecord/HealthRecordHomeActivity").withInt("optype", 1), HealthRecordHomeActivity.class);
        ViewPager pager = home.findViewById(R.id.fragment_viewpager);
        assertEquals(1, pager.getCurrentItem());
        await(() -> shownList(home, pager).getAdapter().getItemCount() == 1);

        CommonTestApp.row(shownList(home, pager), 0).performClick();
        OutPatientDetailActivity outpatient = Robolectric.buildActivity(OutPatientDetailActivity.class, CommonTestApp.nextStarted()).setup().get();
        CustomSlidingTabLayout tabs = outpatient.findViewById(R.id.record_detail_tablayout);
        await(() -> tabs.getChildCount() == 5);
        assertEquals("门诊病历", tab(tabs, 0));
        ViewPager detailPager = outpatient.findViewById(R.id.record_detail_fragment_vp);
        tabs.getChildAt(1).performClick();
        await(() -> shownList(outpatient, detailPager).getAdapter().getItemCount() == 2);
        tabs.getChildAt(4).performClick();
        await(() -> shownList(outpatient, detailPager).getAdapter().getItemCount() == 1);

        pager.setCurrentItem(0);
        await(() -> shownList(home, pager).getAdapter().getItemCount() == 3);
        CommonTestApp.row(shownList(home, pager), 2).performClick();
        InPatientDetailActivity inpatient = Robolectric.buildActivity(InPatientDetailActivity.class, CommonTestApp.nextStarted()).setup().get();
        CustomSlidingTabLayout inTabs = inpatient.findViewById(R.id.record_detail_tablayout);
        await(() -> inTabs.getChildCount() == 4);
        assertEquals("入院记录", tab(inTabs, 0));
        inTabs.getChildAt(3).performClick();
        ViewPager inPager = inpatient.findViewById(R.id.record_detail_fragment_vp);
        await(() -> shownList(inpatient, inPager).getAdapter().getItemCount() == 2);
    }
}
