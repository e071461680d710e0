/*
 * Stand-in for com.google.zxing.client.android.BeepManager of the Android barcode-scanner client:
 * beeps and/or vibrates after a scan, as the "preferences_play_beep" and "preferences_vibrate"
 * settings say.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public final class BeepManager {

  private final Activity activity;
  private ToneGenerator toneGenerator;
  private boolean playBeep;
  private boolean vibrate;

  public BeepManager(Activity activity) {
    this.activity = activity;
    updatePrefs();
  }

  public synchronized void updatePrefs() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // Ringer mode is not checked here, unlike the scanner client, which skips the beep when the
    // phone is not in normal ringer mode.
    playBeep = prefs.getBoolean("preferences_play_beep", true);
    vibrate = prefs.getBoolean("preferences_vibrate", false);
    if (playBeep && toneGenerator == null) {
      toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 50);
    }
  }

  public synchronized void playBeepSoundAndVibrate() {
    if (playBeep && toneGenerator != null) {
      toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
    }
    if (vibrate) {
      ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
    }
  }
}
