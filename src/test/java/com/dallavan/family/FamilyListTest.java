/*
 * Checks the two family screens other modules depend on: choosing the current patient and card,
 * and the family list where a member is added, edited and deleted. The test instance subscribes to
 * the default EventBus in setUp and unsubscribes in tearDown, so events collects everything posted
 * during one test. The first test checks that a choice is posted only once a card is chosen, and
 * that the choice is also cached. The second test takes one new member through the add form, the
 * edit form and deletion, and reads the server's contacts table after each step. The adapter's row
 * count is compared with its count at the start.
 */
package com.dallavan.family;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.idle;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.dialogMessage;
import static com.dallavan.family.FamilyTestApp.clickDialog;
import static com.dallavan.family.FamilyTestApp.pick;
import static com.dallavan.family.FamilyTestApp.pickRegion;
import static com.dallavan.family.FamilyTestApp.row;
import static com.dallavan.family.FamilyTestApp.rowOf;
import static com.dallavan.family.FamilyTestApp.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.family.activity.AddFamilyActivity;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.family.activity.FamilyInfoActivity;
import com.dallavan.family.activity.MyFamilyListActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing the current patient (and card) that other modules wait for, and the family list
 * with a member added, edited and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyListTest {

    /**
     * Filled only while this instance is registered; tests read it in the order the events were
     * posted.
     */
    private final List<Event> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        FamilyTestApp.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this finished test instance from receiving events posted by later
        // tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void changeFamilyPostsAndCachesTheChosenCard() throws Exception {
        ChangeFamilyActivity screen = open(ARouter.getInstance().build("/family/ChangeFamilyActivity"), ChangeFamilyActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The rows load from the server, so the test waits until the members and their card rows
        // are all present.
        await(() -> list.getAdapter().getItemCount() >= 5);

        View daughter = rowOf(list, R.id.name_tv, "李小雨");
        click(daughter.findViewById(R.id.family_group_layout));
        // A member with no card gets this dialog and not a choice; button2 then dismisses it.
        assertEquals("您还未绑卡，请先绑定医院卡号", dialogMessage());
        clickDialog(android.R.id.button2);
        click(rowOf(list, R.id.name_tv, "李明").findViewById(R.id.family_group_layout));
        // Tapping a member who has cards only asks for a card, so still no event is posted, as the
        // next line checks.
        assertEquals("请选择就诊卡", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());

        // Tapping a card row makes the choice: an event is posted, the member and card are cached
        // under SelectedFamilyVo, and the screen finishes.
        click(rowOf(list, R.id.card_info_tv, "电子健康卡-4601A****0051F"));
        Event chosen = events.get(0);
        assertEquals("ChangeFamilyEvent", chosen.tag);
        FamilyVo cached = CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
        assertEquals("李明", cached.realname);
        // Card type 7 and the patient code come from the chosen card, not from the member's row.
        assertEquals(7, cached.patientMedicalCardType);
        assertEquals("P0051001", cached.patientCode);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void memberIsAddedEditedAndDeleted() throws Exception {
        MyFamilyListActivity family = open(ARouter.getInstance().build("/family/MyFamilyListActivity"), MyFamilyListActivity.class);
        RecyclerView list = family.findViewById(R.id.recyclerview);
        await(() -> list.getAdapter().getItemCount() >= 3);
        // Counted after loading, so the later checks can expect before + 1 after the add and
        // before again after the delete.
        int before = list.getAdapter().getItemCount();

        click(family.findViewById(R.id.add_family_layout));
        AddFamilyActivity add = Robolectric.buildActivity(AddFamilyActivity.class, nextStarted()).setup().get();
        ((EditText) add.findViewById(R.id.name_edt)).setText("王芳");
        EditText idcard = add.findViewById(R.id.certificate_num_edt);
        idcard.setText("460100199207104028");
        idcard.getOnFocusChangeListener().onFocusChange(idcard, false);
        save(add);
        // The two id numbers differ only in their last character; the form rejects this first one.
        assertEquals("请输入正确的证件号码", ShadowToast.getTextOfLatestToast());
        idcard.setText("460100199207104029");
        idcard.getOnFocusChangeListener().onFocusChange(idcard, false);
        // Birthday and sex are filled in from the accepted id number when the field loses focus.
        assertEquals("1992-07-10", ((TextView) add.findViewById(R.id.birthday_tv)).getText().toString());
        assertEquals("女", ((TextView) add.findViewById(R.id.sex_tv)).getText().toString());
        click(add.findViewById(R.id.nation_layout));
        pick(0);
        click(add.findViewById(R.id.relation_layout));
        pick(1);
        ((EditText) add.findViewById(R.id.mobile_edt)).setText("13900000061");
        click(add.findViewById(R.id.area_layout));
        pickRegion("海南省", "海口市", "龙华区");
        ((EditText) add.findViewById(R.id.address_edt)).setText("椰海大道2号");
        save(add);
        // The first positive tap confirms the save; the second, on the success dialog, goes on to
        // the card check.
        clickDialog(android.R.id.button1);
        await(() -> "保存成功".equals(dialogMessage()));
        clickDialog(android.R.id.button1);
        await(() -> dialogMessage().startsWith("未查询到王芳"));
        // The negative button of the no-record dialog closes the add form, and the list then
        // reloads with the new member.
        clickDialog(android.R.id.button2);
        await(add::isFinishing);
        await(() -> list.getAdapter().getItemCount() == before + 1);
        JSONObject added = member("王芳");
        // Relation picker index 1 is stored as relation "2"; sexcode 2 matches the sex the form
        // derived.
        assertEquals("2", added.getString("relation"));
        assertEquals(2, added.getIntValue("sexcode"));

        click(rowOf(list, R.id.name_tv, "王芳").findViewById(R.id.modify_info_tv));
        FamilyInfoActivity edit = Robolectric.buildActivity(FamilyInfoActivity.class, nextStarted()).setup().get();
        // The add form sends no region, so none is shown until one is picked.
        assertEquals("", ((TextView) edit.findViewById(R.id.area_tv)).getText().toString());
        save(edit);
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        click(edit.findViewById(R.id.area_layout));
        pickRegion("海南省", "海口市", "龙华区");
        ((EditText) edit.findViewById(R.id.address_edt)).setText("");
        save(edit);
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.address_edt)).setText("椰海大道6号");
        save(edit);
        clickDialog(android.R.id.button1);
        // A confirmed edit closes the form without a success dialog.
        await(edit::isFinishing);
        assertEquals("椰海大道6号", member("王芳").getString("address"));
        assertEquals("龙华区", member("王芳").getString("area"));
        assertEquals("ModifyFamilySuccessEvent", events.get(events.size() - 1).tag);
        // The nation code "01", picked at index 0 in the add form, comes back in the edit event's
        // data.
        assertEquals("01", ((FamilyVo) events.get(events.size() - 1).data).nation);

        // Lets the list's refresh after the edit run first, so the row looked up next is bound to
        // the updated member.
        idle();
        click(rowOf(list, R.id.name_tv, "王芳").findViewById(R.id.modify_info_tv));
        FamilyInfoActivity delete = Robolectric.buildActivity(FamilyInfoActivity.class, nextStarted()).setup().get();
        click(delete.findViewById(R.id.delete_family_tv));
        clickDialog(android.R.id.button1);
        await(delete::isFinishing);
        assertNull(member("王芳"));
        // The list drops the deleted member and goes back to its starting count.
        await(() -> list.getAdapter().getItemCount() == before);
    }

    /**
     * First contacts row with that real name, or null when there is none; the delete check relies
     * on the null.
     */
    private static JSONObject member(String name) {
        for (Object o : CommonTestApp.server.table("contacts")) {
            if (name.equals(((JSONObject) o).getString("realname"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
