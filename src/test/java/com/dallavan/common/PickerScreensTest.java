/*
 * Drives three routed screens under Robolectric against the test server that CommonTestApp.start
 * prepares. Each test builds an ARouter postcard, opens the screen with CommonTestApp.open and
 * waits with await for asynchronous loading. It then taps a RecyclerView row or inspects a view.
 * The instance sits on the default EventBus between setUp and tearDown, so onEvent collects every
 * Event posted during a test into events, which the dictionary test reads by index.
 */
package com.dallavan.common;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.common.CommonTestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.activity.SelectHospAreaActivity;
import com.dallavan.common.activity.common.CommonDictionaryActivity;
import com.dallavan.common.activity.common.ImgActivity;
import com.dallavan.common.model.HospAreaVo;
import com.dallavan.common.model.dictionary.DictionaryChildVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pickers and the image viewer, each opened by its route: the dictionary list, the hospital
 * area list, and the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time and index 0
     * is the first event of the current test.
     */
    private final List<Event> events = new ArrayList<>();

    /**
     * EventBus finds this method by the annotation and delivers every Event whatever its tag; the
     * tests check the tag afterwards.
     */
    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // Registration comes after start, so events posted while the app starts are not recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so unregistering stops it from delivering to this
        // finished instance.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void dictionaryTapPostsTheChoiceAndCloses() throws Exception {
        CommonDictionaryActivity screen = open(ARouter.getInstance().build("/common/DictionaryActivity")
                .withString("dictionaryId", "maritals")
                .withString("toolbarTitle", "婚姻状况"), CommonDictionaryActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The list is filled asynchronously from the server's dictionary, so the test polls until
        // the adapter holds all four entries before touching a row.
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("婚姻状况", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());

        // Row 1 is the second entry; after the tap, its posted DictionaryChildVo must carry IDX
        // 20.
        View married = row(list, 1);
        assertEquals("已婚", ((TextView) married.findViewById(R.id.item_tv)).getText().toString());
        married.performClick();
        // Runs the pending main-looper work, so the click handler's post and finish have happened
        // before the asserts.
        idle();
        assertEquals("DictionarySelected", events.get(0).tag);
        assertEquals("20", ((DictionaryChildVo) events.get(0).data).IDX);
        // The screen closes itself after posting, so the caller receives the choice only through
        // the event.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownDictionaryShowsTheServerMessage() throws Exception {
        // This id is not in the server's dictionaries, so the server answers with an error whose
        // message the screen shows as a toast.
        CommonDictionaryActivity screen = open(ARouter.getInstance().build("/common/DictionaryActivity")
                .withString("dictionaryId", "marital"), CommonDictionaryActivity.class);
        await(() -> "字典marital不存在".equals(ShadowToast.getTextOfLatestToast()));
        // On the error path the adapter stays empty.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void areaTapOpensTheAppointmentNotice() throws Exception {
        // The area list comes from the server's hospitalAreas table and reaches the screen as a
        // parcelable extra, so rows match the server data.
        ArrayList<HospAreaVo> areas = new ArrayList<>(JSON.parseArray(
                CommonTestApp.server.table("hospitalAreas").toJSONString(), HospAreaVo.class));
        SelectHospAreaActivity screen = open(ARouter.getInstance().build("/common/SelectHospAreaActivity")
                .withParcelableArrayList("hospAreaList", areas), SelectHospAreaActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        View east = row(list, 1);
        assertEquals("示例市人民医院(东院)", ((TextView) east.findViewById(R.id.hospital_area_name_tv)).getText().toString());
        // Without an operation extra, a tap goes to the appointment notice; assertRequested checks
        // that this route path was requested.
        east.performClick();
        idle();
        CommonTestApp.assertRequested("/appoint/AppointNoticeActivity");
    }

    @Test
    public void guideOpensTheWeChatMiniProgramWhereTheAreaHasNavigation() throws Exception {
        ArrayList<HospAreaVo> areas = new ArrayList<>(JSON.parseArray(
                CommonTestApp.server.table("hospitalAreas").toJSONString(), HospAreaVo.class));
        // With operation set to guide, the same kind of tap leads to navigation instead of the
        // appointment notice.
        SelectHospAreaActivity screen = open(ARouter.getInstance().build("/common/SelectHospAreaActivity")
                .withString("operation", "guide")
                .withParcelableArrayList("hospAreaList", areas), SelectHospAreaActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        row(list, 0).performClick();
        // Row 0 has navigation, so the screen hands a request to the WeChat SDK; the test waits
        // for the SDK's logged sendReq failure under its tag as evidence that the request reached
        // it.
        await(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));

        row(list, 1).performClick();
        // Row 1 has no navigation, so the screen shows this toast instead.
        await(() -> "暂未开通导航功能".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imageViewerShowsThePicture() throws Exception {
        // The image URL is the server's captcha endpoint, used here as a source of a real picture.
        ImgActivity screen = open(ARouter.getInstance().build("/common/ImgActivity")
                .withString("imageUrl", CommonTestApp.server.getHost() + "/base-service/api/securityCodeImage/getCheckCodeImg?phoneNo=13800000001"),
                ImgActivity.class);
        ImageView picture = screen.findViewById(R.id.zoom_iv);
        await(() -> picture.getDrawable() != null);
        // Width divided by height must be 2.5 within 0.01, e.g. 250 by 100 pixels, which shows
        // that the decoded image reached the zoom view.
        assertEquals(2.5, picture.getDrawable().getIntrinsicWidth() / (double) picture.getDrawable().getIntrinsicHeight(), 0.01);
    }
}
