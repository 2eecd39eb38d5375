/*
 * Plays a short notification-stream sound and starts or stops AlaramService when the charger is
 * plugged in or unplugged, as set in BatterySettings. On connect it starts the service only if the
 * battery alert setting is on, then plays the plug-in tone if enabled. On disconnect it plays the
 * unplug tone if enabled, switches the battery alert setting off and stops the service. Each
 * MediaPlayer is released either when its playback completes or when setting it up throws.
 */
package application.master.batteryvoicealert.com.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import application.master.batteryvoicealert.com.service.AlaramService;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;

/**
 * Receiver that reacts when the charger is connected or disconnected.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

    /**
     * Overwritten at the start of every onReceive, so no value from an earlier broadcast is read.
     */
    Context context;
    /**
     * Compared case-insensitively with the intent action; these strings equal the values of
     * Intent.ACTION_POWER_CONNECTED and ACTION_POWER_DISCONNECTED.
     */
    String connectedAction = "android.intent.action.ACTION_POWER_CONNECTED";
    String disconnectedAction = "android.intent.action.ACTION_POWER_DISCONNECTED";
    AppHelper appHelper;
    BatterySettings settings;

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        appHelper = new AppHelper(this.context);
        settings = new BatterySettings(this.context);

        

        String action = intent.getAction();
        /*
         * Check the incoming intent action string
         */
        if (action.equalsIgnoreCase(connectedAction)) {

            // The service start does not depend on the sound settings and happens before any tone
            // is prepared.
            if (settings.isBatteryAlertOn()) {
                this.context.startService(new Intent(this.context, AlaramService.class));

            }
            if (settings.isPluginSound()) {
                Uri alert = RingtoneManager.getDefaultUri
                        (RingtoneManager.TYPE_NOTIFICATION);
                // The stored tone string is used only when the different-sound option is on and a
                // tone is stored; otherwise the system default notification sound plays.
                if (settings.isDiffPluginSound() && settings.getPluginSoundTone() != null) {
                    alert = Uri.parse(settings.getPluginSoundTone());
                }
                MediaPlayer mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(context, alert);
                    // The stream type is set before prepare, because MediaPlayer applies it only
                    // to a player that is not yet prepared.
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    mMediaPlayer.prepare();
                    // The player is released when playback completes. If setDataSource or prepare
                    // throws, the trace is printed, the player released, and no sound plays.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                        }
                    });

                    mMediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    mMediaPlayer.release();

                }
            }


        } else if (action.equalsIgnoreCase(disconnectedAction)) {
            // Mirrors the connect path but reads the unplug settings.
            if (settings.isUnPlugSound()) {
                Uri alert = RingtoneManager.getDefaultUri
                        (RingtoneManager.TYPE_NOTIFICATION);
                if (settings.isDiffUnPlugSound() && settings.getUnPlugSoundTone() != null) {
                    alert = Uri.parse(settings.getUnPlugSoundTone());
                }

                MediaPlayer mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(context, alert);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    mMediaPlayer.prepare();
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                        }
                    });

                    mMediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    mMediaPlayer.release();

                }

            }

            // Runs whether or not a tone played, so the next plug-in starts no service until the
            // alert setting is switched on again.
            settings.setBatteryAlertOn(false);
            context.stopService(new Intent(context, AlaramService.class));

        }
    }

}
