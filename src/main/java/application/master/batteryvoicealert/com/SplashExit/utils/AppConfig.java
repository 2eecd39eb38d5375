/*
 * Every member is static except the lazily made instance, so all screens share one copy of the
 * links and app lists. The preference helpers all use one private file named after the package,
 * and isOnline reports whether the active network is connected.
 */
package application.master.batteryvoicealert.com.SplashExit.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import application.master.batteryvoicealert.com.SplashExit.model.AppLink;

/**
 * The app-link server's addresses, the links and app lists it last answered, and the small
 * preference helpers of the splash and exit screens. The server address is the system property
 * "applink.server", by default a server on this machine.
 */
public class AppConfig {
    public static String baseUrl = System.getProperty("applink.server", "http://127.0.0.1:8765");
    public static String appsPath = "application.master.batteryvoicealert.com";
    /**
     * Built once from baseUrl when the class loads; assigning baseUrl later does not change it.
     */
    public static String tokenUrl = baseUrl + "/app_link/device_token";
    public static String appId = "application.master.batteryvoicealert.com";

    /**
     * Null until something assigns it; WebActivity loads whatever this holds at that moment.
     */
    public static String privacyLink;
    public static String accountLink;
    public static ArrayList<AppLink> splashApps = new ArrayList<>();
    public static ArrayList<AppLink> exitApps = new ArrayList<>();

    private static AppConfig instance;

    /**
     * Lazily creates one shared instance. It is synchronized so that two threads cannot each
     * create one.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    public static void saveString(Context context, String key, String value) {
        // commit writes to storage before returning; its success flag is ignored.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static String getPreference(Context context, String key) {
        // A key that was never saved reads as the empty string, not null.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
