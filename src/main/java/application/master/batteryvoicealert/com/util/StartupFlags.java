package application.master.batteryvoicealert.com.util;

/**
 * Static flags shared by the whole process. They go back to false only when the process restarts.
 */
public class StartupFlags {
    public static boolean splashShown = false;
    public static boolean exitShown = false;
}
