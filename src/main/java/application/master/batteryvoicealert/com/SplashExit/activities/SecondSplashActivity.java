/*
 * Runs the second hub screen, where six layouts act as buttons for MainActivity, more apps, store
 * rating, the privacy page and sharing; one of them does nothing. It loads a Facebook interstitial
 * at start and shows it when MainActivity returns RESULT_OK. When loadAds runs online, it also
 * fills a native ad container. Promoted apps arrive through onAppsLoaded or the cached
 * "splash_json" response and are shuffled into one horizontal row. Back opens ExitActivity, and an
 * OK result from it is passed on as this screen's own RESULT_OK.
 */
package application.master.batteryvoicealert.com.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.batteryvoicealert.com.MainActivity;
import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.SplashExit.Receiver.NetworkChangeReceiver;
import application.master.batteryvoicealert.com.SplashExit.adapter.AppListAdapter;
import application.master.batteryvoicealert.com.SplashExit.loader.SplashLoader;
import application.master.batteryvoicealert.com.SplashExit.model.AppLink;
import application.master.batteryvoicealert.com.SplashExit.utils.AppConfig;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondSplashActivity extends AppCompatActivity implements View.OnClickListener, SplashLoader.AppsCallback
{
    /**
     * Facebook interstitial, created in setupInterstitial and reloaded after every dismissal.
     */
    private InterstitialAd interstitialAd;
    /**
     * Content or file URI of the image from the most recent shareApp call.
     */
    private Uri shareUri;
    RecyclerView appList;
    RecyclerView.LayoutManager layoutManager;

    private SplashLoader appLoader;

    private NetworkChangeReceiver networkReceiver;

    private LinearLayout startLayout,creationLayout,moreLayout,rateLayout,privacyLayout,shareLayout;
    private AppListAdapter appAdapter;
    private LinearLayout nativeAdContainer;
    private NativeAd nativeAd;
    /**
     * Instance from AppConfig.getInstance, set in onCreate and used by loadCachedAppList to read
     * the cached response.
     */
    private AppConfig appConfig;

    /**
     * Creates the interstitial with the unit id from resources. Load errors are only logged under
     * the "hr" tag, and dismissing the ad triggers the next load, so showInterstitialIfReady has
     * something to show later.
     */
    private void setupInterstitial(Context context)
    {
        interstitialAd = new InterstitialAd(SecondSplashActivity.this, context.getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {

            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                requestInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad)
            {

            }

            @Override
            public void onAdClicked(Ad ad)
            {

            }

            @Override
            public void onLoggingImpression(Ad ad)
            {

            }
        });
    }

    /**
     * Collections.shuffle reorders the given list in place. When that list is
     * AppConfig.splashApps, as it is from onAppsLoaded and loadAds, the shared list itself is
     * reshuffled on every display.
     */
    private void showAppList(ArrayList<AppLink> apps)
    {
        Collections.shuffle(apps);
        appList.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(SecondSplashActivity.this, apps);
        appList.setAdapter(appAdapter);
    }

    /**
     * Assigns appList, so it must run before any showAppList call; one span with horizontal
     * orientation gives a single scrolling row.
     */
    private void setupGrid()
    {
        appList = findViewById(R.id.rv_splash_apps);
        appList.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
        appList.setLayoutManager(layoutManager);
    }

    private void loadSplashAds()
    {
        String splashUrl = "/app_link/apk_master_splash/";
        // The false flag marks this as the splash request, and the true flag in loadExitAds marks
        // the exit request.
        appLoader.loadApps(this, splashUrl, false);
    }

    private void loadExitAds()
    {
        String exitUrl = "/app_link/apk_master_exit/";
        appLoader.loadApps(this, exitUrl, true);
    }

    /**
     * Unlike the first screen, this offline fallback does not check the "status" field before
     * using the cached response. It depends on appConfig, which onCreate sets.
     */
    private void loadCachedAppList()
    {
        String response = appConfig.getPreference(SecondSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(response))
        {
            try
            {
                JSONObject object = new JSONObject(response);
                if (object.optString("ac_link") != null && !TextUtils.isEmpty(object.optString("ac_link")))
                    AppConfig.accountLink = object.optString("ac_link");
                if (object.optString("privacy_link") != null && !TextUtils.isEmpty(object.optString("privacy_link")))
                    AppConfig.privacyLink = object.optString("privacy_link");
                JSONArray data = object.getJSONArray("data");
                // An empty data array leaves the row as it is; malformed JSON is only printed.
                if (data.length() == 0)
                {
                    return;
                } else
                {
                    ArrayList<AppLink> appLinks = appLoader.parseApps(data);
                    showAppList(appLinks);
                    return;
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the account link in a viewer only when it is non-empty; an empty link, or any
     * exception from starting the intent, shows the connection toast.
     */
    private void openMoreApps()
    {
        try
        {
            if (AppConfig.accountLink != null && !AppConfig.accountLink.equals(""))
            {
                Uri uri = Uri.parse(AppConfig.accountLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else
            {
                Toast.makeText(SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e)
        {
            Toast.makeText(SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares the banner image together with the Play Store link. The image goes to image.png in
     * the external cache (the internal one while that is unavailable) and replaces any earlier
     * copy. A write error is rethrown as RuntimeException.
     */
    private void shareApp()
    {
        String downloadUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        // Store image in the external cache directory, or the internal one while external storage
        // is unavailable
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "image.png");
        try
        {
            FileOutputStream outputStream = new FileOutputStream(file);
            // The quality value 100 has no effect for PNG, which is lossless.
            bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, downloadUrl);
        // From API 23 a FileProvider content URI is used, and its authority, the package name plus
        // ".provider", must match a provider declared for the app. Older versions get a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            shareUri = FileProvider.getUriForFile(SecondSplashActivity.this, getPackageName() + ".provider", file);
        else
            shareUri = Uri.fromFile(file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // The chooser asks the user to pick the target app on each share.
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    private void requestInterstitialAd()
    {
        if (interstitialAd != null)
        {
            interstitialAd.loadAd();
        }
    }

    /**
     * Replaces nativeAd with a new ad for the given container and starts loading it. The views are
     * built only in onAdLoaded, so a failed load shows nothing and only writes a log line.
     */
    public void loadNativeAd(final Context context, final LinearLayout nativeAdContainer)
    {

        nativeAd = new NativeAd(context, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener()
        {
            @Override
            public void onMediaDownloaded(Ad ad)
            {

            }

            @Override
            public void onError(Ad ad, AdError error)
            {
                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                Log.i("hr", "onLoad:n ");

                nativeAdContainer.setVisibility(View.VISIBLE);
                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflate the Ad view.
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit_fb_second_splash, nativeAdContainer, false);
                if (nativeAdContainer != null)
                {
                    nativeAdContainer.removeAllViews();
                }
                // The container was cleared just above, so a repeated load replaces the earlier ad
                // view rather than stacking beside it.
                nativeAdContainer.addView(adView);

                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                boolean hasCallToAction = nativeAd.hasCallToAction();
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                nativeAdCallToAction.setVisibility(hasCallToAction ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action button respond to taps; the media and icon
                // views are passed so the SDK fills them.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad)
            {

            }

            @Override
            public void onLoggingImpression(Ad ad)
            {

            }
        });

        nativeAd.loadAd();

    }

    /**
     * The market scheme needs a store app; without one, the toast is shown instead.
     */
    public void rateApp()
    {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows the interstitial only once it has loaded; this is called when MainActivity returns
     * RESULT_OK.
     */
    public void showInterstitialIfReady()
    {
        if (interstitialAd != null && interstitialAd.isAdLoaded())
        {
            interstitialAd.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        super.onActivityResult(requestCode, responseCode, data);
        // Only RESULT_OK results are acted on; any other result, or an unknown request code, is
        // ignored.
        if (responseCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case 3:
                // Request 3 is ExitActivity. Passing RESULT_OK up lets FirstSplashActivity, which
                // started this screen with 1020, finish too.
                setResult(RESULT_OK);
                finish();
                break;
            case 125:
                // Request 125 is MainActivity, started from the Start button.
                showInterstitialIfReady();
                break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not close this screen directly; ExitActivity decides, reporting back through
        // request code 3.
        Intent exitIntent = new Intent(this, ExitActivity.class);
        startActivityForResult(exitIntent, 3);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.ll_Start:
            startActivityForResult(new Intent(SecondSplashActivity.this, MainActivity.class), 125);
            break;
        // The Creation button has no action.
        case R.id.ll_Creation:
            break;
        case R.id.ll_More:

            if (AppConfig.isOnline(SecondSplashActivity.this))
                openMoreApps();
            else
                Toast.makeText(SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
            break;
        case R.id.ll_Rate:
            rateApp();
            break;
        case R.id.ll_Privacy:
            // Needs a connection and a non-null privacy link; WebActivity is started with no
            // extras.
            if (AppConfig.isOnline(SecondSplashActivity.this) && AppConfig.privacyLink != null)
            {
                Intent privacyIntent = new Intent(this, WebActivity.class);
                startActivity(privacyIntent);
            } else
            {
                Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.ll_Share:
            // Sharing runs without a connectivity check.
            shareApp();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_splash);

        // The first interstitial is loaded early so it may be ready when MainActivity returns.
        setupInterstitial(SecondSplashActivity.this);
        requestInterstitialAd();

        appLoader = new SplashLoader();
        // Set before loadCachedAppList can run, since that method reads preferences through it.
        appConfig = AppConfig.getInstance(SecondSplashActivity.this);

        startLayout = findViewById(R.id.ll_Start);
        startLayout.setOnClickListener(this);

        creationLayout = findViewById(R.id.ll_Creation);
        creationLayout.setOnClickListener(this);

        moreLayout = findViewById(R.id.ll_More);
        moreLayout.setOnClickListener(this);

        rateLayout = findViewById(R.id.ll_Rate);
        rateLayout.setOnClickListener(this);

        privacyLayout = findViewById(R.id.ll_Privacy);
        privacyLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.ll_Share);
        shareLayout.setOnClickListener(this);

        // Runs last, after the content view is set; it assigns appList, which the app list
        // callbacks need.
        setupGrid();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with onResume; unregistering a receiver that is not registered throws.
        unregisterReceiver(networkReceiver);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // A fresh receiver is registered on each resume and removed again in onPause.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Unlike the first screen, a non-null empty list is stored as it is, and only a null one
     * becomes a new empty list. Splash results are always shown, which shuffles
     * AppConfig.splashApps in place.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppLink> appLinks, boolean isExit)
    {
        if (isExit)
        {
            if (appLinks != null)
                AppConfig.exitApps = appLinks;
            else
                AppConfig.exitApps = new ArrayList<>();
        } else
        {
            if (appLinks != null)
                AppConfig.splashApps = appLinks;
            else
                AppConfig.splashApps = new ArrayList<>();
            showAppList(AppConfig.splashApps);
        }
    }

    /**
     * Looks up the native container on each call. Online, it requests splash apps, a native ad,
     * and exit apps only if none are held, then shows held splash apps or requests them again.
     * Offline, it falls back to the cached JSON with no native ad.
     */
    public void loadAds()
    {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        if (AppConfig.isOnline(SecondSplashActivity.this))
        {
            loadSplashAds();
            loadNativeAd(SecondSplashActivity.this, nativeAdContainer);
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
}
