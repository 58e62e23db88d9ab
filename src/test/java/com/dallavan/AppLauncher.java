/*
 * The one test, start, keeps the activity on top in the field current: open swaps it for each
 * started intent, while a polling loop advances the main looper, answers the launcher's dialogs
 * and drains new intents. After the loop, the screen's visible texts are printed with printTexts
 * and its decor view is drawn into a PNG. The permissions are granted before the launcher starts,
 * so the permission requests are already satisfied.
 */
package com.dallavan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.backend.HospitalServer;
import com.dallavan.hlwyy.pub.AppApplication;
import com.dallavan.hlwyy.pub.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program (README, "Start"): the backend replacement, then the manifest's application
 * (named here too, so that the tests' TestAppApplication is not taken) and its launcher activity
 * under Robolectric. On the start screen it answers as a user: agrees to the privacy policy,
 * grants the permissions asked for and goes on past the rooted-device warning. When the start has
 * settled it prints the texts the resumed screen shows (and an open dialog's) and saves the screen
 * as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = AppApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * ROUNDS times ROUND gives 10 seconds of main-looper time for the start to settle.
     */
    private static final int ROUNDS = 100;
    private static final Duration ROUND = Duration.ofMillis(100);

    /**
     * Controller of the activity now on top; open replaces it and the loop reads it to find which
     * screen is showing.
     */
    private ActivityController<? extends Activity> current;

    @Test
    public void start() throws Exception {
        // Fetched first so the backend replacement exists before the application and its first
        // screen make any request.
        HospitalServer server = HospitalServer.shared();
        System.out.println("Backend replacement: " + server.getHost());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Granting these beforehand means the start screen finds them held, so no system
        // permission prompt blocks the run.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        // The launcher intent names the launcher activity, so open can build it like any explicit
        // intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        String launcherClass = launcher.getComponent().getClassName();
        for (int i = 0; i < ROUNDS; i++) {
            // Each round moves the looper's clock by 100 ms, which runs delayed messages such as
            // splash timers.
            shadowOf(Looper.getMainLooper()).idleFor(ROUND);
            // A short real sleep lets background threads deliver their answers before the next
            // round.
            Thread.sleep(30);
            // Dialogs are answered only while the launcher activity is on top, so later screens'
            // dialogs stay open for the report.
            if (current.get().getClass().getName().equals(launcherClass)) {
                answerStartDialog();
            }
            Intent next;
            // Opens every activity started during the round, in order, so a chain of screens is
            // followed within one round.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
            }
        }
        // A final idle runs any messages still queued before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = current.get();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        // Only the most recent dialog is reported, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        // The path is relative to the working directory; saveScreenshot creates the folder when it
        // is missing.
        File png = new File("target", "screenshot.png");
        saveScreenshot(activity.getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Starts the activity of an intent (explicit ones; others are named and left) and takes the
     * current one down: destroyed when it finished itself, else paused and stopped.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        // An implicit intent has no component here, so it is printed and skipped, and the current
        // activity stays on top.
        if (intent.getComponent() == null) {
            System.out.println("Not opened (no activity here): " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null) {
            // An activity that finished itself is destroyed; any other is only paused and stopped,
            // as happens when a new screen covers it.
            if (current.get().isFinishing()) {
                current.pause().stop().destroy();
            } else {
                current.pause().stop();
            }
        }
        // setup runs create, start and resume, so the new activity is resumed before the loop
        // looks at it again.
        current = Robolectric.buildActivity(type, intent).setup();
    }

    private void answerStartDialog() {
        // Nothing is done when no dialog exists or the latest one is closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // Standard alerts are confirmed with their positive button; custom dialogs are confirmed
        // with their confirm_tv view, when they have one.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            View agree = dialog.findViewById(R.id.confirm_tv);
            if (agree != null) {
                agree.performClick();
            }
        }
    }

    private static void printTexts(View view, String indent) {
        // A hidden view hides its whole subtree, so the recursion stops there.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts and views entirely off screen are skipped; getGlobalVisibleRect is false
            // when no part of the view is visible.
            if (text != null && text.toString().trim().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                // Line breaks become " / " so each text prints on one line.
                System.out.println(indent + text.toString().trim().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children print with the same indent, so the output is a flat list in drawing
                // order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void saveScreenshot(View decor, File png) throws Exception {
        // The bitmap takes the decor view's laid-out size; for the 360dp x 640dp xhdpi qualifiers
        // of this class that is 720 x 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target when it is missing, so the stream can open the file.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality argument 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
