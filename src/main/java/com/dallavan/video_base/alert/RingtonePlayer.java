/*
 * Plays the device's default alarm sound: the constructor resolves the alarm ringtone once, and
 * `stop` halts it only while it is playing.
 */
package com.dallavan.video_base.alert;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtonePlayer {

    private Ringtone ringtone;

    public RingtonePlayer(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        ringtone = RingtoneManager.getRingtone(context, uri);
    }

    public void play() {
        ringtone.play();
    }

    public void stop() {
        if (ringtone.isPlaying()) {
            ringtone.stop();
        }
    }
}
