/*
 * Robolectric tests of the battery screen, reached from the splash menu. Sticky
 * ACTION_BATTERY_CHANGED intents drive the ring, its colour band and the text fields, and the two
 * alarm buttons toggle the stored alert and AlaramService. The ring animates, so its private
 * progress field is polled with real sleeps; everything else runs by idling the paused main
 * looper.
 */
package application.master.batteryvoicealert.com;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import application.master.batteryvoicealert.com.SplashExit.activities.SecondSplashActivity;
import application.master.batteryvoicealert.com.activity.AlaramSettingsActivity;
import application.master.batteryvoicealert.com.service.AlaramService;
import application.master.batteryvoicealert.com.util.BatterySettings;
import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;
    private MainActivity activity;
    private BatterySettings settings;

    @Before
    public void openFromMenu() {
        context = RuntimeEnvironment.getApplication();
        settings = new BatterySettings(context);
        // Opens MainActivity the way a user would, through the menu's start row, then builds it
        // from the intent that row started for a result.
        SecondSplashActivity menu = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        menu.findViewById(R.id.ll_Start).performClick();
        Intent started = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    static Intent battery(int level, int scale, int status, int health) {
        // The literal extra keys equal the values of BatteryManager's EXTRA_ constants.
        // Temperature 367, in tenths of a degree, shows as 36. AlarmTest shares this builder.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", true).putExtra("level", level)
                .putExtra("scale", scale).putExtra("status", status).putExtra("health", health)
                .putExtra("temperature", 367).putExtra("technology", "Li-ion");
    }

    private void send(Intent battery) {
        context.sendStickyBroadcast(battery);
        // sendStickyBroadcast only queues the delivery; idle runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the ring's animation to reach the expected level. */
    private void awaitRing(int expected) throws InterruptedException {
        RingProgressBar ring = activity.findViewById(R.id.progress_bar_2);
        // Gives the animation up to 400 × 25 ms, about 10 s of real time, idling the looper after
        // each sleep. If the value never arrives, the assertion below reports the last one seen.
        for (int i = 0; i < 400 && (int) ReflectionHelpers.getField(ring, "progress") != expected; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, (int) ReflectionHelpers.getField(ring, "progress"));
    }

    private int ringColor() {
        // Reads the ring's private colour field by reflection.
        return ReflectionHelpers.getField(activity.findViewById(R.id.progress_bar_2), "ringProgressColor");
    }

    @Test
    public void chargingBroadcastShowsLevelTemperatureHealthAndTechnology() throws Exception {
        // Level 45 of scale 50 is 90 %, which falls in the medium colour band.
        send(battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        awaitRing(90);
        assertEquals(context.getColor(R.color.battrey_medium), ringColor());
        // The technology text lands in the field named txt_remain_time.
        assertEquals("36°C", ((TextView) activity.findViewById(R.id.txt_temp)).getText().toString());
        assertEquals("Good", ((TextView) activity.findViewById(R.id.txt_health)).getText().toString());
        assertEquals("Li-ion", ((TextView) activity.findViewById(R.id.txt_remain_time)).getText().toString());
    }

    @Test
    public void ringColourAndHealthFollowTheirBands() throws Exception {
        // 10 % is in the low band and 95 % in the full band. COLD health has no label of its own
        // and reads Unknown.
        send(battery(10, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_COLD));
        awaitRing(10);
        assertEquals(context.getColor(R.color.battrey_low), ringColor());
        assertEquals("Unknown", ((TextView) activity.findViewById(R.id.txt_health)).getText().toString());
        send(battery(95, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        awaitRing(95);
        assertEquals(context.getColor(R.color.battrey_full), ringColor());
        assertEquals("Over Heat", ((TextView) activity.findViewById(R.id.txt_health)).getText().toString());
    }

    @Test
    public void startAlaramTogglesTheAlertAndTheService() {
        send(battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        activity.findViewById(R.id.img_alaram).performClick();
        assertTrue(settings.isBatteryAlertOn());
        assertEquals(AlaramService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The stop on the second click is expected only after the service is reported running.
        TestViews.reportAlarmServiceRunning(context);
        activity.findViewById(R.id.img_alaram).performClick();
        assertFalse(settings.isBatteryAlertOn());
        assertEquals(AlaramService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unpluggedBroadcastTurnsTheAlertOffAndStopsTheService() {
        // A discharging status with the alert on turns the alert off and stops the service.
        settings.setBatteryAlertOn(true);
        send(battery(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        assertFalse(settings.isBatteryAlertOn());
        assertEquals(AlaramService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void startTheftSwitchesTheAlertAndLabelsItsButton() {
        Button theft = activity.findViewById(R.id.img_theft);
        theft.performClick();
        assertTrue(settings.isBatteryAlertOn());
        // The label names what the next click will do: Stop while the alert is on, Start while it
        // is off.
        assertEquals("Stop", theft.getText().toString());
        TestViews.reportAlarmServiceRunning(context);
        theft.performClick();
        assertFalse(settings.isBatteryAlertOn());
        assertEquals("Start", theft.getText().toString());
    }

    @Test
    public void menuOpensTheAlarmSettings() {
        activity.menu(null);
        assertEquals(AlaramSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adOverlayHidesAfterTheAdErrorAndAfterFiveSecondsAnyway() {
        // The overlay is still up at 1.9 s and gone by 2.1 s. Shown again by hand, it is gone once
        // more by 5.1 s, so a later timer hides it too.
        View overlay = activity.findViewById(R.id.ll_Ad_Progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, overlay.getVisibility());
        overlay.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
