/*
 * Static helpers shared by tests that work through what a user sees: reading a TextView, clicking
 * by shown text, faking that AlaramService runs, and building the activity another one started.
 * click searches the window's view tree depth first for a TextView whose characters match, then
 * climbs to the first clickable ancestor.
 */
package application.master.batteryvoicealert.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.Collections;

import application.master.batteryvoicealert.com.service.AlaramService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Finds and clicks what a person sees, opens the screen that another screen started, and plays the host. */
final class TestViews {
    /**
     * No instances; every member is static.
     */
    private TestViews() {
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the shown text's view, or the nearest clickable view holding it. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches plain text. Children are
        // searched in order, and the first match found wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Has Android report AlaramService as running, as it does once the service has started. */
    static void reportAlarmServiceRunning(Context context) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, AlaramService.class);
        // setServices replaces the whole list, so any other service appears not to be running.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /** Builds the activity that {@code from} started last, after checking its class. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Consumes the next recorded start, so successive calls see activities in the order they
        // were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
