/*
 * Robolectric tests that drive the launcher, menu and exit screens against a local AppLinkServer,
 * which serves the lists from stubs/applinkserver on the port named in AppConfig.baseUrl.
 * AppConfig holds static lists and links that outlive a test, so setUp clears them and tearDown
 * restores both URLs. Loading runs off the main thread and posts back, so waitFor polls while
 * idling the main looper. Most screens load only after the connectivity broadcast that
 * networkChanged sends. openForResult and viewed each take the next intent the shadow recorded and
 * check it, so each call consumes one started activity in order.
 */
package application.master.batteryvoicealert.com.SplashExit;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import application.master.batteryvoicealert.com.MainActivity;
import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.SplashExit.activities.ExitActivity;
import application.master.batteryvoicealert.com.SplashExit.activities.FirstSplashActivity;
import application.master.batteryvoicealert.com.SplashExit.activities.SecondSplashActivity;
import application.master.batteryvoicealert.com.SplashExit.activities.WebActivity;
import application.master.batteryvoicealert.com.SplashExit.loader.SplashLoader;
import application.master.batteryvoicealert.com.SplashExit.model.AppLink;
import application.master.batteryvoicealert.com.SplashExit.utils.AppConfig;
import applinkserver.AppLinkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashExitTest {
    /**
     * Read once, when the class loads, so stopServer can put back the values that
     * serverErrorsLeaveTheListsEmptyWithoutACrash overwrites.
     */
    private static final String BASE_URL = AppConfig.baseUrl;
    private static final String TOKEN_URL = AppConfig.tokenUrl;
    private Application context;
    private SharedPreferences prefs;
    private AppLinkServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // The port comes from the app's own base URL so its requests reach this server; the data
        // directory is resolved against the working directory of the test run.
        server = new AppLinkServer(URI.create(BASE_URL).getPort(), new File("stubs/applinkserver"));
        // These statics persist across tests in one JVM; left filled, a list loaded by one test
        // would satisfy the next test's waitFor before anything was fetched.
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.accountLink = null;
        AppConfig.privacyLink = null;
    }

    @After
    public void stopServer() {
        server.stop();
        AppConfig.baseUrl = BASE_URL;
        AppConfig.tokenUrl = TOKEN_URL;
    }

    /**
     * Gives up after 400 rounds of 25 ms, about 10 s of sleep. Each round idles the main looper so
     * results posted from background threads are delivered. The final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts the items the adapter holds, not the laid-out children; a list whose adapter is not
     * set yet counts as 0.
     */
    private static int shown(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void offline() {
        // With no active network info, any check of getActiveNetworkInfo in the app sees no
        // connection.
        shadowOf((ConnectivityManager) context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Android's connectivity broadcast, which makes the screens load their lists. */
    private void networkChanged() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receivers before this returns, so any load they start has already begun.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FirstSplashActivity launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Proves that the manifest's launcher entry is FirstSplashActivity before building it with
        // that same intent.
        assertEquals(FirstSplashActivity.class.getName(), launcher.getComponent().getClassName());
        FirstSplashActivity first = Robolectric.buildActivity(FirstSplashActivity.class, launcher).setup().get();
        networkChanged();
        return first;
    }

    private static <T extends Activity> T openForResult(Activity from, Class<T> type, int requestCode) {
        // Fails unless the next started activity is of the given class and used this request code,
        // then builds it with setup() from the very intent that was sent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static Uri viewed(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void launcherShowsTheServerAppsCachesThemAndSendsTheTokenOnce() throws Exception {
        FirstSplashActivity first = launch();
        RecyclerView grid = first.findViewById(R.id.rvApplist);
        // The launcher is expected to fill both lists: 6 splash apps in the grid and the 3 exit
        // apps in AppConfig.
        waitFor(() -> shown(grid) == 6 && AppConfig.exitApps.size() == 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The adapter count can be right before layout has produced child views, so the test waits
        // separately for the 6 children.
        waitFor(() -> grid.getChildCount() == 6);
        assertEquals("Flashlight", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertTrue(AppConfig.getPreference(context, "splash_json").contains("Calculator"));
        // "gm" is "1" after an online launch; the offline test expects "0".
        assertEquals("1", prefs.getString("gm", ""));
        waitFor(() -> prefs.getBoolean("token", false));
        assertEquals(AppConfig.appId, server.tokens.get(0).get("app_id"));
        // The server received the app name string as device_token.
        assertEquals(context.getString(R.string.app_name), server.tokens.get(0).get("device_token"));

        grid.getChildAt(1).performClick();
        assertEquals("market://details?id=com.example.compass", viewed(first).toString());
        first.findViewById(R.id.showmoreapp).performClick();
        assertEquals(AppConfig.accountLink, viewed(first).toString());
        first.findViewById(R.id.rateasapp).performClick();
        assertEquals("market://details?id=" + context.getPackageName(), viewed(first).toString());
        first.findViewById(R.id.getstarted).performClick();
        openForResult(first, SecondSplashActivity.class, 1020);

        launch();
        // The second launch posts no further token, because the "token" flag is already set in
        // prefs.
        assertEquals(1, server.tokens.size());
    }

    @Test
    public void offlineLauncherKeepsTheTokenForLaterAndShowsTheCachedList() throws Exception {
        offline();
        FirstSplashActivity first = launch();
        // The screen is built with no network, so nothing is fetched and nothing is shown.
        assertEquals("0", prefs.getString("gm", ""));
        assertEquals(0, shown(first.findViewById(R.id.rvApplist)));

        // A cached splash_json with one entry is replayed on the next offline launch, and its
        // ac_link becomes AppConfig.accountLink.
        AppConfig.saveString(context, "splash_json", "{\"status\":true,\"ac_link\":\"market://search?q=x\",\"data\":"
                + "[{\"application_name\":\"Cached\",\"application_link\":\"l\",\"icon_link\":\"i\"}]}");
        FirstSplashActivity again = launch();
        assertEquals(1, shown(again.findViewById(R.id.rvApplist)));
        assertEquals("market://search?q=x", AppConfig.accountLink);
        // No token was posted while offline.
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void menuScreenOpensEachOfItsEntries() throws Exception {
        // The menu is built on its own, without the launcher, so it must fetch its strip itself
        // once the broadcast arrives.
        SecondSplashActivity menu = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        networkChanged();
        RecyclerView strip = menu.findViewById(R.id.rv_splash_apps);
        waitFor(() -> shown(strip) == 6);
        assertEquals(RecyclerView.HORIZONTAL, ((GridLayoutManager) strip.getLayoutManager()).getOrientation());
        HashSet<String> names = new HashSet<>();
        for (AppLink app : AppConfig.splashApps) names.add(app.getName());
        // Six distinct names show that the loaded entries are not repeats of one app.
        assertTrue(names.contains("Timer") && names.size() == 6);

        menu.findViewById(R.id.ll_Start).performClick();
        openForResult(menu, MainActivity.class, 125);
        menu.findViewById(R.id.ll_More).performClick();
        assertEquals(AppConfig.accountLink, viewed(menu).toString());
        menu.findViewById(R.id.ll_Privacy).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // WebActivity is built from the intent the Privacy entry started, and its WebView must
        // have loaded exactly AppConfig.privacyLink.
        assertEquals(AppConfig.privacyLink, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(AppConfig.privacyLink.endsWith("/privacy.html"));

        menu.findViewById(R.id.ll_Share).performClick();
        // Share starts a chooser; the ACTION_SEND intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through a content URI whose authority is the package name plus
        // ".provider", after being written as image.png in the external cache.
        assertEquals(context.getPackageName() + ".provider", image.getAuthority());
        assertTrue(new File(context.getExternalCacheDir(), "image.png").length() > 0);

        menu.onBackPressed();
        openForResult(menu, ExitActivity.class, 3);
        // With an empty account link, More shows a toast instead of opening a link; the expected
        // text is compared exactly as written.
        AppConfig.accountLink = "";
        menu.findViewById(R.id.ll_More).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitYesShowsThanksAndDoneClosesExitMenuAndLauncher() throws Exception {
        FirstSplashActivity first = launch();
        first.findViewById(R.id.getstarted).performClick();
        SecondSplashActivity menu = openForResult(first, SecondSplashActivity.class, 1020);
        menu.onBackPressed();
        ExitActivity exit = openForResult(menu, ExitActivity.class, 3);
        // ExitActivity fetches its 3-app grid only after this broadcast.
        networkChanged();
        RecyclerView grid = exit.findViewById(R.id.rvApplist);
        waitFor(() -> shown(grid) == 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The exit prompt stays hidden until back is pressed.
        assertEquals(View.GONE, exit.findViewById(R.id.exit_dialog).getVisibility());
        exit.onBackPressed();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.exit_dialog).getVisibility());

        exit.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // The thanks dialog's button finishes ExitActivity with RESULT_OK.
        thanks.findViewById(R.id.tvExit).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        // Handing RESULT_OK back to the menu finishes it, and the same result then finishes the
        // launcher, so one Yes closes the whole chain.
        shadowOf(menu).receiveResult(exit.getIntent(), Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());
        shadowOf(first).receiveResult(menu.getIntent(), Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
    }

    @Test
    public void exitScreenRatesOnceAndNoReturnsToTheMenu() {
        ExitActivity left = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Pressing No before the 1 s delay has passed means no rate dialog shows afterwards.
        left.findViewById(R.id.txtNo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // Left open for 1 s, a fresh exit screen shows the rate dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.tv_ratenow).performClick();
        // Rate now stores isRated in the default shared preferences and opens this app's market
        // page.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isRated", false));
        assertEquals("market://details?id=" + context.getPackageName(), viewed(exit).toString());
        exit.findViewById(R.id.rate_us).performClick();
        assertEquals("market://details?id=" + context.getPackageName(), viewed(exit).toString());
        exit.findViewById(R.id.txtNo).performClick();
        assertTrue(exit.isFinishing());
        // No finishes without RESULT_OK, so the menu would not close on its result.
        assertNotEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

        Robolectric.buildActivity(ExitActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest dialog is still the earlier one: once isRated is set, no new rate dialog
        // appears.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitScreenOfflineReplaysTheCachedListOrShowsThePrompt() throws Exception {
        offline();
        ExitActivity empty = Robolectric.buildActivity(ExitActivity.class).setup().get();
        networkChanged();
        // Offline with nothing cached, the exit prompt shows at once.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.exit_dialog).getVisibility());

        // The test seeds exitApps with one entry and saves a cached exit_json before expecting the
        // cached list of 1.
        AppConfig.exitApps.add(new AppLink());
        AppConfig.saveString(context, "exit_json", "{\"status\":true,\"data\":"
                + "[{\"application_name\":\"Cached\",\"application_link\":\"l\",\"icon_link\":\"i\"}]}");
        ExitActivity cached = Robolectric.buildActivity(ExitActivity.class).setup().get();
        networkChanged();
        assertEquals(1, shown(cached.findViewById(R.id.rvApplist)));
    }

    @Test
    public void serverErrorsLeaveTheListsEmptyWithoutACrash() throws Exception {
        // Requests under /missing match none of the server's contexts and get an error response;
        // the token URL points at an icon file that does not exist, which answers 404.
        AppConfig.baseUrl = BASE_URL + "/missing";
        AppConfig.tokenUrl = BASE_URL + "/icons/missing.png";
        FirstSplashActivity first = launch();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        networkChanged();
        // Both views becoming visible marks that loading has finished even though it failed.
        waitFor(() -> first.findViewById(R.id.rvApplist).getVisibility() == View.VISIBLE
                && exit.findViewById(R.id.exit_dialog).getVisibility() == View.VISIBLE);
        assertEquals(0, shown(first.findViewById(R.id.rvApplist)));
        assertTrue(AppConfig.splashApps.isEmpty() && AppConfig.exitApps.isEmpty());
        CountDownLatch tokenTaskDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counting down shows
        // that tasks queued earlier on it have run; only then is it certain that the token flag
        // stayed false.
        AsyncTask.SERIAL_EXECUTOR.execute(tokenTaskDone::countDown);
        assertTrue(tokenTaskDone.await(10, TimeUnit.SECONDS));
        assertFalse(prefs.getBoolean("token", false));
    }

    @Test
    public void parseAppsRejectsAnIncompleteEntry() throws Exception {
        SplashLoader loader = new SplashLoader();
        // An empty array gives an empty list, but one entry without icon_link makes the whole
        // result null.
        assertEquals(0, loader.parseApps(new JSONArray()).size());
        assertNull(loader.parseApps(new JSONArray("[{\"application_name\":\"A\",\"application_link\":\"l\"}]")));
        AppLink app = loader.parseApps(new JSONArray("[{\"application_name\":\"A\",\"application_link\":\"l\",\"icon_link\":\"i\"}]")).get(0);
        assertEquals("A|l|i", app.getName() + "|" + app.getLink() + "|" + app.getIconLink());
    }
}
