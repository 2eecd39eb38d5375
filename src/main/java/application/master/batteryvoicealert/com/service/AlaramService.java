/*
 * Runs in the foreground while it watches battery-changed broadcasts, shows an ongoing
 * notification with the percent and temperature, and opens AlaramActivity after a delay when the
 * level reaches a configured full or low value. onCreate builds the helpers and registers the
 * receiver. Each broadcast recomputes batteryLevel and temperature, may queue a delayed alarm
 * start on the shared handler, and calls updateNotification, which calls startForeground again.
 * Every queued start is guarded by alarmPending, so at most one is waiting at a time, and
 * AlarmFlags carries fullAlarm and alarmShowing between classes. onDestroy unregisters the
 * receiver and drops any queued start, and onTaskRemoved schedules a restart.
 */
package application.master.batteryvoicealert.com.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import application.master.batteryvoicealert.com.MainActivity;
import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.activity.AlaramActivity;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;
import application.master.batteryvoicealert.com.util.AlarmFlags;

import java.util.concurrent.TimeUnit;

public class AlaramService extends Service {

    public class LocalBinder extends Binder {
    }

    /**
     * Holds the application context, which the notification builder also uses.
     */
    Context context;
    AppHelper appHelper;
    BatterySettings settings;

    int fullStatus = BatteryManager.BATTERY_STATUS_FULL;
    /**
     * Reset to 0 on every broadcast, and stays 0 when the battery is absent or the scale is
     * invalid.
     */
    int batteryLevel;
    int temperature;
    // Holds the pending alarm starts, so that onDestroy can drop them.
    Handler handler = new Handler();
    // True from posting an alarm start until it runs, so later broadcasts post no other.
    boolean alarmPending;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is missing, which never equals BATTERY_STATUS_FULL.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Applies only when the full threshold is set to 101. A full-status broadcast posts a
            // start of AlaramActivity, delayed by getSaveExtraTime() minutes, unless a start is
            // pending or the alarm is showing.
            if (status == BatteryManager.BATTERY_STATUS_FULL && settings.getBatteryFull() == 101
                    && !alarmPending && !AlarmFlags.alarmShowing) {
                AlarmFlags.fullAlarm = true;
                alarmPending = true;
                // For example, a getSaveExtraTime() of 5 delays the start by 300000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alarmPending = false;
                        appHelper.startActivityClearTop(AlaramActivity.class);
                    }
                }, TimeUnit.MINUTES.toMillis(settings.getSaveExtraTime()));

            }


            boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius. temp / 10 is integer division
            // done before Math.round, so 356 gives 35, not 36.
            batteryLevel = 0;
            int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            temperature = Math.round(temp / 10);
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.i("BatteryLevel", bundle.toString());
                if (isPresent) {
                    if (level >= 0 && scale > 0) {
                        // Integer percent that truncates: level 45 of scale 100 gives 45, and
                        // level 91 of scale 200 gives 45.
                        batteryLevel = (level * 100) / scale;
                    }

                    // The threshold checks run only when the alert setting is on or the
                    // temperature exactly equals the configured one.
                    if (settings.isBatteryAlertOn() || temperature == settings.getBatteryTemp()) {
                        // An exact match means every broadcast at that percent calls startAlaram
                        // again, which posts no start while one is pending. fullAlarm picks the
                        // delay: true uses the full delay, false the low one.
                        if (batteryLevel == settings.getBatteryFull() && !AlarmFlags.alarmShowing) {
                            AlarmFlags.fullAlarm = true;
                            startAlaram();
                        }
                        // If the full and low values are equal, both checks run, but the second
                        // startAlaram call returns at once because the first left a start pending.
                        if (batteryLevel == settings.getBatteryLow() && !AlarmFlags.alarmShowing) {
                            AlarmFlags.fullAlarm = false;
                            startAlaram();
                        }

                    }

                    // Reached only when the battery is reported present, so the foreground
                    // notification first appears with such a broadcast.
                    updateNotification();
                } else {
                    // Shown when the broadcast has extras but reports the battery absent.
                    Toast.makeText(context, "Empty!!!", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Shown when the broadcast carries no extras at all.
                Toast.makeText(context, "Battery not present!!!", Toast.LENGTH_SHORT).show();
            }
        }
    };


    private void registerBatteryReceiver() {
        registerReceiver(this.batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private synchronized String createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "snap map channel";
        String channelName = "snap map fake location ";
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);

        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            stopSelf();
        }
        return NOTIFICATION_CHANNEL_ID;
    }

    @SuppressLint({"NewApi", "WrongConstant"})
    public void updateNotification() {
        // Below Android O the empty id is passed, and NotificationCompat ignores the channel id on
        // those versions.
        String notificationchannelid = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationchannelid = createNotificationChannel();
        }


        RemoteViews mContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        @SuppressLint({"NewApi", "LocalSuppress"}) Notification notification = new NotificationCompat.Builder(context, notificationchannelid)
                .setSmallIcon(R.drawable.notification_flat)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle("" + batteryLevel).build();

        // The custom layout replaces the default content, and its info text reads, for example,
        // "80% Active! Temprature: 35 °C".
        notification.contentView = mContentView;
        notification.contentView.setTextViewText(R.id.info, "" + batteryLevel + "% Active! Temprature: " + temperature + " °C");


        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Each call reuses id 543, so every broadcast replaces the same notification instead of
        // stacking new ones.
        startForeground(543,
                notification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder declares no members, so a bound client gets only a bare Binder.
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        appHelper = new AppHelper(context);
        // Broadcasts reach the receiver on the main thread after onCreate returns, so settings,
        // assigned on the next line, is set before the first onReceive.
        this.registerBatteryReceiver();
        settings = new BatterySettings(context);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.batteryReceiver);
        // A null token removes every queued runnable, so no AlaramActivity opens after the service
        // stops.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and the intent
        // is ignored.
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(
                getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        AlarmManager alarmService = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // One-shot PendingIntent with request code 1, set to fire 1000 ms later. ELAPSED_REALTIME
        // does not wake the device, so during sleep it fires at the next wake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000,
                PendingIntent.getService(getApplicationContext(), 1,
                        restartServiceIntent,
                        PendingIntent.FLAG_ONE_SHOT));
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("-------------->", "onunbind");
        return super.onUnbind(intent);
    }


    // Setup a new binder

    private final IBinder binder = new LocalBinder();


    /**
     * The delay is in seconds, so 30 becomes 30000 ms. The runnable is posted to the service's
     * handler on the main looper; nothing is posted while another start is pending.
     */
    public void startAlaram() {
        if (alarmPending) return;
        alarmPending = true;
        // The full delay is the default, and the low delay replaces it only when fullAlarm is
        // false.
        int delayTime = settings.getAlarmDelayTime();
        if (!AlarmFlags.fullAlarm) {
            delayTime = settings.getLowAlarmDelayTime();

        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before the activity starts, so a later broadcast still at a threshold
                // can queue another start if no alarm is showing.
                alarmPending = false;
                appHelper.startActivityClearTop(AlaramActivity.class);
            }
        }, TimeUnit.SECONDS.toMillis(delayTime));
    }


}
