/*
 * Drives the electronic health card screens end to end against the shared backend's health card
 * table. The first test opens the card home through a link, picks a family member, applies through
 * the form with its nation and phone pickers, then checks the stored row and the card image. The
 * second test covers a card under review and a change of details. The third covers input checks,
 * and the last covers a session that ended elsewhere. Screens are opened from the intents the code
 * starts, which next finds by target class. tearDown restores the table and the global flags
 * because every test shares them.
 */
package com.dallavan.mhealthp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.backend.ApiError;
import com.dallavan.backend.HospitalServer;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.AppConfig;
import com.dallavan.common.UserSession;
import com.dallavan.common.CommonTestApp;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.hlwyy.pub.helper.HealthCardHelper;
import com.dallavan.hlwyy.pub.helper.LinkDispatcher;
import com.dallavan.mhealthp.healthcard.HealthCardManager;
import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.activity.ApplyCardInfoSecondActivity;
import com.dallavan.mhealthp.healthcard.activity.AuthenticationActivity;
import com.dallavan.mhealthp.healthcard.activity.HealthCardMainActivity;
import com.dallavan.mhealthp.healthcard.activity.MyPhoneSettingActivity;
import com.dallavan.mhealthp.healthcard.activity.TemplateExampleActivity;
import com.dallavan.mhealthp.healthcard.common.HlwyyNationActivity;
import com.dallavan.mhealthp.healthcard.model.FamilyVo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The electronic health card: the card home opened by its link, the family picker, apply
 * (nation and phone pickers) and change details, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCardJobsTest {

    /**
     * The backend's live card table: the screens' saves land in it, and the tests read and change
     * it directly.
     */
    private JSONArray cards;
    /**
     * A JSON snapshot of the seeded rows, taken before each test changes the table.
     */
    private String seeded;

    @Before
    public void setUp() throws Exception {
        CommonTestApp.start();
        // Copies the login and the selected member into the health card module before any screen
        // is opened.
        HealthCardHelper.syncLoginInfo();
        cards = CommonTestApp.server.table("electronicHealthCards");
        seeded = cards.toJSONString();
    }

    @After
    public void tearDown() {
        // The table is refilled in place rather than replaced, because the server keeps this same
        // array object.
        cards.clear();
        cards.addAll(JSON.parseArray(seeded));
        // These globals and the manager's family survive between tests, so they are reset to their
        // defaults here.
        AppConfig.appRunning = false;
        AppConfig.familyType = 0;
        HealthCardManager.getInstance().setFamily(null);
    }

    @Test
    public void linkOpensCardHomeMemberPickedAppliesAndTheCardShows() throws Exception {
        // 张三 before he had his card
        cards.remove(0);
        // The main tab screen is needed as the context for the link dispatch that follows.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Lets the main tab screen's background work finish before the link is handled.
        settle();
        // A link whose target opens the card home; the test then picks up the started intent.
        LinkDispatcher.handleLink(main, "{\"businessType\":1,\"linkType\":3,\"linkTarget\":\"045000\"}");
        HealthCardMainActivity home = Robolectric.buildActivity(HealthCardMainActivity.class,
                next(HealthCardMainActivity.class)).setup().get();
        // With the first card removed, the chosen member has no card, so the empty view shows.
        assertTrue(home.findViewById(R.id.empty_view).isShown());

        // Tapping the member name opens the family picker.
        home.findViewById(R.id.tv_family_number).performClick();
        ChangeFamilyActivity family = Robolectric.buildActivity(ChangeFamilyActivity.class,
                next(ChangeFamilyActivity.class)).setup().get();
        RecyclerView members = family.findViewById(com.dallavan.family.R.id.recyclerview);
        CommonTestApp.await(() -> members.getAdapter().getItemCount() > 0);
        // Choosing the first member sends the choice back, and the home reloads with the apply
        // button.
        CommonTestApp.row(members, 0).findViewById(com.dallavan.family.R.id.family_group_layout).performClick();
        CommonTestApp.await(() -> home.findViewById(R.id.tv_apply) != null);
        assertEquals("张三", text(home, R.id.tv_family_number));

        home.findViewById(R.id.tv_apply).performClick();
        // Applying is refused until the agreement checkbox is ticked.
        assertEquals("请先先勾选同意", ShadowToast.getTextOfLatestToast());
        ((CheckBox) home.findViewById(R.id.checkbox)).setChecked(true);
        home.findViewById(R.id.tv_apply).performClick();
        Intent apply = next(ApplyCardInfoSecondActivity.class);
        // A type of false starts the form in apply mode; the change flow at the card's change
        // button passes true.
        assertFalse(apply.getBooleanExtra("type", true));
        ApplyCardInfoSecondActivity form = Robolectric.buildActivity(ApplyCardInfoSecondActivity.class, apply).setup().get();
        // The form opens prefilled from the member's details.
        assertEquals("男", text(form, R.id.tv_sex));

        form.findViewById(R.id.rl_3).performClick();
        HlwyyNationActivity nations = Robolectric.buildActivity(HlwyyNationActivity.class,
                next(HlwyyNationActivity.class)).setup().get();
        RecyclerView list = nations.findViewById(R.id.recyclerview);
        CommonTestApp.await(() -> list.getAdapter().getItemCount() > 0);
        // Row 8 of the nation list is the nation the test picks.
        View li = CommonTestApp.row(list, 8);
        assertEquals("黎族", ((TextView) li.findViewById(R.id.naiton_tv)).getText().toString());
        li.performClick();
        // A pick finishes the picker and writes the chosen name back into the form.
        assertTrue(nations.isFinishing());
        assertEquals("黎族", text(form, R.id.tv_nation));

        form.findViewById(R.id.rl_8).performClick();
        Intent phoneIntent = next(MyPhoneSettingActivity.class);
        // The phone screen is started with the current number as its value extra.
        assertEquals("13800000001", phoneIntent.getStringExtra("value"));
        MyPhoneSettingActivity phone = Robolectric.buildActivity(MyPhoneSettingActivity.class, phoneIntent).setup().get();
        ((EditText) phone.findViewById(R.id.edit)).setText("13900000009");
        phone.findViewById(R.id.tv_confirm).performClick();
        // Idling lets the confirm's work finish so that the screen can close.
        CommonTestApp.idle();
        assertTrue(phone.isFinishing());

        ((EditText) form.findViewById(R.id.tv_address)).setText("海秀路2号");
        ((EditText) form.findViewById(R.id.tv_work_address)).setText("海口市第一中学");
        // Submitting saves a new card and closes the form once the backend answers.
        form.findViewById(R.id.tv_next).performClick();
        CommonTestApp.await(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The new card is the last row in the table.
        JSONObject card = cards.getJSONObject(cards.size() - 1);
        assertEquals("460100199001011230", card.getString("idNo"));
        // The nation is stored as a code, not as the name shown in the form.
        assertEquals("19", card.getString("nation"));
        assertEquals("13900000009", card.getString("cellphone"));
        // The stored birthday is compact and matches the eight digits after the first six of the
        // ID number.
        assertEquals("19900101", card.getString("birthday"));

        // After the save, the home reloads the card and shows a generated bitmap.
        CommonTestApp.await(() -> home.findViewById(R.id.iv_code) != null
                && ((ImageView) home.findViewById(R.id.iv_code)).getDrawable() instanceof BitmapDrawable);
        assertEquals("姓  名： 张三", text(home, R.id.tv_name));
        assertTrue(home.findViewById(R.id.tv_changeinfo).isShown());
    }

    @Test
    public void reviewStateAndChangeOfAnIssuedCard() throws Exception {
        // This member's seeded card is still under review.
        HealthCardMainActivity review = open(member("李明", "460100198503152012"));
        CommonTestApp.await(() -> ((LinearLayout) review.findViewById(R.id.container)).getChildCount() > 0);
        // A card under review offers neither apply nor change: the apply view is absent and the
        // change view is hidden.
        assertEquals(null, review.findViewById(R.id.tv_apply));
        assertFalse(review.findViewById(R.id.tv_changeinfo).isShown());

        HealthCardMainActivity home = open(member("张三", "460100199001011230"));
        CommonTestApp.await(() -> home.findViewById(R.id.tv_cardnumber) != null);
        home.findViewById(R.id.tv_changeinfo).performClick();
        // Tapping change starts the same form with type true, in change mode.
        Intent change = next(ApplyCardInfoSecondActivity.class);
        assertTrue(change.getBooleanExtra("type", false));
        ApplyCardInfoSecondActivity form = Robolectric.buildActivity(ApplyCardInfoSecondActivity.class, change).setup().get();
        // In change mode the form is filled from the stored card; the birth date is shown dashed,
        // though it is stored compact.
        assertEquals("1990-01-01", text(form, R.id.tv_birth_date));
        assertEquals("回族", text(form, R.id.tv_nation));
        assertEquals("滨海大道1号", text(form, R.id.tv_address));
        ((EditText) form.findViewById(R.id.tv_address)).setText(" ");
        // An address of only a space is rejected as empty.
        form.findViewById(R.id.tv_next).performClick();
        assertEquals("请填写居住地址", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.tv_address)).setText("椰海大道9号");
        form.findViewById(R.id.tv_next).performClick();
        CommonTestApp.await(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The existing first row is updated in place, and the fields that were not edited keep
        // their stored values.
        assertEquals("椰海大道9号", cards.getJSONObject(0).getString("address"));
        assertEquals("19900101", cards.getJSONObject(0).getString("birthday"));
        assertEquals("03", cards.getJSONObject(0).getString("nation"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneAndIdentityPhotoAreCheckedBeforeGoingOn() throws Exception {
        MyPhoneSettingActivity phone = Robolectric.buildActivity(MyPhoneSettingActivity.class).setup().get();
        // Confirm rejects an empty number first, then a number that is too short, and the screen
        // stays open.
        phone.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.edit)).setText("1390000");
        phone.findViewById(R.id.tv_confirm).performClick();
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());

        Intent withFamily = new Intent().putExtra("family", member("张三", "460100199001011230"));
        AuthenticationActivity identity = Robolectric.buildActivity(AuthenticationActivity.class, withFamily).setup().get();
        // Going on without an identity photo is refused.
        identity.findViewById(R.id.tv_next).performClick();
        assertEquals("请先选择认证照片", ShadowToast.getTextOfLatestToast());
        // The template row opens the example screen, whose ID image must have loaded.
        identity.findViewById(R.id.rl_template).performClick();
        TemplateExampleActivity example = Robolectric.buildActivity(TemplateExampleActivity.class, next(TemplateExampleActivity.class)).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) example.findViewById(R.id.iv_id)).getDrawable()).getBitmap());
    }

    @Test
    public void sessionEndedElsewhereAsksToExitAndLogsOut() throws Exception {
        String path = "auth/electronicHealthCard/getElectronicHealthCard";
        // The normal handler is kept so that the finally block can put it back for later tests.
        HospitalServer.Handler query = CommonTestApp.server.handler(path);
        CommonTestApp.server.route(path, call -> {
            // Code -500 from the card query is what the screens treat as a session that ended on
            // another device.
            throw new ApiError(-500, "other device");
        });
        try {
            HealthCardMainActivity home = open(member("张三", "460100199001011230"));
            // The wait ends only on the app's own dialog type, so any other alert is skipped.
            CommonTestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof DialogViews);
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您的账号在其他设备上登陆，请重新登录", shadowOf(exit).getMessage().toString());
            // Confirming the exit closes the home, clears the module token to an empty string,
            // logs the user out and requests the login route.
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            CommonTestApp.idle();
            assertTrue(home.isFinishing());
            assertEquals("", HealthCardManager.getInstance().getToken());
            assertFalse(UserSession.isLogin());
            CommonTestApp.assertRequested("/account/LoginActivity");
        } finally {
            CommonTestApp.server.route(path, query);
        }
    }

    private static FamilyVo member(String name, String idNo) {
        // A new FamilyVo must already hold a certificate object, because its fields are set
        // without creating one.
        FamilyVo family = new FamilyVo();
        family.personName = name;
        family.certificate.certificateType = "01";
        family.certificate.certificateNo = idNo;
        return family;
    }

    private static HealthCardMainActivity open(FamilyVo family) {
        // The home reads the family from the manager singleton when it starts, so the family is
        // set first; tearDown clears it.
        HealthCardManager.getInstance().setFamily(family);
        return Robolectric.buildActivity(HealthCardMainActivity.class).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next(Class<?> screen) throws InterruptedException {
        Intent intent;
        // Drains the started intents until one targets the given class; intents without a
        // component are skipped.
        do {
            intent = CommonTestApp.nextStarted();
        } while (intent != null && (intent.getComponent() == null || !screen.getName().equals(intent.getComponent().getClassName())));
        // A null from the queue ends the loop, and the assertion then fails with the screen's
        // name.
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        return intent;
    }

    private static void settle() throws InterruptedException {
        // A task queued on the serial executor runs only after the tasks already queued there, so
        // its countdown marks them done.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the main-looper callbacks those tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
