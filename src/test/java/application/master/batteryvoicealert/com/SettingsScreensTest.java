/*
 * Robolectric tests that walk the settings screens as a user would. Each screen is opened from the
 * battery screen's menu, and rows are clicked by their shown text through TestViews. The tests
 * answer radio, number-picker, seek-bar and ringtone dialogs, then check both BatterySettings and
 * the labels the screens show. Dialog buttons post their clicks to the paused main looper, so
 * press() idles it. Ringtone picks are answered by delivering a result to the requesting screen.
 */
package application.master.batteryvoicealert.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import application.master.batteryvoicealert.com.activity.AlaramSettingsActivity;
import application.master.batteryvoicealert.com.activity.ConnectionActivity;
import application.master.batteryvoicealert.com.activity.LowBattreyAlarmSettingActivity;
import application.master.batteryvoicealert.com.activity.PlugInSoundActivity;
import application.master.batteryvoicealert.com.activity.SoundActivity;
import application.master.batteryvoicealert.com.activity.UnPlugSoundActivity;
import application.master.batteryvoicealert.com.service.AlaramService;
import application.master.batteryvoicealert.com.service.BattreyPercentage;
import application.master.batteryvoicealert.com.util.BatterySettings;

import static application.master.batteryvoicealert.com.TestViews.click;
import static application.master.batteryvoicealert.com.TestViews.opened;
import static application.master.batteryvoicealert.com.TestViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * A tone URI whose last path segment, Argon.ogg, is the label the screens show for it.
     */
    private static final Uri TONE = Uri.parse("file:///system/media/audio/alarms/Argon.ogg");
    private Context context;
    private BatterySettings settings;
    private MainActivity main;

    @Before
    public void openBatteryScreen() {
        context = RuntimeEnvironment.getApplication();
        settings = new BatterySettings(context);
        // Built directly, since the tests only need its menu and its theft-button label.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlaramSettingsActivity openSettings() {
        main.menu(null);
        return opened(main, AlaramSettingsActivity.class);
    }

    private SoundActivity openSound() {
        AlaramSettingsActivity screen = openSettings();
        click(screen, "Alarm sound");
        return opened(screen, SoundActivity.class);
    }

    private static AlertDialog dialog() {
        // The most recently shown alert dialog, which is the one the last click opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Checking a radio button is enough: the tests expect the setting stored and the dialog closed
     * without any button press.
     */
    private static void pick(int groupId, int buttonId) {
        ((RadioGroup) dialog().findViewById(groupId)).check(buttonId);
    }

    /** Turns a dialog's number picker as a person would, then presses Okay or Cancel. */
    private static void turn(int pickerId, int value, int button) {
        NumberPicker picker = dialog().findViewById(pickerId);
        // setValueInternal with notify set to true fires the picker's value-change listener, which
        // a plain setValue call would not.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
        press(button);
    }

    /** Presses a dialog button; the dialog hands the click to the main looper. */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTone(Activity screen, String row) {
        click(screen, row);
        // The row must open the ringtone picker with request code 5. The answer carries TONE as
        // the picked URI and is delivered back to the same screen.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
        assertEquals(5, request.requestCode);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, TONE));
    }

    @Test
    public void thresholdDialogsStoreTheChoiceShowItsLabelAndPreselectIt() {
        AlaramSettingsActivity screen = openSettings();
        // With nothing stored, the full threshold reads 100%.
        assertEquals("100%", text(screen, R.id.txt_battery_full));
        click(screen, "Battery full alarm");
        pick(R.id.myRadioGroup, R.id.level85);
        assertEquals(85, settings.getBatteryFull());
        assertEquals("85%", text(screen, R.id.txt_battery_full));
        assertFalse(dialog().isShowing());
        click(screen, "Battery full alarm");
        assertEquals(R.id.level85, ((RadioGroup) dialog().findViewById(R.id.myRadioGroup)).getCheckedRadioButtonId());
        // Level 101 is shown as "Actual battery full" rather than as a percentage.
        pick(R.id.myRadioGroup, R.id.level101);
        assertEquals("Actual battery full", text(screen, R.id.txt_battery_full));

        click(screen, "Low battery alarm");
        pick(R.id.myRadioGroupLow, R.id.low15);
        assertEquals(15, settings.getBatteryLow());
        click(screen, "Temperature alarm");
        // The temperature dialog reuses the low dialog's radio group id, myRadioGroupLow.
        pick(R.id.myRadioGroupLow, R.id.temp40);
        assertEquals(40, settings.getBatteryTemp());
        assertEquals("40 °C", text(screen, R.id.txt_battery_temp));

        // A fresh settings screen reads every label back from storage.
        AlaramSettingsActivity again = openSettings();
        assertEquals("Actual battery full", text(again, R.id.txt_battery_full));
        assertEquals("15%", text(again, R.id.txt_battery_low));
        assertEquals("40 °C", text(again, R.id.txt_battery_temp));
        click(again, "Low battery alarm");
        pick(R.id.myRadioGroupLow, R.id.low0);
        // Low level 0 reads as Off.
        assertEquals("Off", text(again, R.id.txt_battery_low));
    }

    @Test
    public void alarmCheckboxTogglesTheAlertAndItsService() {
        AlaramSettingsActivity screen = openSettings();
        screen.findViewById(R.id.chng_alarm).performClick();
        assertTrue(settings.isBatteryAlertOn());
        assertEquals(AlaramService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // The battery screen, still open underneath, relabels its theft button while the settings
        // screen is on top.
        assertEquals("Stop", text(main, R.id.img_theft));
        // The second tick expects a stop only after the service is reported running, and the box
        // ends up unchecked.
        TestViews.reportAlarmServiceRunning(context);
        screen.findViewById(R.id.chng_alarm).performClick();
        assertFalse(settings.isBatteryAlertOn());
        assertFalse(((CheckBox) screen.findViewById(R.id.chng_alarm)).isChecked());
        assertEquals(AlaramService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void percentageCheckboxWithOverlayPermissionStartsTheOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        AlaramSettingsActivity screen = openSettings();
        CheckBox box = screen.findViewById(R.id.chk_show_battrey);
        box.setChecked(true);
        assertTrue(settings.isShowPercent());
        // With the permission already granted, the service starts straight away, and unticking
        // clears the setting.
        assertEquals(BattreyPercentage.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        box.setChecked(false);
        assertFalse(settings.isShowPercent());
    }

    @Test
    public void percentageCheckboxAsksForTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        AlaramSettingsActivity screen = openSettings();
        CheckBox box = screen.findViewById(R.id.chk_show_battrey);
        box.setChecked(true);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // Without the permission, the box asks for it with request code 2084 and stores nothing
        // until an OK result comes back. A cancelled answer unchecks the box and leaves the
        // setting off.
        assertEquals(2084, request.requestCode);
        assertFalse(settings.isShowPercent());
        // Only the result code matters here; the data is null.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isShowPercent());
        assertEquals(BattreyPercentage.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());

        box.setChecked(false);
        box.setChecked(true);
        request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(settings.isShowPercent());
        assertFalse(box.isChecked());
    }

    @Test
    public void soundScreenStoresEachSetting() {
        SoundActivity sound = openSound();
        pickTone(sound, "Alarm tone");
        assertEquals(TONE.toString(), settings.getAlarmTone());
        // The tone is labelled by the last segment of its URI.
        assertEquals("Argon.ogg", text(sound, R.id.txt_alaram_tone));
        click(sound, "Repeat alarm");
        click(sound, "Ring in silent mode");
        click(sound, "Vibration");
        // Each of these rows flips one stored boolean with a single click.
        click(sound, "Do not stop until unplugged");
        assertTrue(settings.isRepeatAlarm() && settings.isRingInSilentAlarm() && settings.isAlarmVibration()
                && settings.isNotStopUntilUnplugging());
        assertEquals("Vibration On", text(sound, R.id.txt_vibration));

        click(sound, "Auto stop alarm");
        // Auto stop counts in minutes and the delay in seconds, as the labels show.
        turn(R.id.np, 5, DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isAutoStopAlarm());
        assertEquals(5, settings.getAutoStopAlarmTime());
        assertEquals("Alaram stops after 5 minute(s)", text(sound, R.id.txt_auto_stop));
        click(sound, "Alarm delay");
        turn(R.id.npp, 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, settings.getAlarmDelayTime());
        assertEquals("Alarm starts after 3 second(s)", text(sound, R.id.txt_alarm_dealy));

        // The ring-level dialog holds two seek bars, one for the full alarm and one for the low
        // alarm, and Okay saves both together.
        click(sound, "Ring level");
        ((SeekBar) dialog().findViewById(R.id.seekbar_alaram)).setProgress(7);
        ((SeekBar) dialog().findViewById(R.id.seekbar_low_alaram)).setProgress(4);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, settings.getAlarmRingLevel());
        assertEquals(4, settings.getLowAlarmRingLevel());

        click(sound, "Extra time after full charge");
        pick(R.id.radio_extra_time, R.id.extra_30);
        assertEquals(30, settings.getSaveExtraTime());
        // 30 reads in minutes, unlike 60, which the next test shows as an hour.
        assertEquals("Wait for 30 minutes after fully charged", text(sound, R.id.txt_extra_time));
    }

    @Test
    public void soundDialogsCancelTurnTheirSettingOffAndTheHourReadsAsAnHour() {
        SoundActivity sound = openSound();
        click(sound, "Auto stop alarm");
        // Okay without turning the picker stores its starting value, 1.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, settings.getAutoStopAlarmTime());
        click(sound, "Alarm delay");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alarm starts after 1 second(s)", text(sound, R.id.txt_alarm_dealy));
        click(sound, "Auto stop alarm");
        click(sound, "Alarm delay");
        click(sound, "Auto stop alarm");
        // Cancel turns the setting off and the label reads Off, whatever value the picker shows.
        turn(R.id.np, 5, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.isAutoStopAlarm());
        assertEquals("Off", text(sound, R.id.txt_auto_stop));
        click(sound, "Alarm delay");
        turn(R.id.npp, 2, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.isAlarmDelay());
        assertEquals("Off", text(sound, R.id.txt_alarm_dealy));
        click(sound, "Extra time after full charge");
        pick(R.id.radio_extra_time, R.id.extra_60);
        assertEquals(60, settings.getSaveExtraTime());
        // 60 minutes reads as "1 hour".
        assertEquals("Wait for 1 hour after fully charged", text(sound, R.id.txt_extra_time));
        click(sound, "Extra time after full charge");
        pick(R.id.radio_extra_time, R.id.extra_0);
        assertEquals(0, settings.getSaveExtraTime());
    }

    @Test
    public void lowBatteryScreenKeepsItsOwnSettings() {
        // A low tone is stored beforehand, yet the tone row shows Default and stays disabled until
        // a different low tone is switched on.
        settings.setLowAlarmTone(TONE.toString());
        SoundActivity sound = openSound();
        click(sound, "Low battery alarm");
        LowBattreyAlarmSettingActivity low = opened(sound, LowBattreyAlarmSettingActivity.class);
        assertFalse(low.findViewById(R.id.linear_alaram).isEnabled());
        assertEquals("Default", text(low, R.id.txt_alaram_tone));
        // Ticking it enables the tone row and shows the stored low tone's name.
        click(low, "Different low battery tone");
        assertTrue(settings.isLowBatteryAlertDiff());
        assertTrue(low.findViewById(R.id.linear_alaram).isEnabled());
        assertEquals("Argon.ogg", text(low, R.id.txt_alaram_tone));
        // Cleared so that the stored value afterwards can only come from the pick.
        settings.setLowAlarmTone(null);
        pickTone(low, "Alarm tone");
        assertEquals(TONE.toString(), settings.getLowAlarmTone());
        click(low, "Repeat alarm");
        click(low, "Vibration");
        assertTrue(settings.isLowRepeatAlarm() && settings.isLowAlarmVibration());
        // The low screen's switches leave the main alarm's repeat and vibration untouched.
        assertFalse(settings.isRepeatAlarm() || settings.isAlarmVibration());

        // The main auto stop is turned on here to show that the low screen keeps a separate one.
        settings.setAutoStopAlarm(true);
        click(low, "Auto stop alarm");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alaram stops after 1 minute(s)", text(low, R.id.txt_auto_stop));
        click(low, "Alarm delay");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, settings.getLowAlarmDelayTime());
        click(low, "Alarm delay");
        click(low, "Auto stop alarm");
        click(low, "Auto stop alarm");
        turn(R.id.np, 4, DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isLowAutoStopAlarm());
        assertEquals("Alaram stops after 4 minute(s)", text(low, R.id.txt_auto_stop));
        click(low, "Auto stop alarm");
        click(low, "Auto stop alarm");
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the low dialog turns off only the low auto stop; the main one stays on.
        assertFalse(settings.isLowAutoStopAlarm());
        assertTrue(settings.isAutoStopAlarm());
        click(low, "Alarm delay");
        turn(R.id.npp, 6, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alarm starts after 6 second(s)", text(low, R.id.txt_alarm_dealy));
    }

    @Test
    public void connectionSoundScreensStoreTheirChoices() {
        SoundActivity sound = openSound();
        // Both sound screens are opened from the one connection screen and kept open, so each can
        // be driven afterwards.
        click(sound, "Connection sound");
        ConnectionActivity connection = opened(sound, ConnectionActivity.class);
        click(connection, "Unplug sound");
        UnPlugSoundActivity unplug = opened(connection, UnPlugSoundActivity.class);
        click(connection, "Plug-in sound");
        PlugInSoundActivity plugIn = opened(connection, PlugInSoundActivity.class);

        // The different-sound box stays disabled until the play-sound box is ticked, and the tone
        // row stays disabled until a different sound is chosen.
        assertFalse(plugIn.findViewById(R.id.chk_diff_sound).isEnabled());
        click(plugIn, "Play a sound when plugged in");
        assertTrue(settings.isPluginSound());
        assertTrue(plugIn.findViewById(R.id.chk_diff_sound).isEnabled());
        assertFalse(plugIn.findViewById(R.id.linear_sound22).isEnabled());
        click(plugIn, "Different sound");
        assertTrue(settings.isDiffPluginSound());
        assertTrue(plugIn.findViewById(R.id.linear_sound22).isEnabled());
        pickTone(plugIn, "Tone");
        assertEquals(TONE.toString(), settings.getPluginSoundTone());
        assertEquals("Argon.ogg", text(plugIn, R.id.txt_plug_in_tone));

        // The unplug screen is driven the same way: play-sound, different sound, then the tone
        // pick.
        click(unplug, "Play a sound when unplugged");
        click(unplug, "Different sound");
        assertTrue(unplug.findViewById(R.id.linear_sound22).isEnabled());
        pickTone(unplug, "Tone");
        assertTrue(settings.isUnPlugSound() && settings.isDiffUnPlugSound());
        assertEquals(TONE.toString(), settings.getUnPlugSoundTone());
        // Both screens show the chosen tone in a view with the same id, txt_plug_in_tone.
        assertEquals("Argon.ogg", text(unplug, R.id.txt_plug_in_tone));
    }
}
