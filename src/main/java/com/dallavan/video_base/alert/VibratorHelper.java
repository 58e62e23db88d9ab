/*
 * Runs a repeating vibration: wait 1000 ms, vibrate 1000 ms, looping from index 0 until
 * `cancelVibration`.
 */
package com.dallavan.video_base.alert;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {

    private Vibrator vibrator;

    public VibratorHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibratePattern() {
        long[] pattern = {1000, 1000};
        vibrator.vibrate(pattern, 0);
    }

    public void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
