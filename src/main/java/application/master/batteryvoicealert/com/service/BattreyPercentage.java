/*
 * Keeps a small overlay window at the top centre of the screen and swaps its image to match the
 * battery percent from each battery-changed broadcast. onCreate registers the receiver, inflates
 * the overlay into the static overlayLayout and batteryImage fields and adds it through
 * WindowManager, with window parameters that depend on the Android version. The receiver computes
 * batteryPercent and calls updateImage, which shows the drawable named "n" plus that percent.
 * onDestroy unregisters the receiver and removes the overlay. onTaskRemoved starts the service
 * again at once and also schedules a start one second later.
 */
package application.master.batteryvoicealert.com.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;

public class BattreyPercentage extends Service {

    public class LocalBinder extends Binder {
    }

    Context context;
    AppHelper appHelper;
    BatterySettings settings;

    /**
     * Reset to 0 on every broadcast, and left at 0 when the battery is absent or the scale is
     * invalid.
     */
    int batteryPercent;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean isPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryPercent = 0;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.i("BatteryLevel", bundle.toString());
                if (isPresent) {
                    if (level >= 0 && scale > 0) {
                        // Truncating integer percent; for example, level 57 of scale 100 gives 57.
                        batteryPercent = (level * 100) / scale;
                    }


                    // Runs only when the battery is reported present, so the image keeps its last
                    // value otherwise.
                    updateImage();
                } else {
                    // Shown when the broadcast has extras but reports the battery absent, and
                    // shown when it has no extras in the branch below.
                    Toast.makeText(context, "Empty!!!", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "Battery not present!!!", Toast.LENGTH_SHORT).show();
            }
        }
    };


    private void registerBatteryReceiver() {
        registerReceiver(this.batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


//=====Purpose to Get Status Bar Height
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's status_bar_height dimension. An id of 0 means it was not found,
        // and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }


    /**
     * Static, so these views are reachable without a reference to the service, and they hold the
     * most recently inflated overlay.
     */
    public static LinearLayout overlayLayout;

    private WindowManager windowManager;

    public static ImageView batteryImage; // Public Battery Image View Var

    @Override
    public IBinder onBind(Intent intent) {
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
        this.registerBatteryReceiver();
        settings = new BatterySettings(context);
        // Inflated with a null root, so the window's LayoutParams below, not the layout file's
        // root, set its size.
        overlayLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.button_layout, null);
        batteryImage = overlayLayout.findViewById(R.id.battery_per);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // From Android O, TYPE_APPLICATION_OVERLAY is the window type apps may use, and adding
            // the view needs the draw-over-other-apps permission. The window wraps its content.
            WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            parameters.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            windowManager.addView(overlayLayout, parameters);

        } else {
            // Instantiate new Window LayoutParamaeters
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(

                    getStatusBarHeight(), // Status Bar Height as width

                    getStatusBarHeight(), // Status Bar Height as height

                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,

                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    PixelFormat.TRANSLUCENT);

            // Gravity by which status bar icon is pperating
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Below Android O the window is a square whose side is the status bar height; a height
            // of 63 px gives a 63 by 63 window.
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            windowManager.addView(overlayLayout, params); // Window manager set up here

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.unregisterReceiver(this.batteryReceiver);
        // overlayLayout is set in onCreate, so the removal goes through the same WindowManager
        // that added it.
        if (overlayLayout != null)
            windowManager.removeView(overlayLayout);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(
                getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        // Starts the service right away and also sets a one-shot start 1000 ms later. A start on a
        // running service only calls onStartCommand again.
        startService(restartServiceIntent);
        AlarmManager alarmService = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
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


    // Update Image here
    public void updateImage() {

        // The drawable name is "n" plus the percent, so 57 gives "n57". appHelper maps that name
        // to the resource id that is shown.
        batteryImage.setImageResource(appHelper.getDrawableId("n" + batteryPercent));

    }
}
