/*
 * Tests family member cards from MyFamilyListActivity: binding cards with an SMS code, unbinding,
 * creating an online profile, and showing the card QR code. setUp opens the list through ARouter
 * and waits until at least three members load. Each test finds rows by member name, clicks through
 * dialogs, and builds each started screen from nextStarted. Afterwards it checks the server's
 * "contacts" and "hisArchives" tables. Codes are read back with answerCaptcha for the phone
 * number, and a code certain to be wrong is tried first to check that it is refused.
 */
package com.dallavan.family;

import static com.dallavan.common.CommonTestApp.await;
import static com.dallavan.common.CommonTestApp.nextStarted;
import static com.dallavan.common.CommonTestApp.open;
import static com.dallavan.family.FamilyTestApp.answerCaptcha;
import static com.dallavan.family.FamilyTestApp.click;
import static com.dallavan.family.FamilyTestApp.clickDialog;
import static com.dallavan.family.FamilyTestApp.dialogMessage;
import static com.dallavan.family.FamilyTestApp.row;
import static com.dallavan.family.FamilyTestApp.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.CommonTestApp;
import com.dallavan.family.activity.CertificateActivity;
import com.dallavan.family.activity.CertificateManageActivity;
import com.dallavan.family.activity.CreateProfileOnlineActivity;
import com.dallavan.family.activity.FamilyCardQrcodeActivity;
import com.dallavan.family.activity.MyFamilyListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Binding the cards of a hospital archive with the SMS code sent to its reserved phone, and
 * unbinding one; an online profile for a child with a guardian; the card QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private MyFamilyListActivity family;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        FamilyTestApp.start();
        family = open(ARouter.getInstance().build("/family/MyFamilyListActivity"), MyFamilyListActivity.class);
        list = family.findViewById(R.id.recyclerview);
        // Rows are looked up by name, so only the count matters here, not the order.
        await(() -> list.getAdapter().getItemCount() >= 3);
    }

    /**
     * Linear search of the server's contacts by realname; it returns the live row, so later reads
     * see server-side updates, and returns null if no row matches.
     */
    private static JSONObject member(String name) {
        for (Object o : CommonTestApp.server.table("contacts")) {
            if (name.equals(((JSONObject) o).getString("realname"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void reservedPhoneCodeBindsACardWhichIsThenUnbound() throws Exception {
        click(rowOf(list, R.id.name_tv, "李小雨").findViewById(R.id.bind_card_tv));
        CertificateActivity certificate = Robolectric.buildActivity(CertificateActivity.class, nextStarted()).setup().get();
        assertEquals(View.VISIBLE, certificate.findViewById(R.id.mobile_layout).getVisibility());
        click(certificate.findViewById(R.id.get_code_tv));
        assertTrue(dialogMessage().startsWith("验证码将发送至您在本院建档时预留的手机号"));
        clickDialog(android.R.id.button1);
        // answerCaptcha gives back the code that was sent to this phone number.
        String code = answerCaptcha("13900000052");

        EditText codeEdit = certificate.findViewById(R.id.verify_code_edt);
        // The wrong code always differs from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        click(certificate.findViewById(R.id.submit_tv));
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView cards = chooser.findViewById(R.id.recyclerview);
        // The chooser lists the archive's two cards. With the wrong code, confirming only shows
        // the error toast, and the certificate screen stays open for a retry.
        assertEquals(2, cards.getAdapter().getItemCount());
        click(row(cards, 0));
        click(chooser.findViewById(R.id.confirm_tv));
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        codeEdit.setText(code);
        click(certificate.findViewById(R.id.submit_tv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        await(certificate::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        // After binding, the member's certificationValidityPeriod is "1" and one card is listed;
        // after unbinding, it is "2". These values are asserted as given.
        assertEquals("1", member("李小雨").getString("certificationValidityPeriod"));
        assertEquals(1, member("李小雨").getJSONArray("hisBusCardList").size());

        // The list row updates asynchronously, so the test waits until it shows the newly bound
        // card before tapping again.
        await(() -> "就诊卡-0052001".equals(((TextView) rowOf(list, R.id.name_tv, "李小雨").findViewById(R.id.common_tv)).getText().toString()));
        click(rowOf(list, R.id.name_tv, "李小雨").findViewById(R.id.bind_card_tv));
        // With a card bound, the same bind button now opens the management screen instead of the
        // certificate screen.
        CertificateManageActivity manage = Robolectric.buildActivity(CertificateManageActivity.class, nextStarted()).setup().get();
        RecyclerView bound = manage.findViewById(R.id.recyclerview);
        click(row(bound, 0).findViewById(R.id.remove_bind_tv));
        clickDialog(android.R.id.button1);
        await(manage::isFinishing);
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", member("李小雨").getString("certificationValidityPeriod"));
    }

    @Test
    public void childUnderSixGetsAnOnlineProfileWithTheGuardian() throws Exception {
        click(rowOf(list, R.id.name_tv, "李小乐").findViewById(R.id.bind_card_tv));
        // The child has no hospital archive, so a dialog offers to create an online profile
        // instead.
        await(() -> dialogMessage().startsWith("未查询到李小乐在本院的就诊档案"));
        clickDialog(android.R.id.button1);
        CreateProfileOnlineActivity profile = Robolectric.buildActivity(CreateProfileOnlineActivity.class, nextStarted()).setup().get();
        // The guardian section is shown and already filled with the guardian's name.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.guarder_layout).getVisibility());
        assertEquals("李明", ((TextView) profile.findViewById(R.id.guarder_name_tv)).getText().toString());

        click(profile.findViewById(R.id.get_vertify_code_btn));
        String code = answerCaptcha("13800000051");
        EditText codeEdit = profile.findViewById(R.id.verify_code_edt);
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        click(profile.findViewById(R.id.confirm_tv));
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        codeEdit.setText(code);
        click(profile.findViewById(R.id.confirm_tv));
        await(profile::isFinishing);
        assertEquals("建档成功", ShadowToast.getTextOfLatestToast());
        JSONObject archive = null;
        // Picks the archive created for the child by name, so its guardian fields can be checked.
        for (Object o : CommonTestApp.server.table("hisArchives")) {
            if ("李小乐".equals(((JSONObject) o).getString("name"))) {
                archive = (JSONObject) o;
            }
        }
        assertEquals("李明", archive.getString("guardianName"));
        assertEquals("460100198503152012", archive.getString("guardianCardNumber"));
        assertEquals("1", member("李小乐").getString("certificationValidityPeriod"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeShowsTheChosenCard() throws Exception {
        click(rowOf(list, R.id.name_tv, "李小雨").findViewById(R.id.show_qrcode_tv));
        // A member with no bound card gets a toast and no QR screen.
        assertEquals("请先绑卡", ShadowToast.getTextOfLatestToast());

        click(rowOf(list, R.id.name_tv, "李明").findViewById(R.id.show_qrcode_tv));
        FamilyCardQrcodeActivity qr = Robolectric.buildActivity(FamilyCardQrcodeActivity.class, nextStarted()).setup().get();
        RecyclerView types = qr.findViewById(R.id.card_type_rv);
        row(types, 0);
        CommonTestApp.idle();
        // With the first card type selected, idling lets the number and the code bitmap be filled
        // in before they are read.
        assertEquals("就诊卡-0051001", ((TextView) qr.findViewById(R.id.card_num_tv)).getText().toString());
        assertTrue(((ImageView) qr.findViewById(R.id.qrcode_iv)).getDrawable() instanceof BitmapDrawable);

        // Selecting the second type replaces both the shown number and the code image.
        click(row(types, 1));
        row(types, 1);
        CommonTestApp.idle();
        assertEquals("电子健康卡-4601A****0051F", ((TextView) qr.findViewById(R.id.card_num_tv)).getText().toString());
        // the health card's code carries the hospital's logo in its middle
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        int middle = code.getPixel(code.getWidth() / 2, code.getHeight() / 2);
        assertTrue(middle != Color.BLACK && middle != Color.WHITE);
    }
}
