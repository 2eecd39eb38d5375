/*
 * Plain static fields with no locking. The tests reset both before each case, because their values
 * outlive any one screen or service.
 */
package application.master.batteryvoicealert.com.util;

/**
 * Static flags shared by the whole process: whether the alarm being raised is the full-charge one
 * (false: the low-battery one), and whether the alarm screen is showing.
 */
public class AlarmFlags {
    public static boolean fullAlarm = false;
    public static boolean alarmShowing = false;
}
