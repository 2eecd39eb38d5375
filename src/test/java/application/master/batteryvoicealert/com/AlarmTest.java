/*
 * Robolectric tests for the alarm path. Power and battery broadcasts reach AlaramService, which
 * opens AlaramActivity to play a tone through a MediaPlayer. The main looper is paused, so each
 * step advances it by hand, and each delay is checked just short of and just past its expected
 * time. Robolectric only records started services and activities, so the helpers build them from
 * the recorded intents. Settings are written through BatterySettings before the event that reads
 * them.
 */
package application.master.batteryvoicealert.com;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import application.master.batteryvoicealert.com.activity.AlaramActivity;
import application.master.batteryvoicealert.com.activity.AlaramSettingsActivity;
import application.master.batteryvoicealert.com.service.AlaramService;
import application.master.batteryvoicealert.com.service.BattreyPercentage;
import application.master.batteryvoicealert.com.util.BatterySettings;
import application.master.batteryvoicealert.com.util.AlarmFlags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * A file URI used as a picked tone; the tests compare players' data sources against it.
     */
    private static final Uri TONE = Uri.parse("file:///system/media/audio/alarms/Argon.ogg");
    private Application context;
    private BatterySettings settings;
    /**
     * Every MediaPlayer created during a test, in creation order, so index 0 is the first sound
     * played.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = new BatterySettings(context);
        // Both flags are static, so they are cleared here rather than left to whatever an earlier
        // test set.
        AlarmFlags.alarmShowing = false;
        AlarmFlags.fullAlarm = false;
        // Every data source reports a 600000 ms duration and no preparation delay, so a player can
        // be prepared and started on any URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Moves the paused main looper's clock forward by the given time, running every task that
     * becomes due.
     */
    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Idling for zero time runs the receivers the broadcast queued, so their effects are
        // visible when this returns.
        idle(Duration.ZERO);
    }

    private void battery(int level, int status) {
        // Sticky, so a receiver registered later still gets the latest state. A scale of 100 makes
        // the level a plain percentage.
        context.sendStickyBroadcast(MainActivityTest.battery(level, 100, status, BatteryManager.BATTERY_HEALTH_GOOD));
        idle(Duration.ZERO);
    }

    private DataSource played(MediaPlayer player) {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return shadowOf(player).getDataSource();
    }

    /**
     * Turns the alert on first, then expects the plug-in broadcast to have started AlaramService.
     * Robolectric only records that start, so the service is created here and given one start
     * command (flags 0, id 1).
     */
    private AlaramService startServiceOnPlugIn() {
        settings.setBatteryAlertOn(true);
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AlaramService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(AlaramService.class, started).create().startCommand(0, 1).get();
    }

    private AlaramActivity openAlarm() {
        // Takes the activity the service recorded as started and runs it through setup, which sets
        // up its alarm player.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(AlaramActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AlaramActivity.class, started).setup().get();
    }

    @Test
    public void plugInStartsTheServiceAndPlaysThePlugInSound() {
        settings.setPluginSound(true);
        startServiceOnPlugIn();
        // With only the plug-in sound on, the default notification tone plays.
        assertEquals(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                played(players.get(0)));
        // Once a different tone is chosen, the next plug-in plays TONE on a second player,
        // players.get(1).
        settings.setDiffPluginSound(true);
        settings.setPluginSoundTone(TONE.toString());
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(DataSource.toDataSource(context, TONE), played(players.get(1)));
    }

    @Test
    public void unplugPlaysTheUnplugSoundTurnsTheAlertOffAndStopsTheService() {
        settings.setBatteryAlertOn(true);
        settings.setUnPlugSound(true);
        // One unplug broadcast plays the unplug sound, clears the alert setting and records a stop
        // of AlaramService.
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                played(players.get(0)));
        assertFalse(settings.isBatteryAlertOn());
        assertEquals(AlaramService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceKeepsTheNotificationAndRingsAtTheFullLevelAfterItsDelay() {
        // Full level 90, a 2 s delay and ring level 6. The alarm must not open at 1.9 s but must
        // open by 2.1 s, and its volume is 6/15 = 0.4.
        settings.setBatteryFull(90);
        settings.setAlarmDelayTime(2);
        settings.setAlarmRingLevel(6);
        AlaramService service = startServiceOnPlugIn();
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View content = notification.contentView.apply(context, new FrameLayout(context));
        // The temperature extra 367 is in tenths of a degree and shows as 36 °C, whole degrees
        // only.
        assertEquals("90% Active! Temprature: 36 °C", ((TextView) content.findViewById(R.id.info)).getText().toString());

        idle(Duration.ofMillis(1900));
        assertNull(shadowOf(context).peekNextStartedActivity());
        idle(Duration.ofMillis(200));
        openAlarm();
        assertTrue(AlarmFlags.fullAlarm);
        assertEquals(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                played(AlaramActivity.alarmPlayer));
        assertEquals(6 / 15f, shadowOf(AlaramActivity.alarmPlayer).getLeftVolume(), 0.001f);
        // Repeat is off, so the full alarm plays once.
        assertFalse(AlaramActivity.alarmPlayer.isLooping());
    }

    @Test
    public void serviceRingsAtTheLowLevelWithTheLowToneAndOnFullStatusAfterTheExtraMinutes() {
        // Low level 15 with a 1 s delay, its own tone, ring level 3 (3/15 = 0.2) and repeat on, so
        // the low alarm loops.
        settings.setBatteryLow(15);
        settings.setLowAlarmDelayTime(1);
        settings.setLowBatteryAlertDiff(true);
        settings.setLowAlarmTone(TONE.toString());
        settings.setLowAlarmRingLevel(3);
        settings.setLowRepeatAlarm(true);
        startServiceOnPlugIn();
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        idle(Duration.ofSeconds(1));
        AlaramActivity alarm = openAlarm();
        assertFalse(AlarmFlags.fullAlarm);
        assertEquals(DataSource.toDataSource(context, TONE), played(AlaramActivity.alarmPlayer));
        assertEquals(3 / 15f, shadowOf(AlaramActivity.alarmPlayer).getLeftVolume(), 0.001f);
        assertTrue(AlaramActivity.alarmPlayer.isLooping());
        // The low alarm is stopped first, so the next started activity can only come from the
        // full-status path.
        alarm.findViewById(R.id.stopAlarm).performClick();

        // Level 101 leaves only the FULL status as full. With 1 extra minute, nothing opens at 59
        // s and the alarm opens at 60 s.
        settings.setBatteryFull(101);
        settings.setSaveExtraTime(1);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        // FULL arrives twice; the final assertion shows it still yields only one alarm.
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        idle(Duration.ofSeconds(59));
        assertNull(shadowOf(context).peekNextStartedActivity());
        idle(Duration.ofSeconds(1));
        openAlarm();
        // No full-alarm tone was chosen, so the default alarm tone plays.
        assertEquals(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                played(AlaramActivity.alarmPlayer));
        assertNull(shadowOf(context).peekNextStartedActivity());
    }

    @Test
    public void aNewAlarmScreenReleasesThePlayerOfTheOneBefore() {
        // Each setup puts a player in AlaramActivity's static field. The second screen must
        // release the first screen's player, leaving it in the END state.
        Robolectric.buildActivity(AlaramActivity.class).setup();
        MediaPlayer first = AlaramActivity.alarmPlayer;
        Robolectric.buildActivity(AlaramActivity.class).setup();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void stopButtonAndBackSilenceTheAlarmAndAutoStopClosesIt() {
        ActivityController<AlaramActivity> first = Robolectric.buildActivity(AlaramActivity.class).setup();
        assertTrue(AlarmFlags.alarmShowing);
        first.get().findViewById(R.id.stopAlarm).performClick();
        assertNull(AlaramActivity.alarmPlayer);
        assertTrue(first.get().isFinishing());
        assertFalse(AlarmFlags.alarmShowing);

        AlaramActivity second = Robolectric.buildActivity(AlaramActivity.class).setup().get();
        // When do-not-stop is off, Back silences and finishes the alarm just like the stop button.
        second.onBackPressed();
        assertNull(AlaramActivity.alarmPlayer);
        assertTrue(second.isFinishing());

        // Auto stop after 2 minutes: the alarm is still open at 119 s and finishing at 120 s.
        settings.setAutoStopAlarm(true);
        settings.setAutoStopAlarmTime(2);
        AlaramActivity third = Robolectric.buildActivity(AlaramActivity.class).setup().get();
        idle(Duration.ofSeconds(119));
        assertFalse(third.isFinishing());
        idle(Duration.ofSeconds(1));
        assertTrue(third.isFinishing());
    }

    @Test
    public void doNotStopUntilUnplugHidesStopAndIgnoresBackUntilUnplugged() {
        // With this option on, the stop button is swapped out and the alarm loops even though
        // repeat is off. Back is ignored, and only an unplug broadcast stops and closes it.
        settings.setNotStopUntilUnplugging(true);
        AlaramActivity alarm = Robolectric.buildActivity(AlaramActivity.class).setup().get();
        assertEquals(View.GONE, alarm.findViewById(R.id.stopAlarm).getVisibility());
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.doNotStopAlarm).getVisibility());
        assertTrue(AlaramActivity.alarmPlayer.isLooping());
        alarm.onBackPressed();
        assertFalse(alarm.isFinishing());
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(AlaramActivity.alarmPlayer);
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void percentageOverlayShowsTheLevelImageAndFollowsTheCheckbox() {
        // Overlay permission is granted up front, so ticking the box starts BattreyPercentage
        // directly.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.menu(null);
        AlaramSettingsActivity screen = TestViews.opened(main, AlaramSettingsActivity.class);
        CheckBox box = screen.findViewById(R.id.chk_show_battrey);
        box.setChecked(true);
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(BattreyPercentage.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BattreyPercentage.class, started).create().startCommand(0, 1);
        // Creating the overlay service must not start another service.
        assertNull(shadowOf(context).getNextStartedService());
        assertTrue(BattreyPercentage.overlayLayout.isAttachedToWindow());
        battery(85, BatteryManager.BATTERY_STATUS_CHARGING);
        // The image follows the exact percentage: 85 shows n85 and 7 shows n7.
        assertEquals(R.drawable.n85, shadowOf(BattreyPercentage.batteryImage.getDrawable()).getCreatedFromResId());
        battery(7, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(R.drawable.n7, shadowOf(BattreyPercentage.batteryImage.getDrawable()).getCreatedFromResId());
        // Unticking sets the image GONE, and ticking again makes it VISIBLE.
        box.setChecked(false);
        assertEquals(View.GONE, BattreyPercentage.batteryImage.getVisibility());
        box.setChecked(true);
        assertEquals(View.VISIBLE, BattreyPercentage.batteryImage.getVisibility());
    }
}
