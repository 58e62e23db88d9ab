/*
 * Shared setup and simulated user input for the family tests. start logs in the seeded account
 * 10051 on top of CommonTestApp's wiring, and the helpers turn taps, pickers and dialogs into
 * calls on the running screens. Every tap goes through click, which advances the main looper
 * before the tap and drains it after. The dialog and popup helpers read the most recent Dialog or
 * PopupWindow that Robolectric recorded, so they act on whatever was shown last.
 */
package com.dallavan.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.CommonTestApp;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.LoginUserVo;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test wiring of the address and family screens: common's (backend replacement, routes, a screen
 * to open them from), logged in as the seeded account 李明 (10051) whose patients and addresses
 * these tests change; and a user's taps.
 */
public class FamilyTestApp {

    /**
     * Row of the logged-in account in the server's users table, so tests can read what the server
     * writes to it.
     */
    public static JSONObject user;

    public static void start() throws Exception {
        CommonTestApp.start();
        // Keeps the last row whose id is 10051; with no such row, user stays null and the session
        // call below fails.
        for (Object o : CommonTestApp.server.table("users")) {
            if (((JSONObject) o).getIntValue("id") == 10051) {
                user = (JSONObject) o;
            }
        }
        String token = CommonTestApp.server.openSession(user);
        CacheManager.getInstance().put("token", token);
        // The sn is cached next to the token so screens can read both from CacheManager.
        CacheManager.getInstance().put("sn", user.getString("sn"));
        LoginUserVo login = JSON.toJavaObject(user, LoginUserVo.class);
        login.token = token;
        UserSession.saveLoginUser(login);
    }

    /**
     * A tap, a second after the last one (the app drops taps closer together).
     */
    public static void click(View view) {
        // Advancing the clock by one second makes each tap count as separate from the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs the work the tap posted, so its result is visible when click returns.
        CommonTestApp.idle();
    }

    /**
     * The row at the position, laid out on a phone-sized screen.
     */
    public static View row(RecyclerView list, int position) {
        // An unattached RecyclerView has no size; measuring and laying it out at 480 by 1600 binds
        // the view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Only positions that fit in those 1600 pixels have a holder; for any other position this
        // call yields null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps a button (android.R.id.button1 positive, button2 negative) of the dialog on top.
     */
    public static void clickDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(buttonId));
    }

    /**
     * The row whose text view shows this text.
     */
    public static View rowOf(RecyclerView list, int textViewId, String text) {
        // Searches rows in adapter order and returns the first match, so the text must be unique
        // on the list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView view = row.findViewById(textViewId);
            if (view != null && text.equals(view.getText().toString())) {
                return row;
            }
        }
        // The exception message is the text that was searched for; hasRow catches this error to
        // answer no.
        throw new AssertionError(text);
    }

    /**
     * Turns the wheel of the option picker on top to the index and confirms.
     */
    public static void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sets the first NumberPicker found in the dialog; other wheels in the dialog keep their
        // values.
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(index);
        clickDialog(android.R.id.button1);
    }

    /**
     * Picks province, city and county in the region picker as they load.
     */
    public static void pickRegion(String... titles) throws InterruptedException {
        for (String title : titles) {
            // Each level loads only after the previous level is tapped, so every title is awaited
            // before it is tapped.
            CommonTestApp.await(() -> regionList() != null && hasRow(regionList(), title));
            click(rowOf(regionList(), R.id.title_tv, title));
        }
    }

    private static RecyclerView regionList() {
        // The region picker is a PopupWindow, so it is found through the application's most recent
        // popup and not through ShadowDialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView().findViewById(R.id.recyclerview);
    }

    private static boolean hasRow(RecyclerView list, String text) {
        try {
            rowOf(list, R.id.title_tv, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * Taps the save item of the screen's toolbar menu.
     */
    public static void save(Activity screen) {
        // Idling first lets the toolbar menu and its action view be created before they are looked
        // up.
        CommonTestApp.idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        click(toolbar.getMenu().findItem(R.id.item_common).getActionView());
    }

    /**
     * Depth-first search that returns the first view of the type, or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The message of the alert dialog on top, "" when the top one is no alert.
     */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.AlertDialog
                ? shadowOf((android.app.AlertDialog) dialog).getMessage().toString() : "";
    }

    /**
     * Answers the captcha dialog on top with the captcha the server drew for the mobile and
     * returns the SMS code the server then sent to it.
     */
    public static String answerCaptcha(String mobile) throws InterruptedException {
        JSONObject captchas = CommonTestApp.server.data.getJSONObject("captchas");
        JSONObject smsCodes = CommonTestApp.server.data.getJSONObject("smsCodes");
        // An old code is removed first so the wait below only succeeds once a new code has been
        // sent.
        smsCodes.remove(mobile);
        // Waits for both the server's captcha for this mobile and a dialog that has the code
        // field.
        CommonTestApp.await(() -> captchas.containsKey(mobile) && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.verify_code_edt) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.verify_code_edt)).setText(captchas.getString(mobile));
        click(dialog.findViewById(R.id.confirm_tv));
        CommonTestApp.await(() -> smsCodes.containsKey(mobile));
        return smsCodes.getString(mobile);
    }
}
