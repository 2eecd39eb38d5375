/*
 * Typed getters and setters for the battery alarm options, each mapped through PrefManager to one
 * fixed key in the "settings" preferences file. A getter whose key has never been written returns
 * a built-in default: 100 for the full level, 15 for both ring levels, 0 for the other ints, false
 * for every flag and null for every tone. Most options come in pairs, the second keyed with a
 * "low_" prefix. Setters commit synchronously, so a get right after a set sees the new value.
 */
package application.master.batteryvoicealert.com.util;

import android.content.Context;

public class BatterySettings {
    Context context;
    PrefManager prefs;
    /**
     * These key strings are what is stored on disk. Changing one makes its getter fall back to the
     * default and leaves the old value orphaned. Each key must also keep one type, because reading
     * it as another type makes SharedPreferences throw ClassCastException.
     */
    private final String batteryFullKey = "battery_full";
    private final String batteryLowKey = "battery_low";
    private String batteryTempKey = "battery_temp";
    private String showPercentKey = "show_per";
    private String batteryAlertOnKey = "batery_alert_on";
    private String lowBatteryAlertDiffKey = "low_batery_alert_diff";
    private String autoStopAlarmKey = "auto_stop_alaram";
    private String autoStopAlarmTimeKey = "auto_stop_alaram_time";
    private String lowAutoStopAlarmKey = "low_auto_stop_alaram";
    private String lowAutoStopAlarmTimeKey = "low_auto_stop_alaram_time";
    private String alarmVibrationKey = "alaram_vibration";
    private String lowAlarmVibrationKey = "low_alaram_vibration";
    private String alarmToneKey = "alaram_tone";
    private String lowAlarmToneKey = "low_alaram_tone";
    private String alarmDelayKey = "alarm_dealy";
    private String lowAlarmDelayKey = "low_alarm_dealy";
    private String alarmDelayTimeKey = "alarm_dealy_time";
    private String lowAlarmDelayTimeKey = "low_alarm_dealy_time";
    private String repeatAlarmKey = "repeat_alarm";
    private String lowRepeatAlarmKey = "low_repeat_alarm";
    private String ringInSilentAlarmKey = "ring_in_silent_alarm";
    private String lowRingInSilentAlarmKey = "low_ring_in_silent_alarm";
    private String notStopUntilUnplugKey = "not_stop_until_unpugging";
    private String alarmRingLevelKey = "alarm_ring_level";
    private String lowAlarmRingLevelKey = "low_alarm_ring_level";
    private String diffPluginSoundKey = "diff_plugin_sound";
    private String pluginSoundKey = "plugin_sound";
    private String pluginSoundToneKey = "plugin_sound_tone";
    private String diffUnPlugSoundKey = "diff_un_plug_sound";
    private String unPlugSoundKey = "un_plug_sound";
    private String unPlugSoundToneKey = "un_plug_sound_tone";
    private String saveExtraTimeKey = "save_extra_time";
    private String saveExtraIdKey = "save_extra_id";

    /**
     * These are what a fresh install reads before the user saves any levels.
     */
    private final int defaultFullLevel = 100;
    private final int defaultLowLevel = 0;
    private boolean defaultFalseFlag = false;
    private boolean defaultBoolean = false;
    private boolean defaultTrue = true;
    private final float defaultVolume = 1.0f;
    private final int defaultInt = 0;
    private int defaultIntValue = 0;
    private final long defaultLong = 0l;
    private String marker = "ROBIN";
    private String defaultString = null;
    /**
     * Default for both ring level getters when nothing is stored.
     */
    private int defaultRingLevel = 15;

    private String booleanPrefix = "BOOLEAN_";
    private final String floatPrefix = "FLOAT_";
    private final String integerPrefix = "INTEGER_";
    private final String longPrefix = "LONG_";
    private String stringPrefix = "STRING_";

    /**
     * Each instance wraps its own PrefManager, but all of them open the same preferences file, so
     * a value set through one instance is read by another.
     */
    public BatterySettings(Context context) {
        this.context = context;
        prefs = new PrefManager(context);
    }

    /**
     * Before any setBatteryFull call this returns 100; after setBatteryFull(90) it returns 90.
     */
    public int getBatteryFull() {
        return prefs.getInt(batteryFullKey, defaultFullLevel);
    }

    /**
     * No range check is made here: any int is stored as given. Each setter commits at once through
     * PrefManager, blocking the calling thread until the write ends.
     */
    public void setBatteryFull(int value) {
        prefs.putInt(batteryFullKey, value);
    }

    /**
     * Returns 0 until set, so a fresh install reads a low level of 0.
     */
    public int getBatteryLow() {
        return prefs.getInt(batteryLowKey, defaultLowLevel);
    }

    public void setBatteryLow(int value) {
        prefs.putInt(batteryLowKey, value);
    }

    /**
     * Stored under its own int key with default 0; the value is kept as given, with no unit
     * conversion here.
     */
    public int getBatteryTemp() {
        return prefs.getInt(batteryTempKey, defaultIntValue);
    }

    public void setBatteryTemp(int value) {
        prefs.putInt(batteryTempKey, value);
    }

    public boolean isShowPercent() {
        return prefs.getBoolean(showPercentKey, defaultBoolean);
    }

    public void setShowPercent(boolean value) {
        prefs.putBoolean(showPercentKey, value);
    }

    public boolean isBatteryAlertOn() {
        return prefs.getBoolean(batteryAlertOnKey, defaultBoolean);
    }

    public void setBatteryAlertOn(boolean value) {
        prefs.putBoolean(batteryAlertOnKey, value);
    }

    /**
     * A separate key; reading it does not consult isBatteryAlertOn.
     */
    public boolean isLowBatteryAlertDiff() {
        return prefs.getBoolean(lowBatteryAlertDiffKey, defaultBoolean);
    }

    public void setLowBatteryAlertDiff(boolean value) {
        prefs.putBoolean(lowBatteryAlertDiffKey, value);
    }

    public boolean isAutoStopAlarm() {
        return prefs.getBoolean(autoStopAlarmKey, defaultBoolean);
    }

    public void setAutoStopAlarm(boolean value) {
        prefs.putBoolean(autoStopAlarmKey, value);
    }

    /**
     * Returns 0 when never set, even while isAutoStopAlarm is on. The flag and the time are
     * independent keys, and neither setter touches the other.
     */
    public int getAutoStopAlarmTime() {
        return prefs.getInt(autoStopAlarmTimeKey, defaultIntValue);
    }

    public void setAutoStopAlarmTime(int value) {
        prefs.putInt(autoStopAlarmTimeKey, value);
    }

    public boolean isLowAutoStopAlarm() {
        return prefs.getBoolean(lowAutoStopAlarmKey, defaultBoolean);
    }

    public void setLowAutoStopAlarm(boolean value) {
        prefs.putBoolean(lowAutoStopAlarmKey, value);
    }

    /**
     * A separate key from getAutoStopAlarmTime, so the two alarms can hold different stop times;
     * both start at 0.
     */
    public int getLowAutoStopAlarmTime() {
        return prefs.getInt(lowAutoStopAlarmTimeKey, defaultIntValue);
    }

    public void setLowAutoStopAlarmTime(int value) {
        prefs.putInt(lowAutoStopAlarmTimeKey, value);
    }

    public boolean isAlarmVibration() {
        return prefs.getBoolean(alarmVibrationKey, defaultBoolean);
    }

    public void setAlarmVibration(boolean value) {
        prefs.putBoolean(alarmVibrationKey, value);
    }

    public boolean isLowAlarmVibration() {
        return prefs.getBoolean(lowAlarmVibrationKey, defaultBoolean);
    }

    public void setLowAlarmVibration(boolean value) {
        prefs.putBoolean(lowAlarmVibrationKey, value);
    }

    /**
     * Returns null until a tone is saved, so callers must handle null. Under SharedPreferences
     * rules, setAlarmTone(null) removes the key, after which this again returns null.
     */
    public String getAlarmTone() {
        return prefs.getString(alarmToneKey, defaultString);
    }

    public void setAlarmTone(String value) {
        prefs.putString(alarmToneKey, value);
    }

    public String getLowAlarmTone() {
        return prefs.getString(lowAlarmToneKey, defaultString);
    }

    public void setLowAlarmTone(String value) {
        prefs.putString(lowAlarmToneKey, value);
    }

    public boolean isAlarmDelay() {
        return prefs.getBoolean(alarmDelayKey, defaultBoolean);
    }

    public void setAlarmDelay(boolean value) {
        prefs.putBoolean(alarmDelayKey, value);
    }

    public boolean isLowAlarmDelay() {
        return prefs.getBoolean(lowAlarmDelayKey, defaultBoolean);
    }

    public void setLowAlarmDelay(boolean value) {
        prefs.putBoolean(lowAlarmDelayKey, value);
    }

    /**
     * Independent of isAlarmDelay: the time stays stored when the flag is turned off and is
     * returned unchanged.
     */
    public int getAlarmDelayTime() {
        return prefs.getInt(alarmDelayTimeKey, defaultIntValue);
    }

    public void setAlarmDelayTime(int value) {
        prefs.putInt(alarmDelayTimeKey, value);
    }

    public int getLowAlarmDelayTime() {
        return prefs.getInt(lowAlarmDelayTimeKey, defaultIntValue);
    }

    public void setLowAlarmDelayTime(int value) {
        prefs.putInt(lowAlarmDelayTimeKey, value);
    }

    public boolean isRepeatAlarm() {
        return prefs.getBoolean(repeatAlarmKey, defaultBoolean);
    }

    public void setRepeatAlarm(boolean value) {
        prefs.putBoolean(repeatAlarmKey, value);
    }

    public boolean isLowRepeatAlarm() {
        return prefs.getBoolean(lowRepeatAlarmKey, defaultBoolean);
    }

    public void setLowRepeatAlarm(boolean value) {
        prefs.putBoolean(lowRepeatAlarmKey, value);
    }

    /**
     * Only the stored choice; this class does not read the ringer mode.
     */
    public boolean isRingInSilentAlarm() {
        return prefs.getBoolean(ringInSilentAlarmKey, defaultBoolean);
    }

    public void setRingInSilentAlarm(boolean value) {
        prefs.putBoolean(ringInSilentAlarmKey, value);
    }

    public boolean isLowRingInSilentAlarm() {
        return prefs.getBoolean(lowRingInSilentAlarmKey, defaultBoolean);
    }

    public void setLowRingInSilentAlarm(boolean value) {
        prefs.putBoolean(lowRingInSilentAlarmKey, value);
    }

    /**
     * A stored flag only; nothing here checks the charger state.
     */
    public boolean isNotStopUntilUnplugging() {
        return prefs.getBoolean(notStopUntilUnplugKey, defaultBoolean);
    }

    public void setNotStopUntilUnplugging(boolean value) {
        prefs.putBoolean(notStopUntilUnplugKey, value);
    }

    /**
     * Returns 15 when unset; the stored int is returned without any clamping.
     */
    public int getAlarmRingLevel() {
        return prefs.getInt(alarmRingLevelKey, defaultRingLevel);
    }

    public void setAlarmRingLevel(int value) {
        prefs.putInt(alarmRingLevelKey, value);
    }

    /**
     * Keyed separately from getAlarmRingLevel but shares its default of 15.
     */
    public int getLowAlarmRingLevel() {
        return prefs.getInt(lowAlarmRingLevelKey, defaultRingLevel);
    }

    public void setLowAlarmRingLevel(int value) {
        prefs.putInt(lowAlarmRingLevelKey, value);
    }

    /**
     * Read independently of isPluginSound; setting one never changes the other.
     */
    public boolean isDiffPluginSound() {
        return prefs.getBoolean(diffPluginSoundKey, defaultBoolean);
    }

    public boolean isPluginSound() {
        return prefs.getBoolean(pluginSoundKey, defaultBoolean);
    }

    public void setPluginSound(boolean value) {
        prefs.putBoolean(pluginSoundKey, value);
    }

    public void setDiffPluginSound(boolean value) {
        prefs.putBoolean(diffPluginSoundKey, value);
    }

    /**
     * Null until set, like every tone getter here.
     */
    public String getPluginSoundTone() {
        return prefs.getString(pluginSoundToneKey, defaultString);
    }

    public void setPluginSoundTone(String value) {
        prefs.putString(pluginSoundToneKey, value);
    }

    /**
     * Same layout as the plug-in sound: the unplug sound, its diff flag and its tone are three
     * independent keys.
     */
    public boolean isUnPlugSound() {
        return prefs.getBoolean(unPlugSoundKey, defaultBoolean);
    }

    public boolean isDiffUnPlugSound() {
        return prefs.getBoolean(diffUnPlugSoundKey, defaultBoolean);
    }

    public void setUnPlugSound(boolean value) {
        prefs.putBoolean(unPlugSoundKey, value);
    }

    public void setDiffUnPlugSound(boolean value) {
        prefs.putBoolean(diffUnPlugSoundKey, value);
    }

    public String getUnPlugSoundTone() {
        return prefs.getString(unPlugSoundToneKey, defaultString);
    }

    public void setUnPlugSoundTone(String value) {
        prefs.putString(unPlugSoundToneKey, value);
    }

    /**
     * Returns 0 until set; the value is stored and returned as given.
     */
    public int getSaveExtraTime() {
        return prefs.getInt(saveExtraTimeKey, defaultIntValue);
    }

    public void setSaveExtraTime(int value) {
        prefs.putInt(saveExtraTimeKey, value);
    }

    public int getSaveExtraId() {
        return prefs.getInt(saveExtraIdKey, defaultIntValue);
    }

    public void setSaveExtraId(int value) {
        prefs.putInt(saveExtraIdKey, value);
    }
}
