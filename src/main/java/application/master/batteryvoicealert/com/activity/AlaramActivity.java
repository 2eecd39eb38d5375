/*
 * Shows a full-screen alarm that takes its tone, volume, looping, vibration and auto-stop rules
 * from stored battery settings and plays the tone through a shared static MediaPlayer.
 * AlarmFlags.fullAlarm picks the general alarm settings or the low-battery ones, and the
 * low-battery tone and volume apply only when that alert is set apart. onCreate builds and starts
 * the player, and onResume registers a power-disconnect receiver when the alarm may stop only on
 * unplugging. The stop button, unplugging, auto-stop timers and a back press while a player exists
 * all call silenceAlarm. If player setup throws, a default ringtone player or else a notification
 * Ringtone plays instead.
 */
package application.master.batteryvoicealert.com.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.util.AlarmFlags;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;

import java.util.concurrent.TimeUnit;

/**
 * Full-screen alarm that plays the configured tone. AlarmFlags.alarmShowing stays true from
 * onCreate until a playing alarm is silenced.
 */
public class AlaramActivity extends Activity {
    /**
     * Set only in the catch block of onCreate, when setting up the main player throws.
     */
    MediaPlayer fallbackPlayer;
    /**
     * Static, so it outlives this activity instance; a later onCreate releases it before making a
     * new one.
     */
    public static MediaPlayer alarmPlayer;
    Ringtone ringtone;
    BatterySettings settings;

    Context context;
    TextView doNotStopView;

    ImageButton stopButton;
    AudioManager audioManager;

    /**
     * Lies between 0 and 1, as a ring level divided by 15.
     */
    float volume;
    AppHelper appHelper;
    // Holds the auto-stop timers, so that onDestroy can drop them.
    Handler stopHandler = new Handler();
    /**
     * The one action the power receiver reacts to, also used to build its filter in onResume.
     */
    String powerDisconnectAction = Intent.ACTION_POWER_DISCONNECTED;

    /**
     * Needs settings to be loaded first. Under the unplug-only rule the stop button is hidden and
     * the notice shown; otherwise it is the other way round.
     */
    private void updateViewVisibility() {
        stopButton = findViewById(R.id.stopAlarm);
        doNotStopView = findViewById(R.id.doNotStopAlarm);
        if (settings.isNotStopUntilUnplugging()) {
            doNotStopView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        else {
            doNotStopView.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, and silencing on it is the way the
            // unplug-only rule ends the alarm.
            if (intent.getAction().equalsIgnoreCase(powerDisconnectAction)) {
                silenceAlarm();
            }
        }
    };


    /**
     * The static player is released and nulled, whether or not it still plays, so it is never
     * released twice. alarmShowing is cleared only in that branch. The activity always finishes, and
     * any fallback player is always released.
     */
    public void silenceAlarm() {
        if (alarmPlayer != null) {
            alarmPlayer.stop();
            alarmPlayer.release();
            alarmPlayer = null;
            if (fallbackPlayer != null) {
                fallbackPlayer.stop();
                fallbackPlayer.release();
                fallbackPlayer = null;
            }
            finish();
            AlarmFlags.alarmShowing = false;
        }
        // This path closes the screen when no static player exists, for example when only the
        // fallback player played.
        finish();
        if (fallbackPlayer != null) {
            fallbackPlayer.stop();
            fallbackPlayer.release();
            fallbackPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Under the unplug-only rule, back neither stops the alarm nor leaves the screen.
        if (settings.isNotStopUntilUnplugging()) {
            return;
        }
        // With a player present, back silences it, which also finishes the activity; otherwise
        // back works as usual.
        if (alarmPlayer != null || fallbackPlayer != null) {
            silenceAlarm();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alaram);
        context = this;
        appHelper = new AppHelper(context);
        settings = new BatterySettings(context);
        updateViewVisibility();
        audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);

        // Set before any playback, so the flag reads as shown even when player setup fails.
        AlarmFlags.alarmShowing = true;
        Uri alarmToneUri = null;
        // When AlarmFlags.fullAlarm is false and the low-battery alert is set apart, the
        // low-battery tone is used. Otherwise the general tone is used. The same flag picks which
        // repeat setting applies below.
        if (!AlarmFlags.fullAlarm && settings.isLowBatteryAlertDiff()) {
            if (settings.getLowAlarmTone() != null) {
                alarmToneUri = Uri.parse(settings.getLowAlarmTone());
            }
        }
        else {
            if (settings.getAlarmTone() != null) {
                alarmToneUri = Uri.parse(settings.getAlarmTone());
            }
        }

        // The stored ring level (0 to 15) of the alarm whose tone is played sets the volume.
        volume = (!AlarmFlags.fullAlarm && settings.isLowBatteryAlertDiff() ? settings.getLowAlarmRingLevel() : settings.getAlarmRingLevel()) / 15f;
        // With no stored tone, the default alarm URI is tried, then the notification URI, then the
        // ringtone URI.
        if (alarmToneUri == null) {
            alarmToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alarmToneUri == null) {
                alarmToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alarmToneUri == null) {
                    alarmToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }
        }

        try {
            // A player left by an earlier alarm screen is released before it is replaced.
            if (alarmPlayer != null) alarmPlayer.release();
            // MediaPlayer.create returns null when it cannot prepare the URI; the next call then
            // throws, and the catch block plays a fallback instead.
            alarmPlayer = MediaPlayer.create(context, alarmToneUri);
            // Both channels get the same factor; a stored level of 9 gives 9/15 = 0.6.
            alarmPlayer.setVolume(volume, volume);

            // Without looping the tone plays once. The unplug-only rule always loops, and each
            // repeat flag loops only for its own alarm kind.
            if (settings.isNotStopUntilUnplugging()) {
                alarmPlayer.setLooping(true);
            }
            if (settings.isRepeatAlarm()) {
                if (AlarmFlags.fullAlarm) {
                    alarmPlayer.setLooping(true);
                }
            }
            if (settings.isLowRepeatAlarm()) {
                if (!AlarmFlags.fullAlarm) {
                    alarmPlayer.setLooping(true);
                }
            }
            if (settings.isAlarmVibration()) {
                // Changes the device-wide ringer vibrate setting, not only the setting for this
                // screen.
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
            }
            else {
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
            }
            // This runs after the general vibration setting, so for a low-battery alarm its own
            // vibration flag decides the final vibrate setting.
            if (!AlarmFlags.fullAlarm && settings.isLowAlarmVibration()) {
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
            }
            else if (!AlarmFlags.fullAlarm) {
                audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
            }
            // In normal or vibrate mode the tone starts. In silent mode it starts only if
            // ring-in-silent is on.
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                alarmPlayer.start();
            }
            else {
                if (settings.isRingInSilentAlarm()) {
                    alarmPlayer.start();
                }
            }

            // The ringer mode is checked again, and auto-stop timers are posted only when the
            // ringer is not silent. A stop time of 5 minutes gives a delay of 300000 ms.
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                alarmPlayer.start();

                if (settings.isAutoStopAlarm()) {
                    stopHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            silenceAlarm();
                        }

                    }, TimeUnit.MINUTES.toMillis(settings.getAutoStopAlarmTime()));
                }

                // A low-battery alarm can get both timers. The earlier one silences the alarm, and
                // the later one then finds alarmPlayer null and only calls finish again.
                if (settings.isLowAutoStopAlarm() && !AlarmFlags.fullAlarm) {
                    stopHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            silenceAlarm();
                        }

                    }, TimeUnit.MINUTES.toMillis(settings.getLowAutoStopAlarmTime()));
                }
            }
            else {
                // In silent mode the low-battery ring-in-silent flag can also start playback,
                // whatever kind of alarm this is.
                if (settings.isLowRingInSilentAlarm()) {
                    alarmPlayer.start();
                }
            }
        }
        catch (Exception e) {

            // Falls back to the system default ringtone at its own volume, with no looping or
            // timers.
            fallbackPlayer = MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI);
            if (fallbackPlayer != null) {
                fallbackPlayer.start();

            }
            else {
                // If even that player cannot be created, the notification tone plays once through
                // a Ringtone; any failure there is only printed.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    ringtone.play();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all pending callbacks keeps an auto-stop timer from calling silenceAlarm after
        // the screen is gone.
        stopHandler.removeCallbacksAndMessages(null);
        // Uses the same check as onResume, so the receiver is unregistered only under the rule
        // that registered it.
        if (settings.isNotStopUntilUnplugging()) {
            unregisterReceiver(powerReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume, and only when the alarm may stop only on
        // unplugging.
        if (settings.isNotStopUntilUnplugging()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(powerDisconnectAction);
            registerReceiver(powerReceiver, intentFilter);
        }
    }

    /**
     * Takes a View so it can serve as the stop button's click handler.
     */
    public void stopAlarm(View v) {
        silenceAlarm();
    }

}
