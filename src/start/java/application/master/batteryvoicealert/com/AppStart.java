/*
 * Boots the app headlessly, as a launcher would, and feeds it a battery broadcast and a
 * connectivity broadcast. It then lets the main looper and the stub server run for about three
 * seconds. Finally it dumps the visible text and a PNG snapshot of the window. The stub server is
 * stopped in a finally block even when a step fails.
 */
package application.master.batteryvoicealert.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;

import application.master.batteryvoicealert.com.SplashExit.utils.AppConfig;
import applinkserver.AppLinkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric from the manifest's launcher activity, with the stub app-link
 * server on this machine; prints the texts that the screen shows and writes target/screen.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The port comes from baseUrl: 8765 unless the applink.server property names another. The
        // server is given the stubs/applinkserver directory.
        AppLinkServer server = new AppLinkServer(URI.create(AppConfig.baseUrl).getPort(), new File("stubs/applinkserver"));
        try {
            // Asks the package manager for the launcher intent, so the test follows whichever
            // activity the manifest marks as the entry point.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // setup() drives the activity through create, start and resume, and makes it visible.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // The host's part: Android sends the sticky battery state and the network state.
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // 60 rounds of 50 ms each. The real sleep lets background threads answer, and idleFor
            // moves the paused main looper's clock through the same 3 s so that delayed tasks run.
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            View screen = activity.getWindow().getDecorView();
            print(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Selects Robolectric's hardware rendering for the PixelCopy that follows.
            System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
            PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
            // The copy completes through the main-looper handler, so the looper must idle before
            // the bitmap is written.
            shadowOf(Looper.getMainLooper()).idle();
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first. An invisible or gone view is skipped together with all its
     * children. Only non-empty TextView texts are printed, and that includes buttons.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
