/*
 * Runs the first launch screen. It sets up an AdMob interstitial and records a one-time token send
 * in private preferences. On API 23+ it asks for storage permissions, and it wires three image
 * buttons for continuing, opening the account link and rating the app in the store. App promotions
 * come back from SplashLoader through onAppsLoaded into a three-column grid and the shared
 * AppConfig.splashApps and exitApps lists; offline, loadAds falls back to the JSON cached under
 * "splash_json". Continuing starts SecondSplashActivity with request 1020, and an OK result from
 * it closes this screen too. A connectivity receiver is registered in onResume and unregistered in
 * onPause, so those two must stay paired.
 */
package application.master.batteryvoicealert.com.SplashExit.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.SplashExit.Receiver.NetworkChangeReceiver;
import application.master.batteryvoicealert.com.SplashExit.adapter.AppListAdapter;
import application.master.batteryvoicealert.com.SplashExit.loader.SplashLoader;
import application.master.batteryvoicealert.com.SplashExit.model.AppLink;
import application.master.batteryvoicealert.com.SplashExit.task.TokenTask;
import application.master.batteryvoicealert.com.SplashExit.utils.AppConfig;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSplashActivity extends AppCompatActivity implements SplashLoader.AppsCallback
{
    private TextView titleView;
    private RecyclerView appList;
    private AppListAdapter appAdapter;
    private ImageView getStartedView, showMoreAppsView,rateAppView;

    private InterstitialAd interstitialAd;

    private SplashLoader appLoader;

    private NetworkChangeReceiver networkReceiver;

    /**
     * Static, so shared by every instance; preferencesEditor is only assigned in trackFirstLaunch
     * when it marks the token as sent.
     */
    static SharedPreferences.Editor preferencesEditor;
    static SharedPreferences preferences;

    /**
     * Last read value of the "gm" preference: empty before the first launch, "0" until the token
     * task has been started while online, and "1" after that.
     */
    String gmStatus;
    /**
     * Gate for initializing the "gm" flag; it starts at 0 and nothing in this class changes it.
     */
    private int state = 0;

    /**
     * Builds the AdMob interstitial with the unit id from resources but does not load it;
     * requestInterstitialAd does that. The listener reloads after every close, so
     * showInterstitialAd can find a fresh ad next time.
     */
    private void setupInterstitial(Context context)
    {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                // Load the next interstitial.
                requestInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication()
            {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Sends the app name through TokenTask once, tracked by the "gm" preference. Example: a first
     * launch while offline turns "" into "0" and sends nothing; the next online launch sees "0",
     * starts the task and stores "1"; every later launch skips the send.
     */
    private void trackFirstLaunch(String appName)
    {
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        gmStatus = preferences.getString("gm", "");
        if (state == 0)
        {
            if (gmStatus.equals(""))
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("gm", "0");
                editor.commit();
                gmStatus = preferences.getString("gm", "");
            }
        }

        if (AppConfig.isOnline(FirstSplashActivity.this))
        {
            try
            {
                // Send the token once, then mark it as sent.
                if (gmStatus.equals("0"))
                {
                    TokenTask tokenTask = new TokenTask(getApplicationContext());
                    tokenTask.execute(new String[]{appName});

                    // The flag flips to "1" right after the task is started, whatever the task's
                    // outcome; any exception in this block is swallowed.
                    preferencesEditor = preferences.edit();
                    preferencesEditor.putString("gm", "1");
                    preferencesEditor.commit();
                }
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Puts a new adapter over the given list on the grid and makes the grid visible; an empty list
     * gives a visible grid with no items.
     */
    private void showAppList(ArrayList<AppLink> apps)
    {
        appList.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(this, apps);
        appList.setAdapter(appAdapter);
    }

    /**
     * On API 23+, adds the permission to the request list when it is not yet granted and returns
     * whether the system wants a rationale shown. It returns true when the permission is already
     * granted or the device is below API 23.
     */
    private boolean collectPermission(List<String> permissionsToRequest, String permission)
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                permissionsToRequest.add(permission);
                // Should we show an explanation?
                return shouldShowRequestPermissionRationale(permission);
            }
        }

        return true;
    }

    /**
     * Requests read and write external storage together under code 111, which
     * onRequestPermissionsResult handles; nothing is requested when both are already granted.
     */
    private void requestStoragePermissions()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsToRequest = new ArrayList<>();

            if (!collectPermission(permissionsToRequest, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                permissionsNeeded.add("Read Storage");
            }

            if (!collectPermission(permissionsToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                permissionsNeeded.add("Write Storage");
            }
            if (permissionsToRequest.size() > 0)
            {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 111);
                return;
            }
        }
    }

    /**
     * Must run after setContentView because it looks up the views. It ends with setupGrid, so
     * appList has its layout manager before showAppList sets an adapter.
     */
    private void initViews()
    {
        titleView = findViewById(R.id.txtTitle);
        titleView.setTypeface(AppConfig.getTypeface(this));
        appList = findViewById(R.id.rvApplist);

        getStartedView = findViewById(R.id.getstarted);
        showMoreAppsView = findViewById(R.id.showmoreapp);
        rateAppView = findViewById(R.id.rateasapp);

        getStartedView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Request code 1020 is what onActivityResult checks to finish this screen when
                // SecondSplashActivity returns RESULT_OK.
                Intent secondSplash = new Intent(FirstSplashActivity.this, SecondSplashActivity.class);
                startActivityForResult(secondSplash, 1020);
                // The interstitial is shown only if it has finished loading; otherwise the user
                // simply moves on to the next screen.
                showInterstitialAd();
            }
        });

        showMoreAppsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Any exception from starting the view intent, such as having no app that
                    // handles the link, ends in the toast.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.accountLink)));
                } catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rateAppView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The market scheme needs a store app; without one, ActivityNotFoundException is
                // caught and a toast shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(FirstSplashActivity.this, "Network Not Available", Toast.LENGTH_LONG).show();
                }
            }
        });

        setupGrid();
    }

    private void setupGrid()
    {
        appList.setHasFixedSize(true);
        // Three columns, vertical scrolling, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);

        appList.setLayoutManager(layoutManager);
    }

    private void loadSplashAds()
    {
        // The false flag marks this as the splash request, as opposed to the exit request in
        // loadExitAds.
        String splashUrl = "/app_link/apk_master_splash/";
        boolean exit = false;
        appLoader.loadApps(this, splashUrl, exit);
    }

    private void loadExitAds()
    {
        String exitUrl = "/app_link/apk_master_exit/";
        boolean exit = true;
        appLoader.loadApps(this, exitUrl, exit);
    }

    private void loadCachedAppList()
    {
        // Offline fallback that reads the last response saved under "splash_json"; an empty or
        // missing value leaves the grid untouched.
        String response = AppConfig.getPreference(FirstSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(response))
        {
            try
            {
                JSONObject object = new JSONObject(response);
                // Only a response whose status is true is used; its links and apps replace the
                // current ones.
                if (object.getBoolean("status"))
                {
                    // optString returns an empty string for a missing key, so it is the emptiness
                    // test that keeps an absent link from overwriting the current one.
                    if (object.optString("ac_link") != null && !TextUtils.isEmpty(object.optString("ac_link")))
                        AppConfig.accountLink = object.optString("ac_link");
                    if (object.optString("privacy_link") != null && !TextUtils.isEmpty(object.optString("privacy_link")))
                        AppConfig.privacyLink = object.optString("privacy_link");
                    JSONArray data = object.getJSONArray("data");
                    // An empty data array returns without touching the grid; malformed JSON is
                    // only printed.
                    if (data.length() == 0)
                    {
                        return;
                    } else
                    {
                        ArrayList<AppLink> appLinks = appLoader.parseApps(data);
                        showAppList(appLinks);
                        return;
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Starts a network load of the interstitial; it does nothing if setupInterstitial has not run
     * yet.
     */
    private void requestInterstitialAd()
    {
        if (interstitialAd != null)
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialAd()
    {
        if (interstitialAd != null)
        {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
        }
    }

    /**
     * Splash results replace AppConfig.splashApps only when they are non-empty. Otherwise an empty
     * list is stored and shown, so the grid becomes visible with no items. Exit results are only
     * stored.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppLink> appLinks, boolean isExit)
    {
        if (!isExit)
        {
            if (appLinks != null && appLinks.size() > 0)
                AppConfig.splashApps = appLinks;
            else
            {
                AppConfig.splashApps = new ArrayList<>();
                appLinks = AppConfig.splashApps;
            }
            showAppList(appLinks);
        } else
        {
            if (appLinks != null && appLinks.size() > 0)
            {
                AppConfig.exitApps = appLinks;
            } else
            {
                AppConfig.exitApps = new ArrayList<>();
            }
        }
    }

    /**
     * Online, it requests the splash list and requests the exit list only when none is held yet.
     * It then shows any splash apps already held in AppConfig at once, or issues another splash
     * request when there are none. Offline, it falls back to the cached JSON.
     */
    public void loadAds()
    {
        if (AppConfig.isOnline(FirstSplashActivity.this))
        {
            loadSplashAds();
            if (AppConfig.exitApps.size() <= 0)
                loadExitAds();

            if (AppConfig.splashApps.size() > 0)
                showAppList(AppConfig.splashApps);
            else
                loadSplashAds();
        } else
        {
            loadCachedAppList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        super.onActivityResult(requestCode, responseCode, data);
        // 1020 is the SecondSplashActivity request, and 1023 is accepted the same way; an OK
        // result closes this first screen.
        if ((requestCode == 1020 && responseCode == RESULT_OK) || (requestCode == 1023 && responseCode == RESULT_OK))
            finish();
    }

    /**
     * Back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_splash);

        setupInterstitial(FirstSplashActivity.this);
        // The first interstitial is loaded early so it may be ready by the time Get Started is
        // pressed.
        requestInterstitialAd();

        appLoader = new SplashLoader();

        // Runs before initViews; it needs only preferences and connectivity, not the views.
        trackFirstLaunch(getResources().getString(R.string.app_name));

        initViews();

        if (Build.VERSION.SDK_INT >= 23)
        {
            requestStoragePermissions();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
    }

    @Override
    @TargetApi (23)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
        case 111:
            // If request is cancelled, the result arrays are empty.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Both permissions default to granted, so a permission absent from the result arrays,
            // or an empty cancelled result, does not count as a denial.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
            {
                // Reported results override the defaults by permission name.
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
            } else
            {
                if (Build.VERSION.SDK_INT >= 23)
                {
                    // If either permission is denied, the activity ends after the toast.
                    Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A new receiver is created on every resume, so onPause unregisters the instance
        // registered here.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
