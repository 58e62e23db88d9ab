/*
 * Drives the address screens under Robolectric against the backend replacement that FamilyTestApp
 * starts, and collects every Event posted on the default EventBus. The first test opens the manage
 * list and waits for its first load. It then adds an address through the editor and region picker,
 * checks the mobile validation, and verifies the stored row and the default badge. Finally it
 * deletes the address and picks a row, which posts the pick event and closes the list. The second
 * test calls DefaultAddressFetcher directly and reads the event it posts, so it needs no screen at
 * all.
 */
package com.dallavan.address;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.clickDialog;
import static com.dallavan.family.FamilyTestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.address.activity.AddressEditActivity;
import com.dallavan.address.activity.AddressManageActivity;
import com.dallavan.address.region.DefaultAddressFetcher;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.model.AddressVo;
import com.dallavan.family.FamilyTestApp;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The address list of the logged-in account, a new address through the editor and its region
 * picker, the pick a caller waits for, and a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Every Event delivered to this instance while a test runs, in the order posted; assertions
     * read the first or the last entry.
     */
    private final List<Event> events = new ArrayList<>();

    /**
     * Subscribes to the base Event type, so any Event posted on the default bus lands here; with
     * no threadMode given, EventBus delivers on the posting thread.
     */
    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // The app starts before this instance registers, so events posted during startup are not
        // collected.
        FamilyTestApp.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from staying on the process-wide default bus and
        // receiving events from later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void newDefaultAddressIsListedPickedAndDeleted() throws Exception {
        AddressManageActivity manage = open(ARouter.getInstance().build("/address/AddressManageActivity"), AddressManageActivity.class);
        RecyclerView list = manage.findViewById(R.id.recyclerview);
        // The list loads asynchronously, so before is read only after the first load; otherwise it
        // could be zero and the later count checks would compare against an unloaded list.
        await(() -> list.getAdapter().getItemCount() > 0);
        int before = list.getAdapter().getItemCount();

        click(manage.findViewById(R.id.add_address_tv));
        // The add button only records a start request; nextStarted hands that intent to a real
        // build of the editor, which then runs through its full lifecycle.
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, nextStarted()).setup().get();
        ((EditText) edit.findViewById(R.id.name_edt)).setText("王五");
        ((EditText) edit.findViewById(R.id.mobile_edt)).setText("1390000");
        ((EditText) edit.findViewById(R.id.detail_address_edt)).setText("解放路99号");
        click(edit.findViewById(R.id.select_address_layout));
        // The picker fills the region label by joining province, city and district with no
        // separator, as the assertion below expects.
        FamilyTestApp.pickRegion("海南省", "三亚市", "吉阳区");
        assertEquals("海南省三亚市吉阳区", ((TextView) edit.findViewById(R.id.province_city_area_tv)).getText().toString());
        // Marks the new address as the default; the isDefault check on the stored row and the
        // badge check on the list row both depend on this tap.
        click(edit.findViewById(R.id.default_address_iv));

        // The first save uses a too-short mobile number, so it must be refused with a toast and
        // leave the editor open; the number is then replaced with an eleven-digit one and saved
        // again.
        click(edit.findViewById(R.id.save_tv));
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.mobile_edt)).setText("13900000099");
        click(edit.findViewById(R.id.save_tv));
        // A successful save finishes the editor, and the list refresh arrives later, so the row
        // count is awaited to become exactly one more than before.
        await(edit::isFinishing);
        await(() -> list.getAdapter().getItemCount() == before + 1);

        JSONObject saved = null;
        // Scans the whole backend table; assertTrue(saved == null) fails if a second default row
        // exists for this uid, so the save must leave a single default.
        for (Object o : CommonTestApp.server.table("shippingAddresses")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("uid") == 10051 && row.getIntValue("isDefault") == 1) {
                assertTrue(saved == null);
                saved = row;
            }
        }
        assertEquals("王五", saved.getString("consigneeName"));
        // The stored cityId comes from the city chosen in the picker above.
        assertEquals("4602", saved.getString("cityId"));

        // The last row with the new consignee name wins; if none matches, position stays -1 and
        // the row lookup below fails.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if ("王五".equals(((TextView) row(list, i).findViewById(R.id.name_tv)).getText().toString())) {
                position = i;
            }
        }
        assertEquals(View.VISIBLE, row(list, position).findViewById(R.id.default_address_rtv).getVisibility());
        click(row(list, position).findViewById(R.id.address_delete_iv));
        // android.R.id.button1 is the dialog's positive button, which confirms the delete.
        clickDialog(android.R.id.button1);
        await(() -> list.getAdapter().getItemCount() == before);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Tapping a row posts ChangeAddressEvent and finishes the list; the event carries an
        // AddressVo only when a row is left to pick.
        click(row(list, 0));
        assertEquals("ChangeAddressEvent", events.get(events.size() - 1).tag);
        assertEquals(list.getAdapter().getItemCount() > 0, events.get(events.size() - 1).data instanceof AddressVo);
        assertTrue(manage.isFinishing());
    }

    @Test
    public void defaultAddressIsFetchedForCallers() throws Exception {
        CommonTestApp.start();
        DefaultAddressFetcher.getInstance().fetchDefaultAddress();
        // The fetch is asynchronous; the first collected event must already be the success event,
        // so nothing else may be posted before it.
        await(() -> !events.isEmpty());
        assertEquals("GetDefaultAddressSuccessEvent", events.get(0).tag);
        assertEquals("滨海大道1号", ((AddressVo) events.get(0).data).detailedAddress);
    }
}
