/*
 * Drives the complete-profile screen through three entries: a guarded route that redirects a
 * profile-less account, the self entry with the nation missing, and the seeded patient's full
 * profile. setUp logs in a fresh account after FamilyTestApp.start, so the session belongs to that
 * account and not to the seeded one. Each test fills the form, taps save, confirms the dialog and
 * then checks the session, the server's tables and the next screen. Those tables live in
 * CommonTestApp.server and outlast a test, so tearDown removes the fresh account's rows.
 */
package com.dallavan.family;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.clickDialog;
import static com.dallavan.family.FamilyTestApp.dialogMessage;
import static com.dallavan.family.FamilyTestApp.pick;
import static com.dallavan.family.FamilyTestApp.pickRegion;
import static com.dallavan.family.FamilyTestApp.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.family.activity.CompleteInfoActivity;
import com.dallavan.family.activity.MyFamilyListActivity;
import com.dallavan.hlwyy.pub.arouter.interceptor.LoginRedirectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A guarded route sends an account without a profile to complete it; the saved profile goes
 * to the server and the session, and the app goes on to the route and to the card check. The
 * seeded patient's own profile is shown filled and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteInfoTest {

    /**
     * Row of the fresh account; the same object is added to the users table, so the server's
     * updates to that row can be read here.
     */
    private JSONObject fresh;

    @Before
    public void setUp() throws Exception {
        // Runs first because it logs in the seeded account; the lines below then replace that
        // session with the fresh one.
        FamilyTestApp.start();
        fresh = JSON.parseObject("{\"id\": 10061, \"mobile\": \"13800000061\", \"realname\": \"赵六\", \"sn\": \"SN10061\", \"hospitalCode\": \"460631436\"}");
        CommonTestApp.server.table("users").add(fresh);
        // The server needs the row in its users table before it can open a session for it, so the
        // add comes first.
        String token = CommonTestApp.server.openSession(fresh);
        CacheManager.getInstance().put("token", token);
        LoginUserVo login = JSON.toJavaObject(fresh, LoginUserVo.class);
        login.token = token;
        UserSession.saveLoginUser(login);
    }

    @After
    public void tearDown() {
        CommonTestApp.server.table("users").remove(fresh);
        // Saving the profile writes a contact row with uid 10061; without this removal, later
        // tests would see that extra row.
        CommonTestApp.server.table("contacts").removeIf(row -> ((JSONObject) row).getIntValue("uid") == 10061);
    }

    @Test
    public void profileIsCompletedAndTheGuardedRouteFollows() throws Exception {
        // The redirect service sends a profile-less account to the form and does not open the
        // list.
        ARouter.getInstance().build("/family/MyFamilyListActivity").navigation(null, new LoginRedirectService());
        Intent intent = nextStarted();
        // The redirect intent keeps the original route in AROUTER_PATH, and the form uses it after
        // saving to go on.
        assertEquals("/family/MyFamilyListActivity", intent.getStringExtra("AROUTER_PATH"));
        // Built from the redirect intent, not through open, so the form gets the extras the guard
        // put on it.
        CompleteInfoActivity screen = Robolectric.buildActivity(CompleteInfoActivity.class, intent).setup().get();
        EditText mobile = screen.findViewById(R.id.mobile_edt);
        // The mobile is filled in after setup returns, so the test waits for it before reading the
        // form.
        await(() -> "13800000061".equals(mobile.getText().toString()));
        assertEquals("赵六", ((EditText) screen.findViewById(R.id.name_edt)).getText().toString());

        EditText idcard = screen.findViewById(R.id.certificate_num_edt);
        idcard.setText("460100196005203017");
        // A focus loss is when the form reads the id number; the birthdate 1960-05-20 checked
        // below comes from it.
        idcard.getOnFocusChangeListener().onFocusChange(idcard, false);
        click(screen.findViewById(R.id.nation_layout));
        pick(0);
        ((EditText) screen.findViewById(R.id.address_edt)).setText("人民大道3号");
        save(screen);
        // With no region picked, save stops at this toast and never shows the real-name
        // confirmation checked on the next line.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogMessage().startsWith("本院采取实名制就医"));

        click(screen.findViewById(R.id.area_layout));
        pickRegion("海南省", "海口市", "美兰区");
        assertEquals("海南省海口市美兰区", ((TextView) screen.findViewById(R.id.area_tv)).getText().toString());
        save(screen);
        // Positive button of the real-name confirmation; the request to the server goes out only
        // after it is tapped.
        clickDialog(android.R.id.button1);
        await(() -> "保存成功".equals(dialogMessage()));
        assertEquals("460100196005203017", UserSession.getLoginUser().idcard);
        JSONObject self = null;
        // Keeps the last contact row with uid 10061, which is the self row this save wrote.
        for (Object o : CommonTestApp.server.table("contacts")) {
            if (((JSONObject) o).getIntValue("uid") == 10061) {
                self = (JSONObject) o;
            }
        }
        // The account's own entry is saved with relation "0".
        assertEquals("0", self.getString("relation"));
        // The server stores the date derived from the id number with a midnight time part.
        assertEquals("1960-05-20 00:00:00", self.getString("birthdate"));
        assertEquals("美兰区", self.getString("area"));

        // Positive button of the success dialog, which goes on to the route held in AROUTER_PATH.
        clickDialog(android.R.id.button1);
        assertEquals(MyFamilyListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // On arrival, the card check finds no visit record for this new patient and says so in a
        // dialog.
        await(() -> dialogMessage().startsWith("未查询到赵六在本院的就诊档案"));
    }

    /**
     * From the My tab's entry for an account whose profile has everything but a nation: the
     * form opens with the nation left to pick, and saves it.
     */
    @Test
    public void profileWithoutANationOpensAndSaves() throws Exception {
        // Fills in every profile field except the nation and saves the session, so the form opens
        // with only the nation empty.
        LoginUserVo login = UserSession.getLoginUser();
        login.cardtype = "01";
        login.idcard = "460100196005203017";
        login.sexcode = 1;
        login.birthdate = DateUtil.parseDate("1960-05-20");
        login.province = "海南省";
        login.city = "海口市";
        login.area = "美兰区";
        login.address = "人民大道3号";
        UserSession.saveLoginUser(login);
        // The self family is built from the session saved just above.
        CompleteInfoActivity screen = open(ARouter.getInstance().build("/family/CompleteInfoActivity")
                .withParcelable("familyVo", UserSession.getSelfFamily()).withBoolean("isCanModify", true), CompleteInfoActivity.class);
        TextView nation = screen.findViewById(R.id.nation_tv);
        assertEquals("", nation.getText().toString());

        click(screen.findViewById(R.id.nation_layout));
        pick(2);
        assertEquals("回族", nation.getText().toString());
        save(screen);
        clickDialog(android.R.id.button1);
        await(() -> "保存成功".equals(dialogMessage()));
        // The picked index 2 is stored as code "03", both in the session and, on the next line, in
        // the server's row.
        assertEquals("03", UserSession.getLoginUser().nation);
        assertEquals("03", fresh.getString("nation"));
    }

    @Test
    public void seededPatientsProfileIsShownAndSavedAsItIs() throws Exception {
        // Starting the common wiring again replaces the session set in setUp, so the self family
        // is the profile that start seeds.
        CommonTestApp.start();
        CompleteInfoActivity screen = CommonTestApp.open(ARouter.getInstance().build("/family/CompleteInfoActivity")
                .withParcelable("familyVo", UserSession.getSelfFamily()).withBoolean("isCanModify", true), CompleteInfoActivity.class);
        assertEquals("1990-01-01", ((TextView) screen.findViewById(R.id.birthday_tv)).getText().toString());
        assertEquals("男", ((TextView) screen.findViewById(R.id.sex_tv)).getText().toString());
        assertEquals("回族", ((TextView) screen.findViewById(R.id.nation_tv)).getText().toString());
        assertEquals("海南省海口市龙华区", ((TextView) screen.findViewById(R.id.area_tv)).getText().toString());
        save(screen);
        clickDialog(android.R.id.button1);
        await(() -> "保存成功".equals(dialogMessage()));
        // After the restart, the first contacts row is the seeded self row that this save updates.
        JSONObject self = CommonTestApp.server.table("contacts").getJSONObject(0);
        assertEquals("460100199001011230", self.getString("idcard"));
        assertEquals("1990-01-01 00:00:00", self.getString("birthdate"));
        assertEquals("03", self.getString("nation"));
    }
}
